/*
 * Monitorable log space figures, each an IDM_SizePercentageValue: usable, used, not-saved and free
 * size of the log area.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;

public interface IDM_LogAreaUsage extends IDM_DatabaseObject, IDM_MonitorObject {

    public IDM_SizePercentageValue getUsableSize();

    public IDM_SizePercentageValue getUsedSize();

    public IDM_SizePercentageValue getNotSavedSize();

    public IDM_SizePercentageValue getFreeSize();

}
