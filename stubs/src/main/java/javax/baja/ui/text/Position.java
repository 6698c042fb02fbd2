// Stand-in for the workbench host's javax.baja.ui.text.Position: a line and a column of a text.
package javax.baja.ui.text;

public class Position
{
  public Position(int line, int column)
  {
    this.line = line;
    this.column = column;
  }

  public boolean equals(Object o)
  {
    return o instanceof Position && ((Position)o).line == line && ((Position)o).column == column;
  }

  public int hashCode() { return line * 31 + column; }

  public String toString() { return line + ":" + column; }

  public final int line;
  public final int column;
}
