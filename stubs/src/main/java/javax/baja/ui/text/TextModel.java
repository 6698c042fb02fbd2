// Stand-in for the workbench host's javax.baja.ui.text.TextModel: lines of text, edited at
// positions ('\n' ends a line; the last line has none).
package javax.baja.ui.text;

import java.util.ArrayList;

public class TextModel
{
  public TextModel() { setText(""); }

  /**
   * Inserts the text at the position and gives the position at its end.
   */
  public synchronized Position insert(Position at, String text)
  {
    StringBuffer line = (StringBuffer)lines.get(at.line);
    String tail = line.substring(at.column);
    line.setLength(at.column);
    int n = at.line;
    for (int i = 0; i < text.length(); ++i)
    {
      char c = text.charAt(i);
      if (c != '\n') line.append(c);
      else lines.add(++n, line = new StringBuffer());
    }
    Position end = new Position(n, line.length());
    line.append(tail);
    return end;
  }

  /**
   * Removes the text from start up to end.
   */
  public synchronized void remove(Position start, Position end)
  {
    StringBuffer first = (StringBuffer)lines.get(start.line);
    String tail = ((StringBuffer)lines.get(end.line)).substring(end.column);
    first.setLength(start.column);
    first.append(tail);
    for (int i = end.line; i > start.line; --i) lines.remove(i);
  }

  public synchronized Position getEndPosition()
  {
    return new Position(lines.size() - 1, ((StringBuffer)lines.get(lines.size() - 1)).length());
  }

  public synchronized int getLineCount() { return lines.size(); }

  public synchronized String getText()
  {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < lines.size(); ++i)
      s.append(i == 0 ? "" : "\n").append(lines.get(i));
    return s.toString();
  }

  public synchronized void setText(String text)
  {
    lines.clear();
    lines.add(new StringBuffer());
    insert(new Position(0, 0), text);
  }

  private final ArrayList lines = new ArrayList();
}
