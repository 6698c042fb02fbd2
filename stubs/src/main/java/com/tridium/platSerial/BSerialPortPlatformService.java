// Stand-in for the workbench host's platform serial service
// (com.tridium.platSerial.BSerialPortPlatformService). Its ports are named by the system property
// stubs.serial.ports ("COM1=127.0.0.1:7001,COM2=127.0.0.1:7002"); opening one connects to that
// loopback address, and the port's streams are the connection.
package com.tridium.platSerial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.serial.BSerialBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.serial.PortDeniedException;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSerialPortPlatformService
  extends BComponent
  implements BISerialService
{
  static { stubs.SocketSetup.prepare(); }

  public static final Type TYPE = Sys.loadType(BSerialPortPlatformService.class);
  public Type getType() { return TYPE; }

  public void start()
  {
    checkPropertiesLoaded();
  }

  /**
   * Reads the port names and addresses from stubs.serial.ports.
   */
  public synchronized void checkPropertiesLoaded()
  {
    ports = new LinkedHashMap();
    String list = System.getProperty("stubs.serial.ports", "");
    String[] items = list.split(",");
    for (int i = 0; i < items.length; i++)
    {
      int eq = items[i].indexOf('=');
      if (eq > 0) ports.put(items[i].substring(0, eq).trim(), items[i].substring(eq + 1).trim());
    }
  }

  public synchronized String[] getPortNames()
  {
    if (ports == null) checkPropertiesLoaded();
    return (String[])ports.keySet().toArray(new String[ports.size()]);
  }

  public synchronized String getCurrentOwner(String portName)
  {
    String owner = (String)owners.get(portName);
    return owner == null ? "none" : owner;
  }

  public synchronized BISerialPort openPort(String portName, String owner)
    throws PortDeniedException, IOException
  {
    if (ports == null) checkPropertiesLoaded();
    String addr = (String)ports.get(portName);
    if (addr == null) throw new IOException("No serial port " + portName);
    if (owners.containsKey(portName))
      throw new PortDeniedException(portName + " is owned by " + owners.get(portName));
    int colon = addr.lastIndexOf(':');
    Socket socket = new Socket(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1)));
    socket.setTcpNoDelay(true);
    owners.put(portName, owner);
    return new LinePort(portName, socket);
  }

  synchronized void release(String portName)
  {
    owners.remove(portName);
  }

  /**
   * An open port: the connection to the port's address.
   */
  class LinePort
    implements BISerialPort
  {
    LinePort(String name, Socket socket)
    {
      this.name = name;
      this.socket = socket;
    }

    public InputStream getInputStream() { return in; }

    public OutputStream getOutputStream() throws IOException { return socket.getOutputStream(); }

    public String getOsPortName() { return name; }

    /**
     * Only prints the values, where a real serial port applies them to the line.
     */
    public void setSerialPortParams(BSerialBaudRate baud, BSerialDataBits dataBits, BSerialStopBits stopBits, BSerialParity parity)
    {
      System.out.println(name + ": " + baud + " " + dataBits + " " + stopBits + " parity " + parity);
    }

    /**
     * Ignored here, unlike a real port, which sets its flow control.
     */
    public void setFlowControlMode(BSerialFlowControlMode mode) {}

    public void disableReceiveTimeout() {}

    public synchronized void close()
    {
      if (closed) return;
      closed = true;
      try { socket.close(); } catch (IOException e) {}
      release(name);
      notifyAll();
    }

    synchronized void waitClosed() throws IOException
    {
      try { while (!closed) wait(); }
      catch (InterruptedException e) { throw new InterruptedIOException(name); }
    }

    final String name;
    final Socket socket;
    volatile boolean closed;

    /**
     * Like a serial line, it never ends: when the other side goes away, a read waits until the
     * port is closed. Reads on a closed port throw.
     */
    final InputStream in = new InputStream()
    {
      public int read() throws IOException
      {
        byte[] b = new byte[1];
        read(b, 0, 1);
        return b[0] & 0xff;
      }

      public int read(byte[] b, int off, int len) throws IOException
      {
        if (len == 0) return 0;
        int n = -1;
        try { if (!closed) n = socket.getInputStream().read(b, off, len); }
        catch (IOException e) { }
        if (n > 0) return n;
        waitClosed();
        throw new IOException(name + " is closed");
      }

      public int available() throws IOException
      {
        if (closed) throw new IOException(name + " is closed");
        return socket.getInputStream().available();
      }
    };
  }

  private HashMap ports;
  private final HashMap owners = new HashMap();
}
