/*
 * Shows the command counters of the database's activity statistics in two columns of right-aligned
 * number fields. The left column holds statement totals, transaction outcomes and row counts for
 * updates and selects; the right column holds DDL, procedure-call, delete and insert counters.
 * Each createField call pairs a display label with the key that ActivitiesSection.doRefresh passes
 * to the commands activity's getValue. The order of the calls sets both the on-screen order and
 * the order of lines in plain-text output.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Activity;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ActivitiesCommandsSection extends ActivitiesSection {

    public ActivitiesCommandsSection(FormEditor editor, Composite parent) {
        super(editor, parent, "Commands");
    }

    /**
     * Supplies the activity whose values fill this section's fields on every refresh.
     */
    public IDM_Activity getDMActivity() {
        return getDMActivities().getCommands();
    }

    protected Composite createLeft(Composite parent) {
        Composite container = this.toolkit.createComposite(parent);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        container.setLayout(layout);
        // left
        createField(container, "SQL Commands", "SQL COMMANDS");
        createField(container, "Prepares", "PREPARES");
        createField(container, "Executes", "EXECUTES");
        createField(container, "Rollbacks", "ROLLBACKS");
        createField(container, "Commits", "COMMITS");
        createField(container, "Updates", "UPDATES");
        // The three leading spaces mark the row as a detail of the counter above it; they are part
        // of the label, so the plain-text output indents it too and they count toward the
        // 24-character label width.
        createField(container, "   Rows Read", "UPDATES, ROWS READ");
        createField(container, "   Rows Changed", "UPDATES, ROWS UPDATED");
        createField(container, "Selects and Fetches", "SELECTS AND FETCHES");
        createField(container, "   Rows Read", "SELECTS AND FETCHES, ROWS READ");
        createField(container, "   Qualified Rows", "SELECTS AND FETCHES, ROWS QUAL");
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
        createField(container, "Creates", "CREATES");
        createField(container, "Alters", "ALTERS");
        createField(container, "Drops", "DROPS");
        // In plain text both procedure-call labels exceed the label width and are cut to "DB
        // Procedure Calls (Ext:" and "DB Procedure Calls (Int:", which still tell them apart.
        createField(container, "DB Procedure Calls (External)", "EXTERNAL DBPROC CALLS");
        createField(container, "DB Procedure Calls (Internal)", "INTERNAL DBPROC CALLS");
        createField(container, "Deletes", "DELETES");
        createField(container, "   Rows Read", "DELETES, ROWS READ");
        createField(container, "   Rows Deleted", "DELETES, ROWS DELETED");
        createField(container, "Inserts", "INSERTS");
        createField(container, "   Rows Added", "INSERTS, ROWS INSERTED");
        return container;
    }

}
