/*
 * Shows one table row per cumulated SQL statement from the running performance analysis, with a
 * small bar of links to refresh the rows, open the single executions of the selected statement and
 * change the column layout. The static mColumnNames table drives the columns: the constructor
 * builds one column per row of it, the label provider formats values by column index, sortTable
 * reads each column's stored type and initial direction, and colorColumns uses its data-provider
 * names and filter IDs to tint cells against the analysis filters. Column order, visibility and
 * sort settings are saved to and loaded from plugin properties through Activator. A failed fetch
 * turns the content into a single error row, and the shared mErrorOccured flag then stops sorting,
 * coloring and the saving of layout settings. Analysis start events and the refresh link both run
 * refresh, which refetches, sorts, re-packs and recolors.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.IAnalysisEventListener;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.ui.performance.Activator;
import com.sap.sdb.tools.ui.performance.PaUiLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * A table displaying all bottleneck candidates for all executions - one line per statement.
 * 
 */
public class BottleneckCandidatesComposite
    extends Composite
    implements IAnalysisEventListener
{

    /**
     * Source of the rows: getChildren queries it directly for the candidates, and colorColumns
     * reads the filter values from it.
     */
    protected ISqlPerformanceAnalysis mAnalysis;
    protected IMonitoringState mMonitoringState;
    
    // S T Y L E S
    protected Font labelFont;
    protected Font headingFont;
    protected Font subHeadingFont;

    
    protected TableViewer                bottleneckCandidatesTable;
    /**
     * Both providers are created once in the constructor and attached before setInput, so the
     * first fetch already has them.
     */
    protected TableContentProvider       bottleneckCandidatesTableContent;
    protected TableLabelProvider         bottleneckCandidatesTabelLabels;

    /**
     * Three formats from the default locale, all with grouping: Dbl3 with exactly three decimals
     * for runtimes, Dbl2 with exactly two for selectivities and ratios, Int with none for counts.
     * In an English locale 1234.56 shows as 1,234.560, 1,234.56 and 1,235.
     */
    protected NumberFormat mNumberFormatDbl3;
    protected NumberFormat mNumberFormatDbl2;
    protected NumberFormat mNumberFormatInt;
    
    /** Comma separated list defining the column order. */
    protected String mColumnOrder;
    
    /**
     * The Details link; updateDetailButton switches it between a gray disabled image and an
     * enabled colored one, depending on the selection.
     */
    protected ImageHyperlink mDetails;
    
    // fields and positions in column names array
    protected static int COLUMN_NAME            =  0;
    /**
     * The value '1' makes the column resizable, '-1' makes it fixed and tags it with the data key
     * EXCLUDE, and any other value makes it fixed.
     */
    protected static int COLUMN_RESIZEABLE      =  1;
    /**
     * The value '1' lets the user drag the column; each move fires the listener that saves the
     * column order.
     */
    protected static int COLUMN_MOVABLE         =  2;
    /**
     * Initial width in pixels, parsed with Integer.parseInt; it is also kept as WIDTH data, so
     * packColumns can restore the Statement column's width.
     */
    protected static int COLUMN_WIDTH           =  3;
    /**
     * LEFT, RIGHT or CENTER; any other text falls back to LEFT.
     */
    protected static int COLUMN_ALIGNMENT       =  4;
    protected static int COLUMN_SORT            =  5;  // == 1 means initial sort sequence descending, == -1 means ascending
    /**
     * Stored per column as SORTDIR data. It is the direction used on the first click on that
     * header ('UP' ascending, 'DOWN' descending; an empty value means the column is not sorted),
     * and in colorColumns it decides whether high ('DOWN') or low ('UP') values get flagged.
     */
    protected static int COLUMN_SORTDIR         =  6;
    protected static int COLUMN_TYPE            =  7;  // type of column (STR, DBL, INT)
    protected static int COLUMN_HOTSPOT_INDICATOR = 8; // if set to '1', it indicates potential hotspots using a yellow background
    protected static int COLUMN_TOOLTIP         =  9;  // tool tip text, shown when hovering over the column header
    protected static int COLUMN_DATA_PROVIDER   = 10;  // name of the method accessing the data represented by the column
    protected static int COLUMN_FILTER_ID       = 11;  // ID of the filter for this column, used to lookup the bottleneck filter value
    // names of columns for tabular data representation
    protected static String[][] mColumnNames =  
    {
            //    Column          Resize? Move?  Width  Align        Sort?  SortDirection Type         
        new String[] { "Statement"       , "1" , "1" , "200", "LEFT",    ""  , "UP" , "STR", "", "", "", ""},
        new String[] { "Cum Runtime"     , "1" , "1" , "50",  "RIGHT",   "1" , "DOWN" , "DBL", "1", "Cumulated Runtime over all executions in ms", 
                "getRuntime", "com.sap.sdb.tools.analysis.performance.model.sql.filter.cumulatedRuntime"},
        new String[] { "Calls"           , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "INT", "", "Number of executions", "", ""},
        new String[] { "Avg Runtime"     , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "DBL", "", "Average Runtime per execution in ms", "getAverageRuntime", ""},
        new String[] { "Max Runtime"     , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "DBL", "1", "Maximum Runtime for all executions in ms", 
                "getMaxRuntime", "com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime"},
        new String[] { "Min Runtime"     , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "DBL", "", "Minimum Runtime for all executions in ms", 
                "getMinRuntime", ""},
        new String[] { "Cum Selectivity" , "1" , "1" , "50",  "RIGHT",   ""  , "UP" , "DBL", "1", "Selectivity over all executions in %", 
                "getCumulatedSelectivity", "com.sap.sdb.tools.analysis.performance.model.sql.filter.cumulatedSelectivity"},
        new String[] { "Selectivity"     , "1" , "1" , "50",  "RIGHT",   ""  , "UP" , "DBL", "1", "Worst Selectivity for all executions in %", 
                "getSelectivity", "com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity"},
        new String[] { "Rows Read"       , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "INT", "", "Rows Read for all executions", "getRowsRead", ""},
        new String[] { "Rows Qual"       , "1" , "1" , "50",  "RIGHT",   ""  , "UP"   , "INT", "", "Rows Qualified for all executions", "getRowsQualified", ""},
        new String[] { "Rows Qual/Call"  , "1" , "1" , "50",  "RIGHT",   ""  , "UP"   , "DBL", "", "Average Rows Qualified per Execution", 
                "getQualifiedRowsPerExecution", ""},
        new String[] { "Rows Fetched"    , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "INT", "", "Rows Fetched for all executions", "getRowsFetched", ""},
        new String[] { "Cache IO"        , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "INT", "1", "Pages read from cache for all executions", "getVirtualReads",
            "com.sap.sdb.tools.analysis.performance.model.sql.filter.cumulatedPages"},
        new String[] { "Physical IO"     , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "INT", "", "Pages read from volumes for all executions", "getPhysicalIo", ""},
        new String[] { "Page Access"     , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "INT", "", "Pages read for all executions both from cache and volumes", 
                "getPageAccesses", ""},
        new String[] { "Page Access/Call", "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "DBL", "", 
            "Average pages read per execution both from cache and volumes", "getPageAccessPerExecution", ""},
        new String[] { "Page Access/Rows Qual", "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "DBL", "", 
            "Average pages read per qualified row both from cache and volumes", "getPageAccessPerQualifiedRow", ""},
        new String[] { "VWaits"          , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "INT", "", "VWaits", "getVWaits", ""},
        new String[] { "VSuspends"       , "1" , "1" , "50",  "RIGHT",   ""  , "DOWN" , "INT", "", "VSuspends", "getVSuspends", ""},
        new String[] { "Command ID"      , "1" , "1" , "50",  "LEFT",    ""  , "UP"   , "STR", "", "Command ID", "", ""},
        new String[] { "Job"             , "1" , "1" , "50",  "LEFT",    ""  , "UP"   , "STR", "", "Job", "", ""},
        new String[] { "Line"            , "1" , "1" , "50",  "RIGHT",   ""  , ""     , "INT", "", "Line", "", ""},
        // error column to be displayed if an error occurs in the table view
        new String[] { "Error"           ,"-1" , "0" , "0",   "LEFT",    ""  , ""     , "STR", "", "", "", ""}
    };
    
    /**
     * One slot per column. The label provider adds each displayed value of a hotspot column here,
     * and computeAverages later divides the sums by the row count.
     */
    protected double[] mAverages;
    /**
     * False while mAverages holds sums, true once computeAverages has divided them; getChildren
     * resets it for every fetch.
     */
    protected boolean  mComputedAverages;
    
    // hotspot detection limits - cells that are considered potential hotspots are colored yellow
    // they have to be located in a column that expects bottleneck entries, which is indicated by the
    // statics constant defined before
    
    // minimum relation between the average value of a column and the value of a cell to be considered suspicious and to get highlighted
    // for columns which expect larger values than average (like runtime of statement)
    protected double HOTSPOT_WARNING_LIMIT_DOWN = 1.5;
    // limit for highlighting as possible bottleneck with higher priority (red background) for columns which expect larger values than average
    protected double HOTSPOT_EXTREME_LIMIT_DOWN = 2.;
    // maximum relation between the average value of a column and the value of a cell to be considered suspicious and to get highlighted
    // for columns which expect smaller values than average (like selectivity of statement)
    protected double HOTSPOT_WARNING_LIMIT_UP   = 0.75;
    // limit for highlighting as possible bottleneck with higher priority (red background) for columns which expect smaller values than average
    protected double HOTSPOT_EXTREME_LIMIT_UP   = 0.5;
    
    // colors for highlighting the hotspots
    protected static Color COLOR_HOTSPOT_WARNING = new Color(Display.getCurrent(), 255, 255, 175);
    /**
     * The colors are created from Display.getCurrent() when the class is initialized. That call
     * returns null on a thread without a display, so the class has to be loaded on the UI thread.
     * All instances share these static colors.
     */
    protected static Color COLOR_HOTSPOT_EXTREME = new Color(Display.getCurrent(), 255, 175, 175);
    protected static Color COLOR_HOTSPOT_HIT_FILTER = new Color(Display.getCurrent(), 255, 255, 175);
    protected static Color COLOR_HOTSPOT_HIT_FILTER_EXTREME = new Color(Display.getCurrent(), 255, 175, 175);
    
    /** Indicator if an error flag is set for last computation. */
    protected boolean mErrorOccured; 

    /**
     * Create a new table of bottleneck candidates.
     * 
     * @param parent Parent composite.
     * @param analysis Model of the actual analysis.
     * @param monState Monitoring state.
     */
    public BottleneckCandidatesComposite(Composite parent, ISqlPerformanceAnalysis analysis, IMonitoringState monState)
    {
        // SWT.NULL is the empty style value, the same as SWT.NONE.
        super(parent, SWT.NULL);
        
        PaUiLog.getLogger().trace("Entering");

        this.mAnalysis = analysis;
        this.mMonitoringState = monState;
        
        // Each call to getNumberInstance yields its own format object, so the fraction digits set
        // on one format do not leak into the others.
        mNumberFormatDbl3 = NumberFormat.getNumberInstance();
        mNumberFormatDbl3.setGroupingUsed(true);
        mNumberFormatDbl3.setMaximumFractionDigits(3);
        mNumberFormatDbl3.setMinimumFractionDigits(3);
        
        mNumberFormatDbl2 = NumberFormat.getNumberInstance();
        mNumberFormatDbl2.setGroupingUsed(true);
        mNumberFormatDbl2.setMaximumFractionDigits(2);
        mNumberFormatDbl2.setMinimumFractionDigits(2);
        
        mNumberFormatInt = NumberFormat.getNumberInstance();
        mNumberFormatInt.setGroupingUsed(true);
        mNumberFormatInt.setMaximumFractionDigits(0);
        mNumberFormatInt.setMinimumFractionDigits(0);
        
        // S T Y L E S
        labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
        headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
        subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
        Font font = parent.getFont();
        // The composite takes over the parent's font, so its children match the surrounding view.
        this.setFont(font);

        // set up grid layout for this composite
        GridLayout layout = new GridLayout();
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        layout.numColumns = 1;    
        this.setLayout(layout);        
        // Fills the parent in both directions, with a preferred height of 100 pixels.
        GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
        griddata.heightHint = 100;
        this.setLayoutData(griddata);

        this.setBackground(parent.getBackground());

        // Button bar across the top. Its 20 grid columns keep the links and the separator together
        // in a single row.
        Composite buttonbar = new Composite(this, SWT.NONE);
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 20;    
        buttonbar.setLayout(layout);
        griddata = new GridData(SWT.FILL, SWT.NONE, true, false);
        griddata.horizontalAlignment = SWT.LEFT;
        griddata.heightHint = 20;
        buttonbar.setLayoutData(griddata);
        buttonbar.setBackground(this.getParent().getBackground());
        // Refresh link: reloads the rows from the analysis through refresh().
        ImageHyperlink refresh = new ImageHyperlink(buttonbar, SWT.NONE);
        refresh.setImage(ResourceImages.getImage("obj16/refresh"));
        refresh.setToolTipText("Refresh the list of bottleneck candidates");
        refresh.addHyperlinkListener(new IHyperlinkListener() {
            public void linkActivated(HyperlinkEvent e) {
                PaUiLog.getLogger().trace("Entering");
                
                refresh();
            }
            public void linkEntered(HyperlinkEvent e) {
            }

            public void linkExited(HyperlinkEvent e) {
            }
        });
        refresh.setBackground(this.getParent().getBackground());
        
        // Starts gray; it only becomes usable once updateDetailButton sees a statement selected.
        mDetails = new ImageHyperlink(buttonbar, SWT.NONE);
        mDetails.setImage(ResourceImages.getImage("obj16/details_gray"));
        mDetails.setToolTipText("Show the single executions for the selected bottleneck candidate");
        mDetails.addHyperlinkListener(new IHyperlinkListener() {
            public void linkActivated(HyperlinkEvent e) {
                PaUiLog.getLogger().trace("Entering");
                
                // The table is SWT.SINGLE, so the first element is the only one. Error rows are
                // String arrays and fail the instanceof test, so nothing is broadcast for them.
                StructuredSelection selection = (StructuredSelection)bottleneckCandidatesTable.getSelection();
                
                if (selection.getFirstElement() instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement item = (ICumulativeSqlStatement)selection.getFirstElement();
                    // Listeners on the plugin's event manager receive the selected statement with
                    // BOTTLENECK_EVENT_DETAIL. The double-click and Enter-key handlers below send
                    // the same event.
                    Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_EVENT_DETAIL, item);
                }
            }
            public void linkEntered(HyperlinkEvent e) {
            }

            public void linkExited(HyperlinkEvent e) {
            }
        });
        mDetails.setBackground(this.getParent().getBackground());
        
        Label separator = new Label(buttonbar, SWT.SEPARATOR | SWT.HORIZONTAL);
        griddata = new GridData(SWT.FILL, SWT.NONE, true, false);
        // The separator is made as tall as the refresh icon so it lines up with the links beside
        // it.
        griddata.heightHint = ResourceImages.getImage("obj16/refresh").getImageData().height;
        separator.setLayoutData(griddata);
        separator.setBackground(this.getBackground());
        // Column layout link: opens the column dialog through setColumnLayout.
        ImageHyperlink columnLayout = new ImageHyperlink(buttonbar, SWT.NONE);
        columnLayout.setImage(ResourceImages.getImage("obj16/columns"));
        columnLayout.setToolTipText("Define the layout of the result table");
        columnLayout.addHyperlinkListener(new IHyperlinkListener() {
            public void linkActivated(HyperlinkEvent e) {
                PaUiLog.getLogger().trace("Entering");
                
                setColumnLayout();
            }
            public void linkEntered(HyperlinkEvent e) {
            }

            public void linkExited(HyperlinkEvent e) {
            }
        });
        columnLayout.setBackground(this.getParent().getBackground());
        
        // create table of bottleneck candidates
        bottleneckCandidatesTable = new TableViewer(this, SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER|SWT.FULL_SELECTION);
        layout = new GridLayout();
        layout.marginWidth = 20;
        layout.marginHeight = 20;
        layout.numColumns = 1;    
        bottleneckCandidatesTable.getTable().setLayout(layout);
        griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
        griddata.minimumHeight = 100;
        griddata.widthHint = 400;
        bottleneckCandidatesTable.getTable().setLayoutData(griddata);
        // INHERIT_FORCE makes the table's children draw with the table's background.
        bottleneckCandidatesTable.getTable().setBackgroundMode(SWT.INHERIT_FORCE);
        bottleneckCandidatesTable.getTable().setLinesVisible(true);
        bottleneckCandidatesTable.getTable().setHeaderVisible(true);
        // The viewer is single-selection with full-row highlight. setInput is called only after
        // all columns exist, because the label provider is asked for text by column index when
        // rows are created.
        bottleneckCandidatesTable.setLabelProvider(bottleneckCandidatesTabelLabels = new TableLabelProvider());
        bottleneckCandidatesTable.setContentProvider(bottleneckCandidatesTableContent = new TableContentProvider());
        
        // initialize columns
        for (int i = 0; i < mColumnNames.length; i++)
        {
            // Columns are created in the order of mColumnNames, so a column's creation index
            // equals its row in that table. The label provider, the saved visibility list and the
            // saved sort column all use this index, not the displayed position.
            TableColumn column = new TableColumn(bottleneckCandidatesTable.getTable(), SWT.NONE, i);
            // set dynamic properties of the columns
            if (mColumnNames[i][COLUMN_RESIZEABLE].equals("1"))
            {
                column.setResizable(true);
            }
            else if (mColumnNames[i][COLUMN_RESIZEABLE].equals("-1"))
            {
                // exclude this column
                column.setResizable(false);
                column.setData("EXCLUDE", "1");
            }
            else
            {
                column.setResizable(false);
            }
            if (mColumnNames[i][COLUMN_MOVABLE].equals("1"))
            {
                column.setMoveable(true);
            }
            else
            {
                column.setMoveable(false);
            }
            column.setText(mColumnNames[i][COLUMN_NAME]);
            column.setToolTipText(mColumnNames[i][COLUMN_TOOLTIP]);
            column.setWidth(Integer.parseInt(mColumnNames[i][COLUMN_WIDTH]));
            if (mColumnNames[i][COLUMN_ALIGNMENT].equals("LEFT"))
            {
                column.setAlignment(SWT.LEFT);
            }
            else if (mColumnNames[i][COLUMN_ALIGNMENT].equals("RIGHT"))
            {
                column.setAlignment(SWT.RIGHT);
            }
            else if (mColumnNames[i][COLUMN_ALIGNMENT].equals("CENTER"))
            {
                column.setAlignment(SWT.CENTER);
            }
            else
            {
                column.setAlignment(SWT.LEFT);
            }
            // Only the Cum Runtime row carries '1', so by default it is the sort column with a
            // descending arrow; loadColumnOrder may replace this with saved settings.
            if (mColumnNames[i][COLUMN_SORT].equals("1"))
            {
                bottleneckCandidatesTable.getTable().setSortColumn(column);
                bottleneckCandidatesTable.getTable().setSortDirection(SWT.DOWN);
            }
            else if (mColumnNames[i][COLUMN_SORT].equals("-1"))
            {
                bottleneckCandidatesTable.getTable().setSortColumn(column);
                bottleneckCandidatesTable.getTable().setSortDirection(SWT.UP);
            }
            // Kept as widget data so sortTable and packColumns can read direction, type and width
            // from the column alone.
            column.setData("SORTDIR", mColumnNames[i][COLUMN_SORTDIR]); 
            column.setData("TYPE", mColumnNames[i][COLUMN_TYPE]); 
            column.setData("WIDTH", mColumnNames[i][COLUMN_WIDTH]);
        }
        // load saved column order
        loadColumnOrder();
          
        // add listener for detecting double click for the table and creating detail views for the executions
        bottleneckCandidatesTable.addDoubleClickListener(
            new IDoubleClickListener()
            {         
                public void doubleClick(DoubleClickEvent e)
                {
                    // An empty selection is skipped before the first element is read.
                    if (e.getSelection() instanceof StructuredSelection && 
                        ((StructuredSelection)e.getSelection()).isEmpty() == false &&
                         e.getSelection() instanceof StructuredSelection)
                    {
                        StructuredSelection selection = (StructuredSelection)e.getSelection();
                        
                        if (selection.getFirstElement() instanceof ICumulativeSqlStatement)
                        {
                            ICumulativeSqlStatement item = (ICumulativeSqlStatement)selection.getFirstElement();
                            Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_EVENT_DETAIL, item);
                        }
                    }
                }
            }
        );
        // add listener for updating the action bar if the selection changes
        bottleneckCandidatesTable.addSelectionChangedListener(
                new ISelectionChangedListener()
                {
                    public void selectionChanged(SelectionChangedEvent evt)
                    {
                        PaUiLog.getLogger().trace("Entering");

                        // Keeps the Details link in step with the selection; for example, it turns
                        // disabled again when the selection becomes empty.
                        updateDetailButton();
                    }
                }
        );
        /**
         * Add key listener for the table.
         * If key is "enter" and one item is selected the single executions of that
         * statement should be shown.
         */
        bottleneckCandidatesTable.getTable().addKeyListener(
            new KeyListener()
            {
                public void keyReleased(KeyEvent e)
                {
                    PaUiLog.getLogger().trace("Entering");

                    // Acts when Enter (carriage return) is released while a row is selected. It
                    // sends the same detail event as the Details link and a double click.
                    if (e.character == SWT.CR &&
                        bottleneckCandidatesTable.getSelection() != null                        
                        && bottleneckCandidatesTable.getSelection() instanceof StructuredSelection 
                        && ((StructuredSelection)bottleneckCandidatesTable.getSelection()).isEmpty() == false
                        && bottleneckCandidatesTable.getSelection() instanceof StructuredSelection )
                   {
                       StructuredSelection selection = (StructuredSelection)bottleneckCandidatesTable.getSelection();
                       
                       if (selection.getFirstElement() instanceof ICumulativeSqlStatement)
                       {
                           ICumulativeSqlStatement item = (ICumulativeSqlStatement)selection.getFirstElement();
                           Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_EVENT_DETAIL, item);
                       }
                   }
                }

                public void keyPressed(KeyEvent e) {}
            }
            );
        // add listener for event 'columns have been sorted'
        Listener sortListener = new Listener()
        {
            public void handleEvent(Event e)
            {
                PaUiLog.getLogger().trace("Entering");

                // A header click calls sortTable without keepDirection: the current sort column
                // flips its direction, and any other column starts with its stored SORTDIR.
                TableColumn column = (TableColumn)e.widget;
                sortTable(column, false);
                updateDetailButton();
            }
        };
        // add listener for event 'columns have been moved
        Listener moveListener = new Listener()
        {
            public void handleEvent(Event e)
            {
                PaUiLog.getLogger().trace("Entering");

                // A move leads to a save only when the resulting order text differs from
                // mColumnOrder.
                saveColumnOrder();
            }
        };
        
        
        // add listener for moves and for sorting to all columns
        for (int i = 0; i < bottleneckCandidatesTable.getTable().getColumnCount(); i++)
        {
            // SWT.Selection on a TableColumn is a header click; SWT.Move fires after the user
            // drags the column.
            bottleneckCandidatesTable.getTable().getColumn(i).addListener(SWT.Selection, sortListener);
            bottleneckCandidatesTable.getTable().getColumn(i).addListener(SWT.Move, moveListener);
        }
        
        // compute averages of table columns
        mAverages = new double[mColumnNames.length];
        // The sums start at 0 with mComputedAverages false, the same state getChildren sets before
        // each fetch.
        for (int i = 0; i < mColumnNames.length; i++)
        {
            mAverages[i] = 0.0;
        }
        mComputedAverages = false;
        
        // add content
        bottleneckCandidatesTable.setInput(mAnalysis);       
       
        // initialize table        
        bottleneckCandidatesTable.getTable().layout();
        
        // load saved column visibility to hide the columns the user does not want to see
        loadColumnVisibility();
        // Visibility data must be loaded first: packColumns hides columns marked N and leaves any
        // column without VISIBLE data untouched. The rows from setInput stay in the order the
        // model returned them; sortTable runs only on header clicks and refreshes.
        packColumns();
        this.layout();
        
        // register to comunicate with other tabs of the application
        Activator.getDefault().getAnalysisEventManager().addListener(this, IAnalysisEvent.ANALYSIS_EVENT_START | IAnalysisEvent.ANALYSIS_EVENT_STOP); 
    }


    /**
     * Save positions of columns.
     */
    protected void saveColumnOrder()
    {
        PaUiLog.getLogger().trace("Entering");

        // Skipped while an error row is shown, so that state never replaces the stored order.
        if (mErrorOccured == false)
        {
            // getColumnOrder lists creation indices in display order. For example, after Calls is
            // dragged before Cum Runtime, the list begins 0,2,1,3 and is stored as the text
            // '0,2,1,3,...,22'.
            int[] order = bottleneckCandidatesTable.getTable().getColumnOrder();
            
            StringBuffer orderStr = new StringBuffer();
            
            for (int i = 0; i < order.length; i++)
            {
                orderStr.append(order[i]);
                if (i < order.length - 1)
                {
                    orderStr.append(",");
                }
            }
            // The sort settings are stored only when the order text differs from the last known
            // value, which loadColumnOrder or the last save set.
            if (mColumnOrder.equals(orderStr.toString()) == false)
            {
                Activator.getDefault().saveProperty("SQL_PA_RESULT_COL_ORDER", orderStr.toString());
                mColumnOrder = orderStr.toString();
                
                // also save/update the sort order
                saveSortColumn();
            }
        }
    }
    
    /**
     * Load column order.
     */
    protected void loadColumnOrder()
    {
        PaUiLog.getLogger().trace("Entering");
        
        // The result is compared with equals, so loadProperty has to return a non-null string when
        // nothing is stored.
        String orderStr = Activator.getDefault().loadProperty("SQL_PA_RESULT_COL_ORDER");
        
        if (orderStr.equals("") == false)
        {
            String[] order = orderStr.split(",");
            int length = mColumnNames.length;
            int[] orderInt = new int[length];
            
            try
            {
                // A saved order is applied only when it has exactly one entry per column, 23 with
                // the current table; a stored list of 22 entries, for example, is not applied.
                if (order.length == length)
                {
                    for (int i = 0; i < order.length; i++)
                    {
                        orderInt[i] = Integer.parseInt(order[i]);
                    }
                    
                    // setColumnOrder expects each creation index exactly once. The saved sort
                    // column and direction are loaded only on this path; otherwise the
                    // constructor's default sort stays.
                    bottleneckCandidatesTable.getTable().setColumnOrder(orderInt);
                    loadSortColumn();
                    mColumnOrder = orderStr;
                }
                else
                {
                    orderInt = bottleneckCandidatesTable.getTable().getColumnOrder();
                    
                    StringBuffer orderString = new StringBuffer();
                    
                    // The current order stays in place, but mColumnOrder takes the saved text. The
                    // next column move then differs from it and writes a fresh full-length order.
                    for (int i = 0; i < order.length; i++)
                    {
                        orderString.append(order[i]);
                        if (i < order.length - 1)
                        {
                            orderString.append(",");
                        }
                    }
                    mColumnOrder = orderString.toString();
                }
            } catch (NumberFormatException e)
            {
                // On a non-numeric entry the table keeps its current order, and mColumnOrder keeps
                // whatever value it held before.
                PaUiLog.getLogger().warning("Could not load SQL PA result column order. Internal error occured.", e);
            }
        }
        else
        {
            // Nothing saved: mColumnOrder is seeded with the creation order '0,1,...,22', so
            // saveColumnOrder has a baseline to compare against.
            int[] order = bottleneckCandidatesTable.getTable().getColumnOrder();
            
            StringBuffer orderString = new StringBuffer();
            
            for (int i = 0; i < order.length; i++)
            {
                orderString.append(order[i]);
                if (i < order.length - 1)
                {
                    orderString.append(",");
                }
            }
            mColumnOrder = orderString.toString();
        }
    }
    
    /**
     * Save visibility of columns.
     * Each column has a texts as data field 'VISIBLE' with values 'Y' or 'N'.
     */
    protected void saveColumnVisibility()
    {
        PaUiLog.getLogger().trace("Entering");

        if (mErrorOccured == false)
        {
            // getColumns returns columns in creation order, so the saved numbers are creation
            // indices and do not depend on the displayed order.
            TableColumn[] cols = bottleneckCandidatesTable.getTable().getColumns(); 
            StringBuffer visibilityStr = new StringBuffer();
            boolean first = true;
            
            for (int i = 0; i < cols.length; i++)
            {
                // A column without VISIBLE data counts as visible and is written too. For example,
                // with columns 3 and 5 marked N the result is '0,1,2,4,6,7,...,22'.
                if (cols[i].getData("VISIBLE") != null)
                {
                    if (cols[i].getData("VISIBLE").equals("Y"))
                    {
                        if (first == false)
                        {
                            visibilityStr.append(",");
                        }
                        else
                        {
                            first = false;
                        }
                        visibilityStr.append(i);
                    }
                }
                else
                {
                    if (first == false)
                    {
                        visibilityStr.append(",");
                    }
                    else
                    {
                        first = false;
                    }
                    visibilityStr.append(i);
                }
            }
            // The list is written on every call. If every column is marked N it is empty, which
            // loadColumnVisibility reads as nothing stored and so shows all columns.
            Activator.getDefault().saveProperty("SQL_PA_RESULT_COL_VISIBILITY", visibilityStr.toString());
        }
    }
    
    /**
     * Load visibility of columns.
     */
    protected void loadColumnVisibility()
    {
        PaUiLog.getLogger().trace("Entering");
        
        // load and parse property
        String visibilityStr = Activator.getDefault().loadProperty("SQL_PA_RESULT_COL_VISIBILITY");
        TableColumn[] cols = bottleneckCandidatesTable.getTable().getColumns();
        
        // With a stored list, every column is first marked N and only the listed indices are then
        // marked Y, so columns missing from the list stay hidden.
        if (visibilityStr.equals("") == false)
        {
            // property value has been found
            
            // first get all columns and set property VISIBLE to N
            for (int i = 0; i < cols.length; i++)
            {
                cols[i].setData("VISIBLE", "N");
            }
            
            String[] visible = visibilityStr.split(",");
            
            try
            {
                for (int i = 0; i < visible.length; i++)
                {
                    // Entries are creation indices, as written by saveColumnVisibility.
                    if (bottleneckCandidatesTable.getTable().getColumn(Integer.parseInt(visible[i])) != null)
                    {
                        bottleneckCandidatesTable.getTable().getColumn(Integer.parseInt(visible[i])).setData("VISIBLE", "Y");
                    }
                }
            } catch (NumberFormatException e)
            {
                // A non-numeric entry stops the loop: entries before it are already marked Y, and
                // all later ones stay N.
                PaUiLog.getLogger().warning("Could not load SQL PA result column order. Internal error occured.", e);
            }
        }
        else
        {
            // no property value stored, set all columns to be visible
            for (int i = 0; i < cols.length; i++)
            {
                // Nothing stored: every column, the Error column included, is marked visible.
                cols[i].setData("VISIBLE", "Y");
            }
        }
    }
    
    /**
     * Save sort column.
     */
    protected void saveSortColumn()
    {
        PaUiLog.getLogger().trace("Entering");
        
        if (mErrorOccured == false)
        {
            // The direction is stored as the numeric SWT constant and the column as its creation
            // index from indexOf; loadSortColumn reads both back as numbers.
            Activator.getDefault().saveProperty("SQL_PA_RESULT_SORT_ORDER", String.valueOf(bottleneckCandidatesTable.getTable().getSortDirection()));
            Activator.getDefault().saveProperty("SQL_PA_RESULT_SORT_COL", String.valueOf(bottleneckCandidatesTable.getTable().indexOf(bottleneckCandidatesTable.getTable().getSortColumn())));
        }
    }
    
    /**
     * Sets the default first (Cum Runtime, descending), then applies the saved column and
     * direction. Whatever is applied before a non-numeric entry stays, so a bad direction still
     * leaves a valid saved column in effect.
     */
    protected void loadSortColumn()
    {
        PaUiLog.getLogger().trace("Entering");

        // set defaults
        bottleneckCandidatesTable.getTable().setSortColumn(bottleneckCandidatesTable.getTable().getColumn(1));
        bottleneckCandidatesTable.getTable().setSortDirection(SWT.DOWN);
        
        String sortOrder = Activator.getDefault().loadProperty("SQL_PA_RESULT_SORT_ORDER");
        String sortCol   = Activator.getDefault().loadProperty("SQL_PA_RESULT_SORT_COL");
        
        try
        {
            if (sortCol.equals("") == false && bottleneckCandidatesTable.getTable().getColumn(Integer.parseInt(sortCol)) != null)
            {
                bottleneckCandidatesTable.getTable().setSortColumn(bottleneckCandidatesTable.getTable().getColumn(Integer.parseInt(sortCol)));
            }
            if (sortOrder.equals("") == false && bottleneckCandidatesTable.getTable().getColumn(Integer.parseInt(sortCol)) != null)
            {
                // setSortDirection takes the raw number that saveSortColumn wrote, such as the
                // value of SWT.UP.
                bottleneckCandidatesTable.getTable().setSortDirection(Integer.parseInt(sortOrder));
            }
        } catch (NumberFormatException e)
        {
            PaUiLog.getLogger().warning("Could not load SQL PA result sort column. Internal error occured.", e);
        }
    }
    
    public void dispose()
    {
    	PaUiLog.getLogger().trace("Entering");

    	// Removes the registration made in the constructor, so this composite no longer receives
    	// analysis events once disposed.
    	Activator.getDefault().getAnalysisEventManager().removeListener(this);
    	
    	super.dispose();
    }
    
    protected void finalize() throws Throwable
    {
    	PaUiLog.getLogger().trace("Entering");

    	// Repeats the deregistration from dispose when the object is finalized, then defers to the
    	// inherited finalize.
    	Activator.getDefault().getAnalysisEventManager().removeListener(this);
    	
    	super.finalize();
    }
    
    /**
     * Label provider for the table.
     * 
     */
    class TableLabelProvider 
        implements 
            ITableLabelProvider
    {
        /**
         * No cell images; every column shows text only.
         */
        public Image getColumnImage(Object element, int columnIndex)
        {
            PaUiLog.getLogger().trace("Entering");

            return null;
        }
        
        /**
         * columnIndex is the creation index, so each branch matches a row of mColumnNames whatever
         * the displayed order. Besides returning the text, every numeric branch of a hotspot
         * column adds the raw value to mAverages. The sums are therefore complete only after the
         * viewer has labelled every row since getChildren reset them.
         */
        public String getColumnText(Object element, int columnIndex)
        {
            PaUiLog.getLogger().trace("Entering");

            // Statement text is flattened to one line and trimmed. For example, 'SELECT *'
            // followed by a line break, a tab and 'FROM T ' shows as 'SELECT * FROM T'.
            if (columnIndex == 0)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    return removeUnprintableChars(candidate.getShortenedStatement()).trim();
                }
            }
            else if (columnIndex == 1) 
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    // Only columns whose hotspot flag is '1' add to mAverages: Cum Runtime, Max
                    // Runtime, Cum Selectivity, Selectivity and Cache IO.
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getRuntime();
                    }
                    return mNumberFormatDbl3.format(candidate.getRuntime());
                }
            }
            else if (columnIndex == 2) 
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getCallCount();
                    }
                    return mNumberFormatInt.format(candidate.getCallCount());
                }
            }
            else if (columnIndex == 3)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    // The model's -1 is shown as n/a and is not added to the sum. The same rule
                    // holds for Selectivity, Rows Qual/Call and both Page Access ratio columns
                    // below.
                    if (candidate.getAverageRuntime() != -1.)
                    {
                        if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                        {
                            mAverages[columnIndex] += candidate.getAverageRuntime();
                        }
                        return mNumberFormatDbl3.format(candidate.getAverageRuntime());
                    }
                    // sortTable parses n/a as -1, so such rows sort like the lowest value of the
                    // column.
                    return "n/a";
                }
            }
            else if (columnIndex == 4)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getMaxRuntime();
                    }
                    return mNumberFormatDbl3.format(candidate.getMaxRuntime());
                }
            }
            else if (columnIndex == 5)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getMinRuntime();
                    }
                    return mNumberFormatDbl3.format(candidate.getMinRuntime());
                }
            }
            else if (columnIndex == 6)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getCumulatedSelectivity();
                    }
                    // Selectivities use two decimals; for example, 12.5 shows as 12.50 in an
                    // English locale.
                    return mNumberFormatDbl2.format(candidate.getCumulatedSelectivity());
                }
            }
            else if (columnIndex == 7)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (candidate.getSelectivity() != -1.)
                    {
                        if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                        {
                            mAverages[columnIndex] += candidate.getSelectivity();
                        }
                        return mNumberFormatDbl2.format(candidate.getSelectivity());
                    }
                    return "n/a";
                }
            }
            else if (columnIndex == 8)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getRowsRead();
                    }
                    return mNumberFormatInt.format(candidate.getRowsRead());
                }
            }
            else if (columnIndex == 9)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getRowsQualified();
                    }
                    return mNumberFormatInt.format(candidate.getRowsQualified());
                }
            }
            else if (columnIndex == 10)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (candidate.getQualifiedRowsPerExecution() != -1.)
                    {
                        if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                        {
                            mAverages[columnIndex] += candidate.getQualifiedRowsPerExecution();
                        }
                        return mNumberFormatDbl2.format(candidate.getQualifiedRowsPerExecution());
                    }
                    return "n/a";
                }
            }
            else if (columnIndex == 11)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getRowsFetched();
                    }
                    return mNumberFormatInt.format(candidate.getRowsFetched());
                }
            }
            else if (columnIndex == 12)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getVirtualReads();
                    }
                    return mNumberFormatInt.format(candidate.getVirtualReads());
                }
            }
            else if (columnIndex == 13)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getPhysicalIo();
                    }
                    return mNumberFormatInt.format(candidate.getPhysicalIo());
                }
            }
            else if (columnIndex == 14)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getPageAccesses();
                    }
                    return mNumberFormatInt.format(candidate.getPageAccesses());
                }
            }
            else if (columnIndex == 15)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (candidate.getPageAccessPerExecution() != -1.)
                    {
                        if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                        {
                            mAverages[columnIndex] += candidate.getPageAccessPerExecution();
                        }
                        return mNumberFormatDbl2.format(candidate.getPageAccessPerExecution());
                    }
                    return "n/a";
                }
            }
            else if (columnIndex == 16)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (candidate.getPageAccessPerQualifiedRow() != -1.)
                    {
                        if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                        {
                            mAverages[columnIndex] += candidate.getPageAccessPerQualifiedRow();
                        }
                        return mNumberFormatDbl2.format(candidate.getPageAccessPerQualifiedRow());
                    }
                    return "n/a";
                }
            }
            else if (columnIndex == 17)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getVWaits();
                    }
                    return mNumberFormatInt.format(candidate.getVWaits());
                }
            }
            else if (columnIndex == 18)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    
                    if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1"))
                    {
                        mAverages[columnIndex] += candidate.getVSuspends();
                    }
                    return mNumberFormatInt.format(candidate.getVSuspends());
                }
            }
            else if (columnIndex == 19)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    // Command ID and Job are returned as they are, without formatting.
                    return candidate.getCommandID();
                }
            }
            else if (columnIndex == 20)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    return candidate.getJob();
                }
            }
            else if (columnIndex == 21)
            {
                if (element instanceof ICumulativeSqlStatement)
                {
                    ICumulativeSqlStatement candidate = (ICumulativeSqlStatement)element;
                    // Line numbers are formatted with grouping; for example, 1234 shows as 1,234
                    // in an English locale.
                    return mNumberFormatInt.format(candidate.getLine());
                }
            }
            else if (columnIndex == 22)
            {
                if (element instanceof String[])
                {
                    // Error rows from getChildren are String arrays with one slot per column and
                    // the message in the last one, index 22.
                    return ((String[])element)[columnIndex];
                }
            }
            // An element of any other type, including an error row in columns 0 to 21, gets an
            // empty cell.
            return "";
        }
        public void addListener(ILabelProviderListener listener)
        {
            PaUiLog.getLogger().trace("Entering");

        }
        public void dispose()
        {
            PaUiLog.getLogger().trace("Entering");

        }
        public boolean isLabelProperty(Object element, String property)
        {
            PaUiLog.getLogger().trace("Entering");

            // Returning false means no property change ever forces a relabel.
            return false;
        }
        public void removeListener(ILabelProviderListener listener)
        {
            PaUiLog.getLogger().trace("Entering");

        }
    }

    /**
     * Content provider for the table.
     * 
     */
    class TableContentProvider 
        implements 
            ITreeContentProvider
    {
        /** Standard SQL performance analysis content */
        protected ISqlPerformanceAnalysis   mContent;

        public TableContentProvider()
        {
            PaUiLog.getLogger().trace("Entering");
        }
     
        public void dispose()
        {
            PaUiLog.getLogger().trace("Entering");
        }
        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            PaUiLog.getLogger().trace("Entering");

            // The new input is stored only while the held content equals the old input. The first
            // setInput passes a null old input, which matches the initial null field.
            if (mContent == oldInput && newInput != null &&
                newInput instanceof ISqlPerformanceAnalysis)
            {
                mContent = (ISqlPerformanceAnalysis)newInput;
            }
        }
        
        /**
         * Each call starts a new averaging round by clearing the sums that the label provider then
         * fills for the rows returned here.
         */
        public Object[] getChildren(Object parentElement)
        {
            PaUiLog.getLogger().trace("Entering");

        	// init averages
        	if (mAverages == null)
        	{
        		mAverages = new double[mColumnNames.length];
        	}
            for (int i = 0; i < mColumnNames.length; i++)
            {
                mAverages[i] = 0.0;
            }
            mComputedAverages = false;
            
            if (parentElement instanceof ISqlPerformanceAnalysis)
            {               
                // A stopped analysis yields no rows and no error row.
                if (mAnalysis.isRunning())
                {
                    try
                    {
                        // clear error flag
                        mErrorOccured = false;
                    	
                        // The candidates object is walked as an iterator: size() checks for
                        // content, then hasNext/next go through it once, and every element is cast
                        // to ICumulativeSqlStatement.
                        IBottleneckCandidates candidates = mAnalysis.getBottleneckCandidates();
                              
                        if (candidates.size() > 0)
                        {
                            ArrayList<ICumulativeSqlStatement> children = new ArrayList<ICumulativeSqlStatement>();
                            
                            while (candidates.hasNext())
                            {
                                children.add((ICumulativeSqlStatement)candidates.next());
                            }
                            
                            // A typed array lets the label provider and the detail actions test
                            // each element with instanceof ICumulativeSqlStatement.
                            return children.toArray(new ICumulativeSqlStatement[children.size()]);
                        }                
                        return new Object[0];
                    }
                    catch (PaDbaDatabaseNotRunningException e)
                    {
                    	// set error flag
                    	mErrorOccured = true;
                    	PaUiLog.getLogger().error("Could not retrieve bottlenecks. Database not running.", e);

                    	// Error row: a String array as wide as mColumnNames, empty except for the
                    	// message in the last slot. The label provider shows it in the Error
                    	// column, and packColumns leaves that column as the only one visible.
                    	String[] msg = new String[mColumnNames.length];
                    	Arrays.fill(msg, "");
                    	msg[mColumnNames.length - 1] = "Could not retrieve bottlenecks. Database not running.";
                    	
                    	Object[] result = { msg };
                    	
                    	return result;
					}
                    catch (PaDbaResourceMonitorNotAvailableException e)
                    {
                    	// set error flag
                    	mErrorOccured = true;
                    	PaUiLog.getLogger().error("Could not retrieve bottlenecks. Monitoring not available.", e);

                    	// Same single error row, here carrying the monitoring message.
                    	String[] msg = new String[mColumnNames.length];
                    	Arrays.fill(msg, "");
                    	msg[mColumnNames.length - 1] = "Could not retrieve bottlenecks. Monitoring not available.";

                    	Object[] result = { msg };
                    	
                    	return result;
					}
                    catch (PaMdlSqlInternalException e)
                    {
                    	// set error flag
                    	mErrorOccured = true;
                    	PaUiLog.getLogger().error("Could not retrieve bottlenecks. Internal Error occured.", e);

                    	// Same single error row; the exception details go only to the log.
                    	String[] msg = new String[mColumnNames.length];
                    	Arrays.fill(msg, "");
                    	msg[mColumnNames.length - 1] = "Could not retrieve bottlenecks. Internal Error occured. See log for details.";
                    	
                    	Object[] result = { msg };
                    	
                    	return result;
					}
                }
                return new Object[0];
            }
            else
            {
                return new Object[0];
            }
        }

        /**
         * The table is flat: a statement has no parent and no children.
         */
        public Object getParent(Object element)
        {
            PaUiLog.getLogger().trace("Entering");

            return null;
        }
        
        public boolean hasChildren(Object element)
        {
            PaUiLog.getLogger().trace("Entering");

            return false;
        }
        
        public Object[] getElements(Object inputElement)
        {
            PaUiLog.getLogger().trace("Entering");

            // The viewer's input is the analysis itself, so the top-level rows are its children.
            return getChildren(inputElement);
        }
    }


    /**
     * Refresh the view with the latest data from the analysis model
     */
    protected void refresh()
    {
        PaUiLog.getLogger().trace("Entering");

        // Nothing happens once the table is disposed, for example for an event that arrives after
        // the view closed.
        if (bottleneckCandidatesTable.getTable().isDisposed() == false)
        {
            // Redraw stays off until the end, so the removal, refetch, item rebuilding in
            // sortTable and coloring show as one update.
            bottleneckCandidatesTable.getTable().setRedraw(false);
            // removeAll clears every item, so refresh(true) creates them all again through the
            // content provider, which also resets mErrorOccured and the sums.
            bottleneckCandidatesTable.getTable().removeAll(); 
            bottleneckCandidatesTable.refresh(true);
            // sort again, so that new records are put at the right position
            if (mErrorOccured == false)
            {
                // keepDirection true keeps the current column and direction, and sortTable also
                // recolors the cells. With an error row there is nothing to sort, so coloring is
                // skipped as well.
                sortTable(bottleneckCandidatesTable.getTable().getSortColumn(), true);
            }
            // Packing after the sort fits the column widths to the new values, or in error mode
            // shows only the Error column.
            packColumns();
            updateDetailButton();            
            bottleneckCandidatesTable.getTable().setRedraw(true);
        }
    }
    
    /**
     * Set the layout of the columns by showing a dialog.
     */
    protected void setColumnLayout()
    {
        PaUiLog.getLogger().trace("Entering");

        // show column layout dialog        
        TableColumnDialog dialog = new TableColumnDialog(this.getShell(), bottleneckCandidatesTable.getTable());
        // Only an OK result repacks and saves. packColumns reads each column's VISIBLE data to
        // choose between packing it and setting its width to 0.
        if (dialog.open() == SWT.OK)
        {
            // update table
            bottleneckCandidatesTable.getTable().setRedraw(false);
            packColumns();
            // store column visibility
            saveColumnVisibility();
            
            bottleneckCandidatesTable.getTable().setRedraw(true);
        }
        dialog.close();
    }
    
    /**
     * Pack all columns in the table.
     */
    protected void packColumns()
    {
    	PaUiLog.getLogger().trace("Entering");

    	TableColumn[] cols = bottleneckCandidatesTable.getTable().getColumns();
    	
    	for (int i = 0; i < cols.length; i++)
        {
            TableColumn col = cols[i];
            
            // Normal mode: visible columns are packed to their content, and hidden ones get width
            // 0, which is how hiding works here. Columns without VISIBLE data keep their current
            // width.
            if (mErrorOccured == false)
            {
                // The Statement column is found by its header text, so renaming it in mColumnNames
                // also changes this check.
                if (col.getText().equals("Statement") == false)
                {
                    if (col.getData("VISIBLE") != null)
                    {
                        if (col.getData("VISIBLE").equals("Y"))
                        {
                            col.pack();
                        }
                        else
                        {
                            col.setWidth(0);
                        }
                    }
                }
                else
                {
                    // the statement column keeps its configured width
                    if (col.getData("VISIBLE") != null)
                    {
                        if (col.getData("VISIBLE").equals("Y"))
                        {
                            col.setWidth(Integer.parseInt((String)col.getData("WIDTH")));
                        }
                        else
                        {
                            col.setWidth(0);
                        }
                    }
                }
            }
            else
            {
                // error has occured - only show last column
                if (i < cols.length - 1)
                {
                    // Creation order puts the Error column last, and that column holds the error
                    // row's message.
                    col.setWidth(0);
                }
                else
                {
                    col.pack();
                }
            }
        }
        // layout(true) recomputes the table's layout with the new widths.
        bottleneckCandidatesTable.getTable().layout(true);
    }
    
    /**
     * Enable or disable the detail button depending on if a statement is selected or not.
     */
    protected void updateDetailButton()
    {
    	PaUiLog.getLogger().trace("Entering");

        // The link is reset to the disabled look first, so any path that finds no statement leaves
        // it disabled.
        mDetails.setImage(ResourceImages.getImage("obj16/details_gray"));
        mDetails.setEnabled(false);
        
        if (bottleneckCandidatesTable.getSelection() instanceof StructuredSelection && 
            ((StructuredSelection)bottleneckCandidatesTable.getSelection()).isEmpty() == false &&
             bottleneckCandidatesTable.getSelection() instanceof StructuredSelection)
        {
            StructuredSelection selection = (StructuredSelection)bottleneckCandidatesTable.getSelection();
            
            // An error row, being a String array, does not enable the link.
            if (selection.getFirstElement() instanceof ICumulativeSqlStatement)
            {
                mDetails.setImage(ResourceImages.getImage("obj16/details"));
                mDetails.setEnabled(true);
            }
        }
        // Redraw and layout make the new image appear right away.
        mDetails.redraw();
        mDetails.layout(true);
    }
    
    /**
     * Color the table cells whose values violate the current filter settings.
     */
    protected void colorColumns()
    {
    	PaUiLog.getLogger().trace("Entering");

    	// highlight the columns if necessary
        computeAverages();
        // computeAverages first turns the sums into averages. The coloring below compares each
        // cell with the filter value, not with these averages.
        TableItem[] items = bottleneckCandidatesTable.getTable().getItems();
    	
        for (int i = 0; i < items.length; i++)
        {
            // Columns are walked by creation index, the same index that setBackground takes.
            for (int col = 0; col < mColumnNames.length; col++)
            {
                // check if column is a hotspot indicator column and has defined data provider and filter
                if (mColumnNames[col][COLUMN_HOTSPOT_INDICATOR].equals("1") &&
                    mColumnNames[col][COLUMN_DATA_PROVIDER].trim() != null &&
                    mColumnNames[col][COLUMN_DATA_PROVIDER].trim().equals("") == false &&
                    mColumnNames[col][COLUMN_FILTER_ID].trim() != null &&
                    mColumnNames[col][COLUMN_FILTER_ID].trim().equals("") == false)
                {
                    // has data provider
                    
                    try
                    {
                        // With the current table the static checks pass for Cum Runtime, Max
                        // Runtime, Cum Selectivity, Selectivity and Cache IO. A column is still
                        // skipped for a row when its filter is missing or its value is blank.
                        if (mAnalysis.getFilterByID(mColumnNames[col][COLUMN_FILTER_ID]) != null &&
                            mAnalysis.getFilterByID(mColumnNames[col][COLUMN_FILTER_ID]).getFilterValue() != null &&
                            mAnalysis.getFilterByID(mColumnNames[col][COLUMN_FILTER_ID]).getFilterValue().trim().equals("") == false &&
                            items[i].getData() instanceof ICumulativeSqlStatement)
                        {
                            ICumulativeSqlStatement item = (ICumulativeSqlStatement)items[i].getData();
                            if (item != null)
                            {
                                try
                                {
                                	// use reflection to access method
                                	Method dataProvider = item.getClass().getMethod(mColumnNames[col][COLUMN_DATA_PROVIDER].trim());
                                	
                                	// The filter value arrives as text and is parsed as a double,
                                	// so '100' becomes 100.0. The method found just above by
                                	// getMethod is the public no-argument getter named in
                                	// COLUMN_DATA_PROVIDER, for example getMaxRuntime.
                                	double filterValue = Double.parseDouble(mAnalysis.getFilterByID(mColumnNames[col][COLUMN_FILTER_ID]).getFilterValue());
                                	// Boxed Double and Integer results are unboxed; any other
                                	// return type counts as -1.
                                	Object result = dataProvider.invoke(item);
                                	double value;
                                	if (result instanceof Double)
                                	{
                                		value = (Double)result;
                                	}
                                	else if (result instanceof Integer)
                                	{
                                		value = (Integer)result;
                                	}
                                	else
                                	{
                                		value = -1;
                                	}
                                	
                                	// convert value into appropriate unit
                                    if (mColumnNames[col][COLUMN_FILTER_ID].equals("com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime"))
                                    {
                                        // Only the runtime filter scales the value by 1000 before
                                        // comparing; for example, a max runtime of 0.25 becomes
                                        // 250.
                                        value = value * 1000.0;
                                    }
                                                                                                                
                                    // now check value and use appropriate color
                                    if (mColumnNames[col][COLUMN_SORTDIR].equals("DOWN"))
                                    {
                                        // DOWN columns flag values at or above the filter value.
                                        // Example with a runtime filter of 100: a max runtime of
                                        // 0.25 becomes 250 and turns yellow, but 0.25 is below
                                        // 1.0, so red is not considered.
                                        if (value >= filterValue)
                                        {
                                            items[i].setBackground(col, COLOR_HOTSPOT_WARNING);
                                        }
                                        
                                        if (item.getMaxRuntime() >= 1.0 && 
                                            mColumnNames[col][COLUMN_FILTER_ID].equals("com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime"))
                                        {
                                            // Red replaces yellow at twice the filter value; for
                                            // example, a max runtime of 2.5 becomes 2500, which is
                                            // at least 200.
                                            if (value >= (filterValue * HOTSPOT_EXTREME_LIMIT_DOWN))
                                            {
                                                items[i].setBackground(col, COLOR_HOTSPOT_EXTREME);
                                            }
                                        }
                                    }
                                    else if (mColumnNames[col][COLUMN_SORTDIR].equals("UP"))
                                    {
                                        // UP columns flag values at or below the filter value; for
                                        // example, a selectivity filter of 5 and a cell value of
                                        // 3.2 give yellow.
                                        if (value <= filterValue)
                                        {
                                            items[i].setBackground(col, COLOR_HOTSPOT_WARNING);
                                        }
                                        
                                        if (item.getMaxRuntime() >= 1.0 &&
                                            mColumnNames[col][COLUMN_FILTER_ID].equals("com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime"))
                                        {
                                            // For UP columns the red limit is half the filter
                                            // value.
                                            if (value <= (filterValue * HOTSPOT_EXTREME_LIMIT_UP))
                                            {
                                                items[i].setBackground(col, COLOR_HOTSPOT_EXTREME);
                                            }
                                        }
                                    }
                                } catch (NoSuchMethodException e)
                                {
                                    // cannot invoke method - ignore                                    
                                } catch (IllegalAccessException e)
                                {
                                    // cannot invoke method - ignore                                    
                                } catch (InvocationTargetException e)
                                {
                                    // cannot invoke method - ignore                                    
                                }                                    
                            }
                        }
                    } catch (PaMdlSqlInternalException e)
                    {
                        // filter not found - ignore
                    }
                }
            }
        }
         
    }
    
    /**
     * Compute the averages of the columns.
     */
    protected void computeAverages()
    {
    	PaUiLog.getLogger().trace("Entering");

    	// Divides only once per fetch: getChildren clears the flag and this method sets it, so
    	// later colorColumns calls after header clicks do not divide again. For example, Cum
    	// Runtime sums of 10 + 30 over 2 rows give 20. With no rows, 0.0 / 0 gives NaN.
    	if (mComputedAverages == false)
        {
            // find number of lines        
            int lines = bottleneckCandidatesTable.getTable().getItemCount();
            
            // divide by lines
            for (int i = 0; i < mAverages.length; i++)
            {
                // Every column is divided; columns that received no values stay at 0.
                mAverages[i] = mAverages[i] / lines;
            }
            
            mComputedAverages = true;
                      
        }
    }

    /**
     * Reacting to events.
     */
    public void analysisEvent( IAnalysisEvent event )
    {
        PaUiLog.getLogger().trace("Entering");
        
        // The composite is registered for both start and stop events, but only a start refreshes
        // the rows.
        if( event.getType() == IAnalysisEvent.ANALYSIS_EVENT_START )
        {
            // refresh view
            refresh();
        }
    }
    
    /**
     * Remove unprintable characters like tabs or line ends from a string.
     */
    protected String removeUnprintableChars( String text )
    {
        PaUiLog.getLogger().trace("Entering");

        // The platform line separator is used as a regex pattern, so a Unix newline or a Windows
        // CR LF pair becomes one space. Other line breaks are left to the whitespace rule below.
        String result = text.replaceAll( System.getProperty( "line.separator" ), " " );
        result = result.replaceAll( "\t", "    " );
        // Every run of whitespace, including the four spaces from a tab, collapses to one space;
        // for example, 'a', a space and two tabs, then 'b' become 'a b'.
        result = result.replaceAll( "(\\p{Space})+", " ");
        
        return result;
    }
    
    /**
     * Reads a displayed number with the default locale's separators. Text that is not a number,
     * such as "n/a", gives -1.
     */
    private double parseDisplayedDouble(String text)
    {
        // Parsing with a ParsePosition does not throw: it reads the longest number at the start of
        // the text and returns null if there is none. In an English locale '1,234.500' gives
        // 1234.5, and 'n/a' gives -1.
        Number number = mNumberFormatDbl3.parse(text, new ParsePosition(0));
        return (number != null) ? number.doubleValue() : -1;
    }
    
    /**
     * Sort the underlying table.
     * 
     * Sorting is done by disposing table items and recreating them at their new position.
     * 
     * @param sortColumn Column to be sorted for.
     * @param keepDirection Keep sort direction - needed for refresh.
     */
    protected void sortTable(TableColumn sortColumn, boolean keepDirection)
    {
        PaUiLog.getLogger().trace("Entering");

    	// items is re-read after every move, because disposing and inserting shift the positions.
    	TableItem[] items = bottleneckCandidatesTable.getTable().getItems();
        // String columns are compared with the default locale's collation rules.
        Collator collator = Collator.getInstance(Locale.getDefault());
        int sortDirection = bottleneckCandidatesTable.getTable().getSortDirection();

        boolean toggle = false;
        // first detect if we have to change sort direction or the sort column
        // get the current sort column
        TableColumn oldSortColumn = bottleneckCandidatesTable.getTable().getSortColumn();
        // Same column as before: a header click flips the direction, while a refresh
        // (keepDirection) keeps it. toggle records that the sort column did not change.
        if (oldSortColumn != null && sortColumn.equals(oldSortColumn))
        {
            // found column that already is sorted
            if (keepDirection == false)
            {
                if (bottleneckCandidatesTable.getTable().getSortDirection() == SWT.UP)
                {
                    sortDirection = SWT.DOWN;
                }
                else
                {
                    sortDirection = SWT.UP;
                }
            }
            // mark as toggled column
            toggle = true;
        }
        else
        {
            // column was not sorted yet, so set the initial sort direction as stored in the column properties        
            if (sortColumn.getData("SORTDIR") != null && sortColumn.getData("SORTDIR").equals("UP"))
            {            
                // A new column starts with its SORTDIR data. Columns with an empty SORTDIR, such
                // as Line and Error, return below without sorting, saving or recoloring.
                sortDirection = SWT.UP;
            }
            else if (sortColumn.getData("SORTDIR") != null && sortColumn.getData("SORTDIR").equals("DOWN"))
            {
                sortDirection = SWT.DOWN;
            }
            else
            {
                // no sort direction found
                return;
            }
        }
        
        // Columns without TYPE data are compared as strings.
        String datatype = "STR";
        if (sortColumn.getData("TYPE") != null)
        {
            datatype = (String)sortColumn.getData("TYPE");
        }
        
        // indexOf gives the creation index, which is what getText(index) expects.
        int index = bottleneckCandidatesTable.getTable().indexOf(sortColumn);
        // sort by insertion sort

        // by iterating the items
        for (int i = 0; i < items.length; i++)
        {
            // Insertion sort over the rows: row i is compared with each row above it, and at the
            // first j where it belongs strictly before row j it is rebuilt at position j. Rows
            // 0..i are then in order, and equal values keep their relative order. For example,
            // DOWN on 5, 9, 7: 9 moves to the top (9, 5, 7), then 7 goes before 5 (9, 7, 5).
            String value1 = items[i].getText(index);

            // sort by lowerIndex
            for (int j = 0; j < i; j++)
            {
                String value2 = items[j].getText(index);
                // sort ascending
                if (sortDirection == SWT.UP)
                {
                    // check if comparing values are integers or double values so we do not string compare them
                    if (datatype.equals("INT"))
                    {
                        // The cell text is parsed back from its formatted form with the display
                        // locale's separators, so "1,234", "1.234" and "1 234" all sort as 1234.
                        if (parseDisplayedDouble(value1) < parseDisplayedDouble(value2))
                        {
                            // interchange the items
                            ArrayList<String> values = new ArrayList<String>();
                            // Table items cannot be moved, so the row's texts and data are copied,
                            // the item is disposed and a new one is created at j. Cell colors are
                            // not copied; colorColumns restores them at the end.
                            for (int k = 0; k < bottleneckCandidatesTable.getTable().getColumnCount(); k++)
                            {
                                values.add(items[i].getText(k));
                            }
                            ICumulativeSqlStatement data = (ICumulativeSqlStatement)items[i].getData();
                            // Disposing shifts the rows below up by one, so inserting at j, which
                            // is below i, lands the row in its place.
                            items[i].dispose();
                            TableItem item = new TableItem(bottleneckCandidatesTable.getTable(), SWT.NONE, j);
                            String[] valuesStr = values.toArray(new String[values.size()]);
                            item.setText(valuesStr);
                            // The statement is set back as item data so the selection, the detail
                            // actions and colorColumns still find it.
                            item.setData(data);
                            items = bottleneckCandidatesTable.getTable().getItems();
                            // break ends the scan for this row; the outer loop goes on with the
                            // next row, which is still unsorted.
                            break;
                        }
                    }
                    else if (datatype.equals("DBL"))
                    {
                        // Parsed with the display locale's separators; "n/a" compares as -1.
                        double value1Dbl = parseDisplayedDouble(value1);
                        double value2Dbl = parseDisplayedDouble(value2);
                        
                        if (value1Dbl < value2Dbl)
                        {
                            // interchange the items
                            ArrayList<String> values = new ArrayList<String>();
                            // Same rebuild as in the INT branch, for parsed DBL values.
                            for (int k = 0; k < bottleneckCandidatesTable.getTable().getColumnCount(); k++)
                            {
                                values.add(items[i].getText(k));
                            }
                            ICumulativeSqlStatement data = (ICumulativeSqlStatement)items[i].getData();
                            items[i].dispose();
                            TableItem item = new TableItem(bottleneckCandidatesTable.getTable(), SWT.NONE, j);
                            String[] valuesStr = values.toArray(new String[values.size()]);
                            item.setText(valuesStr);
                            item.setData(data);
                            items = bottleneckCandidatesTable.getTable().getItems();
                            break;
                        }
                    }
                    else if (collator.compare(value1, value2) < 0)
                    {
                        // interchange the items
                        ArrayList<String> values = new ArrayList<String>();
                        // String columns use the collator; the rebuild is the same as above.
                        for (int k = 0; k < bottleneckCandidatesTable.getTable().getColumnCount(); k++)
                        {
                            values.add(items[i].getText(k));
                        }
                        ICumulativeSqlStatement data = (ICumulativeSqlStatement)items[i].getData();
                        items[i].dispose();
                        TableItem item = new TableItem(bottleneckCandidatesTable.getTable(), SWT.NONE, j);
                        String[] valuesStr = values.toArray(new String[values.size()]);
                        item.setText(valuesStr);
                        item.setData(data);
                        items = bottleneckCandidatesTable.getTable().getItems();
                        break;
                    }
                }
                // sort descending
                else
                {
                    // check if comparing values are integers or double values so we do not string compare them
                    if (datatype.equals("INT"))
                    {
                        // Descending mirrors the comparisons: a row moves above the first row
                        // holding a smaller value.
                        if (parseDisplayedDouble(value1) > parseDisplayedDouble(value2))
                        {
                            // interchange the items
                            ArrayList<String> values = new ArrayList<String>();
                            for (int k = 0; k < bottleneckCandidatesTable.getTable().getColumnCount(); k++)
                            {
                                values.add(items[i].getText(k));
                            }
                            ICumulativeSqlStatement data = (ICumulativeSqlStatement)items[i].getData();
                            items[i].dispose();
                            TableItem item = new TableItem(bottleneckCandidatesTable.getTable(), SWT.NONE, j);
                            String[] valuesStr = values.toArray(new String[values.size()]);
                            item.setText(valuesStr);
                            item.setData(data);
                            items = bottleneckCandidatesTable.getTable().getItems();
                            break;
                        }
                    }
                    else if (datatype.equals("DBL"))
                    {
                        // Parsed with the display locale's separators; "n/a" compares as -1.
                        double value1Dbl = parseDisplayedDouble(value1);
                        double value2Dbl = parseDisplayedDouble(value2);
                        
                        if (value1Dbl > value2Dbl)
                        {
                            // interchange the items
                            ArrayList<String> values = new ArrayList<String>();
                            for (int k = 0; k < bottleneckCandidatesTable.getTable().getColumnCount(); k++)
                            {
                                values.add(items[i].getText(k));
                            }
                            ICumulativeSqlStatement data = (ICumulativeSqlStatement)items[i].getData();
                            items[i].dispose();
                            TableItem item = new TableItem(bottleneckCandidatesTable.getTable(), SWT.NONE, j);
                            String[] valuesStr = values.toArray(new String[values.size()]);
                            item.setText(valuesStr);
                            item.setData(data);
                            items = bottleneckCandidatesTable.getTable().getItems();
                            break;
                        }
                    }
                    else if (collator.compare(value1, value2) > 0)
                    {
                        // interchange the items
                        ArrayList<String> values = new ArrayList<String>();
                        // Collator order reversed for descending string columns; same rebuild.
                        for (int k = 0; k < bottleneckCandidatesTable.getTable().getColumnCount(); k++)
                        {
                            values.add(items[i].getText(k));
                        }
                        ICumulativeSqlStatement data = (ICumulativeSqlStatement)items[i].getData();
                        items[i].dispose();
                        TableItem item = new TableItem(bottleneckCandidatesTable.getTable(), SWT.NONE, j);
                        String[] valuesStr = values.toArray(new String[values.size()]);
                        item.setText(valuesStr);
                        item.setData(data);
                        items = bottleneckCandidatesTable.getTable().getItems();
                        break;
                    }
                }
            }
        }

        // Storing the result on the table also draws the header arrow, and it is what
        // saveSortColumn writes.
        bottleneckCandidatesTable.getTable().setSortColumn(sortColumn);
        bottleneckCandidatesTable.getTable().setSortDirection(sortDirection);
        
        // pack columns if the sort column has changed
        if (toggle == false)
        {
        	// Reached only when the sort column changed, so oldSortColumn is the previous one.
        	// Both columns are re-packed. The Statement column is skipped so it keeps its
        	// configured width, and a hidden old column so it stays hidden.
        	if (oldSortColumn.getText().equals("Statement") == false && "N".equals(oldSortColumn.getData("VISIBLE")) == false)
        	{
        		oldSortColumn.pack();
        	}
        	if (sortColumn.getText().equals("Statement") == false)
        	{
        		sortColumn.pack();
        	}
        }
        // update saved sort column
        saveSortColumn();
        
        // Rebuilt items have lost their cell colors, so the hotspot coloring runs again after
        // every sort.
        colorColumns();	
    }
}
