// Stand-in for the workbench host's javax.baja.ui.BProgressBar: a value between a minimum and a
// maximum. Nothing is painted, so only the maximum, which its callers read, is kept.
package javax.baja.ui;

public class BProgressBar
  extends BWidget
{
  public BProgressBar() { this(0, 100); }

  public BProgressBar(double min, double max) { this.max = max; }

  public void setMin(double v) {}

  public double getMax() { return max; }
  public void setMax(double v) { max = v; }

  public void setValue(double v) {}

  private volatile double max;
}
