/*
 * Monitorable autolog switch: getValue reports its state as an IDM_BooleanValue, and setOn, setOff
 * and cancel may throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

public interface IDM_LogAreaAutolog extends IDM_DatabaseObject, IDM_MonitorObject {

    public IDM_BooleanValue getValue();

    public void setOn() throws DM_Exception;

    public void setOn(String comment) throws DM_Exception;

    public void setOff() throws DM_Exception;

    public void cancel() throws DM_Exception;

}
