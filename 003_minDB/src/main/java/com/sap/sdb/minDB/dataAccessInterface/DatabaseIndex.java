/*
 * Describes an index: its name, number and uniqueness, the sort direction of each key column, the
 * mapping from key position to row column, and fresh keys for lookups.
 */
package com.sap.sdb.minDB.dataAccessInterface;

public interface DatabaseIndex {
  public static final int NIL_INDEX_NO = -1;

  public int getIndexColumnNo(int keyColumnNo);
  public String getIndexName();
  public int getIndexNumber();
  public int getMaxIndexColumns();
  public DatabaseKey getNewIndexKey();
  public int getRowColumnNo(int keyColumnNo);
  public int getRowCount();
  public boolean isAscending(int keyColumnNo);
  public boolean isUnique();
}
