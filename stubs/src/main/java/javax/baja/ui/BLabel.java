// Stand-in for the workbench host's javax.baja.ui.BLabel: a text with an optional image, font,
// foreground and alignment; nothing is painted, so only the text and image are kept.
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.ui.enums.BHalign;

public class BLabel
  extends BWidget
{
  public BLabel() { this(null, ""); }

  public BLabel(String text) { this(null, text); }

  public BLabel(BImage image, String text)
  {
    this.image = image;
    this.text = text;
  }

  public BLabel(String text, BFont font) { this(null, text); }

  public String getText() { return text; }
  public void setText(String v) { text = v; }

  public BImage getImage() { return image; }
  public void setImage(BImage v) { image = v; }

  public void setForeground(BBrush v) {}

  public void setHalign(BHalign v) {}

  public String toString(javax.baja.sys.Context cx) { return text; }

  private volatile String text;
  private BImage image;
}
