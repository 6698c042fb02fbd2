// Stand-in for the workbench host's javax.baja.ui.enums.BOrientation: a orientation of a split.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BOrientation
  extends BFrozenEnum
{
  public static final BOrientation vertical = new BOrientation(0);

  private BOrientation(int ordinal) { super(ordinal); }
}
