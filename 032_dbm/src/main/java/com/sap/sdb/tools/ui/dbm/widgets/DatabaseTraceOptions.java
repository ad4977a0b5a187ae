/*
 * Shows a database trace's items in a checkbox tree, where the user checks which items to trace,
 * resets the checks, and assigns levels to items. The tree viewer takes the IDM_DatabaseTrace as
 * its input, gets items and columns from the content and label providers, and orders them with
 * NameSorter. The initial checks mirror the trace's selected items, and getCheckedItems reads the
 * current checks back for the owner. The inner LevelDialog works on the shared viewer field and
 * writes a level into the highlighted rows, not the checked ones.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTrace;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTraceItem;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.model.DatabaseTraceItemsContenProvider;
import com.sap.sdb.tools.ui.dbm.model.DatabaseTraceItemsLabelProvider;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Contains the controls to edit the options properties of a database trace
 * database trace dialog.
 */
public class DatabaseTraceOptions extends Composite {
    /**
    * Sorts the items in alphabetical order and by category.
    */
    class NameSorter extends ViewerSorter {

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ViewerSorter#category(java.lang.Object)
         */
        public int category(Object element) {
            // Groups items by getType. The sorter compares category numbers first and labels only
            // within a category, so items of a lower type always come first. Elements that are not
            // trace items fall back to the default category, 0.
            if (element instanceof IDM_DatabaseTraceItem) {
                return ((IDM_DatabaseTraceItem) element).getType();
            }
            return super.category(element);
        }
    }

    /**
     * Dialog to set the level.
     */
    class LevelDialog extends Dialog {
        /** The level scale widget. */
        private Scale scaleLevel;

        /**
         * Creates the dialog.
         *
         * @param parentShell
         *          the parent shell
         */
        protected LevelDialog(Shell parentShell) {
            super(parentShell);
        }

        /**
         * Configures the dialog shell.
         *
         * @param newShell
         *          the shell to configure
         */
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(DBMUIMessages.getString("DatabaseTrace.Level.title"));
        }

        /**
         * Creates the dialog contents.
         *
         * @param parent
         *          the parent composite
         * @return
         *          the contents composite
         */
        protected Control createDialogArea(Composite parent) {
            Composite container = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            // Margins and spacing are converted from dialog units, so they scale with the dialog
            // font.
            layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
            layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
            layout.numColumns = 3;
            container.setLayout(layout);

            // The info text spans all three columns. The next row holds the caption, the scale and
            // the label showing the current value.
            Label info = new Label(container, SWT.NONE);
            info.setText(DBMUIMessages.getString("DatabaseTrace.Level.info"));
            GridData gd = new GridData(0, 0, false, false);
            gd.horizontalSpan = 3;
            info.setLayoutData(gd);

            Label labelLevel = new Label(container, SWT.NONE);
            labelLevel.setText(DBMUIMessages.getString("DatabaseTrace.Level.label"));
            scaleLevel = new Scale(container, SWT.HORIZONTAL);
            // The scale covers levels 0 to 9, and both arrow and page steps move by 1.
            scaleLevel.setMinimum(0);
            scaleLevel.setMaximum(9);
            scaleLevel.setIncrement(1);
            scaleLevel.setPageIncrement(1);
            gd = new GridData(SWT.FILL, 0, true, false);
            scaleLevel.setLayoutData(gd);
            // The value label starts at "0" to match the scale's starting position and is updated
            // on each move. The level of the selected items is not preloaded, so the dialog always
            // opens at 0.
            final Label labelValue = new Label(container, SWT.NONE);
            labelValue.setText("0");
            scaleLevel.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    labelValue.setText(Integer.toString(scaleLevel.getSelection()));
                }
            });
            return container;
        }

        /**
         * Called when OK button is pressed.
         */
        protected void okPressed() {
            // Acts on the tree's row selection, not on the checkbox state. An empty selection
            // changes nothing and just closes the dialog.
            IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
            for (Iterator i = selection.iterator(); i.hasNext();) {
                IDM_DatabaseTraceItem dmDatabaseTraceItem = (IDM_DatabaseTraceItem) i.next();
                // Items whose level is "-" are skipped. For example, with selected levels "2", "-"
                // and "5" and a scale value of 7, the result is "7", "-" and "7".
                if (!dmDatabaseTraceItem.getLevel().equals("-")) {
                    dmDatabaseTraceItem.setLevel(Integer.toString(scaleLevel.getSelection()));
                    // Refreshes each changed item so its Level column shows the new value
                    // immediately.
                    viewer.refresh(dmDatabaseTraceItem);
                }
            }
            // The scale is read in the loop above, before super.okPressed closes the dialog and
            // disposes its widgets.
            super.okPressed();
        }
    }

    /** Reference to the database trace. */
    private IDM_DatabaseTrace dmDatabaseTrace;

    /** The database trace items tree viewer. */
    private CheckboxTreeViewer viewer;

    /** Button for selecting the default items. */
    private Button buttonSelectDefault;

    /** Button to deelect all items. */
    private Button buttonDeselectAll;

    /** The set level button. */
    private Button buttonSetLevel;

    /**
     * Creates the database trace options composite.
     *
     * @param parent
     *          the parent composite
     * @param style
     *          the composite style
     * @param dmDatabaseTrace
     *          the database trace reference
     */
    public DatabaseTraceOptions(Composite parent, int style, IDM_DatabaseTrace dmDatabaseTrace) {
        super(parent, style);
        this.dmDatabaseTrace = dmDatabaseTrace;
        // The trace must be assigned before createContent runs, because the viewer uses it as its
        // input.
        createContent();
    }

    /**
     * Returns the items that are checked.
     *
     * @return
     *          the checked items
     */
    public IDM_DatabaseTraceItem[] getCheckedItems() {
        // Copies the viewer's checked elements into a typed array, and an empty check state gives
        // an empty array. System.arraycopy throws ArrayStoreException if any checked element is
        // not an IDM_DatabaseTraceItem.
        Object[] elements = viewer.getCheckedElements();
        IDM_DatabaseTraceItem[] items = new IDM_DatabaseTraceItem[elements.length];
        System.arraycopy(elements, 0, items, 0, elements.length);
        return items;
    }

    /**
     * Creates the content.
     */
    private void createContent() {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        setLayout(layout);

        createItemsSection(this);
        createButtonsSection(this);
    }

    /**
     * Creates the database trace items section.
     *
     * @param parent
     *          the parent composite
     */
    private void createItemsSection(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        viewer = new CheckboxTreeViewer(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        // Passes the column specs to ViewerUtil as "title,number" strings. The asyncExec below
        // later packs every column to fit its content.
        ViewerUtil.addTreeViewerColumns(viewer, new String[] { "Name,200", "State,50", "Level,50",
                "Description,500" });
        viewer.getTree().setHeaderVisible(true);
        viewer.setContentProvider(new DatabaseTraceItemsContenProvider());
        viewer.setLabelProvider(new DatabaseTraceItemsLabelProvider());
        viewer.setSorter(new NameSorter());
        // Sets the input first so the viewer knows the elements that setCheckedElements then
        // marks. The initial checks copy the trace's selected items.
        viewer.setInput(dmDatabaseTrace);
        viewer.setCheckedElements(dmDatabaseTrace.getSelectedItems());

        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        // The small width and height hints keep the tree's preferred size from driving the
        // dialog's size, while FILL with grab on both axes still lets it expand into the available
        // space.
        gd.widthHint = 50;
        gd.heightHint = 50;
        viewer.getControl().setLayoutData(gd);
        gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        container.setLayoutData(gd);

        // Queues the packing with asyncExec, so it runs later on the UI thread after the current
        // event handling. Each column is then sized to its header and the rows the tree holds by
        // then.
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                TreeColumn[] treeColumns = viewer.getTree().getColumns();
                for (int i = 0; i < treeColumns.length; i++)
                    treeColumns[i].pack();
            }
        });
    }

    /**
     * Creates the database trace buttons section.
     *
     * @param parent
     *          the parent composite
     */
    private void createButtonsSection(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);

        buttonSelectDefault = new Button(container, SWT.NONE);
        buttonSelectDefault.setText(DBMUIMessages.getString("DatabaseTrace.Default.button"));
        buttonSelectDefault.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Unchecks every checked item, then checks only the trace's default item. If the
                // trace has no default, the result is the same empty state as Deselect All.
                Object[] elements = viewer.getCheckedElements();
                for (int i = 0; i < elements.length; i++) {
                    viewer.setChecked(elements[i], false);
                }
                IDM_DatabaseTraceItem dmDatabaseTraceItem = dmDatabaseTrace.getDefaultItem();
                if (dmDatabaseTraceItem != null) {
                    viewer.setChecked(dmDatabaseTraceItem, true);
                }
            }
        });

        buttonSetLevel = new Button(container, SWT.NONE);
        buttonSetLevel.setText(DBMUIMessages.getString("DatabaseTrace.Level.button"));
        buttonSetLevel.setToolTipText(DBMUIMessages.getString("DatabaseTrace.Level.button.tooltip"));
        buttonSetLevel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Creates a new dialog for each click. A JFace dialog's open blocks by default,
                // and the level is applied in the dialog's okPressed, so the return code is not
                // used here.
                LevelDialog dialog = new LevelDialog(getShell());
                dialog.open();
            }
        });

        buttonDeselectAll = new Button(container, SWT.NONE);
        buttonDeselectAll.setText(DBMUIMessages.getString("DatabaseTrace.Deselect.button"));
        buttonDeselectAll.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Clears the checks one element at a time. Elements that are not checked stay
                // untouched, and nothing in the trace changes until the owner reads
                // getCheckedItems.
                Object[] elements = viewer.getCheckedElements();
                for (int i = 0; i < elements.length; i++) {
                    viewer.setChecked(elements[i], false);
                }
            }
        });
    }
}
