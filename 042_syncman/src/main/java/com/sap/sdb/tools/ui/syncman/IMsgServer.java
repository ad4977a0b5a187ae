/*
 * Declares a message server resource. It covers connection control (connect, isConnected,
 * disconnect, close) and sending a string message, with a flag for closing the connection
 * afterwards. It also fetches queue and topic messages as vectors, pushes a unit's content to a
 * client with progress, and updates the server's destinations from a synchronization. It further
 * exposes the server's properties, a user-management object and a class loader.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.syncman.properties.MsgServerProperties;
import com.sap.sdb.tools.usermanagement.UM_Object;

import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMsgServer extends IResource
{
	public static final String VECTOR_RESPOND = "Vector:";

	public com.sap.sdb.tools.usermanagement.UM_Object getUMObject();
	public void setUMObject(com.sap.sdb.tools.usermanagement.UM_Object um_obj);
	public void close();
	public void msgServerDebugOptions();
	public void msgServerStatus();
	public MsgServerProperties getProperties();
	public boolean connect( );
	public boolean isConnected( );
	public void disconnect( );
	public String send( String message, boolean bCloseConnection );
	public Vector getQueueMessages( String des, String azConn, int anz );
	public Vector getTopicMessages( String des, String azConn, int anz );
	public void sendContentToClient(IProgressMonitor monitor, IUnit unit);
	
	/**
	 * update the destinations of the msgServer, which are given in the syncDB
	 * 
	 * @param sync
	 */
	public void updateMsgServerDestinations(ISynchronization sync);
	/**
	 * @return class loader
	 */
	public ClassLoader getMyClassLoader();
	
}
