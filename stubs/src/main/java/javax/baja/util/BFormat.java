// Stand-in for the workbench host's javax.baja.util.BFormat: a text pattern, kept as given.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/**
 * Wraps a pattern string used unchanged for equality, hashing, printing and decoding.
 */
public final class BFormat
  extends BSimple
{
  public static BFormat make(String format) { return new BFormat(format); }

  private BFormat(String format) { this.format = format; }

  public String getFormat() { return format; }

  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat)o).format.equals(format); }

  public int hashCode() { return format.hashCode(); }

  public String toString(Context cx) { return format; }

  public BObject decodeFromString(String s) { return make(s); }

  private final String format;
}
