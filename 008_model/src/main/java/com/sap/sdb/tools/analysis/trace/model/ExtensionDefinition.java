/*
 * Wraps one Eclipse configuration element from the extension registry. Each call reads the name,
 * class or traceType attribute straight from that element, or builds the object its class
 * attribute names.
 */
package com.sap.sdb.tools.analysis.trace.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public abstract class ExtensionDefinition {
	
	IConfigurationElement element = null;

	public static final String ATTR_NAME = "name";
	public static final String ATTR_CLASS = "class";
	private static final String ATTR_TRACE_TYPE ="traceType";

	public ExtensionDefinition(IConfigurationElement element) {
		this.element = element;
	}

	public String getName() {
		return element.getAttribute(ATTR_NAME);
	}

	public String getClassName() {
		return element.getAttribute(ATTR_CLASS);
	}

	/**
	 * Asks the platform to instantiate the class named by the class attribute. A CoreException is
	 * printed and becomes a null return, so callers must check for null.
	 */
	public Object createExtension() {
		try {
			return element.createExecutableExtension(ATTR_CLASS);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getTraceType() {
		return element.getAttribute(ATTR_TRACE_TYPE);
	}


}
