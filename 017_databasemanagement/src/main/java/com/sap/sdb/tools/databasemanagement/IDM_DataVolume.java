package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

/**
 * Interface representing a data volume.
 * 
 */
public interface IDM_DataVolume extends IDM_Volume {

	/**
	 * Returns the usable size of the data volume.
	 * 
	 * @return Usable size of the data volume.
	 */
	IDM_SizeValue getUsable();

	/**
	 * Returns the used size of the data volume in percentage.
	 * 
	 * @return Used size of the data volume in percentage.
	 */
	IDM_SizePercentageValue getUsed();

	/**
	 * Returns the free size of the data volume in percentage.
	 * 
	 * @return Free size of the data volume in percentage.
	 */
	IDM_SizePercentageValue getFree();
}
