/*
 * Repository whose resources live in a local directory tree rooted at the constructor's path. The
 * root resource is built lazily by create or getRoot and then reused, so drop works only after one
 * of them has run. Each getTransaction call returns a new FileSystemTransaction, and transactions
 * share this repository's running flag through setTransactionRunning.
 */
package com.sap.sdb.webdav.storage;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class FileSystemRepository extends Repository {

    private String myRootPath = "";
    private FileSystemResource myRoot = null;
    private boolean myTransactionRunning = false;
    private String myBaseETag;

    public FileSystemRepository(String rootPath) {
        myRootPath = rootPath;

        long time = System.currentTimeMillis();

        // The seed is the current time, so the hex base ETag differs between instances, except for
        // instances created in the same millisecond, which get the same value.
        Random random = new Random(time);
        myBaseETag = Long.toHexString(random.nextLong());
    }

    public String getRootPath() {
        return myRootPath;
    }

    public String getBaseETag() {
        return myBaseETag;
    }

    public boolean isXDBRepository() {
        return false;
    }

    public void create() throws IOException {
        if (myRoot == null) {
            myRoot = new FileSystemResource(this, "", myRootPath);
        }
        // An existing root is emptied but the directory itself is kept; otherwise the whole path
        // is created, including missing parents.
        if (myRoot.exists()) {
            myRoot.deleteContentRecursively();
        } else {
            myRoot.mkdirs();
        }
    }

    public void drop() throws IOException {
        myRoot.deleteContentRecursively();
        myRoot.delete();
    }

    public Version getPhysicalVersion() {
        Version version = new Version();
        version.setMajor(1);
        version.setMinor(0);
        return version;
    }

    public Version getVersion() {
        Version version = new Version();
        version.setMajor(1);
        version.setMinor(0);
        return version;
    }

    public Resource getRoot() throws IOException {

        if (myRoot == null) {
            myRoot = new FileSystemResource(this, "", myRootPath);
            // Unlike create, mkdir here does not create missing parent directories.
            if (!myRoot.exists())
                myRoot.mkdir();
        }
        return myRoot;
    }

    public Resource getDeletedItems() {
        return null;
    }

    public boolean exists() throws IOException {
        File file = null;
        try {
            file = new File(myRootPath);
            return file.exists();
        } catch (NullPointerException e) {
            return false;
        }

    }

    public void upgrade() {
    }

    public Transaction getTransaction() {
        return new FileSystemTransaction(this);
    }

    public boolean isTransactionRunning() {
        return myTransactionRunning;
    }

    public void setTransactionRunning(boolean transactionIsRunning) {
        myTransactionRunning = transactionIsRunning;
    }


}
