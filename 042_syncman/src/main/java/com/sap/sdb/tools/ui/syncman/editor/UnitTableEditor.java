/*
 * Eclipse editor that shows one unit table's column groups by placing a UnitTableContainer in its
 * form, with writes enabled and the install state taken from the table's owning unit. Changes
 * reach the database through the container, so doSave does nothing and the editor never reports
 * itself dirty. A context menu rebuilt on every show offers a column-group edit action followed by
 * the base editor's entries.
 */
package com.sap.sdb.tools.ui.syncman.editor;

import com.sap.sdb.syncMan.design.ColumnGroup;
import com.sap.sdb.syncMan.design.UnitDesignTable;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.IUnitTable;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.action.UnitTableColGroupEditAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;

public class UnitTableEditor extends SyncManEditor
{ 
	public static final String EDITOR_ID = "com.sap.sdb.tools.ui.syncman.editor.UnitTableEditor"; //$NON-NLS-1$
 
	// main objects
	private IUnitTable			m_unitTable;

	private UnitTableContainer	m_unitTableContainer;

	/**
	 * Resolves the unit table from the editor input and sets the part name.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// The input must be a SyncManEditorInput whose resource is an IUnitTable, or the cast
		// fails; the part name joins the grandparent's name and the table name with a dot, for
		// example U1.T1.
		super.init(site, input);
		m_unitTable = 
			(IUnitTable) ((SyncManEditorInput)getEditorInput()).
				getResource();
		setMyPartName(PluginResources.getString("UnitTableEditor.Unit_Table_Definition") + ": " +  //$NON-NLS-1$ //$NON-NLS-2$
			m_unitTable.getParent().getParent().getName() + "." + m_unitTable.getName()); //$NON-NLS-1$
	}

	public void createContent(ManagedForm parent)
	{
		super.createContent(parent);

		// Relies on init having set m_unitTable.
		UnitDesignTable unitDesignTable = m_unitTable.getData();

		// Persistent is true here, so dialog edits are written and committed at once; the install
		// flag comes from the grandparent cast to IUnit.
		m_unitTableContainer = new UnitTableContainer(m_container, getToolkit(), m_conDataBase,  
			unitDesignTable, true, ((IUnit)m_unitTable.getParent().getParent()).getData().isInstalled());
		m_unitTableContainer.setLayout(new GridLayout());

		m_unitTableContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// The area must exist before the input is set, since showUnitDesignTable uses the viewer
		// it creates.
		m_unitTableContainer.createContainerArea();
		m_unitTableContainer.showUnitDesignTable();

		createContextMenu();

	}

	public void doSave(IProgressMonitor monitor)
	{
	}

	public void doSaveAs()
	{
		// not implemented
	}

	/**
	 * Always false, since the container commits changes itself and nothing is left pending for
	 * doSave.
	 */
	public boolean isDirty()
	{
		return false;
	}

	public boolean isSaveAsAllowed()
	{
		return false;
	}


	/**
	 * Returns null when no row is selected.
	 */
	public ColumnGroup getSelectedColumnGroup()
	{
		return m_unitTableContainer.getSelectedColumnGroup();
	}

	public void displaySelectedColumnGroup()
	{
		m_unitTableContainer.displaySelectedColumnGroup();
	}

	private void createContextMenu()
	{
		// Create menu manager.
		MenuManager menuMgr = new MenuManager(getEditorSite().getId(), getSite().getId());
		// The menu is emptied before each show, so fillContextMenu adds a fresh action every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				fillContextMenu(manager);
			}
		});

		// Create menu.
		m_contextMenu = menuMgr.createContextMenu(m_container);
		m_container.setMenu(m_contextMenu);
		// Set on the container as well, because it passes the menu on to its table.
		m_unitTableContainer.setMenu(m_contextMenu);
		// Register menu for extension.
		getSite().registerContextMenu(menuMgr, getSite().getSelectionProvider());
	}

	protected void fillContextMenu(IMenuManager menuMgr)
	{
		// A new action is created per show and bound to this editor through setActiveEditor.
		UnitTableColGroupEditAction unitTableColGroupEditAction = new UnitTableColGroupEditAction();
		unitTableColGroupEditAction.setActiveEditor(this);
		menuMgr.add(unitTableColGroupEditAction);
		super.fillContextMenu(menuMgr);
	}






}
