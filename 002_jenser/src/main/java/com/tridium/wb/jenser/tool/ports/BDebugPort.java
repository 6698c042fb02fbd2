/*
 * Opens a named serial port at 115200 baud, 8 data bits, 1 stop bit, no parity and no flow
 * control. It then starts a background thread that reads bytes and hands each one to every
 * registered listener: an embedded console shown in the configuration view and, optionally, a
 * floating console window. makeView opens the port if needed and builds the view. startSerialPort
 * must succeed before anything else touches listeners, because makeView and PopoutConsole lock
 * that list and add to it. The reader thread and the UI code share the list and guard it with its
 * own monitor.
 */
package com.tridium.wb.jenser.tool.ports;

import com.tridium.wb.jenser.tool.BConfigurationView;
import com.tridium.wb.jenser.tool.BPortType;

import java.io.IOException;
import java.io.InputStream;

import javax.baja.gx.BInsets;
import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.serial.BSerialBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Array;

public class BDebugPort
   extends BWbJenserPort
{

   public BPortType getPortType()
   {
      return BPortType.debug;
   }

   public void startSerialPort()
      throws Exception
   {
      // An open port returns at once, so repeated makeView calls reuse one port, one receiver and
      // one listener list.
      if(serialPort != null)
         return;
      try
      {
         BISerialService service = (BISerialService)Sys.getService(BISerialService.TYPE);
         ((BComponent)service).lease();
         service.checkPropertiesLoaded();
         serialPort = service.openPort(getPortName(), "Debug Console " + getPortName());
         serialPort.setSerialPortParams(BSerialBaudRate.baud115200, BSerialDataBits.dataBits8, BSerialStopBits.stopBit1, BSerialParity.none);
         serialPort.setFlowControlMode(BSerialFlowControlMode.none);
         // With no receive timeout, the receiver's read waits for data instead of returning early.
         serialPort.disableReceiveTimeout();
         // The listener list is created each time the port opens, and its elements are typed as
         // IDebugListener. An embedded console made before goes on receiving.
         listeners = new Array(IDebugListener.class);
         if(embeddedConsole != null)
            listeners.add(embeddedConsole);
         // The receiver is built with isAlive already true, so it loops until the flag is cleared,
         // the stream ends or reading fails.
         debugRx = new DebugReceiver();
         debugRx.start();
      }
      catch(Exception e)
      {
         // On failure the receiver is told to stop, the port is closed, its reference is cleared
         // and the error propagates. If close itself throws, that error propagates instead.
         if(debugRx != null)
            debugRx.isAlive = false;
         if(serialPort != null)
            try
            {
               serialPort.close();
            }
            catch(Exception e1)
            {
               serialPort = null;
               throw e1;
            }
         serialPort = null;
         throw e;
      }
   }

   public void stopSerialPort()
      throws Exception
   {
      // The floating window is closed first so it stops being shown. Its reference is cleared so a
      // later pop-out builds a new window.
      if(floatingConsole != null)
      {
         floatingConsole.close();
         floatingConsole = null;
      }
      if(debugRx != null)
      {
         // Clearing the flag does not interrupt a read in progress. The thread checks the flag
         // only before each read, so it ends after the current read returns or fails.
         debugRx.isAlive = false;
         debugRx = null;
      }
      if(serialPort != null)
      {
         serialPort.close();
         serialPort = null;
      }
   }

   protected void doAutoStart()
      throws Exception
   {
      // Autostart opens the port by building the view with no configuration view, so its pop-out
      // command gets a null view.
      makeView(null);
   }

   public boolean isPortRunning()
   {
      return serialPort != null;
   }

   public BWidget makeView(BConfigurationView view)
   {
      try
      {
         startSerialPort();
         // The console is created and registered only on the first call. After a stop and restart,
         // startSerialPort re-adds the existing console to the fresh list, so it is never
         // registered twice.
         if(embeddedConsole == null)
            synchronized(listeners) { listeners.add(embeddedConsole = new BConsolePane()); }
         // Detach the embedded console from the view it was shown in before
         if(embeddedConsole.getParentWidget() != null)
            ((BBorderPane)embeddedConsole.getParentWidget()).setContent(new BNullWidget());
         BGridPane gridPane = new BGridPane(1);
         gridPane.add(null, new BButton(new PopoutConsole(view)));
         BEdgePane edgePane = new BEdgePane();
         edgePane.setCenter(new BBorderPane(embeddedConsole, BBorder.inset, BInsets.DEFAULT));
         edgePane.setBottom(new BBorderPane(gridPane));
         portWidget = edgePane;
      }
      catch(Exception e)
      {
         e.printStackTrace();
         // Any startup failure is shown as a label in place of the view. The port was already
         // closed by startSerialPort.
         return new BLabel("Failed to start debug port: " + e.getMessage());
      }
      return portWidget;
   }

   InputStream getInputStream()
      throws IOException
   {
      return serialPort.getInputStream();
   }

   public BIcon getIcon()
   {
      return icon;
   }

   public Type getType()
   {
      return TYPE;
   }

   public BDebugPort()
   {
   }

   public BDebugPort(String portName)
   {
      super(portName);
   }

    BISerialPort serialPort;
    DebugReceiver debugRx;
    Array listeners;
    BWidget portWidget;
    BConsolePane embeddedConsole;
    BDebugConsole floatingConsole;

   class DebugReceiver extends Thread
   {

      public void run()
      {
         try
         {
            try
            {
               in = owner.serialPort.getInputStream();
               do
               {
                  // The flag is checked once per byte, before the blocking read.
                  if(!isAlive)
                     break;
                  // Each byte is cast straight to char with no charset decoding. Listeners receive
                  // it on this thread, in list order, while the list cannot change. The end of the
                  // stream ends the loop.
                  int b = in.read();
                  if(b < 0)
                     break;
                  char c = (char)b;
                  synchronized(owner.listeners)
                  {
                     for(int i = 0; i < owner.listeners.size(); i++)
                        ((IDebugListener)owner.listeners.get(i)).append(c);
                  }

               } while(true);
            }
            catch(IOException ex)
            {
               // An IOException only ends the loop. Control falls through to the normal cleanup
               // that closes the stream and notifies listeners.
               ex.printStackTrace();
               isAlive = false;
            }
         }
         catch(Throwable throwable)
         {
            if(in != null)
               try
               {
                  in.close();
               }
               catch(Exception e) { }
            synchronized(owner.listeners)
            {
               for(int i = 0; i < owner.listeners.size(); i++)
                  ((IDebugListener)owner.listeners.get(i)).debugClosed();
            }

            throw throwable;
         }
         // A normal exit, from a cleared flag, the end of the stream or an IOException, also closes
         // the stream and notifies every listener.
         if(in != null)
            try
            {
               in.close();
            }
            catch(Exception e) { }
         synchronized(owner.listeners)
         {
            for(int i = 0; i < owner.listeners.size(); i++)
               ((IDebugListener)owner.listeners.get(i)).debugClosed();
         }

      }

      /**
       * Volatile, so a flag cleared by stopSerialPort or startSerialPort on another thread is seen
       * by this thread's loop.
       */
      public volatile boolean isAlive;
      InputStream in;
      final BDebugPort owner;

      private final void markAlive()
      {
         isAlive = true;
      }

      public DebugReceiver()
      {
         // The thread name includes the port name. For a port "COM3", the thread is
         // "DebugReceiver_COM3".
         super("DebugReceiver_" + getPortName());
         this.owner = BDebugPort.this;

         markAlive();
      }
   }

   class PopoutConsole extends Command
   {

      public CommandArtifact doInvoke()
         throws Exception
      {
         // A port has at most one floating window. Later invocations only show and raise it, until
         // windowClosing or stopSerialPort clears the reference.
         if(owner.floatingConsole == null)
         {
            owner.floatingConsole = new BDebugConsole(owner);
            // The window is registered after its constructor copied the embedded text, so it
            // receives only bytes read from then on.
            synchronized(owner.listeners) { owner.listeners.add(owner.floatingConsole); }
            owner.floatingConsole.open();
         }
         owner.floatingConsole.setVisible(true);
         owner.floatingConsole.toFront();
         return null;
      }

      final BDebugPort owner;

      public PopoutConsole(BConfigurationView view)
      {
         super(view, BDebugPort.this.getType().getModule(), "cv.cmd.undock");
         this.owner = BDebugPort.this;

      }
   }

   /**
    * The receiver thread calls append once per byte, in list order, while holding the list's lock.
    * It calls debugClosed on each listener still in the list when it exits.
    */
   public static interface IDebugListener
   {

      public abstract void append(char c);

      public abstract void debugClosed();
   }


   public static final Type TYPE = Sys.loadType(BDebugPort.class);
   /**
    * Also used for the floating window's icon through getIcon.
    */
   private static final BIcon icon = BIcon.make("module://wbSerialJennic/icons/emptyScreen.png");

}
