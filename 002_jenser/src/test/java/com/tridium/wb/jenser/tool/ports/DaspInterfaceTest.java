/*
 * Tests JennicDaspSocketInterface: its static routes check, which accepts an IPv6 link-local
 * unicast address and refuses a multicast or IPv4 one, and an interface opened on the serial
 * 6LoWPAN service. The stub socket sends each packet to loopback at the packet's port, so a plain
 * DatagramSocket plays the node.
 */
package com.tridium.wb.jenser.tool.ports;

import static org.junit.Assert.*;

import com.tridium.platJen6lp.serial.BSerialJen6lpPlatformService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

/**
 * The DASP interface over the 6LoWPAN network's socket, which carries datagrams on
 * loopback here.
 */
public class DaspInterfaceTest
{
  @Test public void onlyIpv6UnicastAddressesAreRouted() throws Exception
  {
    assertTrue(JennicDaspSocketInterface.routes(InetAddress.getByName("fe80::11")));
    assertFalse(JennicDaspSocketInterface.routes(InetAddress.getByName("ff02::1")));
    assertFalse(JennicDaspSocketInterface.routes(InetAddress.getByName("127.0.0.1")));
  }

  @Test public void anOpenedInterfaceSendsReceivesAndCloses() throws Exception
  {
    // Set as in ToolServiceTest, before the stubs set up their sockets.
    System.setProperty("os.name", "Windows");
    JennicDaspSocketInterface iface = JennicDaspSocketInterface.open(new BSerialJen6lpPlatformService());
    DatagramSocket node = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    try
    {
      // Addressed to fe80::11, but it reaches the local node because only the packet's port is
      // kept.
      iface.send(new DatagramPacket("hello".getBytes(), 5, InetAddress.getByName("fe80::11"), node.getLocalPort()));
      DatagramPacket got = new DatagramPacket(new byte[16], 16);
      node.receive(got);
      assertEquals("hello", new String(got.getData(), 0, got.getLength()));

      // Replies to the sender address seen on the received packet.
      node.send(new DatagramPacket("back".getBytes(), 4, got.getSocketAddress()));
      DatagramPacket back = new DatagramPacket(new byte[16], 16);
      iface.receive(back);
      assertEquals("back", new String(back.getData(), 0, back.getLength()));

      iface.close();
      // A send after close must fail with an IOException.
      try { iface.send(got); fail(); } catch (IOException e) { }
    }
    finally
    {
      node.close();
    }
  }
}
