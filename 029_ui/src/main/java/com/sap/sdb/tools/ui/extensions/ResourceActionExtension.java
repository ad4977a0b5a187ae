/*
 * Reads the resourceActions extension point of the com.sap.sdb.tools.ui plug-in and turns
 * contributed elements into typed action definitions. readElement maps each element name to one of
 * five definition classes. The lookup methods scan the definitions from getValues(), keeping only
 * those of the requested class whose isEnabledFor accepts the resource. The open, delete, expand
 * and collapse lookups return the first match in iteration order, or null. The refresh lookup
 * collects every match into an array, which is empty rather than null when nothing matches.
 */
package com.sap.sdb.tools.ui.extensions;

import com.sap.sdb.tools.core.extensions.ExtensionDefinition;
import com.sap.sdb.tools.core.extensions.ExtensionReader;
import com.sap.sdb.tools.resources.base.IResource;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;

public class ResourceActionExtension extends ExtensionReader {
	
	/**
	 * Extension point id, passed with the plug-in id to the superclass constructor.
	 */
	private static final String EXTENSION_POINT = "resourceActions";
	/**
	 * Element names matched exactly and case-sensitively in readElement; each one selects a single
	 * definition class.
	 */
	private static final String EXTENSION_ELEMENT_OPEN_ACTION = "openAction";
	private static final String EXTENSION_ELEMENT_DELETE_ACTION = "deleteAction";
	private static final String EXTENSION_ELEMENT_REFRESH_ACTION = "refreshAction";
	private static final String EXTENSION_ELEMENT_EXPAND_ACTION = "expandAction";
	private static final String EXTENSION_ELEMENT_COLLAPSE_ACTION = "collapseAction";
	
	/**
	 * Binds this reader to the resourceActions point of the com.sap.sdb.tools.ui plug-in.
	 */
	public ResourceActionExtension() {
		super("com.sap.sdb.tools.ui", EXTENSION_POINT);
	}
	
	/**
	 * Returns the first open definition enabled for the resource, so when several contributions
	 * match, the iteration order of getValues() decides which one wins. Callers must handle null,
	 * which means no open action applies.
	 */
	public OpenActionDefinition getOpenActionDefinitionsForResource(IResource resource) {
		@SuppressWarnings({ "rawtypes" })
        Iterator i = getValues().iterator();
		
		while (i.hasNext()) {
			// The instanceof test comes before isEnabledFor, so definitions of other kinds are
			// never asked about this resource.
			ExtensionDefinition definition = (ExtensionDefinition)i.next();
			if (definition instanceof OpenActionDefinition && definition.isEnabledFor(resource)) {
				return (OpenActionDefinition)definition;
			}
		}
		return null;
	}

	/**
	 * Uses the same first-match rule as the open lookup, applied to delete definitions; returns
	 * null when none is enabled.
	 */
	public DeleteActionDefinition getDeleteActionDefinitionsForResource(IResource resource) {
        @SuppressWarnings({ "rawtypes" })
        Iterator i = getValues().iterator();
        
        while (i.hasNext()) {
            ExtensionDefinition definition = (ExtensionDefinition)i.next();
            if (definition instanceof DeleteActionDefinition && definition.isEnabledFor(resource)) {
                return (DeleteActionDefinition)definition;
            }
        }
        return null;
	}

	/**
	 * Unlike the other lookups, this gathers every enabled refresh definition, so several
	 * contributions can act on one resource. For example, three matching refreshAction elements
	 * give an array of length three, and none gives length zero.
	 */
	public RefreshActionDefinition[] getRefreshActionDefinitionsForResource(IResource resource) {
        ArrayList<ExtensionDefinition> list = new ArrayList<ExtensionDefinition>();
	    
        @SuppressWarnings({ "rawtypes" })
        Iterator i = getValues().iterator();
        
        while (i.hasNext()) {
            ExtensionDefinition definition = (ExtensionDefinition)i.next();
            if (definition instanceof RefreshActionDefinition && definition.isEnabledFor(resource)) {
                list.add(definition);
            } 
        }
        // The list holds only RefreshActionDefinition instances because of the instanceof filter,
        // so copying into the typed array cannot fail on element type.
        return list.toArray(new RefreshActionDefinition[list.size()]);
    }
	
	/**
	 * Uses the same first-match rule as the open lookup, applied to expand definitions; returns
	 * null when none is enabled.
	 */
	public ExpandActionDefinition getExpandActionDefinitionsForResource(IResource resource) {
        @SuppressWarnings({ "rawtypes" })
        Iterator i = getValues().iterator();
        
        while (i.hasNext()) {
            ExtensionDefinition definition = (ExtensionDefinition)i.next();
            if (definition instanceof ExpandActionDefinition && definition.isEnabledFor(resource)) {
                return (ExpandActionDefinition)definition;
            }
        }
        return null;
	}
	
	/**
	 * Uses the same first-match rule as the open lookup, applied to collapse definitions; returns
	 * null when none is enabled.
	 */
	public CollapseActionDefinition getCollapseActionDefinitionsForResource(IResource resource) {
        @SuppressWarnings({ "rawtypes" })
        Iterator i = getValues().iterator();
        
        while (i.hasNext()) {
            ExtensionDefinition definition = (ExtensionDefinition)i.next();
            if (definition instanceof CollapseActionDefinition && definition.isEnabledFor(resource)) {
                return (CollapseActionDefinition)definition;
            }
        }
        return null;
	}	
	
	/**
	 * Builds the definition by exact element name; any other name returns null, so such an element
	 * never becomes one of the five types the lookups search for.
	 */
	public ExtensionDefinition readElement(IConfigurationElement element) {
		if (element.getName().equals(EXTENSION_ELEMENT_OPEN_ACTION)) { 
			return new OpenActionDefinition(element);
		} else if (element.getName().equals(EXTENSION_ELEMENT_DELETE_ACTION)) {
            return new DeleteActionDefinition(element);
        } else if (element.getName().equals(EXTENSION_ELEMENT_REFRESH_ACTION)) {
            return new RefreshActionDefinition(element);
        } else if (element.getName().equals(EXTENSION_ELEMENT_EXPAND_ACTION)) {
            return new ExpandActionDefinition(element);
        } else if (element.getName().equals(EXTENSION_ELEMENT_COLLAPSE_ACTION)) {
            return new CollapseActionDefinition(element);
        } 
		return null;
	}

}
