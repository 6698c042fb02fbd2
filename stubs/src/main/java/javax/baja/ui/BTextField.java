// Stand-in for the workbench host's javax.baja.ui.BTextField: one line of text. Nothing is
// painted, so its columns, caret and editable state are not kept.
package javax.baja.ui;

import javax.baja.ui.text.Position;
import javax.baja.ui.text.TextModel;

public class BTextField
  extends BWidget
{
  public BTextField(String text, int columns) { model.setText(text); }

  public TextModel getModel() { return model; }

  public String getText() { return model.getText(); }
  public void setText(String v) { model.setText(v); }

  public void setEditable(boolean v) {}

  public void moveCaretPosition(Position p) {}

  private final TextModel model = new TextModel();
}
