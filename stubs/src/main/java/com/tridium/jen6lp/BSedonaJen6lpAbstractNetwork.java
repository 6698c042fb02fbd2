// Stand-in for the 6LoWPAN stack's network of a coordinator (com.tridium.jen6lp): it keeps the
// adapter name, pan id, channel, diag level and enabled state; while enabled the reads give back
// the values last set. Asked for the PAN's devices, it tells every registered listener that each
// node named in the setting stubs.pan.nodes (IPv6 addresses, comma separated) has joined.
package com.tridium.jen6lp;

import com.tridium.jen6lp.messages.IJenserUnsCtrlMsgListener;
import com.tridium.jen6lp.messages.PanNodeMsg;

import java.io.IOException;
import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public abstract class BSedonaJen6lpAbstractNetwork
  extends BComponent
{
  public static final Property adapterName = newProperty(0, "", null);
  public String getAdapterName() { return getString(adapterName); }
  public void setAdapterName(String v) { setString(adapterName, v, null); }

  public static final Property panid = newProperty(0, 0, null);
  public int getPanid() { return getInt(panid); }
  public void setPanid(int v) { setInt(panid, v, null); }

  public static final Property channel = newProperty(0, 0, null);
  public int getChannel() { return getInt(channel); }
  public void setChannel(int v) { setInt(channel, v, null); }

  public static final Property diagLevel = newProperty(0, 0, null);
  public int getDiagLevel() { return getInt(diagLevel); }
  public void setDiagLevel(int v) { setInt(diagLevel, v, null); }

  public static final Property enabled = newProperty(0, false, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public abstract void start() throws Exception;

  public abstract void stop() throws Exception;

  public ChopanServer getChopanServer() { return chopanServer; }

  public String getFirmwareVersion() { return "stand-in"; }

  public int readPanid() throws IOException { checkEnabled(); return getPanid(); }

  public int readChannel() throws IOException { checkEnabled(); return getChannel(); }

  public int readDiagLevel() throws IOException { checkEnabled(); return getDiagLevel(); }

  public byte[] readMemory(int address, int length) throws IOException { checkEnabled(); return new byte[length]; }

  public void requestCoordNwkStats() throws IOException { checkEnabled(); }

  public void programCoord() throws IOException { checkEnabled(); }

  public synchronized void registerUnsolictedCtrlMsgListener(IJenserUnsCtrlMsgListener l)
  {
    if (!listeners.contains(l)) listeners.add(l);
  }

  public synchronized void unregisterUnsolicitedCtrlMsgListener(IJenserUnsCtrlMsgListener l)
  {
    listeners.remove(l);
  }

  public void requestPanDevices() throws IOException
  {
    checkEnabled();
    Object[] all;
    synchronized (this) { all = listeners.toArray(); }
    String[] nodes = System.getProperty("stubs.pan.nodes", "").split(",");
    for (int i = 0; i < nodes.length; ++i)
    {
      if (nodes[i].trim().length() == 0) continue;
      for (int j = 0; j < all.length; ++j)
        ((IJenserUnsCtrlMsgListener)all[j]).unsolicitedCtrlMsgReceived(new PanNodeMsg(7, nodes[i].trim()));
    }
  }

  private void checkEnabled() throws IOException
  {
    if (!getEnabled()) throw new IOException("Network on " + getAdapterName() + " is not enabled");
  }

  /**
   * The network's CHoPAN server; nothing here serves CHoPAN, so whether it is enabled is not kept.
   */
  public static class ChopanServer
  {
    public void setEnabled(boolean v) {}
  }

  private final ChopanServer chopanServer = new ChopanServer();
  private final ArrayList listeners = new ArrayList();
}
