/*
 * Marks a refreshAction element from the resourceActions extension point as a refresh definition,
 * recognized by type in ResourceActionExtension.
 */
package com.sap.sdb.tools.ui.extensions;

import com.sap.sdb.tools.core.extensions.ExtensionDefinition;

import org.eclipse.core.runtime.IConfigurationElement;

public class RefreshActionDefinition extends ExtensionDefinition {

    public RefreshActionDefinition (IConfigurationElement element) {
        super(element);
    }

}
