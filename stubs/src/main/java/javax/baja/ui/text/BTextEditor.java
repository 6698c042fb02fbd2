// Stand-in for the workbench host's javax.baja.ui.text.BTextEditor: edits a text model, with a
// caret and a window of visible lines that scrollToVisible moves. Nothing is painted.
package javax.baja.ui.text;

import javax.baja.ui.BWidget;

public class BTextEditor
  extends BWidget
{
  public BTextEditor(TextModel model, int visibleLines, boolean editable)
  {
    this.model = model;
    this.visibleLines = visibleLines;
    this.editable = editable;
  }

  public TextModel getModel() { return model; }

  public boolean isEditable() { return editable; }

  public TextRenderer getRenderer() { return renderer; }
  public void setRenderer(TextRenderer r) { renderer = r; }

  public Position getCaretPosition() { return caret; }
  public void moveCaretPosition(Position p) { caret = p; }

  public int getVisibleLineCount() { return visibleLines; }

  /**
   * The first visible line.
   */
  public int getTopLine() { return topLine; }

  /**
   * Scrolls as little as it takes to show the position's line.
   */
  public synchronized void scrollToVisible(Position p)
  {
    if (p.line < topLine) topLine = p.line;
    else if (p.line >= topLine + visibleLines) topLine = p.line - visibleLines + 1;
  }

  private final TextModel model;
  private final int visibleLines;
  private final boolean editable;
  private TextRenderer renderer = new TextRenderer();
  private volatile Position caret = new Position(0, 0);
  private int topLine;
}
