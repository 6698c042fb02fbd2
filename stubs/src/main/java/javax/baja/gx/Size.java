// Stand-in for the workbench host's javax.baja.gx.Size: a width and a height.
package javax.baja.gx;

public class Size
{
  public Size(double width, double height)
  {
    this.width = width;
    this.height = height;
  }

  public double width, height;
}
