// Stand-in for the workbench host's javax.baja.ui.BProgressBar: a value between a minimum and a
// maximum.
package javax.baja.ui;

public class BProgressBar
  extends BWidget
{
  public BProgressBar() { this(0, 100); }

  public BProgressBar(double min, double max)
  {
    this.min = min;
    this.max = max;
  }

  public double getMin() { return min; }
  public void setMin(double v) { min = v; }

  public double getMax() { return max; }
  public void setMax(double v) { max = v; }

  public double getValue() { return value; }
  public void setValue(double v) { value = v; }

  private volatile double min, max, value;
}
