/*
 * A log record of a row change, exposing the affected row.
 */
package com.sap.sdb.minDB.dataAccessInterface;

public interface DatabaseLogentry {
  DatabaseTableRow getRow();
}
