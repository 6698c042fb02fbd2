// Stand-in for the workbench host's IP host (javax.baja.naming.BIpHost).
package javax.baja.naming;

public class BIpHost
  extends BHost
{
  public BIpHost(String address)
  {
    super(address);
  }
}
