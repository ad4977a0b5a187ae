/*
 * Declares a database user with a name, a type and a comment.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_User
  extends IDM_DatabaseObject
{
  /**
   * Type codes that getType can return: DBM, DBA, or 0 for any other user.
   */
  public static final int DM_USER_ID_OTHER = 0;
  public static final int DM_USER_ID_DBM = 1;
  public static final int DM_USER_ID_DBA = 2;

  public abstract String getName();

  public abstract int getType();

  public abstract String getComment();
}
