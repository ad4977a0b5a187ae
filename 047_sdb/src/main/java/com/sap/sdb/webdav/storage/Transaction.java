package com.sap.sdb.webdav.storage;

import java.io.IOException;

/**
 * Interface to control transactions.
 */
public interface Transaction {
    /**
     * Begin a transaction.
     * 
     * @throws IOException
     */
    public void begin() throws IOException;

    /**
     * Commits a transaction to the storage.
     * 
     * @throws IOException
     */
    public void commit() throws IOException;

    /**
     * Discards an transaction
     */
    public void rollback();
}
