// Stand-in for the workbench host's javax.baja.sys.BComponent: property values with defaults and
// flags (per instance too), named children, actions invoked through "do" + name, topics fired to
// the actions linked to them, and copies.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class BComponent
  extends BValue
{
  ////////////////////////////////////////////////////////////////
  // Slots
  ////////////////////////////////////////////////////////////////

  public static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(flags, def, facets); }
  public static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  public static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  public static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }

  public static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets); }
  public static Action newAction(int flags, BValue param, BFacets facets) { return new Action(flags, param, facets); }

  public static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets); }

  ////////////////////////////////////////////////////////////////
  // Properties
  ////////////////////////////////////////////////////////////////

  public synchronized BValue get(Property p)
  {
    BValue v = (BValue)values.get(p);
    return v != null ? v : p.def;
  }

  /**
   * This only stores the value: unlike the host, no changed callback runs, and a component value
   * is not given this component as its parent.
   */
  public synchronized void set(Property p, BValue v, Context cx) { values.put(p, v); }
  public void set(Property p, BValue v) { set(p, v, null); }

  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public synchronized int getFlags(Slot s)
  {
    Integer f = (Integer)flags.get(s);
    return f != null ? f.intValue() : s.flags;
  }

  public synchronized void setFlags(Slot s, int f) { flags.put(s, Integer.valueOf(f)); }

  /**
   * Only the slots declared by the class are found here. A child added by add is not a slot,
   * whereas the host makes it a dynamic property.
   */
  public Slot getSlot(String name) { return Sys.loadType(getClass()).getSlot(name); }

  public Property[] getPropertiesArray() { return Sys.loadType(getClass()).getProperties(); }

  ////////////////////////////////////////////////////////////////
  // Children
  ////////////////////////////////////////////////////////////////

  /**
   * A property's value by name, else the child of that name, else null.
   */
  public synchronized BValue get(String name)
  {
    Slot s = getSlot(name);
    if (s instanceof Property) return get((Property)s);
    return (BValue)children.get(name);
  }

  public synchronized void add(String name, BValue v)
  {
    for (int n = children.size(); name == null; ++n)
      if (!children.containsKey("child" + n)) name = "child" + n;
    // A name already in use throws IllegalArgumentException here, where the host throws
    // DuplicateSlotException.
    if (children.containsKey(name) || getSlot(name) != null)
      throw new IllegalArgumentException("Duplicate name: " + name);
    children.put(name, v);
    adopt(v);
  }

  public synchronized void set(String name, BValue v)
  {
    Slot s = getSlot(name);
    if (s instanceof Property) { set((Property)s, v); return; }
    if (!children.containsKey(name)) throw new IllegalArgumentException("No slot: " + name);
    children.put(name, v);
    adopt(v);
  }

  public synchronized void remove(BValue v)
  {
    Iterator it = children.values().iterator();
    while (it.hasNext())
      if (it.next() == v) { it.remove(); if (v instanceof BComponent) ((BComponent)v).parent = null; return; }
  }

  public synchronized void remove(String name)
  {
    BValue v = (BValue)children.get(name);
    if (v != null) remove(v);
  }

  /**
   * The children that are instances of the class, as an array of that class.
   */
  public synchronized BValue[] getChildren(Class cls)
  {
    ArrayList list = new ArrayList();
    Iterator it = children.values().iterator();
    while (it.hasNext())
    {
      Object o = it.next();
      if (cls.isInstance(o)) list.add(o);
    }
    return (BValue[])list.toArray((Object[])Array.newInstance(cls, list.size()));
  }

  public synchronized String[] getChildNames()
  {
    return (String[])children.keySet().toArray(new String[children.size()]);
  }

  public BComponent getParent() { return parent; }

  private void adopt(BValue v)
  {
    if (v instanceof BComponent)
    {
      ((BComponent)v).parent = this;
    }
  }

  ////////////////////////////////////////////////////////////////
  // Actions, topics and links
  ////////////////////////////////////////////////////////////////

  /**
   * Calls the method "do" + the action's name, with the argument (or the action's default one)
   * when the method takes one; then invokes the actions linked to this action.
   */
  public BValue invoke(Action action, BValue arg, Context cx)
  {
    if (action.name == null) Sys.loadType(getClass()).getSlots();
    String m = "do" + Character.toUpperCase(action.name.charAt(0)) + action.name.substring(1);
    if (arg == null) arg = action.param;
    Method[] methods = getClass().getMethods();
    Object ret = null;
    for (int i = 0; i < methods.length; ++i)
    {
      if (!methods[i].getName().equals(m)) continue;
      try
      {
        ret = methods[i].getParameterTypes().length == 0 ? methods[i].invoke(this) : methods[i].invoke(this, new Object[] { arg });
      }
      catch (InvocationTargetException e)
      {
        if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
        if (e.getCause() instanceof Error) throw (Error)e.getCause();
        throw new RuntimeException(e.getCause());
      }
      catch (IllegalAccessException e)
      {
        throw new IllegalStateException(e.toString());
      }
      break;
    }
    fireLinks(action, arg, cx);
    return ret instanceof BValue ? (BValue)ret : null;
  }

  public void fire(Topic topic, BValue event, Context cx) { fireLinks(topic, event, cx); }

  /**
   * From now on, firing sourceSlot on source invokes the action targetSlot on this component.
   */
  public void linkTo(BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    // The link is kept in these lists, not added as a link child as the host does, so
    // getChildNames and newCopy never show it.
    synchronized (source.links) { source.links.add(new Object[] { sourceSlot, this, targetSlot }); }
    synchronized (linkSources) { linkSources.add(source); }
  }

  /**
   * Drops every link to this component's actions, as the host does when it leaves the host's tree.
   */
  public void unlinkAll()
  {
    Object[] sources;
    synchronized (linkSources) { sources = linkSources.toArray(); linkSources.clear(); }
    for (int i = 0; i < sources.length; ++i)
    {
      ArrayList links = ((BComponent)sources[i]).links;
      synchronized (links)
      {
        for (Iterator it = links.iterator(); it.hasNext(); )
          if (((Object[])it.next())[1] == this) it.remove();
      }
    }
  }

  private void fireLinks(Slot slot, BValue event, Context cx)
  {
    Object[] all;
    synchronized (links) { all = links.toArray(); }
    for (int i = 0; i < all.length; ++i)
    {
      Object[] link = (Object[])all[i];
      if (link[0] == slot) ((BComponent)link[1]).invoke((Action)link[2], event, cx);
    }
  }

  ////////////////////////////////////////////////////////////////
  // Misc
  ////////////////////////////////////////////////////////////////

  /**
   * A copy of the property values, flags and children; links and parent are not copied.
   */
  public BValue newCopy(boolean exact)
  {
    BComponent c = (BComponent)Sys.loadType(getClass()).getInstance();
    synchronized (this)
    {
      Iterator it = values.keySet().iterator();
      while (it.hasNext())
      {
        Property p = (Property)it.next();
        c.values.put(p, ((BValue)values.get(p)).newCopy(exact));
      }
      c.flags.putAll(flags);
      it = children.keySet().iterator();
      while (it.hasNext())
      {
        String n = (String)it.next();
        c.children.put(n, ((BValue)children.get(n)).newCopy(exact));
        c.adopt((BValue)c.children.get(n));
      }
    }
    return c;
  }

  /**
   * This does nothing here, whereas the host subscribes the component for a while so that a remote
   * proxy's values are brought up to date.
   */
  public void lease() {}

  public String getDisplayName(Context cx)
  {
    // The host names a component after its slot in the parent; this gives the lexicon text for the
    // type name, or else that name itself.
    return javax.baja.util.Lexicon.make(getClass()).getText(getType().getTypeName() + ".displayName", getType().getTypeName());
  }

  private final HashMap values = new HashMap();
  private final HashMap flags = new HashMap();
  private final LinkedHashMap children = new LinkedHashMap();
  private final ArrayList links = new ArrayList();
  private final ArrayList linkSources = new ArrayList();
  private BComponent parent;
}
