/*
 * Declares a connection to a database server. It exposes the user management server, database and
 * connection key behind it, and the server, database and user names. Command text goes in through
 * execute and the answer comes back as an IDM_Result. getSubSession opens a further session, and
 * disconnect and dispose are separate calls.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Server;

public interface IDM_Session extends IDM_Object
{

	public abstract UM_Server getUMServer();

	public abstract UM_DatabaseMaxDB getUMDatabase();

	public abstract UM_ConnectionKey getUMConnectionKey();

	public abstract String getServerName();

	public abstract String getDatabaseName();

	public abstract String getUserName();

	public abstract IDM_Version getVersion();

	public abstract IDM_Result execute(String command)
		throws DM_Exception;

	public abstract IDM_Session getSubSession()
		throws DM_Exception;

	public abstract void disconnect();

	public abstract void dispose();

}
