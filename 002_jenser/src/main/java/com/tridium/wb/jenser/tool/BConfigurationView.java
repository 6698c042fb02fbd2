/*
 * Workbench view for a tool (`BWbJenserTool`) that shows the tool's state, start/stop and
 * auto-start controls above a table of its ports; selecting a row swaps that port's own editor
 * widget into the lower half of a split pane. `doLoadValue` builds the widgets and links the
 * tool's `stateChanged` topic and the table's `selectionModified` topic to this view's actions,
 * whose `do` methods refresh the icon, commands, table and detail pane. Port editors are created
 * lazily and cached in `portToView` until discarded, and saving is delegated to the selected port.
 * A static `viewLock` flag rejects a second loaded instance until `deactivated` clears it, and the
 * static `lastSelected` row is carried across instances.
 */
package com.tridium.wb.jenser.tool;

import com.tridium.ui.UiEnv;
import com.tridium.ui.theme.Theme;
import com.tridium.wb.jenser.tool.ports.BCoordinatorPort;
import com.tridium.wb.jenser.tool.ports.BDebugPort;
import com.tridium.wb.jenser.tool.ports.BFlasherPort;
import com.tridium.wb.jenser.tool.ports.BUnknownPort;
import com.tridium.wb.jenser.tool.ports.BWbJenserPort;
import com.tridium.workbench.shell.BNiagaraWbShell;

import java.util.HashMap;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BScrollBar;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListController;
import javax.baja.ui.list.ListRenderer;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.tool.BWbService;
import javax.baja.workbench.view.BWbView;

public class BConfigurationView
  extends BWbView
{
  /**
   * Linked to the tool's `stateChanged` topic in `doLoadValue` and handled by
   * `doJenserStateChanged`.
   */
  public static final Action jenserStateChanged = newAction(0, null);
  /**
   * Linked to the port table's `selectionModified` topic in `makePortTable` and handled by
   * `doSelectionModified`.
   */
  public static final Action selectionModified = newAction(0, null);
  /**
   * Fired with the list's event when an entry is chosen in the port-type popup, through the link
   * made in `PortController.buildList`.
   */
  public static final Action listItemSelected = newAction(0, new BWidgetEvent(), null);  

  //region Action "jenserStateChanged"

  /**
   * Invoke the <code>jenserStateChanged</code> action.
   * @see #jenserStateChanged
   */
  public void jenserStateChanged() { invoke(jenserStateChanged,null,null); }

  //endregion Action "jenserStateChanged"

  //region Action "selectionModified"

  /**
   * Invoke the <code>selectionModified</code> action.
   * @see #selectionModified
   */
  public void selectionModified() { invoke(selectionModified,null,null); }

  //endregion Action "selectionModified"

  //region Action "listItemSelected"

  /**
   * Invoke the <code>listItemSelected</code> action.
   * @see #listItemSelected
   */
  public void listItemSelected(BWidgetEvent event) { invoke(listItemSelected,event,null); }

  //endregion Action "listItemSelected"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConfigurationView.class);

  //endregion Type


  public void doJenserStateChanged()
  {
    // Icon and command enablement are recomputed from the tool on every state change, so the start
    // and stop buttons follow the tool rather than their initial state.
    state.setImage( tool.stateToIcon() );
    startMgrCmd.setEnabled( tool.isStartable() );
    stopMgrCmd.setEnabled( tool.isStoppable() );
    // In any state other than running or stopped, the detail pane falls back to the placeholder
    // from `makeEmptyView`; otherwise the table is rebuilt and the remembered row is reselected
    // through `Selection.select`.
    if ( !tool.isToolRunning() && !tool.isStopped() )
    {
      split.setWidget2( makeEmptyView() );
    }
    else
    {
      portModel.updateTable(true);
      portModel.getSelection().select( lastSelected, true );
    }
  }

  public void doSelectionModified()
  {
    // A row of -1 means nothing is selected.
    int row = portModel.getSelection().getRow();

    // unsaved edits of the previous port are discarded
    if ( isModified() )
    {
      portToView.remove( selectedPort );
      clearModified();
    }

    // No selection or no ports both lead to the placeholder and a null `selectedPort`, so
    // `doSaveValue` then saves nothing port-specific.
    if ( row >= 0 && ports().length != 0 )
    {
      // Reselecting the row of the current port keeps its widget in place.
      if ( selectedPort != ports()[row] )
      {
        // The outgoing port is told to unload before the new port's view is fetched or created.
        if ( selectedPort != null )
          selectedPort.unloadView(this);
        selectedPort = ports()[row];
        // Each port's view is built once and then reused from the cache until one of the removals
        // above or in `doListItemSelected` discards it.
        if ( !portToView.containsKey(selectedPort) )
          portToView.put( selectedPort, selectedPort.makeView(this) );
        split.setWidget2( (BWidget)portToView.get(selectedPort) );
      }
    }
    else
    {
      selectedPort = null;
      split.setWidget2( makeEmptyView() );
    }
    // Stored in a static field so `doJenserStateChanged` and the next loaded instance can restore
    // the same row.
    lastSelected = row;
  }

  public void doListItemSelected(BWidgetEvent event)
  {
      // The chosen tag is converted to a `BPortType` with `make(String)`, and the port at the row
      // where the popup was opened gets that type. Its cached view is dropped so the next display
      // builds the editor for the new type.
      PortController controller = (PortController)portModel.getController();
      BList list = controller.list;
      String choice = (String)list.getSelectedItem();

      portToView.remove( portModel.getPort(controller.popupRow) );
      tool.config.changePortType( portModel.getPort(controller.popupRow), BPortType.make(choice) );

      UiEnv.get().closePopup(list);
      // When the changed port is the selected one, clearing `selectedPort` makes the comparison in
      // `doSelectionModified` treat the row as a different port and build a fresh view.
      if ( controller.getSelection().getRow() == controller.popupRow )
        selectedPort = null;
      controller.getSelection().select( controller.popupRow, true );
      portModel.updateTable();
  }

  /**
   * Returns an empty array when the tool has no configuration, so callers can take `length` or
   * index without a null check.
   */
  protected BWbJenserPort[] ports()
  {
    return tool.config == null? new BWbJenserPort[0]:tool.config.getJenserPorts();
  }

  /**
   * Lets a port replace its displayed editor; the widget is cached under the currently selected
   * port and shown at once.
   */
  public void updateCurrentView(BWidget widget)
  {
    portToView.put( selectedPort, widget );
    split.setWidget2( widget );
  }

  protected BWidget makeEmptyView()
  {
    // A running tool gets an empty widget. A failed, unlicensed tool gets the not-licensed text,
    // and every other case gets the not-running message.
    BWidget c = null;
    if ( tool.isToolRunning() )c = new BNullWidget();
    else if ( tool.isFailed() && !tool.licensed )c = new BLabel( lexNotLicensed );
    else c = new BLabel( lexToolNotRunning  );
    // A solid-bordered pane filled with the window background sits inside an inset border with
    // default insets.
    BBorderPane bp = new BBorderPane( c, BBorder.solid );
    bp.setFill( Theme.widget().getWindowBackground() );
    return new BBorderPane( bp, BBorder.inset, BInsets.DEFAULT );

  }

  /**
   * Builds a three-column grid: the state label, a toolbar with the start and stop commands, and
   * the auto-start check box. It stores `state`, `startMgrCmd` and `stopMgrCmd` for
   * `doJenserStateChanged`, and it needs `tool` set because the command constructors read it.
   */
  protected BWidget makeStateView(Context cx)
  {
    BGridPane column = new BGridPane(3);
    column.setHalign(BHalign.left);
    column.add( null, state = new BLabel( tool.stateToIcon(),
                                          tool.getDisplayName(cx) ));

    toolbar = new BToolBar();
    toolbar.add( null, new BSeparator() );
    toolbar.add("start", startMgrCmd = new StartMgr() );
    toolbar.add("stop", stopMgrCmd = new StopMgr() );
    toolbar.add( null, new BSeparator() );
    column.add(null, toolbar );

    column.add( null, new BCheckBox( new MgrAutoStart() ) );
    return new BBorderPane( column, BBorder.solid, BInsets.make(5,5,5,5) );
  }

  protected BWidget makePortTable()
  {
    // `portModel` must exist before `doLoadValue` restores the selection, and the inner classes
    // use it for every row lookup.
    portModel = new PortModel();
    // The custom `Selection` gates row changes, and single selection keeps the detail pane to one
    // port.
    BTable table = new BTable( portModel, new PortController(), new Selection() );
    table.setMultipleSelection(false);
    table.setCellRenderer( new PortCellRenderer() );
    linkTo( table, BTable.selectionModified, selectionModified );
    return BTitlePane.makePane( lexPortName, table, lexPortName.toLowerCase() );
  }

  /**
   * Order matters here. The lock check runs before any field is set, and `tool` is assigned before
   * the state view and port table are built because both read it.
   */
  protected void doLoadValue(BObject data, Context cx)
    throws Exception
  {
    super.doLoadValue( data, cx );

    // only one configuration view may be open at a time
    synchronized( viewLock )
    {
      // A second instance fails here while its `tool` is still null, so its `deactivated` does not
      // clear the lock held by the first instance.
      if ( viewLock.getBoolean() )
        throw new Exception( "You can only have one instance of the Configuration View "
          + "open at a time" );
      viewLock = BBoolean.TRUE;
    }

    tool = (BWbJenserTool)data;
    portToView = new HashMap();

    content = new BEdgePane();
    content.setTop( new BBorderPane( makeStateView(cx), BBorder.inset,
                                    BInsets.make(0,0,2,0) ) );

    split = new BSplitPane( BOrientation.vertical, 20. );
    split.setWidget1( makePortTable() );
    split.setWidget2( makeEmptyView() );

    content.setCenter( split );

    linkTo( tool, BWbJenserTool.stateChanged, jenserStateChanged );
    
    // Restores the row remembered from the previous instance; -1 leaves the table unselected.
    portModel.getSelection().select( lastSelected );
  
    setContent(content);
  }

  protected BObject doSaveValue(BObject data, Context cx)
    throws CannotSaveException, Exception
  {
    // The selected port writes its edits first, then the base view saves.
    if ( selectedPort != null )
      selectedPort.doSaveValue( this, data, cx );
    return super.doSaveValue( data, cx );
  }

  public void deactivated()
  {
    super.deactivated();
    synchronized( viewLock )
    {
      // `tool` is non-null only for an instance that passed the lock check, so only that instance
      // releases the lock.
      if ( tool != null )
        viewLock = BBoolean.FALSE;
    }
    // Remembers the selected row for the next instance.
    if ( portModel != null )
      lastSelected = portModel.getSelection().getRow();
  }

  static {
    // The same icon is returned for every row by `PortModel.getRowIcon`.
    serialPortIcon = BImage.make("module://icons/x16/serialPort.png");
  }

  /**
   * -1 means no row is selected. The value is static, so it is shared by all instances of this
   * view.
   */
  private static int lastSelected = -1;

  private BSplitPane split;
  private BEdgePane content;
  private BLabel state;
  private BToolBar toolbar;
  private Command startMgrCmd;
  private Command stopMgrCmd;
  /**
   * Maps each port to the widget built by its `makeView`, or to a widget passed to
   * `updateCurrentView`.
   */
  private HashMap portToView;

  PortModel portModel;
  BWbJenserTool tool;
  BWbJenserPort selectedPort;

  class StartMgr
    extends Command
  {
    /**
     * Initial enablement is read from the tool here; `doJenserStateChanged` updates it afterwards.
     */
    public StartMgr()
    {
      super( BConfigurationView.this, BConfigurationView.this.getType().getModule(), "cv.cmd.startMgr" );
      this.setEnabled( tool.isStartable() );
    }
    public CommandArtifact doInvoke()
    {
      // Starting is delegated to the workbench service manager; the view reacts through the tool's
      // `stateChanged` link.
      BWbService.getManager().start( tool );
      return null;
    }
  }
  class StopMgr
    extends Command
  {
    public StopMgr()
    {
      super( BConfigurationView.this, BConfigurationView.this.getType().getModule(), "cv.cmd.stopMgr" );
      this.setEnabled( tool.isStoppable() );
    }
    public CommandArtifact doInvoke()
    {
      try
      {
        // `stopAdapters` is true only for the duration of the stop call, and the `finally` block
        // resets it even if the stop throws.
        tool.stopAdapters = true;
        BWbService.getManager().stop( tool );
      }
      finally
      {
        tool.stopAdapters = false;
      }
      return null;
    }
  }
  class MgrAutoStart
    extends ToggleCommand
  {
    /**
     * The check box reflects, and when toggled writes, the manager's auto-start setting for the
     * tool's type rather than for this instance.
     */
    public MgrAutoStart()
    {
      super( BConfigurationView.this, BConfigurationView.this.getType().getModule(), "cv.cmd.mgrAutoStart" );
      this.setSelected( BWbService.getManager().isAutoStart( tool.getType().getTypeInfo() ) );
    }
    public CommandArtifact doInvoke()
      throws Exception
    {
      BWbService.getManager().setAutoStart( tool.getType().getTypeInfo(), isSelected() );
      return null;
    }
  }

  class Selection
    extends TableSelection
  {
    /**
     * A row change goes through only when clearing (negative row), when the row is already
     * selected, or when the shell's `confirmHyperlink` returns true; otherwise the request is
     * dropped and the selection stays put.
     */
    public void select(int row, boolean selected)
    {
      System.out.println("select int, bool");
      if ( row < 0 || isSelected(row) || ((BNiagaraWbShell)getWbShell()).confirmHyperlink() )
        super.select( row, selected );
    }

  }

  /**
   * Opens the port-type popup on a click in the type column, toggles auto-start on a click on its
   * box, and refreshes the table as the mouse crosses cells.
   */
  class PortController
    extends TableController
  {
    public PortController()
    {
    }

    /**
     * A fresh list is built for each popup. Entries are added in ordinal order (unknown 0, adapter
     * 1, debug 2, flasher 3), so `setSelectedIndex(ordinal)` in `cellPressed` lands on the current
     * type. Flasher is offered only for non-coordinator ports.
     */
    private void buildList()
    {
      list = new BList();
      list.setMultipleSelection( false );

      String tag = BPortType.unknown.getTag();
      list.addItem( BImage.make( new BUnknownPort().getIcon() ), tag );

      tag = BPortType.adapter.getTag();
      list.addItem( BImage.make( new BCoordinatorPort().getIcon() ), tag );
      tag = BPortType.debug.getTag();
      list.addItem( BImage.make( new BDebugPort().getIcon() ), tag );
      
      if( !portModel.getPort(popupRow).isCoordinator() )
      {
    	  tag = BPortType.flasher.getTag();
    	  list.addItem( BImage.make( new BFlasherPort().getIcon() ), tag );
      }

      // Hovering selects the item under the mouse, so the highlight follows the pointer.
      list.setController( new ListController() {
        protected final void itemEntered( BMouseEvent evt, int row)
        {
          getSelection().deselectAll();
          getSelection().select(row);
        }});
      list.setRenderer( new ListRenderer() {
        // The icon is drawn at x=4 and centred vertically. The text starts 17 pixels further right
        // with its baseline centred by cell-font metrics; for an 18-pixel item, a font height of
        // 14 and an ascent of 11, y is 2 and the baseline is 13.
        public final void paintItem( Graphics g, Item item  )
        {
          paintItemBackground( g, item );
          double x = 4;
          g.drawImage( item.icon, x, (item.height - item.icon.getHeight())/2);
          String s = getItemText(item);

          x += 17;
          double h = Theme.table().getCellFont().getHeight();
          double a = Theme.table().getCellFont().getAscent();
          double y = (item.height - h)/2.;
          g.setFont( Theme.table().getCellFont());
          g.drawString( s, x, y + a );
        }});
        // Each rebuilt list gets its own link to `listItemSelected`.
        linkTo( list, BList.actionPerformed, listItemSelected );
    }
    /**
     * Row whose type cell opened the popup; `buildList` and `doListItemSelected` read it.
     */
    int popupRow;
    BList list;

    protected void cellEntered( BMouseEvent evt, int row, int col )
    {
      // While the popup is open, hover events are ignored so the table is not refreshed underneath
      // it.
      if ( UiEnv.get().isPopupOpen(list) )return;
      if ( portModel.isTypeCol(col) )getModel().updateTable();
      super.cellEntered( evt, row, col );
    }

    protected void cellExited( BMouseEvent evt, int row, int col )
    {
      if ( UiEnv.get().isPopupOpen(list) )return;
      getModel().updateTable();
      super.cellExited( evt, row, col );
    }

    protected void cellPressed( BMouseEvent evt, int row, int col )
    {
      if ( portModel.isTypeCol(col) )
      {
        // `popupRow` is set before `buildList` because the list contents depend on that row's
        // port.
        popupRow = row;
        buildList();
        list.setSelectedIndex( portModel.getPort(row).getPortType().getOrdinal() );
        BTable table = getTable();
        BScrollBar hbar = table.getHscrollBar();
        BScrollBar vbar = table.getVscrollBar();
        RectGeom cell = table.getCellBounds(row, col);
        // open the type list just below the cell, corrected for scrolling
        double x = cell.x;
        double y = cell.y + cell.height;
        double w = table.getCellWidth(col);
        // Horizontal scroll is subtracted in pixels, vertical scroll in rows times the cell
        // height. For a cell at y=36 of height 18, the popup top is 54; with the vertical bar at 2
        // it becomes 54 - 36 = 18.
        if ( hbar.isVisible() ) x -= hbar.getPosition();
        if ( vbar.isVisible() ) y -= vbar.getPosition()*cell.height;
        list.computePreferredSize();
        UiEnv.get().openPopup( list, getTable(), x, y, w, -1. );
        list.requestFocus();
      }
      else if ( portModel.isAutoStartCell(row,col) )
      {
        RectGeom cell = getTable().getCellBounds(row, col);
        // Pressing between x=2 and x=12 in the cell hits the 10-pixel box drawn by
        // `paintAutoStartCell`. Unknown ports show no box, so for them the press is handled by the
        // base controller.
        double x = evt.getX() - cell.x;
        // toggle only when the check box itself is hit; unknown ports have none
        if ( x > 2 && x < 12 && !portModel.getPort(row).getPortType().equals(BPortType.unknown) )
        {
          BWbJenserPort p = portModel.getPort(row);
          p.setAutoStart( !p.getAutoStart() );
          portModel.updateTable();
        }
        else super.cellPressed( evt, row, col );

      }
      else super.cellPressed( evt, row, col );
    }
  }

  /**
   * Rows exist only while the tool is running. The columns are name, type, auto-start and an
   * untitled fourth, and each value is read from `ports()` on every call.
   */
  class PortModel
    extends TableModel
  {
    public PortModel()
    {
      initCols();
    }

    public int getColumnCount()
    {
      return cols.length;
    }

    public String getColumnName(int col)
    {
      return cols[col];
    }

    public int getRowCount()
    {
      int ret = 0;
      if ( tool.isToolRunning() )ret = ports().length;
      return ret;
    }
    public Object getValueAt(int row, int col)
    {
      Object ret = null;
      BWbJenserPort port = ports()[row];

      switch ( col )
      {
        case 0: ret = port.getPortName(); break;
        case 1: ret = port.getPortType().getTag(); break;
        // Auto-start and the last column have no text; the renderer paints the auto-start box
        // instead.
        case 2: ret = "";break;
        case 3: ret ="";break;
        default: throw new IllegalStateException( "col: " + col  );
      }
      return ret;
    }

    public BWbJenserPort getPort(int row)
    {
      return ports()[row];
    }

    public boolean isPortCol( int col ){ return col == 0; }
    public boolean isTypeCol( int col ){ return col == 1; }
    /**
     * Flasher ports have no auto-start cell, so their column 2 is painted and clicked by default
     * handling.
     */
    public boolean isAutoStartCell( int row, int col )
    {
      return col == 2 && !ports()[row].isFlasher();
    }

    public BImage getRowIcon( int row )
    {
      return serialPortIcon;
    }

    private final void initCols()
    {
        cols =  new String[] { lexPortName, lexPortType, lexAutoStart,""};
      
    }

    private String[] cols;
  }

  class PortCellRenderer
    extends TableCellRenderer
  {
    public double getPreferredCellWidth( Cell cell)
    {
      switch ( cell.column )
      {
        case 2: return 20.;
        // The type column is sized from the adapter tag's width plus room for the icon and the
        // drop-down arrow.
        case 1: return getFont( cell ).width( BPortType.adapter.getTag()) + 20. + 22;
        default: return super.getPreferredCellWidth( cell );
      }
    }

    /**
     * Paint type and auto-start cells specially, all others by default.
     */
    public void paintCell(Graphics g, Cell cell)
    {
      if ( portModel.isTypeCol(cell.column) )paintTypeCell(g,cell);
      else if ( portModel.isAutoStartCell(cell.row,cell.column) )paintAutoStartCell(g,cell);
      else super.paintCell( g, cell );
    }

    public double getCellHeight()
    {
      // Fixed row height; `cellPressed` also relies on the row height to turn vertical scroll rows
      // into pixels.
      return 18.;
    }

    PortCellRenderer()
    {
      super();
    }

    void paintTypeCell(Graphics g, Cell c)
    {
      paintCellBackground( g, c );
      // The cell under the mouse gets a light fill and a darker border, then the brush returns to
      // the cell foreground for the arrow.
      if ( c.row == getController().getMouseOverRow() && c.column == getController().getMouseOverColumn() )
      {
        g.setBrush( mouseFocusBg );
        g.fillRect( 0., 0., c.width, c.height );
        g.setBrush( mouseFocusBorder );
        g.strokeRect( 0., 0., c.width-2, c.height-2);

        g.setBrush( getForeground(c) );
      }

      // small drop-down arrow at the right edge
      double iw = 3;
      // The arrow is three strokes 9 pixels from the right edge, 5, 3 and 1 pixels wide on
      // successive rows, forming a small downward triangle.
      double x = c.width - iw*3;
      double y1 = (c.height-3)/2;
      double y2 = 1.;

      g.strokeLine( x, y1, x+iw+1, y1);
      g.strokeLine( x+1, y1+y2, x+iw, y1+y2);
      g.strokeLine( x+2, y1+y2*2, x+2, y1+y2*2);

      BImage icon = BImage.make( portModel.getPort(c.row).getIcon());
      x = 3.;
      g.drawImage( icon, x, (c.height - icon.getHeight())/2 );

      String s = portModel.getPort(c.row).getPortType().getTag();
      // The text starts after the icon with the same 3-pixel margin on both sides, so with a
      // 16-pixel icon it begins at x=22.
      x = x + icon.getWidth() + x;
      BFont f = getFont(c);
      g.setFont( f );
      // The baseline is placed so the text is centred between ascent and descent.
      g.drawString( s, x, ( c.height + f.getAscent() - f.getDescent() )/2 );
    }
    void paintAutoStartCell(Graphics g, Cell c)
    {
      BWbJenserPort p = portModel.getPort(c.row );
      // Unknown ports get default painting, which shows the empty value, so no box appears.
      if ( p.getPortType().equals(BPortType.unknown) )
      {
        super.paintCell(g,c);
        return;
      }
      paintCellBackground( g, c );
      double x = 2.;
      // For an 18-pixel row, y = 1 + 9 - 5 = 5, so the 10-pixel box spans rows 5 to 15.
      double y = (c.height - 16.)/2;
      y = y + c.height/2 - 5;
      double s = 10.;
      g.setBrush(BColor.black.toBrush());
      g.strokeRect(x,y,s,s);
      if ( p.getAutoStart() )
      {
        // A set auto-start is shown as an X across the box.
        g.strokeLine(x,y,x+s,y+s);
        g.strokeLine(x,y+s,x+s,y);
      }
    }
  }

// region private

private void initLexicon()
{
  // All texts come from this module's lexicon. The not-running and need-wizard texts take the
  // display name of another lexicon entry as a parameter.
  lexAutoStart = lex.getText("autostart");
  lexConnectSettings = lex.getText("connectSettings");
  lexCurrentSettings = lex.getText("currentSettings");
  lexEnablingCoord = lex.getText("enablingCoord");
  lexToolNotRunning = lex.getText("notRunning",new Object[] {lex.getText("WbJenserTool.displayName")});
  lexNeedWizard = lex.getText("needWizard",new Object[] {lex.getText("NewCoordinatorWizard.displayName")});
  lexNotLicensed = lex.getText("notLicensed");
  lexOpeningCoord = lex.getText("openingCoord");
  lexPortName = lex.getText("portName");
  lexPortType = lex.getText("portType");
  lexReadingChannel = lex.getText("readingChannel");
  lexReadingConfig = lex.getText("readingConfig");
  lexReadingPanId = lex.getText("readingPan");
  lexReadingDiag = lex.getText("readingDiag");
  lexRestartCoord = lex.getText("restartCoord");
  lexWritingConfig = lex.getText("writingConfig");
}

  public String lexAutoStart;
  public String lexConnectSettings;
  public String lexCurrentSettings;
  public String lexEnablingCoord;
  public String lexToolNotRunning;
  public String lexNeedWizard;
  public String lexNotLicensed;
  public String lexOpeningCoord;
  public String lexPortName;
  public String lexPortType;
  public String lexReadingChannel;
  public String lexReadingConfig;
  public String lexReadingPanId;
  public String lexReadingDiag;
  public String lexRestartCoord;
  public String lexWritingConfig;


public static final Lexicon lex = Lexicon.make( BConfigurationView.class );

// endregion private

  private static BBoolean viewLock = BBoolean.FALSE;

  /**
   * Lexicon texts are resolved per instance before `doLoadValue`, which uses them for the empty
   * view and the table headers.
   */
  public BConfigurationView()
  {
    initLexicon();
  }

  static final BImage serialPortIcon;
  /**
   * Fill and border brushes for the hovered type cell in `paintTypeCell`.
   */
  static final BBrush mouseFocusBg = BBrush.make( "#ccf" );
  static final BBrush mouseFocusBorder = BBrush.make( "#669" );
}
