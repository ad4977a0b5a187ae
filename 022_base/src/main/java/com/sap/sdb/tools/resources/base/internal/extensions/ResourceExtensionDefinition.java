/*
 * Wraps one "resource" configuration element for the reader, with all behaviour inherited from
 * ExtensionDefinition.
 */
package com.sap.sdb.tools.resources.base.internal.extensions;

import com.sap.sdb.tools.core.extensions.ExtensionDefinition;

import org.eclipse.core.runtime.IConfigurationElement;

public class ResourceExtensionDefinition extends ExtensionDefinition {

	public ResourceExtensionDefinition(IConfigurationElement element) {
		super(element);
	}
	
}
