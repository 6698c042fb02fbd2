// Stand-in for the workbench host's javax.baja.sys.BBoolean.
package javax.baja.sys;

public final class BBoolean
  extends BSimple
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean v) { return v ? TRUE : FALSE; }

  private BBoolean(boolean v) { this.v = v; }

  public boolean getBoolean() { return v; }

  public String toString(Context cx) { return String.valueOf(v); }

  public BObject decodeFromString(String s) { return make(Boolean.parseBoolean(s)); }

  private final boolean v;
}
