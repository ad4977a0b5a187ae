/*
 * Monitored database object reporting how the data area's space is divided, with each figure
 * returned as an IDM_SizePercentageValue.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;

public interface IDM_DataAreaUsage  extends IDM_DatabaseObject, IDM_MonitorObject{
	
	IDM_SizePercentageValue getUsableSize();
	IDM_SizePercentageValue getUsedSize();
	IDM_SizePercentageValue getUsedPermanentSize();
	IDM_SizePercentageValue getUsedTemporarySize();
	IDM_SizePercentageValue getFreeSize();

}
