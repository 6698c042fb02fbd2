// Stand-in for the Jennic radio module: its ROM boot loader answering on a serial line, here a
// loopback TCP port, with a serial flash chip behind it. The flash is kept while the program runs.
package stubs;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Usage: java stubs.JennicModule PORT [M25P40|M25P10A]
 *
 * Requests: a length byte (payload + 1), the payload (type, fields; addresses 32-bit little-endian)
 * and an XOR checksum seeded with the length byte. Replies are framed the same way: type + 1,
 * a status byte (0 = OK), then data. Frames starting 0x55 0xff (the UART handshake) are taken whole
 * and not answered.
 */
public class JennicModule
{
  static { stubs.SocketSetup.prepare(); }

  //                              name, manufacturer, device, sector size, sectors
  static final Object[][] chips = {
    { "M25P40",  new int[] { 0x20, 0x12, 0x10000, 8 } },
    { "M25P10A", new int[] { 0x20, 0x10, 0x8000,  4 } },
  };

  static final int STATUS_OK = 0;
  static final int STATUS_NOT_SUPPORTED = 0xFF;
  static final int STATUS_CRC_ERROR = 0xFC;
  static final int STATUS_ASSERT_FAIL = 0xFB;

  int port;
  int[] chip;
  byte[] flash;
  ServerSocket server;

  public JennicModule(int port, String chipName)
  {
    this.port = port;
    chip = (int[])chips[0][1];
    for (int i = 0; i < chips.length; i++)
      if (chips[i][0].equals(chipName)) chip = (int[])chips[i][1];
    flash = new byte[chip[2] * chip[3]];
    java.util.Arrays.fill(flash, (byte)0xff);
  }

  public static void main(String[] args) throws Exception
  {
    JennicModule m = new JennicModule(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
    m.start();
    System.out.println("Jennic module listening on 127.0.0.1:" + m.server.getLocalPort()
      + ", flash " + m.chip[3] + " x 0x" + Integer.toHexString(m.chip[2]));
    synchronized (m) { m.wait(); }
  }

  /**
   * Listens on the loopback port (0 picks a free one) and returns the port bound.
   */
  public int start() throws IOException
  {
    server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread("JennicModule")
    {
      public void run()
      {
        while (!server.isClosed())
        {
          try
          {
            Socket s = server.accept();
            try { serve(s.getInputStream(), s.getOutputStream()); }
            catch (IOException e) { }
            finally { s.close(); }
          }
          catch (IOException e) { }
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return server.getLocalPort();
  }

  public void stop() throws IOException
  {
    server.close();
  }

  /**
   * A copy of the flash contents.
   */
  public synchronized byte[] getFlash()
  {
    return (byte[])flash.clone();
  }

  void serve(InputStream rawIn, OutputStream out) throws IOException
  {
    InputStream in = new BufferedInputStream(rawIn);
    while (true)
    {
      int len = next(in);
      int type = next(in);
      if (len == 0x55 && type == 0xff)
      {
        int n = (next(in) << 8) | next(in);
        for (int i = 2; i < n; i++) next(in);
        System.out.println("Jennic module: UART handshake frame of " + n + " bytes");
        continue;
      }
      if (len < 2) continue;
      byte[] req = new byte[len - 1];
      req[0] = (byte)type;
      int crc = len ^ type;
      for (int i = 1; i < req.length; i++) { req[i] = (byte)next(in); crc ^= req[i] & 0xff; }
      if (next(in) != crc) out.write(frame(type + 1, STATUS_CRC_ERROR, new byte[0]));
      else out.write(answer(req));
      out.flush();
    }
  }

  static int next(InputStream in) throws IOException
  {
    int b = in.read();
    if (b < 0) throw new EOFException();
    return b;
  }

  static long addr(byte[] req, int at)
  {
    return (req[at] & 0xffL) | (req[at+1] & 0xffL) << 8 | (req[at+2] & 0xffL) << 16 | (req[at+3] & 0xffL) << 24;
  }

  synchronized byte[] answer(byte[] req)
  {
    int type = req[0] & 0xff;
    byte[] none = new byte[0];
    switch (type)
    {
      case 7:     // bulk erase
        java.util.Arrays.fill(flash, (byte)0xff);
        return frame(8, STATUS_OK, none);
      case 9:     // program: bits can only be cleared
      {
        long a = addr(req, 1);
        int n = req.length - 5;
        if (a + n > flash.length) return frame(10, STATUS_ASSERT_FAIL, none);
        for (int i = 0; i < n; i++) flash[(int)a + i] &= req[5 + i];
        return frame(10, STATUS_OK, none);
      }
      case 11:    // read
      {
        long a = addr(req, 1);
        int n = req[5] & 0xff;
        if (a + n > flash.length) return frame(12, STATUS_ASSERT_FAIL, none);
        byte[] d = new byte[n];
        System.arraycopy(flash, (int)a, d, 0, n);
        return frame(12, STATUS_OK, d);
      }
      case 13:    // sector erase
      {
        int sector = req[1] & 0xff;
        if (sector >= chip[3]) return frame(14, STATUS_ASSERT_FAIL, none);
        java.util.Arrays.fill(flash, sector * chip[2], (sector + 1) * chip[2], (byte)0xff);
        return frame(14, STATUS_OK, none);
      }
      case 15:    // write status register
      case 44:    // select flash type
        return frame(type + 1, STATUS_OK, none);
      case 33:    // run
        System.out.println("Jennic module: run from 0x" + Long.toHexString(addr(req, 1)));
        return frame(34, STATUS_OK, none);
      case 37:    // read flash ID
        return frame(38, STATUS_OK, new byte[] { (byte)chip[0], (byte)chip[1] });
      default:
        return frame(type + 1, STATUS_NOT_SUPPORTED, none);
    }
  }

  static byte[] frame(int type, int status, byte[] data)
  {
    byte[] f = new byte[data.length + 4];
    f[0] = (byte)(data.length + 3);
    f[1] = (byte)type;
    f[2] = (byte)status;
    System.arraycopy(data, 0, f, 3, data.length);
    int crc = 0;
    for (int i = 0; i < f.length - 1; i++) crc ^= f[i];
    f[f.length - 1] = (byte)crc;
    return f;
  }
}
