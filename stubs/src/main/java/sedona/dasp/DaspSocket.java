// Stand-in for the Sedona DASP socket (sedona.dasp.DaspSocket): only the interfaces it is given.
package sedona.dasp;

import java.util.ArrayList;

public class DaspSocket
{
  public synchronized void addInterface(DaspSocketInterface iface) { interfaces.add(iface); }

  public synchronized void removeInterface(DaspSocketInterface iface) { interfaces.remove(iface); }

  public synchronized DaspSocketInterface[] getInterfaces()
  {
    return (DaspSocketInterface[])interfaces.toArray(new DaspSocketInterface[interfaces.size()]);
  }

  private final ArrayList interfaces = new ArrayList();
}
