// Stand-in for the workbench host's javax.baja.ui.pane.BTextEditorPane: a text editor of a number
// of rows and columns, in a fixed-width font of 12.
package javax.baja.ui.pane;

import javax.baja.gx.BFont;
import javax.baja.ui.BWidget;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.text.TextModel;

public class BTextEditorPane
  extends BWidget
{
  public BTextEditorPane(String text, int rows, int columns, boolean editable)
  {
    this.rows = rows;
    this.columns = columns;
    add("editor", new BTextEditor(new TextModel(), rows, editable));
    setText(text);
  }

  public BTextEditor getEditor() { return (BTextEditor)get("editor"); }

  public String getText() { return getEditor().getModel().getText(); }
  public void setText(String text) { getEditor().getModel().setText(text); }

  public double getPreferredWidth() { return font.width("m") * columns; }

  public double getPreferredHeight() { return font.getHeight() * rows; }

  private final int rows;
  private final int columns;
  private static final BFont font = BFont.make("Monospaced", 12, false);
}
