/*
 * Marks a deleteAction element from the resourceActions extension point as a delete definition,
 * recognized by type in ResourceActionExtension.
 */
package com.sap.sdb.tools.ui.extensions;

import com.sap.sdb.tools.core.extensions.ExtensionDefinition;

import org.eclipse.core.runtime.IConfigurationElement;

public class DeleteActionDefinition extends ExtensionDefinition {

	public DeleteActionDefinition(IConfigurationElement element) {
		super(element);		
	}

}
