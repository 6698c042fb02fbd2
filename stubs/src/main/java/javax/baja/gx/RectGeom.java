// Stand-in for the workbench host's javax.baja.gx.RectGeom: a rectangle.
package javax.baja.gx;

public class RectGeom
{
  public RectGeom(double x, double y, double width, double height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public String toString() { return x + "," + y + "," + width + "," + height; }

  public double x, y, width, height;
}
