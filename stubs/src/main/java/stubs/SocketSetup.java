// Part of the stand-ins, no host class. Runs set os.name=Windows so that the project's code takes
// its Windows path, but the JDK picks its socket options once, by os.name, and has none for
// "Windows" on another system; so the socket options are first loaded under a neutral name.
package stubs;

public final class SocketSetup
{
  public static synchronized void prepare()
  {
    String os = System.getProperty("os.name");
    if (os.startsWith("Windows") && java.io.File.separatorChar == '/')
    {
      System.setProperty("os.name", "stubs");
      try { Class.forName("jdk.net.ExtendedSocketOptions"); }
      catch (ClassNotFoundException e) { }
      finally { System.setProperty("os.name", os); }
    }
  }
}
