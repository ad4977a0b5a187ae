/*
 * Shows the entries of one structured trace view as rows of an SWT table, with columns for type,
 * date, time, source and description, filtered by an optional filter provider. Each refill clears
 * the table, reads the view's list elements and, when given one, reselects the element that was
 * selected before. The navigation methods move the table selection and then call refresh(trace),
 * which rebuilds the rows around that selection and fires a selection event to registered
 * listeners. The parameterless refresh reloads the log file in a background ReadLogFileJob, and
 * done() later swaps in the new trace and refills the table on the UI thread.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.Logger;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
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
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class DatabaseLogViewerEntryTable extends Composite implements
        IBaseNavigationProvider, IJobChangeListener {

    /* common classes */

    protected Table mTable;

    /* trace classes */

    protected IStructuredTrace mTrace;
    /**
     * Id of the structured view inside mTrace whose elements fill the table; it is also the key
     * passed to the filter provider.
     */
    protected String mStructuredViewID;

    /**
     * May be null, in which case fillMessageTable asks the view for its elements with no filters.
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

    private SimpleDateFormat mDateFormatInput;
    private SimpleDateFormat mDateFormatOutput;

    /**
     * Owning viewer; reloadLogFile reads its mResource, and done() replaces that resource after a
     * successful reload.
     */
    private DatabaseLogViewer mEditor;
    /**
     * Stays true only until the first reloadLogFile call, which it turns into a no-op.
     */
    private boolean init = true;

    /**
     * Constructor of event table.
     *
     * @param parent
     * @param style
     * @param logViewer
     */
    public DatabaseLogViewerEntryTable(Composite parent, int style,
                                       DatabaseLogViewer logViewer, IStructuredTrace trace,
                                       String structuredViewID, IBaseFilterProvider filterProvider) {
        super(parent, style);
        mEditor = logViewer;
        // Source of all rows; refresh(trace) and done() replace it, so later refills read the
        // newest trace.
        mTrace = trace;
        mStructuredViewID = structuredViewID;
        mFilterProvider = filterProvider;

        if (mDateFormatInput == null)
            mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        if (mDateFormatOutput == null)
            mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        labelFont = JFaceResources.getFontRegistry().getBold("org.eclipse.jface.dialogfont"); //$NON-NLS-1$

        // The table must exist before the first fill, because fillMessageTable writes straight
        // into mTable.
        createContent(parent);

        // With a null trace the table stays empty until refresh(trace) or a successful reload
        // supplies one.
        if (mTrace != null) {
            fillMessageTable(null); //displays all messages
        }
    }

    /**
     * Creates the table content.
     *
     * @param parent
     */
    public void createContent(Composite parent) {


        // general layout of the part
        GridLayout layout = new GridLayout();
        layout.marginTop = 1;
        layout.numColumns = 1;
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        // The layout and layout data go on the given parent, and the table below is created as a
        // child of that parent, not of this composite.
        parent.setLayout(layout);
        // fixed layout data for header part (has no variable height)
        GridData pgd = new GridData(SWT.FILL,
                SWT.FILL, true, false);
        pgd.minimumHeight = 155;
        pgd.heightHint = 155;
        parent.setLayoutData(pgd);

        mTable = new Table(parent,
                SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData tgd = new GridData(SWT.FILL,
                SWT.NONE, true, false);
        tgd.minimumHeight = 155;
        tgd.heightHint = 155;
        mTable.setLayoutData(tgd);
    }

    /**
     * Rebuilds every row from the current view and returns the row holding an element equal to
     * selectedMessage, or null if none matches or the read fails; mTrace must be non-null.
     */
    protected Item fillMessageTable(final IStructuredViewListElement selectedMessage) {
        Logger.getLogger().trace();
        mTable.clearAll();
        mTable.removeAll();
        ArrayList<TableColumn> columns = new ArrayList<TableColumn>();
        TableLayout layout = new TableLayout();
        mTable.setLayout(layout);

        Item result = null;

        // Columns survive clearAll and removeAll, so they are created only on the first fill and
        // later fills reuse them.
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

        TableItem item;

        // Looked up on every fill, so a trace swapped in by refresh(trace) or done() takes effect
        // here.
        IStructuredView view = mTrace.getStructuredView(mStructuredViewID);

        IStructuredViewListElement[] messages;
        try {

            IStructuredViewFilter[] filters = null;
            if (mFilterProvider != null) {
                filters = mFilterProvider.getFilters(mStructuredViewID);
            }
            messages = view.getListElements(filters);

            if (messages.length > 0) {
                for (int i = 0; i < messages.length; i++) {

                    // Severities 4 and 5 share the debug image and differ only in text; any other
                    // value gets the text UNKNOWN and no image.
                    item = new TableItem(mTable, SWT.WRAP);

                    // severity: 1 error, 2 warning, 3 info, 4 trace, 5 debug
                    if (messages[i].getSeverity() == 1) {
                        item.setImage(0, ResourceImages.getImage("obj16/error")); //$NON-NLS-1$
                        item.setText(0, "ERROR");
                    } else if (messages[i].getSeverity() == 2) {
                        item.setImage(0, ResourceImages.getImage("obj16/warning")); //$NON-NLS-1$
                        item.setText(0, "WARNING");
                    } else if (messages[i].getSeverity() == 3) {
                        item.setImage(0, ResourceImages.getImage("obj16/info")); //$NON-NLS-1$
                        item.setText(0, "INFO");
                    } else if (messages[i].getSeverity() == 4) {
                        item.setImage(0, ResourceImages.getImage("obj16/debug")); //$NON-NLS-1$
                        item.setText(0, "TRACE");
                    } else if (messages[i].getSeverity() == 5) {
                        item.setImage(0, ResourceImages.getImage("obj16/debug")); //$NON-NLS-1$
                        item.setText(0, "DEBUG");
                    }
                    else
                    {
                        item.setText(0, "UNKNOWN");
                    }

                    item.setText(1, messages[i].getDate());
                    item.setText(2, messages[i].getTime());
                    item.setText(3, messages[i].getSource());
                    item.setText(4, messages[i].getText());

                    // Keeping the element on the row lets refresh(trace) read it back and pass it
                    // in as the message to reselect.
                    item.setData(messages[i]);

                    // Matching uses equals, so the element from a new trace only needs to be equal
                    // to, not the same object as, the old one.
                    if (selectedMessage != null && selectedMessage.equals(messages[i])) {
                        result = item;
                        mTable.setSelection(new TableItem[] { item });
                    }

                }
            } else {
                // Placeholder row for an empty result; its data is null, so refresh(trace) treats
                // a selected placeholder like no selection.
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
            MessageDialog.openError(getShell(), "Error", "Could not retrieve Event Log entries. Internal error occured.");
            // The table stays cleared, the header and fallback selection steps are skipped, and
            // callers receive null.
            return null;
        }

        mTable.setHeaderVisible(true);

        mTable.layout();

        for (int i = 0; i < columns.size(); i++) {
            columns.get(i).pack();
        }

        // This runs after the loop and selects row 0 when no row matched the selected message.
        if (result == null && mTable.getItemCount() > 0)
            mTable.setSelection(0);

        return result;

    }

    public void refresh() {
        reloadLogFile();
    }

    public void refresh(IStructuredTrace trace) {
        // The selected row is captured before the rebuild, since fillMessageTable removes all
        // items and the old row is gone afterwards.
        Item selected = null;

        if (mTable.getSelectionIndex() >= 0) {
            selected = mTable.getItem(mTable.getSelectionIndex());
        }

        mTrace = trace;

        if (selected == null) {
            // For example, with row 3 selected and holding element E, the rebuild selects and
            // returns the new row whose element equals E; if none equals E, row 0 is selected and
            // null is returned.
            selected = fillMessageTable(null);
        } else if ((selected).getData() instanceof IStructuredViewListElement) {
            selected = fillMessageTable((IStructuredViewListElement) (selected).getData());
        } else {
            selected = fillMessageTable(null);
        }

        // Listeners get the event even when the returned item is null, so they must handle a null
        // item.
        fireSelectionEvent(selected);
    }

    /**
     * Sends a selection event straight to the listeners added through setSelectionChangedListener;
     * the item field carries the row, which may be null.
     */
    protected void fireSelectionEvent(Item item) {
        Event selEvent = new Event();
        selEvent.item = item;
        mTable.notifyListeners(SWT.Selection, selEvent);
    }

    /**
     * Set new filter provider
     */
    public void setFilterProvider(IBaseFilterProvider filterProvider) {
        mFilterProvider = filterProvider;
    }

    /**
     * Add a new selection change listener
     */
    public void setSelectionChangedListener(SelectionListener listener) {
        if (mTable != null)
            mTable.addSelectionListener(listener);
    }

    public int getCurrentEntry() {

        if (mTable.getSelectionIndex() >= 0) {
            return mTable.getSelectionIndex();
        } else
            return -1;

    }

    /**
     * Selects row i and returns it; a programmatic select in SWT sends no selection event, so
     * listeners are not told.
     */
    public Object getEntry(int i) {

        mTable.select(i);

        return (mTable.getItem(i));
    }

    public boolean isFirstEntry() {

        if (mTable.getSelectionIndex() >= 0) {
            return mTable.getSelectionIndex() == 0;
        } else {
            return false;
        }

    }

    /**
     * For example, with 5 rows and index 4 selected, 5 == 4 + 1 gives true; with nothing selected
     * the answer is false.
     */
    public boolean isLastEntry() {

        if (mTable.getSelectionIndex() >= 0) {
            return mTable.getItemCount() == mTable.getSelectionIndex() + 1;
        } else {
            return false;
        }
    }

    public boolean isSelected() {

        return (mTable.getSelectionIndex() >= 0);

    }

    @Override
    public TableItem firstMessage() {

        mTable.select(0);

        refresh(mTrace);

        return null;
    }

    @Override
    public TableItem nextMessage() {

        // With no selection the index is -1, so on a table with rows this selects row 0; on the
        // last row nothing changes and no event fires.
        if (mTable.getSelectionIndex() < mTable.getItemCount() - 1) {
            mTable.select(mTable.getSelectionIndex() + 1);

            refresh(mTrace);
        }

        return null;
    }

    @Override
    public TableItem previousMessage() {

        // Nothing happens when row 0 or no row is selected.
        if (mTable.getSelectionIndex() > 0) {
            mTable.select(mTable.getSelectionIndex() - 1);
            refresh(mTrace);
        }

        return null;
    }

    @Override
    public TableItem lastMessage() {

        // Selects the final row, whose element refresh(trace) then reselects after the rebuild.
        mTable.select(mTable.getItemCount() - 1);
        refresh(mTrace);

        return null;
    }

    /**
     * Closes the current trace, then either reads the resource again in a background job whose
     * result arrives in done(), or opens the resource in its own editor.
     */
    protected void reloadLogFile() {

        // the first call is skipped, later calls reload the file
        if (init) {
            init = !init;
            return;
        }

        IResource resource = mEditor.mResource.getResource();

        try {
            // A failed close is reported to the user, but the reload continues anyway.
            mTrace.close();
        } catch (TMInternalException e) {
            Logger.getLogger().error("Could not refresh log file. Clear of old trace failed.", e);
            MessageDialog.openError(getShell(), "Error", "Could not refresh log file. Internal error occured.");
        }

        IDM_Database dmDatabase = null;

        // The resource is cast to IManagementItem without a check; a null DM database ends the
        // reload here, after the old trace has already been closed.
        dmDatabase = ((IManagementItem) resource).getDMDatabase();

        if (dmDatabase == null) {
            return;
        }

        if (resource instanceof IDiagnosisFile) {

            IDiagnosisFile file = (IDiagnosisFile) resource;
            IDM_DiagnosisFile dmFile = (file).getDMDiagnosisFile();

            // file types 0 and 1 are read without a shell
            if (dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_XML ||
                    dmFile.getType() == IDM_DiagnosisFile.DM_DIAGNOSIS_FILE_TYPE_ASC) {

                // This object listens for the job's end, so done() runs when the read finishes and
                // carries the new editor input.
                ReadLogFileJob job = new ReadLogFileJob(resource, file, dmFile);
                job.addJobChangeListener(this);

                job.schedule();

            } else {

                // Other diagnosis file types get the active workbench window's shell passed to the
                // job.
                ReadLogFileJob job = new ReadLogFileJob(PlatformUI.getWorkbench().
                        getActiveWorkbenchWindow().getShell(), resource, file, dmFile);
                job.addJobChangeListener(this);
                job.schedule();
            }

        } else {

            String className = resource.getClass().getName();
            // The editor id comes from the resource's simple class name; for example, a class
            // named a.b.Foo yields the suffix .Foo and the id
            // com.sap.sdb.tools.ui.dbm.editors.FooEditor.
            String editorID = "com.sap.sdb.tools.ui.dbm.editors" + className.substring(className.lastIndexOf(".")) + "Editor"; //$NON-NLS-2$

            BaseEditorInput input = new BaseEditorInput(editorID, ((IManagementItem) resource).getDatabase(), resource, ((IManagementItem) resource).getDMDatabase());

            // Resource specific Editor ID
            if (editorID != null && input != null) {
                // Open Editor using this ID
                try {
                    // Opening fails with PartInitException if no editor with that id can be
                    // created; the failure is only logged.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, editorID);
                } catch (PartInitException e) {
                    Logger.getLogger().error("Could not open resource '" + resource.getName() + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

    }

    @Override
    public void done(IJobChangeEvent event) {
        Logger.getLogger().trace();
        IStatus result = event.getResult();

        if (result instanceof ReadLogFileJobResult) {

            // Any status other than OK counts as a failure, and its message goes both to the log
            // and to the dialog.
            if (result.getSeverity() != IStatus.OK) {

                Throwable exception = result.getException();
                Logger.getLogger().error(result.getMessage(), exception);

                final String finalMsg = result.getMessage();

                //Open Error in UI Thread

                DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        Logger.getLogger().trace();
                        MessageDialog.openError(PlatformUI.getWorkbench().
                                getActiveWorkbenchWindow().getShell(), "Error", finalMsg);
                    }
                });


            } else {

                // Only an input whose resource is a BaseLogViewerResource updates the viewer; a
                // null input or another resource type leaves the table and trace unchanged.
                BaseEditorInput finalInput = ((ReadLogFileJobResult) result).getEditorInput();
                if (finalInput != null) {
                    ResourceEditorInput editorInput = (ResourceEditorInput) finalInput;
                    if (editorInput.getResource() instanceof BaseLogViewerResource) {
                        // The editor's resource and this table's trace are both replaced before
                        // the refill, so the rows come from the newly read trace.
                        mEditor.mResource = (BaseLogViewerResource) editorInput.getResource();
                        mTrace = mEditor.mResource.getTrace();

                        //update ui

                        DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                // A fill with no message to keep falls back to selecting row 0.
                                fillMessageTable(null);
                            }
                        });
                    }
                }
            }

        } else {

            // A result of any other status type is treated as a failed open.
            Logger.getLogger().error("Could not open log file. Wrong Job Result.");

            //Open Error in UI Thread

            DBMUIPlugin.getDefault().getWorkbench().getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    MessageDialog.openError(PlatformUI.getWorkbench().
                            getActiveWorkbenchWindow().getShell(), "Error", "Could not open log file");
                }
            });


        }

    }

    @Override
    public void aboutToRun(IJobChangeEvent event) {
        Logger.getLogger().trace();
        //do nothing
    }

    @Override
    public void awake(IJobChangeEvent event) {
        Logger.getLogger().trace();
        //do nothing
    }

    @Override
    public void running(IJobChangeEvent event) {
        Logger.getLogger().trace();
        //do nothing
    }

    @Override
    public void scheduled(IJobChangeEvent event) {
        Logger.getLogger().trace();
        //do nothing
    }

    @Override
    public void sleeping(IJobChangeEvent event) {
        Logger.getLogger().trace();
        //do nothing
    }
}
