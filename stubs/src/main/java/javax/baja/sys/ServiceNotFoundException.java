// Stand-in for the workbench host's javax.baja.sys.ServiceNotFoundException.
package javax.baja.sys;

public class ServiceNotFoundException
  extends RuntimeException
{
  public ServiceNotFoundException(String msg) { super(msg); }
}
