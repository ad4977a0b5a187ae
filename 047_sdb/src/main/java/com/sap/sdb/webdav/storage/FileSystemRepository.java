package com.sap.sdb.webdav.storage;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * A repository in a file system. Analogous to database, that a resources
 * for that are contained on hard disk
 */
public class FileSystemRepository extends Repository{
	
	/**
	 * Constructs a new fileSystemRepository object
	 * @param rootPath the file system root directory
	 */
	public FileSystemRepository(String rootPath) {
		super();
		myRootPath = rootPath;
		// The base ETag is random for each instance and seeded from the clock, so ETags change
		// whenever a new repository object is built. Two instances created in the same millisecond
		// get the same base.
		long seedTime = System.currentTimeMillis();
		java.util.Random randomGen = new java.util.Random(seedTime);
		myBaseETag = Long.toHexString(randomGen.nextLong());
	}
	
	/**
	 * Returns the path of the file system root directory
	 */
	public String getRootPath() {
		return myRootPath;
	}
	
	public String getBaseETag() {
		return myBaseETag;
	}
	private String myRootPath = "";
	private FileSystemResource myRoot = null;
	private String myBaseETag;
	
	public boolean isXDBRepository() {
		return false;
	}
	
	@Override
	public void create() throws IOException
	{
		// Either branch leaves the root folder existing and empty. A known root is emptied, an
		// existing folder is emptied, and a missing one is created.
		if (myRoot != null) {
			if (myRoot.exists())
				myRoot.deleteFolderRecursively();
			else
				myRoot.mkdir();
		} else {
			myRoot = new FileSystemResource(this, "", myRootPath);
			if (myRoot.exists()) {  
				// Delete the content of the existing folder
				myRoot.deleteFolderRecursively();
			} else
				myRoot.mkdir();
		}
	}

	@Override
	public void drop() throws IOException {
		// myRoot must already be set by create or getRoot on this instance.
		myRoot.deleteFolderRecursively();
		// The contents are removed first, then the root folder itself.
		myRoot.delete();
	}

	@Override
	public Version getPhysicalVersion() {
		Version v = new Version();
		v.setMajor(1);
		v.setMinor(0);
		return v;
	}

	@Override
	public Version getVersion() {
		Version v = new Version();
		v.setMajor(1);
		v.setMinor(0);
		return(v);
	}
	
	/**
	 * {@inheritDoc}
	 * @return tailored FileSystem specific root folder resource
	 */
	public Resource getRoot() throws IOException {
		// The root resource is built once and cached; the directory is created if it is missing.
		if (myRoot == null) {
			myRoot = new FileSystemResource(this, "", myRootPath);
			if (!myRoot.exists())
				myRoot.mkdir();
		}
		return myRoot;
	}
	
	/**
	 * {@inheritDoc}
	 * @return null, functionality not available in a FileSystemRepository
	 */
	public Resource getDeletedItems() {
		// There is no deletion (and undeletion) at file system !
		return null;
	}
	
	/*
	 * Checks whether the repository exists, which is not granted if the root folder does not exists, which
	 * represents the base of the repository, and beneath which all other files reside.
	 * The mount point is checked by means of the java file object.
	 */
	public boolean exists () throws IOException {
		File mountFile = null;
		try {
			// new File with a null path throws NullPointerException, so a null root path is
			// reported as not existing.
			mountFile = new File (myRootPath);
		  return mountFile.exists();
		} catch  (NullPointerException npe) {
			return false;
		}
	}

	/**
	 * Nothing to upgrade for a file system repository
	 */
	public void upgrade() {
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.webdav.storage.Repository#getTransaction()
	 */
	public Transaction getTransaction() {
		return new FileSystemTransaction(this);
	}
	
	/**
	 * Checks whether a transaction has been started within this repository. This is not thread specific. 
	 * @return true if transaction is running, false otherwise 
	 */	
	public boolean isTransactionRunning() {
		return myTransactionRunning; 
	}
	
	/** 
	 * Set the transaction state with a boolean. It indicates whether a transaction is running for that repository instance
	 * or not.
	 */
	
	public void setTransactionRunning(boolean transactionIsRunning) {
		myTransactionRunning = transactionIsRunning; 
	}
	private boolean myTransactionRunning = false;
	
}
