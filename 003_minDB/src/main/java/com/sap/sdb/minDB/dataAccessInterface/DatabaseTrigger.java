/*
 * A trigger attached to a table and serialized through DatabaseInputStream and
 * DatabaseOutputStream.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;

import java.io.IOException;

public interface DatabaseTrigger {
  /**
   * Distinct int codes for delete, insert and update triggers; getTriggerType and
   * DatabaseTable.dropTrigger also use int types.
   */
  public static final int DELETE_TRIGGER = 0;
  public static final int INSERT_TRIGGER = 1;
  public static final int UPDATE_TRIGGER = 2;

  public int getTriggerType();
  public void readFromStream(DatabaseInputStream dis) throws IOException;
  public void setTable(DatabaseTable dbTable);
  public String toString();
  public void writeToStream(DatabaseOutputStream dos) throws IOException;
}
