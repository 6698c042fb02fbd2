// Stand-in for the workbench host's UI environment (com.tridium.ui.UiEnv): the open popups, and
// the open windows with the front one last.
package com.tridium.ui;

import java.util.ArrayList;

import javax.baja.ui.BFrame;
import javax.baja.ui.BWidget;

public final class UiEnv
{
  public static UiEnv get() { return env; }

  /**
   * Opens the popup over its owner, at x, y of the owner, w wide and h high (-1: its preferred
   * height).
   */
  public synchronized void openPopup(BWidget popup, BWidget owner, double x, double y, double w, double h)
  {
    popups.remove(popup);
    popups.add(popup);
  }

  public synchronized void closePopup(BWidget popup) { popups.remove(popup); }

  public synchronized boolean isPopupOpen(BWidget popup) { return popups.contains(popup); }

  public synchronized BWidget[] getPopups() { return (BWidget[])popups.toArray(new BWidget[popups.size()]); }

  public synchronized void windowOpened(BFrame w) { windows.add(w); }

  public synchronized void windowClosed(BFrame w) { windows.remove(w); }

  public synchronized void toFront(BFrame w)
  {
    if (windows.remove(w)) windows.add(w);
  }

  public synchronized BFrame[] getWindows() { return (BFrame[])windows.toArray(new BFrame[windows.size()]); }

  private final ArrayList popups = new ArrayList();
  private final ArrayList windows = new ArrayList();
  private static final UiEnv env = new UiEnv();
}
