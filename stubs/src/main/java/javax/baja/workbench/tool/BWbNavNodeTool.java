// Stand-in for the workbench host's javax.baja.workbench.tool.BWbNavNodeTool: a tool that lives
// once per workbench; make(spec) gives that one instance.
package javax.baja.workbench.tool;

import java.util.HashMap;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWbNavNodeTool
  extends BWbTool
{
  public static synchronized BWbNavNodeTool make(String typeSpec)
  {
    BWbNavNodeTool tool = (BWbNavNodeTool)instances.get(typeSpec);
    if (tool == null)
    {
      Type type = Sys.getType(typeSpec);
      if (type == null) throw new IllegalArgumentException("Unknown type: " + typeSpec);
      tool = (BWbNavNodeTool)type.getInstance();
      instances.put(typeSpec, tool);
    }
    return tool;
  }

  private static final HashMap instances = new HashMap();
}
