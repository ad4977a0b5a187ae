package com.sap.sdb.tools.util.jface;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

public class Utilities {

	private static ImageRegistry sImageRegistry;
	private static Clipboard sClipboard;
	
	/**
	 * Returns a new image descriptor created from a file.
	 * @param	p_name	The name of the file containing the image.
	 * @return  The new image descriptor.
	 */
	public static ImageDescriptor newImageDescriptor(String p_name) {
		try {
			// A relative name is resolved against "file:./", i.e. the process's current working
			// directory.
			return ImageDescriptor.createFromURL(new java.net.URL(
				new java.net.URL("file:./"), p_name));
		} catch (java.net.MalformedURLException e) {
			// Wraps the checked exception so callers need no throws clause.
			throw new RuntimeException("Malformed URL",e);
		}
	}

	/**
	 * Returns a new image descriptor created from a given base URL and the name of a file.
	 * @param	p_baseURL	Base URL for the image.
	 * @param	p_name	Name of the file containing the image.
	 * @return  The new image descriptor.
	 */
	public static ImageDescriptor newImageDescriptor(java.net.URL p_baseURL, String p_name) {
		try {
			return ImageDescriptor.createFromURL(new java.net.URL(p_baseURL, p_name));
		} catch (java.net.MalformedURLException e) {
			throw new RuntimeException("Malformed URL", e);
		}
	}
	
	public static ImageRegistry getImageRegistry() {
		// Created on the first call and shared by all later callers.
		if (sImageRegistry == null)
			sImageRegistry = new ImageRegistry();
		return sImageRegistry;
	}

	public static Clipboard getClipboard() {
		if (sClipboard == null)
			sClipboard = new Clipboard(Display.getCurrent());
		return sClipboard;
	}
}
