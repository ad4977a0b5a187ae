package com.sap.sdb.tools.analysis.trace.model;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the elements of one extension point on first use; readElement turns each into a
 * definition or skips it by returning null. Outside a running platform there is no extension
 * registry, and the list stays empty.
 */
public abstract class ReaderExtensionReader {

	private String pluginId;
	private String extensionPointId;
	private Collection<ExtensionDefinition> values = null;

	public ReaderExtensionReader(String pluginId, String extensionPointId) {
		this.pluginId = pluginId;
		this.extensionPointId = extensionPointId;
	}

	public abstract ExtensionDefinition readElement(IConfigurationElement element);

	public synchronized Collection<ExtensionDefinition> getValues() {
		if (values == null) {
			values = new ArrayList<ExtensionDefinition>();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry == null)
				return values;
			IConfigurationElement[] elements = registry.getConfigurationElementsFor(pluginId, extensionPointId);
			for (int i = 0; i < elements.length; i++) {
				ExtensionDefinition definition = readElement(elements[i]);
				if (definition != null)
					values.add(definition);
			}
		}
		return values;
	}
}
