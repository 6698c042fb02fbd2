// Stand-in for the workbench host's javax.baja.ui.pane.BBorderPane: one content widget inside a
// border, margins and a fill.
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.gx.BInsets;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

public class BBorderPane
  extends BWidget
{
  public BBorderPane(BWidget content) { this(content, null, BInsets.DEFAULT); }

  public BBorderPane(BWidget content, BBorder border) { this(content, border, BInsets.DEFAULT); }

  public BBorderPane(BWidget content, double top, double right, double bottom, double left)
  {
    this(content, null, BInsets.make(top, right, bottom, left));
  }

  public BBorderPane(BWidget content, BBorder border, BInsets insets)
  {
    setContent(content);
    this.border = border;
    this.insets = insets;
  }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget w) { setChild("content", w); }

  public BBorder getBorder() { return border; }

  public BInsets getInsets() { return insets; }

  public BBrush getFill() { return fill; }
  public void setFill(BBrush v) { fill = v; }

  private final BBorder border;
  private final BInsets insets;
  private BBrush fill;
}
