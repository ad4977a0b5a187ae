/*
 * Finds the resource extensions read by ResourceExtensionReader that apply to a parent resource
 * and creates them as its children. A definition qualifies only if the parent holds no extension
 * with the same ID yet and the definition is enabled for the parent; countResourceExtensions
 * applies just these two tests, while loadResourceExtensions also creates, validates and opens
 * each one.
 */
package com.sap.sdb.tools.resources.base.internal.extensions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceExtension;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.base.internal.debug.Debug;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class ExtensionManager {

	private ResourceExtensionReader resourceExtensionReader = null;


	public ExtensionManager() {
		resourceExtensionReader = new ResourceExtensionReader();
	}


	/**
	 * Can exceed what loadResourceExtensions returns, since a definition may fail to create an
	 * extension or fail validation. For example, with three definitions where one is already
	 * present and one is disabled for the parent, the count is 1.
	 */
	public int countResourceExtensions(IResource parent) {
		int n = 0;
		Iterator i = resourceExtensionReader.getValues().iterator();
		while (i.hasNext()) {
			ResourceExtensionDefinition definition = (ResourceExtensionDefinition)i.next();
			if (! existsResourceExtension(parent, definition.getId())) {
				if (definition.isEnabledFor(parent)) {
					n++;
				}
			}
		}
		return n;
	}


	public int loadResourceExtensions(IResource parent, IElementCollector collector, IProgressMonitor monitor) {
		long millis = System.currentTimeMillis();
		if (Debug.DEBUG_EXTENSIONMANAGER)
			Debug.debug("Loading resource extension for " + parent.getName());

		int n = 0;

		Iterator i = resourceExtensionReader.getValues().iterator();
		while (i.hasNext()) {
			ResourceExtensionDefinition definition = (ResourceExtensionDefinition)i.next();

			if (! existsResourceExtension(parent, definition.getId())) {
				if (definition.isEnabledFor(parent)) {
					// The result is cast to ResourceExtension, so definitions must create that
					// type; a null result is skipped and not counted.
					ResourceExtension extension = (ResourceExtension)definition.createExtension();
					if (extension != null) {
						if (Debug.DEBUG_EXTENSIONMANAGER)
							Debug.debug("  Found: " + definition.getName());

						extension.initialize(definition);
						extension.setName( definition.getName() );

						long millisValidate = System.currentTimeMillis();
						if (extension.validate(parent)) {
							if (Debug.DEBUG_EXTENSIONMANAGER)
								Debug.debugTime("  Validation OK: ", System.currentTimeMillis()-millisValidate);

							// With a collector the extension is handed over for deferred adding;
							// without one it is added to the parent at once. Either way it is
							// opened only after being handed over.
							if (collector != null)
								collector.add(extension, monitor);
							else
								parent.addChild(extension);

							long millisOpen = System.currentTimeMillis();
							extension.open();
							if (Debug.DEBUG_EXTENSIONMANAGER)
								Debug.debugTime("  Opened: ", System.currentTimeMillis()-millisOpen);
							n++;

						} else {
							if (Debug.DEBUG_EXTENSIONMANAGER)
								Debug.debugTime("  Validation NOT OK: ", System.currentTimeMillis()-millisValidate);
						}
					}
				}
			}
		}

		if (Debug.DEBUG_EXTENSIONMANAGER)
			Debug.debugTime("  " + n + " loaded", System.currentTimeMillis()-millis);

		return n;
	}


	private boolean existsResourceExtension(IResource parent, String id) {
		IResourceExtension[] resourceExtensions = parent.getExtensions();
		for (int i=0; i<resourceExtensions.length; i++) {
			if ( ((ResourceExtension)resourceExtensions[i]).getID().equals(id) )
				return true;
		}
		return false;
	}

}
