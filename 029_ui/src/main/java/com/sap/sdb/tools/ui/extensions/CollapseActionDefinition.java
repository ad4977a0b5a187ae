/*
 * Marks a collapseAction element from the resourceActions extension point as a collapse
 * definition, recognized by type in ResourceActionExtension.
 */
package com.sap.sdb.tools.ui.extensions;

import com.sap.sdb.tools.core.extensions.ExtensionDefinition;

import org.eclipse.core.runtime.IConfigurationElement;

public class CollapseActionDefinition extends ExtensionDefinition {

    public CollapseActionDefinition(IConfigurationElement element) {
        super(element);
    }

}
