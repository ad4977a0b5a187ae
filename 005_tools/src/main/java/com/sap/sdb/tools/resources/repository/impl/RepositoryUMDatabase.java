/*
 * A database node under a server in the user-management tree. It is labelled with the database
 * name and holds the server and database objects. equals identifies it by server name plus
 * database name. It cannot be deleted or renamed and offers no detail headers.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Server;

/**
 * This class represents a database resource in the user management tree.
 */
public class RepositoryUMDatabase extends Resource {
	/**
	 * The server the database belongs to; equals compares by its name.
	 */
	private UM_Server mServer;
	private UM_DatabaseMaxDB mDatabase;
	
	/**
	 * Constructor
	 * @param server
	 * @param database
	 */
	public RepositoryUMDatabase(UM_Server server, UM_DatabaseMaxDB database) {
		// database must not be null, since its name becomes the node label.
		super(database.getName());
		RepLog.getLogger().trace();

		this.mServer = server;
		this.mDatabase = database;
	}

	/**
	 * Returns true if the databases are the same
	 * @param database
	 * @return 
	 */
	public boolean equals(RepositoryUMDatabase database)
	{
		RepLog.getLogger().trace();
		
		if (database != null)
		{
			// An overload, not an override of Object.equals. The other node's server name must
			// equal this server's name, and its resource name, which the constructor set from the
			// database name, must equal this database's name. Example: both on "host1" with
			// database "DB1" gives true; the same database name on "host2" gives false.
			if (database.getServer().getName().equals(this.mServer.getName()) &&
				database.getName().equals(this.mDatabase.getName()))
			{
				return true;
			}
			return false;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#finalize()
	 */
	protected void finalize() throws Throwable {
		RepLog.getLogger().trace();
		
		super.finalize();
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getIcon()
	 */
	public String getIcon()
	{
		RepLog.getLogger().trace();		
		return "res://obj16/db";
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getDetailsValue(int)
	 */
	public String getDetailsValue(int columnIndex) {
		// Every column index yields an empty string.
		RepLog.getLogger().trace();
		
		if (columnIndex == 1) {
			return "";
		}
		else if (columnIndex == 2) {
			return "";
		}
		else if (columnIndex == 3)
			return "";
		
		return "";
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#getNamespace()
	 */
	public String getNamespace() {
		RepLog.getLogger().trace();
		return "com.sap.sdb.tools.resources.repository";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResource#getDetailsHeaders()
	 */
	public String[] getDetailsHeaders() {
		RepLog.getLogger().trace();
		// No headers are offered for detail columns.
		return null;
	}

	/**
	 * @return
	 */
	public UM_DatabaseMaxDB getDatabase() {
		RepLog.getLogger().trace();
		return this.mDatabase;
	}

	/**
	 * @param database
	 */
	public void setDatabase(UM_DatabaseMaxDB database) {
		RepLog.getLogger().trace();
		// Only the field changes; the label passed to the superclass at construction is not
		// updated here.
		this.mDatabase = database;
	}

	/**
	 * @return
	 */
	public UM_Server getServer() {
		RepLog.getLogger().trace();
		return mServer;
	}

	/**
	 * @param server
	 */
	public void setServer(UM_Server server) {
		RepLog.getLogger().trace();
		this.mServer = server;
	}
	
	public boolean canDelete() {
		RepLog.getLogger().trace();
		// Database nodes are fixed entries: they can be neither deleted nor renamed.
		return false;	
	}
	
	public boolean canRename() {
		RepLog.getLogger().trace();
		return false;	
	}
}
