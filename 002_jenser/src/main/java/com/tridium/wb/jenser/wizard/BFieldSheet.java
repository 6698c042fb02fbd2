package com.tridium.wb.jenser.wizard;

import java.util.ArrayList;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BFieldSheet is a sheet of field editors, a label and an editor
 * for each property of a component that is not hidden.
 */
public class BFieldSheet
  extends BGridPane
{
////////////////////////////////////////////////////////////////
// Topics and actions
////////////////////////////////////////////////////////////////

  /**
   * Fired when the user changes any field.
   */
  public static final Topic pluginModified = newTopic(0, null);

  /**
   * Fired when the user presses Enter in any field.
   */
  public static final Topic actionPerformed = newTopic(0, null);

  /**
   * Linked from each editor's pluginModified.
   */
  public static final Action fieldModified = newAction(Flags.HIDDEN, null);

  /**
   * Linked from each editor's actionPerformed.
   */
  public static final Action fieldActionPerformed = newAction(Flags.HIDDEN, null);

  public void doFieldModified()
  {
    fire(pluginModified, null, null);
  }

  public void doFieldActionPerformed()
  {
    fire(actionPerformed, null, null);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFieldSheet.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * @param columns number of label and editor pairs in a row
   */
  public BFieldSheet(int columns)
  {
    super(columns * 2);
  }

////////////////////////////////////////////////////////////////
// Load and save
////////////////////////////////////////////////////////////////

  /**
   * Build an editor for each property that is not hidden, by the
   * component's own flags, each editor given the property's facets.
   */
  public void loadValue(BComponent value, Context cx)
  {
    removeAll();
    properties.clear();
    editors.clear();
    this.value = value;

    Property[] props = value.getPropertiesArray();
    for (int i = 0; i < props.length; ++i)
    {
      if ((value.getFlags(props[i]) & Flags.HIDDEN) != 0)
        continue;

      BValue v = value.get(props[i]);
      BWbFieldEditor editor = BWbFieldEditor.makeFor(v, props[i].getFacets());
      editor.loadValue(v, props[i].getFacets());
      linkTo(editor, BWbFieldEditor.pluginModified, fieldModified);
      linkTo(editor, BWbFieldEditor.actionPerformed, fieldActionPerformed);

      add(null, new BLabel(props[i].getName()));
      add(null, editor);
      properties.add(props[i]);
      editors.add(editor);
    }
  }

  /**
   * Save the modified fields back into the loaded component.
   */
  public void saveValue(Context cx)
    throws CannotSaveException, Exception
  {
    saveValue(value, cx);
  }

  /**
   * Save the modified fields into the target.  Every modified field
   * is parsed before any is set, so a field that cannot be saved
   * leaves the target as it was.
   */
  public void saveValue(BComponent target, Context cx)
    throws CannotSaveException, Exception
  {
    BObject[] values = new BObject[editors.size()];
    for (int i = 0; i < values.length; ++i)
    {
      BWbFieldEditor editor = (BWbFieldEditor)editors.get(i);
      if (editor.isModified())
        values[i] = editor.saveValue();
    }

    for (int i = 0; i < values.length; ++i)
    {
      if (values[i] != null)
        target.set((Property)properties.get(i), (BValue)values[i], cx);
    }
  }

////////////////////////////////////////////////////////////////
// Modified
////////////////////////////////////////////////////////////////

  public boolean isModified()
  {
    for (int i = 0; i < editors.size(); ++i)
      if (((BWbFieldEditor)editors.get(i)).isModified())
        return true;
    return false;
  }

  public void setAllModified()
  {
    for (int i = 0; i < editors.size(); ++i)
      ((BWbFieldEditor)editors.get(i)).setModified();
  }

  public void clearModified()
  {
    for (int i = 0; i < editors.size(); ++i)
      ((BWbFieldEditor)editors.get(i)).clearModified();
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private BComponent value;
  private ArrayList properties = new ArrayList();
  private ArrayList editors = new ArrayList();
}
