/*
 * Gives column images and texts for a table of backup media templates. The name column uses the
 * workbench label and image for the element; the other columns read the medium's fields. An empty
 * or "none" value returns null.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class BackupTemplatesLabelProvider extends WorkbenchLabelProvider implements ITableLabelProvider {

	public static final int COL_NAME = 0;
	public static final int COL_DEVICE = 1;
	public static final int COL_DEVICE_TYPE = 2;
	public static final int COL_BACKUP_TYPE = 3;
	public static final int COL_BACKUP_TOOL = 4;
	public static final int COL_SIZE = 5;
	
	public static final int COL_OVERWRITE = 6;	
	
	/**
	 * A tool type equal to this value is shown as an empty cell.
	 */
	private static final String KEY_NONE = "NONE";											//$NON-NLS-1$
	
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == COL_NAME) {
			Image image = getImage(element);
			return image;
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex != COL_NAME) {
			if (element instanceof IDM_BackupMedium) {
				IDM_BackupMedium dmMedium = (IDM_BackupMedium) element;
				
				switch (columnIndex) {					
					case COL_DEVICE :
						// A parallel medium shows its first device plus ", ..."; getDevices() must
						// hold at least one entry, or this throws.
						if (dmMedium.isParallel())
							return dmMedium.getDevices()[0] + ", ..."; //$NON-NLS-1$
						else
							return dmMedium.getDevices()[0];
					case COL_DEVICE_TYPE :
						return dmMedium.getDeviceTypeName();
					case COL_BACKUP_TYPE :
						return dmMedium.getBackupTypeName();
					case COL_BACKUP_TOOL :						
						if (!dmMedium.getToolType().equals(KEY_NONE))
							return dmMedium.getToolType();
						else
							return null;
					case COL_SIZE:
						// A first size of zero or less gives an empty cell; otherwise it is shown
						// in the preferred unit, with ", ..." added for parallel media.
						if (dmMedium.getSizes()[0].doubleValue() > 0) {						
							if (dmMedium.isParallel())
								return dmMedium.getSizes()[0].getText(DBMUIConfiguration.getPreferredUnit()) + ", ..."; //$NON-NLS-1$
							else
								return dmMedium.getSizes()[0].getText(DBMUIConfiguration.getPreferredUnit());
						}
						else
							return null;
					// Overwrite is shown only when it is set; unknown column indexes reach the
					// null below.
					case COL_OVERWRITE :
						if (dmMedium.getOverwrite().value())
							return dmMedium.getOverwrite().getText(1);
						else
							return null;
				}
			}
			return null;			
		} else {
			String label = getText(element);
			return label;
		}
	}	
}
