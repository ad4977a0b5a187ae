/*
 * Reads this plug-in's "resources" extension point and turns each "resource" element into a
 * ResourceExtensionDefinition.
 */
package com.sap.sdb.tools.resources.base.internal.extensions;

import com.sap.sdb.tools.core.extensions.ExtensionDefinition;
import com.sap.sdb.tools.core.extensions.ExtensionReader;

import org.eclipse.core.runtime.IConfigurationElement;

public class ResourceExtensionReader extends ExtensionReader {

	private static final String EXTENSION_POINT_ID = "resources";


	private static final String EXTENSION_ELEMENT_RESOURCE = "resource";


	public ResourceExtensionReader() {
		super("com.sap.sdb.tools.resources.base", EXTENSION_POINT_ID);
	}


	/**
	 * Returns null for any other element name, which gives that element no definition.
	 */
	public ExtensionDefinition readElement(IConfigurationElement element) {
		if (element.getName().equals(EXTENSION_ELEMENT_RESOURCE))
			return new ResourceExtensionDefinition(element);
		else
			return null;
	}
	
}
