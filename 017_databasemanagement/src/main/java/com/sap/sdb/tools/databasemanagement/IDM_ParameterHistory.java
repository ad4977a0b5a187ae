/*
 * Refreshable object map returned by IDM_Parameter.getHistory, adding no members of its own.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_ParameterHistory extends IDM_DatabaseObjectMap, IDM_Refreshable {

}
