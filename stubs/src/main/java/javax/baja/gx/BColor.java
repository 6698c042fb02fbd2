// Stand-in for the workbench host's javax.baja.gx.BColor: a named colour that gives its brush.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public final class BColor
  extends BObject
{
  public static final BColor black = new BColor("#000000");
  public static final BColor red = new BColor("#ff0000");
  public static final BColor blanchedAlmond = new BColor("#ffebcd");

  private BColor(String rgb) { this.rgb = rgb; }

  public BBrush toBrush() { return BBrush.make(rgb); }

  public String toString(Context cx) { return rgb; }

  private final String rgb;
}
