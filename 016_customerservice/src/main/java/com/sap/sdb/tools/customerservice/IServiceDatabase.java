/*
 * Marker type for MaxDB databases reached through service connections.
 */
package com.sap.sdb.tools.customerservice;

import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;

public interface IServiceDatabase extends IDatabaseMaxDB {
	
}
