// Stand-in for the workbench host's javax.baja.sys.BSimple: an immutable value. The two codec
// methods serve the Bog stand-in; decodeFromString is called on the class's DEFAULT instance.
package javax.baja.sys;

public abstract class BSimple
  extends BValue
{
  public String encodeToString() { return toString(null); }

  public abstract BObject decodeFromString(String s) throws Exception;
}
