// Stand-in for the workbench host's 64-bit Windows serial service
// (platSerialWin64:SerialPortPlatformServiceWin64): the platform serial service stand-in under that type.
package com.tridium.platSerial;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSerialPortPlatformServiceWin64
  extends BSerialPortPlatformService
{
  public static final Type TYPE = Sys.loadType(BSerialPortPlatformServiceWin64.class);
  public Type getType() { return TYPE; }
}
