/*
 * Marker extension type for service connections; declares no members.
 */
package com.sap.sdb.tools.customerservice;

import com.sap.sdb.tools.resources.base.IResourceExtension;

public interface IServiceConnections extends IResourceExtension {
	
}
