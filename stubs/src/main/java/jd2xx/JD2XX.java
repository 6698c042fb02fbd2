// Stand-in for the jd2xx FTDI driver and its USB device: lists the device descriptions given in
// the system property stubs.jd2xx.devices (comma separated) and prints each bit mode set.
package jd2xx;

import java.io.IOException;

public class JD2XX
{
  public static class DeviceInfo
  {
    public String description;
  }

  String[] devices = new String[0];
  String opened;

  public int createDeviceInfoList() throws IOException
  {
    String list = System.getProperty("stubs.jd2xx.devices", "");
    devices = list.length() == 0 ? new String[0] : list.split(",");
    return devices.length;
  }

  public DeviceInfo getDeviceInfoDetail(int index) throws IOException
  {
    if (index < 0 || index >= devices.length)
      throw new IOException("jd2xx: no device " + index);
    DeviceInfo info = new DeviceInfo();
    info.description = devices[index];
    return info;
  }

  public void openByDescription(String description) throws IOException
  {
    String[] listed = System.getProperty("stubs.jd2xx.devices", "").split(",");
    for (int i = 0; i < listed.length; i++)
    {
      if (listed[i].length() > 0 && listed[i].equals(description)) { opened = description; return; }
    }
    throw new IOException("jd2xx: device '" + description + "' not found");
  }

  /**
   * Only prints the mask and mode and changes no device pins, unlike the jd2xx driver, which sets
   * the FTDI chip's bit mode.
   */
  public void setBitMode(int mask, int mode) throws IOException
  {
    if (opened == null) throw new IOException("jd2xx: device not open");
    System.out.println("jd2xx: " + opened + " setBitMode(0x" + Integer.toHexString(mask)
      + ", 0x" + Integer.toHexString(mode) + ")");
  }

  public void close() throws IOException
  {
    opened = null;
  }
}
