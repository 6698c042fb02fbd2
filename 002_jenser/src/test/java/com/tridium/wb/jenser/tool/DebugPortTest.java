/*
 * Runs BWbJenserTool's debug ports against a loopback ServerSocket that answers for COM1, while
 * COM2 to COM4 map to a loopback port where nothing listens. Bytes written by the accepted device
 * socket must reach the configuration view's BConsolePane and any popped-out BDebugConsole. Along
 * the way carriage returns are dropped, lines wrap at 80 characters and a line limit holds. Each
 * case gets its own user home in a temporary folder and starts the tool by hand. stop() then
 * clears the view selection, stops the tool and closes the device socket.
 */
package com.tridium.wb.jenser.tool;

import static org.junit.Assert.*;

import com.tridium.ui.UiEnv;
import com.tridium.wb.jenser.tool.ports.BConsolePane;
import com.tridium.wb.jenser.tool.ports.BDebugConsole;
import com.tridium.wb.jenser.tool.ports.BWbJenserPort;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.baja.gx.RectGeom;
import javax.baja.ui.BButton;
import javax.baja.ui.BFrame;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.util.BTitlePane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Debug ports, with a loopback device on COM1; COM2 to COM4 reach nothing.
 */
public class DebugPortTest
{
  /**
   * Listens for the debug port's connection across all cases of the class; accept gives up after 5
   * seconds.
   */
  static ServerSocket device;
  static String ports;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  BWbJenserTool tool;
  BConfigurationView view;
  Socket dev;

  @BeforeClass public static void startDevice() throws Exception
  {
    SerialHelper.getSerialService(); // sets up sockets under os.name Windows
    device = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    device.setSoTimeout(5000);
    // A socket is bound to a free port and closed at once, so COM2 to COM4 point at an address
    // where nothing listens and opening them fails.
    ServerSocket none = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    String to = "=127.0.0.1:" + none.getLocalPort();
    none.close();
    ports = "COM1=127.0.0.1:" + device.getLocalPort() + ",COM2" + to + ",COM3" + to + ",COM4" + to;
  }

  @AfterClass public static void stopDevice() throws Exception { device.close(); }

  @Before public void home()
  {
    System.setProperty("os.name", "Windows");
    System.setProperty("baja.user.home", tmp.getRoot().getPath());
    System.setProperty("stubs.serial.ports", ports);
  }

  @After public void stop() throws Exception
  {
    if (view != null)
    {
      // Clears the row selection before the view is deactivated.
      table().getSelection().select(-1);
      view.deactivated();
    }
    if (tool != null) tool.serviceStopped();
    if (dev != null) dev.close();
  }

  /**
   * The tool's start behind the licence check, in the start thread's steps.
   */
  void start() throws Exception
  {
    tool = new BWbJenserTool();
    tool.serialService = SerialHelper.getSerialService();
    tool.serialService.checkPropertiesLoaded();
    tool.loadConfig();
    // Unlike PortTestBase.start, an autostart exception is swallowed per port, so a port that
    // cannot open neither stops the others nor keeps the state from becoming RUNNING.
    for (int i = 0; i < tool.config.getJenserPorts().length; i++)
      try { tool.config.getJenserPorts()[i].autostart(); } catch (Exception e) { }
    tool.updateState(BWbJenserTool.RUNNING);
  }

  void openView() throws Exception
  {
    view = new BConfigurationView();
    new BNiagaraWbShell().open(view, tool);
  }

  /**
   * The view's centre split: widget1 holds the titled port table, widget2 the selected port's
   * pane.
   */
  BSplitPane split() { return (BSplitPane)((BEdgePane)view.getContent()).getCenter(); }

  BTable table() { return (BTable)((BTitlePane)split().getWidget1()).getContent(); }

  void press(int row, int col)
  {
    // Clicks 15 pixels right of and 1 pixel below the cell's top-left corner, inside the cell.
    RectGeom cell = table().getCellBounds(row, col);
    table().mousePressed(new BMouseEvent(cell.x + 15, cell.y + 1));
  }

  /**
   * Presses the row's type cell: the list of types pops up.
   */
  BList typeList(int row)
  {
    press(row, 1);
    // The popup the press just opened is the newest, last in UiEnv's list.
    return (BList)UiEnv.get().getPopups()[UiEnv.get().getPopups().length - 1];
  }

  BConsolePane console() { return (BConsolePane)((BBorderPane)((BEdgePane)split().getWidget2()).getCenter()).getContent(); }

  Command popOut()
  {
    BBorderPane bottom = (BBorderPane)((BEdgePane)split().getWidget2()).getBottom();
    // The pop-out command belongs to the first button in the bottom pane of the console area.
    return ((BButton)bottom.getContent().getChildren(BButton.class)[0]).getCommand();
  }

  /**
   * The frame opened last, the final entry of UiEnv's windows.
   */
  BFrame front() { BFrame[] w = UiEnv.get().getWindows(); return w[w.length - 1]; }

  void send(String s) throws Exception
  {
    // The device side is accepted on the first send only and reused after that; a fresh connection
    // needs its own accept.
    if (dev == null) dev = device.accept();
    dev.getOutputStream().write(s.getBytes("US-ASCII"));
  }

  static String waitFor(BConsolePane c, String end) throws Exception
  {
    // Polls at most 100 times at 50 ms, about 5 seconds, and returns the text whether or not it
    // ended as expected, leaving the verdict to the assertion.
    for (int i = 0; i < 100 && !c.getText().endsWith(end); i++) Thread.sleep(50);
    return c.getText();
  }

  /**
   * n copies of 'x': a new char array is all '\0', and each one is replaced.
   */
  static String x(int n) { return new String(new char[n]).replace('\0', 'x'); }

  @Test public void debugPortFromTypeListShowsWhatTheDeviceSends() throws Exception
  {
    start();
    openView();
    BList list = typeList(0);
    PrintStream stdout = System.out;
    ByteArrayOutputStream said = new ByteArrayOutputStream();
    System.setOut(new PrintStream(said, true));
    // The port start's output is captured to check the serial settings it prints; System.out is
    // restored even if pick throws.
    try { list.pick(BPortType.DEBUG); } finally { System.setOut(stdout); }
    assertEquals(BPortType.debug, tool.config.getJenserPort("COM1").getPortType());
    assertTrue(said.toString().contains("COM1: baud115200 dataBits8 stopBit1 parity none"));

    StringBuffer s = new StringBuffer();
    // 600 CRLF lines; every seventh (7, 14, ..., 595) carries a space and 100 'x' after its
    // number.
    for (int i = 1; i <= 600; i++) s.append("line " + i + (i % 7 == 0 ? " " + x(100) : "") + "\r\n");
    send(s.toString());
    String text = waitFor(console(), "line 600\n");
    assertEquals(-1, text.indexOf('\r'));
    String[] lines = text.split("\n", -1);
    // Splitting with -1 keeps the empty string after the final newline, so 500 pieces: 499 full
    // lines and the empty current line.
    assertEquals(500, lines.length);
    assertEquals("line 595 " + x(71), lines[492]);
    assertEquals(x(29), lines[493]);
    assertEquals("line 600", lines[498]);
  }

  @Test public void popOutGetsTheTextAndEveryByteAfter() throws Exception
  {
    start();
    openView();
    typeList(0).pick(BPortType.DEBUG);
    send("before\r\n");
    waitFor(console(), "before\n");
    popOut().invoke();
    BDebugConsole floating = (BDebugConsole)front();
    // The new window starts with the text the console holds so far.
    assertEquals("before\n", floating.getEditor().getModel().getText());
    send("after\n");
    assertEquals("before\nafter\n", waitFor(console(), "after\n"));
    for (int i = 0; i < 100 && !floating.getEditor().getModel().getText().endsWith("after\n"); i++) Thread.sleep(50);
    assertEquals("before\nafter\n", floating.getEditor().getModel().getText());

    int windows = UiEnv.get().getWindows().length;
    popOut().invoke();
    assertSame(floating, front());
    // A second pop-out while the window is open brings the same window to the front instead of
    // opening another.
    assertEquals(windows, UiEnv.get().getWindows().length);

    floating.windowClosing(new BWindowEvent());
    assertFalse(floating.isOpen());
    popOut().invoke();
    // Once the window is closed, pop-out opens a new one that gets the whole history and later
    // bytes, while the closed one keeps only what it had.
    assertNotSame(floating, front());
    BDebugConsole again = (BDebugConsole)front();
    assertEquals("before\nafter\n", again.getEditor().getModel().getText());
    send("later\n");
    for (int i = 0; i < 100 && !again.getEditor().getModel().getText().endsWith("later\n"); i++) Thread.sleep(50);
    assertEquals("before\nafter\nlater\n", again.getEditor().getModel().getText());
    assertEquals("before\nafter\n", floating.getEditor().getModel().getText());
  }

  @Test public void aRestartedPortFeedsItsConsoleAgain() throws Exception
  {
    start();
    openView();
    typeList(0).pick(BPortType.DEBUG);
    BWbJenserPort port = tool.config.getJenserPort("COM1");
    port.stopSerialPort();
    // Accepts and closes the connection made by the first start, still waiting in the backlog
    // because nothing has been sent; the send below then accepts the restarted port's connection.
    device.accept().close();
    port.startSerialPort();
    send("again\n");
    assertEquals("again\n", waitFor(console(), "again\n"));
  }

  @Test public void autoStartOpensThePortAndStopClosesEverything() throws Exception
  {
    start();
    tool.config.changePortType(tool.config.getJenserPort("COM1"), BPortType.debug);
    tool.config.getJenserPort("COM1").setAutoStart(true);
    tool.serviceStopped();
    // The next start loads COM1 as an auto-start debug port and opens it before any view exists.
    start();
    assertEquals("Debug Console COM1", tool.serialService.getCurrentOwner("COM1"));
    // Sent before any view is open; the console shows it once row 0 is selected.
    send("early\n");
    openView();
    press(0, 0);
    assertEquals("early\n", waitFor(console(), "early\n"));
    popOut().invoke();
    BFrame floating = front();
    BWbJenserPort port = tool.config.getJenserPort("COM1");

    tool.serviceStopped();
    assertFalse(floating.isOpen());
    assertFalse(port.isPortRunning());
    assertEquals("none", tool.serialService.getCurrentOwner("COM1"));
    dev.setSoTimeout(5000);
    // A read of -1 means the tool has closed its end of the device connection.
    assertEquals(-1, dev.getInputStream().read());
    // Ten spare slots, since Thread.enumerate silently drops threads that do not fit in the array.
    Thread[] threads = new Thread[Thread.activeCount() + 10];
    // Any receiver thread still alive gets up to 5 seconds to end before the check that none is
    // left.
    for (int i = Thread.enumerate(threads) - 1; i >= 0; i--)
      if (threads[i].getName().equals("DebugReceiver_COM1")) threads[i].join(5000);
    for (int i = Thread.enumerate(threads) - 1; i >= 0; i--)
      assertFalse(threads[i].getName().equals("DebugReceiver_COM1"));
  }

  @Test public void portThatCannotOpenShowsWhy() throws Exception
  {
    start();
    openView();
    String why = null;
    // Opens COM2 directly to learn its failure message, which the port pane must show word for
    // word.
    try { tool.serialService.openPort("COM2", "test").close(); } catch (Exception e) { why = e.getMessage(); }
    typeList(1).pick(BPortType.DEBUG);
    assertEquals("Failed to start debug port: " + why, ((BLabel)split().getWidget2()).getText());
  }

  @Test public void consoleWrapsAt80AndKeepsMaxLines()
  {
    BConsolePane c = new BConsolePane();
    c.setMaxLines(3);
    // With a limit of 3: the input yields a, 80 x, 5 x, b and the empty current line, and only the
    // last three remain.
    String s = "a\r\n" + x(85) + "\nb\n";
    for (int i = 0; i < s.length(); i++) c.append(s.charAt(i));
    assertEquals(x(5) + "\nb\n", c.getText());
  }

  @Test public void typeListOffersEachTypeAtItsOrdinal() throws Exception
  {
    start();
    BPortType[] types = { BPortType.unknown, BPortType.debug, BPortType.flasher };
    for (int i = 0; i < types.length; i++)
      tool.config.changePortType(tool.config.getJenserPort("COM" + (i + 1)), types[i]);
    openView();
    for (int row = 0; row < types.length; row++)
    {
      BList list = typeList(row);
      assertEquals(types[row].getTag(), list.getSelectedItem());
      // One item per port type, each at its ordinal, with the row's current type preselected.
      assertEquals(4, list.getItemCount());
      for (int i = 0; i < list.getItemCount(); i++) assertEquals(BPortType.make(i).getTag(), list.getItem(i));
      UiEnv.get().closePopup(list);
    }
  }
}
