// Stand-in for the workbench host's javax.baja.util.ByteArrayUtil: prints a hex dump.
package javax.baja.util;

public final class ByteArrayUtil
{
  public static void hexDump(byte[] b, int off, int len)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; ++i)
    {
      if (i % 16 == 0) sb.append(i == 0 ? "" : "\n").append(String.format("%08x:", off + i));
      sb.append(String.format(" %02x", b[off + i] & 0xff));
    }
    System.out.println(sb);
  }
}
