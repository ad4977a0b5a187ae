/*
 * Page that shows the databases of the wizard's current server in a ServerRegistrationGroup; it
 * assumes its wizard is a RegistrationWizard. Each time it becomes visible it resolves the server
 * by name and loads it into the group, after a refresh in add-database mode. The refresh button
 * enumerates again, including hidden databases when Ctrl is held, which display-wide key filters
 * track. Those filters are removed when the page's composite is disposed.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.ui.explorer.ExplorerUIMessages;
import com.sap.sdb.tools.ui.explorer.widgets.ServerRegistrationGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class RegistrationWizardDatabasesPage extends WizardPage
{
	private Server server;
	private ServerRegistrationGroup groupServerRegistration;
	/**
	 * Set by the KeyDown filter when Ctrl is pressed and cleared by the KeyUp filter; passed as
	 * showHidden on refresh.
	 */
	private boolean ctrlKey = false;
	private Listener keyDownFilter;
	private Listener keyUpFilter;

	public RegistrationWizardDatabasesPage(String pageName, String title)
	{
		super(pageName, title, null);
		setDescription(ExplorerUIMessages.getString("RegistrationWizardDatabasesPage.subtitle"));
	}

	public String[] getSelectedDatabases()
	{
		return groupServerRegistration.getSelectedDatabases();
	}

	public void setVisible(boolean visible)
	{
		if(visible == true) {
			
			IStatus status = Status.OK_STATUS;
			
			// Only add-database mode refreshes here; in add-server mode status stays OK and the
			// server is simply resolved.
			if(((RegistrationWizard) getWizard()).getMode() == RegistrationWizard.MODE_ADD_DATABASE) {
			
				status = ((RegistrationWizard) getWizard()).refreshDatabases(false);		
			}
			
			// On failure the error is shown and any temporary server is dropped; the page keeps
			// whatever completion state it had, false on first display.
			if(status.isOK() == false) {
			
				setErrorMessage(status.getMessage());
				
				((RegistrationWizard) getWizard()).removeTempServer();				
			}
			else {

				// With the same name, getServer returns the cached server instead of creating
				// another one.
				String name = ((RegistrationWizard) getWizard()).getServerName();
				server = ((RegistrationWizard) getWizard()).getServer(name);		
				groupServerRegistration.setInput(server);			
				setPageComplete(true);								
	
				((RegistrationWizard) getWizard()).setCurrentServerName(name);			
			}
		}
			
		// The superclass call comes last so the group already holds its input when the page
		// appears.
		super.setVisible(visible);
	}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
				
		groupServerRegistration = new ServerRegistrationGroup(composite, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;		
		
		groupServerRegistration.setLayoutData(gd);			
		groupServerRegistration.addRefreshButtonListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				refreshDatabases();
			}
		});
		
		// Display filters outlive this page, so they are removed on dispose to stop them firing
		// after the wizard closes.
		composite.addListener(SWT.Dispose, new Listener()
		{
			public void handleEvent(Event event)
			{
				event.display.removeFilter(SWT.KeyDown, keyDownFilter);
				event.display.removeFilter(SWT.KeyUp, keyUpFilter);
			}
		});
		
		parent.getDisplay().addFilter(SWT.KeyDown, keyDownFilter = new Listener()
		{
			public void handleEvent(Event event)
			{
				if(event.keyCode == SWT.CTRL)
					ctrlKey = true;
			}
		});
		
		parent.getDisplay().addFilter(SWT.KeyUp, keyUpFilter = new Listener()
		{
			public void handleEvent(Event event)
			{
				// Any key release clears the flag, not just releasing Ctrl.
				ctrlKey = false;
			}
		});	
		
		// The page stays incomplete until setVisible or refreshDatabases loads a server
		// successfully.
		setPageComplete(false);		
		setControl(composite);
	}	

	/**
	 * On success the group is reloaded with the server field that setVisible last set.
	 */
	protected void refreshDatabases()
	{
		IStatus status = Status.OK_STATUS;
		
		status = ((RegistrationWizard) getWizard()).refreshDatabases(ctrlKey);
		
		if(status.isOK() == false) {
		
			setErrorMessage(status.getMessage());
		}
		else {

			groupServerRegistration.setInput(server);
			setPageComplete(true);
		}
		
	}
}
