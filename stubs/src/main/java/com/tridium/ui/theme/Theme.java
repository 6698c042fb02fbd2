// Stand-in for the workbench host's look (com.tridium.ui.theme.Theme): the fonts and fills that
// widgets and tables use.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;

public final class Theme
{
  public static WidgetTheme widget() { return widget; }

  public static TableTheme table() { return table; }

  public static class WidgetTheme
  {
    public BBrush getWindowBackground() { return BBrush.make("#ece9d8"); }

    public BFont getBoldText() { return BFont.make("SansSerif", 12, true); }
  }

  public static class TableTheme
  {
    public BFont getCellFont() { return BFont.make("SansSerif", 12, false); }
  }

  private static final WidgetTheme widget = new WidgetTheme();
  private static final TableTheme table = new TableTheme();
}
