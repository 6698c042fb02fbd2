// Stand-in for the Sedona SOX socket of the host (com.tridium.nsedona.sox.NSoxSocket): the default
// one and its DASP socket.
package com.tridium.nsedona.sox;

import sedona.dasp.DaspSocket;

public class NSoxSocket
{
  public static NSoxSocket getDefault() { return instance; }

  public final DaspSocket daspSocket = new DaspSocket();

  private static final NSoxSocket instance = new NSoxSocket();
}
