/*
 * Fills the columns of a volume table that are specific to data volumes. It shows used and free
 * sizes in the preferred unit, the filling as a percentage, and read and write counts through the
 * shared number format. The indexes it matches start at COL_USED = 0.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_DataVolume;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizePercentageValue;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;

public class DataVolumesLabelProvider extends VolumesLabelProvider {

	private static final int COL_USED = 0;
	private static final int COL_FREE = 1;
	private static final int COL_FILLING = 2;
	private static final int COL_READS = 3;
	private static final int COL_PAGES_READS = 4;
	private static final int COL_WRITES = 5;
	private static final int COL_PAGES_WRITES = 6;

	@Override
	public String getTypeSpecificColumnText(IDM_Volume dmVolume, int columnIndex) {

		IDM_DataVolume dmDataVolume = null;
		if (dmVolume instanceof IDM_DataVolume) {
			dmDataVolume = (IDM_DataVolume) dmVolume;
		}

		// A volume that is not a data volume, an unknown index or a missing size value all produce
		// an empty string, never null.
		if (dmDataVolume != null) {
			switch (columnIndex) {
			case COL_USED:
				IDM_SizePercentageValue usedSize = dmDataVolume.getUsed();
				if (usedSize != null) {
					return usedSize.getSize().getText(
							DBMUIConfiguration.getPreferredUnit());
				} else {
					return "";
				}
			case COL_FREE:
				IDM_SizePercentageValue freeSize = dmDataVolume.getFree();
				if (freeSize != null) {
					return freeSize.getSize().getText(
							DBMUIConfiguration.getPreferredUnit());
				} else {
					return "";
				}
			// Filling uses the percentage part of the same used value whose size part fills
			// COL_USED.
			case COL_FILLING:
				IDM_SizePercentageValue usedPercentage = dmDataVolume.getUsed();
				if (usedPercentage != null) {
					return usedPercentage.getPercentage().getText();
				} else {
					return "";
				}
			// Counters go through the NumberFormat from DBMUIConfiguration, so every count column
			// shares one format.
			case COL_READS:
				return DBMUIConfiguration.getNumberFormat().format(
						dmDataVolume.getReadCount());
			case COL_PAGES_READS:
				return DBMUIConfiguration.getNumberFormat().format(
						dmDataVolume.getReadPageCount());
			case COL_WRITES:
				return DBMUIConfiguration.getNumberFormat().format(
						dmDataVolume.getWriteCount());
			case COL_PAGES_WRITES:
				return DBMUIConfiguration.getNumberFormat().format(
						dmDataVolume.getWritePageCount());
			}
		}
		return "";
	}
}
