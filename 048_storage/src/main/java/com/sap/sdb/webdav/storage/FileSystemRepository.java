/*
 * Keeps a repository's resources in a directory on the local file system, rooted at the path given
 * to the constructor. The root resource is built on first use by getRoot or create and kept in a
 * field for later calls. create empties an existing root folder or makes a missing one, and drop
 * empties and then deletes it. Transaction state is a single flag set through
 * setTransactionRunning.
 */
package com.sap.sdb.webdav.storage;

import java.io.File;
import java.io.IOException;

public class FileSystemRepository extends Repository {
	private String myRootPath = "";

	public FileSystemRepository(String rootPath) {
		myRootPath = rootPath;
	}

	public String getRootPath() {
		return myRootPath;
	}

	/**
	 * Stays null until getRoot or create runs, so drop must come after one of them.
	 */
	private FileSystemResource myRoot = null;
	/**
	 * Shared by every transaction from getTransaction, since each reads and sets it on this
	 * repository.
	 */
	private boolean myTransactionRunning = false;

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#isXDBRepository()
	 */
	public boolean isXDBRepository() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#create()
	 */
	public void create() throws IOException {
		// A root already built is cleared with deleteFolderRecursively, or made again when its
		// folder is gone.
		if (myRoot != null) {
			if (myRoot.exists())
				myRoot.deleteFolderRecursively();
			else
				myRoot.mkdir();
		} else {
			myRoot = new FileSystemResource(this, "", myRootPath);
            if (myRoot.exists())
               myRoot.deleteFolderRecursively();
            else
               myRoot.mkdir();
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#drop()
	 */
	public void drop() throws IOException {
		myRoot.deleteFolderRecursively();
		myRoot.delete();
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#getPhysicalVersion()
	 */
	public Version getPhysicalVersion() {
		Version version = new Version();
		// Both the physical and the logical version are fixed at 1.0, so there is nothing for
		// upgrade to do.
		version.setMajor(1);
		version.setMinor(0);
		return version;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#getVersion()
	 */
	public Version getVersion() {
		Version version = new Version();
		version.setMajor(1);
		version.setMinor(0);
		return version;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#getRoot()
	 */
	public Resource getRoot() throws IOException {
		 // Unlike create, an existing root folder is kept with its contents.
		 if (myRoot == null) {
	            myRoot = new FileSystemResource(this, "", myRootPath);
	            if (!myRoot.exists())
	               myRoot.mkdir();
	         }
	         return myRoot;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#getDeletedItems()
	 */
	public Resource getDeletedItems() {
		// This repository has no deleted-items folder, so callers get null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#exists()
	 */
	public boolean exists() throws IOException {
	    File file = null;
	    try {
		 // The File constructor throws NullPointerException for a null path, so a null root path
		 // reports false.
		 file = new File(myRootPath);		
	    }catch(NullPointerException ex) {
	    	return false;
	    }
		return file.exists();
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#upgrade()
	 */
	public void upgrade() {
		
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#getTransaction()
	 */
	public Transaction getTransaction() {
		return new FileSystemTransaction(this);
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#isTransactionRunning()
	 */
	public boolean isTransactionRunning() {
		return myTransactionRunning;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#setTransactionRunning(boolean)
	 */
	public void setTransactionRunning(boolean transactionIsRunning) {
		myTransactionRunning = transactionIsRunning;
	}

}
