// Stand-in for the workbench host's manager of its services (BWbService.getManager()): starts and
// stops each service's one instance, and keeps the services' auto-start flags. A failure of a
// service's own start or stop is printed, as the host reports it.
package javax.baja.workbench.tool;

import java.util.HashSet;

import javax.baja.registry.TypeInfo;

public class WbServiceManager
{
  WbServiceManager()
  {
  }

  /**
   * Starts the one instance of the type.
   */
  public void start(TypeInfo type)
  {
    start((BWbService)BWbNavNodeTool.make(type.getTypeSpec()));
  }

  /**
   * Calls serviceStarted, unless the service is already running.
   */
  public void start(BWbService service)
  {
    synchronized (this)
    {
      if (!running.add(service)) return;
    }
    try
    {
      service.serviceStarted();
    }
    catch (Exception e)
    {
      System.out.println("Service " + service.getType() + " failed to start: " + e);
    }
  }

  /**
   * Calls serviceStopped, when the service is running.
   */
  public void stop(BWbService service)
  {
    synchronized (this)
    {
      if (!running.remove(service)) return;
    }
    try
    {
      service.serviceStopped();
    }
    catch (Exception e)
    {
      System.out.println("Service " + service.getType() + " failed to stop: " + e);
    }
  }

  public synchronized boolean isAutoStart(TypeInfo type) { return autoStart.contains(type.getTypeSpec()); }

  public synchronized void setAutoStart(TypeInfo type, boolean on)
  {
    if (on) autoStart.add(type.getTypeSpec());
    else autoStart.remove(type.getTypeSpec());
  }

  private final HashSet running = new HashSet();
  private final HashSet autoStart = new HashSet();
}
