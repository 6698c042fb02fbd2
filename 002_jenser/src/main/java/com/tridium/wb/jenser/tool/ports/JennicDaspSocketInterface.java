/*
 * Adapts an I6lpSocket obtained from the Jen6lp platform service to the DaspSocketInterface.
 * open() creates the socket through the service, and each instance forwards send, receive and
 * close directly to that socket. The static routes test accepts only IPv6 addresses that are not
 * multicast, and the instance version ignores the port.
 */
package com.tridium.wb.jenser.tool.ports;

import com.tridium.platJen6lp.BJen6lpPlatformService;
import com.tridium.platJen6lp.I6lpSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;

import sedona.dasp.DaspSocketInterface;

/**
 * JennicDaspSocketInterface
 */
public class JennicDaspSocketInterface
  extends    DaspSocketInterface
{ 
  
////////////////////////////////////////////////////////////////
// Open
////////////////////////////////////////////////////////////////  
  
  public static JennicDaspSocketInterface open(BJen6lpPlatformService service)
    throws Exception
  {
    // The service is opened with a null argument, and createSocket is called on the result. Any
    // exception from either step propagates out of open().
    I6lpSocket javaSock = service.open(null).createSocket();
    return new JennicDaspSocketInterface(javaSock);
  }

////////////////////////////////////////////////////////////////
// routes
////////////////////////////////////////////////////////////////

  public static boolean routes(InetAddress addr)
  {
    // IPv4 addresses, and any other address that is not an Inet6Address, fall to the else branch
    // and are rejected.
    if (addr instanceof Inet6Address)
    {                                         
      // Multicast addresses are not routed through this interface
      if (addr.isMulticastAddress()) System.out.println("  Jennic interface does not support multicast address "+addr);
      // For example, the IPv6 multicast address ff02::1 prints the notice above and returns false,
      // while a unicast IPv6 address returns true.
      return !addr.isMulticastAddress();
    }
    else
      return false;
  }  
  
  /**
   * The port plays no part in the decision; only the address type and whether it is multicast
   * matter.
   */
  public boolean routes(InetAddress addr, int port) { return routes(addr); }

////////////////////////////////////////////////////////////////
// Send/receive
////////////////////////////////////////////////////////////////  
  
  public void send(DatagramPacket pkt)
    throws IOException
  {
    socket.send(pkt);
  }
  
  protected void receive(DatagramPacket pkt)
    throws IOException
  {
    socket.receive(pkt);
  }  
  
////////////////////////////////////////////////////////////////
// Close
////////////////////////////////////////////////////////////////    

  public void close()
    throws IOException 
  {
    socket.close();
  }  

////////////////////////////////////////////////////////////////
// Ctor
//////////////////////////////////////////////////////////////// 
  
  public JennicDaspSocketInterface(I6lpSocket socket)
  {
    // The socket is kept in a final field for the life of the interface, and close() shuts it
    // down.
    this.socket = socket;
  }  
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  public final I6lpSocket socket;  
}
