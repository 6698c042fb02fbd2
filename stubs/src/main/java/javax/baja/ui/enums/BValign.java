// Stand-in for the workbench host's javax.baja.ui.enums.BValign: a vertical alignment.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BValign
  extends BFrozenEnum
{
  public static final BValign top = new BValign(0);

  private BValign(int ordinal) { super(ordinal); }
}
