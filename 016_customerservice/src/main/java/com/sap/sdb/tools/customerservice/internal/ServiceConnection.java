/*
 * Represents one service connection as a server node named by the connection key, backed by a
 * user-management server object. addServiceDatabase reuses or creates child database nodes.
 * getNewRouter calls a remote function with the key and stored passwords and returns the exported
 * router string, or null when anything fails.
 */
package com.sap.sdb.tools.customerservice.internal;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;
import com.sap.sdb.tools.core.util.DatabaseName;
import com.sap.sdb.tools.customerservice.IServiceConnection;
import com.sap.sdb.tools.customerservice.IServiceConnectionProperties;
import com.sap.sdb.tools.customerservice.IServiceDatabase;
import com.sap.sdb.tools.customerservice.Logger;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Value;

public class ServiceConnection extends Server implements IServiceConnection {
	
	private static final String        VAL_KEY     = "IV_DBKEY";
	private static final String        VAL_PW      = "IV_PW";

	private static final String        VAL_RESULT  = "EV_RSTRING";

	private IServiceConnectionProperties properties;

	public ServiceConnection(IServiceConnectionProperties properties, UM_Server umServer) {
		super(properties.getKey(), umServer);
		this.properties = properties;
	}
	
	public IServiceDatabase addServiceDatabase(String name) throws UM_Exception{
		DatabaseName dbName = new DatabaseName(name);
		// Looking up by the parsed name makes repeated calls with the same input return the
		// existing child instead of adding a duplicate.
		IServiceDatabase database = (IServiceDatabase)getChild(dbName.getName());
		if (null != database){
			return database;
		}
		// Only the database part of the parsed name is registered with the underlying server
		// before it is wrapped as a child node.
		UM_DatabaseMaxDB umDatabase = getServer().addDatabase(new UM_Value(dbName.getDatabaseName()));
		return (IServiceDatabase)addChild(new ServiceDatabase(dbName,umDatabase));
	}

	public String getNewRouter() {
		String router = null;
		JCO.Client client = null;
		try {
			client = JCO.createClient("001", "RFC_USER", "<PASSWORD>", "en", "rfc-host.example", "CID", "PUBLIC");
			client.connect();
			JCO.Repository repository = new JCO.Repository("MYRepository", client);
			IFunctionTemplate template = repository.getFunctionTemplate("/SPN/SCN_DBCON_NEXT_RSTR");
			JCO.Function function = new JCO.Function(template);
		    JCO.ParameterList input = function.getImportParameterList();
		    input.setValue(properties.getKey(),VAL_KEY);
	    	// Each non-null password goes to a numbered parameter, so index 0 fills IV_PW1 and
	    	// index 2 fills IV_PW3; null slots are left unset.
	    	for(int i = 0; i < properties.getPasswords().length; i++) {
	    		if(properties.getPasswords()[i] != null) {
	    			input.setValue(properties.getPasswords()[i],VAL_PW+(i+1));
	    		}
	    	}
			client.execute(function);
			JCO.ParameterList output = function.getExportParameterList();
			router = output.getString(VAL_RESULT);
		} catch (Exception e) {
			// Any failure is logged and router stays null; the finally block still disconnects a
			// client that was created.
			Logger.log(e);
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
		return router;
	}

}
