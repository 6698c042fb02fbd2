// Stand-in for the workbench host's licence manager. No licence can be had here, so every feature
// check is refused.
package javax.baja.license;

public final class LicenseManager
{
  public void checkFeature(String vendor, String feature)
  {
    throw new FeatureNotLicensedException(vendor + ":" + feature + " is not licensed");
  }
}
