/*
 * Represents a file in a locally connected repository and supplies its detail columns, property
 * descriptors and equality. Detail values are read from the file's descriptor, with failures
 * turned into logged messages and a fixed error string. Two files are equal when their paths
 * match, and an editor input counts as equal when it exposes a matching repository file through a
 * getRepositoryFile method found by reflection.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class RepositoryLocalFile extends RepositoryFile {

	public RepositoryLocalFile(IJrsFile file, String repbasepath) throws JrsResourceNotFoundException, JrsInternalException,
			JrsSystemException, JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		super(file, repbasepath);
	}

	public RepositoryLocalFile(IJrsFile file, String name, String repbasepath) throws JrsResourceNotFoundException,
			JrsInternalException {
		super(file, name, repbasepath);
	}

	public String[] getDetailsHeaders() {
		RepLog.getLogger().trace();
		return DETAIL_HEADER_LOCAL;
	}

	/**
	 * Column 0 is the name, 1 the size, 2 the content type, 3 the modification date and 4 the
	 * location; any repository error on the way is logged and shown as a fixed error text.
	 */
	public String getDetailsValue(int columnIndex) {
		RepLog.getLogger().trace();
		try {
			switch (columnIndex) {
			case 0:
				return getName();
			case 1:
				try {
					// The content length arrives as a string; lengths below 1024 are shown as
					// bytes, e.g. 900 gives "900 Bytes".
					long length = Long.parseLong(file.getDescriptor(false).getContentLength());
					if (length < 1024)
						return length + " Bytes";
					else {
						// Larger sizes are rounded up to whole kilobytes: 1500 / 1024.0 = 1.46,
						// ceil gives 2, shown as "2 KB"; exactly 2048 stays "2 KB".
						length = Math.round(Math.ceil(length / 1024.0));
						return length + " KB";
					}
				} catch (NumberFormatException e) {
					RepLog.getLogger().error("Could not get details for '" + getPath() + "'.", e);
					// A non-numeric length is logged and shown as the raw string.
					return file.getDescriptor(false).getContentLength().toString();
				}
			case 2:
				return file.getDescriptor(false).getContentType();
			case 3:
				// A missing modification date falls through to the break and the column shows an
				// empty string.
				try {
					return file.getDescriptor(false).getLastModified().toString();
				} catch (JrsResourceNotFoundException e) {
					// no modification date available, show an empty value
				}
				break;
			case 4:
				// For a file-system-backed container the physical path is built from the container
				// root path plus the file URL past the root collection URL, keeping that URL's
				// last character; with a root URL "/root/" (6 characters) and a file URL
				// "/root/a.txt", substring(5) gives "/a.txt". Other containers show the repository
				// path.
				if (this.getContainerDescriptor().getBaseUrl().startsWith("file://file")) {
					/* physical path of a file inside a file repository */
					String physicalLocation = this.getContainerDescriptor().getRootPath();
					physicalLocation += file.getInternalResourceURL().substring(this.getContainerDescriptor().getRootCollection().getInternalResourceURL().length()-1);
					return physicalLocation;
				}
				else
					return getPath();
			}
		} catch (JrsSystemException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsInternalException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsResourceNotFoundException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsContainerCreationFailedException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. (" + e.getMessage() + ")", e);
			return "Error retrieving Property";
		}
		// Reached for a missing modification date and for any column index outside 0 to 4.
		return "";
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptorsLocal;
	}

	/**
	 * Equality rests only on the path string, so two objects for the same repository path compare
	 * equal whatever their other state.
	 */
	public boolean equals(Object obj) {
		RepLog.getLogger().trace();
		if (obj instanceof RepositoryFile) {
			RepositoryFile file = (RepositoryFile) obj;
			if (this.getPath().equals(file.getPath()))
				return true;
			return false;

		} else if (obj instanceof IEditorInput) {
			try {
				// Editor inputs share no common type here, so a public no-argument
				// getRepositoryFile method is looked up by name; an input without it, or whose
				// call fails, is logged and treated as unequal.
				Method getRepositoryFileMethod = obj.getClass().getMethod("getRepositoryFile", (Class[]) null);
				RepositoryFile file = (RepositoryFile) getRepositoryFileMethod.invoke(obj, (Object[]) null);
				if (file == null)
					return false;
				if (!this.getPath().equals(file.getPath()))
					return false;
				return true;
			} catch (NoSuchMethodException e) {
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e);
				return false;
			} catch (InvocationTargetException e) {
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e);
				return false;
			} catch (IllegalAccessException e) {
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e);
				return false;
			}
		}
		
		// Any other object, including null, is never equal.
		return false;
	}
}
