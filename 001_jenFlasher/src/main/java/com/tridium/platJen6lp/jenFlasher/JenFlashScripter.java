/*
 * Builds text scripts of short commands for JenFlasher and runs them over a BiDirPort. A script
 * comes either from a .zip archive or from up to five local files. For an archive, manifest.mf
 * supplies the script entry name, chip, platform and program mode. For local files,
 * sedonaScriptGen places each one in a fixed flash sector whose size depends on the part number.
 * The run* methods generate a script and pass it to invokeJenFlasherWithScript, which feeds it
 * line by line to programTheFlash with an optional ProgressListener. getProgamModeType reads the
 * same manifest to decide how the device enters program mode, and may itself drive it there
 * through JenFlashJd2xx.
 */
package com.tridium.platJen6lp.jenFlasher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//---------------------------------------------
// Generate and invoke script for JenFlasher.

public class JenFlashScripter
{
    /**
     * One-letter type codes written on the "t" line of a generated script, one for each kind of
     * image.
     */
    public static final char svmFiletype = 's';
    public static final char kitsFiletype = 'k';
    public static final char appFiletype = 'a';
    public static final char fb_kitsFiletype = 'K';
    public static final char fb_appFiletype = 'A';

    // Values are fixed, regardless of chip type!
    public static final int svmFlashSector = 0;
    /**
     * sedonaScriptGen turns each sector number into a byte offset by multiplying it by the part's
     * sector size.
     */
    public static final int kitsFlashSector = 2; 
    public static final int appFlashSector = 3;
    public static final int fb_kitsFlashSector = 4; 
    public static final int fb_appFlashSector = 5;

    // program mode types
    public static final int AUTOMATIC    = 'A';
    /**
     * Return codes of getProgamModeType, stored as char values in ints; that method returns only
     * AUTOMATIC or USER_STEP.
     */
    public static final int JENSER_CMD   = 'J';
    public static final int USER_STEP    = 'U';
    
    /**
     * Passes through JenFlasher's write progress so callers can poll it during a run.
     */
    public static int getWriteProgress()
    {
      return JenFlasher.getWriteProgress();
    }
 
    /**
     * Fallback used when the manifest has no program.mode: platforms starting with ZR154 or T2071
     * get "d2xx", and every other platform gets "manual". A null platformStr throws
     * NullPointerException.
     */
    public static String legacyPgmMode(String platformStr)
    {
      if (    platformStr.startsWith("ZR154")
           || platformStr.startsWith("T2071")
         )
        return "d2xx";
      return "manual";
    }
    /**
     * Returns true or throws. A file that does not exist also fails canRead, and maxSize is
     * compared in bytes with the file length.
     */
    public static boolean checkFile(String fileName, int maxSize) throws IOException
    {
 
	java.io.File f = new java.io.File(fileName);

	if (!f.canRead())
	{
	    throw new IOException("ERROR: Cannot read file "+fileName);
	}

	if( f.length() > maxSize)
	{
	    throw new IOException("ERROR: File "+fileName+" exceeds max size "+maxSize);
	}
	
	return true;
    }

  /**
   * The entry name must be exactly manifest.mf. The returned stream reads from the ZipFile opened
   * here, and the caller closes it, which closes the ZipFile too.
   */
  public static InputStream getArchiveManifestStream(String archiveName) throws IOException
  {
    final ZipFile zipFile = new ZipFile(archiveName);
    ZipEntry mfstEntry = zipFile.getEntry("manifest.mf");
    if(mfstEntry == null)
    {
      zipFile.close();
      throw new IOException ("Could not find manifest.mf file in "+archiveName);
    }

    return new java.io.FilterInputStream(zipFile.getInputStream(mfstEntry))
    {
      public void close() throws IOException { zipFile.close(); }
    };
  }
  
  /**
   * Checks only that the archive opens and contains manifest.mf, by opening that stream and
   * closing it at once; any failure reaches the caller as IOException.
   */
  public static boolean checkArchive(String archiveName) throws IOException
  {
    getArchiveManifestStream(archiveName).close();  // throws exception
    return true;
  }
    
  /**
   * A null script becomes IOException. Only a FAILED result from programTheFlash counts as failure.
   */
  public static boolean invokeJenFlasherWithScript(JenFlasher.BiDirPort jif, String scr, ProgressListener progList) 
    throws IOException, JenFlasherException
  {
    if (scr==null)
      throw new IOException("Could not generate script.");

    java.io.BufferedReader inConsole = new java.io.BufferedReader(new java.io.StringReader(scr));

    if (inConsole == null)
        throw new IOException("Could not open JenFlasher console.");

    int retval = -1;
    // Passing false marks a non-interactive run, unlike the launchers, which pass true when
    // reading console input.
    if ((retval = JenFlasher.programTheFlash( jif, inConsole, false, progList )) == JenFlasher.FAILED)
        throw new IOException("JenFlashScripter: JenFlasher returned error ("+retval+").");

	return true;
    }
    
    /**
     * Returns the trimmed text after the first line starting with "# Comment:", or null if no line
     * matches. For example, "# Comment:  v2 build " gives "v2 build". Closing the reader also
     * closes the archive.
     */
    public static String getManifestCommentString(String archiveName) throws IOException
    {

	InputStream mfstStream = null;
	String mfstStr = null;

	System.out.println("Extracting comment string from archive "+archiveName);
	mfstStream = getArchiveManifestStream(archiveName);  // throws exception

	java.io.BufferedReader inConsole = 
	    new java.io.BufferedReader(new java.io.InputStreamReader(mfstStream));

        String nextLine = inConsole.readLine();
	
        while (nextLine != null)
	{
	    if (nextLine.startsWith("# Comment:"))
	    {
		mfstStr = nextLine.substring("# Comment:".length()).trim();
		break;
	    }
	    nextLine = inConsole.readLine();  // will eventually get null
        }
	inConsole.close();
	return mfstStr;
    }

    /**
     * Loads manifest.mf as Properties. program.mode decides if present; otherwise
     * legacyPgmMode(hw.plat) does. "manual" or any unknown value gives USER_STEP, and "d2xx" gives
     * AUTOMATIC. Any exception while loading, including a null hw.plat with no program.mode,
     * becomes an IOException.
     */
    public static int getProgamModeType( String archiveName ) 
        throws IOException
    {
           Properties props = null;
           InputStream mfstStream = null;
           String platformStr = null;
           String programMode = null;  // eg d2xx or manual
           mfstStream = getArchiveManifestStream(archiveName);
           try
           {
               props = new Properties();
               props.load(mfstStream);
               platformStr = props.getProperty("hw.plat");
               programMode = props.getProperty("program.mode");  // eg d2xx or manual
           
               mfstStream.close();
               if (programMode == null)
                 programMode = legacyPgmMode(platformStr);
           }
           catch (Exception e)
           {
               throw new IOException("Could not get props from manifest.mf file in "+archiveName);
           }
       
           if (programMode.equalsIgnoreCase("manual"))    
             return USER_STEP;
           if (programMode.equalsIgnoreCase("d2xx"))
           {
             // Side effect: the device is driven into program mode before AUTOMATIC is returned.
             JenFlashJd2xx.putInProgramMode(JenFlashJd2xx.ZR154_DESCR);
             return AUTOMATIC;
           }
           return USER_STEP;
    }

  /**
   * Same as the overload below, with no ProgressListener.
   */
  public static boolean runFlashScriptFromArchive(JenFlasher.BiDirPort jif, String archiveName) throws IOException
  {
      return runFlashScriptFromArchive( jif, archiveName, null);
  }
    
  public static boolean runFlashScriptFromArchive(JenFlasher.BiDirPort jif, String archiveName, ProgressListener pllist) throws IOException
  {
    String scr = sedonaScriptGenFromArchive( archiveName );
    if ( scr == null )
      return false;
    return invokeJenFlasherWithScript(jif, scr, pllist);
  }
    
  /**
   * The result is a "na <archiveName>" line, then the archive's script entry as it stands, then a
   * jump line to the chip's reset address. The jump line is added only when the mode is not manual
   * and the address is non-negative. For example, fw.zip with reset address 0x80 yields a script
   * ending in "\nj 80\n".
   */
  public static String sedonaScriptGenFromArchive(String archiveName) 
    throws IOException
  {
    InputStream mfstStream = null;
    ZipFile zipFile = null;
    Properties props = null;
    String scriptFileName = null;
    mfstStream = getArchiveManifestStream(archiveName);  // throws exception
    props = new Properties();
    props.load(mfstStream);
    scriptFileName = props.getProperty("scriptfile");
    String chipType = props.getProperty("hw.chip");
    String platformStr = props.getProperty("hw.plat");
    String programMode = props.getProperty("program.mode");  // eg d2xx or manual
    mfstStream.close();

    if (programMode == null)
      programMode = legacyPgmMode(platformStr);

    // The archive is opened again because closing the manifest stream already closed the first
    // ZipFile.
    zipFile = new ZipFile(archiveName);
    InputStream scriptStream = null;
    try
    {
        // A missing entry makes getEntry return null and getInputStream throw; the catch reports
        // the failure under the entry's name.
        scriptStream = zipFile.getInputStream(zipFile.getEntry(scriptFileName));
    }
    catch (Exception e)
    {
        zipFile.close();
        throw new IOException("Could not get entry named "+scriptFileName);
    }
    byte[] fb;
    try { fb = JenFlasher.readAllInput(scriptStream); }
    finally { zipFile.close(); }  // closes scriptStream too
    if (fb == null)
      throw new IOException("Empty script file "+scriptFileName+" in "+archiveName);
      // new String(fb) decodes the bytes with the platform default charset.
      String result = "na " +archiveName + "\n" + new String(fb);
      if (!programMode.equalsIgnoreCase("manual"))   
      {
          int resetAddr = JennicPartNumber.getResetAddr(chipType);
          if (resetAddr >= 0)
            result += "\nj "+Integer.toHexString(resetAddr)+"\n";
      }
      return result;
    }


    /**
     * Same as the overload below, with no ProgressListener.
     */
    public static boolean runFlashScriptWithReset(JenFlasher.BiDirPort jif, 
                                                  String partNumber, 
                                                  String svmFileName, 
                                                  String kitsFileName, 
                                                  String appFileName, 
                                                  String fb_kitsFileName, 
                                                  String fb_appFileName) 
     throws IOException
    {
        return runFlashScriptWithReset(jif, partNumber, svmFileName, kitsFileName, appFileName, fb_kitsFileName, fb_appFileName, null);
    }

    public static boolean runFlashScriptWithReset(JenFlasher.BiDirPort jif, 
                                                  String partNumber, 
                                                  String svmFileName, 
                                                  String kitsFileName, 
                                                  String appFileName, 
                                                  String fb_kitsFileName, 
                                                  String fb_appFileName,
                                                  ProgressListener pllist) 
     throws IOException
    {
      String scr = sedonaScriptGenWithReset(partNumber, svmFileName, kitsFileName, appFileName, fb_kitsFileName, fb_appFileName);
      if ( scr == null )
        return false;
      return invokeJenFlasherWithScript(jif, scr, pllist);
    }
 
    /**
     * Convenience method that adds a j <resetVector> cmd at the end.
     */
    public static String sedonaScriptGenWithReset(String partNumber, 
                                                  String svmFileName, 
                                                  String kitsFileName, 
                                                  String appFileName, 
                                                  String fb_kitsFileName, 
                                                  String fb_appFileName)
    throws IOException
    {
        // The sector script is built first, and a null result is passed through unchanged.
        String scr = sedonaScriptGen(partNumber, svmFileName, kitsFileName, appFileName, fb_kitsFileName, fb_appFileName);
        if (scr != null)
        {
            int resetAddr = JennicPartNumber.getResetAddr(partNumber); 
            if (resetAddr >= 0)
            {
                scr += "j "+Integer.toHexString(resetAddr)+"\n";
            }
// Echoes the added jump line to the console after the script that sedonaScriptGen already printed.
System.out.println("Additional script contents:");
System.out.println("----------------------------------------------------------------");
System.out.print( "j "+Integer.toHexString(resetAddr)+"\n" ); 
System.out.println("----------------------------------------------------------------");
        }
        return scr;
    }
    
    /**
     * Like runFlashScriptWithReset but without the jump line, and with no ProgressListener.
     */
    public static boolean runFlashScript(JenFlasher.BiDirPort jif, 
                                         String partNumber, 
                                         String svmFileName, 
                                         String kitsFileName, 
                                         String appFileName, 
                                         String fb_kitsFileName, 
                                         String fb_appFileName) 
    throws IOException
    {
        return runFlashScript(jif, partNumber, svmFileName, kitsFileName, appFileName, fb_kitsFileName, fb_appFileName, null);
    }

    public static boolean runFlashScript(JenFlasher.BiDirPort jif, 
                                         String partNumber, 
                                         String svmFileName, 
                                         String kitsFileName, 
                                         String appFileName, 
                                         String fb_kitsFileName, 
                                         String fb_appFileName,
                                         ProgressListener pllist) 
    throws IOException
    {
      String scr = sedonaScriptGen(partNumber, svmFileName, kitsFileName, appFileName, fb_kitsFileName, fb_appFileName);
      if ( scr == null )
        return false;
      return invokeJenFlasherWithScript(jif, scr, pllist);
    }
    
    /**
     * Rejects an unsupported part first, through its negative reset address. Each non-null file
     * name is checked against the size limit and adds an n/t/s/z block, in the fixed order svm,
     * kits, app, fb kits, fb app. Only svm also gets kb and cb lines. Null names are skipped, so
     * all-null input yields an empty script.
     */
    public static String sedonaScriptGen(String partNumber, 
                                         String svmFileName, 
                                         String kitsFileName, 
                                         String appFileName, 
                                         String fb_kitsFileName, 
                                         String fb_appFileName)
        throws IOException
    {
        int resetAddr = JennicPartNumber.getResetAddr(partNumber); 
        if ( resetAddr < 0 )  // covers case of unsupported Jennic part
        {
            throw new IOException("Jennic part number '"+partNumber+"' not supported."); 
        }
        int sectorSize = JennicPartNumber.getSectorSize( partNumber ); 

        // Each image must fit in the space its sector leaves after JenFlasher's file header size.
        int maxDownloadBytes = sectorSize - JenFlasher.getFileHdrSize(); 
	String scr = "";

        // svm:
	if( svmFileName != null )
        {
            if( !checkFile( svmFileName, maxDownloadBytes) ) 
            {
                return null;
            }
            scr = scr + "n "+ svmFileName + "\n";
            scr = scr + "t "+ svmFiletype +"\n";
            scr = scr + "kb\n"; 
            scr = scr + "cb\n"; 
            scr = scr + "s "+ svmFlashSector +"\n"; 
            // The z address is the sector number times the sector size, in hex. With a
            // 0x10000-byte sector, svm in sector 0 gives "z 0" and kits in sector 2 gives "z
            // 20000".
            scr = scr + "z "+ Integer.toHexString(svmFlashSector*sectorSize) +"\n";
        }
        
        // kits:
	if( kitsFileName != null )
        {
            if( !checkFile( kitsFileName, maxDownloadBytes) ) 
            {
                return null;
            }
            scr = scr + "n "+ kitsFileName + "\n";
            scr = scr + "t "+ kitsFiletype +"\n";
            scr = scr + "s "+ kitsFlashSector +"\n"; 
            scr = scr + "z "+ Integer.toHexString(kitsFlashSector*sectorSize) +"\n";
        }
        
        // app:
	if( appFileName != null )
        {
            if( !checkFile( appFileName, maxDownloadBytes) ) 
            {
                return null;
            }
            scr = scr + "n "+ appFileName + "\n";
            scr = scr + "t "+ appFiletype +"\n";
            scr = scr + "s "+ appFlashSector +"\n"; 
            scr = scr + "z "+ Integer.toHexString(appFlashSector*sectorSize) +"\n";
        }
        
        // fb kits:
	if( fb_kitsFileName != null )
        {
            if( !checkFile( fb_kitsFileName, maxDownloadBytes) ) 
            {
                return null;
            }
            scr = scr + "n "+ fb_kitsFileName + "\n";
            scr = scr + "t "+ fb_kitsFiletype +"\n";
            scr = scr + "s "+ fb_kitsFlashSector +"\n"; 
            scr = scr + "z "+ Integer.toHexString(fb_kitsFlashSector*sectorSize) +"\n";
        }
        
        // fb app:
	if( fb_appFileName != null )
        {
            if( !checkFile( fb_appFileName, maxDownloadBytes) ) 
            {
                return null;
            }
            scr = scr + "n "+ fb_appFileName + "\n";
            scr = scr + "t "+ fb_appFiletype +"\n";
            scr = scr + "s "+ fb_appFlashSector +"\n"; 
            scr = scr + "z "+ Integer.toHexString(fb_appFlashSector*sectorSize) +"\n";
        }

// Prints the whole script before returning, so the console shows what will be sent.
System.out.println("Script contents will be:");
System.out.println("----------------------------------------------------------------");
System.out.print(scr);
System.out.println("----------------------------------------------------------------");
        return scr;
     
    }   // sedonaScriptGen(String partNumber, String svmFileName, String kitsFileName, String appFileName, String fb_kitsFileName, String fb_appFileName)
  
    /**
     * Callback passed through invokeJenFlasherWithScript to programTheFlash; the overloads without
     * a listener pass null.
     */
    public static interface ProgressListener
    {
      public void taskname(String tn);
      public void progress(int percent);
    }
    
}   // end of Class JenFlashScripter
