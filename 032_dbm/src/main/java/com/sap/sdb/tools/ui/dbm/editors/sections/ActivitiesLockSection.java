/*
 * Shows lock statistics from the database's activities. The left column holds lock list entry
 * counts and usage, along with lock holders and requestors; the right column holds inserted row
 * and table lock entries, collisions and escalations. The field keys are passed unchanged, inner
 * spaces included, to the lock activity's getValue during refresh.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Activity;
import com.sap.sdb.tools.ui.dbm.forms.FormEntry;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ActivitiesLockSection extends ActivitiesSection {

    public ActivitiesLockSection(FormEditor editor, Composite parent) {
        super(editor, parent, "Lock");
    }

    public IDM_Activity getDMActivity() {
        return getDMActivities().getLock();
    }

    protected Composite createLeft(Composite parent) {
        Composite container = this.toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        container.setLayout(layout);
        // left
        createField(container, "Available Entries", "ENTRIES");
        createField(container, "   Maximum Set", "LOCK LIST MAX USED ENTRIES");
        createField(container, "   Average Set", "LOCK LIST AVG USED ENTRIES");
        createField(container, "Lock Owner", "TRANSACTIONS HOLDING     LOCKS");
        // The key's run of spaces is kept exactly as written, since doRefresh hands it to getValue
        // without any trimming.
        createField(container, "Lock Requestor", "TRANSACTIONS REQUESTING  LOCKS");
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
        createField(container, "Row Locks", "LOCK LIST INSERTED ROW   ENTRIES");
        createField(container, "Table Locks", "LOCK LIST INSERTED TABLE ENTRIES");
        // A FormEntry with no label that is not registered through createField, so refresh and
        // plain-text output skip it. It only takes a slot in the right column, giving both columns
        // five entries.
        new FormEntry(container, this.toolkit, null);
        createField(container, "Collisions", "LOCK LIST COLLISIONS");
        createField(container, "Escalations", "LOCK LIST ESCALATIONS");
        return container;
    }

}
