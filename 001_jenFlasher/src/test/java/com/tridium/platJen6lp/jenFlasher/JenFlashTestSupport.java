/*
 * Base for the jenFlasher tests. It starts one JennicModule per test class on a loopback port and
 * maps COM1 to it through the stubs.serial.ports property. Before each test it sets a temp folder
 * and captures System.out, and clears the static state of JenFlashLauncher, JenFlasher and
 * JennicBootLdr so one run cannot leak into the next. Helpers build byte arrays, files and zips,
 * open a direct boot loader socket, and read the module's flash.
 */
package com.tridium.platJen6lp.jenFlasher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.JennicModule;

/**
 * Starts the Jennic module stand-in on a free loopback port, names it COM1, and resets the
 * static state the launchers and JenFlasher keep between runs.
 */
public abstract class JenFlashTestSupport
{
  /**
   * Started once per class, so flash written by one test stays for the later tests of that class.
   */
  static JennicModule module;
  static int modulePort;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  ByteArrayOutputStream out = new ByteArrayOutputStream();
  PrintStream stdout = System.out;
  Socket socket;

  @BeforeClass public static void startModule() throws IOException
  {
    module = new JennicModule(0, null);
    // start() returns the port in use, which reset() maps to COM1.
    modulePort = module.start();
  }

  @AfterClass public static void stopModule() throws IOException
  {
    module.stop();
  }

  @Before public void reset()
  {
    // System properties are process-wide, so they are set again before every test.
    System.setProperty("os.name", "Windows");
    System.setProperty("stubs.serial.ports", "COM1=127.0.0.1:" + modulePort);
    // This device name is the one the d2xx program mode messages print.
    System.setProperty("stubs.jd2xx.devices", "FT232R USB UART");
    JenFlashLauncher.scriptFilename = null;
    JenFlasher.jenPartNum = "JN5139T01";
    JenFlasher.inputFile = new JenFlasher.JenFlashFile();
    // The caches are cleared so no test edits bytes cached by an earlier test.
    JenFlasher.macCache = JenFlasher.tridCache = JenFlasher.sectorCache = JenFlasher.rangeCache = null;
    JenFlasher.globalPath = "";
    JenFlasher.archFilename = null;
    JenFlasher.includeLevel = 0;
    JenFlasher.nameListener = null;
    JennicBootLdr.progListener = null;
    // Autoflush makes every print visible to output() at once.
    System.setOut(new PrintStream(out, true));
  }

  @After public void restore() throws Exception
  {
    System.setOut(stdout);
    // Closes the launcher's connection, and any direct socket a test left open, so the module can
    // accept the next test's connection.
    JenFlashLauncher.stopSerialPort();
    if (socket != null) socket.close();
  }

  String output() { return out.toString(); }

  /**
   * A boot loader port straight to the module, with the flash type set.
   */
  JenFlasher.BiDirPort bootLoaderPort() throws IOException
  {
    socket = new Socket("127.0.0.1", modulePort);
    JenFlasher.BiDirPort p = new JenFlasher.BiDirPort(socket.getInputStream(), socket.getOutputStream(), "module");
    // Reads and sets the static flash type, which the write size limits depend on.
    JennicBootLdr.doReadAndSetFlashType(p);
    return p;
  }

  /**
   * Closes the direct port, so the module takes the next connection.
   */
  void closeModulePort() throws IOException
  {
    socket.close();
    socket = null;
  }

  static byte[] flash(int addr, int len)
  {
    byte[] b = new byte[len];
    // Reads straight from the module's flash array, so addr plus len must stay inside it.
    System.arraycopy(module.getFlash(), addr, b, 0, len);
    return b;
  }

  static byte[] pattern(int len, int seed)
  {
    byte[] b = new byte[len];
    // Each byte is seed plus 7 times its index, cut to a byte. For example, pattern(3, 5) gives 05
    // 0c 13.
    for (int i = 0; i < len; i++) b[i] = (byte)(seed + i * 7);
    return b;
  }

  static byte[] bytes(int... v)
  {
    byte[] b = new byte[v.length];
    // Ints are cut to bytes, so 0xff becomes -1 and compares equal to flash bytes.
    for (int i = 0; i < v.length; i++) b[i] = (byte)v[i];
    return b;
  }

  File file(String name, byte[] data) throws IOException
  {
    // Files go in the rule's temporary folder, which is removed after each test.
    File f = new File(tmp.getRoot(), name);
    FileOutputStream fo = new FileOutputStream(f);
    fo.write(data);
    fo.close();
    return f;
  }

  /**
   * A zip of name/content pairs; contents are byte[] or String.
   */
  File zip(String name, Object... entries) throws IOException
  {
    File f = new File(tmp.getRoot(), name);
    ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(f));
    // Names and contents alternate. Entries are written in the order given, and String contents
    // are encoded as UTF-8.
    for (int i = 0; i < entries.length; i += 2)
    {
      zo.putNextEntry(new ZipEntry((String)entries[i]));
      Object c = entries[i + 1];
      zo.write(c instanceof String ? ((String)c).getBytes("UTF-8") : (byte[])c);
      zo.closeEntry();
    }
    zo.close();
    return f;
  }
}
