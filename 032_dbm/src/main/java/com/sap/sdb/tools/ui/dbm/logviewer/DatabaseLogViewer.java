package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDiagnosisFile;
import com.sap.sdb.tools.resources.management.IManagementItem;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.dbm.DBMUIPlugin;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;
import com.sap.sdb.tools.ui.dbm.editors.RefreshableEditor;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class DatabaseLogViewer extends RefreshableEditor implements IExtendedNavigationProvider, IJobChangeListener {

	/**
	 * Table of mTableViewer; each row's data is the log element it shows.
	 */
	protected Table mTable;
	/**
	 * Viewer of the Log entries
	 */
	protected TableViewer mTableViewer;
	/**
	 * String shown to the user describing the current filtered log.
	 */
	protected Label mFilterString;
	protected BaseLogViewerResource mResource;
	/**
	 * The trace which provides access to the Log entries.
	 */
	protected IStructuredTrace mTrace;
	/**
	 * Filters used to filter the log file shown to the user.
	 */
	protected IStructuredViewFilter[] mFilters;
	/**
	 * View of the trace which is used to retrieve the log elements.
	 */
	protected String mStructuredViewID;
	/**
	 * Table listener for double clicks.
	 */
	protected MouseListener mMouseListener;

	protected LogViewerActionGroup actionGroup;
	protected DatabaseLogViewerEntryTable mEntryTable;

	/** {@inheritDoc}
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);

		// Only a ResourceEditorInput holding a BaseLogViewerResource sets mResource, mTrace and
		// mFilters; other inputs leave them null.
		if (getEditorInput() instanceof ResourceEditorInput) {
			ResourceEditorInput editorInput = (ResourceEditorInput) getEditorInput();
			if (editorInput.getResource() instanceof BaseLogViewerResource) {
				mResource = (BaseLogViewerResource) editorInput.getResource();
				mTrace = mResource.getTrace();

				// get the structured view from the trace (knldiag file)
				IStructuredView view = mTrace.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView");
				mFilters = view.getMetaData().getDefinedFilters();
				// This must be the same view ID as the one queried above, because fillMessageTable
				// looks the view up again by mStructuredViewID.
				mStructuredViewID = "com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView";
				setDefaultFilterValues();
			}
		}
	}

	/**
	 * Sets default values for all filters used for filtering the Log.
	 *
	 */
	protected void setDefaultFilterValues() {
		for (int i = 0; i < mFilters.length; i++) {
			mFilters[i].setDefaultValue();
		}
	}

	/**
	 * Creates the GUI showing the Log.
	 * @param managedForm form on which the log should be shown.
	 */
	protected void createContent(ManagedForm managedForm) {
		if (mResource != null) {
			setTitleImage(UIPlugin.getLabelProvider().getImage(mResource.getResource()));
		}

		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 8;
		layout.marginWidth = 1;
		body.setLayout(layout);

		// create the label showing the filter string
		mFilterString = new Label(body, SWT.WRAP);
		mFilterString.setBackground(body.getBackground());
		mFilterString.setForeground(body.getForeground());

		GridData labelGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		labelGridData.horizontalIndent = 10;
		mFilterString.setLayoutData(labelGridData);
		mFilterString.setText("Loading ...");

		// Table containing all log entries.
		mTableViewer = new TableViewer(body, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		mTable = mTableViewer.getTable();

		GridData textFieldGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textFieldGridData.heightHint = 70;
		textFieldGridData.widthHint = 50;

		mTable.setLayoutData(textFieldGridData);
		// The table stays hidden until fillMessageTable makes it visible.
		mTable.setVisible(false);

		// Inside the anonymous listener, this refers to the listener, so the editor is captured
		// here for the dialog.
		final DatabaseLogViewer self = this;
		mTable.addMouseListener(mMouseListener = new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				if (e.getSource() instanceof Table && ((Table) e.getSource()).getSelectionCount() > 0) {
					Table table = (Table) e.getSource();
					TableItem item = table.getSelection()[0];

					DatabaseLogViewerDetailsDialog dialog;
					dialog = new DatabaseLogViewerDetailsDialog(mTable.getShell(), (IStructuredViewListElement) item.getData(), "", self, self);
					dialog.open();

				}
			}

			public void mouseDown(MouseEvent e) {

			}

			public void mouseUp(MouseEvent e) {

			}
		});
		mTable.setLinesVisible(true);

		// The fill already selects row 0; firstMessage additionally scrolls to the top.
		fillMessageTable(null);
		firstMessage();
		body.layout(true);
	}

	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#getFilters(java.lang.String)
	 */
	public IStructuredViewFilter[] getFilters(String structuredViewID) {
		// The view ID argument is ignored; the same filter array is returned for every ID.
		return mFilters;
	}

	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#setFilter(com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter[])
	 */
	public void setFilter(IStructuredViewFilter[] filters) {
		// The new filters take effect only on the next fillMessageTable.
		mFilters = filters;
	}

	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#getTrace()
	 */
	public IStructuredTrace getTrace() {
		return mTrace;
	}
	
	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.ui.dbm.editors.RefreshableEditor#doRefresh()
	 */
	protected void doRefresh() {
		super.doRefresh();
	}
	
	/** {@inheritDoc}
	 */
	public void dispose() {

		try {
			// Close errors are ignored so that super.dispose() still runs.
			mTrace.close();
		} catch (TMInternalException e) {}

		super.dispose();
	}

	/**
	 * Replaces the trace and refills the table, keeping the currently selected message selected if possible.
	 * @param trace the new trace
	 * @return the message selected after the refresh, or <code>null</code>
	 */
	public IStructuredViewListElement refresh(IStructuredTrace trace) {
		// The selected row is read before the trace is replaced, because fillMessageTable removes
		// all items.
		TableItem selected = null;
		if (mTable.getSelectionIndex() >= 0) {
			selected = mTable.getItem(mTable.getSelectionIndex());
		}
		
		mTrace = trace;

		if (selected == null) {
			fillMessageTable(null);
			selected = mTable.getSelectionIndex() >= 0 ? mTable.getItem(mTable.getSelectionIndex()) : null;
		} else if (selected.getData() instanceof IStructuredViewListElement) {
			IStructuredViewListElement element = (IStructuredViewListElement) selected.getData();
			selected = (TableItem) fillMessageTable(element);// sets the selected message 
		} else {
			// The old selection had no element data, as with the placeholder row, so it falls back
			// to the default selection.
			selected = (TableItem) fillMessageTable(null); 
		}
		// The returned element comes from the refilled table, not from the old row.
		if (selected != null) {
			return (IStructuredViewListElement) selected.getData();
		} else {
			return null;
		}
	}

	/**
	 * Fires a selection event for the given item.
	 * @param item item to be selected.
	 */
	protected void fireSelectionEvent(Item item) {
		Event selEvent = new Event();
		selEvent.item = item;
		mTable.notifyListeners(SWT.Selection, selEvent);
	}
	
	/**
	 * Fills the message table with messages of the trace.
	 * @param selectedMessage the message to be selected in the table (may be <code>null</code>)
	 * @return the table item of the selected message, or <code>null</code> if it was not found or an error occurred
	 */
	protected Item fillMessageTable(IStructuredViewListElement selectedMessage) {
		Logger.getLogger().trace();
		mTable.clearAll();
		mTable.removeAll();

		ArrayList columns = new ArrayList();

		TableLayout layout = new TableLayout();
		mTable.setLayout(layout);
		TableItem result = null;

		// The columns of the table viewer
		if (mTable.getColumnCount() == 0) {
			// Type column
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
			tcSource.setText("Component");
			tcSource.setResizable(true);
			tcSource.setWidth(100);

			// Text column
			TableColumn tcDesc = new TableColumn(mTable, SWT.LEFT);
			tcDesc.setText("Description");
			tcDesc.setResizable(true);
			tcDesc.setWidth(800);
		}

		// get the viewer based on our ID.
		IStructuredView view = mTrace.getStructuredView(mStructuredViewID);

		IStructuredViewListElement messages[] = null;

		try {
			messages = view.getListElements(mFilters);

			// Every row stores its IStructuredViewListElement as data. The empty-result
			// placeholder row stores null, so navigation methods can return null for it.
			if (messages.length > 0) {
				for (int i = 0; i < messages.length; i++) {
					TableItem item = new TableItem(mTable, SWT.WRAP);
					// Severities 1 to 5 map to ERROR, WARNING, INFO, TRACE and DEBUG, with TRACE
					// and DEBUG sharing the debug image. Any other value shows UNKNOWN with no
					// image.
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
					item.setData(messages[i]);
					
					// We found the selected message - so select it in the table.
					if (selectedMessage != null && selectedMessage.equals(messages[i])) {
						result = item;
						mTable.setSelection(new TableItem[] { item });
					}
				}
			} else {
				// table is empty, no messages
				TableItem item = new TableItem(mTable, SWT.WRAP);
				item.setText(0, "");// Type column
				item.setText(1, "");// Date column
				item.setText(2, "");// Time column
				item.setText(3, "");// Source column
				item.setText(4, "No messages found");
				item.setData(null);
			}
		} catch (TMInternalException e1) {
			Logger.getLogger().error("Could not retrieve Event Log entries. Internal error occured.", e1);
			MessageDialog.openError(getEditorSite().getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
			return null;
		}

		mFilterString.setText(buildFilterString());
		mFilterString.pack();
		mFilterString.redraw();
		mFilterString.getParent().layout(true);

		mTable.setHeaderVisible(true);
		mTable.layout();

		for (int i = 0; i < columns.size(); i++) {((TableColumn) columns.get(i)).pack();}

		// Only without a requested message is row 0 selected; a requested message that is not
		// found leaves no row selected.
		if (mTable.getItemCount() > 0) {
			if (selectedMessage == null) {
				mTable.setSelection(0);
			}
		}

		mTable.setVisible(true);
		return result;
	}

	/**
	 * Reload the log file shown by this editor. For a diagnosis file this closes the current trace and the
	 * trace will be opened again.
	 *
	 */
	protected void reloadLogFile() {
		IResource resource = mResource.getResource();

		IDM_Database dmDatabase = null;
		dmDatabase = ((IManagementItem) resource).getDMDatabase();
		if (dmDatabase == null) {
			return;
		}

		if (resource instanceof IDiagnosisFile) {
			mTable.setVisible(false);
			mFilterString.setText("Loading ...");

			try {
				// A failed close is reported but does not stop the reload.
				mTrace.close();
			} catch (TMInternalException e1) {
				Logger.getLogger().error("Could not refresh log file. Clear of old trace failed.", e1);
				MessageDialog.openError(getEditorSite().getShell(), "Error", "Could not refresh log file. Internal error occured.");
			}

			IDiagnosisFile file = (IDiagnosisFile) resource;
			IDM_DiagnosisFile dmFile = file.getDMDiagnosisFile();
			// Types 0 and 1 use the job constructor without a shell, so no progress monitor is
			// shown; all other types pass the active shell.
			if (dmFile.getType() != IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML && dmFile.getType() != IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC) {
				ReadLogFileJob job = new ReadLogFileJob(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), resource, file, dmFile);
				job.addJobChangeListener(this);
				job.schedule();
			} else {
				// shows no progress monitor
				ReadLogFileJob job = new ReadLogFileJob(resource, file, dmFile);
				job.addJobChangeListener(this);
				job.schedule();
			}
		} else {
			String className = resource.getClass().getName();
			// Derives the editor ID from the resource's simple class name: for a class "x.y.Foo",
			// the substring from the last dot is ".Foo", giving
			// "com.sap.sdb.tools.ui.dbm.editors.FooEditor".
			String editorID = "com.sap.sdb.tools.ui.dbm.editors" + className.substring(className.lastIndexOf(".")) + "Editor";
			BaseEditorInput input = new BaseEditorInput(editorID, ((IManagementItem) resource).getDatabase(), resource, ((IManagementItem) resource).getDMDatabase());
			if (editorID != null && input != null) {
				try {
					// open editor in the active workbench page.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, editorID);
				} catch (PartInitException e) {
					Logger.getLogger().error("Could not open resource '" + resource.getName() + "'", e);
				}
			}
		}
	}

	/** {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void done(IJobChangeEvent event) {
		Logger.getLogger().trace();
		IStatus result = event.getResult();
		if (result instanceof ReadLogFileJobResult) {
			if (result.getSeverity() != IStatus.OK) {
				Throwable exception = result.getException();
				Logger.getLogger().error(result.getMessage(), exception);
				final String finalMsg = result.getMessage();
				// done() can be called off the UI thread, so the dialog is shown through syncExec
				// on the workbench display.
				DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
					public void run() {
						Logger.getLogger().trace();
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", finalMsg);
					}
				});
			} else {
				// success
				BaseEditorInput finalInput = ((ReadLogFileJobResult) result).getEditorInput();// could be null
				if (finalInput != null) {
					ResourceEditorInput editorInput = finalInput;
					if (editorInput.getResource() instanceof BaseLogViewerResource) {
						mResource = (BaseLogViewerResource) editorInput.getResource();
						mTrace = mResource.getTrace();
						
						// The table is refilled on the UI thread because SWT widgets may only be
						// touched there; the new trace is assigned beforehand on the calling
						// thread.
						DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
							public void run() {
								fillMessageTable(null);
							}
						});
					}
				}
			}
		} else {
			// this should never happen!
			Logger.getLogger().error("Could not open log file. Wrong Job Result.");
			DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", "Could not open log file");
				}
			});
		}
	}

	/** {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#aboutToRun(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void aboutToRun(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	/** {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#awake(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void awake(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	/** {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#running(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void running(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	/** {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#scheduled(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void scheduled(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}

	/** {@inheritDoc}
	 * 
	 * @see org.eclipse.core.runtime.jobs.IJobChangeListener#sleeping(org.eclipse.core.runtime.jobs.IJobChangeEvent)
	 */
	public void sleeping(IJobChangeEvent event) {
		Logger.getLogger().trace();
	}
	
	public int getCurrentEntry(){
		if (mTable.getSelectionIndex() >= 0) {
			return mTable.getSelectionIndex();
		} else {
			return -1;
		}
	}
	
	/**
	 * Selects the row and returns the TableItem itself, not its element data.
	 */
	public Object getEntry(int i) {
		mTable.select(i);
		return mTable.getItem(i);
	}

	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#isFirstEntry()
	 */
	public boolean isFirstEntry() {
		// With no selection this returns false rather than treating the table as being at its
		// start.
		if (mTable.getSelectionIndex() >= 0) {
			return (mTable.getSelectionIndex() == 0);
		} else {
			return false;
		}
	}

	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#isLastEntry()
	 */
	public boolean isLastEntry() {
		if (mTable.getSelectionIndex() >= 0) {
			// True when the selection is the final row, for example index 9 in a table of 10 rows.
			return (mTable.getItemCount() == mTable.getSelectionIndex() + 1);
		} else {
			return false;
		}
	}
	
	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#isSelected()
	 */
	public boolean isSelected() {
		return (mTable.getSelectionIndex() >= 0);
	}
	
	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#firstMessage()
	 */
	public IStructuredViewListElement firstMessage() {
		if (mTable.getItemCount() > 0) {
			mTable.deselectAll();
			mTable.select(0);
			mTable.setTopIndex(0);
			return (IStructuredViewListElement) mTable.getItem(0).getData();
		} else {
			return null;
		}
	}
	

	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#nextMessage(com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement)
	 */
	public IStructuredViewListElement nextMessage(IStructuredViewListElement msg) {
		// A message not found in the table gives index -1, which is below the last index, so the
		// first row is selected and returned.
		int index = getIndexOfMessage(msg);
		if (index < mTable.getItemCount() - 1) {
			mTable.deselectAll();
			mTable.select(index + 1);
			return (IStructuredViewListElement) mTable.getItem(index + 1).getData();
		} else {
			return null;
		}
	}

	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#previousMessage(com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement)
	 */
	public IStructuredViewListElement previousMessage(IStructuredViewListElement msg) {
		int index = getIndexOfMessage(msg);
		// Index 0 (first row) and -1 (message not in the table) both return null and leave the
		// selection unchanged.
		if (index > 0) {
			mTable.deselectAll();
			mTable.select(index - 1);
			return (IStructuredViewListElement) mTable.getItem(index - 1).getData();
		} else {
			return null;
		}
	}

	/** {@inheritDoc}
	 * 
	 * @see com.sap.sdb.tools.core.ui.logging.base.IExtendedNavigationProvider#lastMessage()
	 */
	public IStructuredViewListElement lastMessage() {
		mTable.deselectAll();
		mTable.select(mTable.getItemCount() - 1);
		mTable.setTopIndex(mTable.getItemCount() - 1);
		return (IStructuredViewListElement) mTable.getItem(mTable.getItemCount() - 1).getData();
	}

	/**
	 * Returns the index of the given message in the {@link #mTable}.
	 * @param msg message to be searched
	 * @return index of the given message in the {@link #mTable}. -1 if message is not part of the table.
	 */
	protected int getIndexOfMessage(IStructuredViewListElement msg) {
		int result = -1;
		TableItem[] items = mTable.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() instanceof IStructuredViewListElement) {
				if (((IStructuredViewListElement) items[i].getData()).equals(msg)) {
					return i;
				}
			}
		}
		return result;
	}

	/**
	 * Builds the filter string which describes the current used filters in readable Text.<br>
	 * "All messages shown" means that no filter is used.
	 * @return string describing the current filters (used for filtering the log).
	 */
	protected String buildFilterString() {
		StringBuffer result = new StringBuffer();
		result.append("");
		for (int i = 0; i < mFilters.length; i++) {
			String filterString = mFilters[i].getFilterAsString();
			if (filterString != null && !filterString.trim().equals("")) {
				// The first non-blank filter text gets the "Messages " prefix and later ones get a
				// single space. For filter texts "", "A" and " B", the result is "Messages A B".
				if (i > 0 && result.toString().length() > 0) {
					result.append(" ");
				} else {
					result.append("Messages ");
				}
				result.append(filterString);
			}
		}
		// If every filter is null or blank, the result stays empty and the fixed text is returned
		// instead.
		if (result.toString().trim().equals("")) {
			return "All messages shown";
		} else {
			return result.toString();
		}
	}
}
