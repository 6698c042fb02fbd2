// Stand-in for the workbench host's javax.baja.sys.Clock: milliseconds from the system clock.
package javax.baja.sys;

public final class Clock
{
  public static long ticks() { return System.currentTimeMillis(); }
}
