/*
 * Pairs an auto-sync check box with a DatabaseSelectionGroup for one server. setInput copies the
 * server's auto-sync preference into the check box, then hands the server to the inner group,
 * which sets the ticks and enabled state from that same preference. Toggling the check box writes
 * the preference back and reloads the inner group. This switches it between all ticked and
 * disabled, and only registered databases ticked. Refresh listeners and the selected names are
 * passed through to the inner group.
 */
package com.sap.sdb.tools.ui.explorer.widgets;

import com.sap.sdb.tools.resources.usermanagement.IServer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ServerRegistrationGroup extends Composite {

	/**
	 * Set by setInput and read by handleButtonAutoSync.
	 */
	private IServer server = null;

	private Button buttonAutoSync;
	private DatabaseSelectionGroup groupDatabaseSelection;

	public ServerRegistrationGroup(Composite parent, int style) {
		super(parent, style);

		createContents();
	}

	public void addRefreshButtonListener(SelectionListener listener) {
		groupDatabaseSelection.addRefreshButtonListener(listener);
	}

	public void removeRefreshButtonListener(SelectionListener listener) {
		groupDatabaseSelection.removeRefreshButtonListener(listener);
	}

	public void setInput(IServer server) {
		this.server = server;

		// Must be set before the inner group loads, since both read the same auto-sync preference.
		buttonAutoSync.setSelection(server.getRegistrationPreferences().isAutoSync());

		groupDatabaseSelection.setInput(server);
	}

	public IServer getInput() {
		return server;
	}

	public String[] getSelectedDatabases() {
		return groupDatabaseSelection.getSelectedDatabases();
	}

	private void createContents() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		// buttons
		buttonAutoSync = new Button(this, SWT.CHECK);
		buttonAutoSync.setText("Register all databases automatically.");
		buttonAutoSync.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleButtonAutoSync();
			}
		});

		// group
		groupDatabaseSelection = new DatabaseSelectionGroup(this, SWT.NONE);
		// Fills and grabs the remaining space; the 50-pixel hints keep the preferred size small so
		// the parent layout sets the real size.
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.widthHint = 50;
		gd.heightHint = 50;
		groupDatabaseSelection.setLayoutData(gd);
	}

	/**
	 * Needs setInput to have run first, because it changes the preferences of the current server
	 * and then reloads the inner group from them.
	 */
	protected void handleButtonAutoSync() {
		server.getRegistrationPreferences().setAutoSync(buttonAutoSync.getSelection());
		groupDatabaseSelection.setInput(server);
	}

}
