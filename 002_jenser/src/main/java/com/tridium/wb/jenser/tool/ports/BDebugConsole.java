/*
 * A top-level window that mirrors a debug port's serial output and acts as one of that port's
 * listeners. The constructor fills its console pane with the text the port's embedded console
 * already holds. After that, characters arrive through append and the end of the stream arrives
 * through debugClosed, and both are passed on to the pane. Closing the window marks the pane
 * closed and detaches the window from the port.
 */
package com.tridium.wb.jenser.tool.ports;

import com.tridium.wb.jenser.tool.BConfigurationView;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BFrame;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.text.BTextEditor;

public class BDebugConsole
   extends BFrame
   implements BDebugPort.IDebugListener
{
   public void windowClosing(BWindowEvent event)
   {
      // The pane is marked closed here because the receiver thread notifies only the listeners
      // still in the list when it exits.
      debugClosed();

      // With this reference cleared, PopoutConsole creates a fresh console instead of reshowing
      // this closed one, and out of the port's listeners this one receives nothing more.
      debugPort.floatingConsole = null;
      synchronized(debugPort.listeners) { debugPort.listeners.remove(this); }

      close();
   }

   public void windowOpened(BWindowEvent event)
   {
      toFront();
   }

   public BTextEditor getEditor()
   {
      return console.getEditor();
   }

   public void append(char c)
   {
      console.append(c);
   }

   public Type getType()
   {
      return TYPE;
   }

   public BDebugConsole()
   {
   }


   public BDebugConsole(BDebugPort port)
   {
      super(BConfigurationView.lex.getText("debugConsole", new Object[]
            { port.getPortName() }));

      debugPort = port;

      setIconImage(BImage.make(port.getIcon()));

      console = new BConsolePane();

      setContent(new BBorderPane(console, BBorder.inset, BInsets.DEFAULT));
      // Copies the text the embedded console has already received, so output from before the
      // pop-out still shows in the new window.
      console.setText(debugPort.embeddedConsole.getText());

      setPreferredSize(console.getPreferredWidth(), console.getPreferredHeight());
      setScreenSizeToPreferredSize();
   }

   public void debugClosed()
   {
      console.debugClosed();
   }

   public static final Type TYPE = Sys.loadType(BDebugConsole.class);

    BDebugPort debugPort;
    BConsolePane console;
}
