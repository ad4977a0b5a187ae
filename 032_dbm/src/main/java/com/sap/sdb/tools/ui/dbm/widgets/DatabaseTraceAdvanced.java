/*
 * Builds a panel with two radio groups that edit a database trace's session filter and its
 * stop-on-error number. The constructor reads the IDM_DatabaseTrace through createContents to
 * preselect the widgets, so the trace and both of its getters must return non-null values. Every
 * radio or text change is passed on as an SWT.Modify event on this composite. An owning dialog can
 * listen for it, call validateInput, and then read the values back through getTraceSession and
 * getTraceStopError. No code here writes to the trace.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTrace;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Contains the controls to edit the advanced properties of a database trace
 * database trace dialog.
 */
public class DatabaseTraceAdvanced extends Composite {
    /**
     * Reference to the database trace.
     */
    private IDM_DatabaseTrace dmDatabaseTrace;

    /** Button index constant for all sessions. */
    private static final int BTN_SESSION_ALL = 0;

    /** Button index constant for current session. */
    private static final int BTN_SESSION_CURRENT = 1;

    /** Button index constant for custom session. */
    private static final int BTN_SESSION_CUSTOM = 2;

    /** Array of session option buttons. */
    private Button buttonSession[] = new Button[3];

    /** Text field for the custom session number. */
    private Text textSession;

    /** Button index constant for disabled stop on error. */
    private static final int BTN_ERROR_DISABLED = 0;

    /** Button index constant for enabled stop on error. */
    private static final int BTN_ERROR_ENABLED = 1;

    /** Array of stop on error buttons. */
    private Button buttonError[] = new Button[2];

    /** Text field for the error number. */
    private Text textError;

    /**
     * Creates the database trace advaced contents.
     *
     * @param parent
     *          the parent composite
     * @param style
     *          the composite style
     * @param dmDatabaseTrace
     *          the database trace reference
     */
    public DatabaseTraceAdvanced(Composite parent, int style, IDM_DatabaseTrace dmDatabaseTrace) {
        super(parent, style);
        this.dmDatabaseTrace = dmDatabaseTrace;
        // createContents must run after the field is assigned, because it reads the trace's
        // current session and stop error to decide which radios start selected.
        createContents();
    }

    /**
     * Returns the selected trace session.
     *
     * @return
     *      the selected trace session
     */
    public String getTraceSession() {
        // Maps the radio choice to a session string: "*" for all sessions, "=" for the current
        // one, and otherwise the raw custom text, neither trimmed nor checked. createContents
        // applies the reverse mapping. If no radio is selected, the custom text is returned.
        if (buttonSession[BTN_SESSION_ALL].getSelection())
            return "*";
        else if (buttonSession[BTN_SESSION_CURRENT].getSelection())
            return "=";
        else
            return textSession.getText();
    }

    /**
     * Returns the error number on which the trace stops ("0" if disabled).
     *
     * @return
     *      the stop error number
     */
    public String getTraceStopError() {
        // Only the disabled radio yields the fixed "0", whatever the field holds. Any other state
        // returns the field text exactly as typed, so callers should run validateInput first.
        if (buttonError[BTN_ERROR_DISABLED].getSelection())
            return "0";
        else
            return textError.getText();
    }

    /**
     * Validates the input.
     *
     * @return
     *      the validation status
     */
    public IStatus validateInput() {
        IStatus status = Status.OK_STATUS;
        // The session text is checked only while the custom radio is on. With "*" or "=" chosen,
        // any leftover text is ignored.
        if (buttonSession[BTN_SESSION_CUSTOM].getSelection()) {
            String session = textSession.getText().trim();
            if (session.length() == 0)
                return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0,
                        DBMUIMessages.getString("DatabaseTrace.NoValidSession.message"), null);
            try {
                // Long.decode also accepts a sign and hex or octal prefixes, so "0x1F" and "-5"
                // both pass. The parsed value is thrown away, and getTraceSession still returns
                // the untrimmed text.
                Long.decode(session);
            } catch (NumberFormatException e) {
                return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0,
                        DBMUIMessages.getString("DatabaseTrace.NoValidSession.message"), null);
            }
        }
        // The stop error must parse as a decimal int from -32000 to 32000 inclusive. For example,
        // "-1" passes, while "32001", "0x10" and "abc" all fail with the same message.
        if (buttonError[BTN_ERROR_ENABLED].getSelection()) {
            String error = textError.getText().trim();
            if (error.length() == 0)
                return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0,
                        DBMUIMessages.getString("DatabaseTrace.NoValidError.message"), null);
            else {
                try {
                    int i = Integer.parseInt(error);
                    if (i < -32000 || i > 32000)
                        return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0,
                                DBMUIMessages.getString("DatabaseTrace.NoValidError.message"), null);
                } catch (NumberFormatException e) {
                    return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0,
                            DBMUIMessages.getString("DatabaseTrace.NoValidError.message"), null);
                }
            }
        }
        // Reached only when every active check passed. The first failing check returns its own
        // error status, so at most one message is reported.
        return status;
    }

    /**
     * Creates the database trace advanced controls.
     */
    private void createContents() {
        GridLayout layout = new GridLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        setLayout(layout);

        // Both sections must exist before the code below runs, because it selects their buttons
        // and fills their text fields.
        createSessionSection(this);
        createErrorSection(this);

        // set values
        if (dmDatabaseTrace.getTraceSession().equals("*"))
            buttonSession[BTN_SESSION_ALL].setSelection(true);
        else if (dmDatabaseTrace.getTraceSession().equals("="))
            buttonSession[BTN_SESSION_CURRENT].setSelection(true);
        else {
            // Any value other than "*" or "=" is treated as a custom session and shown in the text
            // field, even if it would later fail validateInput.
            buttonSession[BTN_SESSION_CUSTOM].setSelection(true);
            textSession.setText(dmDatabaseTrace.getTraceSession());
        }

        // Only the exact string "0" selects the disabled radio. For example, "00" selects the
        // enabled radio and shows "00" in the field.
        if (dmDatabaseTrace.getTraceStopError().equals("0"))
            buttonError[BTN_ERROR_DISABLED].setSelection(true);
        else {
            buttonError[BTN_ERROR_ENABLED].setSelection(true);
            textError.setText(dmDatabaseTrace.getTraceStopError());
        }
    }

    /**
     * Creates the session section.
     *
     * @param parent
     *          the parent composite
     */
    private void createSessionSection(Composite parent) {
        // The group uses a three-column grid. The first two radios each span a full row, and the
        // third row holds the custom radio, a text field 100 pixels wide and an info label.
        Group group = new Group(parent, SWT.NONE);
        group.setText(DBMUIMessages.getString("DatabaseTrace.Session.group"));
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 5;
        layout.numColumns = 3;
        group.setLayout(layout);

        buttonSession[BTN_SESSION_ALL] = new Button(group, SWT.RADIO);
        buttonSession[BTN_SESSION_ALL].setText(DBMUIMessages.getString("DatabaseTrace.AllSessions.button"));
        GridData gd = new GridData(SWT.FILL, 0, true, false);
        gd.horizontalSpan = 3;
        buttonSession[BTN_SESSION_ALL].setLayoutData(gd);

        buttonSession[BTN_SESSION_CURRENT] = new Button(group, SWT.RADIO);
        buttonSession[BTN_SESSION_CURRENT].setText(DBMUIMessages.getString("DatabaseTrace.CurrentSession.button"));
        gd = new GridData(SWT.FILL, 0, true, false);
        gd.horizontalSpan = 3;
        buttonSession[BTN_SESSION_CURRENT].setLayoutData(gd);

        buttonSession[BTN_SESSION_CUSTOM] = new Button(group, SWT.RADIO);
        buttonSession[BTN_SESSION_CUSTOM].setText(DBMUIMessages.getString("DatabaseTrace.Session.button"));

        textSession = new Text(group, SWT.BORDER);
        gd = new GridData();
        gd.widthHint = 100;
        textSession.setLayoutData(gd);

        Label labelInfo = new Label(group, SWT.NONE);
        labelInfo.setText(DBMUIMessages.getString("DatabaseTrace.Session.info"));
        gd =  new GridData(SWT.FILL, 0, true, false);
        // The group fills the parent horizontally but does not grab extra vertical space.
        group.setLayoutData(gd);

        // Each radio change is passed on as a Modify event with no event data, so listeners cannot
        // tell which control changed and must re-read all values. SWT sends a selection to both
        // the radio that loses and the radio that gains selection, so one click raises two events.
        for (int i = 0; i < buttonSession.length; i++) {
            Button button = buttonSession[i];
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    notifyListeners(SWT.Modify, null);
                }
            });
        }

        // This listener is registered before createContents fills the field, so the initial
        // setText already raises a Modify while the constructor is still running.
        textSession.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                notifyListeners(SWT.Modify, null);
            }
        });
    }

    /**
     * Creates the error section.
     *
     * @param parent
     *          the parent composite
     */
    private void createErrorSection(Composite parent) {
        // Uses the same layout as the session group: a full-row radio for not stopping, then a row
        // with the enabling radio, a 100-pixel text field and an info label.
        Group group = new Group(parent, SWT.NONE);
        group.setText(DBMUIMessages.getString("DatabaseTrace.Error.group"));
        GridLayout layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 5;
        layout.numColumns = 3;
        group.setLayout(layout);

        buttonError[BTN_ERROR_DISABLED] = new Button(group, SWT.RADIO);
        buttonError[BTN_ERROR_DISABLED].setText(DBMUIMessages.getString("DatabaseTrace.DontStopOnError.button"));
        GridData gd = new GridData(SWT.FILL, 0, true, false);
        gd.horizontalSpan = 3;
        buttonError[BTN_ERROR_DISABLED].setLayoutData(gd);

        buttonError[BTN_ERROR_ENABLED] = new Button(group, SWT.RADIO);
        buttonError[BTN_ERROR_ENABLED].setText(DBMUIMessages.getString("DatabaseTrace.StopOnError.button"));

        textError = new Text(group, SWT.BORDER);
        gd = new GridData();
        gd.widthHint = 100;
        textError.setLayoutData(gd);

        Label labelInfo = new Label(group, SWT.NONE);
        labelInfo.setText(DBMUIMessages.getString("DatabaseTrace.StopOnError.info"));
        gd =  new GridData(SWT.FILL, 0, true, false);
        group.setLayoutData(gd);

        // Forwards radio changes the same way as the session group, so an owner listening for
        // Modify sees edits from both groups alike.
        for (int i = 0; i < buttonError.length; i++) {
            Button button = buttonError[i];
            button.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    notifyListeners(SWT.Modify, null);
                }
            });
        }

        // When createContents sets a non-"0" stop error, this fires during construction, just as
        // the session field does.
        textError.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                notifyListeners(SWT.Modify, null);
            }
        });
    }
}
