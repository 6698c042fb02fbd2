// Stand-in for the 6LoWPAN stack's node message (com.tridium.jen6lp.messages.PanNodeMsg): a node
// of the PAN joined (type 7) or left (type 8), named by its IPv6 address.
package com.tridium.jen6lp.messages;

public class PanNodeMsg
  extends JenserUnsCtrlMsg
{
  public PanNodeMsg(int type, String ipv6)
  {
    super(type);
    this.ipv6 = ipv6;
  }

  public String getIPv6() { return ipv6; }

  private final String ipv6;
}
