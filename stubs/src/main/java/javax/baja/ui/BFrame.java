// Stand-in for the workbench host's javax.baja.ui.BFrame: a window with a title and one content
// widget. open() shows it and sends windowOpened; the user's close is a call of windowClosing. The
// environment (com.tridium.ui.UiEnv) keeps the open windows, front last. Nothing is painted, so
// its icon and sizes are not kept.
package javax.baja.ui;

import com.tridium.ui.UiEnv;

import javax.baja.gx.BImage;
import javax.baja.ui.event.BWindowEvent;

public class BFrame
  extends BWidget
{
  public BFrame() { this(""); }

  public BFrame(String title) { this.title = title; }

  public String getTitle() { return title; }
  public void setTitle(String v) { title = v; }

  public void setContent(BWidget w) { setChild("content", w); }

  public void setIconImage(BImage v) {}

  public void setPreferredSize(double width, double height) {}

  public void setScreenSizeToPreferredSize() {}

  public boolean isOpen() { return open; }

  public void open()
  {
    if (open) return;
    open = true;
    setVisible(true);
    UiEnv.get().windowOpened(this);
    windowOpened(new BWindowEvent());
  }

  public void close()
  {
    if (!open) return;
    open = false;
    setVisible(false);
    UiEnv.get().windowClosed(this);
  }

  public void toFront() { UiEnv.get().toFront(this); }

  public void windowOpened(BWindowEvent event) {}

  /**
   * The user closes the window.
   */
  public void windowClosing(BWindowEvent event) { close(); }

  private volatile boolean open;
  private String title;
}
