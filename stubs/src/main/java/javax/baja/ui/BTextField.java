// Stand-in for the workbench host's javax.baja.ui.BTextField: one line of text with its caret.
package javax.baja.ui;

import javax.baja.ui.text.Position;
import javax.baja.ui.text.TextModel;

public class BTextField
  extends BWidget
{
  public BTextField(String text, int columns)
  {
    model.setText(text);
    this.columns = columns;
  }

  public TextModel getModel() { return model; }

  public String getText() { return model.getText(); }
  public void setText(String v) { model.setText(v); }

  public int getColumns() { return columns; }

  public boolean isEditable() { return editable; }
  public void setEditable(boolean v) { editable = v; }

  public Position getCaretPosition() { return caret; }
  public void moveCaretPosition(Position p) { caret = p; }

  private final TextModel model = new TextModel();
  private final int columns;
  private boolean editable = true;
  private Position caret = new Position(0, 0);
}
