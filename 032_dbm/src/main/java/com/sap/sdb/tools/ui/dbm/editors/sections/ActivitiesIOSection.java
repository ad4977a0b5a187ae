package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Activity;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the page counters of the I/O activity: the cache accesses on the left, the volume accesses on the right.
 */
public class ActivitiesIOSection extends ActivitiesSection {

    public ActivitiesIOSection(FormEditor editor, Composite parent) {
        super(editor, parent, "I/O");
    }

    public IDM_Activity getDMActivity() {
        return getDMActivities().getIO();
    }

    /**
     * The keys must match the names the activity returns values for.
     */
    protected Composite createLeft(Composite parent) {
        Composite container = this.toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        container.setLayout(layout);
        // left
        createField(container, "Virtual Reads", "VIRTUAL  READS");
        createField(container, "Virtual Writes", "VIRTUAL  WRITES");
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
        createField(container, "Physical Reads", "PHYSICAL READS");
        createField(container, "Physical Writes", "PHYSICAL WRITES");
        return container;
    }

}
