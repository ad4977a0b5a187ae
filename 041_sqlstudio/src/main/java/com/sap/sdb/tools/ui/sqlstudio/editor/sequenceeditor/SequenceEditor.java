/*
 * Provides an Eclipse form editor for a MaxDB sequence, used to create a new one, alter an
 * existing one or only view it. createContent builds the widgets, and each field's listener copies
 * the user's input into the shared MaxDBSequence model held in m_maxdbSequence. show() goes the
 * other way: it loads the model into the widgets and uses the model's mode (NEW, ALTER or SHOW) to
 * decide which fields can be edited. runEditAction reloads the sequence from the database through
 * a new SQL session and then calls show(). The editor also listens to all Eclipse jobs: when a
 * matching SQL execution job ends without an exception, it adds a newly created sequence to the
 * catalog tree, or prepares an altered one for further changes.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sequenceeditor;

import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.ui.sqlstudio.action.ExportSQLAction;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.CatalogExecuteJob;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBCatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSQLTypes;
import com.sap.sdb.tools.ui.sqlstudio.dbutil.MaxDBSequence;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogEditorInput;
import com.sap.sdb.tools.ui.sqlstudio.editor.CatalogObjectEditor;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.progress.IProgressService;

/**
 * @Class SequenceEditor
 *
 * @Description Editor for MaxDB sequences that lets you create new sequences as well as change existing ones.
 */
public class SequenceEditor extends CatalogObjectEditor implements IJobChangeListener {

    /**
     * Fully qualified class name used as the identifier string for this editor.
     */
    public static final String EDITOR_ID = "com.sap.sdb.tools.ui.sqlstudio.editor.sequenceeditor.SequenceEditor";

    /**
     * The value of Last/StartWithNumber
     */
    private Text m_lastOrStartValue;
    
    /**
     * The label for Last or Start With Number Text Field
     */
    private Label m_lblLastOrStartValue;

    /**
     * Catches text modification events of the Last/StartWithNumber field
     */
    private ModifyListener m_lastOrStartValueModifyListener;

    /**
     * The value of Increment By
     */
    private Text m_incrementBy;

    /**
     * Catches text modification events of the Increment By field
     */
    private ModifyListener m_incrementByModifyListener;

    /**
     * The value of Minimum Value
     */
    private Text m_minmumValue;

    /**
     * Catches text modification events of the Minimum Value field
     */
    private ModifyListener m_minmumValueModifyListener;

    /**
     * The value of Maximum Value
     */
    private Text m_maximumValue;

    /**
     * Catches text modification events of the Maximum Value field
     */
    private ModifyListener m_maximumValueModifyListener;

    /**
     * Should values be cached
     */
    private Button m_isValuesToCache;

    /**
     * Catches selection events of the values to cache check box
     */
    private SelectionListener m_isValuesSelectionListener;

    /**
     * If checked this gives the number of values to cache
     */
    private Text m_valuesToCache;

    /**
     * The Number of Values to cache if given
     */
    private ModifyListener m_valuesToCacheModifyListener;

    /**
     * Whether the numbers should cycle
     */
    private Button m_isCycle;

    /**
     * Catches selection events of the cycle check box
     */
    private SelectionListener m_isCycleSelectionListener;

    /**
     * Model that every field listener writes into. It is assigned only in show() from
     * getMaxDBCatalogObject(), so the listeners depend on show() having run. Its mode decides
     * which widgets are editable and which menu action is offered.
     */
    private MaxDBSequence m_maxdbSequence;

    @Override
    public void createContent(ManagedForm parent) {

        // m_container and toolkit, used throughout this method, are inherited fields; the layout
        // is applied to m_container only after the base class has built its part.
        super.createContent(parent);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        m_container.setLayout(gridLayout);

        // Build name and schema area
        Composite nameAndSchema = this.toolkit.createComposite(this.m_container);
        FormLayout formLayout = new FormLayout();
        nameAndSchema.setLayout(formLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // Fixes the height of the name and schema strip so it fits one label row plus one input
        // row.
        gridData.heightHint = 45;
        nameAndSchema.setLayoutData(gridData);
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.top = new FormAttachment(0, 5);

        Label lblSequenceName = this.toolkit.createLabel(nameAndSchema, Resources.getString("SequenceEditor.SequenceName") + ":");
        lblSequenceName.setLayoutData(formData);

        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        // The name field runs from the left edge to 75% of the width; the schema label and combo
        // attach to its right side and take the rest.
        formData.right = new FormAttachment(75, -1);
        formData.top = new FormAttachment(lblSequenceName, 6);

        
        this.m_name = this.toolkit.createText(nameAndSchema, "");
        // Limits the sequence name to 32 characters.
        this.m_name.setTextLimit(32);
        this.m_name.setLayoutData(formData);
        //this field will be enabled in action show() depending on mode (alter/create)
        this.m_name.setEditable(false);
        this.m_nameModifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Fires on every change, including programmatic setText calls, which is why show()
                // detaches this listener while it fills the field.
                m_maxdbSequence.setName(m_name.getText());
            }
        };
        this.m_name.addModifyListener(this.m_nameModifyListener);

        formData = new FormData();
        formData.left = new FormAttachment(m_name, 5);
        formData.right = new FormAttachment(100, -5);
        formData.top = new FormAttachment(0, 5);

        Label lblSchemaName = this.toolkit.createLabel(nameAndSchema, Resources.getString("CatalogObjectEditor.Schema"));
        lblSchemaName.setLayoutData(formData);

        formData = new FormData();
        formData.left = new FormAttachment(m_name, 5);
        formData.right = new FormAttachment(100, -5);
        formData.top = new FormAttachment(lblSchemaName, 5);

        // The schema combo is read only and starts disabled. show() fills it with the sequence's
        // own schema in every mode except NEW.
        this.m_schemas = new CCombo(nameAndSchema, SWT.FLAT | SWT.READ_ONLY);
        this.toolkit.adapt(this.m_schemas, false, false);
        this.m_schemas.setLayoutData(formData);
        this.m_schemas.setEnabled(false);
        this.m_schemas.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_SCHEMA_LENGTH);
        this.m_schemasSelectionListener = new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Runs before setSchema, so checkForNewSchema still sees the model's previous
                // schema.
                checkForNewSchema(m_maxdbSequence);
                m_maxdbSequence.setSchema(m_schemas.getText());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        };
        this.m_schemas.addSelectionListener(this.m_schemasSelectionListener);

        // Build values composite for all other categories
        Composite values = this.toolkit.createComposite(this.m_container, SWT.NONE);
        values.setLayoutData(new GridData(GridData.FILL_BOTH));
        formLayout = new FormLayout();
        values.setLayout(formLayout);

        // First row
        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.top = new FormAttachment(0, 5);

        // The trailing spaces widen this label. Each later text field attaches its left side to
        // this label, so all value fields start in one column. show() swaps the label between
        // Start With and Last Value with the same padding, so the column does not move.
        this.m_lblLastOrStartValue = this.toolkit.createLabel(values, Resources.getString("SequenceEditor.Start_With") + ":                   ");
        this.m_lblLastOrStartValue.setLayoutData(formData);

        formData = new FormData();
        formData.left = new FormAttachment(this.m_lblLastOrStartValue, 5);
        formData.right = new FormAttachment(100, -1);
        formData.top = new FormAttachment(0, 5);

        this.m_lastOrStartValue = this.toolkit.createText(values, "");
        // Each numeric field is capped at MaxDBSQLTypes.MAXDB_MAX_NUMBER_LENGTH characters.
        this.m_lastOrStartValue.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_NUMBER_LENGTH);
        this.m_lastOrStartValue.setLayoutData(formData);
        //this field will be enabled in action show() depending on mode (alter/create)
        this.m_lastOrStartValue.setEditable(false);
        this.m_lastOrStartValueModifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                m_maxdbSequence.setLastOrStartWithNumber(m_lastOrStartValue.getText());
            }
        };
        this.m_lastOrStartValue.addModifyListener(this.m_lastOrStartValueModifyListener);

        // Second row
        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        // Each row is placed below the previous row's text field, so the rows stack from top to
        // bottom.
        formData.top = new FormAttachment(this.m_lastOrStartValue, 5);

        Label lblIncrementBy = this.toolkit.createLabel(values, Resources.getString("SequenceEditor.Increment_By") + ":");
        lblIncrementBy.setLayoutData(formData);

        formData = new FormData();
        // Attaches to m_lblLastOrStartValue rather than to this row's own label, which keeps this
        // field aligned with the first row's field.
        formData.left = new FormAttachment(m_lblLastOrStartValue, 5);
        formData.right = new FormAttachment(100, -1);
        formData.top = new FormAttachment(this.m_lastOrStartValue, 5);

        this.m_incrementBy = this.toolkit.createText(values, "");
        this.m_incrementBy.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_NUMBER_LENGTH);
        this.m_incrementBy.setLayoutData(formData);
        //this field will be enabled in action show() depending on mode (alter/create)
        this.m_incrementBy.setEditable(false);
        this.m_incrementByModifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                m_maxdbSequence.setIncrementBy(m_incrementBy.getText());
            }
        };
        this.m_incrementBy.addModifyListener(this.m_incrementByModifyListener);

        // Third row
        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.top = new FormAttachment(this.m_incrementBy, 5);

        Label lblMinValue = this.toolkit.createLabel(values, Resources.getString("SequenceEditor.Minimum_Value") + ":");
        lblMinValue.setLayoutData(formData);

        formData = new FormData();
        formData.left = new FormAttachment(m_lblLastOrStartValue, 5);
        formData.right = new FormAttachment(100, -1);
        formData.top = new FormAttachment(this.m_incrementBy, 5);

        this.m_minmumValue = this.toolkit.createText(values, "");
        this.m_minmumValue.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_NUMBER_LENGTH);
        this.m_minmumValue.setLayoutData(formData);
        //this field will be enabled in action show() depending on mode (alter/create)
        this.m_minmumValue.setEditable(false);
        this.m_minmumValueModifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                m_maxdbSequence.setMinValue(m_minmumValue.getText());
            }
        };
        this.m_minmumValue.addModifyListener(this.m_minmumValueModifyListener);

        // Fourth row
        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.top = new FormAttachment(this.m_minmumValue, 5);

        Label lblMaxValue = this.toolkit.createLabel(values, Resources.getString("SequenceEditor.Maximum_Value") + ":");
        lblMaxValue.setLayoutData(formData);

        formData = new FormData();
        formData.left = new FormAttachment(m_lblLastOrStartValue, 5);
        formData.right = new FormAttachment(100, -1);
        formData.top = new FormAttachment(this.m_minmumValue, 5);

        this.m_maximumValue = this.toolkit.createText(values, "");
        this.m_maximumValue.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_NUMBER_LENGTH);
        this.m_maximumValue.setLayoutData(formData);
        //this field will be enabled in action show() depending on mode (alter/create)
        this.m_maximumValue.setEditable(false);
        this.m_maximumValueModifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                m_maxdbSequence.setMaxValue(m_maximumValue.getText());
            }
        };
        this.m_maximumValue.addModifyListener(this.m_maximumValueModifyListener);

        // Fifth row
        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.top = new FormAttachment(this.m_maximumValue, 5);

        this.m_isValuesToCache = this.toolkit.createButton(values, Resources.getString("SequenceEditor.Values_Cache"), SWT.CHECK);
        this.m_isValuesToCache.setLayoutData(formData);
        this.m_isValuesSelectionListener = new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Checking the box makes the cache count editable and pushes its current text as
                // the cache size. Unchecking it sets the model's cache size to "" but leaves the
                // text in the field, so re-checking restores that value. For example, with "20" in
                // the field, unchecking gives a cache size of "" and checking again gives "20".
                m_valuesToCache.setEditable(m_isValuesToCache.getSelection());
                m_maxdbSequence.setCacheSize(m_isValuesToCache.getSelection() ?
                        m_valuesToCache.getText() : "");
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        };
        this.m_isValuesToCache.addSelectionListener(this.m_isValuesSelectionListener);

        formData = new FormData();
        formData.left = new FormAttachment(this.m_lblLastOrStartValue, 5);
        formData.right = new FormAttachment(100, -1);
        formData.top = new FormAttachment(this.m_maximumValue, 5);

        this.m_valuesToCache = this.toolkit.createText(values, "");
        this.m_valuesToCache.setTextLimit(MaxDBSQLTypes.MAXDB_MAX_NUMBER_LENGTH);
        this.m_valuesToCache.setLayoutData(formData);
        //this field will be enabled in action show() depending on mode and cache check box
        this.m_valuesToCache.setEditable(false);
        // This listener is not attached here. show() attaches it after loading the field, so edits
        // reach the model only after the first show() call.
        this.m_valuesToCacheModifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                m_maxdbSequence.setCacheSize(m_valuesToCache.getText());
            }
        };

        // Sixth row
        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.top = new FormAttachment(this.m_isValuesToCache, 5);

        this.m_isCycle = this.toolkit.createButton(values, Resources.getString("SequenceEditor.Cycle"), SWT.CHECK);
        this.m_isCycle.setLayoutData(formData);
        this.m_isCycleSelectionListener = new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Copies the check state straight into the model's cycle flag.
                m_maxdbSequence.setCycle(m_isCycle.getSelection());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        };
        this.m_isCycle.addSelectionListener(this.m_isCycleSelectionListener);

        // Seventh row
        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.top = new FormAttachment(this.m_isCycle, 5);

        Label lblComment = this.toolkit.createLabel(values, Resources.getString("SequenceEditor.Comment") + ":");
        lblComment.setLayoutData(formData);

        formData = new FormData();
        formData.left = new FormAttachment(0, 5);
        formData.right = new FormAttachment(100, -1);
        formData.top = new FormAttachment(lblComment, 5);
        // The bottom attachment stretches the multi-line comment field down to the bottom of the
        // values area.
        formData.bottom = new FormAttachment(100, -5);

        this.m_comment = this.toolkit.createText(values, "", SWT.MULTI);
        this.m_comment.setLayoutData(formData);
        //this field will be enabled in action show() depending on mode
        this.m_comment.setEditable(false);
        this.m_txtCommentModifyListener = new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                m_maxdbSequence.setComment(m_comment.getText());
            }
        };
        this.m_comment.addModifyListener(this.m_txtCommentModifyListener);

        // Input handling for the name and the numeric fields
        setUpperCaseHandling(this.m_name);
        // Each of the five number fields gets numeric input handling, while the name field above
        // gets upper-case handling.
        setNumericHandling(this.m_lastOrStartValue, "");
        setNumericHandling(this.m_maximumValue, "");
        setNumericHandling(this.m_minmumValue, "");
        setNumericHandling(this.m_incrementBy, "");
        setNumericHandling(this.m_valuesToCache, "");

        // Borders are painted for each of the three composites that hold toolkit-created text
        // fields.
        this.toolkit.paintBordersFor(this.m_container);
        this.toolkit.paintBordersFor(values);
        this.toolkit.paintBordersFor(nameAndSchema);

        createContextMenu();

        // Registers with the global job manager, so done() is called for every job in the
        // workbench. dispose() removes the registration.
        Job.getJobManager().addJobChangeListener(this);

        // Loads the model into the widgets and assigns m_maxdbSequence, which the listeners above
        // need.
        this.show();
    }

    @Override
    protected void fillContextMenu(IMenuManager menuMgr) {
        // When not connected, no sequence actions are added, only the base class menu.
        if (this.isConnected()) {
            // The execute action appears only in NEW and ALTER modes. Its label says Create, and
            // changes to Alter in ALTER mode.
            if (this.m_maxdbSequence.getMode() != MaxDBCatalogObject.MODE_SHOW) {
                String name = Resources.getString("SequenceEditor.Action_Label_Create_Sequence");
                if (this.m_maxdbSequence.getMode() == MaxDBCatalogObject.MODE_ALTER) {
                    name = Resources.getString("SequenceEditor.Action_Label_Alter_Sequence");
                }
                this.m_executeSQLAction.setName(name);
                menuMgr.add(this.m_executeSQLAction);
            }
            ExportSQLAction exportSQLAction = new ExportSQLAction();
            exportSQLAction.setActiveEditor(this);
            menuMgr.add(exportSQLAction);

            // Export is enabled only when the sequence has a non-empty name; a null or empty name
            // disables it.
            if (this.m_maxdbSequence != null && this.m_maxdbSequence.getName() != null && this.m_maxdbSequence.getName().length() > 0) {
                exportSQLAction.setEnabled(true);
            } else {
                exportSQLAction.setEnabled(false);
            }
        }
        // The base class entries are added after this editor's entries, and then the menu is
        // attached to the container.
        super.fillContextMenu(menuMgr);
        setMenu(this.m_container);
    }

    @Override
    protected void runEditAction() throws Exception {
        String name = "";
        // Schema and name are captured before clear() and set back onto the model afterward, so
        // the same sequence is reloaded.
        String schema = this.m_maxdbSequence.getSchema();
        // The name of the catalog object we want to populate is either
        // the name given to the object under creation or the name of
        // the targeted object. The latter is in the case of an alteration
        if (this.m_maxdbSequence.getMode() == MaxDBCatalogObject.MODE_ALTER) {
            // In ALTER mode the model's own name may be edited, so the database lookup uses the
            // name of the object being altered.
            name = this.m_maxdbSequence.getAlterMaxDBCatalogObject().getName();
        } else {
            name = this.m_maxdbSequence.getName();
        }
        this.clear();
        this.m_maxdbSequence.setSchema(schema);
        this.m_maxdbSequence.setName(name);
        // The new mode follows m_editorReadOnly, and show() later uses that mode to decide which
        // widgets are editable.
        this.m_maxdbSequence.setMode(this.m_editorReadOnly ? 2 : 1);
        this.getSQLSession().putConnection();

        ICatalogObject catObj = (ICatalogObject) ((CatalogEditorInput) this.getEditorInput()).getResource();
        UM_SessionSQL session = null;
        // The argument passed to getSQLSession on the catalog resource depends on whether the
        // editor is read only; the new session replaces the editor's current one.
        if (this.m_editorReadOnly) {
            session = catObj.getSQLSession("ON");
        } else {
            session = catObj.getSQLSession("OFF");
        }
        this.setSQLSession(session);
        // A final copy is needed so the anonymous runnable can use the session.
        final UM_SessionSQL tmpSession = session;
        final IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

        // busyCursorWhile shows a busy cursor and blocks until the runnable finishes, so show()
        // below runs only after the reload.
        progressService.busyCursorWhile(new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // With no session, the database read is skipped, but an editable editor still
                    // prepares the model for alteration.
                    if (tmpSession != null) {
                        m_maxdbSequence.populateSequence(tmpSession, m_maxdbSequence.getSchema(), m_maxdbSequence.getName());
                        // Commits after reading the catalog data.
                        tmpSession.getConnection().commit();
                    }
                    if (!m_editorReadOnly) {
                        m_maxdbSequence.prepareForAlter();
                    }
                } catch (Exception ex) {
                    logConsoleError(Resources.getString("ErrorText_Init_Editor"));
                    SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Init_Editor"), ex);
                }
            }
        });
        this.show();
    }

    @Override
    protected void show() {
        // Reloads the model reference each time, because runEditAction and the base class can
        // replace the catalog object.
        this.m_maxdbSequence = (MaxDBSequence) this.getMaxDBCatalogObject();
        if (this.m_maxdbSequence == null) {
            // With no catalog object, the widgets keep their current contents.
            return;
        }
        boolean enable = true;
        // Every mode except NEW locks the definition fields and titles the editor part as
        // schema.name.
        if (this.m_maxdbSequence.getMode() != MaxDBCatalogObject.MODE_NEW) {
            enable = false;
            this.setMyPartName(this.m_maxdbSequence.getSchema() + "." + this.m_maxdbSequence.getName(), false);
        }
        this.m_name.setEditable(enable);
        // The listener is detached around setText, so filling the field from the model does not
        // write the same value back into the model.
        this.m_name.removeModifyListener(this.m_nameModifyListener);
        this.m_name.setText((this.m_maxdbSequence.getName() != null) ? this.m_maxdbSequence.getName() : "");
        this.m_name.addModifyListener(this.m_nameModifyListener);

        // The comment is editable unless the editor is in read only mode
        this.m_comment.setEditable(this.m_maxdbSequence.getMode() != MaxDBCatalogObject.MODE_SHOW);
        this.m_comment.removeModifyListener(this.m_txtCommentModifyListener);
        this.m_comment.setText((this.m_maxdbSequence.getComment() != null) ? this.m_maxdbSequence.getComment() : "");
        this.m_comment.addModifyListener(this.m_txtCommentModifyListener);

        if (this.m_maxdbSequence.getMode() != MaxDBCatalogObject.MODE_NEW) {
            // Adds the sequence's schema to the combo and selects the first entry, with the
            // selection listener detached so that checkForNewSchema and setSchema are not
            // triggered.
            this.m_schemas.add(this.m_maxdbSequence.getSchema());
            this.m_schemas.removeSelectionListener(this.m_schemasSelectionListener);
            this.m_schemas.select(0);
            this.m_schemas.addSelectionListener(this.m_schemasSelectionListener);
            this.m_schemas.setEnabled(false);
        }

        if (this.m_maxdbSequence.getMode() == MaxDBCatalogObject.MODE_NEW) {
            // A new sequence is defined by its start value, while an existing one shows its last
            // value in the same field.
            this.m_lblLastOrStartValue.setText(Resources.getString("SequenceEditor.Start_With") + ":                   ");
        } else {
            this.m_lblLastOrStartValue.setText(Resources.getString("SequenceEditor.Last_Value") + ":                   ");
        }
        this.m_lastOrStartValue.setEditable(enable);
        this.m_lastOrStartValue.removeModifyListener(this.m_lastOrStartValueModifyListener);
        this.m_lastOrStartValue.setText((this.m_maxdbSequence.getLastOrStartWithNumber() != null) ? this.m_maxdbSequence.getLastOrStartWithNumber() : "");
        this.m_lastOrStartValue.addModifyListener(this.m_lastOrStartValueModifyListener);

        this.m_incrementBy.setEditable(enable);
        this.m_incrementBy.removeModifyListener(this.m_incrementByModifyListener);
        this.m_incrementBy.setText((this.m_maxdbSequence.getIncrementBy() != null) ? this.m_maxdbSequence.getIncrementBy() : "");
        this.m_incrementBy.addModifyListener(this.m_incrementByModifyListener);

        this.m_minmumValue.setEditable(enable);
        this.m_minmumValue.removeModifyListener(this.m_minmumValueModifyListener);
        this.m_minmumValue.setText((this.m_maxdbSequence.getMinValue() != null) ? this.m_maxdbSequence.getMinValue() : "");
        this.m_minmumValue.addModifyListener(this.m_minmumValueModifyListener);

        this.m_maximumValue.setEditable(enable);
        this.m_maximumValue.removeModifyListener(this.m_maximumValueModifyListener);
        this.m_maximumValue.setText((this.m_maxdbSequence.getMaxValue() != null) ? this.m_maxdbSequence.getMaxValue() : "");
        this.m_maximumValue.addModifyListener(this.m_maximumValueModifyListener);

        // This editable setting is overridden below, once the cache check box state is known.
        this.m_valuesToCache.setEditable(enable);
        this.m_valuesToCache.removeModifyListener(this.m_valuesToCacheModifyListener);
        this.m_valuesToCache.setText((this.m_maxdbSequence.getCacheSize() != null) ? this.m_maxdbSequence.getCacheSize() : "");
        this.m_valuesToCache.addModifyListener(this.m_valuesToCacheModifyListener);

        this.m_isValuesToCache.setEnabled(enable);
        this.m_isValuesToCache.removeSelectionListener(this.m_isValuesSelectionListener);
        // The box is checked exactly when the cache size is non-null and non-empty: "20" checks
        // it, while null or "" leaves it unchecked.
        this.m_isValuesToCache.setSelection(this.m_maxdbSequence.getCacheSize() != null && this.m_maxdbSequence.getCacheSize().length() > 0);
        // The cache count is editable only when the box is checked and the sequence is new.
        this.m_valuesToCache.setEditable(this.m_isValuesToCache.getSelection() && enable);
        this.m_isValuesToCache.addSelectionListener(this.m_isValuesSelectionListener);

        this.m_isCycle.setEnabled(enable);
        this.m_isCycle.removeSelectionListener(this.m_isCycleSelectionListener);
        // Sets the check state while the selection listener is detached, so the model is not
        // written back.
        this.m_isCycle.setSelection(this.m_maxdbSequence.getCycle());
        this.m_isCycle.addSelectionListener(this.m_isCycleSelectionListener);

        // Refreshes the editor's action bars after the widgets are updated.
        this.updateActionBars();
    }

    @Override
    public void pasteTable(ITableMaxDB table) {
        // Does nothing in this implementation
    }

    @Override
    public void dispose() {
        super.dispose();
        // Stops job notifications for this disposed editor. If the sequence is still in NEW mode,
        // its catalog resource is then deleted.
        Job.getJobManager().removeJobChangeListener(this);
        // Remove the catalog object of a sequence that was never created
        if ( this.m_maxdbSequence.getMode() == MaxDBCatalogObject.MODE_NEW ) {
            ((CatalogEditorInput) this.getEditorInput()).getResource().delete();
        }
    }

    @Override
    public void aboutToRun(IJobChangeEvent event) {
        // Do nothing here
    }

    @Override
    public void awake(IJobChangeEvent event) {
        // Do nothing here
    }

    @Override
    public void done(IJobChangeEvent event) {
        // Every job in the workbench reaches this method, so jobs that are not CatalogExecuteJob
        // are ignored.
        if (event.getJob() instanceof CatalogExecuteJob) {
            CatalogExecuteJob job = (CatalogExecuteJob) event.getJob();
            // The job must refer to this editor's catalog object by reference, must be an SQL
            // execution job and must have ended without an exception.
            if (job.getIdentifier() == this.getMaxDBCatalogObject()
                    && job.getType() == SQLStudioJob.EXECUTE_SQL
                    && job.getResult().getException() == null
                    ) {
                // When a follow-up job exists, this job is not the last in the chain, so the
                // update waits for a later notification.
                if (!job.getHasFollowUpJob()) {
                    // Job notifications can arrive off the UI thread, so the model and catalog
                    // tree update is queued on the display thread.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (m_maxdbSequence.getMode() == MaxDBCatalogObject.MODE_NEW) {
                                // Clears the pending new-schema value on the model before the
                                // sequence is added to the catalog tree under its schema.
                                m_maxdbSequence.setNewSchema(null);
                                addNewSequenceToCatalogTree();
                            } else if (m_maxdbSequence.getMode() == MaxDBCatalogObject.MODE_ALTER) {
                                // After a successful alteration, the model is prepared again for a
                                // further alteration.
                                m_maxdbSequence.prepareForAlter();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void running(IJobChangeEvent event) {
        // Do nothing here
    }

    @Override
    public void scheduled(IJobChangeEvent event) {
        // Do nothing here
    }

    @Override
    public void sleeping(IJobChangeEvent event) {
        // Do nothing here
    }

    /**
     * Adds the newly created sequence to the catalog tree of its connection.
     */
    private void addNewSequenceToCatalogTree() {
        // Returns early, without a change, when the editor input or its catalog resource is
        // missing.
        CatalogEditorInput input = (CatalogEditorInput) this.getEditorInput();
        if (input == null) {
            return;
        }
        ICatalogObject catObject = (ICatalogObject) input.getResource();
        if (catObject == null) {
            return;
        }

        IConnectionKey conKey = catObject.getConnectionKey();

        // The new entry is placed under the connection of the catalog resource, using the schema
        // and name from the model.
        SQLStudioUIPlugin.addNewSequenceToCatalogTree(conKey, m_maxdbSequence.getSchema(), m_maxdbSequence.getName());
    }
}
