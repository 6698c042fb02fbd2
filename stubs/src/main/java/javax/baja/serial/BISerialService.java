// Stand-in for the workbench host's serial service interface (javax.baja.serial.BISerialService):
// names the serial ports and opens them for one owner at a time.
package javax.baja.serial;

import java.io.IOException;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BISerialService
{
  Type TYPE = Sys.loadType(BISerialService.class);

  /**
   * Throws PortDeniedException while the port is open for another owner.
   */
  BISerialPort openPort(String portName, String owner) throws PortDeniedException, IOException;

  String[] getPortNames();

  /**
   * The owner given to openPort, or "none" while the port is free.
   */
  String getCurrentOwner(String portName);

  void checkPropertiesLoaded();
}
