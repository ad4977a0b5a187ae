/*
 * Drives the create-database wizard. init either adopts a create-database action already in the
 * selection or builds a new one, prefilled with the selected server and its landscape. addPages
 * offers input pages only while that action is new, and always ends with the state page. The input
 * pages read and write the action's properties through this class, and setEasyDefaults fills
 * parameters, volumes and backup devices from the server's data path and the chosen database name.
 * Finish on a started action registers it with the action manager and starts it while the dialog
 * stays open; cancel closes in every state.
 */
package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Action;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseProperties;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.DM_CreateDatabaseProperties;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ILandscape;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.wizards.BaseWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class CreateDatabaseWizard extends BaseWizard
{
	public static final String PAGE_CREATEDATABASE_NAME =											"CREATEDATABASE_NAME";
	public static final String PAGE_CREATEDATABASE_EASY_DBA = 										"CREATEDATABASE_EASY_DBA";
	public static final String PAGE_CREATEDATABASE_EASY_PARAMS = 									"CREATEDATABASE_EASY_PARAMS";
	public static final String PAGE_CREATEDATABASE_EASY_VOLUMES = 									"CREATEDATABASE_EASY_VOLUMES";
	public static final String PAGE_CREATEDATABASE_EASY_SETTINGS = 									"CREATEDATABASE_EASY_SETTINGS";
	public static final String PAGE_CREATEDATABASE_STATE =											"CREATEDATABASE_STATE";
	
	/**
	 * Pairs each parameter's current name (index 0) with the name used by older server versions
	 * (index 1), so lookups work against either naming scheme that setEasyDefaultParameters may
	 * have written.
	 */
	public static enum WELL_KNOWN_PARAMETER
	{ 
		CACHE_MEMORY_SIZE(new String[]{"CacheMemorySize", "CACHE_SIZE"}),
		MAX_USER_TASKS(new String[]{"MaxUserTasks", "MAXUSERTASKS"}),
		MAX_SQL_LOCKS(new String[]{"MaxSQLLocks", "MAXLOCKS"}),
		RUN_DIRECTORY_PATH(new String[]{"RunDirectoryPath", "RUNDIRECTORY"});
		
		private WELL_KNOWN_PARAMETER(String[] names){ this.names = names; }
		public String getName(){ return this.names[0]; }
		public String getOldName(){ return this.names[1]; }
		
		private String[] names;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection structuredSelection) 
	{
	    // Base init runs first and the action field is set afterwards; addPages, performCancel and
	    // performFinish all dereference that field, so they rely on init having run.
	    super.init(workbench, structuredSelection);
		setWindowTitle(DBMUIMessages.getString("CreateDatabase.Title.text"));
		
		Object element = structuredSelection.getFirstElement();
		// An action already in the selection is reused as is, so the wizard can be reopened on an
		// action in any state, and nothing is prefilled then.
		if (element instanceof IDM_CreateDatabaseAction)
		{
			this.dmCreateDatabaseAction = (IDM_CreateDatabaseAction)element;
		}
		else
		{
			this.dmCreateDatabaseAction = DBMPlugin.getDMManagement().getNewCreateDatabaseAction
			(	
				CorePlugin.getCoreUser().getUserManagement()
			);
			// Only a server selection prefills anything; the landscape is found by walking up the
			// server's parents and stays unset when none of them is a landscape.
			if (element instanceof IServer)
			{
				IServer iServer = (IServer)element;
				getDMCreateDatabaseProperties().setServerName(iServer.getName());
				ILandscape iLandscape =  findLandscape(iServer);
				if (iLandscape != null)
				{
					getDMCreateDatabaseProperties().setLandscapeName(iLandscape.getName());
				}
			}
		}
		setNeedsProgressMonitor(true);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages()
	{
		// Only a new action gets the five input pages; in any other state the wizard consists of
		// the state page alone.
		switch (dmCreateDatabaseAction.getState())
		{
			case IDM_Action.DM_ACTION_STATE_NEW:
				addPage(new CreateDatabaseNamePage(PAGE_CREATEDATABASE_NAME));
				addPage(new CreateDatabaseEasyDBAPage(PAGE_CREATEDATABASE_EASY_DBA));
				addPage(new CreateDatabaseEasyParamsPage(PAGE_CREATEDATABASE_EASY_PARAMS));
				addPage(new CreateDatabaseEasyVolumesPage(PAGE_CREATEDATABASE_EASY_VOLUMES));
				addPage(new CreateDatabaseEasySettingsPage(PAGE_CREATEDATABASE_EASY_SETTINGS));
				break;
		}
		addPage(new CreateDatabaseStatePage(PAGE_CREATEDATABASE_STATE));
	}
	
	/**
	 * Dispatches on the action's state, but every branch, default included, returns true, so
	 * cancelling never keeps the dialog open.
	 */
	public boolean performCancel()
	{
		boolean canClose = false;
		switch (dmCreateDatabaseAction.getState())
		{
			case IDM_Action.DM_ACTION_STATE_NEW:
			{
				canClose = performCancelNew();
				break;
			}
			case IDM_Action.DM_ACTION_STATE_START:
			{
				canClose = performCancelStart();
				break;
			}
			case IDM_Action.DM_ACTION_STATE_RUNNING:
			{
				canClose = performCancelRunning();
				break;
			}
			case IDM_Action.DM_ACTION_STATE_ERROR:
			{
				canClose = performCancelError();
				break;
			}
			default: 
			{
				canClose = true;
				break;
			}
		}
		return canClose;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish()
	{
		boolean canClose = false;
		// Only a started action does any work on finish; every other state just lets the dialog
		// close.
		switch (dmCreateDatabaseAction.getState())
		{
			case IDM_Action.DM_ACTION_STATE_START:
			{
				canClose = performFinishStart();
				break;
			}
			default: 
			{
				canClose = true;
				break;
			}
		}
		return canClose;
	}
	
	/**
	 * The cast holds only when the wizard is hosted in a CreateDatabaseWizardDialog; any other
	 * container throws ClassCastException.
	 */
	public CreateDatabaseWizardDialog getDialog()
	{
		return (CreateDatabaseWizardDialog)getContainer();
	}
	
	public IDM_CreateDatabaseAction getDMCreateDatabaseAction()
	{
		return this.dmCreateDatabaseAction;
	}

	public IDM_CreateDatabaseProperties getDMCreateDatabaseProperties()
	{
		return this.dmCreateDatabaseAction.getProperties();
	}

	/**
	 * Needs the server and the database name to be set already, since all three steps build paths
	 * or device names from them. Parameters and volumes are cleared and rebuilt, while the backup
	 * devices are overwritten.
	 */
	public void setEasyDefaults()
	{
		setEasyDefaultParameters();
		setEasyDefaultVolumes();
		setEasyDefaultBackupTemplates();
	}

	private void setEasyDefaultParameters()
	{
		// Example with data path /sdb/data/, name DB1 and separator /: buildPath gives
		// /sdb/data/wrk/DB1/, and the trailing separator is then dropped to leave
		// /sdb/data/wrk/DB1.
		String path = buildPath
		(	
			dmCreateDatabaseAction.getServer(),
			new String[]
			{
				dmCreateDatabaseAction.getServer().getIndependedDataPath(),
				"wrk",
				getDMCreateDatabaseProperties().getDatabaseName()
			},
			null
		);
		
		// Without a file argument, buildPath ends its result with a separator, so this branch is
		// taken here and strips that final character.
		if (path.endsWith(dmCreateDatabaseAction.getServer().getPathSeperator()))
		{
			path = path.substring(0, path.length() - 1);
		}
		
		getDMCreateDatabaseProperties().getParameters().clear();
		// Servers below DM_VERSION_770306 take the old parameter names; the values are identical
		// in both branches.
		if (getDMCreateDatabaseProperties().getVersion().getNumber() < IDM_Version.DM_VERSION_770306)
		{
			getDMCreateDatabaseProperties().setParameter("CACHE_SIZE","10240");	
			getDMCreateDatabaseProperties().setParameter("MAXUSERTASKS","50");
			getDMCreateDatabaseProperties().setParameter("MAXLOCKS","2500");
			getDMCreateDatabaseProperties().setParameter("RUNDIRECTORY", path);
		}
		else
		{	
			getDMCreateDatabaseProperties().setParameter("CacheMemorySize", "10240");
			getDMCreateDatabaseProperties().setParameter("MaxUserTasks", "50");
			getDMCreateDatabaseProperties().setParameter("MaxSQLLocks", "2500");
			getDMCreateDatabaseProperties().setParameter("RunDirectoryPath", path);
		}
	}
	
	private void setEasyDefaultVolumes()
	{
		getDMCreateDatabaseProperties().getVolumes().clear();

		// A remote server gets the bare device name; only for the local host is it placed under
		// the data path, database name and data, for example /sdb/data/DB1/data/DISKD0001.
		String dataPath = "DISKD0001";
		if (CorePlugin.isLocalHost(dmCreateDatabaseAction.getServer().getServerName()))
		{
			dataPath = buildPath
			(	
				dmCreateDatabaseAction.getServer(),
				new String[]
				{
					dmCreateDatabaseAction.getServer().getIndependedDataPath(),
					getDMCreateDatabaseProperties().getDatabaseName(),
					"data"
				},
				dataPath
			);
		}
		
		// Because the list was cleared first, the result is exactly one data volume and one log
		// volume, whatever was there before.
		getDMCreateDatabaseProperties().setVolume("DATA", "50MB", dataPath, "FILE");

		String logPath = "DISKL001";
		if (CorePlugin.isLocalHost(dmCreateDatabaseAction.getServer().getServerName()))
		{
			logPath = buildPath
			(	
					dmCreateDatabaseAction.getServer(),
				new String[]
				{
					dmCreateDatabaseAction.getServer().getIndependedDataPath(),
					getDMCreateDatabaseProperties().getDatabaseName(),
					"log"
				},
				logPath
			);
		}
		
		getDMCreateDatabaseProperties().setVolume("LOG", "20MB", logPath, "FILE");
	}

	private void setEasyDefaultBackupTemplates()
	{
		// Remote servers get device names derived from the database name, such as DB1_COM1 and
		// DB1_LOG; the local host gets the files DATA1 and LOG in the database's backup directory.
		String dataDevice = getDMCreateDatabaseProperties().getDatabaseName() + "_COM1";
				
		if (CorePlugin.isLocalHost(dmCreateDatabaseAction.getServer().getServerName()))
		{
			dataDevice = buildPath
			(	
				dmCreateDatabaseAction.getServer(),
				new String[]
				{
					dmCreateDatabaseAction.getServer().getIndependedDataPath(),
					getDMCreateDatabaseProperties().getDatabaseName(),
					"backup"
				},
				"DATA1"
			);
		}
		
		getDMCreateDatabaseProperties().setDataBackupDevice(dataDevice);

		String logDevice = getDMCreateDatabaseProperties().getDatabaseName() + "_LOG";
		if (CorePlugin.isLocalHost(dmCreateDatabaseAction.getServer().getServerName()))
		{
			logDevice = buildPath
			(	
				dmCreateDatabaseAction.getServer(),
				new String[]
				{
					dmCreateDatabaseAction.getServer().getIndependedDataPath(),
					getDMCreateDatabaseProperties().getDatabaseName(),
					"backup"
				},
				"LOG"
			);
		}
		
		getDMCreateDatabaseProperties().setLogBackupDevice(logDevice);
	}

	/**
	 * Tries the current name first, then the old one, and returns an empty string when neither
	 * exists, for example before setEasyDefaults has run. On an old server, CACHE_MEMORY_SIZE
	 * misses CacheMemorySize and finds CACHE_SIZE.
	 */
	public String getParameterValueFor(WELL_KNOWN_PARAMETER wellKnownParameter)
	{
		DM_CreateDatabaseProperties.Parameter p = getDMCreateDatabaseProperties().getParameter(wellKnownParameter.getName());
		if (p == null) {
			p = getDMCreateDatabaseProperties().getParameter(wellKnownParameter.getOldName());
		}
		return (p != null ? p.getValue() : "");
	}
	
	/**
	 * Only updates an entry that already exists: if neither name is present, the value is dropped
	 * silently, so the parameters must be created first, for example by setEasyDefaultParameters.
	 */
	public void setParameterValueFor(WELL_KNOWN_PARAMETER wellKnownParameter, String value)
	{
		DM_CreateDatabaseProperties.Parameter p = getDMCreateDatabaseProperties().getParameter(wellKnownParameter.getName());
		if (p == null) {
			p = getDMCreateDatabaseProperties().getParameter(wellKnownParameter.getOldName());
		}
		if (p != null) {
			p.setValue(value);
		}
	}
	
	/**********************************************************************
	 * Private implementations for this class
	 **********************************************************************
	 */
	private ILandscape findLandscape(IResource iResource)
	{
		// The resource itself counts as its own landscape; otherwise each parent is checked until
		// getParent yields null, and null is returned then.
		if (iResource instanceof ILandscape)
		{
			return (ILandscape)iResource;
		}
		IResource iParent = iResource;
		while (iParent != null)
		{
			iParent = iParent.getParent();
			if (iParent instanceof ILandscape)
			{
				return (ILandscape)iParent;
			}
		}
		return null;
	}
	
	/**
	 * Appends each part followed by the server's separator, skipping the separator when the text
	 * already ends in one, then the optional file: {/sdb/data/, DB1, backup} plus LOG gives
	 * /sdb/data/DB1/backup/LOG.
	 */
	private String buildPath(IDM_Server dmServer, String part[], String file)
	{
		StringBuffer path = new StringBuffer();
		for (int i=0; i < part.length; i++)
		{
			path.append(part[i]);
			if (!path.toString().endsWith(dmServer.getPathSeperator()))
			{
				path.append(dmServer.getPathSeperator());
			}
		}
		
		if (file != null)
		{
			path.append(file);
		}
		
		return path.toString();
	}
	
	private boolean performCancelNew()
	{
		// Do nothing
		return true;
	}
	
	private boolean performCancelStart()
	{
		// Do nothing
		return true;
	}

	private boolean performCancelRunning()
	{
		return true;
	}

	private boolean performCancelError()
	{
		// Do nothing
		return true;
	}

	private boolean performFinishStart()
	{
		try
		{
			// A failure to open the actions view is only logged, and the action is still started.
			getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.sap.sdb.tools.ui.dbm.actionsview", null, IWorkbenchPage.VIEW_VISIBLE);
		}
		catch (PartInitException ex)
		{
			Logger.log(ex);
		}
		
		// The action is registered with the action manager and switched to async before start is
		// called.
		DBMPlugin.getDMManagement().getActionManager().addAction(dmCreateDatabaseAction);
		dmCreateDatabaseAction.setAsync(true);
		try
		{
			dmCreateDatabaseAction.start();
		}
		catch (DM_Exception ex)
		{
			Logger.log(ex);
		}
		// Returning false keeps the dialog open after the start, even when start threw; in that
		// case the logged DM_Exception is the only trace of the failure.
		return false;
	}

	/**********************************************************************
	 * Data Members of this class
	 **********************************************************************
	 */
	private IDM_CreateDatabaseAction dmCreateDatabaseAction = null;
}
