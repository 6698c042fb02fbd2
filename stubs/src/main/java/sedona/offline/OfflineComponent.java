// Stand-in for a component of a Sedona app read from its file (sedona.offline.OfflineComponent):
// its id, its type and its int slots.
package sedona.offline;

import java.util.LinkedHashMap;

import sedona.Int;
import sedona.Slot;
import sedona.Type;
import sedona.Value;

public class OfflineComponent
{
  OfflineComponent(int id, Type type)
  {
    this.id = id;
    this.type = type;
  }

  /**
   * Null when the component has no slot of that name.
   */
  public Slot slot(String name)
  {
    return (Slot)slots.get(name);
  }

  public int getInt(String name)
  {
    return ((Int)get(name)).val;
  }

  public void set(String name, Value v)
  {
    if (slot(name) == null) throw new IllegalArgumentException("No slot " + name + " in " + type);
    values.put(name, v);
  }

  Value get(String name)
  {
    if (slot(name) == null) throw new IllegalArgumentException("No slot " + name + " in " + type);
    return (Value)values.get(name);
  }

  void add(Slot slot, Value v)
  {
    slots.put(slot.name, slot);
    values.put(slot.name, v);
  }

  Slot[] slots()
  {
    return (Slot[])slots.values().toArray(new Slot[slots.size()]);
  }

  public final int id;
  public final Type type;
  private final LinkedHashMap slots = new LinkedHashMap();
  private final LinkedHashMap values = new LinkedHashMap();
}
