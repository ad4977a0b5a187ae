/*
 * Wraps one IJrsFile so that a repository file can act as a browsable resource, an Eclipse editor
 * input and an action filter. Reads and writes of content go straight to the wrapped file. Checked
 * repository exceptions are turned into JrsInternalException, CoreException, logged fallback text
 * or booleans, depending on the caller. The wrapped handle is the shared state: rename replaces
 * it, while copy and move use the target's handle. Equality follows the resource path, and the
 * Eclipse full path follows the internal resource URL.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsResourceExistsException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoFileException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsResourcesEqualException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.repository.IRepositoryFile;
import com.sap.sdb.tools.resources.repository.RepositoryResourcesPlugin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class RepositoryFile extends RepositoryResource implements IRepositoryFile, IActionFilter, IEditorInput {

	/**
	 * The wrapped repository handle. rename replaces it with the handle that the rename returns,
	 * and copy and move read the target's field directly.
	 */
	protected IJrsFile file;

	/**
	 * Uses the file's own name, whereas the second constructor takes the name from the caller.
	 */
	protected RepositoryFile(IJrsFile file, String repbasepath) throws JrsResourceNotFoundException,
	JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		super(file.getName(), file, repbasepath);
		this.file = file;
	}

	protected RepositoryFile(IJrsFile file, String name, String repbasepath) throws JrsResourceNotFoundException, JrsInternalException {
		super(name, file, repbasepath);
		this.file = file;
	}
	
	/**
	 * Returns the file's internal resource URL, which getFullPath turns into an Eclipse path.
	 */
	public String getInternalPath() {
		RepLog.getLogger().trace();
		return file.getInternalResourceURL();
	}

	@Override
	public String getIcon() {
		RepLog.getLogger().trace();
		// Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name
		// is used. For example, "run.sdblogx" yields "sdblogx" and the XML icon, while "readme"
		// falls through to the plain file icon.
		String caseextension = getName().substring(getName().lastIndexOf(".") + 1);
		if(caseextension.equals("sdblogx")) {
			return "res://obj16/file_xml";
		} else if(caseextension.equals("sdbblf")) {
			return "res://obj16/file_bin";
		}
		return "res://obj16/file";
	}

	public int getCategory() {
		return 1200;
	}

	public boolean canCopy() {
		RepLog.getLogger().trace();
		return true;
	}
	public boolean canCut() {
		RepLog.getLogger().trace();
		return true;
	}

	public boolean canDrag() {
		RepLog.getLogger().trace();
		return true;
	}

	public boolean canDelete() {
		RepLog.getLogger().trace();
		return true;
	}

	public boolean canRefresh() {
		RepLog.getLogger().trace();
		return true;
	}

	@Override
	public String getNamespace() {
		RepLog.getLogger().trace();
		return RepositoryResourcesPlugin.PLUGIN_ID;
	}

	/**
	 * Reads the display name from the descriptor fetched with false; rename and copy fetch it
	 * again with true afterwards.
	 */
	public String getDisplayName() throws JrsInternalException, JrsResourceNotFoundException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		return file.getDescriptor(false).getDisplayname();
	}

	public InputStream getContent() throws JrsInternalException, JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		try {
			return file.readFile();
		} catch (JrsResourceNoFileException e) {
			RepLog.getLogger().error("Could not get content for '" + getPath() + "'.", e );
			throw new JrsInternalException(e.getMessage());
		}
	}

	/**
	 * Performs the same write as save with the same no-file mapping; both pass null as the last
	 * writeFile argument.
	 */
	public void setContent(String contenttype, InputStream content) throws JrsInternalException, JrsResourceNotFoundException, JrsMissingParentException, JrsResourceLockedException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		try {
			file.writeFile(contenttype, content, null);
		} catch (JrsResourceNoFileException e) {
			RepLog.getLogger().error("Could not set content for '" + getPath() + "'.", e);
			throw new JrsInternalException(e.getMessage());
		}
	}

	public String getContentType() throws JrsInternalException, JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		try {
			return file.getDescriptor(false).getContentType();
		} catch (JrsSystemException e) {
			RepLog.getLogger().error("Could not get content type for '" + getPath() + "'.", e);					
			throw new JrsInternalException(e.getMessage());
		}
	}

	/**
	 * Answers only the two attribute names used by the repository UI and returns false for any
	 * other name.
	 */
	public boolean testAttribute(Object target, String name, String value) {
		RepLog.getLogger().trace();
		if (name.equals("com.sap.sdb.tools.ui.repository.ResourceIsLocked")) {
			// Matches "true" only when the file is locked and holds at least one lock token, and
			// matches "false" only when it is unlocked. A locked file with no tokens matches
			// neither value. Any exception while asking makes the filter match.
			try {
				if ( (this.file.isLocked() && value.equals("true")) && !this.file.getLockTokens().isEmpty() ) return true;
				if ( !this.file.isLocked() && value.equals("false") ) return true;
				return false;
			} catch (Exception e) {
				return true;
			}
		} else if (name.equals("com.sap.sdb.tools.ui.repository.ContentType")) {
			try {
				// Matches first when the content type ends with the value, for example "text/xml"
				// against "xml". Otherwise a plain-text type still matches when the name ends in
				// ".sql".
				if (value != null && this.file.getDescriptor(false).getContentType().endsWith(value)) return true;	
				// A name without a dot makes substring(-1) throw, and the catch below turns that
				// into false.
				String extension = this.file.getName().substring(this.file.getName().lastIndexOf('.'));
				
				if (value != null && (this.file.getDescriptor(false).getContentType().equals("text/plain") || this.file.getDescriptor(false).getContentType().equals("plain/text")) && extension != null && extension.equals(".sql")) return true;
				return false;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Writes exactly as setContent does; only the logged message differs.
	 */
	public void save(String contenttype, InputStream content) throws JrsInternalException, JrsResourceNotFoundException, JrsResourceLockedException, JrsMissingParentException, JrsAncestorLockedException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		try {
			file.writeFile(contenttype, content, null);
		} catch (JrsResourceNoFileException e) {
			RepLog.getLogger().error("Could not save '" + getPath() + "'.", e);
			throw new JrsInternalException(e.getMessage());
		}
	}

	public String[] getDetailsHeaders() {
		RepLog.getLogger().trace();
		return DETAIL_HEADER;
	}

	/**
	 * Columns are 0 name, 1 size, 2 content type and 3 last-modified date; any other index gives
	 * an empty string.
	 */
	@Override
	public String getDetailsValue(int column) {
		RepLog.getLogger().trace();
		RepLog.getLogger().trace();
		try {
			switch (column) {
			case 0: // column.Name
				return getName();
			case 1: // column.Size:
				try {
					// Sizes under 1024 show in bytes. Larger ones are divided by 1024 and rounded
					// up, so 1500 bytes gives 1.46 and shows "2 KB", and exactly 1024 shows "1
					// KB".
					long cl = Long.parseLong(file.getDescriptor(false).getContentLength());
					if (cl < 1024) {
						return cl + " Bytes";
					} else {
						cl = Math.round(Math.ceil(cl / 1024.0));
						return cl + " KB";
					}
				} catch (NumberFormatException e) {
					RepLog.getLogger().error("Could not get details for '" + getPath() + "'.", e);
					return file.getDescriptor(false).getContentLength().toString();
				}
			case 2: // column.Type:
				return file.getDescriptor(false).getContentType();
			case 3: // column.DateModified:
				try {
					return file.getDescriptor(false).getLastModified().toString();
				} catch (JrsResourceNotFoundException e) {}
			default: // column.EmptyString:
				return "";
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
		}
	}

	public boolean existsFile() throws JrsInternalException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		return file.exists();
	}

	public void deleteFile() throws JrsResourceLockedException, JrsResourceNotFoundException, JrsInternalException, JrsAncestorLockedException, JrsMalformedURLException, JrsMultiStatusException,
	JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		file.delete(null);
	}

	public void rename(String alias, String targeturl) throws JrsResourceExistsException, JrsResourceLockedException, JrsResourcesEqualException, JrsAncestorLockedException,
	JrsResourceNotFoundException, JrsContainerNotFoundException, JrsMissingParentException, JrsMultiStatusException, JrsInternalException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		// rename returns a new handle for the renamed resource. Storing it keeps later calls
		// pointed at the new location, and the descriptor is then fetched again with true.
		file = (IJrsFile)file.rename(alias, targeturl, false, null, null);
		file.getDescriptor(true);
	}

	public void copy(RepositoryFile target, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException,
	JrsResourceNotFoundException, JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		// Copies this file onto the target's wrapped handle, then fetches this file's descriptor
		// again with true.
		file.copy(target.file, overwrite, "infinity", null); // $NON-NLS-1$
		file.getDescriptor(true);
	}

	public void copy(String alias, String targeturl, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException,
	JrsResourceNotFoundException, JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		file.copy(alias, targeturl, overwrite, "infinity", null); // $NON-NLS-1$
		file.getDescriptor(true);
	}

	/**
	 * Unlike copy and rename, move neither fetches the descriptor again nor replaces the wrapped
	 * handle.
	 */
	public void move(RepositoryFile target, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException,
	JrsResourceNotFoundException, JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		file.move(target.file, overwrite, null, null);
	}

	public void move(String alias, String targeturl, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException,
	JrsResourceNotFoundException, JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		file.move(alias, targeturl, overwrite, null, null);
	}

	/**
	 * Always returns the generic file image, unlike getIcon, which picks an icon by extension.
	 */
	public ImageDescriptor getImageDescriptor() {
		RepLog.getLogger().trace();
		return RepositoryResourcesPlugin.getImageDescriptor("obj16/file");
	}

	/**
	 * Returning null tells Eclipse that this editor input cannot be persisted.
	 */
	public IPersistableElement getPersistable() {
		RepLog.getLogger().trace();
		return null;
	}

	public String getToolTipText() {
		RepLog.getLogger().trace();
		return getPath();
	}

	/**
	 * Existence failures are logged. Internal and malformed-URL errors report false, while an
	 * authorization error reports true.
	 */
	public boolean exists() {
		RepLog.getLogger().trace();
		try {
			return existsFile();
		} catch (JrsInternalException e) {
			RepLog.getLogger().error("Could not check existence of '" + getPath() + "'.", e );
			return false;
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error("Could not check existence of '" + getPath() + "'.", e);
			return false;
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error("Could not check existence of '" + getPath() + "'.", e);
			return true;
		}
	}

	@Override
	public boolean equals(Object o) {
		RepLog.getLogger().trace();
		// Two repository files are equal when their paths match, whatever handle each one wraps.
		if (o instanceof RepositoryFile) {
			RepositoryFile file = (RepositoryFile) o;
			if (!this.getPath().equals(file.getPath())) return false;
			return true;
		} else if (o instanceof IEditorInput) {
			try {
				Method getRepositoryFileMethod = o.getClass().getMethod("getRepositoryFile", (Class[]) null);
				RepositoryFile file = (RepositoryFile) getRepositoryFileMethod.invoke(o, (Object[]) null);
				if (file == null) return false;
				if (!this.getPath().equals(file.getPath())) return false;
				return true;
			} catch (NoSuchMethodException e) {
				RepLog.getLogger().error("Could not check equality of '" + getPath() + "'.", e);
				return false;
			} catch (InvocationTargetException e) {
				RepLog.getLogger().error("Could not check equality of '" + getPath() + "'.", e);
				return false;
			} catch (IllegalAccessException e) {
				RepLog.getLogger().error("Could not check equality of '" + getPath() + "'.", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Editor-facing read: each repository exception from getContent is logged and wrapped in a
	 * CoreException whose error status carries the plug-in id and the original cause.
	 */
	public InputStream getContents() throws CoreException {
		RepLog.getLogger().trace();
		try {
			return getContent();
		} catch (JrsResourceNotFoundException e) {
			RepLog.getLogger().error("Could not get content for '" + getPath() + "'.", e);
			throw new CoreException(new Status(IStatus.ERROR, RepositoryResourcesPlugin.PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error("Could not get content for '" + getPath() + "'.", e);
			throw new CoreException(new Status(IStatus.ERROR, RepositoryResourcesPlugin.PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error("Could not get content for '" + getPath() + "'.", e);
			throw new CoreException(new Status(IStatus.ERROR, RepositoryResourcesPlugin.PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
		} catch (JrsInternalException e) {
			RepLog.getLogger().error("Could not get content for '" + getPath() + "'.", e);
			throw new CoreException(new Status(IStatus.ERROR, RepositoryResourcesPlugin.PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
		}
	}

	/**
	 * Built from the internal resource URL, not from the path used by getToolTipText and equals.
	 */
	public IPath getFullPath() {
		RepLog.getLogger().trace();
		return Path.fromOSString(getInternalPath());
	}

	/**
	 * Always reports writable; lock state is checked only through testAttribute.
	 */
	public boolean isReadOnly() {
		RepLog.getLogger().trace();
		return false;
	}

}
