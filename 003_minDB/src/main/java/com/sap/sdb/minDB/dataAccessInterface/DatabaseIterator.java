/*
 * Forward iteration over table rows; next may fail with IOException.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import java.io.IOException;

public interface DatabaseIterator {
  public void close();
  public boolean hasNext();
  public DatabaseTableRow next() throws IOException;
}
