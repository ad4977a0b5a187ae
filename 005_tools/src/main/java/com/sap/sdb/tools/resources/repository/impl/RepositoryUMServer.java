/*
 * A server node in the user-management tree, labelled with the server name and holding the
 * UM_Server. equals matches nodes by name, and the node cannot be deleted or renamed.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.usermanagement.UM_Server;

/**
 * This class represents a server resource in the user management tree.
 */
public class RepositoryUMServer extends Resource {
	/**
	 * The wrapped server; equals compares by its name.
	 */
	private UM_Server mServer;
	/**
	 * Constructor
	 * @param umServer
	 */
	public RepositoryUMServer(UM_Server umServer) {
		// umServer must not be null, since its name becomes the node label.
		super(umServer.getName());
		RepLog.getLogger().trace();

		this.mServer = umServer;
	}
	
	public boolean equals(RepositoryUMServer server)
	{
		RepLog.getLogger().trace();
		
		if (server != null)
		{
			// An overload, not an override of Object.equals. This server's name is compared with
			// the other node's resource name, which its constructor took from its own server.
			// Example: "host1" against a node labelled "host1" gives true.
			if (this.mServer.getName().equals(server.getName()))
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
		return "res://obj16/server";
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
	public UM_Server getServer() {
		RepLog.getLogger().trace();
		return this.mServer;
	}

	/**
	 * @param server
	 */
	public void setServer(UM_Server server) {
		RepLog.getLogger().trace();
		// Only the field changes; the label set at construction is not updated here.
		this.mServer = server;
	}
	
	public boolean canDelete() {
		RepLog.getLogger().trace();
		// Server nodes can be neither deleted nor renamed.
		return false;	
	}
	
	public boolean canRename() {
		RepLog.getLogger().trace();
		return false;	
	}
}
