package com.sap.sdb.webdav.storage;

import java.io.IOException;

public class TransientRepository extends Repository
{
  /**
   * Static, so all instances share one root; the constructor creates both trees only when none
   * exist yet.
   */
  private static TransientResource sRoot;
  private static TransientResource sDeletedItems;

  // used to check, whether there is a running transaction
  private boolean myTransactionRunning = false;

  public TransientRepository() throws IOException
  {
    if (!exists())
    {
      create();
    }
  }

  public boolean exists()
  {
    return sRoot != null;
  }

  public boolean isXDBRepository()
  {
    return false;
  }

  public void create() throws IOException
  {
    sRoot = internalCreateRepository("");
    sDeletedItems = internalCreateRepository("Deleted Items");
  }

  public void drop() throws IOException
  {
    // Only the root is cleared; exists() and getPhysicalVersion() then report no repository, while
    // the deleted items remain.
    sRoot = null;
  }

  public Version getPhysicalVersion()
  {
    if (sRoot != null)
    {
      // A version is reported only while a root exists, so getAndCheckRoot fails after drop().
      return new Version(1, 0);
    }
    return null;
  }

  public Version getVersion()
  {
    return new Version(1, 0);
  }

  public Resource getRoot()
  {
    return sRoot;
  }

  public Resource getDeletedItems()
  {
    return sDeletedItems;
  }

  public void upgrade() throws IOException
  {
    // there is no upgrade currently, nothing to do
  }

  public Transaction getTransaction()
  {
    return new TransientTransaction(this);
  }

  public boolean isTransactionRunning()
  {
    return myTransactionRunning;
  }

  public void setTransactionRunning(boolean transactionIsRunning)
  {
    myTransactionRunning = transactionIsRunning;
  }

  private TransientResource internalCreateRepository(String rootName) throws IOException
  {
    return new TransientResource(this, rootName);
  }

}
