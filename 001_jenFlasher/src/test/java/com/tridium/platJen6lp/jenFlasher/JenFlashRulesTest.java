/*
 * Checks the rules under the jobs without the module. device() wires a BiDirPort to ready reply
 * bytes and records every sent byte in sent, and reply() frames a payload the way the boot loader
 * does, so each test can compare exact bytes. Covered are request and reply framing and checksums,
 * corrupt, cut or failing replies, segment retry and splitting, boot loader error messages, the
 * file header and region splicing, the flash data cache offsets, and scripts generated from files
 * and archives with their manifests.
 */
package com.tridium.platJen6lp.jenFlasher;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Test;

/**
 * The rules the jobs rest on: framing, segments, headers, caches and generated scripts.
 */
public class JenFlashRulesTest extends JenFlashTestSupport
{
  /**
   * One buffer per test shared by all its device() ports. Tests call reset() on it when only later
   * sends matter.
   */
  ByteArrayOutputStream sent = new ByteArrayOutputStream();

  /**
   * A port whose device has the given replies ready; what is sent collects in 'sent'.
   */
  JenFlasher.BiDirPort device(byte[]... replies) throws IOException
  {
    ByteArrayOutputStream in = new ByteArrayOutputStream();
    // The replies are joined in order, so each request consumes the next reply.
    for (int i = 0; i < replies.length; i++) in.write(replies[i]);
    return new JenFlasher.BiDirPort(new ByteArrayInputStream(in.toByteArray()), sent, "device");
  }

  /**
   * A frame is a length byte counting every byte after it, the payload, and an XOR of the length
   * and payload bytes. For example, reply(8, 0) gives 03 08 00 0b.
   */
  static byte[] reply(int... payload)
  {
    byte[] f = new byte[payload.length + 2];
    f[0] = (byte)(payload.length + 1);
    int crc = f[0];
    for (int i = 0; i < payload.length; i++) { f[i + 1] = (byte)payload[i]; crc ^= payload[i]; }
    f[f.length - 1] = (byte)crc;
    return f;
  }

  @Test public void requestAndReplyFraming() throws Exception
  {
    JenFlasher.BiDirPort p = device(reply(12, 0, 0xaa, 0xbb), reply(8, 0));
    assertArrayEquals(bytes(0xaa, 0xbb), JennicBootLdr.processReadFlashRequest(p, 0x12345, 2));
    JennicBootLdr.processBulkEraseRequest(p);
    // A read frame has length 7 for type, a 4-byte address low byte first (0x12345 becomes 45 23
    // 01 00), the byte count and the checksum. Bulk erase is length 2, type 7, and checksum 2^7 =
    // 5.
    assertArrayEquals(bytes(7, 11, 0x45, 0x23, 0x01, 0x00, 2, 7 ^ 11 ^ 0x45 ^ 0x23 ^ 0x01 ^ 2, 2, 7, 5), sent.toByteArray());
  }

  @Test public void repliesThatAreCorruptCutOrBrokenGiveNoData() throws Exception
  {
    byte[] bad = reply(12, 0, 0xaa);
    // One flipped checksum bit must be enough to reject the reply, so the read gives no data.
    bad[bad.length - 1] ^= 1;
    try
    {
      JennicBootLdr.processReadFlashRequest(device(bad), 0, 1);
      fail();
    }
    catch (JennicBootLdrException e)
    {
      assertEquals("No response from read flash request", e.getMessage());
    }
    // The length byte promises 5 more bytes but only 3 follow, so the cut reply must give null.
    assertNull(JennicBootLdr.getSerialResponse(device(bytes(5, 12, 0, 0xaa)), 20));
    // This stream fails on its fourth read, partway through a valid reply, which must also give
    // null and not a partial frame.
    java.io.InputStream broken = new java.io.InputStream()
    {
      byte[] b = reply(12, 0, 0xaa);
      int i = 0;
      public int available() { return b.length - i; }
      public int read() throws IOException { if (i == 3) throw new IOException("line lost"); return b[i++] & 0xff; }
    };
    assertNull(JennicBootLdr.getSerialResponse(new JenFlasher.BiDirPort(broken, sent, "broken"), 20));
  }

  @Test public void writeRetriesAFailedSegment() throws Exception
  {
    // flashTypeCode is static. ST_M25P40 has 8 sectors of 0x10000, so writes may reach up to
    // 0x80000.
    JennicBootLdr.flashTypeCode = JennicFlashType.ST_M25P40;
    JenFlasher.BiDirPort p = device(reply(10, 0xfe), reply(10, 0));
    // The first reply carries status 0xfe, so the same segment is sent again and the second reply
    // succeeds.
    assertEquals(JenFlasher.SUCCESS, JennicBootLdr.doWriteFlashMemory(p, 0x100, pattern(4, 0), 0));
    // A program frame with 4 data bytes is 11 bytes: length, type, 4 address bytes, 4 data bytes
    // and the checksum. Twice that shows exactly one retry.
    assertEquals(2 * 11, sent.size());
  }

  @Test public void bootLoaderErrors() throws Exception
  {
    JennicBootLdr.flashTypeCode = JennicFlashType.ST_M25P40;
    String[] expect = { "Sector erase failed (STATUS_ASSERT_FAIL)", "Error in response code, received 0x0c",
      "Invalid sector number 8", "Unknown flash type" };
    // Only cases 0, 1 and 3 consume a reply. Sector 8 fails before anything is sent because the
    // chip's sectors are 0 to 7.
    JenFlasher.BiDirPort p = device(reply(14, 0xfb), reply(12, 0), reply(38, 0, 0x20, 0x77));
    for (int i = 0; i < expect.length; i++)
    {
      try
      {
        switch (i)
        {
          // The first call gets status 0xfb in a sector erase reply. The second gets a READ_RSP
          // type, 0x0c, where a sector erase reply is expected.
          case 0: case 1: JennicBootLdr.processSectorEraseRequest(p, 1); break;
          case 2: JennicBootLdr.processSectorEraseRequest(p, 8); break;
          // Manufacturer 0x20 with device 0x77 matches no row of JennicFlashType.chips.
          case 3: JennicBootLdr.doReadAndSetFlashType(p); break;
        }
        fail(expect[i]);
      }
      catch (JennicBootLdrException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains(expect[i]));
      }
    }
  }

  @Test public void writesAreCutAt256ByteBoundariesUpToTheEndOfFlash() throws Exception
  {
    JennicBootLdr.flashTypeCode = JennicFlashType.ST_M25P40;
    JenFlasher.BiDirPort p = device(reply(10, 0), reply(10, 0), reply(10, 0), reply(10, 0), reply(10, 0));
    // 300 bytes from 0x1F0 split as 16 up to 0x200, then 128 and 128, then the last 28. Segments
    // never cross those boundaries and never exceed 128 bytes.
    JennicBootLdr.doWriteFlashMemory(p, 0x1F0, pattern(300, 0), 0);
    byte[] s = sent.toByteArray();
    int[][] expect = { { 0x1F0, 16 }, { 0x200, 128 }, { 0x280, 128 }, { 0x300, 28 } };
    int at = 0;
    for (int i = 0; i < expect.length; i++)
    {
      assertEquals(9, s[at + 1]);
      // The address is read low byte first from the two bytes after the type, and the length byte
      // is the data size plus 6.
      assertEquals(expect[i][0], (s[at + 2] & 0xff) | (s[at + 3] & 0xff) << 8);
      assertEquals(expect[i][1] + 6, s[at] & 0xff);
      // The next frame starts after this frame's length byte plus the bytes it counts.
      at += (s[at] & 0xff) + 1;
    }
    // 0x7FFF0 plus 16 ends exactly at the 0x80000 end of flash. One byte more is refused before
    // any frame is sent.
    JennicBootLdr.doWriteFlashMemory(p, 0x7FFF0, pattern(16, 0), 0);
    try
    {
      JennicBootLdr.doWriteFlashMemory(p, 0x7FFF0, pattern(17, 0), 0);
      fail();
    }
    catch (JennicBootLdrException e)
    {
      assertEquals("Data will not fit in flash.", e.getMessage());
    }
  }

  @Test public void fileHeaderAndRegionsInFile() throws Exception
  {
    File f = file("svm.bin", pattern(0x100, 0));
    JenFlasher.JenFlashFile jff = new JenFlasher.JenFlashFile((byte)'s', f.getPath());
    // A 0x100-byte file gives length bytes 0x01 0x00.
    assertArrayEquals(bytes(0x4a, 0x4e, 0x35, 0x31, 's', 0xfd, 0x01, 0x00), jff.getHeader());

    byte[] trid = pattern(64, 100);
    byte[] mac = pattern(10, 50);
    assertEquals(JenFlasher.SUCCESS, jff.setTridRegionData(trid));
    assertEquals(JenFlasher.SUCCESS, jff.setMacRegionData(mac));
    byte[] want = pattern(0x100, 0);
    System.arraycopy(mac, 0, want, 0x30, 8);
    // Only bytes 8 to 63 of the tridium data land at 0x48. The 8 header bytes at 0x40 are left at
    // 0xff, and only the first 8 of the 10 MAC bytes are used.
    System.arraycopy(pattern(64, 100), 8, want, 0x48, 56);
    java.util.Arrays.fill(want, 0x40, 0x48, (byte)0xff);
    assertArrayEquals(want, jff.filedata);
    // A 7-byte tridium region is refused.
    assertEquals(JenFlasher.FAILED, jff.setTridRegionData(new byte[7]));
  }

  @Test public void cacheModifyAndRestoreOffsets() throws Exception
  {
    JennicBootLdr.flashTypeCode = JennicFlashType.ST_M25P40;
    JenFlasher.BiDirPort p = device(reply(12, 0, 0xf0, 0x0f, 0x33, 0x44), reply(10, 0));
    // Caches the 4 bytes at 0x40, f0 0f 33 44, for later edits.
    JenFlasher.FlashDataCache c = JenFlasher.FlashDataCache.make(p, 0x40, 4, 2);
    // Offset 3 with length 2 runs past the 4 cached bytes, and a negative offset is also refused.
    assertEquals(JenFlasher.FAILED, c.modify(3, 2, bytes(1, 2)));
    assertEquals(JenFlasher.FAILED, c.modify(-1, 1, bytes(1)));
    // AND gives 0xf0 & 0x3c = 0x30, OR gives 0x0f | 0x30 = 0x3f, and XOR gives 0x33 ^ 0xff = 0xcc.
    c.modbits('a', 0, 1, bytes(0x3c));
    c.modbits('o', 1, 1, bytes(0x30));
    c.modbits('x', 2, 1, bytes(0xff));
    assertEquals(JenFlasher.SUCCESS, c.modify(3, 1, bytes(0x55)));
    assertEquals("0x30 3f cc 55", c.toString());
    sent.reset();
    c.restore(p);
    // Only the bytes from offset 2, the last argument of make, are written back: two bytes at
    // 0x42, so length 8 with cc 55. The edits at offsets 0 and 1 are not sent.
    assertArrayEquals(bytes(8, 9, 0x42, 0, 0, 0, 0xcc, 0x55, 8 ^ 9 ^ 0x42 ^ 0xcc ^ 0x55), sent.toByteArray());
  }

  @Test public void generatedScripts() throws Exception
  {
    String[] n = new String[5];
    for (int i = 0; i < 5; i++) n[i] = file("f" + i, pattern(10, i)).getPath();
    // The boot image gets the kb, cb, s 0 and z 0 lines. Types k, a, K and A go to sectors 2 to 5,
    // with z at the sector times 0x10000.
    assertEquals("n " + n[0] + "\nt s\nkb\ncb\ns 0\nz 0\n"
      + "n " + n[1] + "\nt k\ns 2\nz 20000\n" + "n " + n[2] + "\nt a\ns 3\nz 30000\n"
      + "n " + n[3] + "\nt K\ns 4\nz 40000\n" + "n " + n[4] + "\nt A\ns 5\nz 50000\n",
      JenFlashScripter.sedonaScriptGen("JN5139T01", n[0], n[1], n[2], n[3], n[4]));
    // Null names are skipped, and the reset variant adds j 80, the reset address.
    assertEquals("n " + n[2] + "\nt a\ns 3\nz 30000\nj 80\n",
      JenFlashScripter.sedonaScriptGenWithReset("JN5139T01", null, null, n[2], null, null));
    try
    {
      JenFlashScripter.sedonaScriptGen("JN0000", n[0], null, null, null, null);
      fail();
    }
    catch (IOException e) { }

    String zip = zip("a.zip", "manifest.mf", "scriptfile=s.txt\nhw.chip=JN5139T01\nhw.plat=ZR154\n", "s.txt", "r 0 4\n").getPath();
    // The archive script is copied after an na line. Its own trailing newline plus the added one
    // leave a blank line before j 80.
    assertEquals("na " + zip + "\nr 0 4\n\nj 80\n", JenFlashScripter.sedonaScriptGenFromArchive(zip));
    JenFlashScripter.getManifestCommentString(zip);
    // Reading the manifest comment must leave no handle open on the zip.
    assertEquals(0, openHandles(zip));
    zip = zip("m.zip", "manifest.mf", "scriptfile=s.txt\nhw.chip=JN5139T01\nprogram.mode=manual\n", "s.txt", "r 0 4\n").getPath();
    // With program.mode=manual no j 80 line is added.
    assertEquals("na " + zip + "\nr 0 4\n", JenFlashScripter.sedonaScriptGenFromArchive(zip));
  }

  /**
   * How many of this process's open files are the given file.
   */
  static int openHandles(String path) throws IOException
  {
    // Each entry in /proc/self/fd is a link to a file this process holds open, and
    // getCanonicalPath resolves it for comparison.
    String want = new File(path).getCanonicalPath();
    File[] fds = new File("/proc/self/fd").listFiles();
    int n = 0;
    for (int i = 0; i < fds.length; i++)
      if (fds[i].getCanonicalPath().equals(want)) n++;
    return n;
  }

  @Test public void filesAndManifests() throws Exception
  {
    // 0xfff8 bytes plus the 8-byte header fill a 0x10000 sector exactly, so this is the largest
    // size accepted.
    assertTrue(JenFlashScripter.checkFile(file("max", new byte[0xfff8]).getPath(), 0xfff8));
    // One byte too many and a missing file must both be refused with a message starting ERROR:.
    String[] bad = { file("big", new byte[0xfff9]).getPath(), tmp.getRoot() + "/missing" };
    for (int i = 0; i < bad.length; i++)
    {
      try { JenFlashScripter.sedonaScriptGen("JN5139T01", null, bad[i], null, null, null); fail(bad[i]); }
      catch (IOException e) { assertTrue(e.getMessage().startsWith("ERROR:")); }
    }
    try { JenFlashScripter.checkArchive(zip("none.zip", "s.txt", "q\n").getPath()); fail(); }
    catch (IOException e) { assertTrue(e.getMessage().contains("manifest.mf")); }

    // A comment line after '# Comment: ' gives the comment string. Mode comes from program.mode or
    // hw.plat: manual and other give USER_STEP, while d2xx and T2071-a give AUTOMATIC.
    String[] manifests = { "# Comment: v2 build\nprogram.mode=manual\n", "program.mode=d2xx\n",
      "hw.plat=T2071-a\n", "hw.plat=other\n" };
    int[] modes = { JenFlashScripter.USER_STEP, JenFlashScripter.AUTOMATIC, JenFlashScripter.AUTOMATIC, JenFlashScripter.USER_STEP };
    for (int i = 0; i < manifests.length; i++)
    {
      String z = zip("m" + i + ".zip", "manifest.mf", manifests[i]).getPath();
      assertTrue(JenFlashScripter.checkArchive(z));
      assertEquals(i == 0 ? "v2 build" : null, JenFlashScripter.getManifestCommentString(z));
      assertEquals(modes[i], JenFlashScripter.getProgamModeType(z));
    }
    // The d2xx mode puts the listed device into program mode while reading the mode type.
    assertTrue(output().contains("Device FT232R USB UART should be in program mode now."));
    // A manifest with neither key has no mode and must throw.
    try { JenFlashScripter.getProgamModeType(zip("n.zip", "manifest.mf", "x=1\n").getPath()); fail(); }
    catch (IOException e) { }
  }
}
