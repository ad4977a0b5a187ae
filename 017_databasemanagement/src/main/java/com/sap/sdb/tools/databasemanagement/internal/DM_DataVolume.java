/*
 * Describes one data volume, adding usable, used and free sizes to the general volume data kept by
 * DM_Volume. The usage values are null until setUsable() and setUsed() fill them, and both setters
 * copy their argument into new value objects.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_DataVolume;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizePercentageValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

public class DM_DataVolume extends DM_Volume implements IDM_DataVolume {

	private IDM_SizeValue usable;
	private IDM_SizePercentageValue used;
	private IDM_SizePercentageValue free;
	
	public DM_DataVolume(
		IDM_Database database,
		int          number, 
		IDM_SizeValue size,
		String       device,
		IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType) {
			
			super(database, number, IDM_Volumes.DM_VOLUME_TYPE.DATA, size, device, deviceType);
			
	}

	public IDM_SizeValue getUsable() {
		return(usable);
	}
	
	public IDM_SizePercentageValue getUsed() {
		return(used);
	}

	public IDM_SizePercentageValue getFree() {
		return(free);
	}

	public void setUsable(IDM_SizeValue usable) {
		this.usable = new DM_SizeValue(usable);
	}
	
	/**
	 * Used and free are both measured against the inherited volume size, not the usable size. Free
	 * is size minus used in KB, e.g. size 2048 and used 512 give free 1536.
	 */
	public void setUsed(IDM_SizeValue used) {
		this.used = new DM_SizePercentageValue(used, size);
		this.free = new DM_SizePercentageValue(size.doubleValue(IDM_SizeValue.DM_SIZE_UNIT_KB) - this.used.getSize().doubleValue(IDM_SizeValue.DM_SIZE_UNIT_KB), size.doubleValue(IDM_SizeValue.DM_SIZE_UNIT_KB), IDM_SizeValue.DM_SIZE_UNIT_KB);
	}

}
