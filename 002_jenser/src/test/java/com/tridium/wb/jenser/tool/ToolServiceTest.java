/*
 * Tests the Jenser workbench tool end to end: its start through the BWbService manager, its
 * config, and the BConfigurationView on it. The manager's start ends in FAILED here because of the
 * licence, so start() then repeats the start thread's later steps by hand to reach RUNNING. The
 * config is loaded from, and saved to, a per-test temporary home. The view is checked by walking
 * its widget tree with the small helpers below and pressing table cells. Ports COM1 to COM3
 * connect to one loopback ServerSocket. @Before resets the system properties every test relies on,
 * and @After deactivates any view and stops the tool.
 */
package com.tridium.wb.jenser.tool;

import static org.junit.Assert.*;

import com.tridium.platJen6lp.serial.BSerialJen6lpPlatformService;
import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.ui.UiEnv;
import com.tridium.wb.jenser.tool.ports.BCoordinatorPort;
import com.tridium.wb.jenser.tool.ports.BWbJenserPort;
import com.tridium.wb.jenser.wizard.BFieldSheet;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.baja.gx.RectGeom;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.util.BTitlePane;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.tool.BWbNavNodeTool;
import javax.baja.workbench.tool.BWbService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tool started and stopped through the host's service manager, its configuration,
 * and the configuration view on it. COM1 to COM3 reach a loopback socket that takes connections.
 */
public class ToolServiceTest
{
  /**
   * Loopback server that every COM port connects to; nothing here calls accept, so connections
   * wait in its backlog of 50, which is enough for a port open to succeed.
   */
  static ServerSocket device;
  /**
   * The value for stubs.serial.ports, built once for all tests and reset into the property before
   * each one.
   */
  static String ports;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The tests address the manager by type info, yet assert on this instance, so they expect the
   * manager to act on this same tool.
   */
  BWbJenserTool tool = (BWbJenserTool)BWbNavNodeTool.make("wbSerialJennic:WbJenserTool");
  BNiagaraWbShell shell = new BNiagaraWbShell();
  /**
   * Stays null unless openView ran, which is what stop() checks before deactivating.
   */
  BConfigurationView view;

  @BeforeClass public static void startDevice() throws Exception
  {
    SerialHelper.getSerialService(); // sets up sockets under os.name Windows
    // Port 0 lets the OS choose a free port, bound to loopback only.
    device = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    String to = "=127.0.0.1:" + device.getLocalPort();
    ports = "COM1" + to + ",COM2" + to + ",COM3" + to;
  }

  @AfterClass public static void stopDevice() throws Exception { device.close(); }

  @Before public void home()
  {
    System.setProperty("os.name", "Windows");
    // A fresh temporary home per test, so no saved config from an earlier test is loaded.
    System.setProperty("baja.user.home", tmp.getRoot().getPath());
    // Reset each time because rationalizeAddsNewPortsAsUnknownAndDropsVanishedOnes overwrites this
    // property.
    System.setProperty("stubs.serial.ports", ports);
  }

  @After public void stop() throws Exception
  {
    if (view != null) view.deactivated();
    BWbService.getManager().stop(tool);
  }

  /**
   * Records the tool's state at each stateChanged, as a view linked to it sees it.
   */
  public static class StateLog
    extends BComponent
  {
    /**
     * Linked from the tool's stateChanged in the constructor; each fire runs doChanged, which
     * reads tool.state at that moment rather than any event payload.
     */
    public static final Action changed = newAction(0, null);

    public StateLog(BWbJenserTool tool)
    {
      this.tool = tool;
      linkTo(tool, BWbJenserTool.stateChanged, changed);
    }

    public void doChanged() { states.add(Integer.valueOf(tool.state)); }

    final BWbJenserTool tool;
    /**
     * Synchronized because the tests poll its size from their own thread while the manager's start
     * runs elsewhere.
     */
    final List states = Collections.synchronizedList(new ArrayList());
  }

  /**
   * The host's start, which the licence refuses; then the start thread's steps after the check.
   */
  void start() throws Exception
  {
    // The start runs asynchronously; the loop waits at most 100 × 50 ms = 5 s for the licence
    // refusal.
    BWbService.getManager().start(BWbJenserTool.TYPE.getTypeInfo());
    for (int i = 0; i < 100 && !tool.isFailed(); i++) Thread.sleep(50);
    assertTrue(tool.isFailed());
    // loadConfig reads port names from serialService, so both services must be set up before it.
    tool.serialService = SerialHelper.getSerialService();
    tool.serialService.checkPropertiesLoaded();
    tool.jen6lpPlatformService = (BSerialJen6lpPlatformService)BSerialJen6lpPlatformService.TYPE.getInstance();
    tool.jen6lpPlatformService.serviceStarted();
    tool.jen6lpPlatformService.start();
    tool.jen6lpPlatformService.checkPropertiesLoaded();
    tool.loadConfig();
    BWbJenserPort[] p = tool.config.getJenserPorts();
    for (int i = 0; i < p.length; i++)
      try { p[i].autostart(); } catch (Exception e) { }
    // Set last, so anything linked to stateChanged sees RUNNING only once the config and ports are
    // ready.
    tool.updateState(BWbJenserTool.RUNNING);
  }

  void openView() throws Exception
  {
    view = new BConfigurationView();
    shell.open(view, tool);
  }

  /**
   * The view's top edge holds two nested border panes around the grid with the state icon label,
   * the toolbar and the auto-start check box.
   */
  BGridPane stateBar() { return (BGridPane)((BBorderPane)((BBorderPane)((BEdgePane)view.getContent()).getTop()).getContent()).getContent(); }

  /**
   * Finds the named button in the state bar's first toolbar, such as "start" or "stop".
   */
  Command command(String name) { return ((BButton)((BToolBar)stateBar().getChildren(BToolBar.class)[0]).get(name)).getCommand(); }

  /**
   * Left (widget1) is the port table in a title pane; right (widget2) shows the selected port's
   * view or a message.
   */
  BSplitPane split() { return (BSplitPane)((BEdgePane)view.getContent()).getCenter(); }

  BTable table() { return (BTable)((BTitlePane)split().getWidget1()).getContent(); }

  /**
   * Presses x pixels from the cell's left edge and 1 pixel below its top; the tests use x to
   * choose a spot inside the cell, 5 or 15.
   */
  void press(int row, int col, double x)
  {
    RectGeom cell = table().getCellBounds(row, col);
    table().mousePressed(new BMouseEvent(cell.x + x, cell.y + 1));
  }

  /**
   * Presses the row's type cell and picks the type from the list that pops up.
   */
  BList pickType(int row, BPortType type)
  {
    press(row, 1, 15);
    // The newest popup is last in the list, taken to be the type list just opened by the press.
    BList list = (BList)UiEnv.get().getPopups()[UiEnv.get().getPopups().length - 1];
    // With a null type nothing is picked and the list stays open, so the caller can inspect it and
    // must close it.
    for (int i = 0; type != null && i < list.getItemCount(); i++)
      if (list.getItem(i).equals(type.getTag())) list.pick(i);
    return list;
  }

  static String names(BWbJenserCfg cfg)
  {
    BWbJenserPort[] p = cfg.getJenserPorts();
    String s = "";
    // For example "COM1:flasher,COM2:unknown,COM3:unknown".
    for (int i = 0; i < p.length; i++) s += (i > 0 ? "," : "") + p[i].getPortName() + ":" + p[i].getPortType().getTag();
    return s;
  }

  static BWbFieldEditor field(BFieldSheet sheet, String name)
  {
    BValue[] w = sheet.getChildren(BWidget.class);
    // The sheet's widgets come in label and editor pairs; returns the editor after the label with
    // that text, or null when none matches.
    for (int i = 0; i + 1 < w.length; i += 2)
      if (((BLabel)w[i]).getText().equals(name)) return (BWbFieldEditor)w[i + 1];
    return null;
  }

  @Test public void startIsRefusedByTheLicenceAndTheViewSaysSo() throws Exception
  {
    StateLog log = new StateLog(tool);
    BWbService.getManager().start(BWbJenserTool.TYPE.getTypeInfo());
    // Waits up to 5 s for the two expected state changes.
    for (int i = 0; i < 100 && log.states.size() < 2; i++) Thread.sleep(50);
    assertEquals(Arrays.asList(new Integer[] { BWbJenserTool.STARTING, BWbJenserTool.FAILED }), log.states);
    openView();
    // After a failure the split's right side holds the licence message, Start stays enabled for a
    // retry, and the table is empty because no config was loaded.
    BLabel text = (BLabel)((BBorderPane)((BBorderPane)split().getWidget2()).getContent()).getContent();
    assertEquals("This workbench is not licensed for Jennic devices.", text.getText());
    assertSame(BWbJenserTool.failedIcon, ((BLabel)stateBar().getChildren(BLabel.class)[0]).getImage());
    assertTrue(command("start").isEnabled());
    assertFalse(command("stop").isEnabled());
    assertEquals(0, table().getModel().getRowCount());
  }

  @Test public void behindTheLicenceTheConfigIsLoadedAutoStartedAndSavedOnStop() throws Exception
  {
    start();
    // With a fresh home every port starts as unknown.
    assertEquals("COM1:unknown,COM2:unknown,COM3:unknown", names(tool.config));
    BWbJenserCfg cfg = tool.config;
    cfg.changePortType(cfg.getJenserPort("COM1"), BPortType.flasher);
    cfg.changePortType(cfg.getJenserPort("COM2"), BPortType.debug);
    cfg.changePortType(cfg.getJenserPort("COM3"), BPortType.adapter);
    cfg.getJenserPort("COM2").setAutoStart(true);
    cfg.getJenserPort("COM3").setAutoStart(true);
    ((BCoordinatorPort)cfg.getJenserPort("COM3")).setPanid(0x1234);
    BWbService.getManager().stop(tool);
    assertTrue(tool.isStopped());
    // The stop drops the config, so the values checked after the next start must have been saved
    // to the temporary home.
    assertNull(tool.config);

    start();
    assertEquals("COM1:flasher,COM2:debug,COM3:adapter", names(tool.config));
    BCoordinatorPort coord = (BCoordinatorPort)tool.config.getJenserPort("COM3");
    assertEquals(0x1234, coord.getPanid());
    // COM2 was set to auto-start as a debug port, so its console owns it; COM1, a flasher without
    // auto-start, is not checked.
    assertEquals("Debug Console COM2", tool.serialService.getCurrentOwner("COM2"));
    assertTrue(coord.isPortRunning());
    try
    {
      BWbService.getManager().stop(tool);
      assertEquals("none", tool.serialService.getCurrentOwner("COM2"));
      // a coordinator keeps running unless the tool is stopped from its view
      assertEquals("Jen6lp COM3", tool.serialService.getCurrentOwner("COM3"));
    }
    finally
    {
      // Stops the coordinator even if an assertion fails, because the manager's stop leaves it
      // holding COM3.
      coord.stopSerialPort();
    }
  }

  @Test public void theViewShowsThePortsAndChangesThem() throws Exception
  {
    start();
    openView();
    assertSame(BWbJenserTool.runningIcon, ((BLabel)stateBar().getChildren(BLabel.class)[0]).getImage());
    assertFalse(command("start").isEnabled());
    assertTrue(command("stop").isEnabled());
    Command autoStart = ((BCheckBox)stateBar().getChildren(BCheckBox.class)[0]).getCommand();
    // The check box toggles the manager's auto-start for the tool; the second invoke restores it
    // to off.
    autoStart.invoke();
    assertTrue(BWbService.getManager().isAutoStart(BWbJenserTool.TYPE.getTypeInfo()));
    autoStart.invoke();
    assertFalse(BWbService.getManager().isAutoStart(BWbJenserTool.TYPE.getTypeInfo()));

    BList list = pickType(0, BPortType.flasher);
    assertEquals("COM1:flasher,COM2:unknown,COM3:unknown", names(tool.config));
    // Picking closes the popup and selects the row, so the right side shows the flasher view with
    // its Browse button.
    assertFalse(UiEnv.get().isPopupOpen(list));
    assertEquals(0, table().getSelection().getRow());
    BEdgePane flasherView = (BEdgePane)split().getWidget2();
    assertEquals("Browse...", ((BButton)((BBorderPane)flasherView.getTop()).getContent().getChildren(BButton.class)[0]).getText());

    pickType(1, BPortType.adapter);
    // Reopens row 1's list without picking, to read its current choice and offered types.
    list = pickType(1, null);
    assertEquals("adapter", list.getSelectedItem());
    // With COM1 already a flasher, the test expects flasher to be missing from row 1's three
    // choices.
    assertFalse(Arrays.asList(new Object[] { list.getItem(0), list.getItem(1), list.getItem(2) }).contains("flasher"));
    assertEquals(3, list.getItemCount());
    UiEnv.get().closePopup(list);

    // Selecting the still unknown COM3 replaces the flasher view with an empty widget.
    press(2, 0, 5);
    assertTrue(split().getWidget2() instanceof BNullWidget);
    assertNotSame(flasherView, split().getWidget2());

    try
    {
      new BNiagaraWbShell().open(new BConfigurationView(), tool);
      fail("a second view");
    }
    catch (Exception e)
    {
      // A second view on the same tool is refused while the first one is open.
      assertTrue(e.getMessage().contains("only have one instance"));
    }
  }

  @Test public void tableRowsAndCells() throws Exception
  {
    start();
    tool.config.changePortType(tool.config.getJenserPort("COM1"), BPortType.adapter);
    tool.config.changePortType(tool.config.getJenserPort("COM2"), BPortType.flasher);
    openView();
    BConfigurationView.PortModel m = view.portModel;
    assertEquals(3, m.getRowCount());
    assertEquals("COM2", m.getValueAt(1, 0));
    assertEquals("flasher", m.getValueAt(1, 1));
    assertEquals("", m.getValueAt(1, 2));
    // Only the adapter row's third column is an auto-start cell; the flasher row shows "" there.
    assertTrue(m.isAutoStartCell(0, 2));
    assertFalse(m.isAutoStartCell(1, 2));

    // At x = 5 the press toggles COM1's auto-start on; at x = 15 in the same cell it leaves it
    // unchanged.
    press(0, 2, 5);
    assertTrue(tool.config.getJenserPort("COM1").getAutoStart());
    press(0, 2, 15);
    // Row 1's third column is not an auto-start cell, so this press only selects the row.
    press(1, 2, 5);
    assertTrue(tool.config.getJenserPort("COM1").getAutoStart());
    assertFalse(tool.config.getJenserPort("COM2").getAutoStart());
    assertEquals(1, table().getSelection().getRow());

    BWbService.getManager().stop(tool);
    // The model is emptied once the tool stops and drops its config.
    assertEquals(0, m.getRowCount());
  }

  @Test public void saveGoesToTheSelectedPortAndStopFromTheViewStopsCoordinators() throws Exception
  {
    start();
    tool.config.changePortType(tool.config.getJenserPort("COM3"), BPortType.adapter);
    BCoordinatorPort coord = (BCoordinatorPort)tool.config.getJenserPort("COM3");
    coord.setWizardRan(true);
    coord.setAutoStart(true);
    // The coordinator is already running on COM3 before the view opens.
    coord.autostart();
    openView();
    press(2, 0, 5);
    // The right side is an edge pane whose center border pane holds the port view, with the field
    // sheet at its center.
    BEdgePane portView = (BEdgePane)((BBorderPane)((BEdgePane)split().getWidget2()).getCenter()).getContent();
    // "1f" is read as hex, so 0x1f = 31 is expected after saving.
    field((BFieldSheet)portView.getCenter(), "diagLevel").setText("1f");
    assertTrue(view.isModified());
    // leaving the modified port view asks first, and Cancel stays on it
    System.setProperty("stubs.dialog.answer", "cancel");
    // Cleared in finally so no later dialog is answered by this setting.
    try { press(0, 0, 5); } finally { System.clearProperty("stubs.dialog.answer"); }
    assertEquals(2, table().getSelection().getRow());
    assertTrue(view.isModified());
    // The shell's save writes into the coordinator port and also into its running network, as the
    // next two asserts check.
    shell.getSaveCommand().invoke();
    assertFalse(view.isModified());
    assertEquals(0x1f, coord.getDiagLevel());
    assertEquals(0x1f, coord.wbSerial6lpNetwork().getDiagLevel());

    // Unlike the manager's stop, which leaves COM3 owned, the view's Stop also releases the
    // coordinator's port.
    command("stop").invoke();
    assertTrue(tool.isStopped());
    assertEquals("none", tool.serialService.getCurrentOwner("COM3"));
  }

  @Test public void fieldSheetEditsTheShownPropertiesInTheirFacets() throws Exception
  {
    BCoordinatorPort loaded = new BCoordinatorPort("COM1");
    BFieldSheet sheet = new BFieldSheet(1);
    sheet.loadValue(loaded, null);
    // By default no autoStart editor is shown; clearing its flags at 334 makes it appear.
    assertNull(field(sheet, "autoStart"));
    loaded.setFlags(BWbJenserPort.autoStart, 0);
    loaded.setDiagLevel(5);
    sheet.loadValue(loaded, null);
    // Eight widgets, so four label and editor pairs after the reload.
    assertEquals(8, sheet.getChildren(BWidget.class).length);

    // panid's editor comes before channel's: the good panid is not set when channel cannot be saved
    field(sheet, "panid").setText("abcd");
    field(sheet, "channel").setText("1x");
    try { sheet.saveValue(null); fail(); } catch (CannotSaveException e) { }
    // 0xF207 and 15 are the defaults, unchanged because the failed save applied nothing.
    assertEquals(0xF207, loaded.getPanid());
    assertEquals(15, loaded.getChannel());

    field(sheet, "channel").setText("26");
    field(sheet, "autoStart").setText("true");
    // Marks every editor modified so that diagLevel, never edited, is saved too.
    sheet.setAllModified();
    BCoordinatorPort target = new BCoordinatorPort("COM2");
    // Saving into another port writes the edited values but keeps the target's own port name and
    // leaves the loaded port unchanged.
    sheet.saveValue(target, null);
    assertEquals(0xabcd, target.getPanid());
    assertEquals(26, target.getChannel());
    assertTrue(target.getAutoStart());
    assertEquals(5, target.getDiagLevel());
    assertEquals("COM2", target.getPortName());
    assertEquals(0xF207, loaded.getPanid());
    assertTrue(sheet.isModified());
    sheet.clearModified();
    assertFalse(sheet.isModified());
  }

  @Test public void rationalizeAddsNewPortsAsUnknownAndDropsVanishedOnes() throws Exception
  {
    // A bare tool with its own serial service, outside the manager, loads with @Before's COM1 to
    // COM3.
    BWbJenserTool t = new BWbJenserTool();
    t.serialService = new BSerialPortPlatformService();
    t.loadConfig();
    t.config.changePortType(t.config.getJenserPort("COM2"), BPortType.flasher);
    // Port 1 is never connected, since nothing opens these ports.
    System.setProperty("stubs.serial.ports", "COM2=127.0.0.1:1,COM4=127.0.0.1:1");
    t.serialService.checkPropertiesLoaded();
    t.loadConfig();
    // COM2 keeps its flasher type, COM1 and COM3 are dropped, and the new COM4 is added as
    // unknown.
    assertEquals("COM2:flasher,COM4:unknown", names(t.config));
  }

  @Test public void undecodableConfigIsBackedUpAndReplacedByAnEmptyOne() throws Exception
  {
    File file = new File(tmp.getRoot(), "wbJenserCfg.bog");
    File backup = new File(tmp.getRoot(), "wbJenserCfg.bog.bkup");
    FileWriter w = new FileWriter(file);
    w.write("not a config");
    w.close();
    w = new FileWriter(backup);
    w.write("an older backup");
    w.close();
    // The unreadable file replaces the older backup and is removed, and an empty config is
    // returned.
    BWbJenserCfg cfg = BWbJenserCfg.load(new BWbJenserTool());
    assertEquals(0, cfg.getJenserPorts().length);
    assertFalse(file.exists());
    assertEquals("not a config", new String(Files.readAllBytes(backup.toPath()), "UTF-8"));
  }

  @Test public void changingATypeStopsTheOldPortAndKeepsTheName() throws Exception
  {
    start();
    BWbJenserCfg cfg = tool.config;
    cfg.changePortType(cfg.getJenserPort("COM2"), BPortType.flasher);
    cfg.getJenserPort("COM2").setAutoStart(true);
    // The port is started explicitly, so its flasher owns COM2 before the type changes.
    cfg.getJenserPort("COM2").startSerialPort();
    assertEquals("JenFlasher COM2", tool.serialService.getCurrentOwner("COM2"));
    cfg.changePortType(cfg.getJenserPort("COM2"), BPortType.debug);
    // Changing the type stopped the old flasher, releasing COM2, and the new debug port has
    // auto-start off.
    assertEquals("none", tool.serialService.getCurrentOwner("COM2"));
    assertEquals("COM1:unknown,COM2:debug,COM3:unknown", names(cfg));
    assertFalse(cfg.getJenserPort("COM2").getAutoStart());
  }
}
