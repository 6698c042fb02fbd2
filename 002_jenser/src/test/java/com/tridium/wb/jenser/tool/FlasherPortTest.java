/*
 * Builds zip firmware archives in a temporary folder, hands them to the flasher port's Browse
 * through the file chooser property, and presses Flash against the JennicModule on COM1. Browse
 * reads the archive's apps and shows a Pan Id and Rf Channel Map editor pair for each app that has
 * a pan id slot. Flash writes the apps to the module with the edited values patched in, keeps a
 * patched copy of the archive under baja home's temp folder and frees COM1. The other cases cover
 * a missing manifest, d2xx mode, a busy port, a bad pan id, a cancelled dialog and a running
 * coordinator that is flashed and restarted.
 */
package com.tridium.wb.jenser.tool;

import static org.junit.Assert.*;

import com.tridium.wb.jenser.tool.ports.BCoordinatorPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.baja.file.BFileSystem;
import javax.baja.serial.BISerialPort;
import javax.baja.sys.Sys;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.CommandEvent;
import javax.baja.workbench.CannotSaveException;

import org.junit.Test;

import sedona.Env;
import stubs.JennicModule;

/**
 * The flasher port's Browse and Flash, with archives and apps made here, against the
 * Jennic module stand-in behind COM1. An archive's script writes its app to sector 3, behind the
 * 8-byte file header.
 */
public class FlasherPortTest
  extends PortTestBase
{
  /**
   * An app with a platform service only, so it has no panId slot; Browse lists it with a note, and
   * flashing carries it over unchanged.
   */
  static final String PLAIN = "sab-stand-in 1\nc 0 sys::App\nc 1 sys::PlatformService\ns 1 other sys::Int 1\n";

  /**
   * An app whose Jen6lpService has panId and rfChanMap Int slots written as decimal text, so
   * app(0xBEEF, 4096) holds 48879 and 4096.
   */
  static String app(int panId, int rfChanMap)
  {
    return "sab-stand-in 1\nc 0 sys::App\nc 3 jen6lp::Jen6lpService sys::PlatformService sys::Service\n"
      + "s 3 panId sys::Int " + panId + "\ns 3 rfChanMap sys::Int " + rfChanMap + "\n";
  }

  static void entry(ZipOutputStream z, String name, String text) throws IOException
  {
    z.putNextEntry(new ZipEntry(name));
    z.write(text.getBytes("UTF-8"));
    z.closeEntry();
  }

  /**
   * An archive of the app (named name.sab) and of an app without pan id, flashed in that mode.
   */
  File archive(String name, String mode, String app) throws IOException
  {
    File f = tmp.newFile(name + ".zip");
    ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
    // Without a mode there is no manifest.mf at all, which Browse refuses.
    if (mode != null)
      entry(z, "manifest.mf", "scriptfile=flash.scr\nhw.chip=JN5139T01\nprogram.mode=" + mode + "\n");
    entry(z, "flash.scr", "s 3\nn apps/" + name + ".sab\nt a\nzs 3\n");
    entry(z, "apps/" + name + ".sab", app);
    entry(z, "apps/plain.sab", PLAIN);
    z.close();
    return f;
  }

  /**
   * Reads the stream to its end, closes it and decodes as UTF-8, the encoding entry writes with.
   */
  static String read(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b = new byte[1024];
    for (int n = in.read(b); n >= 0; n = in.read(b)) out.write(b, 0, n);
    in.close();
    return out.toString("UTF-8");
  }

  static String flash(JennicModule m) throws IOException
  {
    // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets within the
    // 0x1000 bytes read from 0x30000.
    return new String(m.getFlash(), 0x30000, 0x1000, "ISO-8859-1");
  }

  void flasher() throws Exception
  {
    start();
    port("COM1", BPortType.flasher);
    openPort("COM1");
  }

  void browse(File f)
  {
    // The file chooser answers with this path, read from stubs.fileChooser.file.
    System.setProperty("stubs.fileChooser.file", f.getPath());
    press("flasher.browse");
  }

  @Test public void browseShowsAnEditorPairForEachAppWithAPanId() throws Exception
  {
    File f = archive("browse", "manual", app(0x1234, 2048));
    flasher();
    // Flash stays disabled until an archive has been browsed.
    assertFalse(button("cv.cmd.flash").getCommand().isEnabled());
    capture();
    browse(f);
    // The chooser prints where it starts and, after the arrow, the chosen file; with no firmware
    // folder it starts in sedona home.
    assertTrue(captured().contains(" in " + BFileSystem.INSTANCE.localFileToOrd(Env.home) + " -> "));
    assertEquals(BFileSystem.INSTANCE.localFileToOrd(f).toString(), ((BTextField)find(portView(), BTextField.class, null)).getText());
    assertEquals("1234", editor("Pan Id").getText());
    assertEquals("2048", editor("Rf Channel Map").getText());
    assertNotNull(find(portView(), BLabel.class, "plain.sab"));
    // The editors show the pan id in hex (1234 for 0x1234) and the channel map in decimal.
    assertNotNull(find(portView(), BLabel.class, "sys::PlatformService does not have panId slot"));
    assertTrue(button("cv.cmd.flash").getCommand().isEnabled());
  }

  @Test public void theChooserStartsInTheFirmwareFolderWhenThereIsOne() throws Exception
  {
    File fw = new File(new File(Env.home, "jennic"), "firmware");
    // mkdirs must create the folder, so it did not exist before; the finally block removes it and
    // its parent.
    assertTrue(fw.mkdirs());
    try
    {
      flasher();
      capture();
      press("flasher.browse");
      // settings clears stubs.fileChooser.file, so the chooser returns null and nothing is loaded.
      assertTrue(captured().contains(" in " + BFileSystem.INSTANCE.localFileToOrd(fw) + " -> null"));
    }
    finally
    {
      fw.delete();
      fw.getParentFile().delete();
    }
  }

  @Test public void anArchiveWithoutManifestIsRefused() throws Exception
  {
    File f = archive("nomanifest", null, app(1, 1));
    flasher();
    browse(f);
    assertNotNull(find(portView(), BLabel.class, "Invalid firmware archive: Could not find manifest.mf file in " + f.getAbsolutePath()));
    assertFalse(button("cv.cmd.flash").getCommand().isEnabled());
  }

  @Test public void flashWritesThePatchedAppsAndKeepsTheValues() throws Exception
  {
    File f = archive("patched", "manual", app(0x1234, 2048));
    flasher();
    browse(f);
    type("Pan Id", "BEEF");
    type("Rf Channel Map", "4096");
    press("cv.cmd.flash");

    String flash = flash(com1);
    // The header's first 4 bytes come first, then the patched app from offset 8: the typed BEEF is
    // stored as 0xBEEF.
    assertEquals("JN51", flash.substring(0, 4));
    assertTrue(flash.substring(8).startsWith(app(0xBEEF, 4096)));
    assertEquals("none", serial().getCurrentOwner("COM1"));

    File[] copies = new File(Sys.getBajaHome(), "temp").listFiles();
    ZipFile copy = null;
    // If several names start with patched-, the last one listed is the copy read.
    for (int i = 0; i < copies.length; i++)
      if (copies[i].getName().startsWith("patched-")) copy = new ZipFile(copies[i]);
    assertEquals(app(0xBEEF, 4096), read(copy.getInputStream(copy.getEntry("apps/patched.sab"))));
    // An app without a pan id is copied as it was.
    assertEquals(PLAIN, read(copy.getInputStream(copy.getEntry("apps/plain.sab"))));
    copy.close();

    browse(f);
    // Browsing the same archive again shows the last flashed values, not those stored in the
    // archive.
    assertEquals("BEEF", editor("Pan Id").getText());
    assertEquals("4096", editor("Rf Channel Map").getText());
  }

  @Test public void cancelInManualModeFlashesNothing() throws Exception
  {
    File f = archive("cancelled", "manual", app(0x1111, 1));
    flasher();
    browse(f);
    // This property makes the manual-mode prompt answer cancel.
    System.setProperty("stubs.dialog.answer", "cancel");
    press("cv.cmd.flash");
    assertFalse(flash(com1).contains(app(0x1111, 1)));
  }

  @Test public void d2xxModeWithoutItsDeviceFails() throws Exception
  {
    File f = archive("d2xx", "d2xx", app(0x2222, 1));
    flasher();
    browse(f);
    capture();
    press("cv.cmd.flash");
    String out = captured();
    // The fail message is followed on the next line by text naming jd2xx; nothing is flashed and
    // COM1 is released.
    assertTrue(out.contains(BConfigurationView.lex.getText("cv.cmd.flash.fail") + "\njd2xx"));
    assertFalse(flash(com1).contains(app(0x2222, 1)));
    assertEquals("none", serial().getCurrentOwner("COM1"));
  }

  @Test public void aPortInUseIsNamedInTheError() throws Exception
  {
    File f = archive("busy", "manual", app(0x3333, 1));
    flasher();
    browse(f);
    BISerialPort busy = serial().openPort("COM1", "someone");
    try
    {
      capture();
      press("cv.cmd.flash");
      assertTrue(captured().contains("COM1 is currently being used by another program"));
      // The port stays with its other owner.
      assertEquals("someone", serial().getCurrentOwner("COM1"));
    }
    finally
    {
      busy.close();
    }
  }

  @Test public void aPanIdThatIsNotANumberStopsTheFlash() throws Exception
  {
    File f = archive("badpan", "manual", app(0x4444, 1));
    flasher();
    browse(f);
    type("Pan Id", "xyz");
    try
    {
      // doInvoke is called so that the CannotSaveException reaches this code; its message names
      // the app whose pan id does not parse.
      button("cv.cmd.flash").getCommand().doInvoke(new CommandEvent());
      fail();
    }
    catch (CannotSaveException e)
    {
      assertEquals("Invalid pan id for badpan.sab", e.getMessage());
    }
    assertFalse(flash(com1).contains(app(0x4444, 1)));
  }

  @Test public void aRunningCoordinatorIsFlashedAndStartedAgain() throws Exception
  {
    File f = archive("coord", "manual", app(0x5555, 1));
    start();
    BCoordinatorPort p = (BCoordinatorPort)port("COM1", BPortType.adapter);
    p.setWizardRan(true);
    p.setAutoStart(true);
    // The coordinator is running on COM1 through autostart before the view opens.
    p.autostart();
    openPort("COM1");
    Object network = p.wbSerial6lpNetwork();
    System.setProperty("stubs.fileChooser.file", f.getPath());
    press("cv.cmd.flash");
    assertTrue(flash(com1).substring(8).startsWith(app(0x5555, 1)));
    assertTrue(p.isPortRunning());
    // After the flash the coordinator runs again on a new network object and owns COM1 once more.
    assertNotSame(network, p.wbSerial6lpNetwork());
    assertEquals("Jen6lp COM1", serial().getCurrentOwner("COM1"));
    assertNotNull(button("cv.cmd.stopCoord"));
  }
}
