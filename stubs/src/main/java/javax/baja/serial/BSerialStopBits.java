// Stand-in for the workbench host's serial stop bits values
// (javax.baja.serial.BSerialStopBits): plain value holders.
package javax.baja.serial;

public final class BSerialStopBits
{
  public static final BSerialStopBits stopBit1 = new BSerialStopBits("stopBit1");

  private BSerialStopBits(String tag) { this.tag = tag; }

  public String toString() { return tag; }

  private final String tag;
}
