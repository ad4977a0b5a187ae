/*
 * Lays out the data area page as three sections in one row (general, usage and version-dependent
 * parameters) above a volumes table that spans the full width. Besides the normal refresh of the
 * data area and the parameter set, the page subscribes to the database's event manager in
 * createContent. It refreshes itself whenever a data volume changes and unsubscribes in dispose.
 * The parameter set is created once per database under this class's name and shared by the
 * parameter section and the refresh list.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSet;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.ui.database.editors.DatabasePageEditor;
import com.sap.sdb.tools.ui.dbm.editors.sections.DataAreaGeneralSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.DataAreaUsageSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.DataAreaVolumesSection;
import com.sap.sdb.tools.ui.dbm.editors.sections.ParametersSetSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The data area page.
 * 
 */
public class DataAreaPage extends RefreshablePage implements IDM_EventListener
{
	/**
	 * Kept only to give focus to the volumes table; cleared in dispose.
	 */
	private DataAreaVolumesSection partVolumes;
	
	/**
	 * Creates a new DataAreaPage.
	 * 
	 * @param editor The owner editor.
	 * @param parent The parent composite.
	 */
	public DataAreaPage(DatabasePageEditor editor, Composite parent)
	{
		super(editor, parent, "Data Area");
	}
	
	//
	// RefreshablePage
	//
	public boolean shouldRefreshWhenStateChanged()
	{
		return true;
	}

	public void createContent(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 3;
		parent.setLayout(layout);
		
		createGeneralSection(parent);
		createUsageSection(parent);
		createParameterSection(parent);
		
		// The wrapper composite spans all three columns; its tiny width hint with a 250 minimum
		// lets the table grab all spare space without widening the page.
		Composite table = editor.getToolkit().createComposite(parent);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		table.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		gd.widthHint = 50;
		gd.minimumWidth = 250;
		table.setLayoutData(gd);
		
		createVolumesSection(table);
		
		// 500: volume event type
		getDMDatabase().getEventManager().addListener(this, new int[] {IDM_Event.DM_EVENT_VOLUME_CHANGED});
	}

	public void setFocus()
	{
		partVolumes.setFocus();
	}
	
	public void dispose()
	{
		IDM_Database dmDatabase = getDMDatabase();
		// Skips removal when there is no database or it is already disposed, so dispose never
		// calls into a disposed database's event manager.
		if (dmDatabase != null && !dmDatabase.isDisposed())
		{
			dmDatabase.getEventManager().removeListener(this);
		}
		
		partVolumes = null;
		super.dispose();
	}

	public IDM_Refreshable[] getDMRefreshables()
	{
		return new IDM_Refreshable[] {getDMDatabase().getDataArea(), getDMParameterSet()};
	}
	
	//
	// IDM_EventListener
	//
	public void handleDMEvent(IDM_Event event)
	{
		// Events can still arrive after the page is disposed; they are ignored rather than
		// refreshing a disposed page.
		if (isDisposed())
		{
			return;
		}

		if (event.getType() == IDM_Event.DM_EVENT_VOLUME_CHANGED)
		{
			// The source is cast to IDM_Volume, relying on volume-changed events to carry a
			// volume; only data volumes trigger refreshDM, and other volume types are ignored.
			IDM_Volume dmVolume = (IDM_Volume)event.getSource();
			if (dmVolume.getType() == IDM_Volumes.DM_VOLUME_TYPE.DATA)
			{
				refreshDM();
			}		
		}
	}
	
	/**
	 * Reuses the set registered under the class name, or builds it from the version thresholds. A
	 * number below 0x07040300 gets four names, while one from 0x07040300 up to below 0x07050000
	 * gets only MAXDATADEVSPACES. Returns null without a database.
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
					parameters = new String[] {"MAXDATADEVSPACES", "MAXDATAPAGES", "RESERVED_REDO_SIZE", "_MIRRORED_DATA"};
				}
				else if (dmDatabase.getVersion().getNumber() < 0x07050000)
				{
					parameters = new String[] {"MAXDATADEVSPACES"};
				}
				else if (dmDatabase.getVersion().getNumber() < 0x07070306)
				{
					parameters = new String[] {"MAXDATAVOLUMES"};
				}
				else
				{
					parameters = new String[] {"MaxDataVolumes"};
				}
				dmParameterSet = dmDatabase.getParameters().addParameterSet(getClass().getName(), parameters);
			}
		}
		return dmParameterSet;
	}

	private void createGeneralSection(Composite parent)
	{
		DataAreaGeneralSection part = new DataAreaGeneralSection(editor, parent);
		// General and usage keep their preferred size, which leaves the rest of the row to the
		// parameter section, since it grabs horizontally.
		GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

	private void createUsageSection(Composite parent)
	{
		DataAreaUsageSection part = new DataAreaUsageSection(editor, parent);
		GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}

	private void createParameterSection(Composite parent)
	{
		ParametersSetSection part = new ParametersSetSection(editor, parent, "Parameters", getDMParameterSet());
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		part.getSection().setLayoutData(gd);
		addPart(part);
	}


	private void createVolumesSection(Composite parent)
	{
		partVolumes = new DataAreaVolumesSection(editor, parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		partVolumes.getSection().setLayoutData(gd);
		addPart(partVolumes);
	}
}
