// Stand-in for the workbench host's javax.baja.sys.BInteger.
package javax.baja.sys;

public final class BInteger
  extends BSimple
{
  public static BInteger make(int v) { return new BInteger(v); }

  private BInteger(int v) { this.v = v; }

  public int getInt() { return v; }

  public boolean equals(Object o) { return o instanceof BInteger && ((BInteger)o).v == v; }

  public int hashCode() { return v; }

  public String toString(Context cx) { return String.valueOf(v); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s)); }

  public static final BInteger DEFAULT = make(0);

  private final int v;
}
