// Stand-in for the workbench host's javax.baja.ui.text.TextRenderer: the colours of a text
// editor. Nothing is painted.
package javax.baja.ui.text;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;

public class TextRenderer
{
  public BBrush getBackground() { return BBrush.make("#ffffff"); }

  public BBrush getForeground(Segment segment) { return BColor.black.toBrush(); }
}
