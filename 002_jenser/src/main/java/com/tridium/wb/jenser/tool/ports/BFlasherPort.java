/*
 * Lets the user flash a firmware zip archive onto a device over a serial port, after editing the
 * pan id and RF channel map stored in the archive's sab apps. makeView builds the form, and Browse
 * picks an archive and runs preprocessArchive. preprocessArchive fills panMap with one editor pair
 * per sab that has a suitable PlatformService, seeding the editors from the per-user history file.
 * When the flash button is pressed, FlashCommand.preFlash writes a temporary copy of the archive
 * with the edited slot values and saves the history. AbstractFlashCommand.doInvoke then picks the
 * program mode, opens the serial port, runs the flash script in a progress dialog and closes the
 * port again.
 */
package com.tridium.wb.jenser.tool.ports;

import com.tridium.nsedona.util.ValueUtil;
import com.tridium.platJen6lp.jenFlasher.JenFlashScripter;
import com.tridium.platJen6lp.jenFlasher.JenFlasher;
import com.tridium.ui.theme.Theme;
import com.tridium.wb.jenser.tool.BConfigurationView;
import com.tridium.wb.jenser.tool.BPortType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FileUtil;
import javax.baja.gx.BImage;
import javax.baja.io.BogDecoder;
import javax.baja.io.BogEncoder;
import javax.baja.naming.BOrd;
import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.serial.BSerialBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.serial.PortDeniedException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BProgressDialog;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.CommandEvent;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.file.BFileChooser;
import javax.baja.ui.file.ExtFileFilter;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.BNameMap;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import sedona.Env;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;

public class BFlasherPort
  extends BWbJenserPort
{

//region Type
////////////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BFlasherPort.class);

  public Type getType() { return TYPE; }

//endregion Type
////////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// BWbJenserPort
////////////////////////////////////////////////////////////////

  public BPortType getPortType()
  {
    return BPortType.flasher;
  }

  public boolean isPortRunning()
  {
    // by definition we are not running (flashing)
    return false;
  }

  /**
   * Auto-start always fails for this port type; the serial port is opened by the flash command's
   * doInvoke instead.
   */
  protected void doAutoStart()
    throws Exception
  {
    throw new IllegalStateException("JenFlasher port cannot be auto-start.");
  }

  /**
   * Startup the serial port
   */
  public void startSerialPort()
    throws Exception
  {
    // A repeat call keeps the handle that is already open, so start can be called more than once.
    if (serialPort != null)
    {
      // port is already open
      return;
    }
    try
    {
      // Get the SerialService and lease access to ensure
      // that it is not shutdown while we are warm
      BISerialService service = (BISerialService)Sys.getService(BISerialService.TYPE);
      ((BComponent)service).lease();             // prevent it from being shutdown while we are warm

      // Check to ensure we can open the port
      service.checkPropertiesLoaded();

      // got to open a port to flashing
      try
      {
        // A denied open is rethrown with a message that names the port, so the error dialog says
        // why it failed.
        serialPort = service.openPort(getPortName(), "JenFlasher " + getPortName());
      }
      catch (PortDeniedException e)
      {
        throw new PortDeniedException(getPortName() + " is currently being used by another program");
      }
      if (serialPort == null)
      {
        throw new Exception("Failed to open serial port: " + getPortName());
      }

      // The settings are fixed at 38400 baud, 8 data bits, 1 stop bit and no parity; a failure
      // here reaches the catch below, which closes the port it just opened.
      serialPort.setSerialPortParams(BSerialBaudRate.baud38400, BSerialDataBits.dataBits8,
          BSerialStopBits.stopBit1, BSerialParity.none);
      // No flow control
      serialPort.setFlowControlMode(BSerialFlowControlMode.none);
      // With no receive timeout, reads on this port block until data arrives.
      serialPort.disableReceiveTimeout();
    }
    catch (Exception e)
    {
      // Cleanup after any failure: close what was opened and always clear the field so a later
      // start retries the open; the original error is rethrown, unless close itself threw, in
      // which case that error propagates instead.
      try
      {
        if (serialPort != null)
        {
          serialPort.close();
        }
      }
      catch (Exception e1)
      {
        serialPort = null;

        // can't release the exception with the finally
        // so I have to do this to make the finally do
        // the right thing
        throw e1;
      }
      finally
      {
        serialPort = null;
      }
      throw e;
    }
  }

  /**
   * The field is cleared even when close throws, so the next start opens the port again instead of
   * returning early.
   */
  public void stopSerialPort()
    throws Exception
  {
    try
    {
      if (serialPort != null)
      {
        serialPort.close();
      }
    }
    finally
    {
      serialPort = null;
    }
  }

////////////////////////////////////////////////////////////////
// View
////////////////////////////////////////////////////////////////

  public BWidget makeView(final BConfigurationView viewCtx)
  {
    // Three columns: the firmware label, the read-only archive path and the Browse button.
    BGridPane gridPane = new BGridPane(3);
    gridPane.setValign(BValign.top);
    gridPane.setHalign(BHalign.left);

    gridPane.add(null, new BLabel(Lexicon.make(viewCtx.getType().getModule(), viewCtx.getCurrentContext()).getText("cv.cmd.flash.firmwareLbl")));
    // Only Browse writes this field, so it holds either an empty string or an ord string picked in
    // the chooser.
    gridPane.add(null, archive = new BTextField("", 60));
    archive.setEditable(false);

    BButton browse = new BButton(new Browse(viewCtx));
    browse.setButtonStyle(BButtonStyle.toolBar);
    gridPane.add(null, browse);

    // Two-column pane that preprocessArchive rebuilds each time an archive is chosen.
    panPane = new BGridPane(2);
    panPane.setHalign(BHalign.left);
    panPane.setValign(BValign.top);
    panPane.setRowAlign(BValign.top);
    panPane.setColumnGap(10);

    BFlowPane fp = new BFlowPane();
    fp.setAlign(BHalign.center);

    // Flashing stays disabled until an archive has passed preprocessArchive.
    flash = new FlashCommand(viewCtx);
    fp.add(null, new BButton(flash));
    flash.setEnabled(false);

    BEdgePane p = new BEdgePane();
    p.setTop(new BBorderPane(gridPane));
    p.setCenter(new BBorderPane(panPane));
    p.setBottom(fp);

    return p;
  }

  public BIcon getIcon()
  {
    return icon;
  }

  /**
   * History of edited values as a bog-encoded BNameMap, keyed by zip entry name plus ".panId" or
   * ".rfChanMap", with each value stored as a decimal string.
   */
  private static final File flashHistory = new File(Sys.getUserHome(), "wbJenserFlashHistory.bog");

  class Browse 
    extends Command
  {

////////////////////////////////////////////////////////////////
// Command
////////////////////////////////////////////////////////////////
  
    public CommandArtifact doInvoke() 
      throws Exception
    {      
      // The chooser opens in the default firmware folder when no archive is chosen yet, and
      // otherwise at the current archive.
      ArchiveChooser ac = new ArchiveChooser(getOwner());
      
      String curr = archive.getText();
      
      BOrd b = BOrd.make(curr);
      
      BOrd v;
      
      if( curr.length() == 0 )
        v = ac.show();
      else
        v = ac.show(b);
  
      if( v != null )
      {
        archive.setText(v.toString());
        archive.moveCaretPosition(archive.getModel().getEndPosition());
        // The button reflects the new archive's check; an archive with a decode error or an
        // invalid zip leaves it disabled.
        flash.setEnabled(preprocessArchive());
      }
      // On cancel the archive is not checked again, and the button keeps the result of the last
      // check.
      
      return null;
    }

    /**
     * Rebuilds panPane and panMap for the chosen archive and returns false when the archive is
     * invalid or any sab in it fails to decode.
     */
    protected boolean preprocessArchive()
    {
      try
      {
        // When the file is absent, the history already in memory is kept; when it fails to decode,
        // the history is reset to empty.
        if( flashHistory.exists() && flashHistory.isFile() )
          history = (BNameMap)new BogDecoder(flashHistory).decodeDocument();
      }
      catch(Exception e)
      {
        e.printStackTrace();
        history = BNameMap.DEFAULT;
      }

      boolean ok = true;

      panPane.removeAll();
      panMap.clear();

      ZipFile zip = null;
      try
      {
        // checkArchive runs first; any exception from it or from the scan below replaces the whole
        // pane with a single error row.
        JenFlashScripter.checkArchive(flash.toPath(BOrd.make( archive.getText())));
        
        zip = new ZipFile(flash.toPath(BOrd.make( archive.getText())));

        Enumeration e = zip.entries();
        while( e.hasMoreElements() )
        {
          // open this jar and see if we have any 
          // component documents in it

          ZipEntry entry = (ZipEntry)e.nextElement();
          
          // Only the last path segment is kept for display, for example "apps/main.sab" gives
          // "main.sab".
          String ename[] = TextUtil.splitAndTrim(entry.getName(), '/');
          String fname = ename[ename.length -1];
          
          // only look at sab files for now
          if( !"sab".equals(FileUtil.getExtension(fname)))
            continue;

          boolean foundit = false;
          
          OfflineApp app = null;
          try
          {
            // A sab that cannot be decoded gets an error row and clears ok, but the scan goes on
            // with the other entries.
            app = OfflineApp.decodeAppBinary(zip.getInputStream(entry));
          }
          catch(Exception ex)
          {
            panPane.add(null, new BLabel(BImage.make(BIcon.std("error.png")), fname));
            panPane.add(null, new BLabel(ex.getMessage()));
            ok = false;
            continue;
          }
          
          int maxId = app.maxId();
          sedona.Type platSvcType = app.schema.type("sys::PlatformService");
          
          // Ids run from 0 to maxId inclusive; lookup returns null for unused ids, which are
          // skipped.
          for(int id = 0; id <= maxId; ++id)
          {
            OfflineComponent comp = app.lookup(id);
            if( comp == null )
              continue;

            // The first PlatformService-typed component that has both slots is used; a component
            // of that type lacking either slot is passed over.
            if( comp.type.is( platSvcType ) )
            {
              // check for slots
              if( comp.slot("panId") == null || comp.slot("rfChanMap") == null )
                continue;

              // A value in the history wins over the value in the sab. For example, a key
              // "apps/main.sab.panId" mapped to "4660" shows 4660. A stored value that is not a
              // decimal number throws to the outer catch and marks the whole archive invalid.
              int panIdValue = (history.get(entry.getName() + ".panId") != null)
                ? Integer.parseInt(history.get(entry.getName() + ".panId").getFormat())
                : comp.getInt("panId");

              int rfChanMapValue = (history.get(entry.getName() + ".rfChanMap") != null) 
                ? Integer.parseInt(history.get(entry.getName() + ".rfChanMap").getFormat())
                : comp.getInt("rfChanMap");
                         
              BWbFieldEditor panEditor = BWbFieldEditor.makeFor(BInteger.DEFAULT);
              BWbFieldEditor chanEditor = BWbFieldEditor.makeFor( BInteger.DEFAULT, 
                  BFacets.make("fieldEditor", "jen6lp:RfChannelMapFE"));
              
              // The pan id is edited in hexadecimal, so 4660 is shown as 1234.
              panEditor.loadValue(BInteger.make(panIdValue), BFacets.make("radix", 16));
              
              chanEditor.loadValue(BInteger.make(rfChanMapValue));
              
              BGridPane g = new BGridPane(3);
              g.setHalign(BHalign.left);
              g.setValign(BValign.top);
              g.add(null, new BLabel("Flash "));
              g.add(null, new BLabel(fname, Theme.widget().getBoldText()));
              g.add(null, new BLabel(" with:"));
              
              // With two columns, the header sits in the left column of one row and the editor
              // grid in the right column of the next, which indents the editors.
              panPane.add(null, g);
              panPane.add(null, new BNullWidget());
              
              g = new BGridPane(2);
              g.setHalign(BHalign.left);
              g.setValign(BValign.top);
              g.setRowAlign(BValign.top);
              
              g.add(null, new BLabel("Pan Id"));
              g.add(null, panEditor);
              
              g.add(null, new BLabel("Rf Channel Map"));
              g.add(null, chanEditor);
              
              panPane.add(null, new BNullWidget());
              panPane.add(null, g );
              
              // The key is the full entry name, the same name preFlash looks up when it copies the
              // zip.
              panMap.put(entry.getName(), new PanEntry(panEditor, chanEditor, id, fname));
              
              foundit = true;
              break;
            }
          }

          // A sab without a usable PlatformService only gets an error row; ok stays true, and at
          // flash time that entry is copied unchanged.
          if( !foundit )
          {
            panPane.add(null, new BLabel(BImage.make(BIcon.std("error.png")), fname));
            panPane.add(null, new BLabel(platSvcType+" does not have panId slot"));
          }
        }
      }
      catch(Exception e)
      {
        ok = false;
        
        panPane.removeAll();
        panPane.add(null, new BLabel(BImage.make(BIcon.std("error.png")), "Invalid firmware archive: "+e.getMessage()));
        e.printStackTrace();
      }
      finally
      {
        if( zip != null )
          try
          {
            zip.close();
          }
          catch(Exception ex) { }
      }
      return ok;
    }
  
    public Browse(final BConfigurationView viewCtx)
    {
      super(viewCtx, viewCtx.getType().getModule(), "flasher.browse" );
    }
    
  }

  class FlashCommand
    extends AbstractFlashCommand
  {

////////////////////////////////////////////////////////////////
// AbstractFlashCommand
////////////////////////////////////////////////////////////////

    protected void preFlash()
      throws Exception
    {
      // The base call marks the flash as failed until the worker in doInvoke completes.
      super.preFlash();
      
      // Cleared first so that a copy from an earlier flash is not reused if this one throws.
      flashArchive = BOrd.NULL;
      
      File realArchive = new File( toPath(BOrd.make(archive.getText())) );  
      
      File temp = new File(Sys.getBajaHome(), "temp");
      if( !temp.exists() )
        if(!temp.mkdirs())
          throw new IOException("Could not create temp directory: "+temp);
      
      // The temporary copy gets a name such as "fw-123.zip" in the temp folder under the Baja
      // home, and it is deleted when the VM exits.
      File file = File.createTempFile(FileUtil.getBase(realArchive.getName())+'-', ".zip", temp);
      
      file.deleteOnExit();
      
      // we are going to need to change some stuff in there
      // so we are going to copy

      ZipFile in = new ZipFile(realArchive);
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
      try
      {
        Enumeration e = in.entries();
        while( e.hasMoreElements() )
        {
          // open this jar and see if we have any 
          // component documents in it

          ZipEntry ze = (ZipEntry)e.nextElement();
          
          // add the new archive entry
          out.putNextEntry(new ZipEntry(ze.getName()));
          
          // Entries that preprocessArchive registered are decoded, patched and re-encoded; all
          // other entries are copied byte for byte.
          PanEntry pe = (PanEntry)panMap.get(ze.getName());
          if( pe != null )
          {
            // read it in
            OfflineApp app = OfflineApp.decodeAppBinary(in.getInputStream(ze));

            OfflineComponent comp = app.lookup(pe.platId);

            BInteger pan = null;
            BInteger achannel = null;
            
            try
            {
              // A bad pan id is rethrown with the sab's file name; an error from the channel
              // editor propagates unwrapped.
              pan = (BInteger) pe.panEditor.saveValue();
            }
            catch(CannotSaveException e1)
            {
              throw new CannotSaveException("Invalid pan id for "+pe.name, e1);
            }
            achannel = (BInteger) pe.channelEditor.saveValue();
         
            // History changes stay in memory until every entry has been written and the output is
            // closed; only then are they encoded to the file.
            history = BNameMap.make(history, ze.getName()+".panId", String.valueOf(pan));
            history = BNameMap.make(history, ze.getName()+".rfChanMap", String.valueOf(achannel));
            
            // update the slots
            comp.set("panId", ValueUtil.toSedona(comp.slot("panId").type, pan));
            comp.set("rfChanMap", ValueUtil.toSedona(comp.slot("rfChanMap").type, achannel));
            
            app.encodeAppBinary().writeTo(out);
          }
          else
            FileUtil.pipe(in.getInputStream(ze), out);
        }
        // A copy that cannot be completed must not be flashed, so a failed close propagates.
        out.close();
        BogEncoder be = new BogEncoder(flashHistory);
        be.encodeDocument(history);
        be.close();
      }
      finally
      {
        in.close();
        // This second close only matters on the failure path, and its errors are ignored.
        try { out.close(); } catch(Exception e){}
      }

      // The ord is set only when the copy finished, and doInvoke resolves it back to a local path.
      flashArchive = BFileSystem.INSTANCE.localFileToOrd(file);
    }

    protected BOrd getArchive()
    {
      return flashArchive;
    }

    protected BFlasherPort makeFlasherPort()
    {
      return BFlasherPort.this;
    }

    /**
     * Opens and then closes a coordinator port on the same device, waiting 500 ms while it is
     * open. It returns false after showing an error if the open fails, which makes doInvoke stop
     * without flashing.
     */
    protected boolean putInProgramMode()
      throws Exception
    {
      // first need to open the port with the
      // coordinator port to do it.
      final BCoordinatorPort cportTpl = new BCoordinatorPort(getPortName());
      try
      {
        cportTpl.startSerialPort();
        
        // bit of a delay for that to happen
        Thread.sleep(500);
      }
      catch(Exception e)
      {
        BDialog.error(view, "Flash Error", lex.getText("cv.cmd.flash.failprogmode"), e);
        e.printStackTrace();
        return false;
      }
      finally
      {
        cportTpl.stopSerialPort();
      }
      return true;
    }
    
    /**
     * The done message appears only when the flash worker ran to the end and cleared failed.
     */
    protected void postFlash()
    {
      super.postFlash();
      if(!failed)
        BDialog.message(view, lex.getText("cv.cmd.flash.done"));
    }

    /**
     * Set by preFlash and read through getArchive.
     */
    BOrd flashArchive;
    
    private void init()
    {
      flashArchive = BOrd.NULL;
    }

    public FlashCommand(final BConfigurationView viewCtx)
    {
      super(viewCtx, "cv.cmd.flash");
      init();
    }
    
  }
  
  /**
   * Runs one flash in a fixed order: preFlash, resolve getArchive to a path, handle the archive's
   * program mode, open the flasher port, run the script in a progress dialog, close the port, then
   * postFlash. failed stays true unless the script completes.
   */
  public static abstract class AbstractFlashCommand
    extends Command
  {

    protected void preFlash()
      throws Exception
    {
      failed = true;      
    }

    protected abstract BOrd getArchive();

    protected abstract boolean putInProgramMode()
      throws Exception;
    
    protected abstract BFlasherPort makeFlasherPort()
      throws Exception;
    
    protected void postFlash()
    {
    }

    /**
     * Returns null for a null ord or for any failure to resolve it to a local file; doInvoke
     * treats null as nothing to flash.
     */
    protected String toPath( BOrd ord )
    {
      try
      {
        if( ord.isNull() )
          return null;
        
        final BIFile bifile = (BIFile)ord.get();
        return BFileSystem.INSTANCE.pathToLocalFile(bifile.getFilePath()).getAbsolutePath();
      }
      catch( Exception e )
      {
        return null;
      }
    }
  
    /**
     * preFlash runs outside the try, so its exceptions leave this method before any port is
     * opened.
     */
    public CommandArtifact doInvoke(final CommandEvent event) 
      throws Exception
    {
      preFlash();
      
      // With no archive path, postFlash runs with failed still true, so FlashCommand shows no done
      // message.
      final String archiveStr = toPath(getArchive());
      
      if( archiveStr == null )
      {
        postFlash();
        return null;
      }

      BFlasherPort flasherPortTpl = null;
      
      try
      {
        flasherPortTpl = makeFlasherPort();

        // Only these three modes are handled. Any other mode aborts before the flasher port is
        // opened.
        int mode = JenFlashScripter.getProgamModeType(archiveStr);
        
        switch(mode)
        {
          case JenFlashScripter.AUTOMATIC: break;
          case JenFlashScripter.USER_STEP:
          {
            // The flash goes ahead for any answer other than Cancel. Returning here skips postFlash.
            boolean go = (BDialog.CANCEL != 
              BDialog.open(view, "JenFlasher", lex.getText("cv.cmd.flash.programmode"), BDialog.OK|BDialog.CANCEL, BDialog.WARNING_ICON));
            
            if(!go)
              return null;
            break;
          }
          case JenFlashScripter.JENSER_CMD:
          {
            // If program mode cannot be entered, this returns without running postFlash; the
            // finally block still runs.
            boolean goodProg = putInProgramMode();
            
            if(!goodProg)
              return null;
            
            break;
          }
          
          default:
            throw new IllegalStateException("Unknown program mode");
        }

        // scope for closure
        flasherPortTpl.startSerialPort();
        // The flash script talks to the device through these streams of the open serial port.
        final JenFlasher.BiDirPort biDirPort  = new JenFlasher.BiDirPort(flasherPortTpl.serialPort.getInputStream(), flasherPortTpl.serialPort.getOutputStream(), flasherPortTpl.getPortName()); 
        
        // The worker clears failed only after the script and the two-second wait finish without an
        // exception.
        BProgressDialog.open(view, lex.getText("cv.cmd.flash.label"), new BProgressDialog.Worker() {
          public final void doRun() throws Exception
          {
            JenFlashScripter.ProgressListener pl = new JenFlashScripter.ProgressListener() {

              public final void progress(int percent)
              {
                getDialog().getProgressBar().setValue(percent);
              }

              public final void taskname(String taskname)
              {
                getDialog().getMessageLabel().setText(taskname);
              }
            };

            // disable the button while flashing
            ((BButton)getDialog().get("button")).setEnabled(false);
            
            JenFlashScripter.runFlashScriptFromArchive(biDirPort, archiveStr, pl);
            
            // sleep for 2 seconds before finishing
            Thread.sleep(2000);
            failed = false;
          }
            
          // Cancel does nothing, so the flash always runs to the end or fails.
          public final void doCancel() throws Exception { /* flash can't be canceled */ }
        }
        );
      }
      catch(Exception e)
      {
        // The exception message, when there is one, is added on its own line below the lexicon
        // text.
        String m =  e.getMessage() != null ? "\n"+e.getMessage() : "";
        BDialog.error(view, "Flash Error", lex.getText("cv.cmd.flash.fail")+m, e);
      }
      finally
      {
        // Once makeFlasherPort has returned, this closes the port on every path, including the
        // early returns for Cancel and for a failed program mode.
        flasherPortTpl.stopSerialPort();
      }
      
      postFlash();
      return null;
    }
    
    private void init()
    {
      failed = true;
    }
  
    public AbstractFlashCommand(final BConfigurationView viewCtx, final String lexKey)
    {
      super(viewCtx, viewCtx.getType().getModule(), lexKey);
      init();
      view = viewCtx;
      lex = Lexicon.make(viewCtx.getType().getModule(), viewCtx.getCurrentContext());
    } 

    protected final BConfigurationView view;
    protected final Lexicon lex;
    protected boolean failed;

    
  }

  /**
   * Links one sab entry to its editors: platId is the id of the PlatformService component, and
   * name is the file name used in error messages.
   */
  class PanEntry
  {
    public PanEntry(BWbFieldEditor pan, BWbFieldEditor achannel, int theId, String theName)
    {
      this.panEditor = pan;
      this.channelEditor = achannel;
      platId = theId;
      name = theName;
    }
   
    final BWbFieldEditor panEditor;
    final BWbFieldEditor channelEditor;
    final int platId;
    final String name;
  }
  
  static class ArchiveChooser
  {
    final BWidget owner;

    public BOrd show()
    {
      // The default folder is jennic/firmware under the Sedona home, or the Sedona home itself if
      // that folder is missing.
      File file = new File(new File(Env.home, "jennic"), "firmware");

      if( !file.exists() || !file.isDirectory() )
        file = Env.home;

      return show( BFileSystem.INSTANCE.localFileToOrd(file) );
    }

    public BOrd show(final BOrd current)
    {
      final BFileChooser fc = BFileChooser.makeOpen(owner);

      fc.setCurrentDirectory(current);

      fc.addFilter(new ExtFileFilter("Firmware Archives (*.zip)", "zip"));
      
      fc.setTitle(Lexicon.make(BFlasherPort.class).getText("cv.cmd.flash.firmwareLbl"));
      return fc.show();
    }

    public ArchiveChooser(final BWidget owner)
    {
      this.owner = owner;
    }
    
  }
  
  /**
   * Both constructors share this setup, so panMap and history are never null before the first
   * Browse.
   */
  private final void init()
  {
    panMap = new HashMap();
    history = BNameMap.DEFAULT;
  }
  
  public BFlasherPort()
  {
    init();
  }

  public BFlasherPort(String name)
  {
    super(name);
    init();
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  private BISerialPort serialPort;
  private FlashCommand flash;
  private BTextField archive;
  private BGridPane panPane;
  /**
   * Maps a zip entry name to its PanEntry; Browse fills it and FlashCommand reads it.
   */
  private HashMap panMap;
  private BNameMap history;

  private static final BIcon icon = BIcon.std("lightning.png");
}
