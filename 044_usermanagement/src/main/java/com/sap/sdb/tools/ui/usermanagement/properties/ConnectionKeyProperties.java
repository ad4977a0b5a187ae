/*
 * Property page that lists the logins (connection keys) of the selected landscape or database
 * resource and lets the user add, edit and delete them. createContents resolves the resource to
 * its user management object, builds the list with New, Edit and Delete buttons, and fills it
 * through getConnectionKeys. getConnectionKeys caches the key collection in conKeys and refreshes
 * it on later calls. Each action changes the keys through the user management objects, then
 * reloads or patches the list and calls enableButtons, so Edit and Delete are enabled only while
 * an item is selected. Adding works only for landscapes, and errors are logged but not shown.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddConnectionKeyWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Object;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The property page for the connection keys
 * 
 */
public class ConnectionKeyProperties extends PropertyPage implements IWorkbenchPropertyPage
{
	/**
	 * Loaded on the first getConnectionKeys call from the landscape or database, then refreshed in
	 * place. editConnectionKey looks keys up in it, so it must be filled before Edit can work.
	 */
	private UM_ConnectionKeys	conKeys			= null;
	/**
	 * Holds key names only; the selected name is the alias used to look up, edit or delete a key.
	 */
	private List 				lstConnectionKeys= null;
	private Button				cmdNew			= null;
	private Button 				cmdEdit 		= null;
	private Button 				cmdDelete 		= null;
	
	protected Control createContents(Composite parent) 
	{	
		Log.getLogger().trace();
		noDefaultAndApplyButton();
		
		// get the tree item of the landscape we want to show the connection keys
		IResource resource = (IResource)getElement();
		final UM_Object umResObject = null;
		// Declared final so the anonymous button listeners can capture it.
		final UM_Object umObject;
		if (resource instanceof Landscape)
			umObject = ((Landscape)resource).getLandscape();
		else
		if (resource instanceof DatabaseMaxDB)
			umObject = ((DatabaseMaxDB)resource).getDatabase();
		else
			return null;

		
		Composite prefCompo = new Composite(parent, SWT.NONE);
		prefCompo.setLayout(new GridLayout());

		Label lblConnectionKeys = new Label(prefCompo, SWT.NONE);
	    lblConnectionKeys.setText("Logins:");
	    lblConnectionKeys.setBounds(10, 20, 62, 15);
						
		Composite keyArea = new Composite(prefCompo, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		keyArea.setLayout(gridLayout);

		final GridData gridData = new GridData(SWT.BEGINNING, 	// horizontalAlignment
											   GridData.CENTER, 	// verticalAlignment
											   false, 			// grabExcessHorizontalSpace 
											   false, 			// grabExcessVerticalSpace
											   8, 				// horizontalSpan
											   2);				// verticalSpan
		gridData.heightHint = 242;
		gridData.widthHint = 492;
		
		keyArea.setLayoutData(gridData);

		Composite listArea = new Composite(keyArea, SWT.NONE);
		listArea.setLayoutData(new GridData(383, 230));
		listArea.setLayout(new GridLayout());

		lstConnectionKeys = new List(listArea, SWT.BORDER);
		final GridData gd_lstConnectionKeys = new GridData(SWT.FILL, 	// horizontalAlignment
													 SWT.FILL, 			// verticalAlignment
														   false, 			// grabExcessHorizontalSpace
														   false);			// grabExcessVerticalSpace
		gd_lstConnectionKeys.heightHint = 218;
		gd_lstConnectionKeys.widthHint = 372;
		
		lstConnectionKeys.setLayoutData(gd_lstConnectionKeys);
		// Button state follows mouse clicks: mouseUp runs after a click has changed the selection.
		lstConnectionKeys.addMouseListener(new MouseAdapter()
				{
					public void mouseUp(MouseEvent theEvent)
					{
						enableButtons();
					}

					public void mouseDoubleClick(MouseEvent theEvent)
					{
						// Guarded because editConnectionKey reads the first selected item and
						// needs a selection.
						if (lstConnectionKeys.getSelectionCount() > 0)
							editConnectionKey();
					}
				});

		Composite buttonArea = new Composite(keyArea, SWT.NONE);
		final GridData gridData_buttons = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData_buttons.heightHint = 169;
		gridData_buttons.widthHint = 92;
		buttonArea.setLayoutData(gridData_buttons);
		buttonArea.setLayout(new GridLayout());

		cmdNew = new Button(buttonArea, SWT.NONE);
		cmdNew.setLayoutData(new GridData(78, SWT.DEFAULT));
		final Button cmdNew_button = cmdNew;
		cmdNew_button.setText("&New");
		// Each button acts on selection and then calls enableButtons, because the action may
		// change or clear the list selection.
		cmdNew_button.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent theEvent)
					{
						// For a database resource, addNewConnectionKey returns at once, so New
						// changes nothing there.
						addNewConnectionKey(umObject);
						enableButtons();
					}
				});
		
		cmdEdit = new Button(buttonArea, SWT.NONE);
		cmdEdit.setLayoutData(new GridData(78, SWT.DEFAULT));
		final Button cmdEdit_button = cmdEdit;
		cmdEdit_button.setText("&Edit");
		cmdEdit_button.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent theEvent)
					{
						editConnectionKey();
						enableButtons();
					}
				});

		cmdDelete = new Button(buttonArea, SWT.NONE);
		cmdDelete.setLayoutData(new GridData(78, SWT.DEFAULT));
		final Button cmdDelete_button = cmdDelete;
		cmdDelete_button.setText("&Delete");
		cmdDelete_button.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent theEvent)
					{
						deleteConnectionKey(umObject);
						enableButtons();
					}				
				});

		// The list is filled before the first item is selected and the buttons are set, so both
		// see the loaded entries. With no keys, nothing is selected and Edit and Delete start
		// disabled.
		getConnectionKeys(umObject);
		
		if (lstConnectionKeys.getItemCount() > 0)
			lstConnectionKeys.select(0);
		
		enableButtons();
		
		return prefCompo;
	}
	
	/**
	 * Enable or disable the Delete and Edit buttons.
	 * Should be called on each action that could affect the state of the buttons.
	 */
	private void enableButtons()
	{
		if (lstConnectionKeys.getSelectionCount() < 1)
		{
			cmdDelete.setEnabled(false);
			cmdEdit.setEnabled(false);
		}
		else
		{
			cmdDelete.setEnabled(true);
			cmdEdit.setEnabled(true);
		}
	}//enableButtons
	
	@Override
	public boolean performOk()
	{
		Log.getLogger().trace();
		return super.performOk();
	}//performOk
	/**
	 * Clears the list and reloads it from conKeys. The first call fetches the collection from the
	 * object, either a UM_Landscape or, otherwise, a cast to UM_DatabaseMaxDB; later calls refresh
	 * the cached collection. A failure is logged and leaves the list filled only up to that point,
	 * possibly empty.
	 */
	private void getConnectionKeys(UM_Object umObject)
	{
		Log.getLogger().trace();
		try 
		{
			lstConnectionKeys.removeAll();
			if(conKeys == null)
			{
				if(umObject instanceof UM_Landscape)
					conKeys = (((UM_Landscape)umObject).getConnectionKeys());
				else
					conKeys = (((UM_DatabaseMaxDB)umObject).getConnectionKeys());
			}
			else
				conKeys.refresh();
			
			UM_Iterator iter = conKeys.iterator();
			UM_ConnectionKey conKey;
			while (iter.hasNext())
			{
				conKey = (UM_ConnectionKey)iter.next();
				lstConnectionKeys.add(conKey.getName());
			}
		} 
		catch (UM_Exception theException) 
		{
			Log.getLogger().error("Can not get logins", theException);
		}
		
	}//getConnectionKeys
	
	/**
	 * Opens the wizard with no key, then creates a login from its alias, user, password and
	 * replace flag. If a key with that alias exists, the user is asked: yes deletes the keys with
	 * that alias before adding, and no adds nothing. The list is reloaded in both cases, and the
	 * alias is selected when it is present.
	 */
	private void addNewConnectionKey(UM_Object umObject)
	{
		Log.getLogger().trace();
		if ( ! (umObject instanceof UM_Landscape))
			return;

		AddConnectionKeyWizard wizard = new AddConnectionKeyWizard();
		wizard.init(PlatformUI.getWorkbench(), null);
		WizardDialog wizardDialog = new WizardDialog(getShell(), wizard);
		wizardDialog.create();
		// Only a cancel stops here; any other return code goes on to read the wizard's fields.
		if (wizardDialog.open() ==  Window.CANCEL) 
			return;
		String 		alias 						= wizard.getAlias();
		String 		userName 					= wizard.getUserName();
		String 		password 					= wizard.getPassword();
		boolean 	replaceWithDatabaseName 	= wizard.replaceWithDatbaseName();
		
		// check whether a login with this alias already exists
	  	try
	  	{
	  		boolean replace = true;
	  		UM_Landscape umLandscape = (UM_Landscape)umObject;
	  		// Looks the key up by alias; a null first key means the alias is free, so replace
	  		// stays true and the key is added without asking.
	  		UM_ConnectionKey newConnectionKey = umLandscape.getConnectionKeys(alias).getFirstConnectionKey();
	  		if (newConnectionKey != null)
	  		{
	  			// replace existing?
	  			replace = MessageDialog.openQuestion(null, 
	  												 "Add login...", 
	  												 "Replace existing login?");
	  			if (replace)
	  				umLandscape.deleteConnectionKeys(alias);
	  		}
	  		if (replace)
	  		{
	  	  		newConnectionKey = ((UM_Landscape)umObject).addConnectionKey(alias);
	  	  		newConnectionKey.setConnectionParameter(userName, password);
	  	  		newConnectionKey.setReplaceWithDatabaseName(replaceWithDatabaseName);
	  		}
	  		getConnectionKeys(umObject);
	  		// indexOf returns -1 when the alias is not in the reloaded list, and then nothing is
	  		// selected.
	  		int index = lstConnectionKeys.indexOf(alias);
	  		if (index >= 0)
	  			lstConnectionKeys.select(index);
	  	}
	  	catch (UM_Exception theException)
	  	{
	  		Log.getLogger().error("Add login failed", theException);
	  	}
	    	
	}//addNewConnectionKey
	
	/**
	 * Takes the first selected name as the alias and opens the wizard in edit mode on that key. It
	 * then writes the returned alias, parameters and flag back to the same key object. A selection
	 * is required; the Edit button and the double-click handler both ensure one.
	 */
	private void editConnectionKey()
	{
		Log.getLogger().trace();
		try 
		{
			String connectionKeyAlias = lstConnectionKeys.getSelection()[0];
			UM_ConnectionKey currentConnectionKey = conKeys.getConnectionKey(connectionKeyAlias);
						
			AddConnectionKeyWizard wizard = new AddConnectionKeyWizard();
			wizard.setEditMode(true);
			wizard.setConnectionKey(currentConnectionKey);
			wizard.init(PlatformUI.getWorkbench(), null);
			WizardDialog wizardDialog = new WizardDialog(getShell(), wizard);
			wizardDialog.create();
			if (wizardDialog.open() ==  Window.CANCEL) 
				return;
			String 		alias 						= wizard.getAlias();
			String 		userName 					= wizard.getUserName();
			String 		password 					= wizard.getPassword();
			boolean 	replaceWithDatabaseName 	= wizard.replaceWithDatbaseName();
			
			currentConnectionKey.update(alias);
			currentConnectionKey.setConnectionParameter(userName, password);
			currentConnectionKey.setReplaceWithDatabaseName(replaceWithDatabaseName);
			// The list is patched rather than reloaded: the old name is removed and the new one is
			// appended at the end, so renaming the first of three entries moves it to third place.
			// Removing the selected item clears the selection, so the following enableButtons call
			// disables Edit and Delete.
			if (! connectionKeyAlias.equals(alias))
			{
				lstConnectionKeys.remove(connectionKeyAlias);
				lstConnectionKeys.add(alias);
			}
		} 
		catch (UM_Exception theException) 
		{
			Log.getLogger().error("Update login failed", theException);
		}
	}//editConnectionKey
	
	/**
	 * Deletes the keys with the selected alias from the landscape or database, reloads the list,
	 * and selects the first remaining entry so Edit and Delete stay usable while keys remain.
	 */
	private void deleteConnectionKey(UM_Object umObject)
	{
		Log.getLogger().trace();
		// Declared outside the try so the catch can log which alias failed.
		String connectionKeyAlias = null;
		try 
		{
			connectionKeyAlias = lstConnectionKeys.getSelection()[0];

			if(umObject instanceof UM_Landscape)
				((UM_Landscape)umObject).deleteConnectionKeys(connectionKeyAlias);
			else
				((UM_DatabaseMaxDB)umObject).deleteConnectionKeys(connectionKeyAlias);
			
			getConnectionKeys(umObject);
			if (lstConnectionKeys.getItemCount() > 0)
				lstConnectionKeys.select(0);
		} 
		catch (UM_Exception theException) 
		{
			Log.getLogger().error("Can not delete login", theException);
			Log.getLogger().error("Login to delete:", connectionKeyAlias );
		}
	}//deleteConnectionKey
}
