// Stand-in for the workbench host's host of a network address (javax.baja.naming.BHost): the hosts
// mounted by address; close() unmounts one.
package javax.baja.naming;

import java.util.HashMap;

import javax.baja.sys.BComponent;

public abstract class BHost
  extends BComponent
{
  protected BHost(String address)
  {
    this.address = address;
  }

  public static synchronized void mount(BHost host) { hosts.put(host.address, host); }

  /**
   * Null when no host of that address is mounted.
   */
  public static synchronized BHost getHost(String address) { return (BHost)hosts.get(address); }

  public void close()
  {
    synchronized (BHost.class) { if (hosts.get(address) == this) hosts.remove(address); }
  }

  private static final HashMap hosts = new HashMap();
  private final String address;
}
