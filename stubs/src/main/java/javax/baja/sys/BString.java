// Stand-in for the workbench host's javax.baja.sys.BString.
package javax.baja.sys;

public final class BString
  extends BSimple
{
  public static BString make(String v) { return new BString(v); }

  private BString(String v) { this.v = v; }

  public String getString() { return v; }

  public boolean equals(Object o) { return o instanceof BString && ((BString)o).v.equals(v); }

  public int hashCode() { return v.hashCode(); }

  public String toString(Context cx) { return v; }

  public BObject decodeFromString(String s) { return make(s); }

  public static final BString DEFAULT = make("");

  private final String v;
}
