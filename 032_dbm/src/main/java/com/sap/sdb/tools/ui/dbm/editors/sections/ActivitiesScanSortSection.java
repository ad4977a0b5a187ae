/*
 * Supplies the scan-and-sort activity to the inherited ActivitiesSection. It lays out the
 * activity's counters in two nested grids, one on the left and one on the right, each with two
 * columns and zero margins.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Activity;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the scan and sort counters of the scan and sort activity, two on each side.
 */
public class ActivitiesScanSortSection extends ActivitiesSection {

    public ActivitiesScanSortSection(FormEditor editor, Composite parent) {
        super(editor, parent, "Scan and Sort");
    }

    public IDM_Activity getDMActivity() {
        return getDMActivities().getScanSort();
    }

    /**
     * The keys must match the names the activity returns values for.
     */
    protected Composite createLeft(Composite parent) {
        Composite container = this.toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        // Zero margins keep each nested grid flush with its parent.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        container.setLayout(layout);
        // left
        createField(container, "Table Scans", "TABLE SCANS");
        // The label differs from its key: the row shown as Index Scans reads the activity's
        // ISOLATED INDEX SCANS value.
        createField(container, "Index Scans", "ISOLATED INDEX SCANS");
        return container;
    }

    protected Composite createRight(Composite parent) {
        Composite container = this.toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        container.setLayout(layout);
        // right
        createField(container, "Sorts", "MEMORY SORTS / SORT&MERGE");
        // The leading spaces indent this label under Sorts. Its key is the Sorts key with ", ROWS
        // READ" appended.
        createField(container, "   Rows Read", "MEMORY SORTS / SORT&MERGE, ROWS READ");
        return container;
    }

}
