// Stand-in for the workbench host's javax.baja.ui.pane.BBorderPane: one content widget inside a
// border, margins and a fill; nothing is painted, so only the content is kept.
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.gx.BInsets;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

public class BBorderPane
  extends BWidget
{
  public BBorderPane(BWidget content) { setContent(content); }

  public BBorderPane(BWidget content, BBorder border) { setContent(content); }

  public BBorderPane(BWidget content, double top, double right, double bottom, double left)
  {
    setContent(content);
  }

  public BBorderPane(BWidget content, BBorder border, BInsets insets) { setContent(content); }

  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget w) { setChild("content", w); }

  public void setFill(BBrush v) {}
}
