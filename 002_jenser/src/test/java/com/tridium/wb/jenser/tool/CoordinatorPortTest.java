/*
 * Drives a BCoordinatorPort on COM1 through the configuration view and the New Coordinator Wizard.
 * Each case checks what the network reads back, the serial owner of COM1, the DASP socket's
 * interfaces and the BHost entries for NODE1 and NODE2. Every case starts the tool through
 * PortTestBase.start, turns COM1 into an adapter port, opens its view and presses commands by
 * their lexicon labels. The wizard cases first let the licence refuse the tool's own invoke. They
 * then build the wizard model by reflection and read its private fields to drive and inspect it.
 */
package com.tridium.wb.jenser.tool;

import static org.junit.Assert.*;

import com.tridium.jen6lp.BSedonaJen6lpAbstractNetwork;
import com.tridium.jen6lp.messages.JenserUnsCtrlMsg;
import com.tridium.jen6lp.messages.PanNodeMsg;
import com.tridium.nsedona.sox.NSoxSocket;
import com.tridium.wb.jenser.tool.ports.BCoordinatorPort;
import com.tridium.wb.jenser.wizard.BNewCoordinatorWizard;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.naming.BHost;
import javax.baja.serial.BISerialPort;
import javax.baja.sys.BValue;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.wizard.BWizard;
import javax.baja.ui.wizard.WizardModel;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.tool.BWbService;

import org.junit.Test;

/**
 * The coordinator port's view, its auto-start, the New Coordinator Wizard. COM1 and COM2
 * reach Jennic module stand-ins, which take the connection; the network reports the nodes NODE1
 * and NODE2.
 */
public class CoordinatorPortTest
  extends PortTestBase
{
  /**
   * Label text the port view shows after a pan id conflict stops the coordinator; find matches it
   * exactly.
   */
  static final String IN_USE = "Pan Id already in use on the network. Choose new Pan Id";

  /**
   * Starts the tool, switches COM1 to the adapter type and records whether the wizard has run;
   * with false the view opens on the wizard instead of the settings.
   */
  BCoordinatorPort coordinator(boolean wizardRan) throws Exception
  {
    start();
    BCoordinatorPort p = (BCoordinatorPort)port("COM1", BPortType.adapter);
    p.setWizardRan(wizardRan);
    return p;
  }

  /**
   * True when the default socket's DASP socket currently lists the interface, so a running
   * coordinator's interface can be checked on start and again after stop.
   */
  boolean daspHas(Object iface)
  {
    return Arrays.asList(NSoxSocket.getDefault().daspSocket.getInterfaces()).contains(iface);
  }

  @Test public void beforeTheWizardRanTheViewRunsItAndThenAsksForIt() throws Exception
  {
    BCoordinatorPort p = coordinator(false);
    // Capture begins before opening, because opening a port whose wizard has not run launches the
    // wizard, whose refusal is printed.
    capture();
    openPort("COM1");
    assertTrue(captured().contains("[New Coordinator] " + BConfigurationView.lex.getText("notLicensed")));
    assertNotNull(find(portView(), BLabel.class, view.lexNeedWizard));
    assertNotNull(button("cv.cmd.wizard"));
    // Only the wizard command is offered; the start command needs wizardRan to be true.
    assertNull(button("cv.cmd.startCoord"));
    assertFalse(p.getWizardRan());
  }

  @Test public void startRunsTheCoordinatorAndStopFreesItsPort() throws Exception
  {
    BCoordinatorPort p = coordinator(true);
    openPort("COM1");
    assertNotNull(find(portView(), BLabel.class, view.lexConnectSettings));
    // The pan id editor holds hex digits: typing 1234 below gives 0x1234 on the port and in the
    // network.
    assertEquals("F207", editor("panid").getText());
    type("panid", "1234");
    press("cv.cmd.startCoord");

    BSedonaJen6lpAbstractNetwork n = p.wbSerial6lpNetwork();
    assertTrue(p.isPortRunning());
    assertEquals(0x1234, p.getPanid());
    assertEquals(0x1234, n.readPanid());
    // The channel is not edited here, and the started network reports 15.
    assertEquals(15, n.readChannel());
    assertEquals("Jen6lp COM1", serial().getCurrentOwner("COM1"));
    assertTrue(daspHas(p.idasp()));
    // Both nodes named in stubs.pan.nodes become hosts once the network is up.
    assertNotNull(BHost.getHost(NODE1));
    assertNotNull(BHost.getHost(NODE2));
    assertNotNull(find(portView(), BLabel.class, "Firmware Version: " + n.getFirmwareVersion()));
    String[] running = { "Save", "cv.cmd.stopCoord", "cv.cmd.restartNetwork", "cv.cmd.panRefresh", "cv.cmd.flash" };
    for (int i = 0; i < running.length; i++) assertNotNull(running[i], button(running[i]));

    // Kept before stopping, so the check after stop is made on the interface that was registered.
    Object iface = p.idasp();
    press("cv.cmd.stopCoord");
    assertFalse(p.isPortRunning());
    assertEquals("none", serial().getCurrentOwner("COM1"));
    assertFalse(daspHas(iface));
    assertNotNull(button("cv.cmd.startCoord"));
  }

  @Test public void savingTheDiagLevelAppliesItAndANewChannelRestarts() throws Exception
  {
    BCoordinatorPort p = coordinator(true);
    openPort("COM1");
    press("cv.cmd.startCoord");
    BSedonaJen6lpAbstractNetwork n = p.wbSerial6lpNetwork();

    // Diag level is entered as hex: A is read back as 10.
    type("diagLevel", "A");
    assertTrue(view.isModified());
    press("Save");
    // A diag level change is applied to the running network, which stays the same object.
    assertSame(n, p.wbSerial6lpNetwork());
    assertEquals(10, n.readDiagLevel());

    type("channel", "20");
    press("Save");
    // A channel change restarts the network: a new object runs on channel 20 and keeps diag level
    // 10 from the earlier save.
    assertNotSame(n, p.wbSerial6lpNetwork());
    assertTrue(p.isPortRunning());
    assertEquals(20, p.wbSerial6lpNetwork().readChannel());
    assertEquals(10, p.wbSerial6lpNetwork().readDiagLevel());
    assertEquals("20", editor("channel").getText());
  }

  @Test public void nodesJoinAndLeaveAndAPanIdConflictStopsThePortOnce() throws Exception
  {
    BCoordinatorPort p = coordinator(true);
    openPort("COM1");
    press("cv.cmd.startCoord");
    BHost h = BHost.getHost(NODE1);
    // Code 7 for a known node leaves its BHost entry in place, the same object as before.
    p.unsolicitedCtrlMsgReceived(new PanNodeMsg(7, NODE1));
    assertSame(h, BHost.getHost(NODE1));
    // Codes 8 and 13 each remove the named node's host; a pan refresh then brings NODE1 back.
    p.unsolicitedCtrlMsgReceived(new PanNodeMsg(8, NODE1));
    p.unsolicitedCtrlMsgReceived(new PanNodeMsg(13, NODE2));
    assertNull(BHost.getHost(NODE1));
    assertNull(BHost.getHost(NODE2));
    press("cv.cmd.panRefresh");
    assertNotNull(BHost.getHost(NODE1));

    // Code 15 stops the port, frees COM1 and shows the IN_USE label.
    p.unsolicitedCtrlMsgReceived(new JenserUnsCtrlMsg(15));
    assertFalse(p.isPortRunning());
    assertEquals("none", serial().getCurrentOwner("COM1"));
    assertNotNull(find(portView(), BLabel.class, IN_USE));
    // Starting and stopping again clears the label, so the conflict is shown only until the next
    // start.
    press("cv.cmd.startCoord");
    press("cv.cmd.stopCoord");
    assertNull(find(portView(), BLabel.class, IN_USE));
  }

  @Test public void aCoordinatorSetToAutoStartRunsWhenTheToolStarts() throws Exception
  {
    BCoordinatorPort p = coordinator(true);
    p.setAutoStart(true);
    p.setPanid(0x4321);
    // stopAdapters is set only for the manager's stop and cleared right after, as stopTool does.
    tool.stopAdapters = true;
    BWbService.getManager().stop(tool);
    tool.stopAdapters = false;
    start();
    // The restart reloads the configuration, so COM1 is a new port object carrying the auto-start
    // flag and the pan id 0x4321 set above.
    BCoordinatorPort q = (BCoordinatorPort)tool.getJenserConfig().getJenserPort("COM1");
    assertNotSame(p, q);
    assertTrue(q.isPortRunning());
    assertEquals(0x4321, q.wbSerial6lpNetwork().readPanid());
    assertEquals("Jen6lp COM1", serial().getCurrentOwner("COM1"));
    assertTrue(daspHas(q.idasp()));
    assertNotNull(BHost.getHost(NODE2));
  }

////////////////////////////////////////////////////////////////
// New Coordinator Wizard
////////////////////////////////////////////////////////////////

  WizardModel model;
  /**
   * The model and open wizard of the current case; openWizard sets both and the checks read them
   * after finish.
   */
  BWizard wizard;

  /**
   * The tool's invoke, which the licence refuses; then, as kickIt does after the check, the wizard
   * opened on a new model.
   */
  void openWizard(String comPort) throws Exception
  {
    BNewCoordinatorWizard tool = (BNewCoordinatorWizard)BNewCoordinatorWizard.TYPE.getInstance();
    capture();
    tool.invoke(shell, comPort);
    assertTrue(captured().contains("[New Coordinator] " + BConfigurationView.lex.getText("notLicensed")));
    // The model class is loaded by name and its first declared constructor is made accessible; it
    // takes the shell and the wizard tool, in that order.
    Class c = Class.forName("com.tridium.wb.jenser.wizard.NewCoordinatorWizard");
    Constructor make = c.getDeclaredConstructors()[0];
    make.setAccessible(true);
    model = (WizardModel)make.newInstance(new Object[] { shell, tool });
    wizard = BWizard.open(shell, model);
  }

  /**
   * Reads a field declared on the object's own class regardless of access; a field declared only
   * in a superclass is not found, and getDeclaredField throws.
   */
  Object field(Object o, String name) throws Exception
  {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /**
   * Text of each item in the wizard's port drop-down, in list order.
   */
  List offered() throws Exception
  {
    BTextDropDown list = (BTextDropDown)field(model, "portList");
    List names = new ArrayList();
    for (int i = 0; i < list.getList().getItemCount(); i++) names.add(list.getList().getItem(i));
    return names;
  }

  /**
   * Types into the settings sheet's editor of the field.
   */
  void typeInSheet(String name, String text) throws Exception
  {
    BValue[] kids = ((BWidget)field(model, "configSheet")).getChildren(BWidget.class);
    // The sheet lays out each field as a label followed by its editor, so the widget right after a
    // matching label gets the text; the last child is skipped because nothing follows it.
    for (int i = 0; i < kids.length - 1; i++)
      if (name.equals(kids[i].toString())) ((BWbFieldEditor)kids[i + 1]).setText(text);
  }

  void finishAndWait() throws Exception
  {
    // finish starts the install on the model's installThread; the join waits at most 20 seconds,
    // and the checks then run whether or not the install has ended.
    wizard.finish();
    ((Thread)field(model, "installThread")).join(20000);
  }

  @Test public void theWizardInstallsACoordinatorOnAFreePort() throws Exception
  {
    start();
    // COM2 is held under another owner for the whole wizard run, so only the free COM1 is offered.
    BISerialPort busy = serial().openPort("COM2", "someone");
    try
    {
      openWizard(null);
      assertEquals(Arrays.asList(new Object[] { "COM1" }), offered());
      typeInSheet("autoStart", "true");
      // Pan id is hex here too: ABCD becomes 0xABCD.
      typeInSheet("panid", "ABCD");
      finishAndWait();
    }
    finally
    {
      busy.close();
    }
    // After a successful install the finish button becomes an exit button; pressing it again at
    // the end closes the wizard.
    assertEquals(BConfigurationView.lex.getText("newCoord.exit"), wizard.getFinishButton().getText());
    BCoordinatorPort p = (BCoordinatorPort)tool.getJenserConfig().getJenserPort("COM1");
    assertTrue(p.getWizardRan());
    assertTrue(p.getAutoStart());
    assertTrue(p.isPortRunning());
    assertEquals(0xABCD, p.wbSerial6lpNetwork().readPanid());
    assertNotNull(BHost.getHost(NODE1));
    // The install also registers the tool for auto-start with the service manager; stopTool clears
    // that flag again.
    assertTrue(BWbService.getManager().isAutoStart(BWbJenserTool.TYPE.getTypeInfo()));
    wizard.finish();
    assertFalse(wizard.isOpen());
  }

  @Test public void aFailedInstallReturnsTheGivenPortToUnknown() throws Exception
  {
    start();
    BISerialPort busy = serial().openPort("COM2", "someone");
    try
    {
      // Given a port, the wizard offers only that one even while it is busy, and the install then
      // fails on it.
      openWizard("COM2");
      assertEquals(Arrays.asList(new Object[] { "COM2" }), offered());
      capture();
      finishAndWait();
      assertTrue(captured().contains("Failed to install Jennic coordinator."));
    }
    finally
    {
      busy.close();
    }
    // The failed install puts COM2 back to the unknown type, and the wizard stays open with its
    // install button for another try.
    assertEquals(BPortType.unknown, tool.getJenserConfig().getJenserPort("COM2").getPortType());
    assertEquals("Failed", ((BLabel)field(model, "progText")).getText());
    assertEquals(BConfigurationView.lex.getText("newCoord.install"), wizard.getFinishButton().getText());
    assertTrue(wizard.isOpen());
  }

  @Test public void cancelStopsTheInstallBetweenItsSteps() throws Exception
  {
    start();
    openWizard(null);
    // Cancel follows finish at once: the install thread ends between its steps, the wizard closes
    // and COM1 is left unknown.
    wizard.finish();
    wizard.cancel();
    assertFalse(wizard.isOpen());
    assertFalse(((Thread)field(model, "installThread")).isAlive());
    assertEquals(BPortType.unknown, tool.getJenserConfig().getJenserPort("COM1").getPortType());
  }
}
