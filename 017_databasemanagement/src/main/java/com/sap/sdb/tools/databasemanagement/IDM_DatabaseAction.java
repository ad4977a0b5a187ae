package com.sap.sdb.tools.databasemanagement;

/**
 * Interface marking an action as database action, which means that this action
 * is dedicated for a database.
 * 
 */
public interface IDM_DatabaseAction extends IDM_DatabaseObject, IDM_Action {
}
