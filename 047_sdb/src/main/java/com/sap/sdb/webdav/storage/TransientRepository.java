package com.sap.sdb.webdav.storage;

import java.io.IOException;

/**
 * A transient repository that resides in memory.
 *
 */
public class TransientRepository extends Repository {

    // the repository content is kept in static variables, shared by all instances

    private static TransientResource sRoot;

    private static TransientResource sDeletedItems;
    
    /**
     * Per instance, unlike the content, so each instance tracks its own transaction flag.
     */
    private boolean myTransactionRunning = false;

    /**
     * Create a transient repository
     */
    public TransientRepository() throws IOException {
        // The static content is only created when none exists yet, so a new instance keeps
        // what earlier instances stored.
        if (!exists()) {
            create();
        }
    }

    /*
     * @see com.sap.sdb.webdav.storage.Repository#exists()
     */
    public boolean exists() {
        return (sRoot != null);
    }

    public boolean isXDBRepository() {
        return false;
    }
    
    /** 
     * Creates a transient repository.
     * @see com.sap.sdb.webdav.storage.Repository#create()
     */
    public void create() throws IOException {
        sRoot = internalCreateRepository("");

        // The trash folder is made alongside the root; the root itself gets an empty name.
        sDeletedItems = internalCreateRepository("Deleted Items");
    }
    
    /** 
     * Drops the a transient repository.
     * @see com.sap.sdb.webdav.storage.Repository#drop()
     */
    public void drop() throws IOException {
        // Only the root is cleared; deleted items stay until the next create(). exists() then
        // returns false and getAndCheckRoot throws.
        sRoot = null;
    }

    /*
     * @see com.sap.sdb.webdav.storage.Repository#getPhysicalVersion()
     */
    public Version getPhysicalVersion() {
        if (sRoot != null) {
            // Matches getVersion(), so getAndCheckRoot fails on version only after drop().
            return new Version(1, 0);
        }
        return null;
    }

    /** 
     * @see com.sap.sdb.webdav.storage.Repository#getVersion()
     */
    public Version getVersion() {
        return new Version(1, 0);
    }

    /*
     * @see com.sap.sdb.webdav.storage.Repository#getRoot()
     */
    public Resource getRoot() {
        return sRoot;
    }

    public Resource getDeletedItems() {
        return sDeletedItems;
    }
        
    /**
     * Nothing to do for a transient repository
     * @see com.sap.sdb.webdav.storage.Repository#upgrade()
     */
    public void upgrade() throws IOException {
    }

    /*
     * @see com.sap.sdb.webdav.storage.Repository#getTransaction()
     */
    public Transaction getTransaction() {
        // A new transaction object per call; the running flag lives on this repository.
        return new TransientTransaction(this);
    }
    
    /**
     * Is there a transaction running on this Repository
     * @return
     */
    public boolean isTransactionRunning() {
        return myTransactionRunning;
    }
    
    /**
     * Set the flag indicating that there is is transaction running
     * @param transactionIsRunning
     */
    public void setTransactionRunning(boolean transactionIsRunning) {
        myTransactionRunning = transactionIsRunning;
    }

    /**
     * Helper method to create a new Transient resource.
     * @param rootName The new resources name.
     * @return A new TransientResource object.
     * @throws IOException If the resource could not be created.
     */
    private TransientResource internalCreateRepository(String rootName) throws IOException {
        return new TransientResource(this, rootName);
    }
    
}
