/*
 * A Workbench service that brings up Jennic serial support on a background thread and tracks a
 * five-code lifecycle state. serviceStarted sets STARTING, then the thread checks the license,
 * obtains the platform serial service, starts the Jen6lp platform service, loads the config and
 * autostarts its ports, ending in RUNNING or FAILED. serviceStopped stops the ports, saves and
 * drops the config, and returns to STOPPED. Every state change passes through the synchronized
 * updateState, which fires stateChanged so listeners can redraw using stateToIcon.
 */
package com.tridium.wb.jenser.tool;

import com.tridium.platJen6lp.BJen6lpPlatformService;
import com.tridium.platJen6lp.IWbJen6lpTool;
import com.tridium.platJen6lp.serial.BSerialJen6lpPlatformService;
import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.wb.jenser.tool.ports.BWbJenserPort;

import javax.baja.gx.BImage;
import javax.baja.log.Log;
import javax.baja.serial.BISerialService;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.workbench.tool.BWbService;

/**
 * Tool to manage Jennic Lightning devices.  This includes
 * configuration of the serial ports of any of the following devices:
 * <ul>
 * <li> Lightning Programming Adapter
 * <li> Lightning Coordinator
 * </ul>
 */
public class BWbJenserTool
  extends BWbService
  implements IWbJen6lpTool
{     

  ////////////////////////////////////////////////////////////////
  // Constructor and life cycle
  ////////////////////////////////////////////////////////////////

  public BWbJenserTool()
  {
    initFields();
  }
  
  public void fireStateChanged(BValue value)
  {
    // updateState passes null, so listeners learn only that the state changed and must read it
    // back themselves.
    fire(stateChanged, value, null);
  }

  public static final Topic stateChanged = newTopic(0, null);
  


  ////////////////////////////////////////////////////////////////
  // Tool
  ////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbJenserTool.class);
  private static final BIcon icon = BIcon.std("jennic.png");
  
  /**
   * Lifecycle codes held in state; stateToIcon maps each one to an icon, and the is* checks
   * compare against them under the object lock.
   */
  static final int STOPPED  =0;
  static final int STARTING =1;
  static final int RUNNING  =2;
  static final int STOPPING =3;
  static final int FAILED   =4;
    
  static final BImage stoppedIcon  = BImage.make("module://icons/x16/shapes/circleRed.png");
  static final BImage startingIcon = BImage.make("module://icons/x16/clock.png");
  static final BImage runningIcon  = BImage.make("module://icons/x16/shapes/circleGreen.png");
  static final BImage stoppingIcon = BImage.make("module://icons/x16/clock.png");
  static final BImage failedIcon   = BImage.make("module://icons/x16/error.png");
  
  public static final Log log = Log.getLog("sedona.wbSerialJennic.tool");
    
  private final void initFields()
  {
    state = STOPPED;
    licensed = false;
    stopAdapters = false;
  }
  
  public BWbJenserCfg getJenserConfig() { return config; }
  
  /**
   * A config that is already loaded is reused; because serviceStopped clears config, each restart
   * reads the saved file again. rationalize and dump run on every call.
   */
  void loadConfig()
    throws Exception
  {
    if (config == null)
      config = BWbJenserCfg.load(this);
    config.rationalize();
    config.dump();
  }

  public void serviceStarted() throws Exception
  {
    updateState(STARTING);
    super.serviceStarted();
    
    // we start this up in a separate thread, so we can catch any issues upfront then go
    Runnable r = new Runnable() {
      // Order matters here. The serial service must exist before loadConfig, since rationalize
      // reads serialService, and ports can only autostart once the config is loaded. The first
      // exception skips all later steps and ends in FAILED.
      public final void run()
      {
        try
        {
          checkLicense();
          installSerialPortService();
          installJen6lpPlatformService();
          loadConfig();
          autoStartPorts();
          updateState(RUNNING);
        }
        catch (Exception exc)
        {
          updateState(FAILED);
          log.error("Start failed.", exc);
        }
      }

      private final void checkLicense() throws Exception
      {
        // checkFeature throws when the feature is not licensed, so licensed stays false and no
        // services are started.
        Sys.getLicenseManager().checkFeature("tridium", "jennic");
        licensed = true;
      }
      
      private final void installJen6lpPlatformService() throws Exception
      {
        // The new instance is taken through serviceStarted, start and checkPropertiesLoaded in
        // that order before it is kept in jen6lpPlatformService.
        jen6lpPlatformService = (BSerialJen6lpPlatformService)BSerialJen6lpPlatformService.TYPE.getInstance();
        jen6lpPlatformService.serviceStarted();
        jen6lpPlatformService.start();
        jen6lpPlatformService.checkPropertiesLoaded();
      }
          
      final void installSerialPortService() throws Exception
      {
        serialService = SerialHelper.getSerialService();
        
        log.message("Started platform serial service: "+serialService.getType());
      }
      
      final void autoStartPorts() throws Exception
      {
        {
          BWbJenserPort[] jenports = config.getJenserPorts();
          for(int i=0; i<jenports.length; ++i)
          {
            try
            {
              // A failing port is only logged, so the other ports still start and the tool can
              // still reach RUNNING.
              jenports[i].autostart();
            }
            catch(Exception e)
            {
              log.error("Failed to start port " + jenports[i].getPortName(), e);
            }
          }
        }
      }
    };

    // serviceStarted returns while the state is still STARTING; the real outcome arrives later
    // through stateChanged.
    new Thread(r, "JenserStartSerialServices").start();
  }
  
  public void serviceStopped() throws Exception
  {
    super.serviceStopped();    
    try
    {
      updateState(STOPPING);
      
      if (config != null)
      {
        // unregister clients (BWbJenserPorts) in a graceful manner.
        BWbJenserPort[] jenserPorts = config.getJenserPorts();
        for(int i=0; i<jenserPorts.length; ++i)
        {
          // Coordinator ports are left running unless stopAdapters is true, and initFields sets it
          // false.
          if (jenserPorts[i].isCoordinator() && !stopAdapters)
            continue;

          log.message("Stopping " + jenserPorts[i]);
          jenserPorts[i].stopSerialPort();
        }
      }
    }
    catch (Exception exc)
    {
      log.error("Stop failed.", exc);
    }
    finally
    {
      // Kept in finally so the config is saved and cleared, and the state reset to STOPPED, even
      // when stopping a port throws.
      if (config != null)
      {
        config.save();
        config = null;
      }
      updateState(STOPPED);
    }
  }
  
  public BJen6lpPlatformService getJen6lpPlatformService()
  {
    return jen6lpPlatformService;
  }
  
  public BISerialService getSerialService()
  {
    return serialService;
  }
      
  public BIcon getIcon()
  {
    return icon;
  }
     
  synchronized BImage stateToIcon()
  {
    switch(state)
    {
    case STOPPED:
      return stoppedIcon;
    case RUNNING:
      return runningIcon;
    case FAILED:
      return failedIcon;
    case STARTING:
      return startingIcon;
    case STOPPING:
      return stoppingIcon;
    // An unrecognised code shows the failed icon.
    default:
        return failedIcon;
    }
  }
  
  synchronized void updateState(int state)
  {
    this.state = state;
    fireStateChanged(null);
  }
      
  synchronized boolean isStartable()
  {
    // Only STOPPED or FAILED allow a start, so a start cannot begin while one is running or still
    // in progress.
    return (state==STOPPED) || (state==FAILED);
  }
  
  synchronized boolean isStoppable()
  {
    return (state==RUNNING);
  }  
      
  public synchronized boolean isToolRunning()
  {
    return state==RUNNING;
  }
  
  synchronized boolean isStopped()
  {
    return state==STOPPED;
  }
  
  synchronized boolean isFailed()
  {
    return state==FAILED;
  }
  
  
    
  /**
   * Package-private so BWbJenserCfg.rationalize can read it; assigned on the startup thread, and
   * it stays null until that step runs.
   */
  BSerialPortPlatformService serialService;
  BJen6lpPlatformService jen6lpPlatformService;
  
  BWbJenserCfg config;
  int state;
  boolean licensed;
  
  boolean stopAdapters;
}
