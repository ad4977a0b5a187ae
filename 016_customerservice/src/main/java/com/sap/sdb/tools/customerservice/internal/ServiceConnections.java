/*
 * Builds the service-connection children of a landscape node. For each stored set of connection
 * properties, fetchDeferredChildren finds or creates a matching user-management server inside a
 * dedicated folder object of the landscape. It wraps that server as a ServiceConnection with one
 * router-prefixed database child and hands the connection to the collector. The folder and the
 * servers are looked up by name first and created only when absent, so repeated fetches reuse
 * existing objects.
 */
package com.sap.sdb.tools.customerservice.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.customerservice.CustomerServicePlugin;
import com.sap.sdb.tools.customerservice.IServiceConnection;
import com.sap.sdb.tools.customerservice.IServiceConnectionProperties;
import com.sap.sdb.tools.customerservice.IServiceConnections;
import com.sap.sdb.tools.customerservice.Logger;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Objects;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class ServiceConnections extends ResourceExtension implements IServiceConnections {
	
	private static final String    UM_NAME_SERVICE_CONNECTIONS = "com.sap.sdb.tools.serviceconnections";

	public boolean validate(IResource parent) {
		return false;
	}

	public void open() {
	}

	public void close() {
	}

	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		try {
			IServiceConnectionProperties properties[] = CustomerServicePlugin.getServiceConnectionProperties();
			for(int i = 0; i < properties.length; i++) {
				UM_Server umServer = getUMServer(properties[i]);
				// A null server, returned when the parent landscape has no user-management
				// landscape, ends the loop, so later entries are not added either.
				if(umServer == null) {
					break;
				}
				IServiceConnection connection = new ServiceConnection(properties[i],umServer);
				// The child name joins ROUTER_SERVER_KEY, a colon and the stored database name; a
				// database named DB1 gives "<Router>:DB1".
				connection.addServiceDatabase(ServiceConnection.ROUTER_SERVER_KEY+":"+properties[i].getDatabaseName());
				collector.add(connection,monitor);
			}
		} catch (UM_Exception e) {
			// A user-management error stops the loop, and connections already added stay in the
			// collector.
			Logger.log(e);
		}
		// done is signalled even after an error, before the superclass fetch runs.
		collector.done();
		super.fetchDeferredChildren(collector, monitor);
	}

	public void refresh() {
		super.refresh();
	}

	public boolean canRefresh() {
		return true;
	}

	public boolean isDeferredChildren() {
		return true;
	}

	public String getIcon() {
		return "res://obj16/folder";
	}

	public String getNamespace() {
		return "com.sap.sdb.tools.customerservice";
	}
	
	private UM_Object getUMServiceConnections() throws UM_Exception {
		// This cast requires the parent to be a Landscape.
		UM_Landscape umLandscape = ((Landscape)getParent()).getLandscape();
		if(umLandscape == null) {
			return null;
		}
		UM_Object umFolder = null;
		UM_Objects umObjects = umLandscape.getObjects(
				CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("folder"),
				new UM_ValueFilter(UM_NAME_SERVICE_CONNECTIONS));
		// The first folder matching the name wins; a missing folder is created, so later calls
		// find it.
		if(umObjects.getSize() > 0) {
			umFolder = umObjects.getFirstObject();
		} else {
			umFolder = umLandscape.addObject(
					CorePlugin.getCoreUser().getUserManagement().getObjectTypeId("folder"),
					new UM_Value(UM_NAME_SERVICE_CONNECTIONS));
		}
		return umFolder;
	}

	private UM_Server getUMServer(IServiceConnectionProperties serviceConnectionProperties) throws UM_Exception {
		UM_Server umServer = null;
		UM_Object umServiceConnections = getUMServiceConnections();
		if(umServiceConnections == null) {
			return null;
		}
		// Servers are matched by connection key, so a key that is already stored reuses its
		// existing server object instead of adding another.
		UM_Objects umObjects = umServiceConnections.getObjects("UM_SERVER", new UM_ValueFilter(serviceConnectionProperties.getKey()));
		if(umObjects.getSize() > 0) {
			umServer = (UM_Server)umObjects.getFirstObject();
		} else {
			umServer = (UM_Server)umServiceConnections.addObject("UM_SERVER", new UM_Value(serviceConnectionProperties.getKey()));
		}
		return umServer;
	}

}
