// Stand-in for the workbench host's javax.baja.sys.Flags: slot flag bits.
package javax.baja.sys;

public final class Flags
{
  public static final int HIDDEN = 0x4;
}
