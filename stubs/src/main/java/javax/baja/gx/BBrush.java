// Stand-in for the workbench host's javax.baja.gx.BBrush: a paint, kept as its colour text
// (e.g. "#ccf"); nothing is painted.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public final class BBrush
  extends BObject
{
  public static BBrush make(String color) { return new BBrush(color); }

  private BBrush(String color) { this.color = color; }

  public String toString(Context cx) { return color; }

  private final String color;
}
