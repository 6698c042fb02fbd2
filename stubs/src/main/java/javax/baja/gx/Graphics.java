// Stand-in for the workbench host's javax.baja.gx.Graphics: what paint methods draw on. The
// stand-in widgets never paint, so nothing implements it.
package javax.baja.gx;

public interface Graphics
{
  void setBrush(BBrush brush);

  void setFont(BFont font);

  void drawImage(BImage image, double x, double y);

  void drawString(String s, double x, double y);

  void fillRect(double x, double y, double w, double h);

  void strokeRect(double x, double y, double w, double h);

  void strokeLine(double x1, double y1, double x2, double y2);
}
