/*
 * Marks an expandAction element from the resourceActions extension point as an expand definition,
 * recognized by type in ResourceActionExtension.
 */
package com.sap.sdb.tools.ui.extensions;

import com.sap.sdb.tools.core.extensions.ExtensionDefinition;

import org.eclipse.core.runtime.IConfigurationElement;

public class ExpandActionDefinition extends ExtensionDefinition {

    public ExpandActionDefinition(IConfigurationElement element) {
        super(element);
    }

}
