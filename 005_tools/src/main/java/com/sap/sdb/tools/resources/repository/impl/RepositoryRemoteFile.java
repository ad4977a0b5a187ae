package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsNotImplementedException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.ui.IEditorInput;
import org.eclipse.webdav.internal.kernel.LockToken;

/**
 * Remote variant of RepositoryFile. Locking goes through the wrapped IJrsFile, and equality is
 * decided by repository path alone.
 */
public class RepositoryRemoteFile extends RepositoryFile {

	/**
	 * Creates a new instance of RepositoryRemoteFile.
	 * 
	 * @param file
	 *            An instance of IJrsFile that contains the actual file specific information.
	 * @param repbasepath
	 *            The base path to the repository.
	 * @throws JrsResourceNotFoundException
	 *             If the file does not exist within the JR repository.
	 * @throws JrsInternalException
	 *             If an unexpected exception occurs.
	 * @throws JrsSystemException
	 *             If the JR server cannot be found.
	 * @throws JrsMalformedURLException
	 *             If the URL pointing to the file is malformed.
	 * @throws JrsAuthorizationRequiredException
	 *             If authorization to access the repository is needed.
	 */
	public RepositoryRemoteFile(IJrsFile file, String repbasepath) throws JrsResourceNotFoundException,
			JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		super(file, repbasepath);
	}

	/**
	 * Creates a new instance of RepositoryRemoteFile.
	 * 
	 * @param file
	 *            An instance of IJrsFile that contains the actual file specific information.
	 * @param filename
	 *            The name of the file represented by this resource.
	 * @param repbasepath
	 *            The base path to the repository.
	 * @throws JrsResourceNotFoundException
	 *             If the file does not exist within the JR repository.
	 * @throws JrsInternalException
	 *             If an unexpected exception occurs.
	 */
	public RepositoryRemoteFile(IJrsFile file, String filename, String repbasepath) throws JrsResourceNotFoundException,
			JrsInternalException {
		super(file, filename, repbasepath);
	}

	/**
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryFile#lock(String)
	 */
	public String lock(String owner) throws JrsInternalException, JrsResourceNotFoundException,
			JrsResourceLockedException, JrsAncestorLockedException, JrsMalformedURLException,
			JrsNotImplementedException, JrsMultiStatusException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		// The lock is taken on the file's lock tree first. The tokens read afterwards are the
		// result of that call, and an empty collection means no lock is reported (null).
		file.lockTree(owner);

		Collection locks = file.getLockTokens();

		if (locks.isEmpty()) {
			return null;
		}

		try {
			// Locking a path with no file behind it leaves a resource of type "nullresource". It
			// is unlocked again so no lock stays behind, and the caller gets "not found" instead
			// of a token.
			if (file.getDescriptor(true).getResourceType().equals("nullresource")) { //$NON-NLS-1$
				file.unlock();
				throw new JrsResourceNotFoundException("File '" + file.getName() + "' does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (JrsSystemException e) {
			file.unlock();
			throw new JrsInternalException(e.getMessage());
		}

		Iterator iter = locks.iterator();

		// Only the first token is returned. If several exist, the collection's iteration order
		// decides which one.
		return ((LockToken) iter.next()).getToken();
	}

	/**
	 * @see com.sap.sdb.tools.resources.repository.IRepositoryFile#unlock(String)
	 */
	public void unlock(String lockToken) throws JrsInternalException, JrsResourceNotFoundException,
			JrsResourceLockedException, JrsAncestorLockedException, JrsMalformedURLException,
			JrsNotImplementedException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		// The token argument is not passed on; the unlock goes through the wrapped file.
		file.unlock();
	}

	/**
	 * @see com.sap.sdb.tools.resources.repository.impl.RepositoryFile#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		RepLog.getLogger().trace();
		// Any RepositoryFile subclass is compared by path only, so two different file types with
		// equal paths are equal.
		if (o instanceof RepositoryFile) {
			RepositoryFile comparisonFile = (RepositoryFile) o;
			if (getPath().equals(comparisonFile.getPath())) {
				return true;
			}

			return false;
		} else if (o instanceof IEditorInput) {
			RepositoryFile comparisonFile = null;

			try {
				// Editor inputs are matched by reflection. Their runtime class must have a public
				// no-argument getResource, and its result counts only if it is a RepositoryFile.
				Method meth = o.getClass().getMethod("getResource", (Class[]) null); //$NON-NLS-1$

				// getResource is called twice, once for the type test and once for the value.
				if (meth.invoke(o, (Object[]) null) instanceof RepositoryFile) {
					comparisonFile = (RepositoryFile) meth.invoke(o, (Object[]) null);

					if (comparisonFile == null) {
						return false;
					}

					if (getPath().equals(comparisonFile.getPath())) {
						return true;
					}

					return false;
				} else {
					return false;
				}
			} catch (NoSuchMethodException e) {
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			} catch (InvocationTargetException e) {
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			} catch (IllegalAccessException e) {
				RepLog.getLogger().error("Could not check equality for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		}

		return false;
	}
}
