/*
 * Holds the setup that the coordinator and flasher cases share. Two JennicModule instances on
 * loopback ports are mapped to COM1 and COM2, and the user, baja and sedona homes are made once
 * per class. A BWbJenserTool is started as far as the licence allows and then finished by hand.
 * Helpers open the configuration view, select a port, and find buttons, labels and field editors
 * in its widget tree by class and text. stopTool undoes each case's state: stdout, view, tool, the
 * tool's auto-start flag and the node hosts.
 */
package com.tridium.wb.jenser.tool;

import com.tridium.platJen6lp.serial.BSerialJen6lpPlatformService;
import com.tridium.wb.jenser.tool.ports.BWbJenserPort;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.baja.naming.BHost;
import javax.baja.serial.BISerialService;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.tool.BWbNavNodeTool;
import javax.baja.workbench.tool.BWbService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.JennicModule;

/**
 * What the coordinator and flasher port tests share: a Jennic module stand-in behind COM1 and one
 * behind COM2, homes that stay for the class (the flash history's place is fixed when its class
 * loads), the tool started behind the licence, its configuration view in a shell, and the user's
 * hands on the selected port's view.
 */
public abstract class PortTestBase
{
  /**
   * Addresses given as the PAN's nodes through stubs.pan.nodes; a running coordinator makes a
   * BHost for each.
   */
  static final String NODE1 = "fe80::11", NODE2 = "fe80::12";

  @ClassRule public static TemporaryFolder homes = new TemporaryFolder();
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static JennicModule com1, com2;
  static String ports;

  /**
   * A new tool for every case, made from its nav node ord.
   */
  BWbJenserTool tool = (BWbJenserTool)BWbNavNodeTool.make("wbSerialJennic:WbJenserTool");
  BNiagaraWbShell shell = new BNiagaraWbShell();
  BConfigurationView view;
  PrintStream stdout;
  ByteArrayOutputStream captured;

  /**
   * The homes are set once per class, before anything reads them.
   */
  @BeforeClass public static void modules() throws Exception
  {
    System.setProperty("os.name", "Windows");
    System.setProperty("baja.user.home", homes.newFolder("user").getPath());
    System.setProperty("baja.home", homes.newFolder("baja").getPath());
    System.setProperty("sedona.home", homes.newFolder("sedona").getPath());
    com1 = new JennicModule(0, null);
    com2 = new JennicModule(0, null);
    // Each module's start returns the local port it listens on, which goes into the COM mapping.
    ports = "COM1=127.0.0.1:" + com1.start() + ",COM2=127.0.0.1:" + com2.start();
  }

  @AfterClass public static void stopModules() throws Exception
  {
    com1.stop();
    com2.stop();
  }

  @Before public void settings()
  {
    // Deleting the saved configuration makes each case start from a fresh one.
    new File(Sys.getUserHome(), "wbJenserCfg.bog").delete();
    System.setProperty("stubs.serial.ports", ports);
    System.setProperty("stubs.pan.nodes", NODE1 + "," + NODE2);
    System.clearProperty("stubs.dialog.answer");
    System.clearProperty("stubs.fileChooser.file");
  }

  @After public void stopTool() throws Exception
  {
    // Restores System.out if a capture was left open.
    if (stdout != null) captured();
    if (view != null) view.deactivated();
    tool.stopAdapters = true;
    BWbService.getManager().stop(tool);
    tool.stopAdapters = false;
    // Undoes the auto-start flag that a wizard install sets.
    BWbService.getManager().setAutoStart(BWbJenserTool.TYPE.getTypeInfo(), false);
    String[] nodes = { NODE1, NODE2 };
    // Closes the node hosts so the next case starts without them.
    for (int i = 0; i < nodes.length; i++)
      if (BHost.getHost(nodes[i]) != null) BHost.getHost(nodes[i]).close();
  }

  /**
   * The host's start, which the licence refuses; then the start thread's steps after the check.
   */
  void start() throws Exception
  {
    BWbService.getManager().start(tool);
    // Waits up to 5 seconds for the licence refusal to mark the tool failed, so the refused start
    // is over before the steps below set the same fields.
    for (int i = 0; i < 100 && !tool.isFailed(); i++) Thread.sleep(50);
    tool.serialService = SerialHelper.getSerialService();
    tool.serialService.checkPropertiesLoaded();
    tool.jen6lpPlatformService = (BSerialJen6lpPlatformService)BSerialJen6lpPlatformService.TYPE.getInstance();
    tool.jen6lpPlatformService.serviceStarted();
    tool.jen6lpPlatformService.start();
    tool.loadConfig();
    BWbJenserPort[] p = tool.config.getJenserPorts();
    // Unlike DebugPortTest.start, an autostart exception propagates and fails the case.
    for (int i = 0; i < p.length; i++) p[i].autostart();
    tool.updateState(BWbJenserTool.RUNNING);
  }

  BWbJenserPort port(String name, BPortType type)
  {
    tool.config.changePortType(tool.config.getJenserPort(name), type);
    // The port is looked up again after the change, and callers cast the returned object to the
    // new type's class.
    return tool.config.getJenserPort(name);
  }

  BISerialService serial() { return tool.serialService; }

  /**
   * Opens the configuration view on the tool and selects the port's row.
   */
  void openPort(String name) throws Exception
  {
    view = new BConfigurationView();
    shell.open(view, tool);
    BWbJenserPort[] p = view.ports();
    // Selecting the matching row puts that port's pane in the split's second widget; an unknown
    // name selects nothing.
    for (int i = 0; i < p.length; i++)
      if (p[i].getPortName().equals(name)) view.portModel.getSelection().select(i);
  }

  BWidget portView() { return ((BSplitPane)((BEdgePane)view.getContent()).getCenter()).getWidget2(); }

  /**
   * The first widget of the class (and text, unless null) in the tree, or null.
   */
  static BWidget find(BWidget w, Class cls, String text)
  {
    // Depth-first, a widget before its children; text is compared with toString.
    if (cls.isInstance(w) && (text == null || text.equals(w.toString()))) return w;
    BValue[] kids = w.getChildren(BWidget.class);
    for (int i = 0; i < kids.length; i++)
    {
      BWidget f = find((BWidget)kids[i], cls, text);
      if (f != null) return f;
    }
    return null;
  }

  BButton button(String key) { return (BButton)find(portView(), BButton.class, label(key)); }

  void press(String key) { button(key).getCommand().invoke(); }

  /**
   * Uses the lexicon's key.label text, or the key itself when there is none, so plain texts such
   * as Save match too.
   */
  static String label(String key) { return BConfigurationView.lex.getText(key + ".label", key); }

  /**
   * The editor right of the label.
   */
  BWbFieldEditor editor(String field)
  {
    BWidget label = find(portView(), BLabel.class, field);
    BValue[] kids = label.getParentWidget().getChildren(BWidget.class);
    // The editor is the widget right after the label among its parent's children; null if the
    // label comes last.
    for (int i = 0; i < kids.length - 1; i++)
      if (kids[i] == label) return (BWbFieldEditor)kids[i + 1];
    return null;
  }

  void type(String field, String text) { editor(field).setText(text); }

  void capture()
  {
    stdout = System.out;
    captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
  }

  String captured()
  {
    System.setOut(stdout);
    // Clearing stdout marks the capture as finished, so stopTool does not restore it a second
    // time.
    stdout = null;
    return captured.toString();
  }
}
