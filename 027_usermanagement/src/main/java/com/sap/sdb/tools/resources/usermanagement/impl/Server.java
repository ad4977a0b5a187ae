/*
 * A server node in the resource tree, wrapping a UM_Server and building its database children on
 * demand. On a deferred fetch it creates one child per model database, choosing DatabaseMinDB,
 * DatabaseMaxDB or DatabaseCommon from the model type. updateDatabases and the addDatabase methods
 * change the UM_Server model first and then mirror the change in the tree children by name.
 * Registration preferences are created and loaded once, then cached. delete removes the tree node
 * only after the model deletion succeeds.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.ExceptionResourceUsermanagement;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.resources.usermanagement.IServerRegistrationPreferences;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;
import com.sap.sdb.tools.usermanagement.UM_Databases;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Session;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Server extends Resource implements IServer, IResourceActionFilter
{
   	private ServerRegistrationPreferences registrationPreferences;
	private static final String PROP_AUTOSYNC = "autosync";

	private UM_Server m_Server;
	
	public Server(UM_Server server)
    {
		// The tree name is the string form of the server's value.
		super(server.getValue().toString());
		Log.getLogger().trace();
		m_Server = server;
		super.setDeferredChildren(true);
	}

	public Server(String name, UM_Server server)
	{
		super(name);
		Log.getLogger().trace();
		m_Server = server;
		super.setDeferredChildren(true);
	}

	
	public boolean testAttribute(String name, String value)
	{
		Log.getLogger().trace();
		
		// The "serverMaxDB" attribute is false only for the server named "<Embedded>".
		if(name.equals("serverMaxDB") && getName().equals("<Embedded>"))
			return false;
		
		if(name.equals("serverMinDB"))
		{
			try
			{
				// The "serverMinDB" attribute needs the core user's "MinDB" permission; a failure
				// to check it also counts as false.
				if(!CorePlugin.getCoreUser().getUser().hasPermission("MinDB"))
					return false;
			}
			catch(UM_Exception e)
			{
				return false;
			}
		}
			
		// Every other attribute and value is accepted.
		return true ;
	}

	public boolean canRestoreState(){
		return true;	
	}		
	
	public boolean canRefresh()
	{
		Log.getLogger().trace();
		return true;
	}

	@Override
	public void refresh()
	{
		Log.getLogger().trace();
		// Drops the three database resource kinds before the base refresh runs.
		removeMyChildren();
		super.refresh();
	}
	
   	/**
	 * Returns the icon of the server
	 * @return icon
	 */
	public String getIcon()
	{
		Log.getLogger().trace();
		return "icons/server.gif";
	}

	public boolean canDelete()
	{
		Log.getLogger().trace();
		return true;
	}
	
	public String getNamespace()
	{
		Log.getLogger().trace();
		return "com.sap.sdb.tools.resources.usermanagement";
	}
	
	public String getLabel()
	{
		Log.getLogger().trace();
		try
		{
			// A name equal, ignoring case, to the local node name is shown as "<Local>"; if the
			// lookup fails, the plain name is shown.
			if(UM_Session.getLocalNodeName().equalsIgnoreCase(getName()))
			{
				return "<Local>";
			}				
		}
		catch(UM_Exception e)
		{
			Log.getLogger().error("Can not determine server name", e);
		}
		
		return getName();
	}		

    public UM_Server getServer()
    {
		Log.getLogger().trace();
		return m_Server;
	}
	
	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		Log.getLogger().trace();
		getDatabases(collector, monitor);
		super.fetchDeferredChildren( collector, monitor);
	}
	
	/**
	 * Synchronises the MaxDB databases with databaseList. For existing MaxDB databases A and B and
	 * a list {"b", "C"}, A is deleted and C is added. B stays, because findInList ignores case.
	 * Databases of other types are never deleted here, and every added database becomes a
	 * DatabaseMaxDB child.
	 */
	public void updateDatabases(String[] databaseList)
	{
		Log.getLogger().trace();
		try
		{
			ArrayList<String> listDelete=new ArrayList<String>();
			String name;

			UM_Databases umDatabases = m_Server.getDatabases();
			UM_Iterator iUMDatabases = umDatabases.iterator();
			while(iUMDatabases.hasNext())
			{
				UM_Object element = iUMDatabases.next();
				if(element instanceof UM_DatabaseMaxDB)
				{
					UM_DatabaseMaxDB umDatabase = (UM_DatabaseMaxDB) element;
					if(!findInList(databaseList, umDatabase.getName()))
						listDelete.add(umDatabase.getName());
				}		
			}
			
			ArrayList<String> listAdd = new ArrayList<String>();
			for(int i = 0; i < databaseList.length; i++)
			{
				// A name is added only when the model has no object under it.
				UM_Object element = umDatabases.getObject(databaseList[i]);
				if(element == null)
					listAdd.add(databaseList[i]);
			}
		
			// Deletions run before additions. A UM_Exception stops the remaining steps and is only
			// logged.
			Iterator i = listDelete.iterator();
			while(i.hasNext())
			{
				name = (String) i.next();
				m_Server.deleteDatabases(new UM_ValueFilter(name));

				// The tree child with the same name is removed as well, if one exists.
				IResource resource = getChild(name);
				if(resource != null)
					resource.delete();
			}	
			
			
			i = listAdd.iterator();
			while(i.hasNext())
			{
				name = (String) i.next();
				UM_DatabaseMaxDB umDatabase = m_Server.addDatabase(name);

				IResource resource = getChild(name);
				// An existing tree child of that name is kept rather than replaced.
				if(resource == null)
				{
					resource = new DatabaseMaxDB(umDatabase);
					addChild(resource);
				}
			}
		}
		catch(UM_Exception e)
		{
			Log.getLogger().error("Can not update database", e);
		}
	}
	
	public IServerRegistrationPreferences getRegistrationPreferences(){
		Log.getLogger().trace();
		if(registrationPreferences==null){
			registrationPreferences = new ServerRegistrationPreferences(getServer(),getName());
			// The default is set before load, so autosync reads false when nothing is stored.
			registrationPreferences.setDefault(PROP_AUTOSYNC, false);
			try {
				// A failed load is logged, and the object is still cached and returned without
				// being loaded again.
				registrationPreferences.load(); 
			} catch (UM_Exception e) {
				Log.getLogger().error("Can not get registration preferences", e);
			}
		}
		
		return  registrationPreferences;   	
	}

	@Override
	public void delete()
	{
		try
		{
			// If the model deletion fails, the method returns and the tree node stays in place.
			m_Server.delete();
		}
		catch(UM_Exception e)
		{
			Log.getLogger().error("Can not delete server" + getName(), e);
			return;
		}
		super.delete();
	}
	
	public DatabaseCommon[] getDatabaseResources()
	{
		Vector<IResource> result = new Vector<IResource>();
		IResource[] elements = getChildren();
		for(int i = 0; i < elements.length; i++)
		{
			// Keeps only children that are DatabaseCommon instances, in child order.
			if(elements[i] instanceof DatabaseCommon)
				result.add(elements[i]);
		}
	
		return result.toArray(new DatabaseCommon[result.size()]);
	}
	
	private boolean findInList(String[] list, String name) {
		Log.getLogger().trace();
		for(int i = 0; i<list.length; i++)
		{
			// Matching ignores case.
			if(list[i].equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
		
	private void getDatabases(IElementCollector collector, IProgressMonitor monitor) {
		Log.getLogger().trace();
		try
		{
			// Databases of every type are fetched, unlike updateDatabases, which handles only
			// MaxDB.
			UM_Databases databases = m_Server.getDatabasesAllTypes();
			UM_Iterator iterator = databases.iterator();
			UM_DatabaseCommon currentDatabase = null;
			while(iterator.hasNext())
			{
				currentDatabase = (UM_DatabaseCommon)iterator.next();
				IResource resDatabase = null;
				// MinDB is tested before MaxDB; any other type becomes a plain DatabaseCommon.
				if(currentDatabase instanceof UM_DatabaseMinDB)
				{
					resDatabase = new DatabaseMinDB((UM_DatabaseMinDB) currentDatabase);
				}
				else if(currentDatabase instanceof UM_DatabaseMaxDB)
				{
					resDatabase = new DatabaseMaxDB((UM_DatabaseMaxDB) currentDatabase);
				}
				else
				{
					resDatabase = new DatabaseCommon(currentDatabase);
				}
				// On a UM_Exception the loop stops; databases already handed over stay.
				if (collector != null) {
					collector.add(resDatabase, monitor);						
				} else {
					addChild(resDatabase);
				}
			}
		}
		catch(UM_Exception e)
		{
			// $JL-EXC$
			Log.getLogger().error("Can not get database", e);
		}
   }
	
	private void removeMyChildren() {
		Log.getLogger().trace();
		removeAllChildren(DatabaseCommon.class);
		removeAllChildren(DatabaseMaxDB.class);
		removeAllChildren(DatabaseMinDB.class);
	}	
	
	public DatabaseCommon addDatabase(String databaseName)
	{
		try
		{
			DatabaseCommon resDatabase = null;
			// Reuses a model database of that name, or creates one, and then reuses or creates the
			// tree child of that name. Returns null after a UM_Exception.
			UM_DatabaseCommon umDatabase = m_Server.getDatabases(databaseName).getFirstDatabase();
			if(umDatabase == null)
				umDatabase = m_Server.addDatabase(databaseName);
			resDatabase = (DatabaseCommon) getChild(databaseName);
			if(resDatabase == null)
			{
				resDatabase = new DatabaseCommon(umDatabase);
				addChild(resDatabase);
			}
			return resDatabase;
		}
		catch(UM_Exception e)
		{
			Log.getLogger().error("Can not add database:" + databaseName, e);
		}
		return null;
	}
	
	public DatabaseMinDB addDatabaseMinDB(String databaseName, boolean isDQE) throws ExceptionResourceUsermanagement
	{
		// Uses an empty port string.
		return addDatabaseMinDB(databaseName, "", isDQE);
	}
	
	public DatabaseMinDB addDatabaseMinDB(String databaseName, String port, boolean isDQE) throws ExceptionResourceUsermanagement
	{
		try
		{
			DatabaseMinDB resDatabase = null;
			UM_DatabaseMinDB umDatabase = (UM_DatabaseMinDB) m_Server.getDatabasesMinDB(databaseName).getFirstDatabase();
			IResource resource = getChild(databaseName);
			
			// Throws code 1 when the model already holds a MinDB of that name, or when a tree
			// child of that name has another type. Otherwise the model entry is created.
			if((umDatabase != null) || ((resource != null) && !(resource instanceof DatabaseMinDB)))
			{
				throw new ExceptionResourceUsermanagement(1);
			}
			else
				umDatabase = m_Server.addDatabaseMinDB(databaseName, port, isDQE);
			
			// resource here is either null or a DatabaseMinDB. An existing DatabaseMinDB child is
			// returned as is, next to the new model entry.
			resDatabase = (DatabaseMinDB) resource;
			if(resDatabase == null)
			{
				resDatabase = new DatabaseMinDB(umDatabase);
				addChild(resDatabase);
			}
			return resDatabase;
		}
		catch(UM_Exception e)
		{
			// Only UM_Exception becomes a null result; ExceptionResourceUsermanagement reaches the
			// caller.
			Log.getLogger().error("Can not add database:" + databaseName, e);
		}
		return null;
	}

	public UM_Object getUMObject() {
		return m_Server;
	}

	public void setUMObject(UM_Object umObject) {
		// Any object that is not a UM_Server throws ClassCastException here.
		m_Server = (UM_Server) umObject;
	}

}
