// Stand-in for the Sedona DASP interface (sedona.dasp.DaspSocketInterface): a way out for the
// DASP socket's datagrams, to the addresses it routes.
package sedona.dasp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public abstract class DaspSocketInterface
{
  public abstract boolean routes(InetAddress addr, int port);

  public abstract void send(DatagramPacket pkt) throws IOException;

  protected abstract void receive(DatagramPacket pkt) throws IOException;

  public abstract void close() throws IOException;
}
