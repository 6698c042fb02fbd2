// Stand-in for the 6LoWPAN stack's datagram socket (com.tridium.platJen6lp.I6lpSocket).
package com.tridium.platJen6lp;

import java.io.IOException;
import java.net.DatagramPacket;

public interface I6lpSocket
{
  void send(DatagramPacket pkt) throws IOException;

  void receive(DatagramPacket pkt) throws IOException;

  void close();
}
