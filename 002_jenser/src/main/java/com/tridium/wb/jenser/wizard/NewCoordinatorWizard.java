/*
 * Sets up a Jennic coordinator on a serial port through a one-page wizard, opened by kickIt only
 * after a license check. The page lists serial ports that have no current owner, or just the port
 * preset on the wizard, above a field sheet of coordinator port settings. Pressing Finish
 * (labelled Install) starts an InstallThread, which starts the Jenser workbench tool, converts the
 * chosen port to a coordinator, copies the sheet values onto it, enables it and requests the PAN
 * devices. currentStep decides what Finish does: 0 starts an install and keeps the dialog open,
 * while -1, set once the install succeeds, lets Finish close it. Cancel raises the thread's flag
 * and waits briefly for it to end.
 */
package com.tridium.wb.jenser.wizard;

import com.tridium.wb.jenser.tool.BPortType;
import com.tridium.wb.jenser.tool.BWbJenserCfg;
import com.tridium.wb.jenser.tool.BWbJenserTool;
import com.tridium.wb.jenser.tool.SerialHelper;
import com.tridium.wb.jenser.tool.ports.BCoordinatorPort;
import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.gx.BImage;
import javax.baja.gx.Size;
import javax.baja.registry.TypeInfo;
import javax.baja.serial.BISerialService;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BProgressBar;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.wizard.BWizard;
import javax.baja.ui.wizard.BWizardHeader;
import javax.baja.ui.wizard.WizardModel;
import javax.baja.util.Lexicon;
import javax.baja.workbench.tool.BWbNavNodeTool;
import javax.baja.workbench.tool.BWbService;

/**
 * NewCoordinatorWizard allows selection of a serial port
 * and installs a Jennic coordinator on the specified port.
 *
 */
public class NewCoordinatorWizard extends WizardModel
{ 
  /**
   * Open the wizard
   * @param shell Parent shell
   * @param wizard Wizard
   */
  public static void kickIt(BNiagaraWbShell shell, BNewCoordinatorWizard wizard)
  {
    // A missing feature shows an error dialog and returns before any model or page is built.
    try { Sys.getLicenseManager().checkFeature("tridium", "jennic"); }
    catch (Exception e) { BDialog.error(shell, lex.getText("newCoord.title"), lex.getText("notLicensed"), e); return; }
    
    NewCoordinatorWizard model = new NewCoordinatorWizard(shell, wizard);
    BWizard.open(shell, model);
  }

////////////////////////////////////////////////////////////////
// Build UI
////////////////////////////////////////////////////////////////

  private final void buildStep0()
  { 
    try
    {
      serialService = SerialHelper.getSerialService();
      String[] portNames = serialService.getPortNames();
      
      portList = new BTextDropDown();
      
      // A port preset on the wizard is offered as the only choice, without checking its owner.
      if(wizard.comPort == null)
      {
        for(int i = 0; i < portNames.length; i++)
        {
          // only offer ports that are not owned by anyone
          String owner = serialService.getCurrentOwner(portNames[i]);
          // Only ports whose owner string is exactly "none" are listed.
          if(owner.equals("none"))
            portList.getList().addItem(portNames[i]);  
        }
      }
      else portList.getList().addItem(wizard.comPort);    
        
      // configCoordinator reads the drop-down text as the port name, so whatever text is set here
      // is what the install will use.
      if (portList.getList().getItemCount() > 0)
        portList.setText(portList.getList().getItem(0).toString());
      else
        portList.setText("No COM Ports Detected!");
      

///////////// set up the gui 
      
      BGridPane portPane = new BGridPane(1); 

      portPane.setValign(BValign.top);
      portPane.setHalign(BHalign.left);

      BGridPane selectPanePortPart = new BGridPane(2);
      selectPanePortPart.setColumnGap(10);
      selectPanePortPart.add(null, new BLabel(lex.getText("newCoord.step0.choose")));
      selectPanePortPart.add(null, portList);
      
      portPane.add(null, selectPanePortPart);
      portPane.add(null, new BLabel(""));
      portPane.add(null, new BLabel(lex.getText("newCoord.step0.settings")));
      // The sheet edits a new, unattached BCoordinatorPort whose autoStart flags are cleared;
      // configCoordinator later copies every field onto the real port.
      configSheet = new BFieldSheet(1);
      BCoordinatorPort port = new BCoordinatorPort();
      port.setFlags(BCoordinatorPort.autoStart, 0);
      configSheet.loadValue(port, null);
      portPane.add(null, configSheet);
      portPane.add(null, new BLabel(""));

      progText = new BLabel("");
      progText.setVisible(false);      
      // The bar's range is a placeholder until run sets the maximum to 3, one unit per install
      // phase.
      progress = new BProgressBar(0, 1);
      progress.setVisible(false);
      portPane.add(null, progText);
      portPane.add(null, progress);
      
      // set up the wizard page stuff
      BEdgePane ep = new BEdgePane();
      ep.setTop(new BWizardHeader(banner, lex.getText("newCoord.step0.title"), lex.getText("newCoord.step0.desc")));
      ep.setCenter(new BBorderPane(portPane, 10, 10, 10, 10));
      
      this.step0 = ep;
    }
    catch(Exception e)
    { 
      e.printStackTrace();
      // The page cannot be used without its widgets, so the cause goes to the caller.
      throw new RuntimeException(e);
    }
  }

  public Size getPreferredSizeOfSteps()
  {
    // Every step shares this fixed size, since init also makes the dialog non-resizable.
    return new Size(450, 300);
  }
   
////////////////////////////////////////////////////////////////
// WizardModel interface
////////////////////////////////////////////////////////////////

  private final void updateToStep0()
  {
    portList.setEnabled(true);
    currentStep = 0; 
    getWizard().getFinishButton().setText(lex.getText("newCoord.install"));
    // This shows the single page with FINISH as the offered action, which is why back and next are
    // never reached.
    update(step0, FINISH);
  }
  
  private final void updateToInstall()
  {
    // Passing no flags takes the buttons away while the thread runs.
    update(0);
    portList.setEnabled(false);
        
    progress.setVisible(true);
    progText.setVisible(true);
    
    // Each install gets a new thread whose constructor resets cancelled and step, so a retry after
    // a failure starts counting from 0 again.
    installThread = new InstallThread(); 
    installThread.start(); 
  }
 
  private final void updateToDone()
  {
    getWizard().getFinishButton().setText(lex.getText("newCoord.exit"));
    update(FINISH);
    // With -1, the next finish() returns true and the wizard closes.
    currentStep = -1;
  }
  
  public void back()
  {
    // There is only one page, so paging in either direction is not supported.
    throw new IllegalStateException();
  }

  public String getTitle()
  {
    return lex.getText("newCoord.title");
  }

  public void init()
  {
    getWizard().setResizable(false);
    updateToStep0();
  }

  public void next()
  {
    throw new IllegalStateException();
  }

  public boolean finish()
  {
    // Example: the first Finish sees 0, starts the install and returns false so the dialog stays;
    // after updateToDone the next Finish sees -1 and returns true.
    if (currentStep != -1)
    {
      updateToInstall();
      return false;
    }
    return true;
  }
  
  public boolean cancel()
  { 
    if (installThread != null)
    {
      installThread.cancelled = true;
      // The flag is only checked between phases, so a running phase finishes first; the wait is
      // capped at 5000 ms and interruptions are ignored.
      try { installThread.join(5000); } catch(Exception e) {}
    }
    return super.cancel();
  }

////////////////////////////////////////////////////////////////
//InstallThread
////////////////////////////////////////////////////////////////
  
  class InstallThread extends Thread
  {
    public InstallThread()
    {
      super("InstallThread");
      initFields();
    }

    public void run()
    {
      try
      {
        // Phases: installJenser brings the bar to 1, configCoordinator to 2, and "Done" fills it
        // to 3.
        progress.setMax(3);
        
        installJenser();
        
        Thread.sleep(1000);
        
        checkCancel();
        
        configCoordinator();
        
        checkCancel();
                      
        Thread.sleep(1000);
        
        updateProgress("Done", progress.getMax());
  
        checkCancel();
        
        updateToDone();
      }
      catch (Exception e)
      {
        // A cancel ends in the "Cancelled" exception from checkCancel and is dropped silently; any
        // other failure restores the page so the user can choose again.
        if (!cancelled)
        {
          updateProgress("Failed", 0);
          updateToStep0();
          
          BDialog.error(getWizard(), "Failed",
            "Failed to install Jennic coordinator.", e);
        }
      }
    }

    private final void updateProgress(String msg, double value)
    {
      progText.setText(msg);
      progress.setValue(value);
    }
    
    private final void installJenser()
      throws Exception
    {
      // Pre-increment moves step from 0 to 1 before the bar is updated.
      updateProgress(lex.getText("newCoord.install.jenser"), ++step); 

      TypeInfo bwbType = BWbJenserTool.TYPE.getTypeInfo();
      // The tool is started and also marked to auto-start, then its instance is fetched by type
      // spec.
      BWbService.getManager().start(bwbType);
      BWbService.getManager().setAutoStart(bwbType, true);
      jenser = (BWbJenserTool)BWbNavNodeTool.make(bwbType.getTypeSpec().toString());

      int timeout = 5000;
      // The tool is polled every 500 ms: 5000 drops to 0 after ten sleeps, about five seconds, and
      // if it is still not running the timeout exception follows.
      do
      {
        if (jenser.isToolRunning()) return;
        progText.setText(lex.getText("newCoord.install.jenser.wait")); 
        timeout -= 500;
        Thread.sleep(500);
      }
      while (timeout > 0);

      throw new Exception(lex.getText("newCoord.install.jenser.tooLong"));
    }

    private final void configCoordinator() throws Exception
    {
      String comPort = portList.getText();
      // step goes from 1 to 2 here and stays there through the init and PAN messages below.
      updateProgress(lex.getText("newCoord.install.config", new Object[] { comPort }), ++step);   
      
      BWbJenserCfg cfg = jenser.getJenserConfig();   
      BCoordinatorPort jPort = null;
      
      try
      {
        cfg.changePortType(cfg.getJenserPort(comPort), BPortType.adapter);
        // The port is fetched again by name after the type change and cast to a coordinator.
        jPort = (BCoordinatorPort)cfg.getJenserPort(comPort);       
        jPort.startSerialPort();
      }
      catch(Exception e)
      {
        // If the conversion or the serial start fails, the port is set back to unknown before the
        // error is rethrown.
        cfg.changePortType(jPort, BPortType.unknown);
        throw e;
      }
      
      // Marking every field modified makes saveValue write all of them, not just the ones the user
      // edited.
      configSheet.setAllModified();
      configSheet.saveValue(jPort, null);
      configSheet.clearModified();
      
      // this init's the coordinator
      updateProgress(lex.getText("newCoord.install.config.init"), step);
      jPort.enable();
      jPort.setWizardRan(true);
      jenser.fireStateChanged(null);
      
      updateProgress(lex.getText("newCoord.install.config.pan"), step);
      // The PAN request is the last step; run then sleeps, reports Done and finishes the wizard.
      jPort.wbSerial6lpNetwork().requestPanDevices(); // this pings the devices in the pan
    }

    private final void checkCancel() throws Exception
    {
      // This message is never shown; run tells a cancel apart by the flag, not by the text.
      if (cancelled) throw new Exception("Cancelled");
    }

    private final void initFields()
    {
      cancelled = false;  
      step = 0;
    }

    /**
     * volatile because cancel() writes this on the UI thread while run reads it on the install
     * thread.
     */
    public volatile boolean cancelled;
    private int step;
    private BWbJenserTool jenser;
  }
    
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
  
  private final void initCurrentStep()
  { 
    currentStep = 0;
  }
  
  /**
   * Private, so kickIt, with its license check, is the only way in; the page is built before init
   * runs.
   */
  private NewCoordinatorWizard(BNiagaraWbShell shell, BNewCoordinatorWizard wizard)
  {
    initCurrentStep(); 
    this.shell = shell;
    this.wizard = wizard;
    buildStep0();
  }
  
  BNiagaraWbShell shell;
  BNewCoordinatorWizard wizard;
  BISerialService serialService;
  int currentStep;
  InstallThread installThread;
  BWidget step0;
  BTextDropDown portList;
  BLabel progText;
  BProgressBar progress;
  BFieldSheet configSheet;

  /**
   * The lexicon of BNewCoordinatorWizard's module.
   */
  static Lexicon lex = Lexicon.make(BNewCoordinatorWizard.class);
  /**
   * Banner image for the wizard header on the page.
   */
  static BImage banner = BImage.make("module://icons/x32/wizard.png");

}
