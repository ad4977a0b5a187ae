/*
 * Declares one snapshot of a database, with the date it was taken and the size it uses.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

public abstract interface IDM_Snapshot
  extends IDM_DatabaseObject
{
  public abstract IDM_DateValue getDate();

  public abstract IDM_SizeValue getUsedSize();
}
