/*
 * Tree-table label provider for volumes and mirrors: the first column takes its icon and text from
 * the workbench adapter, and the next three show size, device type and device. Subclasses supply
 * the text of any further volume columns through getTypeSpecificColumnText, while mirror rows
 * leave those columns blank.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_VolumeMirror;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class VolumesLabelProvider extends WorkbenchLabelProvider implements ITableLabelProvider {

	private static final int COL_NAME = 0;
	private static final int COL_SIZE = 1;
	private static final int COL_TYPE = 2;
	private static final int COL_DEVICE = 3;

	@Override
	public Image getColumnImage(Object object, int columnIndex) {
		if (columnIndex == COL_NAME) {
			// getImage and getText reach the registered workbench adapter, so name-column icons
			// and labels come from it.
			return getImage(object);
		} else {
			return null;
		}
	}

	@Override
	public String getColumnText(Object object, int columnIndex) {
		if (columnIndex == COL_NAME) {
			return getText(object);
		} else if (object instanceof IDM_Volume) {
			IDM_Volume volume = (IDM_Volume) object;
			if (volume != null) {
				switch (columnIndex) {
				case COL_SIZE:
					// The unit is read from DBMUIConfiguration on each call, so the same size can
					// render in different units after the preference changes.
					return volume.getSize().getText(DBMUIConfiguration.getPreferredUnit());
				case COL_TYPE:
					return volume.getDeviceType().getName();
				case COL_DEVICE:
					return volume.getDevice();
				default: {
					// columns after the common ones are numbered from 0 for subclasses
					return getTypeSpecificColumnText(volume, columnIndex - COL_DEVICE - 1);
				}
				}
			}
		} else if (object instanceof IDM_VolumeMirror) {
			IDM_VolumeMirror mirror = (IDM_VolumeMirror) object;
			IDM_Volume volume = mirror.getVolume();
			if (volume != null) {
				switch (columnIndex) {
				case COL_SIZE:
					// A mirror shows its volume's size but its own device type and device.
					return volume.getSize().getText(DBMUIConfiguration.getPreferredUnit());
				case COL_TYPE:
					return mirror.getDeviceType().getName();
				case COL_DEVICE:
					return mirror.getDevice();
				default:
					return "";
				}
			}
		}
		return "";
	}

	/**
	 * columnIndex is relative to the first subclass column: table column 5 arrives as 5 - 3 - 1 =
	 * 1.
	 */
	public abstract String getTypeSpecificColumnText(IDM_Volume volume, int columnIndex);

}
