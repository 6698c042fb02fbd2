// Stand-in for the 6LoWPAN stack's listener of the coordinator's unsolicited control messages
// (com.tridium.jen6lp.messages.IJenserUnsCtrlMsgListener).
package com.tridium.jen6lp.messages;

public interface IJenserUnsCtrlMsgListener
{
  void unsolicitedCtrlMsgReceived(JenserUnsCtrlMsg msg);
}
