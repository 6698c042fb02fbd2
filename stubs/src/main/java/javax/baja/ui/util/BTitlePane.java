// Stand-in for the workbench host's javax.baja.ui.util.BTitlePane: a content widget under a title.
package javax.baja.ui.util;

import javax.baja.ui.BWidget;

public class BTitlePane
  extends BWidget
{
  public static BTitlePane makePane(String title, BWidget content, String key)
  {
    BTitlePane p = new BTitlePane();
    p.title = title;
    p.key = key;
    p.add("content", content);
    return p;
  }

  public String getTitle() { return title; }

  public BWidget getContent() { return (BWidget)get("content"); }

  private String title;
  private String key;
}
