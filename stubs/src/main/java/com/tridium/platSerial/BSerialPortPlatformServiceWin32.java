// Stand-in for the workbench host's 32-bit Windows serial service
// (platSerialWin32:SerialPortPlatformServiceWin32): the platform serial service stand-in under that type.
package com.tridium.platSerial;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSerialPortPlatformServiceWin32
  extends BSerialPortPlatformService
{
  public static final Type TYPE = Sys.loadType(BSerialPortPlatformServiceWin32.class);
  public Type getType() { return TYPE; }
}
