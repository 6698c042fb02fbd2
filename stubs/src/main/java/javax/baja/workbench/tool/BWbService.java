// Stand-in for the workbench host's javax.baja.workbench.tool.BWbService: a tool that runs in the
// background, started and stopped by the manager that getManager() gives.
package javax.baja.workbench.tool;

public class BWbService
  extends BWbNavNodeTool
{
  public static WbServiceManager getManager() { return manager; }

  public void serviceStarted()
    throws Exception
  {
  }

  public void serviceStopped()
    throws Exception
  {
  }

  private static final WbServiceManager manager = new WbServiceManager();
}
