/*
 * Lets only one transaction at a time run against a repository, using the repository object as
 * both lock and monitor. begin waits until the repository reports no running transaction and then
 * marks one as running. commit and rollback both clear that mark and wake every waiting thread, so
 * a begin must be paired with one of them.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class FileSystemTransaction implements Transaction {


    private FileSystemRepository myRepository;
    
    public FileSystemTransaction(FileSystemRepository repository) {
        super();
        this.myRepository = repository;
    }

    /* (non-Javadoc)
     * @see com.sap.sdb.webdav.storage.Transaction#begin()
     */
    public void begin() throws IOException {
        synchronized (myRepository) {
            while (myRepository.isTransactionRunning()) {
                try {
                    // Wakes at least once a second to recheck the flag even without a notify; an
                    // interrupt is swallowed, so begin returns only after getting the flag.
                    myRepository.wait(1000);
                } catch (InterruptedException e) {
                    // keep waiting until the running transaction has ended
                }
            }
            myRepository.setTransactionRunning(true);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.sdb.webdav.storage.Transaction#commit()
     */
    public void commit() throws IOException {
        synchronized (myRepository) {
            myRepository.setTransactionRunning(false);
            myRepository.notifyAll();
        }
    }

    /* (non-Javadoc)
     * @see com.sap.sdb.webdav.storage.Transaction#rollback()
     */
    public void rollback() {
        synchronized (myRepository) {
            myRepository.setTransactionRunning(false);
            myRepository.notifyAll();
        }
    }

}
