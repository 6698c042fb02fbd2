// Stand-in for the workbench host's javax.baja.ui.util.BTitlePane: a content widget under a title;
// nothing is painted, so only the content is kept.
package javax.baja.ui.util;

import javax.baja.ui.BWidget;

public class BTitlePane
  extends BWidget
{
  public static BTitlePane makePane(String title, BWidget content, String key)
  {
    BTitlePane p = new BTitlePane();
    p.add("content", content);
    return p;
  }

  public BWidget getContent() { return (BWidget)get("content"); }
}
