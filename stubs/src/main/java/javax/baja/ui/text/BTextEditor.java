// Stand-in for the workbench host's javax.baja.ui.text.BTextEditor: edits a text model of a number
// of visible lines. Nothing is painted, so its caret, renderer and scrolling are not kept.
package javax.baja.ui.text;

import javax.baja.ui.BWidget;

public class BTextEditor
  extends BWidget
{
  public BTextEditor(TextModel model, int visibleLines, boolean editable)
  {
    this.model = model;
    this.visibleLines = visibleLines;
  }

  public TextModel getModel() { return model; }

  public void setRenderer(TextRenderer r) {}

  public void moveCaretPosition(Position p) {}

  public int getVisibleLineCount() { return visibleLines; }

  public void scrollToVisible(Position p) {}

  private final TextModel model;
  private final int visibleLines;
}
