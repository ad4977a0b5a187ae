/*
 * Shows database tables as figures in a GEF graphical viewer. Except in the reference view type, a
 * SWT table sits beside the viewer: each of its columns is a chosen table column, and its rows
 * hold that column's settings. Tables arrive by paste, drop or load. Their catalog data is read by
 * VisualExecuteJob background jobs. This editor listens to all jobs, and done() turns each
 * finished job into a TableCreateCommand run on the UI thread. Clone drags become column inserts
 * through a command stack listener. toXMLString and fromXML convert the model to and from XML,
 * isDirty compares current XML with a saved snapshot, and getSQLCmds turns columns, tables and
 * joins into SQL.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.internal.TableMaxDB;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.ui.forms.BorderPainter;
import com.sap.sdb.tools.ui.repository.access.RepositoryAccess;
import com.sap.sdb.tools.ui.resources.ResourceTransfer;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ChooseConnectionAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ExecuteSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.action.ExportSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.action.JoinPropertiesAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.IndexColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBColumn;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBIndex;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSynonym;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBTable;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBView;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.SQLExecuteResource;
import com.sap.sdb.tools.ui.sqlstudio.editor.ToolsTextCellEditor;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit.ColumnEditPart;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit.TableEditPart;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.edit.VisualEditPartFactory;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.Join;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.TablesContainer;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.VisualTable;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.CloneCommand;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.DeleteCommand;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.JoinCommand;
import com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.model.commands.TableCreateCommand;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.MouseWheelHandler;
import org.eclipse.gef.MouseWheelZoomHandler;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStackEvent;
import org.eclipse.gef.commands.CommandStackEventListener;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.CopyTemplateAction;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.actions.MatchHeightAction;
import org.eclipse.gef.ui.actions.MatchWidthAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The main editor for Visual SQL.
 * It shows the tables in a GEF viewer with zooming and, except for the
 * reference view, the selected columns in a table beside it.
 */
public class VisualSQLEditor extends GraphicalEditor
implements IJobChangeListener
{
  /**
   * Modifier key that the mouse-move listener reports as held so that GEF drags clone parts; the
   * static block below sets its final value when the class loads.
   */
  static int CLONE_KEY = SWT.CONTROL;
  /**
   * Picks ALT when SWT reports the carbon platform and CONTROL on every other platform, before any
   * editor instance reads the key.
   */
  static
  {
    if(SWT.getPlatform().equals("carbon")) //$NON-NLS-1$
    {
      CLONE_KEY = SWT.ALT;
    }
    else
    {
      CLONE_KEY = SWT.CONTROL;
    }
  }

  /**
   * Element and attribute names shared by toXMLString and fromXML; renaming one makes files
   * written earlier load with defaults for that value.
   */
  private static final String XML_VISUALSQL_ELEMENT = "VisualSQL";  //$NON-NLS-1$
   
  /**
   * Each ColOrder element carries one entry of the column table's display order, including the
   * label column's index 0.
   */
  private static final String XML_VISUAL_ORDER = "ColOrder";  //$NON-NLS-1$
   
  private static final String XML_EDITOR_TYPE = "EditorType";  //$NON-NLS-1$

  private static final String XML_SCHMEMA_NAME = "Schema";  //$NON-NLS-1$
   
  private static final String XML_TABLE_NAME = "Table";  //$NON-NLS-1$

  private static final String XML_REPLACE_EXISTING_VIEW = "ReplaceExistingView";  //$NON-NLS-1$

  private static final String XML_CHECK_ON_INSERT_UPDATE = "CheckOnInsertUpdate";  //$NON-NLS-1$

  public static String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.VisualSQLEditor";  //$NON-NLS-1$

  /** This is the root of the editor's model. */
  private TablesContainer m_tablesContainer;
  /** The customized Outline page. */
  private TablesOutlinePage m_outlinePage;
  
  /**
   * Owning form editor. Its own parent, cast to VisualSQLEditorFrame in several methods, holds the
   * dirty flag, schema and table name, view options and part name.
   */
  private VisualSQLFormEditor m_parent;
  /**
   * Scrolled host of the column table, created only when the editor type is not the reference
   * view.
   */
  private ScrolledComposite m_scrollConfig;
  /**
   * Column 0 holds the row labels and is never moved or deleted; every later column carries a
   * VisualColumn as data, and SQL and XML are both built from these columns.
   */
  private Table m_visualColumnsTable;
  private TableViewer m_visualColumnsTableViewer;
  /**
   * Text editors shared by all columns; they are handed to the viewer only while an edit starts
   * and removed again right after.
   */
  private CellEditor[] m_cellEditors = null;
  /**
   * Cursor over the column table. Its cell decides which column deleteColumn removes and which
   * cell an edit opens.
   */
  private TableCursor m_cursor;
  /**
   * Index 0 is the header of the label column and 1 to 4 are row labels; the reference view builds
   * only the Synonym, Visible and Predicate rows.
   */
  private static final String[] m_columnRows = { "Field", "Synonym", "Visible", "Order", "Predicate" };  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
  /**
   * Pixels per character when sizing a column header, so a header "T1.ID" of 5 characters gets 40
   * pixels.
   */
  private static final int ONE_CHAR_WIDTH = 8;
  /**
   * Item indices in the column table, where row 0 is Synonym. In the reference view the item at
   * ROW_ORDER is the Predicate row.
   */
  private static final int ROW_VISIBLE = 1;
  private static final int ROW_ORDER = 2;
  private static final int MAX_COLUMNS = 1000;
  /**
   * A new table figure is 150 by 200 pixels. The X and Y defaults also serve as fallback positions
   * and as the base of the reference layout.
   */
  private static final int DEFAULT_TABLE_WIDTH = 150;
  private static final int DEFAULT_TABLE_HEIGHT = 200;
  private static final int DEFAULT_TABLE_X_POS = 50;
  private static final int DEFAULT_TABLE_Y_POS = 25;
  /**
   * Column properties built by createCellEditors; only the label column and the column being
   * edited get an entry.
   */
  private String[] m_columnProps = null;
  /**
   * XML snapshot taken at init, load and successful save. isDirty compares current XML with it. A
   * failed save sets it to "", and since toXMLString never returns an empty string, the editor
   * then stays dirty outside the reference view.
   */
  private String m_dirtyBuffer;
  private ResourceTransferDropTargetListener m_resourceTransferDropTargetListener;
  /**
   * Metadata of the current connection. addReferences returns early while it is null, so
   * references are resolved only after setDataBaseMetaData has run.
   */
  private DatabaseMetaData m_databaseMetaData;
  /**
   * Handler activations for zoom in and out; dispose deactivates them on the same service.
   */
  private IHandlerActivation m_zoomOutActivation;
  private IHandlerActivation m_zoomInActivation;
  private IHandlerService m_handlerService;
  /**
   * A custom <code>paste</code> action that takes its appearance from the
   * workbench paste action and pastes tables from the clipboard.
   */
  public class PasteAction 
    extends Action
  {
    /**
     * Builds a throwaway workbench paste action for the window only to copy its key binding,
     * command id, texts and images, so this action looks and binds like the normal paste.
     */
    protected PasteAction() 
    {

      ActionFactory.IWorkbenchAction dummy = ActionFactory.PASTE.create(
        VisualSQLEditor.this.getSite().getWorkbenchWindow());

      setAccelerator(dummy.getAccelerator());
      setActionDefinitionId(dummy.getActionDefinitionId());
      setDescription(dummy.getDescription());
      setDisabledImageDescriptor(dummy.getDisabledImageDescriptor());
      setId(dummy.getId());
      setImageDescriptor(dummy.getImageDescriptor());
      setText(dummy.getText());
      setToolTipText(dummy.getToolTipText());
    }

    /**
     * Paste of table resources is done by the editor itself; see paste().
     */
    public void run()
    {
      VisualSQLEditor.this.paste();
    }
  }

  /**
   * A custom <code>delete</code> action
   */
  private class DeleteAction 
    extends Action
  {

    protected DeleteAction(String text, ImageDescriptor image) 
    {
      super(text, image);
    }

    /**
     * Removes the column table column under the cursor.
     */
    public void run()
    {
      VisualSQLEditor.this.deleteColumn();
    }
  }
  
  /**
   * A custom <code>Load</code> action.
   */
  protected class LoadAction 
    extends Action
  {

    public static final String ID = "com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.LoadAction";  //$NON-NLS-1$

    /**
     * The ampersand marks L as the mnemonic of the menu text.
     */
    protected LoadAction() 
    {

      super("&Load");  //$NON-NLS-1$

      setId(ID);
    }

    public void run()
    {
      VisualSQLEditor.this.load();
    }
  }

  /**
   * Constructor. Registers this editor as job change listener.
   */
  private VisualSQLEditor()
  {
    Job.getJobManager().addJobChangeListener(this);
  }

  /**
   * Returns true only if the editor has an SQL session and the table comes from the same node,
   * database name and user name as that session. A missing session is always reported; a mismatch
   * is reported only when withWarning is set. A UM_Exception while reading names is logged and
   * yields false.
   */
  protected boolean checkSession(ITableMaxDB table, boolean withWarning)
  {
    if(getParent().getSQLSession() == null)
    {
      getParent().logConsoleError(Resources.getString("No_Valid_SQL_Session"));  //$NON-NLS-1$
      return false;
    }
    UM_DatabaseSession databaseSession = table.getDatabaseSession();
    UM_DatabaseMaxDB db = databaseSession.getDatabaseMaxDB();
    try
    {
      if(getParent().getSQLSession().getDatabase().getNodeName().equals(db.getNodeName())
          && getParent().getSQLSession().getDatabase().getName().equals(db.getName())
          && getParent().getSQLSession().getConnectionKey().getUserName().equals(databaseSession.getConnectionKey().getUserName()))
      {
        return true;
      }
      if(withWarning)
      {
        getParent().logConsoleError(Resources.getString("Only_Tables_From_Database") + " " +  //$NON-NLS-1$  //$NON-NLS-2$
            getParent().getSQLSession().getDatabase().getNodeName() + ":" + getParent().getSQLSession().getDatabase().getName() + " " + Resources.getString("Can_Be_Pasted"));  //$NON-NLS-1$  //$NON-NLS-2$
      }
      return false;
    }
    catch(UM_Exception ex)
    {
      getParent().logConsoleError(Resources.getString("ErrorText_3"));  //$NON-NLS-1$
      SQLStudioLog.getLogger().error(Resources.getString("ErrorText_3"),ex); //$NON-NLS-1$        
      return false;
    }
  }

  /**
   * Reads IResource arrays placed on the clipboard with ResourceTransfer and adds each ITableMaxDB
   * among them. The first table from another database stops the loop; tables added before it stay.
   * Other resource types are skipped but still count in the index used for the offset.
   */
  protected void paste()
  {
    Clipboard clipboard=new Clipboard(null);
    Object data=clipboard.getContents(ResourceTransfer.getInstance());
    if(data instanceof IResource[])
    {
      IResource[] resources=(IResource[])data;
      for(int i = 0; i < resources.length; i++)
      {
        if(resources[i] instanceof ITableMaxDB)
        {
          ITableMaxDB table=(ITableMaxDB)resources[i];
          if(!checkSession(table, true))
          {
            clipboard.dispose();
            return;
          }
          // Each table is shifted 20 pixels right and down per array index, so the third resource
          // lands 40 pixels away from the mouse pointer.
          Point cursor=Display.getDefault().getCursorLocation();
          // The toDisplay and toControl pair cancel each other, so pt stays the pointer's display
          // position plus the offset, for example (440, 340) for index 2 with the pointer at (400,
          // 300). addTable expects display coordinates and converts them itself.
          Point pt=getGraphicalViewer().getControl().toDisplay(i*20+cursor.x, i*20+cursor.y);
          pt=getGraphicalViewer().getControl().toControl(pt.x, pt.y);
          addTable(table,new org.eclipse.draw2d.geometry.Point(pt.x,pt.y), false);
        }
      }
    }
    // The clipboard is disposed on both exits, the early return above and this normal end.
    clipboard.dispose();
  }
  /**
   * Stops job notifications first so no done() callback reaches a disposed editor, then releases
   * the zoom handler activations, then lets GraphicalEditor dispose the viewer.
   */
  public void dispose()
  {
    Job.getJobManager().removeJobChangeListener(this);
    if(m_handlerService != null)
    {
      if(m_zoomInActivation != null)
      {
        m_handlerService.deactivateHandler(m_zoomInActivation);
      }
      if(m_zoomOutActivation != null)
      {
        m_handlerService.deactivateHandler(m_zoomOutActivation);
      }
    }
    super.dispose();
  }
  
  /**
   * Cursor column 0 is the label column, so only columns from 1 on can be removed. The removed
   * column drops out of SQL and XML at once, because both read the table. The change goes around
   * the command stack, so only the dirty flag records it.
   */
  public void deleteColumn()
  {
    if(m_cursor.getColumn() < 1)
    {
      return;
    }
    TableColumn tc=m_visualColumnsTable.getColumn(m_cursor.getColumn());
    tc.dispose();
    getParent().getParent().setDirty(true);
  }
  
  /**
   * Chains to the private constructor so the job listener is registered before the parent is
   * stored.
   */
  public VisualSQLEditor(VisualSQLFormEditor parent)
  {
    this();
    m_parent=parent;
  }
  /**
   * Closes this editor.
   */
  protected void closeEditor(boolean save) 
  {
    getSite().getPage().closeEditor(this, save);
  }
  /**
   * Marks the editor dirty when the command stack changes.
   */
  public void commandStackChanged(EventObject event)
  {
    // Any command stack change marks the outer frame dirty before GraphicalEditor updates its own
    // actions.
    getParent().getParent().setDirty(true);
    super.commandStackChanged(event);
  }  

  /**
   * Override to set context menu, zooming, parts and initial models.
   */
  protected void configureGraphicalViewer()
  {
    // Sets up zoom, the edit part factory and the context menu. The root edit part stores its
    // ZoomManager as a viewer property. loadProperties reads that property, so it must run after
    // setRootEditPart.
    super.configureGraphicalViewer();
    ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer)getGraphicalViewer();
    ScalableRootEditPart root = new ScalableRootEditPart();
    List<String> zoomLevels = new ArrayList<String>(3);
    // Besides the numeric zoom levels, the zoom list offers fit-all, fit-width and fit-height
    // entries.
    zoomLevels.add(ZoomManager.FIT_ALL);
    zoomLevels.add(ZoomManager.FIT_WIDTH);
    zoomLevels.add(ZoomManager.FIT_HEIGHT);
    root.getZoomManager().setZoomLevelContributions(zoomLevels);
    IAction zoomIn = new ZoomInAction(root.getZoomManager());
    IAction zoomOut = new ZoomOutAction(root.getZoomManager());
    getActionRegistry().registerAction(zoomIn);
    getActionRegistry().registerAction(zoomOut);
   
    // Handlers are activated on the frame's editor site, because the key bindings of a nested
    // editor are served by the site of the editor that holds it.
    m_handlerService = getParent().getParent().getEditorSite().getService(
        IHandlerService.class);
    if(m_handlerService != null)
    {
      m_zoomInActivation = m_handlerService.activateHandler(
          zoomIn.getActionDefinitionId(), new ActionHandler(zoomIn));
      m_zoomOutActivation = m_handlerService.activateHandler(
          zoomOut.getActionDefinitionId(), new ActionHandler(zoomOut));
    }
    viewer.setRootEditPart(root);
    // The factory receives the editor type, so edit parts can differ between the reference view
    // and the other types.
    viewer.setEditPartFactory(
        new VisualEditPartFactory(((VisualSQLEditorInput)getEditorInput()).getEditorType()));
    ContextMenuProvider provider = new VisualContextMenuProvider(
        this, viewer, false);
    viewer.setContextMenu(provider);
    // The menu is registered under the class name, so contributions to that id appear in the
    // viewer's context menu.
    getSite().registerContextMenu(getClass().getName(), provider, viewer);
    loadProperties();
  }
  
  /**
   * Create the graphical viewer and, except for the reference view, the
   * table of selected columns.
   * @param parent  Parent composite where the Viewers should be created
   */
  protected void createGraphicalViewer(Composite parent)
  {
    // The reference view gets only the graphical viewer. Every other type splits the area into the
    // viewer and the column table.
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()==VisualSQLEditorInput.VisualRefAction)
    {
      super.createGraphicalViewer(parent);
    }
    else
    {
      parent.setLayout(new GridLayout());
      // Horizontal sash: the viewer is created first and sits left; the scrolled column table sits
      // right.
      SashForm sashHorizontal=new SashForm(parent,SWT.HORIZONTAL|SWT.V_SCROLL);
      sashHorizontal.setLayoutData(new GridData(GridData.FILL_BOTH));
      super.createGraphicalViewer(sashHorizontal);
      m_scrollConfig=new ScrolledComposite(sashHorizontal,SWT.HORIZONTAL|SWT.V_SCROLL);
      m_scrollConfig.setExpandHorizontal(true);
      m_scrollConfig.setExpandVertical(true);

      // Toolkit widgets keep the column table styled like the surrounding form pages.
      Composite tableContainer = getParent().getToolkit().createComposite(m_scrollConfig);
      
      GridLayout gridLayoutMain=new GridLayout();
      gridLayoutMain.numColumns=1;
      tableContainer.setLayout(gridLayoutMain);
      m_scrollConfig.setContent(tableContainer);
      int style = SWT.SINGLE|SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
      m_visualColumnsTable = getParent().getToolkit().createTable(tableContainer,style);

      m_visualColumnsTable.setLinesVisible(true);
      m_visualColumnsTable.setHeaderVisible(true);
      m_visualColumnsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
      
      // Builds the label column, the rows and the cell cursor before any listener below can touch
      // the table.
      drawDescriptionColumn();
  
      // Weights 3 to 1 give the viewer three quarters of the width and the column table one
      // quarter.
      sashHorizontal.setWeights(new int[] { 3, 1 });

      // Every mouse move over the viewer sends the edit domain a made-up key event for CLONE_KEY.
      // While the pointer's y is greater than the top of the column table's scrolled composite,
      // or while CLONE_KEY itself is held (under GTK a held modifier repeats no key event, so the
      // released state sent here would end a real clone drag), the key counts as pressed;
      // otherwise it counts as released. That key is the clone modifier
      // of GEF's drag tracker, so drags made while it is "pressed" yield a CloneCommand. The
      // command stack listener in initializeGraphicalViewer turns that command into new columns.
      getGraphicalViewer().getControl().addMouseMoveListener(
          new MouseMoveListener()
          {
            public void mouseMove(MouseEvent e)
            {
              // The fake event copies widget, time, position and state from the mouse event; only
              // keyCode is forced to CLONE_KEY.
              Event et=new Event();
              et.keyCode=CLONE_KEY;
              et.button=e.button;
              et.data=e.data;
              et.display=e.display;
              et.stateMask=e.stateMask;
              et.time=e.time;
              et.widget=e.widget;
              et.x=e.x;
              et.y=e.y;
              KeyEvent ev=new KeyEvent(et);
              if(e.y>m_scrollConfig.getBounds().y || (e.stateMask & CLONE_KEY) != 0)
              {
                getEditDomain().keyDown(ev, getGraphicalViewer());
              }
              else
              {
              	getEditDomain().keyUp(ev, getGraphicalViewer());
              }
            }
          });
      // The column table gets its own menu, separate from the viewer's GEF context menu.
      createVisualColumnsContextMenu();
      new BorderPainter(m_visualColumnsTable,getParent().getToolkit());
    }
  }
  
  /**
   * setRemoveAllWhenShown empties the menu before each showing, so fillContextMenu rebuilds it
   * with current actions every time it opens.
   */
  private void createVisualColumnsContextMenu()
  {
    MenuManager menuMgr = new MenuManager(getEditorSite().getId(), getSite().getId());
    menuMgr.setRemoveAllWhenShown(true);
    Menu contextMenu=menuMgr.createContextMenu(m_visualColumnsTable);
    m_visualColumnsTable.setMenu(contextMenu);
    menuMgr.addMenuListener(new IMenuListener()
    {
      public void menuAboutToShow(IMenuManager manager)
      {
        fillContextMenu(manager);
      }
    });
  }
  /**
   * Runs on each menu opening. The execute and export actions exist only when createActions
   * registered them for a non-reference type, which is also the only case where the column table
   * exists. Each is pointed at the frame before it is added, and a new DeleteAction is made every
   * time.
   */
  private void fillContextMenu(IMenuManager menuMgr)
  {
    menuMgr.add(new GroupMarker("additions"));
    ExecuteSQLAction sqlExecuteAction = (ExecuteSQLAction) getActionRegistry().getAction(ExecuteSQLAction.ID);
    sqlExecuteAction.setActiveEditor(getParent().getParent());
    menuMgr.add(sqlExecuteAction);
    ExportSQLAction sqlExportAction = (ExportSQLAction) getActionRegistry().getAction(ExportSQLAction.ID);
    sqlExportAction.setActiveEditor(getParent().getParent());
    menuMgr.add(sqlExportAction);
    DeleteAction deleteAction = new DeleteAction("Delete", Resources.getImageDescriptor("delete"));
    menuMgr.add(deleteAction);
  }

  /**
   * Writes the serialized model to the given stream.
   */
  protected void createOutputStream(OutputStream os) throws IOException
  {
    // Java serialization of the whole TablesContainer, separate from the XML format used for
    // saving; closing the ObjectOutputStream also closes the given stream.
    ObjectOutputStream out = new ObjectOutputStream(os);
    out.writeObject(getTableContainer());
    out.close();
  }


  /**
   * Converts the internal model into a XML representation.
   * @return XML string representation of the internal model
   */
  String toXMLString()
  {
     // The editor input is still null when init calls this, so the default editor type is written
     // then. The container and the column table are null then as well, so the first snapshot is
     // only the root element with its attributes.
     int editorType=VisualSQLEditorInput.VisualSQLAction;
     if(((VisualSQLEditorInput)getEditorInput())!=null)
     {
       editorType=((VisualSQLEditorInput)getEditorInput()).getEditorType();
     }
     // Attributes are separated by CRLF inside the start tag, and the schema and table names are
     // written with XML special characters escaped.
     String xml="<?xml version=\"1.0\" encoding=\"utf-8\" ?><" + XML_VISUALSQL_ELEMENT +" " + "\r\n" +  //$NON-NLS-1$  //$NON-NLS-2$
                    XML_EDITOR_TYPE +"=\"" + String.valueOf(editorType) + "\"" + "\r\n";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
     // Schema, table name and both flags come from the frame, with flags written as "1" or "0", so
     // a header reads EditorType, Schema, Table, ReplaceExistingView and CheckOnInsertUpdate.
     xml+=XML_SCHMEMA_NAME +"=\"" + SQLStudioUIPlugin.escapeXMLAttribute(((VisualSQLEditorFrame)getParent().getParent()).getSchemaName()) + "\"" + "\r\n";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
     xml+=XML_TABLE_NAME +"=\"" + SQLStudioUIPlugin.escapeXMLAttribute(((VisualSQLEditorFrame)getParent().getParent()).getTableName()) + "\"" + "\r\n";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
     xml+=XML_REPLACE_EXISTING_VIEW +"=\"" + (((VisualSQLEditorFrame)getParent().getParent()).getReplaceExistingView()?"1":"0") + "\"" + "\r\n";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
     xml+=XML_CHECK_ON_INSERT_UPDATE +"=\"" + (((VisualSQLEditorFrame)getParent().getParent()).getCheckOnInsertOrUpdate()?"1":"0") + "\"" + ">";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
     if(m_tablesContainer!=null)
     {
	     int tableSize=m_tablesContainer.getTables().size();
	     if(tableSize>0)
	     {
	       xml+="\r\n";
		     for(int i=0;i<tableSize;i++)
		       {
		         VisualTable visualTable=(VisualTable)m_tablesContainer.getTables().get(i);
		         xml+=visualTable.toXMLString();
		       }
	     }
     }
     // With only the label column present, no order and no VisualColumn elements are written.
     // Otherwise one ColOrder per column, label column included, comes first, followed by one
     // VisualColumn per data column in creation order.
     if(m_visualColumnsTable!=null)
     {
       int[] order =null;
       int colSize=m_visualColumnsTable.getColumnCount();
       if(colSize>1)
       {
         // getColumnOrder gives the creation index shown at each display position, so three
         // columns shown as label, third, second yield 0, 2, 1.
         order=m_visualColumnsTable.getColumnOrder();
         xml+="\r\n";
         for(int i=0;i<order.length;i++)
         {
           xml+="<" + XML_VISUAL_ORDER +">" + String.valueOf(order[i]) + "</" +XML_VISUAL_ORDER +">" + "\r\n";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
         }
	       // Columns are written by creation index, not display order. fromXML recreates them in
	       // this sequence, so the saved order array maps onto the same indices again.
	       for(int i=1;i<colSize;i++)
	       {
	         TableColumn tc=m_visualColumnsTable.getColumn(i);
	         VisualColumn visualCol=(VisualColumn)tc.getData();
	         xml+=visualCol.toXMLString();
	       }
       }
     }
     xml+="</" + XML_VISUALSQL_ELEMENT +">";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
    return xml;
  }
  /**
   * Saves the model under a new name.
   */
  public void doSaveAs() 
  {
    // A NullProgressMonitor tells doSave to skip overwriting the existing file and to ask for a
    // new repository name instead.
    doSave(new NullProgressMonitor());
  }

  /**
   * Saves the model as XML. Unless the progress monitor is a
   * <code>NullProgressMonitor</code>, an existing workspace or repository
   * file is overwritten; otherwise the model is saved under a new name in
   * the repository.
   */
  public void doSave(IProgressMonitor monitor)
  {
    // Prefers an existing workspace file, then an existing repository file, and otherwise saves
    // under a derived name in the repository. Each successful path renames the resource and the
    // part and marks the command stack save location.
    SQLExecuteEditorInput editorInput=(SQLExecuteEditorInput)getEditorInput();
    try
    {
      // The snapshot is taken before writing; a failed or refused save empties it again.
      m_dirtyBuffer = toXMLString();
      // Encoded as UTF-8 to match the encoding named in the XML declaration.
      InputStream st = new ByteArrayInputStream(m_dirtyBuffer.getBytes("utf-8")); //$NON-NLS-1$
      SQLExecuteResource resource=(SQLExecuteResource)editorInput.getResource();
      // A workspace file is overwritten with FORCE unless this is Save As.
      if(editorInput.getFile() != null && !(monitor instanceof NullProgressMonitor))
      {
        IFile file=editorInput.getFile();
        file.setContents(st,IFile.FORCE,monitor);
        resource.setName(file.getName());
        getParent().getParent().setMyPartName(file.getName());
        getCommandStack().markSaveLocation();
        return;
      }
      // The default extension and description apply to the repository dialog used by saveFileAs.
      RepositoryAccess rep = new RepositoryAccess();
      rep.setDefaultFileExtension("sdbvsql", "Visual SQL");  //$NON-NLS-1$  //$NON-NLS-2$
      IRepositoryFile savedFile = editorInput.getRepositoryFile();
      // An existing repository file is overwritten in place unless this is Save As.
      if(savedFile != null && !(monitor instanceof NullProgressMonitor))
      {
        savedFile.save("text/sdb-stored-visualsql", st);  //$NON-NLS-1$
      }
      else
      {
        // The proposed name is the workspace file name, else the repository file name, else the
        // input name. For the input name, colons become dots and the extension is added, so
        // "DB:Query" becomes "DB.Query.sdbvsql".
        String fileName="";  //$NON-NLS-1$
        if(editorInput.getFile() == null)
        {
          if(savedFile == null)
          {
            fileName=editorInput.getName().replace(':','.');
						String extension = ".sdbvsql"; //$NON-NLS-1$
						if(!fileName.endsWith(extension))
						{
							fileName = fileName + extension;
						}
          }
          else
          {
            fileName=savedFile.getName();
          }
        }
        else
        {
          fileName=editorInput.getFile().getName();
        }
        // The proposal lies in the current user's local folder, for example "/World/<user>/My
        // Repository/Local User Folder/DB.Query.sdbvsql".
        fileName = "/World/" + CorePlugin.getCoreUser().getUser().getName() +  //$NON-NLS-1$
                   "/My Repository/Local User Folder/" +  //$NON-NLS-1$
                   fileName;
        savedFile=rep.saveFileAs(fileName, "text/sdb-stored-visualsql", st);  //$NON-NLS-1$
        // A null result means no file was written; the empty snapshot keeps the editor dirty.
        if(savedFile == null)
        {
          //not saved
          m_dirtyBuffer = ""; //$NON-NLS-1$
          return;
        }
      }
      // From now on the input points at the repository file, so the next plain save overwrites it.
      editorInput.setRepositoryFile(savedFile,false);
      resource.setName(savedFile.getName());
      getParent().getParent().setMyPartName(savedFile.getName());
      getCommandStack().markSaveLocation();      
    }
    catch(Exception ex)
    {
      // Any failure, encoding and repository errors included, empties the snapshot so the editor
      // stays dirty, then logs to the console and the log.
      m_dirtyBuffer = ""; //$NON-NLS-1$
      getParent().logConsoleError(Resources.getString("ErrorText_Save_Editor"));  //$NON-NLS-1$
      SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Save_Editor"),ex); //$NON-NLS-1$        
      return;
    }
  }
  
  /**
   * Provides the <code>IContentOutlinePage</code> and the zoom manager of
   * this editor.
   * @param type
   * @return  the adapter
   */
  public Object getAdapter(Class type) 
  {
    // Each outline request creates a new TablesOutlinePage, and the field keeps only the newest
    // one for setInput. The ZoomManager comes from the viewer property set by
    // ScalableRootEditPart.
    if(type == IContentOutlinePage.class)
    {
      m_outlinePage=new TablesOutlinePage(this);
      return m_outlinePage;
    }
    if(type == ZoomManager.class)
    {
      return getGraphicalViewer().getProperty(ZoomManager.class.toString());
    }
    return super.getAdapter(type);
  }  
  
  /**
   * Updates the actions if the parent editor is the active one.
   * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
   */
  public void selectionChanged(IWorkbenchPart part, ISelection selection)
  {
    //check if this event is for us
    if(getParent().getParent().equals(getSite().getPage().getActiveEditor()))
    {
      updateActions();
    }
  }
  /**
   * Enables the execute and export actions depending on the current SQL.
   * @param actionIds
   */
  protected void updateActions(List actionIds)
  {
    // The reference view has no execute or export action in its registry, so the type check guards
    // against a null action. Execute is enabled only for valid SQL while no execution runs; export
    // needs only valid SQL.
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()!=VisualSQLEditorInput.VisualRefAction)
    {
      ActionRegistry registry = getActionRegistry();
      IAction action = registry.getAction(ExecuteSQLAction.ID);
      action.setEnabled(isSQLValid() && !(getParent().isExecuting()));
 
      action = registry.getAction(ExportSQLAction.ID);
      action.setEnabled(isSQLValid());
    }
    super.updateActions(actionIds);
  }
    
  /**
   * Returns the root of the editor's model.
   * @return
   */
  TablesContainer getTableContainer()
  {
    return m_tablesContainer;
  }
  
  /**
   * Sets the edit domain.
   * @param site
   * @param input
   * @throws PartInitException
   */
  public void init(IEditorSite site, IEditorInput input) 
    throws PartInitException 
  {
    // The snapshot is taken before super.init sets the input; see toXMLString. The edit domain is
    // set first because GraphicalEditor.init registers this editor on the command stack, which
    // comes from that domain.
    m_dirtyBuffer = toXMLString();
    setEditDomain(new DefaultEditDomain(this));
    super.init(site,input);
  }
  
  /**
   * Sets the viewers contents, the drop listener and the command stack listener.
   */
  protected void initializeGraphicalViewer()
  {
    // The viewer shows the container built in setInput. Only non-reference types accept dropped
    // resources.
    getGraphicalViewer().setContents(getTableContainer());
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()!=VisualSQLEditorInput.VisualRefAction)
    {
      m_resourceTransferDropTargetListener=new ResourceTransferDropTargetListener(this);
      getGraphicalViewer().addDropTargetListener(m_resourceTransferDropTargetListener);
    }
    // After each execute or redo, only the first child of a compound command is checked. A
    // CloneCommand becomes columns inserted at the drop position, and a DeleteCommand removes that
    // table's columns. Every execute and redo then stores fresh XML in the input's buffer,
    // compound or not.
    getCommandStack().addCommandStackEventListener(
      new CommandStackEventListener()
      {
        public void stackChanged(CommandStackEvent event)
        {
          Command command=event.getCommand();
          if(event.getDetail()==org.eclipse.gef.commands.CommandStack.POST_EXECUTE
            || event.getDetail()==org.eclipse.gef.commands.CommandStack.POST_REDO)
          {
            if(command!=null && command instanceof CompoundCommand && ((CompoundCommand)command).getChildren().length>0)
            {
              Object tmpCmd = ((CompoundCommand)command).getChildren()[0];
              if(tmpCmd instanceof CloneCommand)
              {
                // The clone location's x decides before which table column the new columns are
                // inserted.
                int insertColPos = findNextInsertColPos(((CloneCommand)tmpCmd).getLocation().x);
                addColumnToTable((CloneCommand)tmpCmd, ((CloneCommand)tmpCmd).getEditParts(), insertColPos);
              }
              if(tmpCmd instanceof DeleteCommand)
              {
                deleteAllColumnsOfTable(((DeleteCommand)tmpCmd).getTable());
              }
            }
            ((SQLExecuteEditorInput)getEditorInput()).setBuffer(toXMLString());
          }
        }
      });
  }
  
  /**
   * Create actions and register with WorkbenchPartAction so they can be
   * updated accordingly.
   */
  protected void createActions()
  {
    // Registers the actions of both editor kinds. Copy template, join properties, paste, export,
    // execute, load, save as and choose connection exist only outside the reference view. Ids
    // added to the selection actions are refreshed by updateActions when the selection changes.
    super.createActions();
    // Register the actions
    ActionRegistry registry = getActionRegistry();
    IAction action=null;
    List<String> selectionActions = getSelectionActions();
    //add a template cut/copy
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()!=VisualSQLEditorInput.VisualRefAction)
    {
      action = new CopyTemplateAction(this);
      registry.registerAction(action);
      selectionActions.add(action.getId());
    }
    action = new MatchWidthAction(this);
    registry.registerAction(action);
    selectionActions.add(action.getId());

    action = new MatchHeightAction(this);
    registry.registerAction(action);
    selectionActions.add(action.getId());

    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()!=VisualSQLEditorInput.VisualRefAction)
    {
      action = new JoinPropertiesAction(this);
      registry.registerAction(action);
      selectionActions.add(action.getId());
    }

    action = new DirectEditAction(this);
    registry.registerAction(action);
    selectionActions.add(action.getId());    
       
    action = new AlignmentAction(this,PositionConstants.LEFT);
    registry.registerAction(action);
    selectionActions.add(action.getId());    
    
    action = new AlignmentAction((IWorkbenchPart)this,PositionConstants.RIGHT);
    registry.registerAction(action);
    selectionActions.add(action.getId());    
    
    action = new AlignmentAction((IWorkbenchPart)this,PositionConstants.TOP);
    registry.registerAction(action);
    selectionActions.add(action.getId());    
   
    action = new AlignmentAction((IWorkbenchPart)this,PositionConstants.BOTTOM);
    registry.registerAction(action);
    selectionActions.add(action.getId());    
    
    action = new AlignmentAction((IWorkbenchPart)this,PositionConstants.CENTER);
    registry.registerAction(action);
    selectionActions.add(action.getId());    
   
    action = new AlignmentAction((IWorkbenchPart)this,PositionConstants.MIDDLE);
    registry.registerAction(action);
    selectionActions.add(action.getId());    
    
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()!=VisualSQLEditorInput.VisualRefAction)
    {
      PasteAction paste = new PasteAction();
      registry.registerAction(paste);
      selectionActions.add(paste.getId());
  
      ExportSQLAction sqlExportAction = new ExportSQLAction();
      sqlExportAction.setActiveEditor(getParent().getParent());
      registry.registerAction(sqlExportAction);
     
      // The execute action belongs to the frame and is shared, not created here.
      registry.registerAction(getParent().getParent().getExecuteSQLAction());
      LoadAction loadAction = new LoadAction();
      registry.registerAction(loadAction);
      
      // Save As is forced on because isSaveAsAllowed always returns true.
      ActionFactory.IWorkbenchAction saveAs = ActionFactory.SAVE_AS.create(getSite().getWorkbenchWindow());
      saveAs.setEnabled(true);
      registry.registerAction(saveAs);
      
      ChooseConnectionAction chooseConnectionAction = new ChooseConnectionAction();
      chooseConnectionAction.setActiveEditor(getParent().getParent());
      registry.registerAction(chooseConnectionAction);

    }
  }
  
  protected FigureCanvas getEditorControl()
  {
    // The viewer's control is assumed to be a FigureCanvas, as ScrollingGraphicalViewer creates
    // one.
    return (FigureCanvas)getGraphicalViewer().getControl();
  }
  
  /**
   * Save as is always allowed.
   * @return
   */
  public boolean isSaveAsAllowed()
  {
    return true;
  }
  /**
   * Applies the zoom stored in the container, if the root edit part already published its
   * ZoomManager, and lets the mouse wheel zoom while MOD1 is held. Called from
   * configureGraphicalViewer and from setInput once a viewer exists.
   */
  protected void loadProperties()
  {
    ZoomManager manager = (ZoomManager)getGraphicalViewer().getProperty(ZoomManager.class.toString());
    if(manager != null)
    {
      manager.setZoom(getTableContainer().getZoom());
    }
    getGraphicalViewer().setProperty(MouseWheelHandler.KeyGenerator.getKey(SWT.MOD1), MouseWheelZoomHandler.SINGLETON);
  }
  /**
   * Called when the Editor's input is initially set or changed.  Sets up a
   * new model and refreshes the viewer and the outline page.
   * @param input
   */
  public void setInput(IEditorInput input)
  {
    // Each new input gets a new empty TablesContainer of the input's editor type. An existing
    // viewer and outline page are switched to it, and its zoom is applied.
    super.setInput(input);
    m_tablesContainer = new TablesContainer(((VisualSQLEditorInput)getEditorInput()).getEditorType());  //assuming new input
    if(getGraphicalViewer() != null)
    {
      getGraphicalViewer().setContents(getTableContainer());
      loadProperties();
    }
    if(m_outlinePage != null)
    {
      m_outlinePage.setContents(getTableContainer());
    }
  } 
  
  /**
   * @return  The current SelectionSynchronizer
   */
  public SelectionSynchronizer getSelectionSynchronizer()
  {
    // These overrides only make protected GraphicalEditor accessors public, so other classes can
    // reach the viewer, registry, edit domain and synchronizer.
    return super.getSelectionSynchronizer();
  }
  
  /**
   * @return  The current GraphicalViewer
   */
  public GraphicalViewer getGraphicalViewer()
  {
    return super.getGraphicalViewer();
  }
  
  /**
   * @return  The current {@link ActionRegistry}
   */
  public ActionRegistry getActionRegistry()
  {
    return super.getActionRegistry();
  }
  
  /**
   * @return  The current {@link DefaultEditDomain}
   */
   public DefaultEditDomain getEditDomain()
   {
     return super.getEditDomain();
   }

   public void setOutLinePage(Object object)
   {
     // The argument is ignored; the stored outline page is cleared, so setInput stops updating it.
     m_outlinePage=null;
   }
   
  /**
   * Sets the current database metadata from the underlying connection
   * @param metaData
   */
   
   public void setDataBaseMetaData(DatabaseMetaData metaData)
   {
     // Points the export and execute actions at the frame again, then keeps the metadata for
     // addReferences and forwards it to the current container, if one exists.
     if(((VisualSQLEditorInput)getEditorInput()).getEditorType()!=VisualSQLEditorInput.VisualRefAction)
     {
       ExportSQLAction export = (ExportSQLAction) getActionRegistry().getAction(
         ExportSQLAction.ID);
       export.setActiveEditor(getParent().getParent());
       ExecuteSQLAction execute = (ExecuteSQLAction) getActionRegistry().getAction(ExecuteSQLAction.ID);
       execute.setActiveEditor(getParent().getParent());
     }
     m_databaseMetaData=metaData;
     if(m_tablesContainer!=null)
     {
       m_tablesContainer.setDataBaseMetaData(metaData);
     }
   }

  /**
   * Rebuilds the column table from scratch with redraw off. It creates the viewer on the existing
   * table, adds the fixed label column, the cell editors and the rows, then installs the cell
   * cursor. Column properties and editors start as null, so nothing is editable until
   * createCellEditors runs.
   */
  private void drawDescriptionColumn()
  {
    try
    {
      m_visualColumnsTable.setRedraw(false);
      clearTable();
  //create viewer first, invisible
      m_visualColumnsTableViewer=new TableViewer(m_visualColumnsTable);
      SQLStudioUIPlugin.editOnRequestOnly(m_visualColumnsTableViewer);
      TableColumn tc=new TableColumn(m_visualColumnsTable,SWT.LEFT);
      tc.setText(m_columnRows[0]);
      tc.setWidth(DEFAULT_TABLE_WIDTH);
      tc.setMoveable(false);
      // The label column's data is Integer 0, while data columns carry a VisualColumn.
      tc.setData(new Integer(0));
      // There is one text editor per possible column.
      m_cellEditors = new CellEditor[MAX_COLUMNS+1];
      for(int i=1;i<=MAX_COLUMNS;i++)
      {
        m_cellEditors[i-1] = new ToolsTextCellEditor(m_visualColumnsTable);
      }
      m_visualColumnsTableViewer.setCellModifier(new VisualColumnCellModifier(this));
      m_visualColumnsTableViewer.setContentProvider(new VisualColumnContentProvider(this));
      m_visualColumnsTableViewer.setColumnProperties(null);
      m_visualColumnsTableViewer.setCellEditors(null);
      
      // Each row item carries an Integer row id as data. editElement passes it as the element, so
      // the cell modifier sees that id.
      TableItem item=new TableItem(m_visualColumnsTable,SWT.NULL);
      item.setText(0,m_columnRows[1]);
      item.setData(new Integer(1));
  
      item=new TableItem(m_visualColumnsTable,SWT.NULL);
      item.setText(0,m_columnRows[2]);
      item.setData(new Integer(2));
      // In the reference view the Predicate row gets id 3 and becomes the third item, where other
      // types have the Order row.
      if(((VisualSQLEditorInput)getEditorInput()).getEditorType()==VisualSQLEditorInput.VisualRefAction)
      {
        item = new TableItem(m_visualColumnsTable, SWT.NULL);
        item.setText(0, m_columnRows[4]);
        item.setData(new Integer(3));
      }
      else
      {
        item=new TableItem(m_visualColumnsTable,SWT.NULL);
        item.setText(0,m_columnRows[3]);
        item.setData(new Integer(3));
        item=new TableItem(m_visualColumnsTable,SWT.NULL);
        item.setText(0,m_columnRows[4]);
        item.setData(new Integer(4));
      }
  
  
      addInlineEditing();
      
      //redraw again
      m_visualColumnsTable.setRedraw(true);
    }
    catch(Exception ex)
    {
      getParent().logConsoleError(Resources.getString("ErrorText_VisualSQL"));  //$NON-NLS-1$
      SQLStudioLog.getLogger().error(Resources.getString("ErrorText_VisualSQL"),ex); //$NON-NLS-1$        
    }
  }
  
  /**
   * Removes every data column whose header starts with "schema.table." for the given table, or
   * "table." when the schema is empty or one character long, so "HR" and "EMP" match "HR.EMP.ID".
   * Headers are built as table name plus "." plus column name in addColumnToTable.
   */
  private void deleteAllColumnsOfTable(VisualTable modelTable)
  {
    if(m_visualColumnsTable==null)
    {
      return;
    }
    String tmp="";  //$NON-NLS-1$
    if(modelTable.getMaxDBTable().getSchema()!=null && modelTable.getMaxDBTable().getSchema().length()>1)
    {
      tmp=modelTable.getMaxDBTable().getSchema() + "."; //$NON-NLS-1$
    }
    tmp+=modelTable.getMaxDBTable().getName() + "."; //$NON-NLS-1$
    for(int i=1;i<m_visualColumnsTable.getColumnCount();i++)
    {
      TableColumn tc=m_visualColumnsTable.getColumn(i);
      if(tc.getText().startsWith(tmp))
      {
        tc.dispose();
        // After a dispose the next column shifts into index i, so the index is stepped back to
        // check that column too.
        i--;
      }
    }
    getParent().getParent().setDirty(true);
  }
  /**
   * Empties rows and removes all columns, walking from the last column down so the indices still
   * to be visited stay valid. A disposed table is left as is.
   */
  private void clearTable()
  {
    if(m_visualColumnsTable.isDisposed())
    {
      return;
    }
    m_visualColumnsTable.setItemCount(0);
    m_visualColumnsTable.clearAll();
    int col=m_visualColumnsTable.getColumnCount();
    while(col>0)
    {
      TableColumn tc=m_visualColumnsTable.getColumn(--col);
      tc.dispose();
    }
  }

  /**
   * Maps a drop x to a column index by adding up creation-order column widths, starting with the
   * label column. The first column whose left edge lies right of x is chosen, and passing the last
   * column's left edge appends. With only the label column the loop does not run and 0 comes back;
   * the caller raises that to 1.
   */
  private int findNextInsertColPos(int x)
  {
    int nextCol = 0;
    int colCount = m_visualColumnsTable.getColumnCount();
    int width = m_visualColumnsTable.getColumn(0).getWidth();
    for(int i = 1; i < colCount; i++)
    {
      if(x < width)
      {
        nextCol = i;
        break;
      }
      // Example with widths 150, 40 and 64: x=100 gives 1, x=170 gives 2 (150 <= 170 < 190), and
      // x=300 reaches the last column and gives 3, which appends.
      if(i == colCount - 1)
      {
        nextCol = colCount;
        break;
      }
      width = width + m_visualColumnsTable.getColumn(i).getWidth();
    }
    return nextCol;
  }
  
  /**
   * Used by fromXML: appends a column for a saved VisualColumn, sized by its name and with its
   * type as tooltip.
   */
  private void addColumnToTable(VisualColumn visualColumn)
  {
    TableColumn tc=new TableColumn(m_visualColumnsTable, SWT.LEFT);
    tc.setMoveable(true);
    tc.setText(visualColumn.getName());
    tc.setWidth(visualColumn.getName().length()*ONE_CHAR_WIDTH);
    tc.setData(visualColumn);
    tc.setToolTipText(visualColumn.getMaxDBColumn().getMaxDBType() + " " + visualColumn.getMaxDBColumn().getMaxDBCodeType());  //$NON-NLS-1$
    // A move that would push the label column off position 0 is cancelled and repaired. The label
    // column's new place gets the column that landed first, and 0 goes back to the front, so order
    // 2, 0, 1 becomes 0, 2, 1. Any other move marks the frame dirty.
    tc.addListener(SWT.Move, new Listener()
    {
      public void handleEvent(Event e)
     {
       int[] order=m_visualColumnsTable.getColumnOrder();
       if(order[0]!=0)
       {
         e.doit=false;
         //find free row
         int i=1;
         for(i=1;i<order.length;i++)
         {
           if(order[i]==0)
           {
             break;
           }
         }
         order[i]=order[0];
         order[0]=0;
         m_visualColumnsTable.setColumnOrder(order);
         
       }
       else
       {
         getParent().getParent().setDirty(true);
       }
     }
    });
  }

  /**
   * Adds the columns of the given edit parts to the table of selected columns,
   * descending into table edit parts.
   */
  private void addColumnToTable(CloneCommand cmd, List list, int insertColPos)
  {
    // Inserts the columns of dragged parts starting at insertColPos, never before the label
    // column. A column part at list index i goes to insertColPos + i. A dragged table recurses
    // into its child parts, which start again at insertColPos.
    if(insertColPos < 1)
    {
      insertColPos = 1;
    }
    for(int i = 0; i < list.size(); i++)
    {
      Object tmp = list.get(i);
      if(tmp instanceof ColumnEditPart)
      {
        // The column part's model is a MaxDBColumn; its parent part's model is the VisualTable it
        // belongs to.
        ColumnEditPart part = (ColumnEditPart)tmp;
        VisualTable table = (VisualTable)part.getParent().getModel();
        MaxDBColumn column = (MaxDBColumn)part.getModel();
        // The header "table.column" is what deleteAllColumnsOfTable matches against when the table
        // is removed.
        String colText = table.getTableName() + "." + column.getName();  //$NON-NLS-1$
        String quoatColText = "";  //$NON-NLS-1$
        // With a positive already-exists tag the qualifier is the second name form, the one
        // getSQLCmds writes after the table name in the from list. Otherwise the plain escaped
        // table name is used.
        if(table.getAlreadyExistsTag() > 0)
        {
          quoatColText = table.getEscapedTableName(true, false, true);
        }
        else
        {
          quoatColText = table.getEscapedTableName(true);
        }
        // The result reads qualifier."column", with quotes inside the column name escaped by
        // CorePlugin.escapeIdentifier.
        quoatColText += ".\"" + CorePlugin.escapeIdentifier(column.getName()) + "\"";  //$NON-NLS-1$  //$NON-NLS-2$
        TableColumn tc = new TableColumn(m_visualColumnsTable, SWT.LEFT, insertColPos + i);
        tc.setMoveable(true);
        tc.setText(colText);
        tc.setWidth(colText.length() * ONE_CHAR_WIDTH);
        tc.setData(new VisualColumn(column, colText, quoatColText));
        tc.setToolTipText(column.getMaxDBType() + " " + column.getMaxDBCodeType());  //$NON-NLS-1$
        // Same label-column guard as in the other overload, but an allowed move here does not set
        // the dirty flag.
        tc.addListener(SWT.Move, new Listener()
          {
            public void handleEvent(Event e)
            {
              int[] order = m_visualColumnsTable.getColumnOrder();
              if(order[0] != 0)
              {
                e.doit = false;
                //find free row
                int i = 1;
                for(i = 1; i < order.length; i++)
                {
                  if(order[i] == 0)
                  {
                    break;
                  }
                }
                order[i] = order[0];
                order[0] = 0;
                m_visualColumnsTable.setColumnOrder(order);
              }
            }
          });
        // The new column is handed to the clone command, which keeps the columns it produced.
        cmd.addUndoTableColumns(tc);
        TableItem item;
        // A new column starts visible ("X") with an empty entry in the item at ROW_ORDER, which is
        // the Predicate row in the reference view.
        item = m_visualColumnsTable.getItem(ROW_VISIBLE);
        item.setText(insertColPos + i, "X");  //$NON-NLS-1$
        item = m_visualColumnsTable.getItem(ROW_ORDER);
        item.setText(insertColPos + i, "");  //$NON-NLS-1$
      }
      else if(tmp instanceof TableEditPart)
      {
        TableEditPart partTable = (TableEditPart)tmp;
        addColumnToTable(cmd, partTable.getChildren(), insertColPos);
      }
    }
    getParent().getParent().setDirty(true);
  }

  /**
   * Sets the cell editors and makes only the given column editable.
   * 
   * @param row
   *            The row number of the given column.
   * @param col
   *            The column to edit.
   */
  private void createCellEditors(int row, int col)
  {
    m_visualColumnsTableViewer.setCellEditors(m_cellEditors);
    m_visualColumnsTableViewer.setColumnProperties(null);
    if(col<1)
    {
      return;
    }
    m_columnProps = new String[col+1];
    m_columnProps[0] = String.valueOf(0);
    m_columnProps[col] = String.valueOf(col);

    m_visualColumnsTableViewer.setColumnProperties(m_columnProps);
  }
   
  /**
   * A TableCursor moves cell by cell. Enter, a left click and F2 all start an edit the same way:
   * set properties for the cursor's column, call editElement with the row's id, then drop the
   * editors again. Right click opens the table menu, and Delete removes the current column.
   */
  private void addInlineEditing()
  {
    m_cursor = new TableCursor(m_visualColumnsTable, SWT.NONE);
    m_cursor.addSelectionListener(new SelectionAdapter()
    {
        public void widgetSelected(SelectionEvent e)
        {
          // Keeps the table's selected row in step with the cursor, because the edit handlers read
          // the row from getSelectionIndex.
          m_visualColumnsTable.setSelection(new TableItem[] { m_cursor.getRow() });
        }

        public void widgetDefaultSelected(SelectionEvent e)
        {
          int col = m_cursor.getColumn();
          TableItem item = m_cursor.getRow();
          int row = m_visualColumnsTable.getSelectionIndex();
          createCellEditors(row, col);
          
          m_visualColumnsTableViewer.editElement(item.getData(), col);
          // For row 1 (Visible) and row 2 (Order, or Predicate in the reference view), the text
          // editor opened by editElement is closed again at once, so no text field stays open
          // there.
          if(row == 1 || row==2)
          {
            m_visualColumnsTableViewer.getCellEditors()[col].deactivate();
          }
          // Removing the editors again keeps gestures other than these from opening an editor.
          m_visualColumnsTableViewer.setCellEditors(null);
        }
      });
    m_cursor.addMouseListener(new MouseListener()
    {
      public void mouseDoubleClick(MouseEvent e)
      {
      }

      public void mouseDown(MouseEvent e)
      {
        if(e.button == 3)
        {
          m_visualColumnsTable.getMenu().setVisible(true);
        }
        else
        {
          int col = m_cursor.getColumn();
          TableItem item = m_cursor.getRow();
          int row = m_visualColumnsTable.getSelectionIndex();
          TableColumn tc = m_visualColumnsTable.getColumn(col);
          createCellEditors(row, col);
          m_visualColumnsTableViewer.editElement(item.getData(), col);
          if(row == 1 || row==2)
          {
            m_visualColumnsTableViewer.getCellEditors()[col].deactivate();
          }
          m_visualColumnsTableViewer.setCellEditors(null);
        }
      }

      public void mouseUp(MouseEvent e)
      {
      }
    });
    m_cursor.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
        if(e.keyCode == SWT.F2)
        {
          int col = m_cursor.getColumn();
          TableItem item = m_cursor.getRow();
          int row = m_visualColumnsTable.getSelectionIndex();
          createCellEditors(row, col);
          m_visualColumnsTableViewer.editElement(item.getData(), col);
          if(row == 1 || row==2)
          {
            m_visualColumnsTableViewer.getCellEditors()[col].deactivate();
          }
          m_visualColumnsTableViewer.setCellEditors(null);
        }
        if(e.keyCode == SWT.DEL)
        {
          deleteColumn();
        }
      }
      public void keyReleased(KeyEvent e)
      {
      }
    });
  }
  TableColumn getVisualColumn(int col)
  {
    return m_visualColumnsTable.getColumn(col);
  }
  public TableViewer getTableViewer()
  {
    return m_visualColumnsTableViewer;
  }
  /**
   * Rewrites all row texts from the VisualColumn data of columns 1 and up. Column 0 keeps the
   * labels. Null values show as empty and visibility as "X". Only the first predicate is shown.
   * The cursor jumps to 0,0 and back to its old cell. The frame is marked dirty only on request.
   */
  public void refreshItems(boolean setDirty)
  {
    TableItem old = m_cursor.getRow();
    int oldCol = m_cursor.getColumn();
    String[] synonym = new String[m_visualColumnsTable.getColumnCount()];
    String[] visible = new String[m_visualColumnsTable.getColumnCount()];
    String[] order = new String[m_visualColumnsTable.getColumnCount()];
    String[] predicate = new String[m_visualColumnsTable.getColumnCount()];
    synonym[0] = m_columnRows[1];
    visible[0] = m_columnRows[2];
    order[0] = m_columnRows[3];
    predicate[0] = m_columnRows[4];
    for(int i = 1; i < m_visualColumnsTable.getColumnCount(); i++)
    {
      TableColumn tc = m_visualColumnsTable.getColumn(i);
      VisualColumn visualCol=(VisualColumn)tc.getData();
      synonym[i] = visualCol.getSynonym() != null ? visualCol.getSynonym() : "";  //$NON-NLS-1$
      visible[i] = visualCol.getVisible() ? "X" : "";  //$NON-NLS-1$  //$NON-NLS-2$
      order[i] = visualCol.getOrder() != null ? visualCol.getOrder() : "";  //$NON-NLS-1$
      predicate[i] = visualCol.getPredicate(0) != null ? visualCol.getPredicate(0) : "";  //$NON-NLS-1$
    }
    TableItem item = m_visualColumnsTable.getItem(0);
    item.setText(synonym);

    item = m_visualColumnsTable.getItem(ROW_VISIBLE);
    item.setText(visible);

    // The reference view has only three rows, so its item at ROW_ORDER takes the predicates and no
    // order row is written.
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()==VisualSQLEditorInput.VisualRefAction)
    {
    	item = m_visualColumnsTable.getItem(ROW_ORDER);
	    item.setText(predicate);
    }
    else
    {
	    item = m_visualColumnsTable.getItem(ROW_ORDER);
	    item.setText(order);
	
	    item = m_visualColumnsTable.getItem(ROW_ORDER+1);
	    item.setText(predicate);
    }
    m_cursor.setSelection(0,0);
    if(old != null)
    {
      m_cursor.setSelection(old, oldCol);
    }
    if(setDirty)
    {
      getParent().getParent().setDirty(true);
    }
  }

  /**
   * Loads the given repository file to the editor.
   * 
   * @param file
   *            the repository file to load.
   */
  public void load(IRepositoryFile file)
  {
    // Clears the model and reads the file. A parse error is only logged, so whatever was loaded up
    // to that point stays. The snapshot and save location are then taken, so that state counts as
    // clean.
    if(file != null)
    {
      clear();
      try
      {
        fromXML(file.getContent());
      }
      catch(Exception ex)
      {
        SQLStudioUIPlugin.logErrorMessage(m_parent.getSQLSession(), ex);
      }
      m_dirtyBuffer = toXMLString();
      getCommandStack().markSaveLocation();
    }
  }

  /**
   * Loads the given file to the editor
   * 
   * @param file
   *            the file to load.
   */
  public void load(IFile file)
  {
    if(file != null)
    {
      clear();
      try
      {
        fromXML(file.getContents());
      }
      catch(Exception ex)
      {
        SQLStudioUIPlugin.logErrorMessage(m_parent.getSQLSession(), ex);
      }
      m_dirtyBuffer = toXMLString();
      getCommandStack().markSaveLocation();
    }
  }

  /**
   * Shows the open file dialog and calls load method to load the selected
   * repository file to the editor
   */
  public void load()
  {
    // RepositoryAccess shows its open dialog with the Visual SQL extension; load ignores a null
    // result.
    RepositoryAccess rep = new RepositoryAccess();
    try
    {
      rep.setDefaultFileExtension("sdbvsql", "Visual SQL");  //$NON-NLS-1$  //$NON-NLS-2$
      IRepositoryFile file = rep.openFile(""); //$NON-NLS-1$
      load(file);
    }
    catch(Exception ex)
    {
      SQLStudioUIPlugin.logErrorMessage(m_parent.getSQLSession(), ex);
    }
  }
  
  /**
   * The i--,i++ step leaves i at 0, so each pass takes the first remaining table. The loop relies
   * on removeTable shrinking the list. Each table's columns are removed from the column table too.
   */
  private void clear()
  {
    if(m_tablesContainer==null)
    {
      return;
    }
    for(int i=0;i<m_tablesContainer.getTables().size();i--,i++)
    {
      VisualTable tmp=(VisualTable)m_tablesContainer.getTables().get(i);
      m_tablesContainer.removeTable(tmp);
      deleteAllColumnsOfTable(tmp);
    }
  }

  /**
   * Converts the XML representation into the internal model.
   * @param io the input stream of xml data
   * @throws Exception
   */
  void fromXML(InputStream io) 
    throws Exception
  {
    // Reads the root's attributes into the editor input and the frame, then tables, joins, columns
    // and column order, in that sequence. Tables and joins run as commands on the stack, so the
    // stack listener refreshes the input buffer after each. A non-numeric EditorType throws
    // NumberFormatException to the caller.
    Document doc = SQLStudioUIPlugin.getXMLDocumentBuilder().parse(io);
    
    int editorType = VisualSQLEditorInput.VisualSQLAction;
    NodeList list = doc.getElementsByTagName(XML_VISUALSQL_ELEMENT);
    // Without a VisualSQL element the attributes are skipped and the frame keeps its current
    // schema, table name and flags.
    Element elemEditorType = (Element) list.item(0);
    if(elemEditorType != null)
    {
      String tmp = elemEditorType.getAttribute(XML_EDITOR_TYPE);
      if(tmp != null && tmp.length() > 0)
      {
        editorType = Integer.parseInt(tmp);
        ((VisualSQLEditorInput)getEditorInput()).setEditorType(editorType);
        // Only the join view type shows the schema and table name fields of the frame.
        if(editorType == VisualSQLEditorInput.VisualJoinViewAction)
        {
          ((VisualSQLEditorFrame)getParent().getParent()).showSchemaAndTable(true);
        }
      }
      tmp = elemEditorType.getAttribute(XML_SCHMEMA_NAME);
      if(tmp != null && tmp.length() > 0)
      {
        ((VisualSQLEditorFrame)getParent().getParent()).setSchemaName(tmp);
      }
      tmp = elemEditorType.getAttribute(XML_TABLE_NAME);
      if(tmp != null && tmp.length() > 0)
      {
        ((VisualSQLEditorFrame)getParent().getParent()).setTableName(tmp);
      }
      // The flags are true only for the exact value "1"; any other value or a missing attribute
      // sets them false.
      tmp = elemEditorType.getAttribute(XML_REPLACE_EXISTING_VIEW);
      if(tmp != null && tmp.equals("1"))  //$NON-NLS-1$
      {
        ((VisualSQLEditorFrame)getParent().getParent()).setReplaceExistingView(true);
      }
      else
      {
        ((VisualSQLEditorFrame)getParent().getParent()).setReplaceExistingView(false);
      }
      tmp = elemEditorType.getAttribute(XML_CHECK_ON_INSERT_UPDATE);
      if(tmp != null && tmp.equals("1"))  //$NON-NLS-1$
      {
        ((VisualSQLEditorFrame)getParent().getParent()).setCheckOnInsertOrUpdate(true);
      }
      else
      {
        ((VisualSQLEditorFrame)getParent().getParent()).setCheckOnInsertOrUpdate(false);
      }
    }
    list = doc.getElementsByTagName("VisualTable");  //$NON-NLS-1$
    for(int i = 0; i < list.getLength(); i++)
    {
      Element elem = (Element)list.item(i);
      VisualTable visualTable = VisualTable.fromXML(elem);
      // Each table gets back its saved location and size rather than the defaults.
      TableCreateCommand command =
        new TableCreateCommand(
        visualTable,
        m_tablesContainer,
        new Rectangle(visualTable.getLocation().x,visualTable.getLocation().y, visualTable.getSize().width, visualTable.getSize().height));
      getEditDomain().getCommandStack().execute(command);
    }
    //must be synchronized after Visual table is created
    list = doc.getElementsByTagName("SourceJoin");  //$NON-NLS-1$
    for(int i = 0; i < list.getLength(); i++)
    {
      Element elem = (Element)list.item(i);
      Join join = Join.fromXML(elem);
      // Join ends are looked up by name among the tables created just above, which is why joins
      // must come after tables.
      VisualTable source = m_tablesContainer.findTable(join.getSourceTableName());
      VisualTable target = m_tablesContainer.findTable(join.getTargetTableName());
      JoinCommand command = new JoinCommand();
      command.setJoin(join);
      command.setSource(source);
      command.setSourceColumnIndex(join.getSourceColumnIndex());
      command.setTarget(target);
      command.setTargetColumnIndex(join.getTargetColumnIndex());
      getEditDomain().getCommandStack().execute(command);
    }
    //columns
    list = doc.getElementsByTagName("VisualColumn");  //$NON-NLS-1$
    for(int i = 0; i < list.getLength(); i++)
    {
      Element elem = (Element)list.item(i);
      VisualColumn visualColumn = VisualColumn.fromXML(elem);
      addColumnToTable(visualColumn);
    }
    int[] order;
    //order
    list = doc.getElementsByTagName(XML_VISUAL_ORDER);
    order = new int[list.getLength()];
    for(int i = 0; i < list.getLength(); i++)
    {
      Element elem = (Element)list.item(i);
      // The order value is the text of the element's first child, parsed as an int.
      int tmp = Integer.parseInt(elem.getChildNodes().item(0).getNodeValue());
      order[i] = tmp;
    }
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()!=VisualSQLEditorInput.VisualRefAction)
    {
      // setColumnOrder needs one entry per table column, label column included, so a file saved
      // with three columns stores three ColOrder values. An empty list keeps creation order.
      if(order.length > 0)
      {
        m_visualColumnsTable.setColumnOrder(order);
      }
      refreshItems(false);
    }

    try
    {
      if( io != null )
      {
        io.close();
      }
    }
    catch(Exception ex)
    {
      //ignore it
    }
  }
  
  /**
   * Compares the current XML representation with the one last loaded or saved.
   * @return
   */
  public boolean isDirty()
  {
    // Null before init, never dirty in the reference view, and otherwise dirty when the current
    // XML differs from the snapshot in any character.
    if(m_dirtyBuffer == null)
    {
      return false;
    }
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType()==VisualSQLEditorInput.VisualRefAction)
    {
      return false;
    }
    String tmp = toXMLString();
    if(tmp == null)
    {
      return false;
    }
    return !tmp.equals(m_dirtyBuffer);
  }  
  
  VisualSQLFormEditor getParent()
  {
    return m_parent;
  }
  
  /**
   * Joins the statements with "//" and a line separator between them, so two statements give
   * first, "//", newline, second.
   */
  public String getSQL()
  {
    Vector<String> sqls = getSQLCmds();
    String sql = "";  //$NON-NLS-1$
    for(int i = 0; i < sqls.size(); i++)
    {
      sql += sqls.get(i);
      if(i < sqls.size() - 1)
      {
        sql += "//" + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
      }
    }
    return sql;
  }

  /**
   * Builds one statement from the column table and the model: an optional create view header, a
   * select list of visible columns, a from list of all tables, and a where clause of predicates
   * followed by join conditions. An optional order by and an optional with check option follow. A
   * join view with a frame comment adds a second, comment statement.
   */
  public Vector<String> getSQLCmds()
  {
    String sql = "";  //$NON-NLS-1$
    Vector<String> sqlCmds = new Vector<String>();
    // For the join view the statement starts with create [or replace] view "schema"."table" as,
    // with names escaped by CorePlugin.escapeIdentifier.
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualJoinViewAction)
    {
      sql += "create ";  //$NON-NLS-1$
      if(((VisualSQLEditorFrame)getParent().getParent()).getReplaceExistingView())
      {
        sql += "or replace ";  //$NON-NLS-1$
      }
      sql += "view " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
      sql += "\"" + CorePlugin.escapeIdentifier(((VisualSQLEditorFrame)getParent().getParent()).getSchemaName()) + "\".\"" +  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
             CorePlugin.escapeIdentifier(((VisualSQLEditorFrame)getParent().getParent()).getTableName()) + "\" as " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$  //$NON-NLS-2$
    }
    sql += "select " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
    String order =  SQLStudioUIPlugin.LINE_SEP + "order by " + SQLStudioUIPlugin.LINE_SEP; //$NON-NLS-1$
    String where = ""; //$NON-NLS-1$
    // Columns are visited by creation index, not display order; hidden columns add nothing, not
    // even their order or predicate.
    for(int i = 1; i < m_visualColumnsTable.getColumnCount(); i++)
    {
      TableColumn tc=m_visualColumnsTable.getColumn(i);
      VisualColumn visualCol=(VisualColumn)tc.getData();
      if(visualCol.getVisible())
      {
        sql+=visualCol.getQuotedName();
        if(visualCol.getSynonym()!=null && visualCol.getSynonym().length()>0)
        {
          sql+=" \"" + CorePlugin.escapeIdentifier(visualCol.getSynonym()) + "\"";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        }
        if(visualCol.getOrder()!=null && visualCol.getOrder().length()>0)
        {
          // Each order entry is the quoted name, the order text and a trailing comma plus line
          // separator, so "T"."A" ASC is followed by a comma.
          order += visualCol.getQuotedName() + " " + visualCol.getOrder() + ", " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
        }
        sql += "," + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
        // The predicate text is appended right after the column name, so a predicate such as "> 5"
        // yields "T"."A"> 5 followed by " and ".
        if(visualCol.getPredicate(0) != null && visualCol.getPredicate(0).length()>0)
        {
          where += visualCol.getQuotedName() + visualCol.getPredicate(0) + SQLStudioUIPlugin.LINE_SEP + " and " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
        }
      }
    }
    // Cuts the comma and line separator that follow the last visible column.
    sql=sql.substring(0,sql.length()-(1+SQLStudioUIPlugin.LINE_SEP.length()));
    sql += " " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
    // Non-empty predicates lose the " and " joiner after the last one before a space and separator
    // are added.
    if(where.length() > 5)
    {
      where=where.substring(0,where.length()-(SQLStudioUIPlugin.LINE_SEP.length()+3+SQLStudioUIPlugin.LINE_SEP.length())); 
      where += " " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
    }
    // Trims the comma, space and separator after the last order entry.
    if(order.length() > 2)
    {
      order=order.substring(0,order.length()-(2+SQLStudioUIPlugin.LINE_SEP.length()));
    }
    sql += "from " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
    // Every table of the container appears in the from list, followed by its second name when the
    // already-exists tag is positive.
    for(int i=0;i<m_tablesContainer.getTables().size();i++)
    {
      VisualTable visualTable=(VisualTable)m_tablesContainer.getTables().get(i);
      sql+=visualTable.getEscapedTableName(true, true, false);

      if(visualTable.getAlreadyExistsTag()>0)
      {
          sql+=" " + visualTable.getEscapedTableName(true,false,true);
      }
      sql+="," + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
    }
    // Cuts the comma and separator after the last table.
    sql=sql.substring(0,sql.length()-(1+SQLStudioUIPlugin.LINE_SEP.length()));
    sql += " " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
    sql += "where " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
    /* do predicates first */
    if(where.length()>0)
    {
      sql+=where;
      sql+=" and " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
    }
    for(int i=0;i<m_tablesContainer.getTables().size();i++)
    {
      VisualTable visualTable=(VisualTable)m_tablesContainer.getTables().get(i);
      List sourceJoins=visualTable.getSourceJoins();
      for(int j=0;j<sourceJoins.size();j++)
      {
        Join join=(Join)sourceJoins.get(j);
        // Join column indices are 1-based, so index 1 names the first column of the table.
        MaxDBColumn col=join.getSource().getMaxDBTable().getColumns().get(join.getSourceColumnIndex()-1);
        if(join.getSource().getAlreadyExistsTag()>0)
        {
          sql+=" " + join.getSource().getEscapedTableName(true, false, true);
        }
        else 
        {
          sql+=join.getSource().getEscapedTableName(true, true, false);
        }
        sql+=".\"" + CorePlugin.escapeIdentifier(col.getName()) + "\"";  //$NON-NLS-1$  //$NON-NLS-2$
        // A "(+)" marker follows the source column for Left Outer and Both Outer joins and the
        // target column for Right Outer and Both Outer joins. A Left Outer join with "=" gives
        // "S"."A"."X" (+) ="S"."B"."Y".
        if(join.getValueType().equals("Left Outer") || join.getValueType().equals("Both Outer"))  //$NON-NLS-1$  //$NON-NLS-2$
        {
          sql+=" (+) ";  //$NON-NLS-1$
        }
        sql+=join.getValueOperator();
        col=join.getTarget().getMaxDBTable().getColumns().get(join.getTargetColumnIndex()-1);
        if(join.getTarget().getAlreadyExistsTag()>0)
        {
          sql+=" " + join.getTarget().getEscapedTableName(true, false, true);  
        }
        else
        {
          sql+=join.getTarget().getEscapedTableName(true, true, false);  
        }
        sql+=".\"" + CorePlugin.escapeIdentifier(col.getName()) + "\""; //$NON-NLS-1$  //$NON-NLS-2$
        if(join.getValueType().equals("Right Outer") || join.getValueType().equals("Both Outer"))  //$NON-NLS-1$  //$NON-NLS-2$
        {
          sql+=" (+) ";  //$NON-NLS-1$
        }
        sql+=SQLStudioUIPlugin.LINE_SEP + " and " + SQLStudioUIPlugin.LINE_SEP;  //$NON-NLS-1$
      }
    }
    //cut the last joining "and"
    sql=sql.substring(0,sql.length()-(5+2*SQLStudioUIPlugin.LINE_SEP.length()));
    // Without order entries the trimmed order text is at most 10 characters with a one- or
    // two-character line separator, so order by is added only when a visible column has an order.
    if(order.length()>10)
    {
      sql+=order;
    }
    // The check option goes at the very end, after any order by, whenever the frame flag is set,
    // whatever the editor type.
    if(((VisualSQLEditorFrame)getParent().getParent()).getCheckOnInsertOrUpdate())
    {
      sql += " with check option";  //$NON-NLS-1$
    }
    sqlCmds.add(sql);
    String comment = null;
    if(((VisualSQLEditorInput)getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualJoinViewAction)
    {
      // The comment text is escaped with CorePlugin.escapeQualifier inside the single-quoted
      // literal.
      comment=((VisualSQLEditorFrame)getParent().getParent()).getComment();
      if(comment!=null && comment.length()>0)
      {
        comment = "comment on table " +  //$NON-NLS-1$
            "\"" + CorePlugin.escapeIdentifier(((VisualSQLEditorFrame)getParent().getParent()).getSchemaName()) + "\"." +  //$NON-NLS-1$  //$NON-NLS-2$
            "\"" + CorePlugin.escapeIdentifier(((VisualSQLEditorFrame)getParent().getParent()).getTableName()) + "\"" + //$NON-NLS-1$  //$NON-NLS-2$
            " is '" + CorePlugin.escapeQualifier(comment)+ "'";  //$NON-NLS-1$  //$NON-NLS-2$
        sqlCmds.add(comment);
      }
    }
    return sqlCmds;
  }
  /**
   * Valid means the column table exists and has at least one data column beside the label column;
   * the reference view has no table and is never valid.
   */
  public boolean isSQLValid()
  {
    if(m_visualColumnsTable==null)
    {
      return false;
    }
    return m_visualColumnsTable.getColumnCount()>1;
  }

  public void updateActions()
  {
    updateActions(getSelectionActions());
  }
  /**
   * Add a table to this Visual SQL model by reading its catalog information
   * in a background job.
   * @param resTable the table to add
   * @param namePrefix prefix shown before the table name, may be null
   * @param pt the display coordinates of the table
   * @param resolveReferences whether referenced objects are added as well
   */
  void addTable(final ITableMaxDB resTable, String namePrefix, final org.eclipse.draw2d.geometry.Point pt, boolean resolveReferences)
  {
    Point tmpPoint=getGraphicalViewer().getControl().toControl(pt.x, pt.y);
    if(tmpPoint.x<0)
    {
      tmpPoint.x=25;
    }
    if(tmpPoint.y<0)
    {
      tmpPoint.y=DEFAULT_TABLE_Y_POS;
    }
    VisualExecuteJob executeJob=new VisualExecuteJob(this,SQLStudioJob.CATALOG_OBJECT_POPULATE,resTable,namePrefix,getParent().getSQLSession(),"Populate Table:" + resTable.getSchema() + "." + resTable.getName(),tmpPoint, resolveReferences);  //$NON-NLS-1$  //$NON-NLS-2$
    executeJob.schedule();
  }
  /**
   * Adds an already read table without a job: the point is converted and clamped as in addTable,
   * and the create command runs through syncExec on the UI thread. In the reference view it also
   * resolves references when asked.
   */
  void addMaxDBTable(final MaxDBTable maxDBTable, final org.eclipse.draw2d.geometry.Point pt, final boolean resolveReferences)
  {
    final VisualTable visualTable=new VisualTable();
    visualTable.setMaxDBTable(maxDBTable);
    visualTable.setNamePrefix("");
    //transform pt to control coordinates
    Point tmpPoint=getGraphicalViewer().getControl().toControl(pt.x, pt.y);
    if(tmpPoint.x<0)
    {
      tmpPoint.x=25;
    }
    if(tmpPoint.y<0)
    {
      tmpPoint.y=DEFAULT_TABLE_Y_POS;
    }
    final TableCreateCommand command=new TableCreateCommand(visualTable, m_tablesContainer,new Rectangle(tmpPoint.x, tmpPoint.y, DEFAULT_TABLE_WIDTH,DEFAULT_TABLE_HEIGHT));
    Display.getDefault().syncExec(new Runnable()
    {
      public void run()
      {
        getEditDomain().getCommandStack().execute(command);
        if(((VisualSQLEditorInput)getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualRefAction && resolveReferences)
        {
          addReferences(visualTable);
        }
      }
    });
  }
  /**
   * Same as the four-argument addTable with no name prefix.
   */
  void addTable(ITableMaxDB resTable, final org.eclipse.draw2d.geometry.Point pt, boolean resolveReferences)
  {
    addTable(resTable, null, pt, resolveReferences);
  }

  /**
   * Builds the reference view around one table from the stored metadata. First the tables linked
   * by foreign keys in either direction, then one pseudo table per index, then the views built on
   * the table, each group in a row below the previous one. Only SQLException is caught and logged;
   * both result sets are closed in any case.
   */
  private void addReferences(VisualTable sourceTable)
  {
    if(m_databaseMetaData == null)
    {
      return;
    }
    Hashtable<String, ITableMaxDB> refTables = new Hashtable<String, ITableMaxDB>();
    ResultSet result = null;
    ResultSet result2 = null;
    try
    {
      ITableMaxDB tmpTable = null;
      String tableSchema = null;
      String tableName = null;
      result = m_databaseMetaData.getExportedKeys(null, sourceTable.getMaxDBTable().getSchema(), sourceTable.getMaxDBTable().getName());
      while(result.next())
      {
        tableSchema = result.getString("FKTABLE_SCHEM"); //$NON-NLS-1$
        tableName = result.getString("FKTABLE_NAME");  //$NON-NLS-1$
        tmpTable = new TableMaxDB(tableSchema, tableName, "TABLE");  //$NON-NLS-1$
        // Keying by the table's string form adds a table once even when several key columns or
        // both key directions name it.
        refTables.put(tmpTable.toString(), tmpTable);
      }
      result2 = m_databaseMetaData.getImportedKeys(null, sourceTable.getMaxDBTable().getSchema(), sourceTable.getMaxDBTable().getName());
      while(result2.next())
      {
        tableSchema = result2.getString("PKTABLE_SCHEM"); //$NON-NLS-1$
        tableName = result2.getString("PKTABLE_NAME");  //$NON-NLS-1$
        tmpTable = new TableMaxDB(tableSchema, tableName, "TABLE");  //$NON-NLS-1$
        refTables.put(tmpTable.toString(), tmpTable);
      }
      //position referenced tables first:
      org.eclipse.draw2d.geometry.Point pt;
      int i = 0;
      for(Enumeration enumRefTables = refTables.elements(); enumRefTables.hasMoreElements();i++)
      {
        tmpTable = (ITableMaxDB)enumRefTables.nextElement();
        // Referenced tables go in a row at display y 425, every other slot of 150 pixels from x
        // 500: 500, 800, 1100. Hashtable enumeration order is unspecified, so the order in that
        // row is too.
        pt=new org.eclipse.draw2d.geometry.Point((DEFAULT_TABLE_X_POS+(2*i+3)*DEFAULT_TABLE_WIDTH), 425);
        addTable(tmpTable, pt, false);
      }
      //now build pseudo tables from the indexes
      int offSetIndexes = (refTables.size() > 0) ? (5 * sourceTable.getSize().height / 4) : 0;
      MaxDBIndex index;
      VisualTable visualTable;
      Object[] indexes = sourceTable.getMaxDBTable().getIndexes();
      for(i = 0; i < indexes.length; i++)
      {
        index = (MaxDBIndex)indexes[i];
        visualTable = buildDummyTableFromIndex(index, sourceTable.getMaxDBTable());
        //transform pt to control coordinates
        pt = new org.eclipse.draw2d.geometry.Point((DEFAULT_TABLE_X_POS+(2*i+3)*DEFAULT_TABLE_WIDTH), 425+offSetIndexes);
        Point tmpPoint=getGraphicalViewer().getControl().toControl(pt.x, pt.y);
        if(tmpPoint.x<0)
        {
          tmpPoint.x=25;
        }
        if(tmpPoint.y<0)
        {
          tmpPoint.y=DEFAULT_TABLE_Y_POS;
        }
        final TableCreateCommand commandIndex=new TableCreateCommand(visualTable, m_tablesContainer,new Rectangle(tmpPoint.x, tmpPoint.y, DEFAULT_TABLE_WIDTH,DEFAULT_TABLE_HEIGHT));
        // addReferences already runs on the UI thread inside a syncExec runnable, and syncExec
        // called on that thread runs the runnable at once.
        Display.getDefault().syncExec(new Runnable()
        {
          public void run()
          {
            getEditDomain().getCommandStack().execute(commandIndex);
          }
        });
      }
      //let's add the views on that table
      int offSetViews = (indexes.length > 0) ? (5 * sourceTable.getSize().height / 4) : 0;
      Vector viewsOnTable = sourceTable.getMaxDBTable().getViewsOnTable();
      for(i = 0; i < viewsOnTable.size(); i++)
      {
        String[] tableIdent = (String[])viewsOnTable.get(i);
        tmpTable = new TableMaxDB(tableIdent[0], tableIdent[1], "TABLE");  //$NON-NLS-1$
        pt = new org.eclipse.draw2d.geometry.Point((DEFAULT_TABLE_X_POS+(2*i+3)*DEFAULT_TABLE_WIDTH), 425+offSetIndexes+offSetViews);
        addTable(tmpTable, "View: ", pt, false); //$NON-NLS-1$
      }
    }
    catch(SQLException ex)
    {
      getParent().logConsoleError(Resources.getString("ErrorText_VisualSQL"));  //$NON-NLS-1$
      SQLStudioLog.getLogger().error(Resources.getString("ErrorText_VisualSQL"),ex); //$NON-NLS-1$        
    }
    finally
    {
      try
      {
        if(result != null)
        {
          result.close();
        }
        if(result2 != null)
        {
          result2.close();
        }
      }
      catch(SQLException e)
      {
        //ignore
      }
    }
  }
  
  /*
   * Build a pseudo table from an index
   */
  private VisualTable buildDummyTableFromIndex(MaxDBIndex index, MaxDBTable maxDBTable)
  {
    MaxDBTable dummyTable = new MaxDBTable();
    dummyTable.setSchema(index.getSchema());
    dummyTable.setName(index.getName());
    Vector indexCols = index.getIndexColumns();
    IndexColumn indexCol;
    for(int i = 0; i < indexCols.size(); i++)
    {
      indexCol = (IndexColumn)indexCols.get(i);
      dummyTable.addColumn(maxDBTable.getColumnByName(indexCol.getName()));
    }
    VisualTable visualTable = new VisualTable();
    visualTable.setMaxDBTable(dummyTable);
    visualTable.setNamePrefix("Index: ");  //$NON-NLS-1$
    return visualTable;
  }

  public void aboutToRun(IJobChangeEvent event)
  {
    //we do not handle this callback
  }

  public void awake(IJobChangeEvent event)
  {
    //we do not handle this callback
  }
  
  /**
   * Job events may arrive on any thread, so every model change here goes through Display.syncExec.
   * Only VisualExecuteJobs whose identifier is this editor are handled. Nothing is done once the
   * form editor is disposed. A failed job is logged and the first page shown. Otherwise a table,
   * view or synonym result becomes figures.
   */
  public void done(final IJobChangeEvent event)
  {
    if(event.getJob() instanceof VisualExecuteJob)
    {
      final VisualExecuteJob job = (VisualExecuteJob)event.getJob();
      if(job.getIdentifier() == this)
      {
        // The finished job is removed from the core event manager's listeners before anything
        // else, disposal included.
        CorePlugin.getDefault().getCoreEventManager().removeListener((SQLStudioJob)event.getJob());
        if(getParent().isDisposed())
        {
          return;  //disposed during execution
        }
        try
        {
          if(job.getResult().getException() != null)
          {
            getParent().logConsoleError(job.getResult().getMessage());
            Display.getDefault().syncExec(new Runnable()
              {
                public void run()
                {
                  getParent().setActivePage(0);
                }
              });
          }
          else
          {
            // A table result becomes a figure at the job's coordinates, which addTable already
            // converted and clamped. In the reference view it also resolves references when asked.
            if(job.getMaxDBCatalogObject() instanceof MaxDBTable)
            {
              MaxDBTable maxDBTable = (MaxDBTable)job.getMaxDBCatalogObject();
              final VisualTable visualTable=new VisualTable();
              visualTable.setMaxDBTable(maxDBTable);
              
              visualTable.setNamePrefix(job.getNamePrefix());
              Point pt=job.getTableCoordinates();
              final TableCreateCommand command=new TableCreateCommand(visualTable, m_tablesContainer,new Rectangle(pt.x, pt.y, DEFAULT_TABLE_WIDTH,DEFAULT_TABLE_HEIGHT));
              Display.getDefault().syncExec(new Runnable()
              {
                public void run()
                {
                  getEditDomain().getCommandStack().execute(command);
                  if(((VisualSQLEditorInput)getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualRefAction && job.getResolveReferences())
                  {
                    addReferences(visualTable);
                  }
                }
              }); 
            }
            if(job.getMaxDBCatalogObject() instanceof MaxDBView)
            {
              Display.getDefault().syncExec(new Runnable()
              {
                public void run()
                {
                  MaxDBView maxDBView=(MaxDBView)job.getMaxDBCatalogObject();
                  Point tmpPoint=job.getTableCoordinates();
                  // A negative coordinate means no usable position, so the figure falls back to
                  // 50, 25. The point is turned back into display coordinates because addTable
                  // converts it again.
                  if(tmpPoint.x<0 || tmpPoint.y<0)
                  {
                    tmpPoint=new Point(DEFAULT_TABLE_X_POS, DEFAULT_TABLE_Y_POS);
                  }
                  tmpPoint=getGraphicalViewer().getControl().toDisplay(tmpPoint.x, tmpPoint.y);
                  org.eclipse.draw2d.geometry.Point draw2dPoint=new org.eclipse.draw2d.geometry.Point(tmpPoint.x, tmpPoint.y);
                  ITableMaxDB tmpTable = new TableMaxDB(maxDBView.getSchema(), maxDBView.getName(), "TABLE"); //$NON-NLS-1$
                  // The view is read again through addTable as a table; only the reference view
                  // labels it "View: ".
                  addTable(tmpTable, ((VisualSQLEditorInput)getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualRefAction ? "View: " : null, draw2dPoint, true);
                  if(((VisualSQLEditorInput)getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualRefAction && job.getResolveReferences())
                  {
                    //position the base tables of the view
                    Vector baseTables=maxDBView.getBaseTables();
                    for(int i=0;i<baseTables.size();i++)
                    {
                      // Base tables sit in the top row at y 25, every other slot of 150 pixels
                      // from x 650: 650, 950, 1250.
                      draw2dPoint=new org.eclipse.draw2d.geometry.Point((DEFAULT_TABLE_X_POS+(2*i+4)*DEFAULT_TABLE_WIDTH), 25);
                      addMaxDBTable((MaxDBTable)baseTables.get(i), draw2dPoint, true);
                    }
                  }
                }
              });
            }
            if(job.getMaxDBCatalogObject() instanceof MaxDBSynonym)
            {
              Display.getDefault().syncExec(new Runnable()
              {
                public void run()
                {
                  MaxDBSynonym maxDBSynonym=(MaxDBSynonym)job.getMaxDBCatalogObject();
                  String tmpSchema = null;
                  // An empty synonym schema is passed as null rather than as an empty string.
                  if(maxDBSynonym.getSchema() != null && maxDBSynonym.getSchema().length() > 0)
                  {
                    tmpSchema = maxDBSynonym.getSchema();
                  }
                  Point tmpPoint=job.getTableCoordinates();
                  if(tmpPoint.x<0 || tmpPoint.y<0)
                  {
                    tmpPoint=new Point(DEFAULT_TABLE_X_POS, DEFAULT_TABLE_Y_POS);
                  }
                  tmpPoint=getGraphicalViewer().getControl().toDisplay(tmpPoint.x, tmpPoint.y);
                  org.eclipse.draw2d.geometry.Point draw2dPoint=new org.eclipse.draw2d.geometry.Point(tmpPoint.x, tmpPoint.y);
                  TableMaxDB tmpTable = new TableMaxDB(tmpSchema, maxDBSynonym.getName(), "TABLE"); //$NON-NLS-1$
                  addTable(tmpTable, ((VisualSQLEditorInput)getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualRefAction ? "Synonym: " : null, draw2dPoint, false);
                  if(((VisualSQLEditorInput)getEditorInput()).getEditorType() == VisualSQLEditorInput.VisualRefAction && job.getResolveReferences())
                  {
                    tmpTable=new TableMaxDB(maxDBSynonym.getTableSchema(), maxDBSynonym.getTableName(), "TABLE");  //$NON-NLS-1$
                    // The synonym's target table is placed 300 pixels right of the synonym and has
                    // its own references resolved.
                    addTable(tmpTable, new org.eclipse.draw2d.geometry.Point((draw2dPoint.x+300), draw2dPoint.y), true);
                  }
                }
              });
            }
          }
        }
        catch(Exception ex)
        {
          // Any exception while turning the result into figures is logged and leaves the model as
          // far as it got.
          getParent().logConsoleError(Resources.getString("ErrorText_Job_Execute"));  //$NON-NLS-1$
          SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"),ex); //$NON-NLS-1$        
        }
      }
    }
  }
  
  public void running(IJobChangeEvent event)
  {
    //we do not handle this callback
  }
  public void scheduled(IJobChangeEvent event)
  {
    //we do not handle this callback
  }
  public void sleeping(IJobChangeEvent event)
  {
    //we do not handle this callback
  }
}
