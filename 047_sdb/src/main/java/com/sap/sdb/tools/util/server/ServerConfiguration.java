package com.sap.sdb.tools.util.server;

import com.sap.sdb.tools.util.xml.ElementNode;
import com.sap.sdb.tools.util.xml.XMLException;

import java.util.Iterator;

/**
 * Reads the server configuration from the root node of an XML
 * configuration document.
 */

public class ServerConfiguration {

	/**
	 * The node which contains the server Configuration.
	 */
	private ElementNode myServerNode = null;
	/**
	 * The node which contains the current service.
	 */
	private ElementNode myServiceNode = null;
	/**
	 * The iterator for running through all service configurations.
	 */
	private Iterator myServicesIterator = null;

	/**
	 * Constructs a new server configuration for the given root node.
	 * @param	p_rootNode	The root node of the configuration document.
	 * @throws	XMLException	in case of error in the
	 * configuration document.
	 */
	public ServerConfiguration(ElementNode p_rootNode) throws XMLException {
		// Check the tag of the root node
		if (!p_rootNode.getName().equalsIgnoreCase("ServerConfiguration"))
			throw new XMLException("No root node <ServerConfiguration>");
		// Get the iterator through the root node
		Iterator iter = p_rootNode.getElementIterator();
		// While there are more nodes within the root node
		while (iter.hasNext()) {
			// Get the next node in the root node
			ElementNode node = (ElementNode)iter.next();
			// Get the node's tag
			String tagName = node.getName();
			// Is it the <Server> node or the <Services> node
			if (tagName.equalsIgnoreCase("server")) {
				// Tags are compared case-insensitively; a second <Server> or <Services> and any
				// other tag are rejected.
				if (myServerNode != null)
					throw new XMLException("Double <Server> tag.");
				myServerNode = node;
			} else if (tagName.equalsIgnoreCase("services")) {
				if (myServicesIterator != null)
					throw new XMLException("Double <Services> tag.");
				// Only an iterator is kept, so the services can be walked once.
				myServicesIterator = node.getElementIterator();
			} else
				throw new XMLException("Unknown tag <" + tagName + ">.");
		}
	}

	/**
	 * Returns the name of the server.
	 * @return	The server name as string.
	 * @throws	XMLException	If the attribute doesn't exist.
	 */
	public String getName() throws XMLException {
		// The getters on the server node require that the document contained a <Server> element.
		return myServerNode.checkAttribute("name");
	}

	/**
	 * Returns the maximum connections for the server. If none are set the default 10 is returned.
	 * @return	The number of max connections to the server.
	 */
	public int getMaxConnections() {
		// Get the string which contains the max connections
		String maxConnections = myServerNode.getAttribute("maxconnections");
		// Is there such an attribute with the max connections
		if (maxConnections != null)
			return Integer.parseInt(maxConnections);
		else
			return 10;
	}

	/**
	 * Returns the admin password for the server.
	 * @return	The admin password as string.
	 * @throws	XMLException	if the attribute doesn't exist.
	 */
	public String getAdminPassword() throws XMLException {
		return myServerNode.checkAttribute("adminpassword");
	}

	/**
	 * Returns the admin port for the server.
	 * @return	The port number.
	 * @throws	java.lang.NumberFormatException	if the port is not a number.
	 * @throws	XMLException					if the attribute doesn't exist.
	 */
	public int getAdminPort() throws NumberFormatException, XMLException {
		// A non-numeric value throws NumberFormatException, which is unchecked.
		return Integer.parseInt(myServerNode.checkAttribute("adminport"));
	}

	/**
	 * Returns the name (incl. file extension) of the protocol file.
	 * @return	The name of the protocol file as string.
	 */
	public String getLogFile() throws XMLException {
		// Read with getAttribute, which gives null when the attribute is absent, as the null check
		// in getMaxConnections relies on.
		return myServerNode.getAttribute("logfile");
	}

	/**
	 * Advances the configuration pointer to the next service. returns <code>true</code> if
	 * there is another service.
	 * @return	<code>true</code>if there was another service; <code>false</code> otherwise.
	 * @throws	XMLException	in case of configuration error.
	 */
	public boolean nextService() throws XMLException {
		// If there is no iterator through the service nodes
		if (myServicesIterator == null)
			return false;
		// Does the iterator have more services
		boolean returnValue = myServicesIterator.hasNext();
		// If there was another service
		if (returnValue) {
			// Get (and cast) the next node in the root node
			myServiceNode = (ElementNode)myServicesIterator.next();
			// Check the tag
			if (!myServiceNode.getName().equalsIgnoreCase("service"))
				throw new XMLException("Wrong node within <SERVICES> section: <" + myServiceNode.getName() + ">");
		}
		// Without a <Services> section this is false at once, so a server with only the admin
		// service is valid.
		return returnValue;
	}

	/**
	 * Returns the name of the service.
	 * @return	The name of the service handler class as string.
	 * @throws	XMLException	if the service handler class cannot be read.
	 */
	public String getServiceClass() throws XMLException {
		// Valid only after nextService() has returned true.
		return myServiceNode.checkAttribute("class");
	}

	/**
	 * Returns the service's port.
	 * @return	The port.
	 * @throws	java.lang.NumberFormatException	if the port is not a number.
	 * @throws	XMLException					if the service's port cannot be read.
	 */
	public int getServicePort() throws NumberFormatException, XMLException {
		return Integer.parseInt(myServiceNode.checkAttribute("port"));
	}

	/**
	 * Returns the service's private configuration.
	 * @return	The name of the service configuration file as string.
	 */
	public String getServiceConfigFile() throws XMLException {
		// May be null when the service has no config attribute; the value is passed to
		// Service.open as is.
		return myServiceNode.getAttribute("config");
	}

}
