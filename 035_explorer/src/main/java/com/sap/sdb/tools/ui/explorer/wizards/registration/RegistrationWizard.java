/*
 * Workbench wizard that either registers a new server or chooses databases for an already
 * registered one; the mode comes from the type of the first selected element in init. In
 * add-server mode the server page comes before the databases page; in add-database mode only the
 * databases page is added. getServer turns the name typed on the server page into a Server,
 * creating a temporary one through Servers.addServer when the name is not yet registered. The
 * tempServer flag tracks such servers so they are deleted on cancel or when a different name is
 * resolved. performFinish updates the recently used list, saves registration preferences, applies
 * the selected databases and reveals the server in the workbench window.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabases;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.ui.explorer.ExplorerUIMessages;
import com.sap.sdb.tools.ui.explorer.ExplorerUIPlugin;
import com.sap.sdb.tools.ui.explorer.Logger;
import com.sap.sdb.tools.ui.resources.ResourceUtil;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class RegistrationWizard extends Wizard implements IWorkbenchWizard
{
	public static final int MODE_ADD_SERVER = 0;
	public static final int MODE_ADD_DATABASE = 1;

	public final static String PAGE_REGISTRATION_SERVER = "REGISTRATION_SERVER";
	public final static String PAGE_REGISTRATION_DATABASES = "REGISTRATION_DATABSES";
		
	private int mode;
	private IWorkbench workbench;
	private Servers servers = null;
	private Server server = null;
	/**
	 * True only while server was created by getServer because its name was not found; such a
	 * server is deleted by removeTempServer or when getServer moves to another name.
	 */
	private boolean tempServer;
	private RegistrationWizardRecentlyUsedServers recentlyUsedServers;
	private RegistrationWizardServerPage pageServer;
	private RegistrationWizardDatabasesPage pageDatabases;
	/**
	 * Set by the databases page after it has loaded a server successfully.
	 */
	private String currentServerName = null;
	/**
	 * Kept as a field rather than a local because the anonymous runnable in refreshDatabases must
	 * assign it.
	 */
	private IStatus status;
	
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		 this.workbench = workbench;
		 
		 // get selected element
		 Object element = selection.getFirstElement();
		 
		 if(element instanceof Servers)
		 {
		 	
		 	this.servers = (Servers)element;
		 	this.server = null;		
			// The recently used list exists only in add-server mode; performFinish skips the list
			// update when it is null.
			this.recentlyUsedServers = new RegistrationWizardRecentlyUsedServers();
		 	
			this.mode = MODE_ADD_SERVER;
			
		 }
		 else if(element instanceof Server)
		 {
		 	this.server = (Server)element;	
		 	this.servers = null;
					 	
			this.recentlyUsedServers = null;
			
			this.mode = MODE_ADD_DATABASE;
		 }
		 
		 switch(mode)
		 {
		 	case MODE_ADD_SERVER:
			{
				setWindowTitle(ExplorerUIMessages.getString("RegistrationWizard.server.title"));			
			}
			break;
			
			case MODE_ADD_DATABASE:
			{
				setWindowTitle(ExplorerUIMessages.getString("RegistrationWizard.database.title"));			
			}
			break;
		 } 
	}
	
	public void addPages()
	{		
		// The server page is created only in add-server mode, so pageServer stays null in
		// add-database mode and getServerName must not read it then.
		if(mode == MODE_ADD_SERVER)
		{
			pageServer = new RegistrationWizardServerPage(PAGE_REGISTRATION_SERVER, ExplorerUIMessages.getString("RegistrationWizardPage.server.title"));		
			addPage(pageServer);
		}
		
		pageDatabases = new RegistrationWizardDatabasesPage(PAGE_REGISTRATION_DATABASES, ExplorerUIMessages.getString("RegistrationWizardPage.databases.title"));
		addPage(pageDatabases);				
	}
	
	public boolean performFinish()
	{
		String serverName = getServerName();
		IServer server = getServer(serverName);

		if(recentlyUsedServers != null)
		{
			ArrayList<String> list = new ArrayList<String>();
	 		String[] oldServers = recentlyUsedServers.getServerNames();			
			// add turns false if the name already appears ignoring case, or if the list holds
			// "<Local>" and the name resolves to the local host.
			boolean add = true;
			for(int i = 0; i < oldServers.length; i++)
			{
				if(oldServers[i].equalsIgnoreCase(server.getName()) || (oldServers[i].equals("<Local>") && CorePlugin.isLocalHost(server.getName())))
					add = false;
			}
				
			// A new name goes in front of the old ones, so old [a, b] plus new c gives [c, a, b].
			// A name already present leaves the order unchanged. A local host is stored as
			// "<Local>".
			if(add == true)			
				if(CorePlugin.isLocalHost(server.getName()) == true)
					list.add("<Local>");
				else
					list.add(server.getName());
			
			for(int i = 0; i < oldServers.length; i++)
				list.add(oldServers[i]);
			
			recentlyUsedServers.setServerNames(list.toArray(new String[list.size()]));	
			recentlyUsedServers.save();			
		}
					
		// A failure to save the preferences is only logged; finishing goes on and still returns
		// true.
		try
		{			
			(server.getRegistrationPreferences()).save();
		}
		catch(UM_Exception e)
		{
			Logger.log(e);
		}	

		server.updateDatabases(pageDatabases.getSelectedDatabases());	
		
		ResourceUtil.selectAndReveal((IResource) server, workbench.getActiveWorkbenchWindow());
		
		return true;
	}
	
	public boolean performCancel() {
		
		removeTempServer();
		
		return super.performCancel();
	}

	public boolean needsProgressMonitor()
	{
		return true;
	}	
		
	public RegistrationWizardRecentlyUsedServers getRecentlyUsedServers()
	{
		return recentlyUsedServers;
	}
	
	public RegistrationWizardServerPage getPageServer()
	{
		return pageServer;
	}
	
	public RegistrationWizardDatabasesPage getPageDatabases()
	{
		return pageDatabases;
	}	
	
	public String getCurrentServerName()
	{
		return currentServerName;
	}
	
	public void setCurrentServerName(String currentServerName)
	{
		this.currentServerName = currentServerName;
	}	
	
	public int getMode() {
		
		return mode;		
	}	
	
	public Servers getServers() {

		return servers;
	}
		
	/**
	 * In add-database mode the selected server is returned whatever the name. Otherwise the cached
	 * server is reused when the name matches its name or label, ignoring case. For example, if a
	 * temporary "hostA" is cached and the user now types "hostB", hostA is deleted before hostB is
	 * looked up or created.
	 */
	public Server getServer(String name)
	{		
		if(mode == MODE_ADD_DATABASE) {
			
			return server;			
		}
		
		Servers servers = getServers();		
		
		if(server != null && (name.equalsIgnoreCase(server.getName()) || (name.equalsIgnoreCase(server.getLabel()))))
			return server;
			
		if(server != null && tempServer == true) {
		
			server.delete();
			server = null;
		}
		
		tempServer = false;
		
		server = getServers().getServer(name);
		
		// The name is not registered yet, so a server is added and marked temporary until finish
		// keeps it.
		if(server == null) {
			
			server = servers.addServer(name);
			tempServer = true;
		}
		
		return server;
	}
	
	public String getServerName() {

		// hole den server name
		if(mode == MODE_ADD_DATABASE) {
		
			return (server.getName());
		}
		else {
		
			return (pageServer.getServerName());
		}
	}
	
	/**
	 * Deletes only a server this wizard created; a server found among the registered ones is never
	 * deleted here.
	 */
	public void removeTempServer() {
		
		if(server != null && tempServer == true) {
		
			server.delete();
			server = null;
		}
		
		tempServer = false;
	}
	
	/**
	 * Resolves the server through getServer, which may create a temporary one, then enumerates its
	 * databases with showHidden as the second refresh argument. It returns OK_STATUS or an ERROR
	 * status built from the caught exception.
	 */
	public IStatus refreshDatabases(boolean showHidden)
	{
		status = Status.OK_STATUS;

		String name = getServerName();
		Server server = getServer(name);
		
		if(server != null)
		{		
			final Server testServer = server;
			
			final boolean showAll = showHidden;
			
			IRunnableWithProgress runnable = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					try
					{				
						// Progress uses a scale of 100 units; each worked call adds to the total
						// reported so far.
						monitor.beginTask(null, 100);
						
						monitor.worked(20);
						monitor.subTask("Connect to server '" + testServer.getName() + "'");
					
						IDM_Server dmServer = DBMPlugin.getDMManagement().getServer(testServer.getServer());				
						monitor.worked(40);

						monitor.subTask("Enumerate databases on server '" + testServer.getName() + "'");
												
						IDM_EnumDatabases dmEnumDatabases = dmServer.getEnumDatabases();					
						dmEnumDatabases.refresh(false, showAll);						
						
						monitor.worked(100);
						monitor.setTaskName(null);
					}
					catch(DM_Exception e)
					{
						Logger.log(e);
						status = new Status(IStatus.ERROR, ExplorerUIPlugin.PLUGIN_ID, e.getErrorCode(), e.getMessage(), e);
					}					
					catch(UM_Exception e)
					{
						Logger.log(e);
						status = new Status(IStatus.ERROR, ExplorerUIPlugin.PLUGIN_ID, e.errorCode(), e.getMessage(), e);
					}
				}
			};
	
			try
			{
				// The first false runs the runnable in the UI thread and the second makes it
				// non-cancelable; exceptions from it arrive wrapped in InvocationTargetException.
				getContainer().run(false, false, runnable);
			}
			catch(InvocationTargetException e)
			{
				Logger.log(e);
				status = StatusValues.getStatus(e);
			}
			catch(InterruptedException e)
			{
				Logger.log(e);
				status = StatusValues.getStatus(e);
			}
		}			

		return status;
	}
}
