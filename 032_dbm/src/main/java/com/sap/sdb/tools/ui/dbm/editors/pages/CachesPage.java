/*
 * Shows the cache sizes, the cache accesses and a set of cache-related configuration parameters
 * stacked in one column. The parameter names depend on the database version. They are registered
 * once with the database's parameter store under this class's name, so the parameter section and
 * the refresh list both work on the same set. Refresh covers the caches object and that parameter
 * set.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSet;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.CachesAccessesSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.CachesSizesSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.ParametersSetSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of caches.
 * 
 */
public class CachesPage extends RefreshablePage
{
	/**
	 * Creates a new CachesPage.
	 * 
	 * @param editor The owner editor.
	 * @param parent The parent composite.
	 */
	public CachesPage(DatabasePageEditor editor, Composite parent)
	{
		super(editor, parent, "Caches");
	}

	public void createContent(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);
		
		createSizesSection(parent);
		createAccessesSection(parent);
		createParameterSection(parent);
	}

	public boolean shouldRefreshWhenStateChanged()
	{
		return true;
	}

	public IDM_Refreshable[] getDMRefreshables()
	{
		IDM_Database dmDatabase = getDMDatabase();
		return new IDM_Refreshable[] {dmDatabase.getCaches(), getDMParameterSet()};
	}
	
	/**
	 * Looks the set up by class name first and builds it only on the first call; returns null when
	 * there is no database. The version number picks the list through ascending thresholds. A
	 * number at or above 0x07060000 but below 0x07070306 skips the first two branches and gets
	 * CACHE_SIZE and CAT_CACHE_SUPPLY, while anything from 0x07070306 up gets the single
	 * CacheMemorySize.
	 */
	private IDM_ParameterSet getDMParameterSet()
	{
		IDM_ParameterSet dmParameterSet = null;
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null)
		{
			dmParameterSet = dmDatabase.getParameters().getParameterSet(getClass().getName());
			if (dmParameterSet == null)
			{
				String[] parameters = null;
				if (dmDatabase.getVersion().getNumber() < 0x07040300)
				{
					parameters = new String[] {"DATA_CACHE", "ROLLBACK_CACHE", "CAT_CACHE_SUPPLY", "USE_MEM_ENHANCE", "MEM_ENHANCE_LIMIT"};
				}
				else if (dmDatabase.getVersion().getNumber() < 0x07060000)
				{
					parameters = new String[] {"CACHE_SIZE", "CAT_CACHE_SUPPLY", "USE_MEM_ENHANCE", "MEM_ENHANCE_LIMIT"};
				}
				else if (dmDatabase.getVersion().getNumber() < 0x07070306)
				{
					parameters = new String[] {"CACHE_SIZE", "CAT_CACHE_SUPPLY"};
				}
				else
				{
					parameters = new String[] {"CacheMemorySize"};
				}
				dmParameterSet = dmDatabase.getParameters().addParameterSet(getClass().getName(), parameters);
			}
		}
		return dmParameterSet;
	}
	
	private void createSizesSection(Composite parent)
	{
		CachesSizesSection part = new CachesSizesSection(editor, parent);
		// Each section fills the width but keeps its natural height, so the three sections stack
		// without stretching.
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
	
	private void createAccessesSection(Composite parent)
	{
		CachesAccessesSection part = new CachesAccessesSection(editor, parent);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
	
	private void createParameterSection(Composite parent)
	{
		// Uses the same registered parameter set that getDMRefreshables returns.
		ParametersSetSection part = new ParametersSetSection(editor, parent, "Parameters", getDMParameterSet());
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}
}
