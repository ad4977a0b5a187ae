/*
 * Declares one name/value pair as read from a command result, with read-only access to both parts.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_ResultProperty
{
  public abstract String getName();

  public abstract String getValue();
}
