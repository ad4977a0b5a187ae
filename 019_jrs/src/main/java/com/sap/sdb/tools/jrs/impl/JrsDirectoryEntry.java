package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsDirectoryEntry;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsResource;

/**
 * Holds either a collection or a file as one entry of a directory listing.
 */
public class JrsDirectoryEntry implements IJrsDirectoryEntry {
	/**
	 * Holds exactly one collection or one file. Entries are created only within this package.
	 */
	private IJrsResource mResourceHandle;

	/**
	 * Constructor. Creates a JrsDirectoryEntry object from a collection.
	 * 
	 * @param col
	 *            The source collection.
	 */
	JrsDirectoryEntry(IJrsCollection col) {
		JrsLog.getLogger().trace();
		mResourceHandle = col;
	}

	/**
	 * Constructor. Creates a JrsDirectoryEntry object from a file.
	 * 
	 * @param file
	 *            The source file.
	 */
	JrsDirectoryEntry(IJrsFile file) {
		JrsLog.getLogger().trace();
		mResourceHandle = file;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsDirectoryEntry#isCollection()
	 */
	public boolean isCollection() {
		JrsLog.getLogger().trace();
		if (mResourceHandle instanceof IJrsCollection) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsDirectoryEntry#getFileHandle()
	 */
	public IJrsFile getFileHandle() {
		JrsLog.getLogger().trace();
		// Returns null when the entry holds a collection. Callers such as dirByName call this only
		// on lists that contain files.
		if (mResourceHandle instanceof IJrsFile) {
			return (IJrsFile) mResourceHandle;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsDirectoryEntry#getCollectionHandle()
	 */
	public IJrsCollection getCollectionHandle() {
		JrsLog.getLogger().trace();
		// Returns null when the entry holds a file. Check isCollection first.
		if (mResourceHandle instanceof IJrsCollection) {
			return (IJrsCollection) mResourceHandle;
		}
		return null;
	}
}
