/*
 * Declares an empty Thread subclass that adds no fields or behavior of its own.
 */
package com.sap.sdb.tools.databasemanagement.internal.backup;

public class DM_BackupStateThread extends Thread
{
}
