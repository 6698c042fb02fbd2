// Stand-in for the workbench host's javax.baja.gx.Size: a width and a height; nothing is laid out,
// so it keeps neither.
package javax.baja.gx;

public class Size
{
  public Size(double width, double height) {}
}
