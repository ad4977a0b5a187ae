/*
 * Ties a configuration element to the structured trace reader kind, adding nothing to the
 * inherited attribute access.
 */
package com.sap.sdb.tools.analysis.trace.model;

import org.eclipse.core.runtime.IConfigurationElement;

public class StructuredTraceReaderExtensionDefinition 
extends ExtensionDefinition {

	public StructuredTraceReaderExtensionDefinition(IConfigurationElement element) {
		super(element);
	}
	
}
