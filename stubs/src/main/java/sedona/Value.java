// Stand-in for a Sedona value (sedona.Value); toString() gives its text in an app.
package sedona;

public abstract class Value
{
}
