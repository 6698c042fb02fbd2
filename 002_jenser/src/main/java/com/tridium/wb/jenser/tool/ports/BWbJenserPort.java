/*
 * Abstract base component for a serial port in the tool. It keeps a hidden port name and
 * auto-start flag as properties, and a static factory maps a BPortType ordinal to one of four
 * concrete port classes. Subclasses supply the port type and the start, stop and running checks.
 * autostart() reads the flag, logs, calls startSerialPort and then the doAutoStart hook, in that
 * order. The configuration-view hooks default to doing nothing or returning an empty widget, so a
 * subclass overrides only the ones it needs.
 */
package com.tridium.wb.jenser.tool.ports;

import com.tridium.wb.jenser.tool.BConfigurationView;
import com.tridium.wb.jenser.tool.BPortType;
import com.tridium.wb.jenser.tool.BWbJenserTool;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.workbench.CannotSaveException;

/**
 * BWbJenserPort
 */
public abstract class BWbJenserPort
  extends    BComponent
{ /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "portName"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>portName</code> property.
   * @see com.tridium.wb.jenser.tool.ports.BWbJenserPort#getPortName
   * @see com.tridium.wb.jenser.tool.ports.BWbJenserPort#setPortName
   */
  public static final Property portName = newProperty(Flags.HIDDEN, "", null);

  public  String  getPortName() { return getString(portName); }
  /**
   * Writes the property with a null context. The default is the empty string, so a port built with
   * the no-argument constructor has an empty name until this is called.
   */
  public  void    setPortName(String v) { setString(portName, v, null); }

////////////////////////////////////////////////////////////////
// Property "autoStart"
////////////////////////////////////////////////////////////////
  
  /*
  * Automatically start the coordintor at Workbench
  * startup.
  */
  /**
   * Slot for the <code>autoStart</code> property.
   * @see com.tridium.wb.jenser.tool.ports.BWbJenserPort#getAutoStart
   * @see com.tridium.wb.jenser.tool.ports.BWbJenserPort#setAutoStart
   */
  public static final Property autoStart = newProperty(Flags.HIDDEN, false, null);

  public  boolean  getAutoStart() { return getBoolean(autoStart); }
  public  void    setAutoStart(boolean v) { setBoolean(autoStart, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbJenserPort.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////  
  
  public static BWbJenserPort make(String portName, BPortType type)
  {
    // A new port type needs its own case here, or make throws IllegalStateException.
    switch(type.getOrdinal())
    {
    // The switch uses the ordinal constants. The ADAPTER ordinal produces a BCoordinatorPort,
    // which is why isCoordinator tests against the adapter type rather than a separate coordinator
    // type.
    case BPortType.UNKNOWN:     return new BUnknownPort(portName);
    case BPortType.ADAPTER:     return new BCoordinatorPort(portName);
    case BPortType.DEBUG:       return new BDebugPort(portName);
    case BPortType.FLASHER:     return new BFlasherPort(portName);
    default:
      throw new IllegalStateException("Name: " + portName + " type: " + type);
    }
  }
  
////////////////////////////////////////////////////////////////
// Abstract API
////////////////////////////////////////////////////////////////    

  public abstract BPortType getPortType();
  
  
  /**
   * autostart calls this before doAutoStart. If it throws, the exception leaves autostart and the
   * doAutoStart hook never runs.
   */
  public abstract void startSerialPort()
    throws Exception;
  
  public abstract void stopSerialPort()
    throws Exception;  
  
  
  public abstract boolean isPortRunning();
  

////////////////////////////////////////////////////////////////
// Overridables
////////////////////////////////////////////////////////////////    
  
  
  public void doSaveValue(BConfigurationView configView, BObject original, Context cx)
    throws CannotSaveException, Exception
  {
    // NOP
  }
  
  
  /**
   * The default view is a BNullWidget rather than null, so callers get a widget even for port
   * types that have nothing to configure.
   */
  public BWidget makeView(BConfigurationView configView)
  {
    return new BNullWidget();
  }  
  
  
  public void unloadView(BConfigurationView configView)
  {
    // NOP
  }
  

////////////////////////////////////////////////////////////////
// Autostart
////////////////////////////////////////////////////////////////    
  
  public final void autostart()
    throws Exception
  {
    // autoStart defaults to false, so a port only starts here after the flag has been set.
    // Otherwise the method returns before logging or starting anything.
    if (!getAutoStart()) return;
    
    BWbJenserTool.log.message("Auto-starting [" + getPortName() + ']');
      
    // Start the port
    startSerialPort();

    // Additional setup
    doAutoStart();
  }
  
  /**
   * Implement any additional port startup here after 
   * the startSerialPort() call has completed.
   */
  protected void doAutoStart()
    throws Exception {}
    
    
////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////   

  public boolean isCoordinator()
  {
    // Returns true only when the subclass reports the adapter type. The test depends entirely on
    // getPortType, not on the Java class of the port.
    return getPortType().equals(BPortType.adapter);
  }
  
  public boolean isFlasher()
  {
    return getPortType().equals(BPortType.flasher);
  }
  
  
////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////  
  
  public String toDebugString()
  {
    // The display tag is looked up with a null context. For example, a port named COM3 with
    // autoStart true gives "COM3: " followed by its type's tag and then " [auto-start]".
    StringBuffer sb = new StringBuffer().append(getPortName()).append(": ").append(getPortType().getDisplayTag(null));  
    if (this.getAutoStart()) sb.append(" [auto-start]");
    return sb.toString();
  }

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////
  
  public BIcon getIcon() { return icon; }
  
  /**
   * The context-aware string is just the port name, so anything that displays the component
   * through toString(Context) shows the name alone.
   */
  public String toString(Context cx) { return getPortName(); }
    
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////  

  public BWbJenserPort() {}
  /**
   * Used by the factory to store the given name in the portName property when the port is created.
   */
  public BWbJenserPort(String name) { setPortName(name); }

////////////////////////////////////////////////////////////////
// Statics
////////////////////////////////////////////////////////////////
  
  private static final BIcon icon = BIcon.std("blank.png");
}
