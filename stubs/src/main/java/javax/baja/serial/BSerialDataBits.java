// Stand-in for the workbench host's serial data bits values
// (javax.baja.serial.BSerialDataBits): plain value holders.
package javax.baja.serial;

public final class BSerialDataBits
{
  public static final BSerialDataBits dataBits8 = new BSerialDataBits("dataBits8");

  private BSerialDataBits(String tag) { this.tag = tag; }

  public String toString() { return tag; }

  private final String tag;
}
