// Stand-in for the workbench host's javax.baja.workbench.fieldeditor.BWbFieldEditor: an editor of
// one simple value. The plain editor holds the text the user types (setText): loadValue shows the
// value (an integer in the facets' radix), saveValue parses the text back into a value of the
// loaded kind, within the facets' min and max. Nothing is painted.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.CannotSaveException;

public class BWbFieldEditor
  extends BWidget
{
  /**
   * Fired when the user changes the text.
   */
  public static final Topic pluginModified = newTopic(0, null);

  /**
   * Fired when the user presses Enter.
   */
  public static final Topic actionPerformed = newTopic(0, null);

  public static BWbFieldEditor makeFor(BObject value)
  {
    return makeFor(value, null);
  }

  /**
   * The editor named by the facet "fieldEditor" when the registry has that type, else the plain
   * editor.
   */
  public static BWbFieldEditor makeFor(BObject value, Context cx)
  {
    BObject spec = cx instanceof BFacets ? ((BFacets)cx).get("fieldEditor") : null;
    Type type = spec == null ? null : Sys.getType(spec.toString());
    if (type != null && type.is(Sys.loadType(BWbFieldEditor.class)))
      return (BWbFieldEditor)type.getInstance();
    return new BWbFieldEditor();
  }

  public final void loadValue(BObject value)
  {
    loadValue(value, null);
  }

  public final void loadValue(BObject value, Context cx)
  {
    this.value = value;
    this.facets = cx instanceof BFacets ? (BFacets)cx : BFacets.NULL;
    if (value instanceof BInteger)
      text = Integer.toString(((BInteger)value).getInt(), radix()).toUpperCase();
    else
      text = value.toString(cx);
    modified = false;
  }

  public final BObject saveValue()
    throws CannotSaveException, Exception
  {
    String s = text.trim();
    if (value instanceof BBoolean)
      return BBoolean.make(Boolean.parseBoolean(s));
    if (!(value instanceof BInteger))
      return BString.make(text);
    int v;
    try
    {
      v = Integer.parseInt(s, radix());
    }
    catch (NumberFormatException e)
    {
      throw new CannotSaveException("Not a number: " + text);
    }
    BObject min = facets.get("min");
    BObject max = facets.get("max");
    if (min != null && v < ((BInteger)min).getInt()) throw new CannotSaveException(text + " is below " + min);
    if (max != null && v > ((BInteger)max).getInt()) throw new CannotSaveException(text + " is above " + max);
    return BInteger.make(v);
  }

  public String getText() { return text; }

  /**
   * The user's typing: the editor becomes modified.
   */
  public void setText(String text)
  {
    this.text = text;
    setModified();
  }

  public boolean isModified() { return modified; }

  public void setModified()
  {
    modified = true;
    fire(pluginModified, null, null);
  }

  public void clearModified() { modified = false; }

  private int radix()
  {
    BObject r = facets.get("radix");
    return r == null ? 10 : ((BInteger)r).getInt();
  }

  private BObject value;
  private BFacets facets = BFacets.NULL;
  private String text = "";
  private boolean modified;
}
