// Stand-in for the workbench host's javax.baja.sys.BValue: an object a slot can hold.
package javax.baja.sys;

public class BValue
  extends BObject
{
  /**
   * Simples are immutable, so they are their own copy; BComponent copies itself.
   */
  public BValue newCopy(boolean exact) { return this; }
}
