package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistory;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.ResourcesPlugin;
import com.sap.sdb.tools.ui.dbm.viewer.ColumnsDescription;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * LabelProvider of {@link IDM_BackupHistoryItem}s
 */
public class BackupHistoryLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	// column ids (these are the columns displayed in the dialog)
	public static final int COL_STATE= 0;
	/**
	 * Each COL_* value is the position of its entry in COLUMNS. They must stay in step, and
	 * COL_STATE must remain 0 for the firstColumn offset to work.
	 */
	public static final int COL_LABEL= 1;
	public static final int COL_TYPE= 2;
	public static final int COL_ACTION= 3;
	public static final int COL_START= 4;
	public static final int COL_FINISH= 5;
	public static final int COL_RESULT= 6;
	public static final int COL_MEDIUM= 7;
	public static final int COL_SIZE= 8;
	public static final int COL_DEVICES= 9;
	public static final int COL_LOGREQUIRED= 10;
	public static final int COL_LOGPAGE= 11;
	public static final int COL_FROMPAGE= 12;
	public static final int COL_TOPAGE= 13;
	public static final int COL_LASTSAVEPOINT= 14;
	public static final int COL_FIRSTCOMMIT= 15;
	public static final int COL_LASTCOMMIT= 16;
	public static final int COL_SYSKEY= 17;
	// Here, the position and the size of a column's entry in the column array defines in which order the columns are displayed in the dialog
	public static final String[] COLUMNS= {
		",24",
		"Label,130",
		"Backup Type,120",
		"Action,80",
		"Start,120",
		"Finish,0",
		"Result,50",
		"Medium,100",
		"Size,50",
		"Devices,50",
		"Log Required,0",
		"Next Log Page,50",
		"From Page,50",
		"To Page,50",
		"Last Save Point,0",
		"First Commit,0",
		"Last Commit,0",
		"System Key,0"
		};
	
	// colors of the backup history items depend on the backup type (COLOR_SAVE_*, COLOR_RESTORE_*) and the state (COLOR_HISTLOST, COLOR_ERROR)
	public static final RGB COLOR_SAVE_COM= new RGB(144, 174, 238);
	public static final RGB COLOR_SAVE_INC= new RGB(174, 196, 242);
	public static final RGB COLOR_SAVE_LOG= new RGB(204, 218, 246);
	public static final RGB COLOR_RESTORE_COM= new RGB(255, 246, 9);
	public static final RGB COLOR_RESTORE_INC= new RGB(255, 253, 191);
	public static final RGB COLOR_RESTORE_LOG= new RGB(255, 255, 221);
	public static final RGB COLOR_HISTLOST= new RGB(251, 166, 67);
	public static final RGB COLOR_ERROR= new RGB(251, 145, 145);

	private DateFormat dateFormat= DateFormat.getDateTimeInstance();
	/**
	 * Either COL_STATE or COL_LABEL. Adding it to a viewer column index gives the COL_* id; for
	 * example, without the state column, viewer column 0 is COL_LABEL.
	 */
	private int firstColumn;
	private ColumnsDescription columnsDescription;
	private boolean withMediumCheck;
	private LocalResourceManager resourceManager;
	
	/**
	 * Constructor of BackupHistoryLabelProvider.
	 * Shorthand to create a new BackupHistoryLabelProvider without the state icon and without medium check
	 * @param viewer
	 */
	public BackupHistoryLabelProvider(StructuredViewer viewer) {
		// Passes no state column and no medium check warning.
		this(viewer, false, false);
	}

	/**
	 * Constructor of BackupHistoryLabelProvider.
	 * @param viewer 
	 * @param withState true, if a state icon should be displayed in the first column
	 * @param withMediumCheck true, if a medium check warning should be displayed as an overlay on the backup type icon
	 */
	public BackupHistoryLabelProvider(StructuredViewer viewer, boolean withState, boolean withMediumCheck) {
		if (!withState) {
			firstColumn= COL_LABEL;
		}
		else {
			firstColumn= COL_STATE;
		}
		this.withMediumCheck= withMediumCheck;
		// create columnsDescription with only *wanted* columns
		String[] cols= new String[COLUMNS.length-firstColumn];
		System.arraycopy(COLUMNS, firstColumn, cols, 0, COLUMNS.length-firstColumn);
		columnsDescription= new ColumnsDescription(cols);
		// create columns in viewer
		if (viewer!=null) {
			ViewerUtil.addViewerColumns(viewer, columnsDescription);
		}
	}

	@Override
	public Image getImage(Object element) {
		return super.getImage(element);
	}

	@Override
	public String getText(Object element) {
		return super.getText(element);
	}

	@Override
	public void dispose() {
		if (resourceManager!=null) {
			resourceManager.dispose();
			resourceManager= null;
		}
		super.dispose();
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		int column= columnIndex+firstColumn;
		Image image= null;
		// Placeholder rows use columnIndex rather than column, so their icon and label always go
		// into the first visible column.
		if (element instanceof DeferredItem) {
			if (columnIndex==COL_STATE) {
				if (resourceManager==null) {
					resourceManager= new LocalResourceManager(JFaceResources.getResources());
				}
				image= resourceManager.createImage(((DeferredItem) element).getImageDescriptor());
			}
		}
		else if (element instanceof IDM_BackupHistoryItem) {
			IDM_BackupHistoryItem dmItem= (IDM_BackupHistoryItem) element;
			switch (column) {
				case COL_LABEL:
					// icon depends on backup type (1: complete, 2: incremental, 4: log)
					String imageID= "obj16/backup_complete";
					switch (((IDM_BackupHistoryItem) element).getBackupType()) {
						case IDM_Backup.DM_BACKUP_TYPE_COMPLETE: imageID= "obj16/backup_complete";
							break;
						case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL: imageID= "obj16/backup_incremental";
							break;
						case IDM_Backup.DM_BACKUP_TYPE_LOG: imageID= "obj16/backup_log";
							break;
					}
					// The warning overlay is shown only for save entries whose medium check
					// exists, is not OK and is not resolved.
					if (withMediumCheck && dmItem.isSave() && dmItem.getMediumCheck()!=null && !dmItem.getMediumCheck().isOK() && !dmItem.getMediumCheck().isResolved()) {
						image= ResourceImages.getOverlayImage(imageID, "ovr16/warning");
					}
					else {
						image= ResourceImages.getImage(imageID);
					}
					break;
				case COL_STATE:
					// icon depends on backup history item state
					switch (dmItem.getState()) {
						case 1: return ResourceImages.getImage("obj16/next");
						case 3: return ResourceImages.getImage("obj16/ok");
						case 4: return ResourceImages.getImage("obj16/error");
						case 2: return ResourceImages.getImage("obj16/pending");
					}
			}
		}
		return image;
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		int column= columnIndex+firstColumn;
		if (element instanceof DeferredItem) {
			if (columnIndex==COL_STATE) {
				return ((DeferredItem) element).getLabel();
			}
		}
		else if (element instanceof IDM_BackupHistoryItem) {
			IDM_BackupHistoryItem dmItem= (IDM_BackupHistoryItem) element;
			Date date= null;
			// only some columns make sense for HISTLOST IDM_BackupHistoryItems, for the rest return null
			if (dmItem.isHistLost()) {
				switch (column) {
					case COL_LABEL: return dmItem.getAction();
					case COL_START:
						date= dmItem.getStartDate();
						if (date!=null) {
							return dateFormat.format(date);
						}
				}
			}
			else {
				// backup type 4 is a log backup
				switch (column) {
				case COL_LABEL: return dmItem.getLabel();
				case COL_TYPE: return dmItem.getBackupTypeName();
				case COL_ACTION: return dmItem.getAction();
				case COL_START:
					date= dmItem.getStartDate();
					if (date!=null) {
						return dateFormat.format(date);
					}
					break;
				case COL_FINISH:
					date= dmItem.getStopDate();
					if (date!=null) {
						return dateFormat.format(date);
					}
					break;
				case COL_RESULT:
					if (dmItem.getReturnCode()==0) {
						return "OK";
					}
					else {
						return dmItem.getReturnCode()+" "+dmItem.getReturnText();
					}
				case COL_MEDIUM: return dmItem.getMediumName();
				case COL_SIZE: return dmItem.getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_PAGES);
				case COL_DEVICES: return dmItem.getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_VOLUMES);
				case COL_LOGREQUIRED: return dmItem.getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_LOGREQUIRED);
				// Field 7 is the next log page for data backups but the from page for log backups
				// (type 4).
				case COL_LOGPAGE: if (dmItem.getBackupType()!=IDM_Backup.DM_BACKUP_TYPE_LOG) return dmItem.getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_LOGPAGE);
					break;
				case COL_FROMPAGE: if (dmItem.getBackupType()==IDM_Backup.DM_BACKUP_TYPE_LOG) return dmItem.getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_FROMPAGE);
					break;
				case COL_TOPAGE: if (dmItem.getBackupType()==IDM_Backup.DM_BACKUP_TYPE_LOG) return dmItem.getValue(IDM_BackupHistory.DM_BACKUPHISTORYITEM_COL_TOPAGE);
					break;
				// DBStamp1 is shown as the last save point for data backups and as the first
				// commit for log backups.
				case COL_LASTSAVEPOINT:
					if (dmItem.getBackupType()!=IDM_Backup.DM_BACKUP_TYPE_LOG) {
						date= dmItem.getDBStamp1();
						if (date!=null) {
							return dateFormat.format(date);
						}
					}
					break;
				case COL_FIRSTCOMMIT:
					if (dmItem.getBackupType()==IDM_Backup.DM_BACKUP_TYPE_LOG) {
						date= dmItem.getDBStamp1();
						if (date!=null) {
							return dateFormat.format(date);
						}
					}
					break;
				case COL_LASTCOMMIT:
					if (dmItem.getBackupType()==IDM_Backup.DM_BACKUP_TYPE_LOG) {
						date= dmItem.getDBStamp2();
						if (date!=null) {
							return dateFormat.format(date);
						}
					}
					break;
				case COL_SYSKEY: return dmItem.getSysKey();
				}
			}
		}
		return null;
	}
	
	@Override
	public Color getBackground(Object element, int columnIndex) {
		int column= columnIndex+firstColumn;
		if (element instanceof IDM_BackupHistoryItem) {
			// The state column keeps the default background; every other column takes the row
			// color.
			switch (column) {
				case COL_STATE: return null;
				default: return getBackground(element);
			}
		}
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	public ColumnsDescription getColumnsDescription() {
		return columnsDescription;
	}

	/**
	 * Color depends on backup type (save or restore) <br>
	 * COLOR_SAVE_* for save history items and COLOR_RESTORE_* for restore history items <br>
	 * COLOR_HISTLOST for hist lost history items and COLOR_ERROR for backup history items with a return code other than 0 <br>
	 * @return color
	 */
	public Color getBackground(Object element) {
		if (element instanceof IDM_BackupHistoryItem) {
			IDM_BackupHistoryItem dmItem= ((IDM_BackupHistoryItem) element);
			// An error return code takes precedence over HISTLOST, which takes precedence over the
			// type color. Unknown backup types get no color.
			if (dmItem.getReturnCode()!=0) {
				return ResourcesPlugin.getColors().getColor(COLOR_ERROR);
			}
			if (dmItem.isHistLost()) {
				return ResourcesPlugin.getColors().getColor(COLOR_HISTLOST);
			}
			if (dmItem.isSave()) {
				switch (dmItem.getBackupType()) {
				case IDM_Backup.DM_BACKUP_TYPE_COMPLETE: return ResourcesPlugin.getColors().getColor(COLOR_SAVE_COM);
				case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL: return ResourcesPlugin.getColors().getColor(COLOR_SAVE_INC);
				case IDM_Backup.DM_BACKUP_TYPE_LOG: return ResourcesPlugin.getColors().getColor(COLOR_SAVE_LOG);
				}
			}
			else {
				switch (dmItem.getBackupType()) {
				case IDM_Backup.DM_BACKUP_TYPE_COMPLETE: return ResourcesPlugin.getColors().getColor(COLOR_RESTORE_COM);
				case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL: return ResourcesPlugin.getColors().getColor(COLOR_RESTORE_INC);
				case IDM_Backup.DM_BACKUP_TYPE_LOG: return ResourcesPlugin.getColors().getColor(COLOR_RESTORE_LOG);
				}
			}
		}
		return null;
	}
	
	/**
	 * Get the index in the column array considering hidden columns
	 * @param index (internal) column index including hidden columns
	 * @return column index of the visible column
	 */
	public int getColumnIndex(int index) {
		// Example: COL_START (4) maps to viewer column 3 when the state column is not shown.
		return index-firstColumn;
	}
}
