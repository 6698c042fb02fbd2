// Stand-in for the workbench host's refusal of an unlicensed feature.
package javax.baja.license;

public class FeatureNotLicensedException
  extends RuntimeException
{
  public FeatureNotLicensedException(String msg) { super(msg); }
}
