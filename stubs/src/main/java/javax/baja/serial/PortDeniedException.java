// Stand-in for the workbench host's javax.baja.serial.PortDeniedException: the port is in use.
package javax.baja.serial;

public class PortDeniedException extends Exception
{
  public PortDeniedException(String msg) { super(msg); }
}
