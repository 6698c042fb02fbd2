// Stand-in for a Sedona slot (sedona.Slot): its name and type.
package sedona;

public class Slot
{
  public Slot(String name, Type type)
  {
    this.name = name;
    this.type = type;
  }

  public final String name;
  public final Type type;
}
