package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_LogVolume;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;

/**
 * Handles the specific part of the log volumes column in a viewer
 */
public class LogVolumesLabelProvider extends VolumesLabelProvider {
	
	/** Column index for reads */
	private static final int COL_READS = 0;
	
	/** Column index for pages reads */
	private static final int COL_PAGES_READS = 1;
	
	/** Column index for writes */
	private static final int COL_WRITES = 2;
	
	/** Column index for pages writes */
	private static final int COL_PAGES_WRITES = 3;
	
	/** {@inheritDoc} */
	public String getTypeSpecificColumnText(IDM_Volume dmVolume, int columnIndex) {
		
		IDM_LogVolume dmLogVolume = null;
		if ( dmVolume instanceof IDM_LogVolume ) {
			dmLogVolume = (IDM_LogVolume) dmVolume;
		}
		
		// Volumes that are not log volumes get an empty string in every type-specific column.
		if ( dmLogVolume == null ) {
			return "";
		}
		
		// Indexes 0 to 3 show read and write counts, formatted with the configured number format;
		// any other index gives an empty string.
		switch ( columnIndex ) {
			case COL_READS :
				return DBMUIConfiguration.getNumberFormat().format(dmLogVolume.getReadCount());
			case COL_PAGES_READS :
				return DBMUIConfiguration.getNumberFormat().format(dmLogVolume.getReadPageCount());
			case COL_WRITES:
				return DBMUIConfiguration.getNumberFormat().format(dmLogVolume.getWriteCount());
			case COL_PAGES_WRITES :
				return DBMUIConfiguration.getNumberFormat().format(dmLogVolume.getWritePageCount());
		}
		
		return "";
	}
}
