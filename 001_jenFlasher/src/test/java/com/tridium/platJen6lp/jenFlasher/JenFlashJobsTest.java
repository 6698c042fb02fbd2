/*
 * Runs whole flashing jobs against the JennicModule that JenFlashTestSupport starts, then reads
 * the module's flash to check the result. The jobs are interactive sessions fed through System.in,
 * script and zip-archive runs of JenFlashLauncher, the UART handshake, the D2xx launcher, and the
 * JenFlashScripter entry points with reset and with progress. presetRegions first writes a MAC and
 * tridium bytes into sector 0, so the later checks prove that flashing a boot image keeps them.
 * header, concat and spliced build the bytes expected in flash.
 */
package com.tridium.platJen6lp.jenFlasher;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The jobs of the launchers and the scripter, against the module stand-in.
 */
public class JenFlashJobsTest extends JenFlashTestSupport
{
  /**
   * Builds the 8-byte header expected at the start of each flashed image: the four bytes of
   * JennicPartNumber's magic number 0x4A4E3531, the type character, flags byte 0xfd, and the
   * length high byte first. For example, header('s', 300) ends in 0xfd 0x01 0x2c.
   */
  static byte[] header(int type, int len)
  {
    return bytes(0x4a, 0x4e, 0x35, 0x31, type, 0xfd, len >> 8, len & 0xff);
  }

  /**
   * Places a ahead of b, used to put a header in front of the data expected after it.
   */
  static byte[] concat(byte[] a, byte[] b)
  {
    byte[] c = new byte[a.length + b.length];
    System.arraycopy(a, 0, c, 0, a.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }

  /**
   * Puts a MAC and tridium data (behind the header) into sector 0, so flashing must keep them.
   */
  void presetRegions() throws Exception
  {
    // Opens a direct socket to the module with the flash type already read, so the boot loader
    // calls below need no launcher.
    JenFlasher.BiDirPort p = bootLoaderPort();
    // Erasing first leaves sector 0 at 0xff, so the writes below change only the bytes they name.
    JennicBootLdr.processSectorEraseRequest(p, 0);
    // Writes the MAC region of JN5139T01, 8 bytes at 0x30.
    JennicBootLdr.processProgramFlashRequest(p, 0x30, bytes(1, 2, 3, 4, 5, 6, 7, 8));
    // Writes at 0x48, just past the 8 header bytes at the start of the tridium region at 0x40,
    // where the data survives a new header.
    JennicBootLdr.processProgramFlashRequest(p, 0x48, bytes(0x11, 0x22));
    closeModulePort();
  }

  @Test public void interactiveSession() throws Exception
  {
    // The image is 300 bytes, which reaches past the reset address 0x80, so it covers both regions
    // and must have the kept bytes spliced back in.
    File svm = file("svm.bin", pattern(300, 5));
    // Used as an include whose only line is an unknown command, so the include fails with a
    // message and the session goes on.
    File bad = file("bad.txt", "x\n".getBytes());
    // a bare t and a failing include print their errors too; after q nothing more runs
    String cmds = "h\nu\nu JN0000\nx\nt\ni " + bad.getPath() + "\ns 99\ns 0\n"
      + "w 30 8 01 02 03 04 05 06 07 08\nw 48 2 11 22\n"
      + "kb\nmco 0 1 f0\nmkx 8 1 ff\n"
      + "n " + svm.getPath() + "\nt s\ncb\ns 0\nz 0\n"
      + "v 30 2 f1 02\nab\nq\nw 60 1 00\n";
    // The expected bytes follow from the edits: MAC byte 0x01 OR 0xf0 gives 0xf1, and tridium byte
    // 0x11 at offset 8 XOR 0xff gives 0xee at 0x48. The v command checks the first, and spliced
    // builds both.
    System.setIn(new ByteArrayInputStream(cmds.getBytes()));
    // With only a port argument, the launcher reads its commands from System.in.
    JenFlashLauncher.main(new String[] { "COM1" });

    String o = output();
    assertTrue(o.contains("Part number 'JN0000' not supported."));
    assertTrue(o.contains("Unknown command x in x"));
    assertTrue(o.contains("Invalid sector number 99"));
    assertTrue(o.contains("Flash contents match data"));
    // The line starts at 0x40: the header for 's' with length 300 (0x73, 0xfd, 0x01, 0x2c), then
    // the kept 0xee 0x22, then erased 0xff.
    assertTrue(o.contains("00000040:     4a 4e 35 31 73 fd 01 2c ee 22 ff"));
    // Compares only the image's 300 bytes. Flash beyond that was not written by this session.
    assertArrayEquals(spliced(pattern(300, 5)), flash(0, 300));
  }

  /**
   * The svm image as flashed: the kept MAC and tridium data spliced in, the header on top.
   */
  static byte[] spliced(byte[] svm)
  {
    byte[] b = (byte[])svm.clone();
    System.arraycopy(bytes(0xf1, 2, 3, 4, 5, 6, 7, 8), 0, b, 0x30, 8);
    // The whole tridium region 0x40 to 0x7f is reset to 0xff before the header and the kept bytes
    // go in, as flash there holds nothing else.
    java.util.Arrays.fill(b, 0x40, 0x80, (byte)0xff);
    System.arraycopy(header('s', 300), 0, b, 0x40, 8);
    b[0x48] = (byte)0xee;
    b[0x49] = 0x22;
    return b;
  }

  /**
   * The q inside the include ends only the include, so 0x60041 stays 0xff while the later stdin
   * write to 0x60042 lands. The end of input must then end the session, and the timeout fails the
   * test if it does not.
   */
  @Test(timeout = 20000) public void includeQuitEndsOnlyTheIncludeAndEndOfInputQuits() throws Exception
  {
    File inc = file("inc.txt", "w 60040 1 11\nq\nw 60041 1 22\n".getBytes());
    System.setIn(new ByteArrayInputStream(("s 6\ni " + inc.getPath() + "\nw 60042 1 33\n").getBytes()));
    JenFlashLauncher.main(new String[] { "COM1" });
    assertArrayEquals(bytes(0x11, 0xff, 0x33), flash(0x60040, 3));
  }

  @Test public void scriptStopsAtFirstFailingCommand() throws Exception
  {
    // The v command fails because 0x12 sits at 0x60000, so the script must throw there and never
    // reach the write at 0x60010.
    File scr = file("script.txt", "# test\ns 6\nw 60000 2 12 34\nv 60000 1 00\nw 60010 1 56\n".getBytes());
    try
    {
      JenFlashLauncher.main(new String[] { "COM1", scr.getPath() });
      fail("script went on");
    }
    catch (JenFlasherException e)
    {
      assertTrue(e.getMessage().contains("do not match"));
    }
    assertArrayEquals(bytes(0x12, 0x34), flash(0x60000, 2));
    assertEquals((byte)0xff, flash(0x60010, 1)[0]);
    try
    {
      // A script holding a bare n, with no file name, must also stop the run with a not found
      // message.
      JenFlashLauncher.main(new String[] { "COM1", file("n.txt", "n\n".getBytes()).getPath() });
      fail("bare n went on");
    }
    catch (JenFlasherException e)
    {
      assertTrue(e.getMessage().contains("not found"));
    }
  }

  @Test public void firmwareArchive() throws Exception
  {
    // The MAC and tridium bytes written here must survive the archive's boot image.
    presetRegions();
    byte[] svm = pattern(200, 9);
    byte[] app = pattern(40, 3);
    // The manifest names the script to run from the archive. Its program.mode of auto is why the
    // run request message is expected at the end, unlike the manual archive in
    // scripterArchiveReportsProgress.
    File zip = zip("fw.zip",
      "manifest.mf", "# Comment: build 7\nscriptfile=flash.txt\nhw.chip=JN5139T01\nhw.plat=ZR154\nprogram.mode=auto\n",
      "flash.txt", "n svm.bin\nt s\nkb\ncb\ns 0\nz 0\nn app.bin\nt a\ns 3\nz 30000\n",
      "svm.bin", svm, "app.bin", app);
    JenFlashLauncher.main(new String[] { "COM1", zip.getPath() });

    assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8), flash(0x30, 8));
    assertArrayEquals(concat(header('s', 200), bytes(0x11, 0x22, 0xff)), flash(0x40, 11));
    // Past the reset address 0x80 the boot image is written unchanged.
    assertArrayEquals(flash(0x80, 200 - 0x80), java.util.Arrays.copyOfRange(svm, 0x80, 200));
    // The 40-byte app image gets its own 8-byte header at the start of sector 3, 0x30000, making
    // 48 bytes in all.
    assertArrayEquals(concat(header('a', 40), app), flash(0x30000, 48));
    assertTrue(output().contains("Status==OK after run request."));
  }

  @Test public void uartHandshakeThenFlashing() throws Exception
  {
    File scr = file("s.txt", "s 6\nw 60020 2 ab cd\n".getBytes());
    // A port name ending in '-' makes the launcher send a handshake before flashing. Only the
    // first four bytes of the logged frame are checked.
    JenFlashLauncher.main(new String[] { "COM1-", scr.getPath() });
    assertTrue(output().contains("Sending: [ 0x55 0xff 0x00 0x09"));
    assertArrayEquals(bytes(0xab, 0xcd), flash(0x60020, 2));
  }

  @Test public void d2xxLauncher() throws Exception
  {
    File scr = file("s.txt", "s 6\nw 60030 1 5a\n".getBytes());
    JenFlashLauncherD2xx.main(new String[] { "COM1", scr.getPath() });
    String o = output();
    // The bit mode must be set before the flash type is read, and the device must leave program
    // mode once the script ends.
    assertTrue(o.indexOf("setBitMode(0x44, 0x20)") < o.indexOf("Flash type"));
    assertTrue(o.contains("Device 0 should be out of program mode now."));
    assertEquals(0x5a, flash(0x60030, 1)[0]);
  }

  @Test public void scripterFlashesAllImagesWithReset() throws Exception
  {
    presetRegions();
    // The boot image is 0x90 bytes, only 0x10 of them past the reset address. The other four
    // images are small and sized differently, so each header length is distinct.
    byte[][] data = { pattern(0x90, 1), pattern(10, 2), pattern(11, 3), pattern(12, 4), pattern(13, 5) };
    String[] names = new String[5];
    for (int i = 0; i < 5; i++) names[i] = file("f" + i, data[i]).getPath();
    JenFlasher.BiDirPort p = bootLoaderPort();
    assertTrue(JenFlashScripter.runFlashScriptWithReset(p, "JN5139T01", names[0], names[1], names[2], names[3], names[4]));

    assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8), flash(0x30, 8));
    assertArrayEquals(concat(header('s', 0x90), bytes(0x11, 0x22)), flash(0x40, 10));
    assertArrayEquals(java.util.Arrays.copyOfRange(data[0], 0x80, 0x90), flash(0x80, 0x10));
    // The four images go to sectors 2 to 5 as types k, a, K and A. Each sits at sector times
    // 0x10000 with its header in front, matching the scripts sedonaScriptGen produces.
    char[] types = { 'k', 'a', 'K', 'A' };
    int[] sectors = { 2, 3, 4, 5 };
    for (int i = 0; i < 4; i++)
      assertArrayEquals(concat(header(types[i], data[i + 1].length), data[i + 1]), flash(sectors[i] * 0x10000, 8 + data[i + 1].length));
    assertTrue(output().contains("Status==OK after run request."));
  }

  @Test public void scripterArchiveReportsProgress() throws Exception
  {
    File zip = zip("fw.zip",
      "manifest.mf", "scriptfile=s.txt\nhw.chip=JN5139T01\nprogram.mode=manual\n",
      "s.txt", "n app.bin\nt a\ns 3\nz 30000\n", "app.bin", pattern(300, 8));
    // Records task names and percents in the order the scripter reports them.
    final ArrayList events = new ArrayList();
    JenFlashScripter.ProgressListener l = new JenFlashScripter.ProgressListener()
    {
      public void taskname(String tn) { events.add(tn); }
      public void progress(int percent) { events.add(Integer.valueOf(percent)); }
    };
    assertTrue(JenFlashScripter.runFlashScriptFromArchive(bootLoaderPort(), zip.getPath(), l));
    // The first event names the file being written and the last is 100. The value 42 must appear
    // among the percents reported in between.
    assertEquals("app.bin", events.get(0));
    assertTrue(events.contains(Integer.valueOf(42)));
    assertEquals(Integer.valueOf(100), events.get(events.size() - 1));
    assertArrayEquals(concat(header('a', 300), pattern(300, 8)), flash(0x30000, 308));
    // The manual program mode leaves out the run request.
    assertFalse(output().contains("run request"));
  }
}
