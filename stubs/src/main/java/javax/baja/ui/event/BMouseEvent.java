// Stand-in for the workbench host's javax.baja.ui.event.BMouseEvent: a mouse event at a point of
// the widget.
package javax.baja.ui.event;

public class BMouseEvent
  extends BWidgetEvent
{
  public BMouseEvent(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  public double getX() { return x; }

  public double getY() { return y; }

  private final double x, y;
}
