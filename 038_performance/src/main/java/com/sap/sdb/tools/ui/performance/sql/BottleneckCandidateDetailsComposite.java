/*
 * Shows the single executions behind one aggregated SQL statement in an SWT table, with sorting,
 * saved column order and visibility, and cell colouring for hotspots. The constructor builds a
 * button bar and a TableViewer whose columns come from the static mColumnNames table. The content
 * provider asks the analysis for the single executions of the current input and falls back to the
 * aggregated statement itself, or to a one-row error message. The label provider formats each cell
 * and adds hotspot values into mAverages. sortTable then reorders the existing TableItems by their
 * displayed text, and colorColumns marks cells that pass the analysis filter thresholds.
 * mErrorOccured, set by the content provider, blocks saving of layout settings and collapses every
 * column except the last.
 */
package com.sap.sdb.tools.ui.performance.sql;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlAnalysisNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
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
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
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

@SuppressWarnings("unused")
public class BottleneckCandidateDetailsComposite extends Composite implements IAnalysisEventListener {
	/**
	 * Analysis used by the selection-independent parts of this class, such as the filter lookups
	 * in colorColumns; the content provider keeps its own reference, handed over in the
	 * constructor.
	 */
	protected ISqlPerformanceAnalysis mAnalysis;
	protected IMonitoringState mMonitoringState;
	
	protected Font labelFont, headingFont, subHeadingFont;

	/**
	 * The viewer owns the SWT table that almost every method reads; sortTable and refresh also
	 * change its items directly.
	 */
	protected TableViewer bottleneckCandidateDetailsTable;
	protected TableContentProvider bottleneckCandidateDetailsTableContent;
	protected TableLabelProvider bottleneckCandidateDetailsTableLabels;
	
	protected ImageHyperlink columnLayout, refresh;
	protected Label separator;
	protected ImageHyperlink hide;
	
	protected GridData griddataOff, griddataOn;
	protected GridLayout gridlayout;
	
	/**
	 * All three formats use the default locale with grouping on. In an English locale, Dbl3 turns
	 * 1234.5 into "1,234.500", Dbl2 into "1,234.50" and Int turns 1234 into "1,234". sortTable has
	 * to strip or parse these separators again.
	 */
	protected NumberFormat mNumberFormatDbl3, mNumberFormatDbl2, mNumberFormatInt;
	
	/**
	 * Comma-separated column creation indexes in visual order, such as "0,2,1,3". It is set by
	 * loadColumnOrder and compared in saveColumnOrder, so an unchanged order is not written again.
	 */
	protected String mColumnOrder;
	protected boolean mExpanded;
	/**
	 * True only after the last fetch returned at least one single execution; false when the
	 * aggregated fallback row or an error row is shown.
	 */
	protected boolean mDetailAvailable;

	/**
	 * Indexes into each row of mColumnNames; each row describes one table column through these
	 * twelve string fields.
	 */
	protected static int COLUMN_NAME = 0;
	protected static int COLUMN_RESIZEABLE = 1;
	protected static int COLUMN_MOVABLE = 2;
	protected static int COLUMN_WIDTH = 3;
	protected static int COLUMN_ALIGNMENT = 4;
	protected static int COLUMN_SORT = 5;
	protected static int COLUMN_SORTDIR = 6;
	protected static int COLUMN_TYPE = 7;
	protected static int COLUMN_HOTSPOT_INDICATOR = 8;
	protected static int COLUMN_TOOLTIP = 9;
	protected static int COLUMN_DATA_PROVIDER = 10;
	protected static int COLUMN_FILTER_ID = 11;
	/**
	 * One row per table column, in creation order, so a row index equals the column index used by
	 * getColumnText and getText. Resizable "-1" also marks the column as excluded. A sort flag of
	 * "1" makes that column the initial descending sort column; only Runtime has it. SORTDIR is
	 * the direction used when the column is first clicked. TYPE selects INT, DBL or STR
	 * comparison. Hotspot "1" marks columns that are summed and coloured. DATA_PROVIDER is a
	 * getter name called by reflection, and FILTER_ID is looked up on the analysis.
	 */
	protected static String [][] mColumnNames = {{"Statement","1","1","200","LEFT","","UP","STR","","","",""},
		                                         {"Time","1","1","200","LEFT","","UP","STR","","Date and time of execution","",""},
		                                         {"Runtime","1","1","50","RIGHT","1","DOWN","DBL","1","Runtime of this execution in ms","getRuntime","com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime"},
		                                         {"Selectivity","1","1","50","RIGHT","","UP","DBL","1","Selectivity of this execution in %","getSelectivity","com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity"},
		                                         {"Rows Read","1","1","50","RIGHT","","DOWN","INT","","Rows Read for this execution","getRowsRead",""},
		                                         {"Rows Qual","1","1","50","RIGHT","","UP","INT","","Rows Qualified for this execution","getRowsQualified",""},
		                                         {"Rows Fetched","1","1","50","RIGHT","","DOWN","INT","","Rows Fetched for this execution","getRowsFetched",""},
		                                         {"Fetch Calls","1","1","50","RIGHT","","DOWN","INT","","Calls of the fetch command","getFetchCalls",""},
		                                         {"Cache IO","1","1","50","RIGHT","","DOWN","INT","1","Pages read from cache for this execution","getVirtualReads","com.sap.sdb.tools.analysis.performance.model.sql.filter.pages"},
		                                         {"Physical IO","1","1","50","RIGHT","","DOWN","INT","","Pages read from volumes for this execution","getPhysicalIo",""},
		                                         {"Page Access","1","1","50","RIGHT","","DOWN","INT","","Pages read for this execution both from cache and volumes","getPageAccesses",""},
		                                         {"Page Access/Rows Qual","1","1","50","RIGHT","","DOWN","DBL","","Pages read per qualified row both from cache and volumes","getPageAccessPerQualifiedRow",""},
		                                         {"Strategy","1","1","50","RIGHT","","UP","STR","","Strategy or strategies used for execution","",""},
		                                         {"Result Copy","1","1","50","RIGHT","","UP","STR","","Result table was copied physically","",""},
		                                         {"Subrequests","1","1","50","RIGHT","","DOWN","DBL","","Number of subrequests","getSubrequests",""},
		                                         {"VWaits","1","1","50","RIGHT","","DOWN","INT","","Number of SQL lock waits","getVWaits",""},
		                                         {"VSuspends","1","1","50","RIGHT","","DOWN","INT","","Number of suspends","getVSuspends",""},
		                                         {"Parse ID","1","1","50","LEFT","","UP","STR","","Parse ID","",""},
		                                         {"Owner","1","1","50","RIGHT","","UP","STR","","User who prepared this statement","",""},
		                                         {"User Name","1","1","50","RIGHT","","UP","STR","","Name of user connected","",""},
		                                         {"Appl Node","1","1","50","RIGHT","","UP","STR","","Hostname of the remote connected application","",""},
		                                         {"Appl Proc","1","1","50","RIGHT","","UP","STR","","Identification of the connected application in the OS","",""},
		                                         {"Term ID","1","1","50","RIGHT","","UP","STR","","Identification of the terminal used by the connected application","",""},
		                                         {"Root1","1","1","50","RIGHT","","UP","STR","","Index or base table root touched during execution","",""},
		                                         {"Root2","1","1","50","RIGHT","","UP","STR","","Index or base table root touched during execution","",""},
		                                         {"Root3","1","1","50","RIGHT","","UP","STR","","Index or base table root touched during execution","",""},
		                                         {"Root4","1","1","50","RIGHT","","UP","STR","","Index or base table root touched during execution","",""},
		                                         {"Root5","1","1","50","RIGHT","","UP","STR","","Index or base table root touched during execution","",""},
		                                         {"Root6","1","1","50","RIGHT","","UP","STR","","Index or base table root touched during execution","",""},
		                                         {"Job","1","1","50","LEFT","","UP","STR","","Optional information about application which uses this statement","",""},
		                                         {"Line","1","1","50","RIGHT","","","INT","","Optional information about code line in application","",""},
		                                         {"Error","-1","0","0","LEFT","","","STR","","","",""}};
	
	/**
	 * Per-column sums of hotspot values, filled by getColumnText and turned into averages by
	 * computeAverages; getChildren zeroes them on every fetch. mComputedAverages keeps the
	 * division from running twice on the same sums.
	 */
	protected double [] mAverages;
	protected boolean mComputedAverages;
	
	/**
	 * In colorColumns the extreme threshold is the filter value times the limit. For a Runtime
	 * filter of 500, a scaled value of 1200 is at least 500 (warning) and also at least 500 × 2 =
	 * 1000 (extreme).
	 */
	protected double HOTSPOT_WARNING_LIMIT_DOWN = 1.5;
	protected double HOTSPOT_EXTREME_LIMIT_DOWN = 2;
	protected double HOTSPOT_WARNING_LIMIT_UP = .66;
	protected double HOTSPOT_EXTREME_LIMIT_UP = .5;
	
	/**
	 * Static, so one pair of background colours is created when the class loads and is shared by
	 * every instance.
	 */
	protected static Color COLOR_HOTSPOT_WARNING = new Color(Display.getCurrent(),0xFF,0xFF,0xAF);
	protected static Color COLOR_HOTSPOT_EXTREME = new Color(Display.getCurrent(),0xFF,0xAF,0xAF);
	
	/**
	 * Set by the content provider when fetching failed and cleared on the next fetch. While set,
	 * no order, visibility or sort setting is saved, and packColumns shows only the Error column.
	 */
	protected boolean mErrorOccured;
	
	/**
	 * The order of steps matters. Columns must exist before loadColumnOrder can reorder them.
	 * setInput must create the items before sortTable, because sortTable reorders existing
	 * TableItems. Visibility must be loaded before packColumns, which only sizes columns that
	 * carry a VISIBLE flag.
	 */
	public BottleneckCandidateDetailsComposite(Composite parent,ISqlPerformanceAnalysis analysis,ICumulativeSqlStatement cumStmt,IMonitoringState monState) {
		super(parent, SWT.NONE);
		PaUiLog.getLogger().trace("Entering");
		
		mExpanded = true;
		
		mAnalysis = analysis;
		mMonitoringState = monState;
		
		// Fraction digits are fixed on both sides, so every runtime shows three decimals and every
		// ratio two; integers show none.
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

		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		headingFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		subHeadingFont = JFaceResources.getFontRegistry().get(JFaceResources.DIALOG_FONT);
		
		Font font = parent.getFont();
		setFont(font);

        // A single grid column stacks the button bar above the table, with a 6-pixel margin around
        // both.
        GridLayout layout = new GridLayout(); 
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        layout.numColumns = 1; 
        setLayout(layout);
        GridData griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(griddata);
        setBackground(parent.getBackground());
        
        // Button Bar
        Composite buttonbar = new Composite(this,SWT.NONE);
        layout = new GridLayout(); 
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 5;
        buttonbar.setLayout(layout);
        griddata = new GridData(SWT.FILL, SWT.FILL, true, false);
        buttonbar.setLayoutData(griddata);
        buttonbar.setBackground(getParent().getBackground());
        
        // Refresh Button
        refresh = new ImageHyperlink(buttonbar,SWT.NONE);
        refresh.setImage(ResourceImages.getImage("obj16/refresh")); 
        refresh.setToolTipText("Refresh the list of bottleneck candidates"); 
        // Activating the link reloads the rows from the analysis and keeps the current sort.
        refresh.addHyperlinkListener(
				new IHyperlinkListener() {
					@Override
					public void linkActivated(HyperlinkEvent e) {
						PaUiLog.getLogger().trace("Entering");
						refresh();
					}
					@Override
					public void linkEntered(HyperlinkEvent e) {
						PaUiLog.getLogger().trace("Entering");
					}
					@Override
					public void linkExited(HyperlinkEvent e) {
						PaUiLog.getLogger().trace("Entering");
					}
				}
        );
        refresh.setLayout(gridlayout);
        refresh.setLayoutData(griddataOn);
        refresh.setBackground(getParent().getBackground());
        
        // Separator
        separator = new Label(buttonbar, SWT.SEPARATOR | SWT.VERTICAL);
        griddata = new GridData(SWT.LEFT, SWT.NONE, false, false);
        // The vertical separator is as tall as the refresh icon, so it lines up with the links
        // beside it.
        griddata.heightHint = (ResourceImages.getImage("obj16/refresh")).getImageData().height; 
        griddata.exclude = false;
        separator.setLayoutData(griddata);
        separator.setBackground(getBackground());
        
        // Layout Columns Button
        columnLayout = new ImageHyperlink(buttonbar,SWT.NONE);
        columnLayout.setImage(ResourceImages.getImage("obj16/columns")); 
        columnLayout.setToolTipText("Define the layout of the result table"); 
        columnLayout.addHyperlinkListener(
				new IHyperlinkListener() {
					@Override
					public void linkActivated(HyperlinkEvent e) {
						PaUiLog.getLogger().trace("Entering");
						// Opens the column dialog; widths and visibility change only if the user
						// confirms.
						setColumnLayout();
					}
					@Override
					public void linkEntered(HyperlinkEvent e) {
						PaUiLog.getLogger().trace("Entering");
					}
					@Override
					public void linkExited(HyperlinkEvent e) {
						PaUiLog.getLogger().trace("Entering");
					}
				}
        );
        columnLayout.setLayout(gridlayout);
        columnLayout.setLayoutData(griddataOn);
        columnLayout.setBackground(getParent().getBackground());
        
        // Wide Separator
        Label wideSeparator = new Label(buttonbar, SWT.NONE);
        // This label takes the spare horizontal space, so the links stay at the left edge of the
        // bar.
        griddata = new GridData(SWT.FILL, SWT.NONE, true, false);
        griddata.heightHint = (ResourceImages.getImage("obj16/refresh")).getImageData().height; 
        wideSeparator.setLayoutData(griddata);
        wideSeparator.setBackground(getBackground());
        
        // Content TableViewer
        bottleneckCandidateDetailsTable = new TableViewer(this,SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.LEFT);
        layout = new GridLayout();
        layout.marginWidth = 20;
        layout.marginHeight = 20;
        layout.numColumns = 1; 
        bottleneckCandidateDetailsTable.getTable().setLayout(layout);
      	griddata = new GridData(SWT.FILL, SWT.FILL, true, true);
        griddata.heightHint = 100;
        griddata.widthHint = 400;
        bottleneckCandidateDetailsTable.getTable().setLayoutData(griddata);
        bottleneckCandidateDetailsTable.getTable().setBackgroundMode(SWT.INHERIT_FORCE);
        bottleneckCandidateDetailsTable.getTable().setLinesVisible(true);
        bottleneckCandidateDetailsTable.getTable().setHeaderVisible(true);
        
        bottleneckCandidateDetailsTable.setLabelProvider(bottleneckCandidateDetailsTableLabels = new TableLabelProvider());
        // Both providers must be set before setInput, because setInput asks the content provider
        // for the rows.
        bottleneckCandidateDetailsTable.setContentProvider(bottleneckCandidateDetailsTableContent = new TableContentProvider(mAnalysis));
        
        // Columns are created at the same index as their mColumnNames row. A later setColumnOrder
        // changes only the visual order, so getText(index) and getColumnText keep using creation
        // indexes.
        for (int i=0;i<mColumnNames.length;i++) {
        	TableColumn column = new TableColumn(bottleneckCandidateDetailsTable.getTable(),SWT.NONE,i);
        	if (mColumnNames[i][COLUMN_RESIZEABLE].equals("1")) {
        		column.setResizable(true);
        	} else if (mColumnNames[i][COLUMN_RESIZEABLE].equals("-1")) {
        		column.setResizable(false);
        		column.setData("EXCLUDE","1");
        	} else {
        		column.setResizable(false);
        	}
        	if (mColumnNames[i][COLUMN_MOVABLE].equals("1")) {
        		column.setMoveable(true);
        	} else {
        		column.setMoveable(false);
        	}
        	column.setText(mColumnNames[i][COLUMN_NAME]);	
        	column.setToolTipText(mColumnNames[i][COLUMN_TOOLTIP]);	
        	column.setWidth(Integer.parseInt(mColumnNames[i][COLUMN_WIDTH]));
        	if (mColumnNames[i][COLUMN_ALIGNMENT].equals("LEFT")) {
        		column.setAlignment(SWT.LEFT);
        	} else if (mColumnNames[i][COLUMN_ALIGNMENT].equals("RIGHT")) {
        		column.setAlignment(SWT.RIGHT);
        	} else if (mColumnNames[i][COLUMN_ALIGNMENT].equals("CENTER")) {
        		column.setAlignment(SWT.CENTER);
        	} else {
        		column.setAlignment(SWT.LEFT);
        	}
        	// Runtime is the only row flagged "1", so it starts as the descending sort column
        	// unless loadSortColumn replaces it.
        	if (mColumnNames[i][COLUMN_SORT].equals("1")) {
        		bottleneckCandidateDetailsTable.getTable().setSortColumn(column);
        		bottleneckCandidateDetailsTable.getTable().setSortDirection(SWT.DOWN);
        	} else if (mColumnNames[i][COLUMN_SORT].equals("-1")) {
        		bottleneckCandidateDetailsTable.getTable().setSortColumn(column);
        		bottleneckCandidateDetailsTable.getTable().setSortDirection(SWT.UP);
        	} 	
        	// The default direction, data type and fixed width are kept on the column itself, so
        	// sortTable and packColumns can read them without looking up the row.
        	column.setData("SORTDIR",mColumnNames[i][COLUMN_SORTDIR]);
        	column.setData("TYPE",mColumnNames[i][COLUMN_TYPE]);
        	column.setData("WIDTH",mColumnNames[i][COLUMN_WIDTH]);
        }
     
        // Restores the saved visual order and, through loadSortColumn, the saved sort column; both
        // have to be in place before the first sortTable below.
        loadColumnOrder();
        
        // Set Input
        bottleneckCandidateDetailsTable.setInput(cumStmt);
        
        // The column passed is the current sort column, so sortTable keeps the direction, reorders
        // the new items and colours hotspot cells.
        sortTable(bottleneckCandidateDetailsTable.getTable().getSortColumn(),true);
        
        bottleneckCandidateDetailsTable.getTable().layout();
        
        // Register Events
        bottleneckCandidateDetailsTable.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
            	PaUiLog.getLogger().trace("Entering");
            	
            	if (event.getSelection() instanceof StructuredSelection) {
            		if  (!event.getSelection().isEmpty() && event.getSelection() instanceof StructuredSelection) {
            			StructuredSelection selection = (StructuredSelection) event.getSelection();
            			if (selection.getFirstElement() instanceof ISingleSqlStatement) {
            				ISingleSqlStatement item = (ISingleSqlStatement) selection.getFirstElement();
            				Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL,item);
            				bottleneckCandidateDetailsTable.getTable().forceFocus();
            			} else if (selection.getFirstElement() instanceof ICumulativeSqlStatement) {
            				ICumulativeSqlStatement item = (ICumulativeSqlStatement) selection.getFirstElement();
            				Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL,item);
            				bottleneckCandidateDetailsTable.getTable().forceFocus();
            			} 
            		}
            	}
            }
        });
		
		// A header click passes keepDirection false. Clicking the current sort column flips its
		// direction; clicking another column starts with its SORTDIR default.
		Listener sortListener = new Listener() {  
		      public void handleEvent(Event e) {  
   				PaUiLog.getLogger().trace("Entering");
		    	TableColumn column = (TableColumn) e.widget;  
		        sortTable(column,false);
		      }
		    };  
 	    // Dragging a column to a new position persists the new visual order right away.
 	    Listener moveListener = new Listener() {
		      public void handleEvent(Event e) {  
   				PaUiLog.getLogger().trace("Entering");
		    	saveColumnOrder();
		      }
    	};
        for (int i = 0; i < bottleneckCandidateDetailsTable.getTable().getColumnCount(); i++) { 
        	bottleneckCandidateDetailsTable.getTable().getColumn(i).addListener(SWT.Selection,sortListener);
        	bottleneckCandidateDetailsTable.getTable().getColumn(i).addListener(SWT.Move,moveListener);
        } 
        
        // Replaces the sums gathered while the first items were labelled with zeros and clears the
        // computed flag.
        mAverages = new double[mColumnNames.length];
    	for (int i=0;i<mColumnNames.length;i++) {
    		mAverages[i] = 0;
    	}
    	mComputedAverages = false;
        
        // Every column gets a VISIBLE flag here, either from the saved list or "Y" for all;
        // packColumns uses it to size or hide each column.
        loadColumnVisibility();
        packColumns();
        layout();
        
        // Selecting programmatically fires no SWT selection event, so the first row is broadcast
        // explicitly for the dependent views.
        if (bottleneckCandidateDetailsTable.getTable().getItemCount() > 0) {
        	bottleneckCandidateDetailsTable.getTable().select(0);
        	Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL,bottleneckCandidateDetailsTable.getTable().getItem(0).getData());
        }
        
        // analysisEvent acts on start and detail events; dispose removes this listener again.
        Activator.getDefault().getAnalysisEventManager().addListener(this,IAnalysisEvent.ANALYSIS_EVENT_START | IAnalysisEvent.ANALYSIS_EVENT_STOP | IAnalysisEvent.BOTTLENECK_EVENT_DETAIL);
	}
	
	/**
	 * Counts every item, including the single aggregated row or an error row.
	 */
	public int getStatementCount() {
		PaUiLog.getLogger().trace("Entering");
		
		return bottleneckCandidateDetailsTable.getTable().getItemCount();
	}
	
	public boolean isDetailAvailable() {
		PaUiLog.getLogger().trace("Entering");
		
		return mDetailAvailable;
	}
	
    /**
     * Builds, for example, "0,2,1,3" from the table's visual order. It writes the order and the
     * sort column only when this differs from mColumnOrder, which must already be set by
     * loadColumnOrder.
     */
    protected void saveColumnOrder() {
    	PaUiLog.getLogger().trace("Entering");
    	
    	if (!mErrorOccured) {
	    	int [] order = bottleneckCandidateDetailsTable.getTable().getColumnOrder();
	    	StringBuffer orderStr = new StringBuffer();
	    	for (int i=0;i<order.length;i++) {
	    		orderStr.append(order[i]);
	    		if (i<order.length-1) {
	    			orderStr.append(",");
	    		}
	    	}
	    	if (!mColumnOrder.equals(orderStr.toString())) {
	    		Activator.getDefault().saveProperty("SQL_PA_DETAIL_COL_ORDER", orderStr.toString()); 
	    		mColumnOrder = orderStr.toString();
	    		saveSortColumn();
	    	}
    	}
    }

    /**
     * An empty property means nothing was saved yet, so the current order is recorded as, for
     * example, "0,1,...,31", and the sort column stays as the column table set it.
     */
    protected void loadColumnOrder() {
    	PaUiLog.getLogger().trace("Entering");
    	
    	String orderStr = Activator.getDefault().loadProperty("SQL_PA_DETAIL_COL_ORDER");  
    	if (!orderStr.equals("")) {
    		String [] order = orderStr.split(",");
    		int length = bottleneckCandidateDetailsTable.getTable().getColumnCount();
    		int[] orderInt = new int[length];
    		try {
        		// The saved order is applied only if it has exactly one entry per column.
        		// Otherwise the table order is kept, but the saved string goes into mColumnOrder,
        		// so the next saveColumnOrder sees a difference and overwrites it. For example, a
        		// saved "0,1,2" with 32 columns leaves the order unchanged.
        		if (order.length == length) {
        			for (int i=0;i<order.length;i++) {
        				orderInt[i] = Integer.parseInt(order[i]);
        			}
        			bottleneckCandidateDetailsTable.getTable().setColumnOrder(orderInt);
        			loadSortColumn();
        			mColumnOrder = orderStr;
        		} else {
        			orderInt = bottleneckCandidateDetailsTable.getTable().getColumnOrder();
        			StringBuffer orderString = new StringBuffer();
        	    	for (int i=0;i<order.length;i++) {
        	    		orderString.append(order[i]);
        	    		if (i<order.length-1) {
        	    			orderString.append(",");
        	    		}
        	    	}
        	    	mColumnOrder = orderString.toString();
        	    	loadSortColumn();
        		}
    		} catch (NumberFormatException e) {
    	   		PaUiLog.getLogger().warning("Could not load SQL PA detail column order. Internal error occured.",e);	
    		}
    	} else {
			int [] order = bottleneckCandidateDetailsTable.getTable().getColumnOrder();
	    	StringBuffer orderString = new StringBuffer();
	    	for (int i=0;i<order.length;i++) {
	    		orderString.append(order[i]);
	    		if (i<order.length-1) {
	    			orderString.append(",");
	    		}
	    	}
	    	mColumnOrder = orderString.toString();
    	}
    }
    
    /**
     * Writes the creation indexes of columns that are visible or have no VISIBLE flag yet, such as
     * "0,1,2,5".
     */
    protected void saveColumnVisibility() {
    	PaUiLog.getLogger().trace("Entering");
    	
    	if (!mErrorOccured) {
	    	TableColumn[] cols = bottleneckCandidateDetailsTable.getTable().getColumns();
	    	StringBuffer visibilityStr = new StringBuffer();
	    	boolean first = true;
	    	for (int i=0;i<cols.length;i++) {
	    		if (cols[i].getData("VISIBLE") != null) {
	    			if (cols[i].getData("VISIBLE").equals("Y")) {
	    				if (!first) {
	    					visibilityStr.append(",");
	    		    	} else {
	    		    		first = false;
	    		    	}
	    				visibilityStr.append(i);
	    			}
	    		} else {
	    			if (!first) {
	    				visibilityStr.append(",");
	    		    } else {
	    		    	first = false;
	    		    }
	    			visibilityStr.append(i);
	    		}
	    	}
	    	Activator.getDefault().saveProperty("SQL_PA_DETAIL_COL_VISIBILITY",visibilityStr.toString());
    	}
    }
    
    /**
     * With a saved list, every column is first hidden, then each listed index is shown again. If
     * parsing stops early, as with "0,2,x", columns 0 and 2 are visible and the rest stay hidden.
     * An empty property makes every column visible.
     */
    protected void loadColumnVisibility() {
    	PaUiLog.getLogger().trace("Entering");
    	   	
    	String visibilityStr = Activator.getDefault().loadProperty("SQL_PA_DETAIL_COL_VISIBILITY");
		TableColumn[] cols = bottleneckCandidateDetailsTable.getTable().getColumns();
    	if (!visibilityStr.equals("")) {
    		for (int i=0;i<cols.length;i++) {
    			cols[i].setData("VISIBLE","N");
    		}
    		String [] visible = visibilityStr.split(",");
    		try {
    			for (int i=0;i<visible.length;i++) {
    				if (bottleneckCandidateDetailsTable.getTable().getColumn(Integer.parseInt(visible[i])) != null) {
    					bottleneckCandidateDetailsTable.getTable().getColumn(Integer.parseInt(visible[i])).setData("VISIBLE","Y");
    				}
    			}
    		} catch (NumberFormatException e) {
    	   		PaUiLog.getLogger().warning("Could not load SQL PA result column order. Internal error occured.",e);	
    		}
    	} else {
    		for (int i=0;i<cols.length;i++) {
    			cols[i].setData("VISIBLE","Y");
    		}
    	}
    }
    
    /**
     * Saves the SWT direction constant and the creation index of the sort column as plain numbers;
     * nothing is saved while mErrorOccured is set.
     */
    protected void saveSortColumn() {
    	PaUiLog.getLogger().trace("Entering");
    	
    	if (!mErrorOccured) {
	    	Activator.getDefault().saveProperty("SQL_PA_DETAIL_SORT_ORDER",String.valueOf(bottleneckCandidateDetailsTable.getTable().getSortDirection()));
	   		Activator.getDefault().saveProperty("SQL_PA_DETAIL_SORT_COL",String.valueOf(bottleneckCandidateDetailsTable.getTable().indexOf(bottleneckCandidateDetailsTable.getTable().getSortColumn())));
    	}
    }
    
    /**
     * Starts from column 2 (Runtime) descending, then applies the saved column and direction. The
     * saved direction is checked through the saved column index, so a direction without a column
     * index ends in the logged NumberFormatException and keeps the defaults for anything not yet
     * set.
     */
    protected void loadSortColumn() {
    	PaUiLog.getLogger().trace("Entering");
    	
    	bottleneckCandidateDetailsTable.getTable().setSortColumn(bottleneckCandidateDetailsTable.getTable().getColumn(2));
    	bottleneckCandidateDetailsTable.getTable().setSortDirection(SWT.DOWN); 
    	
    	String sortOrder = Activator.getDefault().loadProperty("SQL_PA_DETAIL_SORT_ORDER");
    	String sortCol = Activator.getDefault().loadProperty("SQL_PA_DETAIL_SORT_COL");
    	
    	try {
	    	if (!sortCol.equals("")) {
	    		if (bottleneckCandidateDetailsTable.getTable().getColumn(Integer.parseInt(sortCol)) != null) {
	    			bottleneckCandidateDetailsTable.getTable().setSortColumn(bottleneckCandidateDetailsTable.getTable().getColumn(Integer.parseInt(sortCol))); 
	    		}
	    	}
	    	if (!sortOrder.equals("")) {
	    		if (bottleneckCandidateDetailsTable.getTable().getColumn(Integer.parseInt(sortCol)) != null) {
	    			bottleneckCandidateDetailsTable.getTable().setSortDirection(Integer.parseInt(sortOrder));
	    		}
	    	}
		} catch (NumberFormatException e) {
			PaUiLog.getLogger().warning("Could not load SQL PA result sort column. Internal error occured.",e);	
		}
    }
    
    /**
     * Unregisters before the widget goes away; analysisEvent also checks isDisposed for events
     * that still arrive.
     */
    public void dispose() {
    	PaUiLog.getLogger().trace("Entering");
    	
    	Activator.getDefault().getAnalysisEventManager().removeListener(this);
    	super.dispose();
    }
    
    /**
     * Removes the listener again when the object is finalised, also after dispose has already
     * removed it.
     */
    protected void finalize() throws Throwable { 
    	PaUiLog.getLogger().trace("Entering");
    	
    	Activator.getDefault().getAnalysisEventManager().removeListener(this);
    	super.finalize();
    }  
    
	/**
	 * Supplies text only: there are no images, and the listener methods do nothing. As a side
	 * effect, getColumnText adds hotspot values into the outer mAverages.
	 */
	class TableLabelProvider implements ITableLabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {
			PaUiLog.getLogger().trace("Entering");		
		}

		@Override
		public void dispose() {
			PaUiLog.getLogger().trace("Entering");		
	
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			PaUiLog.getLogger().trace("Entering");	
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			PaUiLog.getLogger().trace("Entering");		
		}

		/* ITableLabelProvider */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			PaUiLog.getLogger().trace("Entering");		
			return null;
		}

		// Column 0 - Name of Statement		
		// Column 1 - Date and Time			
		// Column 2 - Runtime					
		// Column 3 - Selectivity				
		// Column 4 - Rows Read					
		// Column 5 - Rows Qualified			
		// Column 6 - Rows Fetched		        
		// Column 7 - Fetch Calls				
		// Column 8 - Cache IO					
		// Column 9 - Physical IO	            
		// Column 10 - Page Accesses
		// Column 11 - Page Access Per Qualified Row
		// Column 12 - Strategy				
		// Column 13 - Result Copied			
		// Column 14 - Subrequests	            
		// Column 15 - VWaits					
		// Column 16 - V Suspends           
		// Column 17 - Parse ID
		// Column 18 - Owner
		// Column 19 - User Name
		// Column 20 - Application Node
		// Column 21 - Application Process
		// Column 22 - Terminal ID
		// Column 23 - Root 1
		// Column 24 - Root 2
		// Column 25 - Root 3
		// Column 26 - Root 4
		// Column 27 - Root 5
		// Column 28 - Root 6
		// Column 29 - Job
		// Column 30 - Line
		// Column 31 - Exception
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// columnIndex is the creation index, so it matches the mColumnNames row whatever the
			// visual order. Each call for a hotspot cell adds its value to mAverages, so the sums
			// grow with every labelling until getChildren zeroes them. Elements of any other type
			// give an empty string.
			PaUiLog.getLogger().trace("Entering");		
			
			if (columnIndex == 0) {
				// Name of Statement
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					// The statement is flattened to a single line, so that one table row stays one
					// line high.
					return removeUnprintableChars(candidate.getShortenedStatementString()).trim();
				} else if (element instanceof ICumulativeSqlStatement) {
					ICumulativeSqlStatement candidate = (ICumulativeSqlStatement) element;
					return removeUnprintableChars(candidate.getShortenedStatement()).trim();
				}
			} else  if (columnIndex == 1) {
				// Date and Time
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getDateTime().toString();
				}
			} else  if (columnIndex == 2) {
				// Runtime
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					// With runtimes 0.25 and 0.75 on two rows, the sum becomes 1.0, which
					// computeAverages turns into 0.5.
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getRuntime(); 
					}
					return mNumberFormatDbl3.format(candidate.getRuntime());
				}
			} else  if (columnIndex == 3) {
				// Selectivity
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					// A selectivity of -1 is shown as "n/a" and not summed; sortTable reads "n/a"
					// back as -1.
					if (candidate.getSelectivity() != -1) {
						if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
							mAverages[columnIndex] += candidate.getSelectivity(); 
						}
						return mNumberFormatDbl2.format(candidate.getSelectivity());
					} else {
						return "n/a";
					}
				}
			} else  if (columnIndex == 4) {
				// Rows Read
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getRowsRead(); 
					}
					return mNumberFormatInt.format(candidate.getRowsRead());
				}
			} else  if (columnIndex == 5) {
				// Rows Qualified
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getRowsQualified(); 
					}
					return mNumberFormatInt.format(candidate.getRowsQualified());
				}
			} else  if (columnIndex == 6) {
				// Rows Fetched
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getRowsFetched(); 
					}
					return mNumberFormatInt.format(candidate.getRowsFetched());
				}
			} else  if (columnIndex == 7) {
				// Fetch Calls
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getFetchCalls(); 
					}
					return mNumberFormatInt.format(candidate.getFetchCalls());
				}
			} else  if (columnIndex == 8) {
				// Cache IO
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getVirtualReads(); 
					}
					return mNumberFormatInt.format(candidate.getVirtualReads());
				}
			} else  if (columnIndex == 9) {
				// Physical IO
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getPhysicalIo(); 
					}
					return mNumberFormatInt.format(candidate.getPhysicalIo());
				}
			} else  if (columnIndex == 10) {
				// Page Accesses
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getPageAccesses(); 
					}
					return mNumberFormatInt.format(candidate.getPageAccesses());
				}
			} else  if (columnIndex == 11) {
				// Page Accesses Per Qualified Row
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					// The same -1 rule as for selectivity: the cell shows "n/a" and nothing is
					// added to the sum.
					if (candidate.getPageAccessPerQualifiedRow() != -1) {
						if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
							mAverages[columnIndex] += candidate.getPageAccessPerQualifiedRow(); 
						}
						return mNumberFormatDbl2.format(candidate.getPageAccessPerQualifiedRow());
					} else {
						return "n/a";
					}
				}
			} else  if (columnIndex == 12) {
				// Strategy
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getStrategy();
				}
			}  else  if (columnIndex == 13) {
				// Result Copied
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getResultCopied();
				}
			}  else  if (columnIndex == 14) {
				// Subrequests
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getSubrequests(); 
					}
					return mNumberFormatInt.format(candidate.getSubrequests());
				}
			} else  if (columnIndex == 15) {
				// VWaits
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getVWaits(); 
					}
					return mNumberFormatInt.format(candidate.getVWaits());
				}
			} else  if (columnIndex == 16) {
				// VSuspends
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					if (mColumnNames[columnIndex][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
						mAverages[columnIndex] += candidate.getVSuspends(); 
					}
					return mNumberFormatInt.format(candidate.getVSuspends());
				}
			}  else  if (columnIndex == 17) {
				// Parse ID
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getParseID();
				}
			}  else  if (columnIndex == 18) {
				// Owner
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getOwner();
				}
			}  else  if (columnIndex == 19) {
				// User Name
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getUserName();
				}
			} else  if (columnIndex == 20) {
				// Application Node
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getApplNode();
				}
			} else  if (columnIndex == 21) {
				// Application Process
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getApplProcess();
				}
			} else  if (columnIndex == 22) {
				// Terminal ID
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getTermID();
				}
			}  else if (columnIndex == 23) {
				// Root 1
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getRoot1();
				}
			}  else if (columnIndex == 24) {
				// Root 2
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getRoot2();
				}
			}  else if (columnIndex == 25) {
				// Root 3
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getRoot3();
				}
			}  else if (columnIndex == 26) {
				// Root 4
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getRoot4();
				}
			}  else if (columnIndex == 27) {
				// Root 5
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getRoot5();
				}
			}  else if (columnIndex == 28) {
				// Root 6
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getRoot6();
				}
			}  else if (columnIndex == 29) {
				// Job
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					return candidate.getJob();
				}
			}  else if (columnIndex == 30) {
				// Line
				if (element instanceof ISingleSqlStatement) {
					ISingleSqlStatement candidate = (ISingleSqlStatement) element;
					// The line number is grouped like the other integers, such as "1,234", and
					// sortTable strips the separator before parsing.
					return mNumberFormatInt.format(candidate.getLine());
				}
			}  else if (columnIndex == 31) {
				// Exception Line
				if (element instanceof String[]) {
					return  ((String[]) element)[columnIndex];
				}
			} 
			return "";
		}
	}
    
	/**
	 * Delivers a flat list although it implements the tree interface. getElements delegates to
	 * getChildren, and there are no parents or children below a row.
	 */
	class TableContentProvider implements ITreeContentProvider {
		
		/**
		 * Shadows the outer mAnalysis; the outer constructor passes the same analysis in.
		 */
		protected ISqlPerformanceAnalysis mAnalysis;
		protected ICumulativeSqlStatement mContent;
		
		public TableContentProvider(ISqlPerformanceAnalysis analysis) {
			super();
			PaUiLog.getLogger().trace("Entering");
			
			mAnalysis = analysis;
		}
		
		@Override
		public void dispose() {
			PaUiLog.getLogger().trace("Entering");
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			PaUiLog.getLogger().trace("Entering");
			// mContent follows the viewer input only when the new input is a cumulative statement.
			// The first setInput matches because both mContent and oldInput are null.
			if (mContent == oldInput && newInput != null && newInput instanceof ICumulativeSqlStatement) {
				mContent = (ICumulativeSqlStatement) newInput;
			} 
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			PaUiLog.getLogger().trace("Entering");
			
			// The sums are reset on every fetch, because the labels for the new rows will add into
			// them again.
			if (mAverages == null) {
				mAverages = new double[mColumnNames.length];
			}
			for (int i=0;i<mColumnNames.length;i++) {
				mAverages[i] = 0;
			}
			mComputedAverages = false;
			
			if (parentElement instanceof ICumulativeSqlStatement) {
				// Executions are fetched for mContent, not for parentElement. When the analysis is
				// not running, the result is an empty table and the flags are left unchanged.
				if (mAnalysis.isRunning()) {
					try {
						// Clearing the flags first lets a successful fetch after an earlier
						// failure save layout again and size the columns normally.
						mErrorOccured = false;  // Reset for repeated refresh
						mDetailAvailable = false;
						// The result is read once through hasNext and next; the size check picks
						// the fallback row when nothing was found.
						IBottleneckCandidates candidates = mAnalysis.getDetailAnalysis().getSingleExecutions(mContent);
						if (candidates.size() > 0) {
							ArrayList<ISingleSqlStatement> children = new ArrayList<ISingleSqlStatement>();
							while(candidates.hasNext()) {
								children.add((ISingleSqlStatement) candidates.next());
							}
							mDetailAvailable = true;
							return children.toArray(new ISingleSqlStatement[children.size()]);
						} else {
							mDetailAvailable = false;
							return new ICumulativeSqlStatement[] {mContent}; // To display the aggregated values as a single result
						}
					} catch (PaMdlSqlAnalysisNotRunningException e) {
				   		PaUiLog.getLogger().error("No analysis running.",e);
				   		mErrorOccured = true;
				   		String [] msg = new String[mColumnNames.length];
				   		Arrays.fill(msg,"");
				   		msg[mColumnNames.length-1] = "No analysis running. Internal Error occured. See log for details.";
				   		Object [] result = {msg};
				   		return result;
					} catch (PaDbaDatabaseNotRunningException e) {
				   		PaUiLog.getLogger().error("Could not retrieve bottlenecks. Database not running.",e);	
				   		mErrorOccured = true;
				   		String [] msg = new String[mColumnNames.length];
				   		Arrays.fill(msg,"");
				   		msg[mColumnNames.length-1] = "Could not retrieve bottlenecks. Database not running.";
				   		Object [] result = {msg};
				   		return result;
					} catch (PaDbaResourceMonitorNotAvailableException e) {
				   		PaUiLog.getLogger().error("Could not retrieve bottlenecks. Monitoring not available.",e);	
				   		mErrorOccured = true;
				   		String [] msg = new String[mColumnNames.length];
				   		Arrays.fill(msg,"");
				   		msg[mColumnNames.length-1] = "Could not retrieve bottlenecks. Monitoring not available.";
				   		Object [] result = {msg};
				   		return result;
					} catch (PaMdlSqlInternalException e) {
				   		PaUiLog.getLogger().error("Could not retrieve bottlenecks. Internal Error occured.",e);	
				   		mErrorOccured = true;
				   		String [] msg = new String[mColumnNames.length];
				   		Arrays.fill(msg,"");
				   		msg[mColumnNames.length-1] = "Could not retrieve bottlenecks. Internal Error occured. See log for details.";
				   		Object [] result = {msg};
				   		return result;
					}
				} else {
					return new Object[0];
				}
			} else {
				return new Object[0];
			}
		}

		@Override
		public Object getParent(Object element) {
			PaUiLog.getLogger().trace("Entering");
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			PaUiLog.getLogger().trace("Entering");
			return false;
		}

		// IStructuredContentProvider
		@Override
		public Object[] getElements(Object inputElement) {
			PaUiLog.getLogger().trace("Entering");
			return getChildren(inputElement);
		}
	}
    
	/**
	 * Redraw stays off while the table is rebuilt, re-sorted with the same direction and packed,
	 * so the user sees only the final state. The first row is then selected and broadcast as a
	 * refresh event.
	 */
	protected void refresh() {
		PaUiLog.getLogger().trace("Entering");
		
		bottleneckCandidateDetailsTable.getTable().setRedraw(false);
		// removeAll lets refresh(true) build every row anew from the content provider instead of
		// updating the items that sortTable recreated.
		bottleneckCandidateDetailsTable.getTable().removeAll();
		bottleneckCandidateDetailsTable.refresh(true);
		
		sortTable(bottleneckCandidateDetailsTable.getTable().getSortColumn(),true);
		packColumns();
		
		if (bottleneckCandidateDetailsTable.getTable().getItemCount() > 0) {
			bottleneckCandidateDetailsTable.getTable().select(0);
		}
		bottleneckCandidateDetailsTable.getTable().setRedraw(true);
		bottleneckCandidateDetailsTable.getTable().redraw();
		
		if (bottleneckCandidateDetailsTable.getTable().getItemCount() > 0) {
			Activator.getDefault().getAnalysisEventManager().broadcastEvent(IAnalysisEvent.BOTTLENECK_STATEMENT_DETAIL_REFRESH,bottleneckCandidateDetailsTable.getTable().getItem(0).getData());
		}
	}
	
	/**
	 * Columns are repacked and visibility is saved only when open() returns SWT.OK. The dialog is
	 * closed in every case.
	 */
	protected void setColumnLayout() {
		PaUiLog.getLogger().trace("Entering");
		
	 	TableColumnDialog dialog = new TableColumnDialog(getShell(),bottleneckCandidateDetailsTable.getTable()); 
	 	if (dialog.open() == SWT.OK) {
	 		bottleneckCandidateDetailsTable.getTable().setRedraw(false);
		 	packColumns();   		
	 		saveColumnVisibility();
	 		bottleneckCandidateDetailsTable.getTable().setRedraw(true);
		}
	 	dialog.close();
	}

	/**
	 * Normally, a visible column is packed to its content, except Statement, which gets its fixed
	 * WIDTH of 200; hidden columns get width 0, and columns without a VISIBLE flag are left alone.
	 * While mErrorOccured is set, every column but the last gets width 0 and the last (Error) is
	 * packed.
	 */
	protected void packColumns() {
		PaUiLog.getLogger().trace("Entering");
		
    	TableColumn [] cols = bottleneckCandidateDetailsTable.getTable().getColumns();
    	for (int i=0;i<cols.length;i++) {
    		TableColumn col = cols[i];
    		if (!mErrorOccured) {
    			if (!col.getText().equals("Statement")) {
    				if (col.getData("VISIBLE") != null) {
    					if (col.getData("VISIBLE").equals("Y")) {
    						col.pack();  
    					} else {
    						col.setWidth(0);
    					}
    				}
    			} else { // Statement column has fixed width
    				if (col.getData("VISIBLE") != null) {
    					if (col.getData("VISIBLE").equals("Y")) {
    						col.setWidth(Integer.parseInt((String) col.getData("WIDTH")));
    					} else {
    						col.setWidth(0);
    					}
    				}
    			}
    		} else {
    			if (i<cols.length-1) {
    				col.setWidth(0);
    			} else {
    				col.pack();
    			}
    		}
    	}
	}
	
	@Override
	public void analysisEvent(IAnalysisEvent event) {
		PaUiLog.getLogger().trace("Entering");
		
		// Nothing is done once the widget is disposed; stop events are received but change
		// nothing.
		if (!isDisposed()) {
		    if (event.getType() == IAnalysisEvent.ANALYSIS_EVENT_START) {
		    	refresh();
		    } else if (event.getType() == IAnalysisEvent.BOTTLENECK_EVENT_DETAIL) {
				// setInput already fetches the rows for the new statement; refresh then fetches
				// again and also sorts, packs, selects and broadcasts.
				bottleneckCandidateDetailsTable.setInput(event.getSource());
		    	refresh();
		    }
		}
	}
	
	/**
	 * Line separators become spaces and tabs four spaces, then any run of whitespace is collapsed
	 * to one space. For example, "SELECT *", a line break, a tab and "FROM t" become "SELECT *
	 * FROM t". The text must not be null.
	 */
	protected String removeUnprintableChars(String text) {
		PaUiLog.getLogger().trace("Entering");
		
		String result = text.replaceAll(System.getProperty("line.separator"), " ");
		result = result.replaceAll("\t","    ");
		result = result.replaceAll("(\\p{Space})+"," "); // No empty lines	
		return result;
	}

	/**
	 * Reads a displayed number with the default locale's separators. Text that is not a number,
	 * such as "n/a", gives -1.
	 */
	private double parseDisplayedDouble(String text) {
		// Parsing with a ParsePosition throws nothing: it returns null when no number starts the
		// text, and it stops at the first unparsable character. In an English locale, "1,234.500"
		// gives 1234.5 and "12abc" gives 12.
		Number number = mNumberFormatDbl3.parse(text, new ParsePosition(0));
		return (number != null) ? number.doubleValue() : -1;
	}


	/**
	 * An insertion sort over the visible TableItems by their displayed text, with O(n²)
	 * comparisons. For each item i, the earlier items j are scanned from the top, and item i is
	 * recreated at the first j it must precede. If the column has no default direction, nothing
	 * changes. Afterwards the sort state is set and saved, and the colours are applied again.
	 */
	protected void sortTable(TableColumn sortColumn,boolean keepDirection) {
		PaUiLog.getLogger().trace("Entering");
		
		TableItem [] items = bottleneckCandidateDetailsTable.getTable().getItems();
		Collator collator = Collator.getInstance(Locale.getDefault());
		int sortDirection = bottleneckCandidateDetailsTable.getTable().getSortDirection();
		
		boolean toggle = false;
		TableColumn oldSortColumn = bottleneckCandidateDetailsTable.getTable().getSortColumn();
		// The same column as before: the direction is kept when keepDirection is set, otherwise
		// flipped. toggle records that no header needs re-packing.
		if ((oldSortColumn != null) && (sortColumn.equals(oldSortColumn))) {
			if (!keepDirection) {
				if (bottleneckCandidateDetailsTable.getTable().getSortDirection() == SWT.UP) {
					sortDirection = SWT.DOWN;
				} else {
					sortDirection = SWT.UP;
				}
			}
			toggle = true;
		} else {
			if ((sortColumn.getData("SORTDIR") != null) && (sortColumn.getData("SORTDIR").equals("UP"))) {
				sortDirection = SWT.UP;
			} else if ((sortColumn.getData("SORTDIR") != null) && (sortColumn.getData("SORTDIR").equals("DOWN"))) {
				sortDirection = SWT.DOWN;
			} else {
				// Columns with an empty SORTDIR, such as Line and Error, cannot become the sort
				// column; a click on them leaves the table unchanged.
				return;
			}
		}
		
		String datatype = "STR";
		if (sortColumn.getData("TYPE") != null) {
			datatype = (String) sortColumn.getData("TYPE");
		}
		
		// A creation index, so getText(index) reads the right cell after the columns have been
		// moved.
		int index = bottleneckCandidateDetailsTable.getTable().indexOf(sortColumn);
		for (int i=0;i<items.length;i++) {
			String value1 = items[i].getText(index);
			// For ascending INT values [5, 3, 8]: at i=1, "3" is less than "5" at j=0, so the item
			// moves to index 0, giving [3, 5, 8]. At i=2, "8" precedes neither 3 nor 5 and stays
			// where it is.
			for (int j=0;j<i;j++) {
				String value2 = items[j].getText(index);
				if (sortDirection == SWT.UP) {
					if (datatype.equals("INT")) {
						// Removes '.' or ',' grouping, so "1.234" and "1,234" compare as 1234.
						value1 = value1.replaceAll("[.,]","");
						value2 = value2.replaceAll("[.,]","");
						if (Integer.parseInt(value1) < Integer.parseInt(value2)) {
							// All texts and the data are copied before dispose, because the
							// disposed item loses them. Creating the item at index j shifts items
							// j to i-1 down by one, and the items array is read again because it
							// still holds the disposed item.
							ArrayList<String> values = new ArrayList<String>();
							for (int k=0;k<bottleneckCandidateDetailsTable.getTable().getColumnCount();k++) {
								values.add(items[i].getText(k));
							}
							ISingleSqlStatement data = (ISingleSqlStatement) items[i].getData();
							items[i].dispose();
							TableItem item = new TableItem(bottleneckCandidateDetailsTable.getTable(),SWT.NONE,j);
							String [] valuesStr = values.toArray(new String[values.size()]);
							item.setText(valuesStr);  
							item.setData(data);
							items = bottleneckCandidateDetailsTable.getTable().getItems();
							// Item i is in place, so the scan moves on to the next item.
							break;
						}
					} else if (datatype.equals("DBL")) {
						// Parses with the display locale's separators; "n/a" compares as -1.
						double value1Dbl = parseDisplayedDouble(value1);
						double value2Dbl = parseDisplayedDouble(value2);
						if (value1Dbl < value2Dbl) {
							ArrayList<String> values = new ArrayList<String>();
							for (int k=0;k<bottleneckCandidateDetailsTable.getTable().getColumnCount();k++) {
								values.add(items[i].getText(k));
							}
							ISingleSqlStatement data = (ISingleSqlStatement) items[i].getData();
							items[i].dispose();
							TableItem item = new TableItem(bottleneckCandidateDetailsTable.getTable(),SWT.NONE,j);
							String [] valuesStr = values.toArray(new String[values.size()]);
							item.setText(valuesStr);  
							item.setData(data);
							items = bottleneckCandidateDetailsTable.getTable().getItems();
							break;
						}
					} else if (collator.compare(value1,value2) < 0) {
						ArrayList<String> values = new ArrayList<String>();
						for (int k=0;k<bottleneckCandidateDetailsTable.getTable().getColumnCount();k++) {
							values.add(items[i].getText(k));
						}
						ISingleSqlStatement data = (ISingleSqlStatement) items[i].getData();
						items[i].dispose();
						TableItem item = new TableItem(bottleneckCandidateDetailsTable.getTable(),SWT.NONE,j);
						String [] valuesStr = values.toArray(new String[values.size()]);
						item.setText(valuesStr);  
						item.setData(data);
						items = bottleneckCandidateDetailsTable.getTable().getItems();
						break;
					}
				} else {
					if (datatype.equals("INT")) {
						value1 = value1.replaceAll("[.,]","");
						value2 = value2.replaceAll("[.,]","");			
						if (Integer.parseInt(value1) > Integer.parseInt(value2)) {
							ArrayList<String> values = new ArrayList<String>();
							for (int k=0;k<bottleneckCandidateDetailsTable.getTable().getColumnCount();k++) {
								values.add(items[i].getText(k));
							}
							ISingleSqlStatement data = (ISingleSqlStatement) items[i].getData();
							items[i].dispose();
							TableItem item = new TableItem(bottleneckCandidateDetailsTable.getTable(),SWT.NONE,j);
							String [] valuesStr = values.toArray(new String[values.size()]);
							item.setText(valuesStr);  
							item.setData(data);
							items = bottleneckCandidateDetailsTable.getTable().getItems();
							break;
						}
					} else if (datatype.equals("DBL")) {
						double value1Dbl = parseDisplayedDouble(value1);
						double value2Dbl = parseDisplayedDouble(value2);			
						if (value1Dbl > value2Dbl) {
							ArrayList<String> values = new ArrayList<String>();
							for (int k=0;k<bottleneckCandidateDetailsTable.getTable().getColumnCount();k++) {
								values.add(items[i].getText(k));
							}
							ISingleSqlStatement data = (ISingleSqlStatement) items[i].getData();
							items[i].dispose();
							TableItem item = new TableItem(bottleneckCandidateDetailsTable.getTable(),SWT.NONE,j);
							String [] valuesStr = values.toArray(new String[values.size()]);
							item.setText(valuesStr);  
							item.setData(data);
							items = bottleneckCandidateDetailsTable.getTable().getItems();
							break;
						}
					} else if (collator.compare(value1,value2) > 0) {
						ArrayList<String> values = new ArrayList<String>();
						for (int k=0;k<bottleneckCandidateDetailsTable.getTable().getColumnCount();k++) {
							values.add(items[i].getText(k));
						}
						ISingleSqlStatement data = (ISingleSqlStatement) items[i].getData();
						items[i].dispose();
						TableItem item = new TableItem(bottleneckCandidateDetailsTable.getTable(),SWT.NONE,j);
						String [] valuesStr = values.toArray(new String[values.size()]);
						item.setText(valuesStr);  
						item.setData(data);
						items = bottleneckCandidateDetailsTable.getTable().getItems();
						break;
					}
				}
			}				
		}
		
		bottleneckCandidateDetailsTable.getTable().setSortColumn(sortColumn);
		bottleneckCandidateDetailsTable.getTable().setSortDirection(sortDirection);
		// When the sort column changed, both headers are fitted again. The fixed-width Statement
		// column is skipped, and so is a hidden old column, which pack would otherwise give a
		// width again.
		if (!toggle) {
			if (!oldSortColumn.getText().equals("Statement") && !"N".equals(oldSortColumn.getData("VISIBLE"))) {
				oldSortColumn.pack();
			}
			if (!sortColumn.getText().equals("Statement")) {
				sortColumn.pack();
			}
		}

		saveSortColumn();
		
		// Colours are applied after sorting because the recreated items carry no background
		// colours.
		colorColumns();
	}
	
	/**
	 * For each row and each hotspot column with a getter and a filter ID, the filter value set on
	 * the analysis is read, and the getter is called on the single execution. Runtime values are
	 * multiplied by 1000 before the comparison. DOWN columns turn warning colour at or above the
	 * filter value, and runtime turns extreme at or above twice it, but only when the runtime is
	 * at least 1. UP columns turn warning colour at or below the filter value.
	 */
	protected void colorColumns() {
		PaUiLog.getLogger().trace("Entering");
		
		computeAverages();
		
		TableItem [] items = bottleneckCandidateDetailsTable.getTable().getItems();
		for (int i=0;i<items.length;i++) {
			for (int col = 0; col<mColumnNames.length; col++) {
				if (mColumnNames[col][COLUMN_HOTSPOT_INDICATOR].equals("1")) {
					// Read column settings 
					if (mColumnNames[col][COLUMN_DATA_PROVIDER].trim() == null || mColumnNames[col][COLUMN_DATA_PROVIDER].trim().equals("")) {
						continue;
					}
					if (mColumnNames[col][COLUMN_FILTER_ID].trim() == null || mColumnNames[col][COLUMN_FILTER_ID].trim().equals("")) {
						continue;
					}
					// Get filter value							
					try {					
						// A failed filter lookup throws PaMdlSqlInternalException, which is caught
						// below and skips this column for this row.
						if (mAnalysis.getFilterByID(mColumnNames[col][COLUMN_FILTER_ID]) != null) {
							if (    mAnalysis.getFilterByID(mColumnNames[col][COLUMN_FILTER_ID]).getFilterValue() != null 
									&& (!mAnalysis.getFilterByID(mColumnNames[col][COLUMN_FILTER_ID]).getFilterValue().trim().equals("")) 
									&& items[i].getData() != null
									&& items[i].getData() instanceof ISingleSqlStatement) {
								ISingleSqlStatement item = (ISingleSqlStatement) items[i].getData();
								if (item != null) {
									// Read data provider as method from item
									try {
										// The getter named in the column table must be public and
										// take no arguments; any reflection failure below skips
										// only this cell.
										Method dataProvider = item.getClass().getMethod(mColumnNames[col][COLUMN_DATA_PROVIDER].trim());
										double filterValue = Double.parseDouble(mAnalysis.getFilterByID(mColumnNames[col][COLUMN_FILTER_ID]).getFilterValue());
										Object result = dataProvider.invoke(item);
										double value;
										// Double and Integer results are widened to double; any
										// other result type becomes -1, which never reaches a
										// positive DOWN threshold.
										if (result instanceof Double) {
											value = (Double) result;
										} else if (result instanceof Integer) {
											value = (Integer) result;
										} else {
											value = -1;
										}
										if (mColumnNames[col][COLUMN_FILTER_ID].equals("com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime")) {
											// With a filter value of 500, a runtime of 0.6 becomes
											// 600: the cell gets the warning colour, and since the
											// runtime is below 1 the extreme check is skipped.
											value *= 1000;
										}
										if (mColumnNames[col][COLUMN_SORTDIR].equals("DOWN")) {
											if (value >= filterValue) { 
												items[i].setBackground(col,COLOR_HOTSPOT_WARNING);												
											}
											if (item.getRuntime() >= 1 && mColumnNames[col][COLUMN_FILTER_ID].equals("com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime")) {
												// Set after the warning colour, so the extreme
												// colour wins when both thresholds are met.
												if (value >= filterValue * HOTSPOT_EXTREME_LIMIT_DOWN) {
													items[i].setBackground(col,COLOR_HOTSPOT_EXTREME);
												}
											}
										} else if (mColumnNames[col][COLUMN_SORTDIR].equals("UP")) {
											if (value <= filterValue) { 
												items[i].setBackground(col,COLOR_HOTSPOT_WARNING);
											}
											if (item.getRuntime() >= 1 && mColumnNames[col][COLUMN_FILTER_ID].equals("com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime")) {
												if (value <= filterValue * HOTSPOT_EXTREME_LIMIT_UP) { 
													items[i].setBackground(col,COLOR_HOTSPOT_EXTREME);
												}
											}
										} 
									} catch (NoSuchMethodException e) {
										continue;
									} catch (IllegalAccessException e) {
										continue;
									} catch (InvocationTargetException e) {
										continue;
									} 
								}
							}
						}
					} catch (PaMdlSqlInternalException e) {
						continue;
					}
				}
			}
		}
	}
	
	/**
	 * Divides each sum by the row count once, until getChildren clears the flag; a sum of 1.0 over
	 * 2 rows gives 0.5. With no rows, the double division 0.0/0 gives NaN rather than an
	 * exception.
	 */
	protected void computeAverages() {
		PaUiLog.getLogger().trace("Entering");
		
		if (!mComputedAverages) {
			int lines = bottleneckCandidateDetailsTable.getTable().getItemCount();
			for (int i=0;i<mAverages.length;i++) {
				mAverages[i] = (mAverages[i] / lines);
			}
			mComputedAverages = true;
		}
	}
	
}
