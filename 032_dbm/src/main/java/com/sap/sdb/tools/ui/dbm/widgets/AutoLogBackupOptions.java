/*
 * Builds a panel for switching automatic log backup off, on or restarting it, and for choosing the
 * log backup medium to use. The constructor looks up the current autolog medium. createContent
 * then lays out a medium summary, a set of radio buttons and a group holding a single-check list
 * of log media, and fillContent decides which radios appear from the current autolog value. Radio
 * clicks, list selection changes and backup medium events from the database all end in an
 * SWT.Modify notification, so a containing page can re-read isCompleted and the getters. The panel
 * registers with the database event manager while it is built and deregisters in dispose.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaAutolog;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class AutoLogBackupOptions extends Composite implements IDM_EventListener {
    private IDM_LogAreaAutolog dmLogAreaAutoLog;
    /**
     * Medium currently used for automatic log backup. It may be null, in which case the summary
     * row is empty and nothing in the list is preselected.
     */
    private IDM_BackupMedium dmBackupMedium;

    private FormToolkitExtension toolkit;

    private FormTable tableState;
    /**
     * Radio that takes no space in the layout. fillContent selects it when autolog is on, so none
     * of the visible choices starts selected.
     */
    private Button buttonHidden;
    private Button buttonDeactivate;
    private Button buttonActivate;
    private Button buttonRestart;
    private Composite currentOptions;
    private Group startOptions;

    /**
     * Checkable list of log backup media inside startOptions, limited to exactly one checked item.
     */
    private BackupTemplatesGroup viewer;

    public AutoLogBackupOptions(Composite parent, int style, IDM_LogAreaAutolog dmLogAreaAutoLog) {
        super(parent, style);

        this.dmLogAreaAutoLog = dmLogAreaAutoLog;
        this.dmBackupMedium =
            dmLogAreaAutoLog.getDatabase().getBackup().getMedia().getAutoLogMedium();

        // createContent reads both fields set above, so they must be assigned before it runs.
        createContent();
    }

    public boolean isDeactivate() {
        return buttonDeactivate.getSelection();
    }

    public boolean isActivate() {
        return buttonActivate.getSelection();
    }

    public boolean isRestart() {
        return buttonRestart.getSelection();
    }

    /**
     * Returns the name of the first checked medium, so at least one must be checked. isCompleted
     * guarantees this whenever activate or restart is chosen.
     */
    public String getMediumName() {
        return ((IDM_BackupMedium) viewer.getCheckedElements()[0]).getName();
    }

    /**
     * Returns OK in every case; whether the panel is complete is judged by isCompleted instead.
     */
    public IStatus validateInput() {
        IStatus status = Status.OK_STATUS;

        return status;
    }

    /**
     * Incomplete until one of the three visible radios is chosen. Deactivating needs nothing more,
     * while activate or restart also need a checked medium. For example, restart selected with
     * nothing checked gives false.
     */
    public boolean isCompleted() {
        if (!buttonDeactivate.getSelection() && !buttonActivate.getSelection() && !buttonRestart.getSelection())
            return false;

        if (!buttonActivate.getSelection() && !buttonRestart.getSelection())
            return true;

        return viewer.getCheckedElements().length > 0;
    }

    // IDM_EventListener
    public void handleDMEvent(final IDM_Event event) {
        // refresh the medium list on any registered event
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                // Viewer work is posted with asyncExec so it runs on the display thread. A changed
                // medium only needs its own row relabelled, while added or deleted media change
                // the set of rows, so the whole list is refreshed.
                if (event.getType() == IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED) {
                    if (event.getSource() instanceof IDM_BackupMedium) {
                        viewer.getViewer().update(event.getSource(), null);
                    }
                } else {
                    viewer.getViewer().refresh();
                }

                // A newly added medium is checked after the refresh above has put it into the
                // list.
                if (event.getType() == IDM_Event.DM_EVENT_BACKUP_MEDIUM_ADDED) {
                    viewer.setChecked(event.getSource(), true);
                }
            }
        });

        // Posted after the refresh runnable, so Modify listeners are told once the list reflects
        // the event.
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                notifyListeners(SWT.Modify, null);
            }
        });
    }

    public void dispose() {
        // Removes the registration made in createContent, so later medium events no longer reach
        // this disposed panel.
        dmLogAreaAutoLog.getDatabase().getEventManager().removeListener(this);

        super.dispose();
    }

    private void createContent() {
        // Created first because createCurrentOptions hands it to the FormTable.
        toolkit = new FormToolkitExtension(getDisplay());
        toolkit.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

        // main layout
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        currentOptions = new Composite(this, SWT.NONE);
        createCurrentOptions(currentOptions);

        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        currentOptions.setLayoutData(gd);

        buttonHidden = new Button(this, SWT.RADIO);

        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        // exclude keeps this radio from taking any cell in the grid.
        gd.exclude = true;
        buttonHidden.setLayoutData(gd);

        buttonDeactivate = new Button(this, SWT.RADIO);
        buttonDeactivate.setText(DBMUIMessages.getString("AutoLogBackup.Deactivate.button")); //$NON-NLS-1$

        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        buttonDeactivate.setLayoutData(gd);

        buttonActivate = new Button(this, SWT.RADIO);
        buttonActivate.setText(DBMUIMessages.getString("AutoLogBackup.Activate.button")); //$NON-NLS-1$

        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        buttonActivate.setLayoutData(gd);

        buttonRestart = new Button(this, SWT.RADIO);
        buttonRestart.setText(DBMUIMessages.getString("AutoLogBackup.Restart.button")); //$NON-NLS-1$

        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        buttonRestart.setLayoutData(gd);

        startOptions = new Group(this, SWT.NONE);
        startOptions.setText(DBMUIMessages.getString("AutoLogBackup.StartOptions.gruop")); //$NON-NLS-1$
        createStartOptions(startOptions);

        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        startOptions.setLayoutData(gd);

        // Each visible radio updates the enabled state of the start options and then fires
        // SWT.Modify.
        buttonDeactivate.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setStartOptions();
                notifyListeners(SWT.Modify, null);
            }
        });

        buttonActivate.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setStartOptions();
                notifyListeners(SWT.Modify, null);
            }
        });

        buttonRestart.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setStartOptions();
                notifyListeners(SWT.Modify, null);
            }
        });

        // Only medium added, changed and deleted events are delivered to handleDMEvent.
        dmLogAreaAutoLog.getDatabase().getEventManager().addListener(this, new int[] {
            IDM_Event.DM_EVENT_BACKUP_MEDIUM_ADDED,
            IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED,
            IDM_Event.DM_EVENT_BACKUP_MEDIUM_DELETED });

        // set initial radio button state
        fillContent();

        // set enable state
        setStartOptions();
    }

    /**
     * Shows one summary row with the autolog medium as its name followed by its first device in
     * parentheses; with no medium the value is empty. A separator spanning both columns closes the
     * section.
     */
    public void createCurrentOptions(Composite parent) {
        // main layout
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        parent.setLayout(layout);

        tableState = new FormTable(parent, toolkit, new String[] {
            null }, false);

        if (dmBackupMedium != null) {
            tableState.setRow(DBMUIMessages.getString("AutoLogBackup.Medium.label"),
                dmBackupMedium.getName() + " (" + dmBackupMedium.getDevice(0) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            tableState.setRow(DBMUIMessages.getString("AutoLogBackup.Medium.label"), ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        gd.horizontalSpan = 2;
        separator.setLayoutData(gd);
    }

    private void createStartOptions(Composite parent) {
        // main layout
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        parent.setLayout(layout);

        CharsToPixels ctp = new CharsToPixels(parent);

        Label labelInfo = new Label(parent, SWT.WRAP);
        labelInfo.setText(DBMUIMessages.getString("AutoLogBackup.StartInfo.label")); //$NON-NLS-1$
        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        // The width hint is converted from 64 by CharsToPixels, so the wrapping label breaks its
        // text instead of widening the panel.
        gd.widthHint = ctp.convertWidth(64);
        gd.horizontalSpan = 3;
        labelInfo.setLayoutData(gd);

        // The list is bound to the active workbench part and to the database's backup object. The
        // log type mask is passed here and again to setFilter, so only log backup media are
        // offered.
        viewer = new BackupTemplatesGroup(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart(), parent,
            SWT.NONE, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK, 0,
            dmLogAreaAutoLog.getDatabase().getBackup(), IDM_Backup.DM_BACKUP_TYPE_MASK_LOG, true, true);
        viewer.setFilter(IDM_Backup.DM_BACKUP_TYPE_MASK_LOG);
        // A minimum and a maximum of one checked item make the choice a single medium.
        viewer.setMinCheckedItems(1);
        viewer.setMaxCheckedItems(1);
        // Preselects the medium autolog already uses, if there is one.
        if (dmBackupMedium != null)
            viewer.setChecked(dmBackupMedium, true);

        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        viewer.setLayoutData(gd);

        ((TableViewer) viewer.getViewer()).addSelectionChangedListener(new ISelectionChangedListener() {
            // Any selection change in the list also counts as a modification of the panel.
            public void selectionChanged(SelectionChangedEvent event) {
                notifyListeners(SWT.Modify, null);
            }
        });

    }

    private void setStartOptions() {
        // startOptions is null until createStartOptions has run. The enabled state follows whether
        // activate or restart is chosen, and each direct child is set as well as the group itself.
        if (startOptions != null) {
            boolean enabled = buttonActivate.getSelection() || buttonRestart.getSelection();
            startOptions.setEnabled(enabled);
            Control[] control = startOptions.getChildren();

            for (int i = 0; i < control.length; i++) {
                control[i].setEnabled(enabled);
            }
        }
    }

    private void fillContent() {
        // When the autolog state is unknown the layout is left as built: the summary and all three
        // visible radios are shown, and none is selected.
        if (!dmLogAreaAutoLog.getValue().isUnknown()) {

            // Autolog on: the summary stays visible, the hidden radio takes the selection so the
            // user must pick deactivate or restart, and activate is removed from the layout.
            if (dmLogAreaAutoLog.getValue().getValue()) {
                //hidden state
                ((GridData) currentOptions.getLayoutData()).exclude = false;
                buttonHidden.setSelection(true);
                buttonDeactivate.setSelection(false);
                buttonActivate.setSelection(false);
                buttonRestart.setSelection(false);

                ((GridData) buttonDeactivate.getLayoutData()).exclude = false;
                ((GridData) buttonActivate.getLayoutData()).exclude = true;
                ((GridData) buttonRestart.getLayoutData()).exclude = false;

            } else {
                //inactive state
                ((GridData) currentOptions.getLayoutData()).exclude = true;
                // Autolog off: the summary and the deactivate and restart radios are excluded.
                // Activate is the only visible choice and is preselected, which also enables the
                // start options.
                buttonHidden.setSelection(false);
                buttonDeactivate.setSelection(false);
                buttonActivate.setSelection(true);
                buttonRestart.setSelection(false);

                ((GridData) buttonDeactivate.getLayoutData()).exclude = true;
                ((GridData) buttonActivate.getLayoutData()).exclude = false;
                ((GridData) buttonRestart.getLayoutData()).exclude = true;
            }
        }
    }
}
