// Stand-in for the workbench host's serial parity values
// (javax.baja.serial.BSerialParity): plain value holders.
package javax.baja.serial;

public final class BSerialParity
{
  public static final BSerialParity none = new BSerialParity("none");

  private BSerialParity(String tag) { this.tag = tag; }

  public String toString() { return tag; }

  private final String tag;
}
