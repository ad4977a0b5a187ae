/*
 * Marks an openAction element from the resourceActions extension point as an open definition,
 * recognized by type in ResourceActionExtension.
 */
package com.sap.sdb.tools.ui.extensions;

import com.sap.sdb.tools.core.extensions.ExtensionDefinition;

import org.eclipse.core.runtime.IConfigurationElement;

public class OpenActionDefinition extends ExtensionDefinition {

    public OpenActionDefinition (IConfigurationElement element) {
        super(element);
    }
    
}
