/*
 * Shows four log-writing counters from the database's log activity, two in each column: physical
 * log page writes and waits for the log writer on the left, group commits and log I/O queue
 * overflows on the right. Values are filled in by ActivitiesSection.doRefresh using the keys given
 * to createField.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Activity;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ActivitiesLogSection extends ActivitiesSection {

    public ActivitiesLogSection(FormEditor editor, Composite parent) {
        super(editor, parent, "Log");
    }

    /**
     * doRefresh asks this activity for each field key; when it returns null, that field's value is
     * cleared.
     */
    public IDM_Activity getDMActivity() {
        return getDMActivities().getLog();
    }

    protected Composite createLeft(Composite parent) {
        Composite container = this.toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        container.setLayout(layout);
        // left
        createField(container, "Log Pages Written", "LOG PAGE PHYSICAL WRITES");
        createField(container, "Wait for Log Writer", "LOG QUEUE WAITS FOR LOG PAGE WRITE");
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
        createField(container, "Group Commits", "LOG QUEUE GROUP COMMITS");
        createField(container, "Log I/O Queue Overflow", "LOG QUEUE OVERFLOWS");
        return container;
    }

}
