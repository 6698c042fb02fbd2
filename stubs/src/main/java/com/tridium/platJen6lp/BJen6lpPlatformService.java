// Stand-in for the 6LoWPAN stack's platform service (com.tridium.platJen6lp.BJen6lpPlatformService):
// it opens a network on an adapter, whose sockets carry datagrams on loopback. Its life cycle
// has nothing to do here.
package com.tridium.platJen6lp;

import com.tridium.jen6lp.BSedonaJen6lpWbSerialNetwork;

import javax.baja.sys.BComponent;

public abstract class BJen6lpPlatformService
  extends BComponent
{
  public void serviceStarted() throws Exception {}

  public void start() throws Exception {}

  public void checkPropertiesLoaded() {}

  /**
   * A network on the adapter of that name (none when null), not started.
   */
  public BSedonaJen6lpWbSerialNetwork open(String adapterName)
  {
    BSedonaJen6lpWbSerialNetwork n = new BSedonaJen6lpWbSerialNetwork();
    if (adapterName != null) n.setAdapterName(adapterName);
    return n;
  }
}
