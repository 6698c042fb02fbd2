// Stand-in for the workbench host's serial flow control mode values
// (javax.baja.serial.BSerialFlowControlMode): plain value holders.
package javax.baja.serial;

public final class BSerialFlowControlMode
{
  public static final BSerialFlowControlMode none = new BSerialFlowControlMode("none");

  private BSerialFlowControlMode(String tag) { this.tag = tag; }

  public String toString() { return tag; }

  private final String tag;
}
