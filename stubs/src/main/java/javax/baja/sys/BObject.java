// Stand-in for the workbench host's javax.baja.sys.BObject: the root of every host object.
package javax.baja.sys;

public class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public String toString(Context cx) { return super.toString(); }

  public String toString() { return toString(null); }
}
