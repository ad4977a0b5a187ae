/*
 * Represents a repository folder over a wrapped IJrsCollection. It allows delete, move and
 * refresh, loads its children deferred, shows a folder icon and three detail headers, and takes
 * its display name from the collection. Its compare method orders the children of a root: the
 * special containers come first in a fixed order and the rest sort by path. Below the root it
 * reports every pair as equal.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.IRepositoryCollection;

/**
 * Both constructors hand everything to the superclass, which holds the wrapped collection in the
 * mCollection field that getDisplayName reads.
 */
public class RepositoryCollection extends RepositoryGenerellCollection implements IRepositoryCollection {
	public RepositoryCollection(String alias, IJrsCollection collection, String repbasepath) throws JrsResourceNotFoundException, JrsInternalException, JrsSystemException,
	JrsMalformedURLException, JrsAuthorizationRequiredException {
			super(alias, collection, repbasepath);
	}
	public RepositoryCollection(String alias, String name, IJrsCollection collection, String repbasepath) throws JrsResourceNotFoundException, JrsInternalException, JrsAuthorizationRequiredException {
			super(alias, name, collection, repbasepath);
	}

	public boolean canDelete() {
		RepLog.getLogger().trace();
		return true;
	}
	
	public boolean canMove() {
		RepLog.getLogger().trace();
		return true;
	}
	
	public boolean canRefresh() {
		RepLog.getLogger().trace();
		return true;
	}
	
	public boolean isDeferredChildren() {
		RepLog.getLogger().trace();
		return true;
	}
	
	public String getIcon() {
		RepLog.getLogger().trace();
		return "res://obj16/folder";
	}
	
	public String[] getDetailsHeaders() {
		RepLog.getLogger().trace();
		return new String[] {
				">Size",
				"Type",
				"Date Modified"
		};
	}

	/**
	 * Asks the wrapped collection for its name on each call, so the name can differ from the alias
	 * passed to the constructor.
	 */
	public String getDisplayName() throws JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		return mCollection.getName();
	}

	/**
	 * At the root the ranking is My Objects, then Shared Objects, then the local folder root, then
	 * every other resource. For example, r1 Shared Objects against r2 a local folder root gives
	 * -1, and r1 a plain file against r2 Shared Objects gives 1. The branches test r1 first, so a
	 * special r1 never reaches the path comparison.
	 */
	public int compare(IResource r1, IResource r2) {
		RepLog.getLogger().trace();
		
		// in case of Shared Objects or Local folders root with recursive comparison, put My Objects and Shared Objects on top
		if (isRoot()) {
			if (r1 instanceof RepositoryMyObjectsContainer) {
				return -1;
			} else if (r1 instanceof RepositorySharedObjectsContainer) {
				if (r2 instanceof RepositoryMyObjectsContainer) {
					return 1;
				} else {
					return -1;
				}
			} else if (r1 instanceof RepositoryLocalFolderRoot) {
				if (r2 instanceof RepositoryMyObjectsContainer ||
						r2 instanceof RepositorySharedObjectsContainer) {
					return 1;
				} else {
					return -1;
				}
			}
			else if (r2 instanceof RepositoryMyObjectsContainer ||
					r2 instanceof RepositorySharedObjectsContainer ||
					r2 instanceof RepositoryLocalFolderRoot) {
				return 1;
			}
			else {
			  // Reached only when neither r1 nor r2 is a special container. Plain resources then
			  // sort by path string, for example "/a" before "/b".
			  return r1.getPath().compareTo(r2.getPath());
			}
		}
		return 0; // When sorting the list order remains the same
	}
}
