// Stand-in for the workbench host's javax.baja.ui.enums.BHalign: a horizontal alignment.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BHalign
  extends BFrozenEnum
{
  public static final BHalign left = new BHalign(0);
  public static final BHalign center = new BHalign(1);

  private BHalign(int ordinal) { super(ordinal); }
}
