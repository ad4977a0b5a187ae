package com.sap.sdb.syncMan.util;

/**
 * Marks the classes that build SQL on the replication tables; the table and column names are
 * written where they are used.
 */
public interface SQLNames
{
}
