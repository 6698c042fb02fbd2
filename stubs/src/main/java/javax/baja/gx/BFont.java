// Stand-in for the workbench host's javax.baja.gx.BFont: a font of fixed-width metrics (every
// character 0.6 of the size wide); nothing is rendered.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public final class BFont
  extends BObject
{
  public static BFont make(String name, double size, boolean bold) { return new BFont(name, size, bold); }

  private BFont(String name, double size, boolean bold)
  {
    this.name = name;
    this.size = size;
    this.bold = bold;
  }

  public double width(String s) { return s.length() * size * 0.6; }

  public double getAscent() { return size; }

  public double getDescent() { return size * 0.25; }

  public double getHeight() { return getAscent() + getDescent(); }

  public String toString(Context cx) { return (bold ? "bold " : "") + size + "pt " + name; }

  private final String name;
  private final double size;
  private final boolean bold;
}
