// Stand-in for the 6LoWPAN stack's network on a coordinator at a serial port
// (com.tridium.jen6lp.BSedonaJen6lpWbSerialNetwork): start() opens the port named by the adapter
// name through the serial service, so the port is owned while it runs; stop() closes it. Its
// sockets carry datagrams on loopback: a packet goes to this machine's loopback at its port.
package com.tridium.jen6lp;

import com.tridium.platJen6lp.I6lpSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.sys.Sys;

public class BSedonaJen6lpWbSerialNetwork
  extends BSedonaJen6lpAbstractNetwork
{
  static { stubs.SocketSetup.prepare(); }

  public synchronized void start() throws Exception
  {
    if (port != null) return;
    BISerialService service = (BISerialService)Sys.getService(BISerialService.TYPE);
    port = service.openPort(getAdapterName(), "Jen6lp " + getAdapterName());
  }

  public synchronized void stop() throws Exception
  {
    if (port == null) return;
    port.close();
    port = null;
  }

  public I6lpSocket createSocket() throws IOException
  {
    return new LoopbackSocket();
  }

  static class LoopbackSocket
    implements I6lpSocket
  {
    LoopbackSocket() throws IOException
    {
      socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    public void send(DatagramPacket pkt) throws IOException
    {
      socket.send(new DatagramPacket(pkt.getData(), pkt.getOffset(), pkt.getLength(), InetAddress.getLoopbackAddress(), pkt.getPort()));
    }

    public void receive(DatagramPacket pkt) throws IOException { socket.receive(pkt); }

    public void close() { socket.close(); }

    private final DatagramSocket socket;
  }

  private BISerialPort port;
}
