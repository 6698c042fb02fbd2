// Stand-in for the workbench host's javax.baja.log.Log: prints to standard output.
package javax.baja.log;

public final class Log
{
  public static Log getLog(String name) { return new Log(name); }

  private Log(String name) { this.name = name; }

  /**
   * Every call prints at once; this stub has no log levels to filter by.
   */
  public void message(String msg) { System.out.println("[" + name + "] " + msg); }

  public void warning(String msg) { System.out.println("[" + name + "] WARNING " + msg); }

  public void error(String msg, Throwable e)
  {
    System.out.println("[" + name + "] ERROR " + msg + (e == null ? "" : ": " + e));
  }

  private final String name;
}
