/*
 * Returns the platform serial service for the running JVM, reusing one that is already registered
 * or else creating, registering and starting it. The OS name and the JVM data model pick the
 * service type; only Windows, 32- or 64-bit, resolves to a type.
 */
package com.tridium.wb.jenser.tool;

import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.sys.Nre;

import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class SerialHelper
{
  public static BSerialPortPlatformService getSerialService()
    throws Exception
  {
    String OSName = System.getProperty("os.name");
    String dataModel = System.getProperty("sun.arch.data.model");
    Type type = null;
    
    // The match is a lowercase substring test on os.name, so any name containing "win" takes this
    // branch.
    if (OSName.toLowerCase().indexOf("win")>-1)
    {
      if ("32".equals(dataModel))
          type = Sys.getType("platSerialWin32:SerialPortPlatformServiceWin32");
      else if ("64".equals(dataModel))
        type = Sys.getType("platSerialWin64:SerialPortPlatformServiceWin64");
      else
        throw new UnsupportedOperationException("unsupported data model: " + dataModel);
    }
    else if (OSName.toLowerCase().indexOf("linux")>-1)
    {
      throw new UnsupportedOperationException("Linux Serial service not supported.");
    }
    
    // Reached for an OS that is neither Windows nor Linux, where type is still null.
    if (type == null)
      throw new UnsupportedOperationException("No serial service is available for OS: " + OSName);

    BSerialPortPlatformService serialService = null;
    try
    {
      String typeSpec = type.getTypeSpec().toString();
      // A registered instance is reused; only a ServiceNotFoundException from the lookup leads to
      // a new instance being created, registered and started.
      serialService = (BSerialPortPlatformService)Nre.serviceManager.getService(typeSpec);
    }
    catch(ServiceNotFoundException snfe)
    {
      serialService = (BSerialPortPlatformService)type.getInstance();
      Nre.serviceManager.register(serialService);
      serialService.start();
      serialService.checkPropertiesLoaded();
    }
    
    return serialService;
  }
}
