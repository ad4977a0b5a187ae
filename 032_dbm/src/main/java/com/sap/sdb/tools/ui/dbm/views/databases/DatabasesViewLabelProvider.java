/*
 * Provides the text and icons for the six columns of the databases tree. The name column uses the
 * inherited text and the resource icon. The other columns are filled only for IDatabasesDatabase
 * rows, from the DatabaseItem the plug-in's item manager returns for that database. State is shown
 * unless it is unknown, while data area, log area, sessions and version appear only when the item
 * reports isDBM; every other cell returns null.
 */
package com.sap.sdb.tools.ui.dbm.views.databases;

import com.sap.sdb.tools.databasemanagement.IDM_UserSessionsUsage;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.management.IDatabasesDatabase;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.ui.dbm.base.DBMBaseUIPlugin;
import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItem;
import com.sap.sdb.tools.ui.resources.ResourceUtil;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DatabasesViewLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * These indices follow the column order that DatabasesView passes to ViewerUtil.
	 */
	private static final int COL_NAME = 0;
	private static final int COL_STATE = 1;
	private static final int COL_DATA = 2;
	private static final int COL_LOG = 3;
	private static final int COL_SESSIONS = 4;
	private static final int COL_VERSION = 5;

	@Override
	public String getText(Object element) {
		if (element instanceof IDatabaseCommon) {
			return ((IDatabaseCommon)element).getFullLabel();
		} else {
			return super.getText(element);
		}
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IResource) {
			IResource resource = (IResource)element;
			if (resource.getIcon() != null){
				return ResourceUtil.getImage(resource);
			}
		}
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == COL_NAME) {
			return getImage(element);
		}
    	return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == COL_NAME) {
			// Calls LabelProvider's own getText, not the override above, so this cell does not
			// take the full label that getText gives for IDatabaseCommon.
			return super.getText(element);
		}
		if (element instanceof IDatabasesDatabase) {
			IDatabasesDatabase db = (IDatabasesDatabase)element; 
			DatabaseItem item = DBMBaseUIPlugin.getDatabaseItemManager().getDatabaseItem(db);
			if (item != null) {
				switch (columnIndex) {
				case COL_STATE:
					// An unknown state shows an empty string, while the non-DBM cases below return
					// null.
					if (!item.getState().isUnknown()) {
						return item.getState().getValue().getText();
					}
					return "";
				case COL_DATA:
					if (item.isDBM()) {
						return item.getDMDatabase().getDataArea().getDataAreaUsage().getUsedSize().getPercentage().getText();
					}
					break;
				case COL_LOG:
					if (item.isDBM()) {
						return item.getDMDatabase().getLogArea().getLogAreaUsage().getUsedSize().getPercentage().getText();
					}
					break;
				case COL_SESSIONS:
					if (item.isDBM()) {
						IDM_UserSessionsUsage usage = item.getDMDatabase().getUserSessions().getUserSessionsUsage();
						// Used sessions are given as a percentage of usable sessions, not of any
						// total.
						return usage.getUsedSessions().getPercentage(usage.getUsableSessions()).getText();
					}
					break;
				case COL_VERSION:
					if (item.isDBM()) {
						return item.getDMDatabase().getVersion().getText();
					}
					break;
				}
			}
		}
    	return null;
	}
}
