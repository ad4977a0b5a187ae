/*
 * Shows the entries of one structured view of a trace as a collapsible form section with a
 * five-column table, and lets callers step through them by moving the table selection. Both
 * constructors lead into init, which builds the table and fills it once from the given trace.
 * refresh() reloads the log file: for a diagnosis file it schedules a ReadLogFileJob, and done
 * later takes the new trace from the editor's resource and refills the table on the UI thread. The
 * navigation methods move the selection and then call refresh(IStructuredTrace), which rebuilds
 * the table, reselects the same element and notifies the table's selection listeners.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.Logger;
import com.sap.sdb.tools.core.ui.logging.LoggingUIPlugin;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.core.ui.logging.base.IBaseFilterProvider;
import com.sap.sdb.tools.core.ui.logging.base.IBaseNavigationProvider;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IManagementItem;
import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormPart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

/**
 * As a navigation provider, the selected table row is the current entry; as a job listener, it
 * receives the outcome of the log reading jobs it schedules.
 */
public class DatabaseLogViewerLogSection extends FormPart implements IBaseNavigationProvider,
		IJobChangeListener {

	/**
	 * Holds one row per list element of the view, with the element as row data, or a single
	 * placeholder row with null data when the view is empty.
	 */
	protected Table mTable;
	protected IStructuredTrace mTrace;
	/**
	 * Selects both the view read from mTrace and the filters asked from mFilterProvider.
	 */
	protected String mStructuredViewID;
	/**
	 * May be null, in which case fillMessageTable passes null filters to the view.
	 */
	protected IBaseFilterProvider mFilterProvider;
	protected Font labelFont;
	protected Composite timeNavigation;
	protected Label currentTime;
	protected Label introText;
	protected Text inputText;
	protected Combo measurement;
	protected Combo direction;
	protected Combo history;
	protected ImageHyperlink goToButton;
	protected ImageHyperlink historyGoToButton;

	/**
	 * Both formats are created in init only if still null, with a pattern of date, time and
	 * milliseconds.
	 */
	private SimpleDateFormat mDateFormatInput;
	private SimpleDateFormat mDateFormatOutput;
	
	/**
	 * True from init until the first reloadLogFile call, so the first refresh after construction
	 * does not reload a table that init has just filled.
	 */
	private boolean init;

	/**
	 * Used when the owner is a DatabasePageLogViewer; reloadLogFile and done cast the editor to
	 * that type.
	 */
	public DatabaseLogViewerLogSection(
			DatabasePageLogViewer logViewer,
			Composite parent, 
			String title, 
			IStructuredTrace trace, 
			String structuredViewID,
			IBaseFilterProvider filterProvider) {
		
		// Twistie, title bar and expanded state make the section collapsible and open when first
		// shown.
		super(logViewer, parent, title, 
				ExpandableComposite.TWISTIE
				| ExpandableComposite.TITLE_BAR
				| Section.EXPANDED);
		
		init(parent, title, trace, structuredViewID, filterProvider);
			
	}

	/**
	 * Same setup as the other constructor, for an owner of type DatabaseLogViewer.
	 */
	public DatabaseLogViewerLogSection(
			DatabaseLogViewer logViewer,
			Composite parent, 
			String title, 
			IStructuredTrace trace, 
			String structuredViewID,
			IBaseFilterProvider filterProvider) {
		
		super(logViewer, parent, title, 
				ExpandableComposite.TWISTIE
				| ExpandableComposite.TITLE_BAR
				| Section.EXPANDED);
		
		init(parent, title, trace, structuredViewID, filterProvider);
			
	}

	/**
	 * Stores trace, view ID and filter provider before createContent and the fill, because
	 * fillMessageTable reads all three. With a null trace the table stays empty until
	 * refresh(IStructuredTrace) or a finished reload job supplies one.
	 */
	private void init(
			Composite parent, 
			String title,
			IStructuredTrace trace, 
			String structuredViewID,
			IBaseFilterProvider filterProvider) {
		
		init = true;
		
		mTrace = trace;
		mStructuredViewID = structuredViewID;
		mFilterProvider = filterProvider;
		
		if (mDateFormatInput == null)
			mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		if (mDateFormatOutput == null)
			mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		getSection().setText(title);
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		// createContent lays out this body, and setClient makes it the area that appears when the
		// section expands.
		Composite body = toolkit.createComposite(getSection());
		createContent(body);
		getSection().setClient(body);
		// fillMessageTable dereferences mTrace, so the first fill happens only when a trace was
		// passed in.
		if (mTrace != null)
			fillMessageTable(null);

	}
	
	/**
	 * Gives the section at least 400 pixels of width, and gives the body and the table a fixed
	 * height of 155 pixels that fills horizontally but does not grab extra vertical space.
	 */
	public void createContent(Composite parent) {

        GridData sgd = new GridData(GridData.FILL, GridData.FILL, true, false);
        sgd.minimumWidth = 400;
		getSection().setLayoutData(sgd);

		GridLayout layout = new GridLayout();
		layout.marginTop = 1;
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		parent.setLayout(layout);

        GridData pgd = new GridData(GridData.FILL, GridData.FILL, true, false);
        pgd.minimumHeight = 155;
        pgd.heightHint = 155;
        parent.setLayoutData(pgd);
	
        // Full-row selection with both scroll bars; fillMessageTable adds the columns on its first
        // run.
        mTable = toolkit.createTable(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

        GridData tgd = new GridData(GridData.FILL, SWT.NONE, true, false);
        tgd.minimumHeight = 155;
        tgd.heightHint = 155;
		mTable.setLayoutData(tgd);

        toolkit.paintBordersFor(parent);
    }

	/**
	 * init does not build this bar; a caller passes its own parent. Eleven widgets fill one row of
	 * the twelve-column grid (time heading, time, 'Go', amount, unit, direction, go link, spacer,
	 * history label, history combo, history link), and the separator spans all twelve columns, so
	 * it wraps onto its own row.
	 */
	public void createNavigationBar(Composite parent) {
		
		timeNavigation = toolkit.createComposite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		timeNavigation.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 12;
		layoutComposite.marginTop = 1;
		layoutComposite.marginHeight = 0;
		timeNavigation.setLayout(layoutComposite);

		GridData labelGridData = new GridData();
		labelGridData.verticalAlignment = GridData.CENTER;
		Label currentTimeHeading = toolkit.createLabel(timeNavigation, "Current time: ");
		currentTimeHeading.setLayoutData(labelGridData);
		currentTimeHeading.setFont(labelFont);

		labelGridData = new GridData();
		labelGridData.minimumWidth = 175;
		labelGridData.widthHint = 175;
		labelGridData.verticalAlignment = GridData.CENTER;
		currentTime = toolkit.createLabel(timeNavigation, "now (" + LoggingUIPlugin.computeExternalTimestamp("now") + ")");
		currentTime.setLayoutData(labelGridData);

		labelGridData = new GridData();
		labelGridData.verticalAlignment = GridData.CENTER;
		introText = toolkit.createLabel(timeNavigation, "Go ");
		introText.setLayoutData(labelGridData);
		introText.setFont(labelFont);

		GridData textGridData = new GridData();
		textGridData.minimumWidth = 30;
		textGridData.widthHint = 30;
		textGridData.verticalAlignment = GridData.CENTER;
		inputText = new Text(timeNavigation, SWT.BORDER | SWT.SINGLE);
		inputText.setText("30");
		inputText.setLayoutData(textGridData);
		// Filters keys typed into the amount field. While the text is shorter than 5 characters,
		// digits, keypad digits, backspace, delete, Home, End and the arrow keys are let through.
		// From 5 characters on, only the editing and movement keys pass. For example, with '12345'
		// in the field, pressing '6' sets doit to false.
		inputText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if ((e.widget instanceof Text) && (((Text)e.widget).getText().length() < 5)) {
					if (    (e.character == '0')
						||  (e.character == '1')
						||  (e.character == '2')
						||  (e.character == '3')
						||  (e.character == '4')
						||  (e.character == '5')
						||  (e.character == '6')
						||  (e.character == '7')
						||  (e.character == '8')
						||  (e.character == '9')
						||	(e.character == SWT.BS)
						||	(e.character == SWT.DEL)
						|| (e.keyCode == SWT.END)
						|| (e.keyCode == SWT.HOME)
						|| (e.character == SWT.KEYPAD_0)
						|| (e.character == SWT.KEYPAD_1)
						|| (e.character == SWT.KEYPAD_2)
						|| (e.character == SWT.KEYPAD_3)
						|| (e.character == SWT.KEYPAD_4)
						|| (e.character == SWT.KEYPAD_5)
						|| (e.character == SWT.KEYPAD_6)
						|| (e.character == SWT.KEYPAD_7)
						|| (e.character == SWT.KEYPAD_8)
						|| (e.character == SWT.KEYPAD_9)
						|| (e.keyCode == SWT.ARROW_LEFT)
						|| (e.keyCode == SWT.ARROW_RIGHT)
						|| (e.keyCode == SWT.ARROW_UP)
						|| (e.keyCode == SWT.ARROW_DOWN)
					) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				} else {
					if (    (e.character == SWT.BS)
						||	(e.character == SWT.DEL)
						|| (e.keyCode == SWT.END)
						|| (e.keyCode == SWT.HOME)
						|| (e.keyCode == SWT.ARROW_LEFT)
						|| (e.keyCode == SWT.ARROW_RIGHT)
						|| (e.keyCode == SWT.ARROW_UP)
						|| (e.keyCode == SWT.ARROW_DOWN)
					) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			}
			public void keyReleased(KeyEvent e) {
			}
		});
		
		// The default selections 'Minutes' and 'backward', together with the amount 30, match the
		// tooltip 'Go 30 minutes backward'.
		measurement = new Combo(timeNavigation, SWT.DROP_DOWN | SWT.READ_ONLY);
		measurement.add("Minutes");
		measurement.add("Days");
		measurement.add("Weeks");
		measurement.add("Months");
		measurement.add("Years");
		measurement.select(0);
		direction = new Combo(timeNavigation, SWT.DROP_DOWN | SWT.READ_ONLY);
		direction.add("backward");
		direction.add("forward");
		direction.select(0);
		goToButton = toolkit.createImageHyperlink(timeNavigation, SWT.NONE);
		goToButton.setBackground(timeNavigation.getBackground());
		// This one image serves both go links; its background is set to the composite's so it
		// matches the bar.
		Image firstImage = ResourceImages.getImage("obj16/refresh");
		firstImage.setBackground(timeNavigation.getBackground());
		goToButton.setImage(firstImage);
		goToButton.setToolTipText("Go 30 minutes backward");
		goToButton.addHyperlinkListener(new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}
			public void linkExited(HyperlinkEvent e) {
			}
			public void linkActivated(HyperlinkEvent e) {
				goToTimestamp();
			}
		});

		labelGridData = new GridData();
		labelGridData.minimumWidth = 10;
		labelGridData.widthHint = 10;
		labelGridData.verticalAlignment = GridData.CENTER;
		Label space = toolkit.createLabel(timeNavigation, "");
		space.setLayoutData(labelGridData);

		labelGridData = new GridData();
		labelGridData.verticalAlignment = GridData.CENTER;
		Label historyLabel = toolkit.createLabel(timeNavigation, "History");
		historyLabel.setLayoutData(labelGridData);
		historyLabel.setFont(labelFont);
		
		labelGridData = new GridData();
		labelGridData.minimumWidth = 100;
		labelGridData.widthHint = 100;
		history = new Combo(timeNavigation, SWT.DROP_DOWN | SWT.READ_ONLY);
		history.setLayoutData(labelGridData);
		// The history combo starts with the single entry 'now', selected.
		history.add("now");
		history.select(0);
		
		historyGoToButton = toolkit.createImageHyperlink(timeNavigation, SWT.NONE);
		historyGoToButton.setBackground(timeNavigation.getBackground());
		historyGoToButton.setImage(firstImage);
		historyGoToButton.setToolTipText("Go 30 minutes backward");
		historyGoToButton.addHyperlinkListener(new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
			}
			public void linkExited(HyperlinkEvent e) {
			}
			public void linkActivated(HyperlinkEvent e) {
				historyGoToTimestamp();
			}
		});

		Label separator1 = toolkit.createSeparator(timeNavigation, SWT.HORIZONTAL);
		GridData sepData = new GridData(GridData.FILL, SWT.NONE, true, false);
		sepData.horizontalSpan = 12;
		separator1.setLayoutData(sepData);

	}

	/**
	 * Rebuilds the table from the filtered view and returns the row whose element equals
	 * selectedMessage. It returns null when there is no match, when selectedMessage is null, or
	 * when reading fails. Without a match, row 0 is selected instead; for example, with 3 messages
	 * and none equal, row 0 ends up selected. Requires a non-null mTrace.
	 */
	protected Item fillMessageTable(IStructuredViewListElement selectedMessage) {
		
		Logger.getLogger().trace();
		
		int i;

		TableColumn tc = null;
		// removeAll drops rows but keeps columns, so the column check below creates the five
		// columns only on the first fill.
		mTable.clearAll();
		mTable.removeAll();

		java.util.List columns = new ArrayList();

		TableLayout layout = new TableLayout();

		mTable.setLayout(layout);
		TableItem result = null;
		
		if (mTable.getColumnCount() == 0) {
			TableColumn tcType = new TableColumn(mTable, SWT.LEFT);
			tcType.setText("Type");
			tcType.setResizable(true);
			tcType.setWidth(75);
			TableColumn tcDate = new TableColumn(mTable, SWT.LEFT);
			tcDate.setText("Date");
			tcDate.setResizable(true);
			tcDate.setWidth(70);
			TableColumn tcTime = new TableColumn(mTable, SWT.LEFT);
			tcTime.setText("Time");
			tcTime.setResizable(true);
			tcTime.setWidth(70);
			TableColumn tcSource = new TableColumn(mTable, SWT.LEFT);
			tcSource.setText("Source");
			tcSource.setResizable(true);
			tcSource.setWidth(100);
			TableColumn tcDesc = new TableColumn(mTable, SWT.LEFT);
			tcDesc.setText("Description");
			tcDesc.setResizable(true);
			tcDesc.setWidth(400);
		}
		IStructuredView view = mTrace.getStructuredView(mStructuredViewID);
		
		try {
		
			IStructuredViewFilter filters[] = null;
			if (mFilterProvider != null)
				filters = mFilterProvider.getFilters(mStructuredViewID);
			
			// The provider's filters are fetched again on every fill, so a changed filter set
			// takes effect on the next refresh.
			IStructuredViewListElement messages[] = view.getListElements(filters);

			TableItem item = null;
			if (messages.length > 0) {
				for (i = 0; i < messages.length; i++) {
					item = new TableItem(mTable, SWT.WRAP);
					// severity: 1 error, 2 warning, 3 info, 4 trace, 5 debug
					if (messages[i].getSeverity() == 1) {
						item.setImage(0, ResourceImages.getImage("obj16/error"));
						item.setText(0, "ERROR");
					} else if (messages[i].getSeverity() == 2) {
						item.setImage(0, ResourceImages.getImage("obj16/warning"));
						item.setText(0, "WARNING");
					} else if (messages[i].getSeverity() == 3) {
						item.setImage(0, ResourceImages.getImage("obj16/info"));
						item.setText(0, "INFO");
					} else if (messages[i].getSeverity() == 4) {
						// Trace and debug share one image and differ only in their text; any other
						// severity gets the text 'UNKNOWN' and no image.
						item.setImage(0, ResourceImages.getImage("obj16/debug"));
						item.setText(0, "TRACE");
					} else if (messages[i].getSeverity() == 5) {
						item.setImage(0, ResourceImages.getImage("obj16/debug"));
						item.setText(0, "DEBUG");
					} else {
						item.setText(0, "UNKNOWN");
					}		
					item.setText(1, messages[i].getDate());
					item.setText(2, messages[i].getTime());
					item.setText(3, messages[i].getSource());
					item.setText(4, messages[i].getText());
					// Keeping the element as row data lets refresh(IStructuredTrace) find the same
					// message after the rebuild; the match below uses equals, not identity.
					item.setData(messages[i]);
					// If several elements equal selectedMessage, each match replaces the
					// selection, so the last one is returned and selected.
					if ((selectedMessage != null) && (selectedMessage.equals(messages[i]))) {
						result = item;
						mTable.setSelection(new TableItem[] {item});
					}
				}
			} else {
				// The placeholder still counts as an item, so navigation sees one entry, and
				// refresh(IStructuredTrace) treats its null data as no selected message.
				item = new TableItem(mTable, SWT.WRAP);
				item.setText(0, "");
				item.setText(1, "");
				item.setText(2, "");
				item.setText(3, "");
				item.setText(4, "No messages found");
				item.setData(null);
			}
		} catch (TMInternalException e) {
			Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e);
			MessageDialog.openError(
				getSection().getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
			// Returns after the error dialog, so the header, layout and default selection below
			// are skipped.
			return null;
		}
		
		mTable.setHeaderVisible(true);

		mTable.layout();

		for (i = 0; i < columns.size(); i++) {
			tc = (TableColumn) columns.get(i);
			tc.pack();
		}
		
		// After a successful fill there is always at least one row, so some row ends up selected.
		if (result == null && mTable.getItemCount() > 0) {
			mTable.setSelection(0);
		}

		return result;
	}

	protected void expansionStateChanged(boolean expanded) {
		super.expansionStateChanged(expanded);
		// Passing true makes the layout recompute sizes, so the client area grows or shrinks with
		// the twistie.
		getSection().layout(true);
	}
	
    /**
     * The reload comes first; for a diagnosis file it only schedules a job, so the new trace
     * reaches the table later, in done.
     */
    public void refresh() {
    	reloadLogFile();
    	super.refresh();
    }

    /**
     * Remembers the selected row's element, swaps in the given trace, rebuilds, and fires a
     * selection event with the returned row. If that element is gone, or the placeholder was
     * selected, the event carries a null item, while the table itself shows row 0 as selected.
     */
    public void refresh(IStructuredTrace trace ) {
    	TableItem selected = null;
		if (mTable.getSelectionIndex() >= 0) {
			selected = mTable.getItem(mTable.getSelectionIndex());
		}
		mTrace = trace;
		if (selected == null) {
			selected = (TableItem) fillMessageTable(null);
		} else {
			if (selected.getData() instanceof IStructuredViewListElement) {
				selected = (TableItem) fillMessageTable((IStructuredViewListElement)selected.getData());
			} else {
				selected = (TableItem) fillMessageTable(null);
			}
		}	
		fireSelectionEvent(selected);
	}
	
    /**
     * fillMessageTable selects rows with setSelection, which raises no SWT selection event, so
     * listeners are notified directly here.
     */
    protected void fireSelectionEvent(Item item ) {
		Event selEvent = new Event();
		selEvent.item = item;
		mTable.notifyListeners(SWT.Selection, selEvent);
	}
    
    public void setFilterProvider(IBaseFilterProvider filterProvider) {
    	mFilterProvider = filterProvider;
    }

    /**
     * Listeners added here receive both user selections and the events sent by fireSelectionEvent.
     */
    public void setSelectionChangedListener(SelectionListener listener) {
    	if (mTable != null) {
    		mTable.addSelectionListener(listener);
    	}
    }

	// **************************************************************************** 
	// ** IBaseNavigationProvider
	// **************************************************************************** 
	
	public void goToTimestamp() {
	}

	public void historyGoToTimestamp() {
	}

	/**
	 * Returns the selected row index, or -1 when no row is selected.
	 */
	public int getCurrentEntry() {
		if (mTable.getSelectionIndex() >= 0) {
			return mTable.getSelectionIndex();
		} else {
			return -1;
		}
	}
	
	/**
	 * Selects row i and returns it; an index outside 0 to count-1 makes getItem throw.
	 */
	public Object getEntry(int i) {
		mTable.select(i);
		return mTable.getItem(i);
	}

	/**
	 * False when nothing is selected, so no selection is neither first nor last.
	 */
	public boolean isFirstEntry() {
		if (mTable.getSelectionIndex() >= 0) {
			return (mTable.getSelectionIndex() == 0); 
		} else {
			return false;
		}
	}

	/**
	 * With 10 rows and row 9 selected, 10 == 9 + 1 gives true.
	 */
	public boolean isLastEntry() {
		if (mTable.getSelectionIndex() >= 0) {
			return (mTable.getItemCount() == mTable.getSelectionIndex() + 1); 
		} else {
			return false;
		}
	}

	public boolean isSelected() {
		return mTable.getSelectionIndex() >= 0;
	}
	
	/**
	 * Each move selects a row and then rebuilds through refresh(mTrace), which keeps that row's
	 * element selected and sends the row to the selection listeners; the caller gets null back.
	 */
	public Item firstMessage() {
		mTable.select(0);
		refresh(mTrace);
		return null;
	}

	public Item lastMessage() {
		mTable.select(mTable.getItemCount() - 1);
		refresh(mTrace);
		return null;
	}

	/**
	 * Does nothing on the last row. With no selection the index is -1, so in a non-empty table row
	 * 0 gets selected.
	 */
	public Item nextMessage() {
		if (mTable.getSelectionIndex() < mTable.getItemCount() - 1)	{
			mTable.select(mTable.getSelectionIndex() + 1);
			refresh(mTrace);
		}
		return null;
	}

	/**
	 * Does nothing on the first row or when no row is selected.
	 */
	public Item previousMessage() {
		if (mTable.getSelectionIndex() > 0) {
			mTable.select(mTable.getSelectionIndex() - 1);
			refresh(mTrace);
		}
		return null;
	}

	/**
	 * The first call after construction only clears the init flag and returns, because the
	 * constructor has already filled the table from the trace it was given. Every later call
	 * reloads the log file; for a diagnosis file the current trace is closed before the reload.
	 */
	protected void reloadLogFile() {
		if (init) {
			init = false;
			return;
		}
		// Requires the editor to be a DatabasePageLogViewer whose resource is a management item.
		IResource resource = ((DatabasePageLogViewer)editor).mResource.getResource();
		IDM_Database dmDatabase = null; 
		dmDatabase = ((IManagementItem)resource).getDMDatabase();
		// Without a database nothing is reloaded and mTrace stays unchanged.
		if (dmDatabase == null) {		
			return;
		}
    	if (resource instanceof IDiagnosisFile) {
    		IDiagnosisFile file = (IDiagnosisFile) resource;
			IDM_DiagnosisFile dmFile = file.getDMDiagnosisFile();
			// The old trace is closed before a new one is read. If closing fails, the error is
			// shown, but the reload still goes ahead.
			try {
				if (mTrace != null)
					mTrace.close();
			} catch (TMInternalException e) {
				Logger.getLogger().error("Could not refresh log file. Clear of old trace failed.", e);
				MessageDialog.openError(
					getSection().getShell(), "Error", "Could not refresh log file. Internal error occured.");
			}
    		// XML and ASC diagnosis files are read by a job built without a shell; other types get
    		// the active window's shell.
    		if (	(dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML)
    			||	(dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC)) {
    			ReadLogFileJob job = new ReadLogFileJob(resource, file, dmFile);
    			// Registering this section lets done receive the job result and install the new
    			// trace.
    			job.addJobChangeListener(this);
    			job.schedule();
	        } else {
        		ReadLogFileJob job = new ReadLogFileJob(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), resource, file, dmFile);
    			job.addJobChangeListener(this);
    			job.schedule();
	        }
	    } else {
			// Other resources are opened in an editor whose ID is the editors package followed by
			// the simple class name and 'Editor'. For example, a class a.b.Foo yields
			// '...editors.FooEditor', because the substring keeps the leading dot.
			String className = resource.getClass().getName();
			String editorID = "com.sap.sdb.tools.ui.dbm.editors" + className.substring(className.lastIndexOf(".")) + "Editor";
			BaseEditorInput input = new BaseEditorInput(editorID, ((IManagementItem)resource).getDatabase(), resource, ((IManagementItem)resource).getDMDatabase());
			if (editorID != null && input != null ) {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input , editorID );
				} catch (PartInitException e) {
					Logger.getLogger().error("Could not open resource '" + resource.getName() + "'", e);
				}
			}
		}
	}

	// **************************************************************************** 
	// ** IJobChangeListener
	// **************************************************************************** 

	public void done(IJobChangeEvent event) {
		// Called from the job machinery rather than the UI thread, so every dialog and table
		// update below goes through syncExec on the workbench display.
		Logger.getLogger().trace();
		IStatus result = event.getResult();
		if (result instanceof ReadLogFileJobResult) {
			// Any non-zero severity counts as a failure: the message is logged with its exception
			// and shown in an error dialog.
			if (result.getSeverity() != 0) {
				Throwable exception = result.getException();
				Logger.getLogger().error(result.getMessage(), exception);
				
				final String finalMsg = result.getMessage();
				
				DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
					/* (non-Javadoc)
					 * @see java.lang.Runnable#run()
					 */
					public void run() {
						Logger.getLogger().trace();
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalMsg);
					}
				});
			} else {
				// On success the input's resource, if it is a BaseLogViewerResource, replaces the
				// editor's mResource, and its trace becomes mTrace before the table is refilled
				// with no preferred selection.
				BaseEditorInput finalInput = ((ReadLogFileJobResult)result).getEditorInput();
				if (finalInput != null) {
					ResourceEditorInput editorInput = (ResourceEditorInput) finalInput;
					if (editorInput.getResource() instanceof BaseLogViewerResource) {
						((DatabasePageLogViewer)editor).mResource = (BaseLogViewerResource)editorInput.getResource();
						mTrace = ((DatabasePageLogViewer)editor).mResource.getTrace();
						DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
							/* (non-Javadoc)
							 * @see java.lang.Runnable#run()
							 */
							public void run() {
								fillMessageTable(null);
							}
						});
					}
				}
			}	
		} else {
			// A result of any other type is reported as a failure to open the log file.
			Logger.getLogger().error("Could not open log file. Wrong Job Result.");
			DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
				/* (non-Javadoc)
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", "Could not open log file");
				}
			});
		} 
	}

	/**
	 * The remaining job notifications only write trace log entries.
	 */
	public void aboutToRun(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	public void awake(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	public void running(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	public void scheduled(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	public void sleeping(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}
	
}
