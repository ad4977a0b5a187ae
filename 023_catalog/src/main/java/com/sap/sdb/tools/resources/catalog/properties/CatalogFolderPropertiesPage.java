/*
 * Shows a property page that edits the catalog settings of one catalog folder through the
 * CatalogFolderProperties object the folder returns. setElement stores the folder, and
 * createContents builds widgets that depend on its type. A schema folder gets only a show-only-own
 * checkbox; other folders get a filter text box with an uppercase option and further checkboxes;
 * table folders also get table-type checkboxes. The onlyFilters flag leaves out the load-complete
 * and show-only-own checkboxes. performOk copies the widgets back into the properties, saves them,
 * and refreshes the folder; performDefaults only resets the widgets.
 */
package com.sap.sdb.tools.resources.catalog.properties;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.catalog.IDomains;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.ITables;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.resources.catalog.internal.CatalogFolder;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class CatalogFolderPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage {

	private Text	m_txtCatalogFilter;
	private Button	m_tableTableType;
	private Button	m_viewTableType;
	private Button	m_synonymTableType;
	private Button	m_systemTableType;
	private Button	m_filterUpperCase;
	private Button	m_loadCompleteCatalogObjects;
	private Button	m_showOnlyOwnCatalogObjects;

	/**
	 * m_inWork stops upperCatalogInput from re-entering itself. m_onlyFilters decides whether the
	 * load-complete and show-only-own checkboxes exist at all.
	 */
	private boolean		m_inWork;
	private boolean		m_onlyFilters;
	
	/**
	 * Every method reads this field, so setElement must run before createContents, performOk or
	 * performDefaults.
	 */
	private CatalogFolder	m_catalogFolder;
	
	public CatalogFolderPropertiesPage()
	{
		this(false);
	}

	public CatalogFolderPropertiesPage(boolean onlyFilters) {
		m_onlyFilters = onlyFilters;
		m_inWork = false;
	}

	@Override
	public Control createContents(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);

		// Schema folders get no filter box. In that case m_txtCatalogFilter and m_filterUpperCase
		// stay null, and so does every later handler that touches them.
		if (!(m_catalogFolder instanceof ISchemas)) {
			Label lblFilter = new Label(container, SWT.NONE);
			lblFilter.setText(Resources.getString("CatalogPropertiesPage.Filter_For_Catalog")); //$NON-NLS-1$
	
			m_txtCatalogFilter = new Text(container, SWT.BORDER);
			// The text is filled before the modify listener is added. Otherwise upperCatalogInput
			// would run while m_filterUpperCase is still null.
			m_txtCatalogFilter.setText(m_catalogFolder.getProperties().getFilter());
			
			m_txtCatalogFilter.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			m_txtCatalogFilter.addModifyListener(new ModifyListener() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.ModifyListener
				 *      #modifyText(ModifyEvent)
				 */
				public void modifyText(ModifyEvent e) {
					upperCatalogInput();
				}
			});
			
			m_filterUpperCase = new Button(container, SWT.CHECK);
			m_filterUpperCase.setText(Resources.getString("CatalogPropertiesPage.Filter_Upper_Case")); //$NON-NLS-1$
			// Checked from the start, so typed filter text is converted to upper case right away.
			// Clicking the box also converts the text already there.
			m_filterUpperCase.setSelection(true);
			m_filterUpperCase.addSelectionListener(new SelectionListener() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected
				 * (org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetDefaultSelected(SelectionEvent e) {
					upperCatalogInput();
				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.eclipse.swt.events.SelectionListener#widgetSelected(org
				 * .eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					upperCatalogInput();
				}
			});
			if (!m_onlyFilters) {
				new Label(container, SWT.NONE);
				m_loadCompleteCatalogObjects = new Button(container, SWT.CHECK);
				m_loadCompleteCatalogObjects.setSelection(m_catalogFolder.getProperties().getLoadCompleteCatalogObjects());
				m_loadCompleteCatalogObjects.setText(Resources.getString("LoadCompleteCatalogObjects")); //$NON-NLS-1$
				m_loadCompleteCatalogObjects.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
			// Domain folders never get a show-only-own checkbox, even when onlyFilters is false.
			if (!(m_catalogFolder instanceof IDomains) && !m_onlyFilters) {
				m_showOnlyOwnCatalogObjects = new Button(container, SWT.CHECK);
				m_showOnlyOwnCatalogObjects.setSelection(m_catalogFolder.getProperties().getShowOnlyOwnCatalogObjects());
				m_showOnlyOwnCatalogObjects.setText(Resources.getString("ShowOnlyOwnCatalogObjects")); //$NON-NLS-1$
				m_showOnlyOwnCatalogObjects.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
		}
		else
			if (!m_onlyFilters) {
				m_showOnlyOwnCatalogObjects = new Button(container, SWT.CHECK);
				m_showOnlyOwnCatalogObjects.setSelection(m_catalogFolder.getProperties().getShowOnlyOwnCatalogObjects());
				m_showOnlyOwnCatalogObjects.setText(Resources.getString("ShowOnlyOwnCatalogObjects")); //$NON-NLS-1$
				m_showOnlyOwnCatalogObjects.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
		
		// Table-type checkboxes are built only for ITables folders. Their initial state comes from
		// the stored properties.
		if (m_catalogFolder instanceof ITables) {
			Composite tableTypes = new Composite(container, SWT.NULL);
			layout = new GridLayout();
			layout.numColumns = 1;
			tableTypes.setLayout(layout);
			tableTypes.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Label lblTableTypes = new Label(tableTypes, SWT.NONE);
			lblTableTypes.setText(Resources.getString("CatalogPropertiesPage.Table_Types")+":"); //$NON-NLS-1$
			m_tableTableType = new Button(tableTypes, SWT.CHECK);
			m_tableTableType.setText(Resources.getString("CatalogPropertiesPage.Table")); //$NON-NLS-1$
			m_tableTableType.setSelection(m_catalogFolder.getProperties().getTableTable());
			m_tableTableType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			m_viewTableType = new Button(tableTypes, SWT.CHECK);
			m_viewTableType.setSelection(m_catalogFolder.getProperties().getViewTable());
			m_viewTableType.setText(Resources.getString("CatalogPropertiesPage.View")); //$NON-NLS-1$
			m_viewTableType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			m_systemTableType = new Button(tableTypes, SWT.CHECK);
			m_systemTableType.setSelection(m_catalogFolder.getProperties().getSystemTable());
			m_systemTableType.setText(Resources.getString("CatalogPropertiesPage.System")); //$NON-NLS-1$
			m_systemTableType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			m_synonymTableType = new Button(tableTypes, SWT.CHECK);
			m_synonymTableType.setSelection(m_catalogFolder.getProperties().getSynonymTable());
			m_synonymTableType.setText(Resources.getString("CatalogPropertiesPage.Synonym")); //$NON-NLS-1$
			m_synonymTableType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return container;
	}

	@Override
	public boolean performOk() {
		String tmp;
		
		if (m_catalogFolder instanceof ISchemas) {
			if (!m_onlyFilters) {
				m_catalogFolder.getProperties().setShowOnlyOwnCatalogObjects(m_showOnlyOwnCatalogObjects.getSelection());
			}
		}
		else {
			tmp = m_txtCatalogFilter.getText();
			// An empty or null text is replaced by getFilterDefault() before it is stored.
			if (tmp == null || tmp.length() < 1) {// no filter
				tmp = m_catalogFolder.getProperties().getFilterDefault();
			}
			m_catalogFolder.getProperties().setFilter(tmp);
			if (!m_onlyFilters) {
				m_catalogFolder.getProperties().setLoadCompleteCatalogObjects(m_loadCompleteCatalogObjects.getSelection());
				if (!(m_catalogFolder instanceof IDomains)) {
					m_catalogFolder.getProperties().setShowOnlyOwnCatalogObjects(m_showOnlyOwnCatalogObjects.getSelection());
				}
			}
			
			if (m_catalogFolder instanceof ITables) {
				m_catalogFolder.getProperties().setSynonymTable(m_synonymTableType.getSelection());
				m_catalogFolder.getProperties().setSystemTable(m_systemTableType.getSelection());
				m_catalogFolder.getProperties().setTableTable(m_tableTableType.getSelection());
				m_catalogFolder.getProperties().setViewTable(m_viewTableType.getSelection());
			}
			
		}
		// Passing true also writes the load-complete and show-only-own keys. If the save fails,
		// the error is logged, the folder is still refreshed, and the page still closes through
		// super.performOk().
		try {
			m_catalogFolder.getProperties().saveProperties(true);
		} catch (UM_Exception e1) {
			UM_Exception um_exception = e1;
			CorePlugin.logConsoleError(Resources.getString("ErrorText_13")); //$NON-NLS-1$
			CatalogLog.getLogger().error(Resources.getString("ErrorText_13"), um_exception); //$NON-NLS-1$
		}
		// Runs after the save, so the folder reloads with the settings it was just given.
		m_catalogFolder.refresh();
		return super.performOk();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPropertyPage
	 * #setElement(org.eclipse.core.runtime.IAdaptable)
	 */
	public void setElement(IAdaptable element) {
		// The cast throws ClassCastException for any element that is not a CatalogFolder.
		m_catalogFolder = (CatalogFolder) element;
	}

	@Override
	protected void performDefaults() {
		if (!(m_catalogFolder instanceof ISchemas)) {
			m_txtCatalogFilter.setText(m_catalogFolder.getProperties().getFilterDefault());
	
			if (m_catalogFolder instanceof ITables) {
				m_tableTableType.setSelection(m_catalogFolder.getProperties().getTableTableDefault());
				m_viewTableType.setSelection(m_catalogFolder.getProperties().getViewTableDefault());
				m_systemTableType.setSelection(m_catalogFolder.getProperties().getSystemTableDefault());
				m_synonymTableType.setSelection(m_catalogFolder.getProperties().getSynonymTableDefault());
			}
			if (!m_onlyFilters) {
				m_loadCompleteCatalogObjects.setSelection(CatalogResourcesPlugin.getPreferences().getLoadCompleteCatalogObjects());
				if (!(m_catalogFolder instanceof IDomains)) {
					m_showOnlyOwnCatalogObjects.setSelection(CatalogResourcesPlugin.getPreferences().getShowOnlyOwnCatalogObjects());
				}
			}
		}
		else
			if (!m_onlyFilters) {
				m_showOnlyOwnCatalogObjects.setSelection(CatalogResourcesPlugin.getPreferences().getShowOnlyOwnCatalogObjects());
			}
		
		
		
	}
	
	/**
	 * Fires on every text change and on every click of the uppercase checkbox. It does nothing
	 * while that checkbox is unchecked.
	 */
	private void upperCatalogInput() {
		if (m_filterUpperCase.getSelection()) {
			String tmp;
			Point sel;

			// setText below fires modifyText again. Without this guard the call would recurse on
			// its own change.
			if (m_inWork)
				return;

			// make uppercase input
			m_inWork = true;
			// The selection and caret are saved before setText and put back after it, so typing
			// keeps its place in the text. Otherwise the replaced text would move the caret.
			sel = m_txtCatalogFilter.getSelection();
			tmp = m_txtCatalogFilter.getText().toUpperCase();
			m_txtCatalogFilter.setText(tmp);
			m_txtCatalogFilter.setSelection(sel);
			m_inWork = false;
		}
	}

}
