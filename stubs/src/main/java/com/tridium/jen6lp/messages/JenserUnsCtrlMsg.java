// Stand-in for the 6LoWPAN stack's unsolicited control message of the coordinator
// (com.tridium.jen6lp.messages.JenserUnsCtrlMsg): its message type.
package com.tridium.jen6lp.messages;

public class JenserUnsCtrlMsg
{
  public JenserUnsCtrlMsg(int type)
  {
    this.type = type;
  }

  public int getType() { return type; }

  private final int type;
}
