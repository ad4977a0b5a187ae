/*
 * Base for sections that show one group of database activity counters as two columns of labeled
 * number fields. createContent lays out the two composites built by the subclass's createLeft and
 * createRight; those call createField, which records each FormEntry with its statistic key.
 * doRefresh later looks up each key in the activity that the subclass returns from getDMActivity
 * and shows the number formatted. write emits the same fields as indented label/value lines, and
 * both walk the fields in creation order, left column first.
 */
package com.sap.sdb.tools.ui.dbm.editors.sections;

import com.sap.sdb.tools.databasemanagement.IDM_Activities;
import com.sap.sdb.tools.databasemanagement.IDM_Activity;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;
import com.sap.sdb.tools.ui.dbm.editors.plaintext.PlainTextWriter;
import com.sap.sdb.tools.ui.dbm.forms.FormEntry;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ActivitiesSection extends BaseSection {

    /**
     * Pairs a right-aligned form field with the key used to read its value from the activity.
     */
    private class ActivitiesField {
        private String id;
        private FormEntry field;
        public ActivitiesField(Composite parent, FormToolkit toolkit, String label, String id) {
            this.field = new FormEntry(parent, toolkit, label, SWT.RIGHT);
            this.id = id;
        }
        public String getID() {
            return this.id;
        }
        public void setValue(String value) {
            this.field.setValue(value);
        }
        public FormEntry getFormEntry() {
            return this.field;
        }
    }

    /**
     * Created by the first createField call, so it stays null until a subclass adds a field;
     * write, doRefresh and dispose iterate it and need at least one field to exist.
     */
    private Vector<ActivitiesField> fields;

    public ActivitiesSection(FormEditor editor, Composite parent, String title) {
        super(editor, parent, title);
    }

    public ActivitiesSection(FormEditor editor, Composite parent, String title, int style) {
        super(editor, parent, title, style);
    }

    public void createContent(Composite parent) {
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.horizontalSpacing = 10;
        parent.setLayout(layout);
        Composite left = createLeft(parent);
        GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        // Each column starts 200 pixels wide; doRefresh may widen it once the values are known.
        gd.widthHint = 200;
        left.setLayoutData(gd);
        Composite right = createRight(parent);
        gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gd.widthHint = 200;
        right.setLayoutData(gd);
    }

    public void dispose() {
        // Drops the field references before the base section is disposed.
        this.fields.clear();
        super.dispose();
    }

    protected abstract Composite createLeft(Composite parent);

    protected abstract Composite createRight(Composite parent);

    public abstract IDM_Activity getDMActivity();

    public IDM_Activities getDMActivities() {
        return getDMDatabase().getActivities();
    }

    public void createField(Composite parent, String label, String id) {
        ActivitiesField field = new ActivitiesField(parent, this.editor.getToolkit(), label, id);
        if(this.fields == null) {
            this.fields = new Vector<ActivitiesField>();
        }
        this.fields.add(field);
    }

    public void write(PlainTextWriter writer) {
        // The base section's output comes first, then each field one indent step deeper, as a
        // padded label followed by its displayed value.
        super.write(writer);
        writer.increaseIndent();
        Iterator i = this.fields.iterator();
        while(i.hasNext()) {
            ActivitiesField field = (ActivitiesField)i.next();
            writer.writeFormEntry(field.getFormEntry());
        }
        writer.decreaseIndent();
    }

    protected void doRefresh() {
        // A refresh that arrives after the section's widgets are disposed does nothing, so no
        // values are set and no layout runs on disposed controls.
        if(getSection().isDisposed()) {
            return;
        }
        IDM_Activity dmActivity = getDMActivity();
        Iterator i = this.fields.iterator();
        while(i.hasNext()) {
            ActivitiesField field = (ActivitiesField)i.next();
            Long l = dmActivity.getValue(field.getID());
            // A present value is formatted with the shared number format; a missing one clears the
            // field instead of leaving an old number.
            if(l != null) {
                field.setValue(DBMUIConfiguration.getNumberFormat().format(l.longValue()));
            } else {
                field.setValue(null);
            }
        }
        // Lays the section out again because newly formatted values can change field widths: a
        // column keeps its 200 pixels unless its labels and values need more.
        for (Control column : ((Composite) getSection().getClient()).getChildren()) {
            ((GridData) column.getLayoutData()).widthHint = Math.max(200, column.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        }
        getSection().layout(true, true);
        super.doRefresh();
    }

}
