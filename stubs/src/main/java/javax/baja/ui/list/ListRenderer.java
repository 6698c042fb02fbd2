// Stand-in for the workbench host's javax.baja.ui.list.ListRenderer: paints the items of a list.
// The stand-in list never paints, so its paint methods are only there to be overridden.
package javax.baja.ui.list;

import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;

public class ListRenderer
{
  public void paintItem(Graphics g, Item item) {}

  public void paintItemBackground(Graphics g, Item item) {}

  public String getItemText(Item item) { return String.valueOf(item.value); }

  /**
   * An item of a list.
   */
  public static class Item
  {
    Item(BImage icon, Object value)
    {
      this.icon = icon;
      this.value = value;
    }

    public final BImage icon;
    public final Object value;
    public double height = 18;
  }
}
