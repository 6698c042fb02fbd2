// Stand-in for the workbench host's javax.baja.gx.BInsets: the margins around a widget; nothing is
// laid out, so it keeps none of them.
package javax.baja.gx;

import javax.baja.sys.BObject;

public final class BInsets
  extends BObject
{
  public static final BInsets DEFAULT = make(4);

  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(); }

  public static BInsets make(double all) { return make(all, all, all, all); }

  private BInsets() {}
}
