// Stand-in for the workbench host's javax.baja.ui.BScrollBar: a scroll bar with its position;
// nothing scrolls it, so its position stays 0.
package javax.baja.ui;

public class BScrollBar
  extends BWidget
{
  public int getPosition() { return 0; }
}
