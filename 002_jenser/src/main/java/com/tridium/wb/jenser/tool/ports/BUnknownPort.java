/*
 * Stands for a port whose kind has not yet been decided: it reports the unknown port type, never
 * reports running, and its start and stop do nothing.
 */
package com.tridium.wb.jenser.tool.ports;

import com.tridium.wb.jenser.tool.BPortType;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Represents a port that has not yet
 * been determined to be opened.
 *
 */
public class BUnknownPort
  extends BWbJenserPort
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BUnknownPort.class);

  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// BWbJenserPort
////////////////////////////////////////////////////////////////

  public BPortType getPortType()
  {
    return BPortType.unknown;
  }

  /**
   * Start and stop are no-ops, so callers can start or stop this port like any other without
   * opening a device.
   */
  public void startSerialPort()
    throws Exception
  {
  }

  public void stopSerialPort()
    throws Exception
  {
  }

  public boolean isPortRunning()
  {
    return false;
  }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BUnknownPort()
  {
  }

  public BUnknownPort(String portDev)
  {
    super(portDev);
  }
  
}
