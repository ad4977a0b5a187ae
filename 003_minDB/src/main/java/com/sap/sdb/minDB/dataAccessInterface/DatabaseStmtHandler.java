/*
 * A marker type with no members, passed to getTable and removeStmtHandler as a handle.
 */
package com.sap.sdb.minDB.dataAccessInterface;

public interface DatabaseStmtHandler {

}
