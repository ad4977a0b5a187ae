/*
 * One entry of a parameter history: the parameter, an IDM_DateValue date, a value and a comment.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

public interface IDM_ParameterHistoryItem extends IDM_DatabaseObject {

    // properties

    public IDM_Parameter getParameter();

    public IDM_DateValue getDate();

    public String getValue();

    public String getComment();

}
