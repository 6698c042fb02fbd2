// Stand-in for the 6LoWPAN stack's platform service over serial coordinators
// (com.tridium.platJen6lp.serial.BSerialJen6lpPlatformService).
package com.tridium.platJen6lp.serial;

import com.tridium.platJen6lp.BJen6lpPlatformService;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSerialJen6lpPlatformService
  extends BJen6lpPlatformService
{
  public static final Type TYPE = Sys.loadType(BSerialJen6lpPlatformService.class);
  public Type getType() { return TYPE; }
}
