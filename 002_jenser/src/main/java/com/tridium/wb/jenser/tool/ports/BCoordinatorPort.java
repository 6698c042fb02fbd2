/*
 * Runs a coordinator adapter on a serial port and shows its configuration view in Workbench.
 * StartCoord saves any edited settings, startSerialPort builds and starts a serial network object,
 * and doAutoStart then calls enable, which pushes pan id, channel and diag level, creates the DASP
 * socket interface once, registers for unsolicited messages and requests the PAN device list.
 * Unsolicited messages mount or close hosts as nodes join or leave, while a pan id conflict stops
 * the port and rebuilds the view with a warning. The network, the interface, the open view, the
 * settings sheet and the conflict flag are shared by the view code, the commands and the progress
 * workers. The port counts as running only while both the network and the interface exist.
 */
package com.tridium.wb.jenser.tool.ports;

import com.tridium.jen6lp.BSedonaJen6lpAbstractNetwork;
import com.tridium.jen6lp.BSedonaJen6lpWbSerialNetwork;
import com.tridium.jen6lp.messages.IJenserUnsCtrlMsgListener;
import com.tridium.jen6lp.messages.JenserUnsCtrlMsg;
import com.tridium.jen6lp.messages.PanNodeMsg;
import com.tridium.nsedona.sox.NSoxSocket;
import com.tridium.wb.jenser.tool.BConfigurationView;
import com.tridium.wb.jenser.tool.BPortType;
import com.tridium.wb.jenser.wizard.BFieldSheet;
import com.tridium.wb.jenser.wizard.BNewCoordinatorWizard;

import java.io.IOException;

import javax.baja.gx.BColor;
import javax.baja.gx.BInsets;
import javax.baja.naming.BHost;
import javax.baja.naming.BIpHost;
import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BProgressBar;
import javax.baja.ui.BProgressDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.ByteArrayUtil;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.tool.BWbTool;

public class BCoordinatorPort extends BWbJenserPort

  implements 
      IJenserUnsCtrlMsgListener
{
   
	/**
	 * Pan id, edited in hex because of the radix facet; enable pushes it to the network, and
	 * changing it on save restarts the coordinator.
	 */
	public int getPanid() { return getInt(panid); }
   public void setPanid(int v) { setInt(panid, v, null); }
   public static final Property panid = newProperty(0, 0xF207, BFacets.make("radix", 16));
   
   
	public int getChannel() { return getInt(channel); }
   public void setChannel(int v) { setInt(channel, v, null); }
   /**
    * Radio channel, default 15; the facets limit the editor to 11 through 26.
    */
   public static final Property channel = newProperty(0, 15, BFacets.make("min", BInteger.make(11), 
		   																						  "max", BInteger.make(26)));
   
	public int getDiagLevel() { return getInt(diagLevel); }
   public void setDiagLevel(int v) { setInt(diagLevel, v, null); }
   /**
    * Diag level, shown in hex; unlike pan id and channel, a change on save goes straight to the
    * running network without a restart.
    */
   public static final Property diagLevel = newProperty(0, 0, BFacets.make("radix", 16));
   
/**
 * This is used to track whether the configuration 
 * wizard has been run.
 */
   public boolean getWizardRan() { return getBoolean(wizardRan); }
   public void setWizardRan(boolean v) { setBoolean(wizardRan, v, null); }
   /**
    * makeView reads this flag both before and after invoking the wizard, so a wizard run that sets
    * it moves the view straight to the settings layout.
    */
   public static final Property wizardRan = newProperty(5, false, null);

   public Type getType() { return TYPE; }

   public BPortType getPortType()
   {
      return BPortType.adapter;
   }

   /**
    * Reuses an existing network object if one is present and disables its chopan server before
    * starting it. On any failure it tears down the partial state, swallowing cleanup errors so
    * that the original exception is the one rethrown.
    */
   public void startSerialPort() throws Exception
   {
       try
       {
           if (wbSerial6lpNetwork == null)
           {
               wbSerial6lpNetwork = new BSedonaJen6lpWbSerialNetwork(); 
           }

           wbSerial6lpNetwork.setAdapterName(getPortName());
           wbSerial6lpNetwork.getChopanServer().setEnabled(false);
           wbSerial6lpNetwork.start();
       }
       catch (Exception e)
       {
           // clean up any loose ends
           try { stopSerialPort(); } catch (Exception ex) {}
           
           throw e;
       }
   }

   /**
    * Removes the DASP interface from the default sox socket before closing it, then unregisters
    * the listener, disables and stops the network. Both steps check for null first, so calling
    * this with nothing running does nothing.
    */
   public void stopSerialPort() throws Exception
   {
       if (idasp != null)
       {
           NSoxSocket.getDefault().daspSocket.removeInterface(idasp);
           idasp.close();
           idasp  = null;
       }

       if (wbSerial6lpNetwork != null)
       {
           try
           {
               wbSerial6lpNetwork.unregisterUnsolicitedCtrlMsgListener(this);
               wbSerial6lpNetwork.setEnabled(false);
               wbSerial6lpNetwork.stop();
           }
           finally
           {
               // Cleared in finally even if stop throws, so isPortRunning reports false and the
               // next start builds a fresh network object.
               wbSerial6lpNetwork = null;
           }
       }
   }
   
   /**
    * enable dereferences the network, so startSerialPort must have succeeded first, which is the
    * order StartCoord uses.
    */
   protected void doAutoStart() throws Exception
   {
      super.doAutoStart();
      enable();
   }

   public boolean isPortRunning()
   {
      // enable only logs a failure to create the interface, so the network can exist while idasp
      // is null; the port then still reports as not running.
      return wbSerial6lpNetwork != null && idasp != null;
   }
	
   public BSedonaJen6lpAbstractNetwork wbSerial6lpNetwork()
   {
      return wbSerial6lpNetwork;
   }

   public JennicDaspSocketInterface idasp()
   {
      return idasp;
   }

   /**
    * Needs a started network. Setting enabled to false and then true makes the network pass
    * through a disable and enable transition even when it was already enabled.
    */
   public void enable()
   {
       wbSerial6lpNetwork.setPanid(getPanid());
       wbSerial6lpNetwork.setChannel(getChannel());
       wbSerial6lpNetwork.setDiagLevel(getDiagLevel());
       wbSerial6lpNetwork.setEnabled(false);
       wbSerial6lpNetwork.setEnabled(true);

       // first time we need to create an interface for it
       if (idasp == null)
       {
          // The cast holds because startSerialPort creates this network type; a failure is only
          // logged and leaves idasp null, so the next enable tries again.
          try
          {
             idasp  = new JennicDaspSocketInterface(((BSedonaJen6lpWbSerialNetwork)wbSerial6lpNetwork).createSocket());
             NSoxSocket.getDefault().daspSocket.addInterface(idasp);
          }
          catch(Exception ex)
          {
             ex.printStackTrace();
          }
       }
       
       // Registered on every enable; stopSerialPort unregisters it when the port goes down.
       wbSerial6lpNetwork.registerUnsolictedCtrlMsgListener(this);
       
       try
       {
          // An IOException here is only logged, so enable still completes and the port stays up.
          wbSerial6lpNetwork.requestPanDevices();
       }
       catch (IOException e)
       {
          e.printStackTrace();
       }

   }
	
	
	public void unsolicitedCtrlMsgReceived(JenserUnsCtrlMsg msg)
   {
		// Join and leave types are cast to PanNodeMsg; any other type is ignored.
		switch (msg.getType())
      {
         // node joined
         case 7:
         case 12:               
             nodeJoined((PanNodeMsg)msg);
             break;
             
         // node left
         case 8:
         case 13:
             nodeLeft((PanNodeMsg)msg);
             break;
             
         // pan id already in use
         case 15:
         	try
	         {
         		// The flag is set before stopping, so the view rebuilt in finally shows the
         		// conflict warning; the rebuild runs even if stopping fails, but only while a view
         		// is open.
         		panIdInUseError = true;
	      		stopSerialPort();	
	         }
	         catch (Exception ex)
	         {
	            ex.printStackTrace();
	         }
	         finally
	         {
	            if (view != null)
	            {
	               view.updateCurrentView(makeView(view));
	            }
	         }
         	 break;        
      }

   }

   public void nodeJoined(PanNodeMsg msg)
	{
		// Mounts a host only when none exists for that IPv6 address, so a repeated join message
		// does not mount a second host.
		if (BHost.getHost(msg.getIPv6()) == null)
		{
			BHost.mount(new BIpHost(msg.getIPv6()));
		}
	}
	
   public void nodeLeft(PanNodeMsg msg)
	{
		BHost host = null;		
		// A leave for an address with no host is ignored.
		if ((host =  BHost.getHost(msg.getIPv6())) != null)		
		{
			host.close();
		}				
	}
	
   ////////////////////////////////////////////////////////////////
   // View
   ////////////////////////////////////////////////////////////////

   public void unloadView(BConfigurationView view) 
   { 
      // Dropping the reference keeps the pan id conflict handler from rebuilding a view that has
      // closed; the argument itself is not used.
      this.view = null;
   }


   /**
    * Records the view so later events can refresh it and builds one of three layouts: a wizard
    * prompt, a stopped-port settings sheet with a start button, or a running-port sheet with save,
    * stop, restart, PAN refresh and flash buttons. Each layout sits in an inset border above a
    * centred command row that always holds a refresh button.
    */
   public BWidget makeView(BConfigurationView view)
   {
      this.view = view;
      
      final BWbShell shell = view.getWbShell();

      BWidget   top = new BNullWidget();
      BFlowPane cmd = new BFlowPane();
         cmd.setAlign(BHalign.center);
         cmd.add(null, new BButton(shell.getRefreshCommand()));

      Command wizard;
      
      if (!getWizardRan())
      {
         wizard = new Wizard(view);
         // The wizard runs at once on the first view; only if the flag is still unset afterward is
         // the prompt shown with a button to run it again.
         wizard.invoke();
         
         if (!getWizardRan())
         {
            top = new BLabel(view.lexNeedWizard);
            cmd.add(null, new BButton(wizard));
         }   
      }
      else
      {
         if (!isPortRunning())
         {
            // This sheet is not linked to the view, so its edits do not enable Save; StartCoord
            // saves them through its isModified check instead.
            wbSettings = new BFieldSheet(1);
            wbSettings.loadValue(this, view.getCurrentContext());

            BEdgePane ep = new BEdgePane();
            if(panIdInUseError == true)
            {
            	BLabel warning = new BLabel("Pan Id already in use on the network. Choose new Pan Id");
            	warning.setForeground(BColor.red.toBrush());
            	warning.setHalign(BHalign.left);
            	ep.setTop(new BBorderPane(warning, 5, 5, 5, 5));
            	// Cleared after the warning is built, so the warning appears on one rebuild only.
            	panIdInUseError = false;
            }
            BGridPane gp = new BGridPane(1);
            gp.setHalign(BHalign.left);
            gp.setValign(BValign.top);
            gp.add(null, new BLabel(view.lexConnectSettings));
            gp.add(null, wbSettings);
            ep.setCenter(gp);
            top = ep;
            cmd.add(null, new BButton(new StartCoord(view)));
         }
         else
         {
            BLabel available = new BLabel();
            available.setHalign(BHalign.left);
            available.setText("Firmware Version: " + wbSerial6lpNetwork().getFirmwareVersion());
            
            wbSettings = new BFieldSheet(1);
            // Linked so edits mark the view modified and enable Save, which ends in doSaveValue.
            view.linkTo(wbSettings, BFieldSheet.pluginModified, BConfigurationView.setModified);
            view.linkTo(wbSettings, BFieldSheet.actionPerformed, BConfigurationView.actionPerformed);
            wbSettings.loadValue(this, view.getCurrentContext());
            
            BEdgePane ep = new BEdgePane();
            ep.setTop(new BBorderPane(available));
            ep.setCenter(wbSettings);

            top = ep;
            cmd.add(null, new BButton(shell.getSaveCommand()));
            cmd.add(null, new BButton(new StopCoord(view)));
            cmd.add(null, new BButton(new RestartCoord(view))); 
            cmd.add(null, new BButton(new PanRefresh(view)));
            cmd.add(null, new BButton(new BCoordinatorPort.FlashCommand(view, "cv.cmd.flash")));
         }
      }
      
      BEdgePane top1 = new BEdgePane();
      top1.setCenter(new BBorderPane(top, BBorder.inset, BInsets.make(5)));
      top1.setBottom(new BBorderPane(cmd));      
      return top1;
   }

   /**
    * Compares old and new values to choose how to apply them. For example, if only diag level
    * changed it is sent to the running network with no restart; if pan id changed from 0xF207 to
    * 0xF208, a progress dialog runs JennicWriter to stop and restart the coordinator, and enable
    * then pushes all three values again. Needs makeView to have built the sheet first.
    */
   public void doSaveValue(BConfigurationView view, BObject oldValue, Context cx)
      throws CannotSaveException, Exception
   {
      // Copied before the sheet writes its values back into this component, so the copy keeps the
      // previous values for the comparison below.
      BCoordinatorPort original = (BCoordinatorPort)newCopy(true);
      wbSettings.saveValue(cx);
      
      if (original.getDiagLevel() != getDiagLevel())
      {
      	 // apply the diag level to the running network
      	 wbSerial6lpNetwork().setDiagLevel(getDiagLevel());
      }
      
      if (original.getPanid() != getPanid() || original.getChannel() != getChannel())
      {
	      BProgressDialog.open(view, view.lexWritingConfig, new JennicWriter(view));
      }
   }

   static  { icon = BIcon.std("wireless.png"); }
   public BIcon getIcon()  { return icon; }

   // Inner classes
   class Wizard extends Command
   {
      public Wizard(BConfigurationView view)
      {
         super(view, view.getType().getModule(), "cv.cmd.wizard");
         this.view = view;
      }

      /**
       * Scans the installed Workbench tools and runs every one that is a coordinator wizard,
       * passing the shell and this port name; a failing wizard is logged and the scan goes on.
       */
      public CommandArtifact doInvoke()
         throws Exception
      {
         TypeInfo[] installed = BWbTool.getInstalled();
         for(int i=0; i<installed.length; ++i)
         {
            if (installed[i].is(BNewCoordinatorWizard.TYPE))
            {
                try
                {
                    BNewCoordinatorWizard wizard = (BNewCoordinatorWizard)installed[i].getInstance();
                    wizard.invoke(view.getWbShell(), getPortName());
                }
                catch (Exception e)
                {
                    e.printStackTrace(); 
                }
            }
         }
         
         return null;
      }

      BConfigurationView view;
   }

   class StartCoord extends Command
   {
        public StartCoord(BConfigurationView view)
        {
            super(view, view.getType().getModule(), "cv.cmd.startCoord");
            this.view = view;
        }

        public CommandArtifact doInvoke() throws Exception
        {
            // first save this settings
            if (wbSettings.isModified())
            {
                wbSettings.saveValue(null);
            }
            
            // clear the peek port
            peekPort = null;
            startSerialPort();
            
            doAutoStart();
            view.updateCurrentView(makeView(view));

            return null;
        }

        BConfigurationView view;
    }
	
        class StopCoord extends Command
        {
            public StopCoord(BConfigurationView view)
            {
                super(view, view.getType().getModule(), "cv.cmd.stopCoord");
                this.view = view;
            }

            public CommandArtifact doInvoke() throws Exception
            {
                // The rebuilt view shows the stopped-port layout, since stopping clears the
                // network.
                stopSerialPort();
                view.updateCurrentView(makeView(view));
                return null;
            }

            BConfigurationView view;
        }
    class RestartCoord extends Command
   {
        public RestartCoord(BConfigurationView view)
        {
            super(view, view.getType().getModule(), "cv.cmd.restartNetwork");
            this.view = view;
        }

        public CommandArtifact doInvoke() throws Exception
        {
  	         // The restart runs in a progress dialog owned by this command's owner, using the same
  	         // stop, wait and start sequence as a pan id or channel change.
  	         BProgressDialog.open(this.getOwner(), view.lexRestartCoord, new JennicWriter(view));
            return null;
        }

        BConfigurationView view;
   }

    class PanRefresh extends Command
    {
         public PanRefresh(BConfigurationView view)
         {
             super(view, view.getType().getModule(), "cv.cmd.panRefresh");
             this.view = view;
         }

         public CommandArtifact doInvoke() throws Exception
         {
            // Sends the PAN device request again on the running network and returns no artifact.
            wbSerial6lpNetwork().requestPanDevices();
            return null;
         }
         
         BConfigurationView view;
    }

    
    /**
     * Fills in the flash hooks of the base command: the archive choice decides whether postFlash
     * restarts the coordinator, and this port's network is stopped so the flasher can open the
     * same named serial port.
     */
    class FlashCommand extends BFlasherPort.AbstractFlashCommand
    {
        public FlashCommand(BConfigurationView view, String key)
        {
            super(view, key);
        }

        protected void preFlash() throws Exception 
        { 
            super.preFlash();
        }
        
        @Override
		protected BOrd getArchive()
        {
           // postFlash restarts the coordinator only when this holds a non-null archive.
           archiveOrd = new BFlasherPort.ArchiveChooser(getOwner()).show();
           return archiveOrd;
        }
        
        @Override
		protected BFlasherPort makeFlasherPort() throws Exception 
        { 
            // stop this soft serialPort network
            stopSerialPort();
            
            // Reused within one command instance; postFlash clears it when the flash ends.
            if (flasher == null)
            {
                flasher = new BFlasherPort(getPortName());
            }

            return flasher;
        }
        
        @Override
		protected boolean putInProgramMode() throws Exception
        {
           try
           {
              // Asks the running coordinator to enter program mode, waits, then stops this port;
              // the result is true only when the port is fully down. Any failure shows an error
              // dialog and returns false.
              wbSerial6lpNetwork().programCoord();
              
              // wait briefly after requesting program mode
              Thread.sleep(500);   

              // stop our port
              stopSerialPort();   
              
              return !isPortRunning();
           }
           catch (Exception e)
           {
              BDialog.error(view, "Flash Error", lex.getText("cv.cmd.flash.failprogmode"), e);
              e.printStackTrace();
              return false;
           }
        }

        protected void postFlash() 
        {
           try
           {
               // With no archive chosen, the coordinator is not restarted, but the view is still
               // rebuilt in finally.
               if (archiveOrd != null)
               {

                   if (flasher != null)
                   {
                       // stop the softport hardware that is using above serial port following flash
                       flasher.stopSerialPort();
                   }
                   
                   // restart this chopan device 
                   autostart();
               }
           }
           catch (Exception e)
           {
              e.printStackTrace();
           }
           finally
           {
               flasher = null;
               // Runs whatever happened above, so the view always reflects whether the port ended
               // up running.
               view.updateCurrentView(makeView(view));
           }
       } 

        BOrd archiveOrd = null;
        BFlasherPort flasher = null;
   }


    class JennicWriter extends BProgressDialog.Worker   
    {
        private BConfigurationView view;
        
        /**
         * Three progress steps: stop, a 2.5 second pause, then start. Invoking the commands
         * directly means StartCoord also saves a modified sheet, and each command rebuilds the
         * view.
         */
        public void doRun() throws Exception
        {
        	Command cmd = null;
            int i = 0;
            int progressMax = 3;
            
            BProgressBar pbar = getDialog().getProgressBar();
            pbar.setMin(0);
            pbar.setMax(progressMax);
            
			updateProgress(++i, view.lexRestartCoord);

			cmd = new StopCoord(view);
			cmd.invoke();
			
			//let some time pass for the coordinator to get set up to restart
			Thread.sleep(2500);

			updateProgress(++i, view.lexEnablingCoord);
			
			cmd = new StartCoord(view);
			cmd.invoke();

			updateProgress(++i, "Done");
        }

        public void doCancel() throws Exception {}
        
        public JennicWriter(BConfigurationView view)
        {
            this.view = view;
        }
    }

    class ReadConfig extends BProgressDialog.Worker
    {
        /**
         * Six progress steps: the try reaches five and finally adds the sixth, so the bar still
         * advances after an error. Values read from the device go into the copy held in port, not
         * into this component, and the port is always stopped afterward. didReadConfig becomes
         * true only when no exception escapes.
         */
        public void doRun() throws Exception
        {
            int i = 0;
            int progressMax = 6;
            BProgressBar pbar = getDialog().getProgressBar();
            pbar.setMin(0);
            pbar.setMax(progressMax);
            
            
            try
            {
                updateProgress(++i, view.lexOpeningCoord);
                startSerialPort();

                updateProgress(++i, view.lexReadingChannel);
                port.setChannel(wbSerial6lpNetwork().readChannel());

                updateProgress(++i, view.lexReadingPanId);
                port.setPanid(wbSerial6lpNetwork().readPanid());
                
                updateProgress(++i, view.lexReadingDiag);
                port.setDiagLevel(wbSerial6lpNetwork().readDiagLevel());

                updateProgress(++i);
            }
            finally
            {
                updateProgress(++i);
                stopSerialPort();
            }

            didReadConfig = true;
        }

        public void doCancel() throws Exception {}

        public BCoordinatorPort port;
        public boolean didReadConfig;
        
        BConfigurationView view;

        public ReadConfig(BConfigurationView view)
        {
            init();
            this.view = view;
            // The copy is taken at construction, so later reads fill this snapshot while the live
            // component keeps its values.
            this.port = (BCoordinatorPort)newCopy(true);
        }

        private final void init()
        {
            this.didReadConfig = false;
        }
    }
    
    
    class RequestMemDump extends Command
    {
        public RequestMemDump(BConfigurationView view)
        {
            super(view, view.getType().getModule(), "cv.cmd.reqMemDump");
            this.view = view;
        }

        public CommandArtifact doInvoke() throws Exception
        {
           // Needs a running network; the dump goes to standard output.
           byte[] data = wbSerial6lpNetwork().readMemory(0x0400a5b4/*address*/, 740/*length of data*/);
           System.out.println("Contents of JIP buf:");
           ByteArrayUtil.hexDump(data, 0, data.length);
           return null;
        }

        BConfigurationView view;
    }

   
    class RequestStats extends Command 
	{
	   public RequestStats(BConfigurationView view)
	{
	    super(view, view.getType().getModule(), "cv.cmd.reqNwkStats");
	    this.view = view;
	}
	
	public CommandArtifact doInvoke() throws Exception
	{
            // Sends the coordinator statistics request on the running network and returns no
            // artifact.
            wbSerial6lpNetwork().requestCoordNwkStats();
            return null;
	}
	
	BConfigurationView view;
    }
 

   public static final Type TYPE = Sys.loadType(BCoordinatorPort.class);

   /**
    * Both constructors call this, so a new port never starts with the conflict warning pending.
    */
   private final void init() 
  {
    this.panIdInUseError = false;
   }

    public BCoordinatorPort() { init(); }

   public BCoordinatorPort(String portName) 
   {
        // The port name is kept by the base class; getPortName feeds it to the network adapter
        // name, the wizard and the flasher.
        super(portName);
        init();
   }

   /**
    * Null whenever the port is stopped; startSerialPort creates it and stopSerialPort clears it.
    */
   private BSedonaJen6lpAbstractNetwork wbSerial6lpNetwork;
   private JennicDaspSocketInterface idasp;
   /**
    * Set by makeView and cleared by unloadView; the conflict handler uses it to decide whether to
    * rebuild.
    */
   private BConfigurationView view;
   /**
    * Replaced on every makeView; doSaveValue and StartCoord read and save through whichever sheet
    * was built last.
    */
   private BFieldSheet wbSettings;
   private BFieldSheet deviceSettings;
   private BCoordinatorPort  peekPort;
   /**
    * Raised by a pan id conflict message and cleared once makeView has shown the warning.
    */
   private boolean panIdInUseError;
   private static final BIcon icon;

}
