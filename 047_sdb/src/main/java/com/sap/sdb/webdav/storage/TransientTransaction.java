package com.sap.sdb.webdav.storage;

import java.io.IOException;

/**
 * Transactions on the transient repository only serialize the requests.
 */
public class TransientTransaction implements Transaction{

  private TransientRepository myRepository;

  public TransientTransaction(TransientRepository repository){
    myRepository = repository;
  }

  /**
   * Only one transaction may run at a time. The flag is rechecked at least every second, and
   * interrupts are ignored.
   */
  public void begin() throws IOException{
    synchronized (myRepository) {
      // Parallel transactions are not allowed: wait until the running one has ended.
      while (myRepository.isTransactionRunning()){
        try {
          myRepository.wait(1000);
        } catch (InterruptedException ex) {}
      }
      myRepository.setTransactionRunning(true);
    }
  }

  public void commit() throws IOException{
    synchronized (myRepository){
      myRepository.setTransactionRunning(false);
      // Commit and rollback only clear the flag and wake any waiting begin() calls; nothing is
      // undone.
      myRepository.notifyAll();
    }
  }

  public void rollback(){
    synchronized (myRepository){
      myRepository.setTransactionRunning(false);
      myRepository.notifyAll();
    }
  }
}
