/*
 * Drives a USB serial adapter, found through the jd2xx library by its device description, through
 * a timed series of CBUS bit-bang writes that puts the attached device into program mode or takes
 * it out again. Each method creates its own JD2XX handle, opens the device by description and
 * issues setBitMode calls separated by 500 ms pauses from JenFlashLauncher.pause. It closes the
 * handle once its sequence is done. The index variants enumerate the devices to find the match,
 * and exitProgramMode(int) checks the description at that index again before touching the device.
 * The string variants skip enumeration and open by name.
 */
package com.tridium.platJen6lp.jenFlasher;

import java.io.IOException;

import jd2xx.JD2XX;

public class JenFlashJd2xx
{
  static final String ZR154_DESCR   = "FT232R USB UART";


  /**
   * Returns the index of the first enumerated device whose trimmed description equals ZR154_DESCR,
   * after running the entry sequence on it, or -1 if none matches. For example, with three devices
   * and a match at index 1, index 2 is never examined.
   */
  static int putInProgramMode() throws IOException
  {
    
    JD2XX jd2xx = new JD2XX();

      //---------------------------------------------------------
      // enumerate devices

    int numDevs = jd2xx.createDeviceInfoList();
    System.out.println("Found "+numDevs+" devices via jd2xx");

    for (int devIndx = 0; devIndx < numDevs; devIndx++) {

      JD2XX.DeviceInfo devInfo = jd2xx.getDeviceInfoDetail(devIndx);

      // The trimmed copy is used only for the comparison; openByDescription gets the untrimmed
      // string exactly as the driver reported it.
      String desc = devInfo.description.trim();

      if (desc.equals(ZR154_DESCR)) {

          jd2xx.openByDescription(devInfo.description);

          // 0x20: CBUS bit-bang mode
          jd2xx.setBitMode(0x80, 0x20);
          jd2xx.setBitMode(0x40, 0x20);

          JenFlashLauncher.pause(500);

          jd2xx.setBitMode(0x88, 0x20);

          JenFlashLauncher.pause(500);

          jd2xx.setBitMode(0x44, 0x20);

          jd2xx.close();
          System.out.println( "\tDevice " + devIndx + " should be in program mode now." ); 

          return devIndx;
      }
    }
    return -1;
  }


  /**
   * Runs the same entry sequence without enumerating, so the caller must pass the exact
   * description. A failed open surfaces as an IOException from the library, and success always
   * returns 0.
   */
  static int putInProgramMode(String descr) throws IOException
  {
      JD2XX jd2xx = new JD2XX();

      jd2xx.openByDescription( descr );
      
      jd2xx.setBitMode(0x80, 0x20);
      jd2xx.setBitMode(0x40, 0x20);

      JenFlashLauncher.pause(500);

      jd2xx.setBitMode(0x88, 0x20);

      JenFlashLauncher.pause(500);

      jd2xx.setBitMode(0x44, 0x20);

      jd2xx.close();
      System.out.println( "\tDevice " + descr + " should be in program mode now." );

      return 0;
  }
  

  /**
   * Enumerates again and confirms that the device at devIndx still carries ZR154_DESCR before
   * running the two-step exit sequence. Returns 0 on success, or -1 with a printed mismatch.
   */
  static int exitProgramMode(int devIndx) throws IOException
  {
      JD2XX jd2xx = new JD2XX();

      // enumerate devices
      jd2xx.createDeviceInfoList();
    
      JD2XX.DeviceInfo devInfo = jd2xx.getDeviceInfoDetail(devIndx);
    
      String desc = devInfo.description.trim();
    
      if (desc.equals(ZR154_DESCR)) {
        jd2xx.openByDescription(devInfo.description);

        jd2xx.setBitMode(0x80, 0x20);
        JenFlashLauncher.pause(500);
        jd2xx.setBitMode(0x88, 0x20);
      
        jd2xx.close();
        System.out.println("\tDevice "+devIndx+" should be out of program mode now.");      
        return 0;
      }
      System.out.println( "Device error: " + desc + " != " + ZR154_DESCR );
      
      return -1;
    }

    static int exitProgramMode(String descr) throws IOException
    {
	JD2XX jd2xx = new JD2XX();

	jd2xx.openByDescription( descr );

	jd2xx.setBitMode(0x80, 0x20);
	JenFlashLauncher.pause(500);
	jd2xx.setBitMode(0x88, 0x20);
	    
	jd2xx.close();
	System.out.println("\tDevice "+descr+" should be out of program mode now.");      
	return 0;
    }
}
