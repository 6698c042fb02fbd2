// Stand-in for the workbench host's serial baud rate values
// (javax.baja.serial.BSerialBaudRate): plain value holders.
package javax.baja.serial;

public final class BSerialBaudRate
{
  public static final BSerialBaudRate baud38400 = new BSerialBaudRate("baud38400");
  public static final BSerialBaudRate baud57600 = new BSerialBaudRate("baud57600");
  public static final BSerialBaudRate baud115200 = new BSerialBaudRate("baud115200");

  private BSerialBaudRate(String tag) { this.tag = tag; }

  public String toString() { return tag; }

  private final String tag;
}
