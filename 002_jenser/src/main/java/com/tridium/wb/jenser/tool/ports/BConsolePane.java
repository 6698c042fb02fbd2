package com.tridium.wb.jenser.tool.ports;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.text.Position;
import javax.baja.ui.text.Segment;
import javax.baja.ui.text.TextModel;
import javax.baja.ui.text.TextRenderer;

public class BConsolePane extends BTextEditorPane  implements BDebugPort.IDebugListener{
   
       /**
       * Maximum number of lines to keep inside the model.
       */
      public int getMaxLines() { return getInt(maxLines); }
      public void setMaxLines(int v) { setInt(maxLines, v, null); }
      public static final Property maxLines = newProperty(0, 500, null);

   @Override
public Type getType() 
   {
       return TYPE;
   }

    /**
     * Inserts one character at the end of the model, wraps at 80 columns, drops the oldest lines
     * once the count exceeds maxLines, and starts the auto-scroll thread the first time the text
     * outgrows the visible area.
     */
    public void append(char c)
   {
       // ignore carriage returns, only '\n' ends a line
       if(c == '\r')
       {
           return;
       }

       // insert a new line if necessary, unless the character itself ends the line
       String s = model.getEndPosition().column >= 80 && c != '\n'?"\n"+c:""+c;
       Position cp = model.insert(model.getEndPosition(), s);
       editor.moveCaretPosition( cp );

       // if we have inserted a new line, check if we need to trim
       if (c == '\n')
       {
         int lines = model.getLineCount();
         int max   = getMaxLines();
         if (lines > max)
         {
            // extract text starting from offset 0
           Position ps = new Position(0, 0);
           
           // set 'pe' to the start of the first line kept, we end up with 'max' lines, the last one empty
           Position pe = new Position(lines - max, 0);
           
           // get rid of first few extra lines 
           editor.getModel().remove(ps, pe);
         }
       }

       // scroll is never cleared here, so at most one thread is ever started per pane, even after
       // debugClosed has stopped it.
       if (scroll == null && editor.getVisibleLineCount() < model.getLineCount())
       {
          scroll = new AutoScroll();
          scroll.start();
       }
       
       // mark model as dirty so auto scroll will work
       dirty = true;
   }

   /**
    * Polls every sleep interval and scrolls to the end only when append has marked the model
    * dirty, so bursts of characters cause one scroll per interval instead of one per character.
    */
   class AutoScroll extends Thread
   {
       public AutoScroll()
       {
           super("AutoScroll");
       }

       @Override
	public void run()
       {
          while (isAlive == true)
          {
             // if there were updates since the last scroll, scroll to the end
             if (dirty && Clock.ticks() - lastUpdate >  sleep)
             {
                editor.scrollToVisible(editor.getModel().getEndPosition());
                lastUpdate = Clock.ticks();
                dirty = false;
             }

             try { Thread.sleep(sleep); } catch(Exception e) {}
          }
       }

       public volatile boolean isAlive = true;
       long lastUpdate = 0;
       long sleep      = 1000; // 1 sec
    }

   public BConsolePane()
   {
       this("", ROWS, COLS, false);
   }

   public BConsolePane(String text, int rows, int columns, boolean editable)
   {
        super(text, rows, columns, editable);
        init();
        
        editor = getEditor();
        editor.setRenderer(  
                new TextRenderer()
                {
        		public final BBrush getBackground()
                    {
                       return BColor.blanchedAlmond.toBrush();
                    }

                    public final BBrush getForeground(Segment segment)
                    {
                    return BColor.black.toBrush();
                    }
                }
        
        );
        
        model  = editor.getModel();        
   }

   BTextEditor editor;
   TextModel   model;
   volatile boolean dirty;
   
   AutoScroll scroll;
   
   ///////////////////////////////////////////////////////////////////////////
   //Defaults
   ///////////////////////////////////////////////////////////////////////////

   private static final int COLS = 85;
   private static final int ROWS = 30;

   /**
    * Starts dirty so the first pass of the scroll thread scrolls to the end.
    */
   private final void init() { dirty = true; }

  /**
   * Only signals the thread; it exits after its current sleep, up to one second later.
   */
  public void debugClosed()
  {
    if (this.scroll != null) {
      this.scroll.isAlive = false;
    }
  }

   public static final Type TYPE = Sys.loadType(BConsolePane.class);
}
