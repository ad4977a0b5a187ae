/*
 * Shows the linked catalogs stored under a connection key as a checkbox table, where a checked row
 * means the catalog's use flag is "1". Rows are tied to catalog objects only by their text, the
 * catalog name, which each action looks up again through a UM_ValueFilter. Select All, Deselect
 * All and Refresh change only the table, and check marks reach the use flags only when performOk
 * runs. New, Edit and Delete change m_Login at once through the wizard or a delete call.
 * createContents must run first, since it sets table, m_Login and m_ResLogin.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddLinkedCatalogWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_ObjectType;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class DQELinkedCatalogs extends PropertyPage implements IWorkbenchPropertyPage 
{
	private Table table;
	/**
	 * User-management object for the connection; every catalog lookup, add and delete goes through
	 * it.
	 */
	private UM_ConnectionKey m_Login;
	private ConnectionKey m_ResLogin;
	
	
	public DQELinkedCatalogs()
	{
		super();
	}

	protected Control createContents(Composite parent) 
	{
		Log.getLogger().trace();
		
		noDefaultAndApplyButton();
		
		IResource res = (IResource) getElement();

		// Other element types get no page contents, and table and m_Login stay unset.
		if (!(res instanceof ConnectionKey)) return null;
		m_ResLogin = (ConnectionKey) res;
		m_Login = m_ResLogin.getConnectionKey();
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		Label lblDatabase_1_1 = new Label(composite, SWT.NONE);
		GridData gd_lblDatabase_1_1 = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		gd_lblDatabase_1_1.heightHint = 17;
		lblDatabase_1_1.setLayoutData(gd_lblDatabase_1_1);
		lblDatabase_1_1.setText("Database links:");
		
		table = new Table(composite, SWT.CHECK | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_table.widthHint = 465;
		table.setLayoutData(gd_table);
		
		TableColumn linkedCatalog = new TableColumn(table, SWT.NONE);
		linkedCatalog.setWidth(471);
		linkedCatalog.setText("Linked Catalog");
		
		Composite composite_1 = new Composite(composite, SWT.NONE);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.TOP, false, false);
		gd_composite_1.widthHint = 81;
		composite_1.setLayoutData(gd_composite_1);
		GridLayout gl_composite_1 = new GridLayout();
		// Six columns, so the six buttons below sit in one row.
		gl_composite_1.numColumns = 6;
		composite_1.setLayout(gl_composite_1);
		
		Button selectAll = new Button(composite_1, SWT.NONE);
		selectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectAll();
			}
		});
		selectAll.setLayoutData(new GridData(78, SWT.DEFAULT));
		selectAll.setText("Select &All");
		
		Button deselectAll = new Button(composite_1, SWT.NONE);
		deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deselectAll();
			}
		});
		GridData gd_deselectAll = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gd_deselectAll.widthHint = 78;
		deselectAll.setLayoutData(gd_deselectAll);
		deselectAll.setText("&Deselect All");
		
		Button newButton = new Button(composite_1, SWT.NONE);
		GridData gd_newButton = new GridData(78, SWT.DEFAULT);
		newButton.setLayoutData(gd_newButton);
		newButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				newLinkedCatalog();
			}
		});
		
		newButton.setText("&New");

		Button editButton = new Button(composite_1, SWT.NONE);
		GridData gd_editButton = new GridData(78, SWT.DEFAULT);
		editButton.setLayoutData(gd_editButton);
		editButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				editLinkedCatalog();
			}
		});
		editButton.setText("&Edit");

		Button deleteButton = new Button(composite_1, SWT.NONE);
		GridData gd_deleteButton = new GridData(78, SWT.DEFAULT);
		deleteButton.setLayoutData(gd_deleteButton);
		deleteButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				deleteLinkedCatalog();
			}
		});
		deleteButton.setText("&Delete");

		Button refresh = new Button(composite_1, SWT.NONE);
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		GridData gd_refresh = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_refresh.widthHint = 78;
		refresh.setLayoutData(gd_refresh);
		refresh.setText("&Refresh");
		
		// Rows are loaded once when the page opens; later reloads happen only through Refresh.
		fillLinkedCatalogs();
		
		return composite;
	}

	public boolean performOk()
	{
		Log.getLogger().trace();
		String linkedCatName;
		boolean checked;
		
		try
		{	
			// For each row, the catalog is looked up by the row's text. The use flag is written
			// only when it differs from the check mark: an existing flag is updated in place, and
			// a missing one is created with "1" or "0".
			for (int i = 0; i < table.getItems().length; i++)
			{
				linkedCatName = table.getItems()[i].getText();
				checked = table.getItems()[i].getChecked();

				UM_Object linkedCat = m_Login.getObjects(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, new UM_ValueFilter(linkedCatName)).getFirstObject();
				if (linkedCat != null)
				{
					UM_Object useLinkedCat = linkedCat.getProperty(UM_ObjectType.TYPE_ID_UM_MINDB_USE_LINKED_CATALOG);
					if (useLinkedCat != null)
					{
						if (checked && !useLinkedCat.getName().equals("1"))
							useLinkedCat.updateValue("1");
						else if (!checked && !useLinkedCat.getName().equals("0"))
							useLinkedCat.updateValue("0");
					}
					else
					{
						if (checked)
							linkedCat.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_USE_LINKED_CATALOG, "1");
						else
							linkedCat.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_USE_LINKED_CATALOG, "0");
					}
				}
				else
				{
					// A row with no matching catalog is reported and skipped, and the loop goes on
					// with the next row.
					Log.getLogger().error("Missing linked catalog: " + linkedCatName);
					UM_UIPlugin.showException("Missing linked catalog: " + linkedCatName);
				}
				
			}
		}
		catch(UM_Exception ex)
		{
			// An exception ends the loop at the failing row. Flags of earlier rows have already
			// been written, and the page still closes because super.performOk() is returned.
			Log.getLogger().error("Update of linked catalogs failed", ex);
			UM_UIPlugin.showException("Update of linked catalogs failed");
		}
		
		return super.performOk();
	}
	
	/**
	 * Only changes check marks in the table; nothing is stored until performOk.
	 */
	private void selectAll()
	{
		Log.getLogger().trace();
		for (int i = 0; i < table.getItemCount(); i++)
		{
			table.getItems()[i].setChecked(true);
		}
	}
	
	private void deselectAll()
	{
		Log.getLogger().trace();
		for (int i = 0; i < table.getItemCount(); i++)
		{
			table.getItems()[i].setChecked(false);
		}
	}
	
	/**
	 * Clearing and reloading drops any check marks not yet saved, since rows are rebuilt from the
	 * stored use flags.
	 */
	private void refresh()
	{
		Log.getLogger().trace();
		
		table.removeAll();
		fillLinkedCatalogs();
	}
	
	private void fillLinkedCatalogs()
	{
		Log.getLogger().trace();
		UM_Object umLinkedCatalog;
		UM_Object umUseLinkedCatalog;
		UM_Objects umLinkedCatalogs;
		UM_Iterator umLinkedCatalogsIter;
		TableItem i;
		
		try
		{
			// Without a login, the table stays empty.
			if (m_Login == null) return;
			
			umLinkedCatalogs = m_Login.getObjects(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG);
			umLinkedCatalogsIter = umLinkedCatalogs.iterator();
			
			while(umLinkedCatalogsIter.hasNext())
			{
				umLinkedCatalog = umLinkedCatalogsIter.next();
				
				i = new TableItem(table, SWT.BORDER);
				
				umUseLinkedCatalog = umLinkedCatalog.getObjects(UM_ObjectType.TYPE_ID_UM_MINDB_USE_LINKED_CATALOG).getFirstObject();
				
				// Only a use flag whose name is exactly "1" checks the row; a missing flag or any
				// other value leaves it unchecked.
				if (umUseLinkedCatalog != null && umUseLinkedCatalog.getName().equals("1"))
					i.setChecked(true);
				else
					i.setChecked(false);
				
				i.setImage(ResourceImages.getImage("obj16/db_min"));
				i.setText(umLinkedCatalog.getName());
			}
		}
		catch (UM_Exception e) 
		{
			// Rows added before the failure stay in the table.
			Log.getLogger().error("Get linked catalogs failed", e);
			Log.getLogger().error("Login: ", m_Login.getName());
		}
	}
	
	/**
	 * Worked cases. With no catalog of the wizard's alias, add and replace stay true, so a catalog
	 * is created with its four settings and use flag "1", and a checked row is appended. If the
	 * alias exists and the user answers yes, the old catalog is deleted and re-created; add is
	 * false, so the existing row is only re-checked. If the user answers no, replace is false and
	 * nothing changes.
	 */
	private void newLinkedCatalog()
	{
		Log.getLogger().trace();
		String alias;
		String driver;
		String URL;
		String userName;
		String password;
		UM_Object umLinkedCatalog;
		boolean add = true;
		boolean replace = true;
		TableItem i;
		
		try
		{
			if (m_Login == null)
			{
				Log.getLogger().warning("No login given to create new linked catalog");
				UM_UIPlugin.showException("No login given to create new linked catalog");
				return;
			}
			
			AddLinkedCatalogWizard wizard = new AddLinkedCatalogWizard();
			wizard.init(PlatformUI.getWorkbench(), null);
			WizardDialog dialog = new WizardDialog(getShell(), wizard);
			
			dialog.create();
			
			// Cancelling leaves both the store and the table unchanged.
			if (dialog.open() == Window.CANCEL)
					return;
			
			alias = wizard.getAlias();
			driver = wizard.getDriver();
			URL = wizard.getURL();
			userName = wizard.getUserName();
			password = wizard.getPassword();

			// The wizard's alias is the lookup key; whether a catalog of that name exists decides
			// between adding and replacing.
			umLinkedCatalog = m_Login.getObjects(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, new UM_ValueFilter(alias)).getFirstObject();
			if (umLinkedCatalog != null)
			{
				add = false;
				replace = MessageDialog.openQuestion(null, "New linked catalog...", "Replace existing one?");
				if (replace)
					m_Login.deleteObjects(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, new UM_ValueFilter(alias));
			}
			
			if (replace)
			{
				// New catalogs are always enabled, and the table row is checked to match.
				umLinkedCatalog = m_Login.addObject(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, new UM_Value(alias));
				umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_USER, userName);
				umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_PASSWORD, password);
				umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_DRIVER, driver);
				umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_URL, URL);
				umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_USE_LINKED_CATALOG, "1");
				
				if (add)
				{
					i = new TableItem(table, SWT.BORDER);
					i.setChecked(true);
					i.setImage(ResourceImages.getImage("obj16/db_min"));
					i.setText(umLinkedCatalog.getName());
				}
				else
				{
					// Re-checks every row whose text equals the alias, matching the use flag just
					// set to "1".
					for (int j = 0; j < table.getItemCount(); j++)
						if (table.getItem(j).getText().equals(alias))
							table.getItem(j).setChecked(true);
				}
			}
			
			
		}
		catch (Exception e)
		{
			// Any exception from the wizard, dialog or store ends up here. Steps already done,
			// such as deleting a replaced catalog, are not undone.
			Log.getLogger().error("New linked catalog failed", e);
			UM_UIPlugin.showException("New linked catalog failed");
		}

	}
	
	private void editLinkedCatalog()
	{
		Log.getLogger().trace();
		// Nothing happens without a selection; with several selected rows, only the first is
		// edited.
		if (table.getSelectionCount() < 1) return;
		UM_Object umLinkedCatalog;
		String alias;
		String driver;
		String URL;
		String userName;
		String password;
		TableItem i;
		
		try
		{
			if (m_Login == null)
			{
				Log.getLogger().warning("No login given to update linked catalog");
				UM_UIPlugin.showException("No login given to update linked catalog");
				return;
			}
	
			i = table.getSelection()[0];
			alias = i.getText();
			
			umLinkedCatalog = m_Login.getObjects(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, new UM_ValueFilter(alias)).getFirstObject();
			// A catalog no longer in the store has its row dropped, so the table matches the store
			// again.
			if (umLinkedCatalog == null)
			{
				UM_UIPlugin.showException("Can not find linked catalog " + alias + " any more");
				table.remove(table.getSelectionIndices()[0]);
				return;
			}
			
			AddLinkedCatalogWizard wizard = new AddLinkedCatalogWizard();
			// The wizard gets edit mode and the catalog found above; its getters supply the edited
			// values after it closes.
			wizard.setEditMode(true);
			wizard.setLinkedCatalog(umLinkedCatalog);
			wizard.init(PlatformUI.getWorkbench(), null);
			WizardDialog dialog = new WizardDialog(getShell(), wizard);
			
			dialog.create();
			
			if( dialog.open() == Window.CANCEL)
					return;
			
			alias = wizard.getAlias();
			driver = wizard.getDriver();
			URL = wizard.getURL();
			userName = wizard.getUserName();
			password = wizard.getPassword();

			
			// A changed alias renames the catalog object and then the row, so later lookups by row
			// text find it. The check mark and the use flag are left as they are.
			if (!i.getText().equals(alias))
			{
				umLinkedCatalog.updateValue(alias);
				i.setText(alias);
			}
			
			umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_USER, userName);
			umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_PASSWORD, password);
			umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_DRIVER, driver);
			umLinkedCatalog.setProperty(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_URL, URL);
		}
		catch (Exception e)
		{
			Log.getLogger().error("Update linked catalog failed", e);
			UM_UIPlugin.showException("Update linked catalog failed");
		}
		
	}
	
	private void deleteLinkedCatalog()
	{
		Log.getLogger().trace();
		String linkedCatName = "";
		TableItem item;
		// Take the selection once; removing rows changes the live selection
		TableItem[] selection = table.getSelection();
		
		// Each selected catalog is deleted by name, and its row is removed only after the delete
		// succeeds. A failed delete keeps its row, is reported, and the loop continues with the
		// next one; an empty selection does nothing.
		for (int i = 0; i < selection.length; i++)
		{
			linkedCatName = "";
			item = selection[i];
			linkedCatName = item.getText();
			
			try
			{
				m_Login.deleteObjects(UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG, new UM_ValueFilter(linkedCatName));
				// indexOf is taken per item because earlier removals shift the row indices.
				table.remove(table.indexOf(item));
			}
			catch(UM_Exception ex)
			{
				Log.getLogger().warning("Delete of linked catalog failed: " + linkedCatName, ex);
				UM_UIPlugin.showException("Delete of linked catalog failed: " + linkedCatName);
			}
		}
	}
	
}
