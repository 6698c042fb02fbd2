// Stand-in for the workbench host's javax.baja.ui.BScrollBar: a scroll bar with its position.
package javax.baja.ui;

public class BScrollBar
  extends BWidget
{
  public int getPosition() { return position; }
  public void setPosition(int v) { position = v; }

  private int position;
}
