// Stand-in for the Sedona environment (sedona.Env): its home folder, the setting sedona.home
// (default user.dir).
package sedona;

import java.io.File;

public class Env
{
  public static final File home = new File(System.getProperty("sedona.home", System.getProperty("user.dir")));
}
