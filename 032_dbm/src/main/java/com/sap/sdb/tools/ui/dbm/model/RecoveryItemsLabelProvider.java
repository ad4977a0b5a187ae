/*
 * Renders recovery items in a table of five columns, which it registers on the viewer at
 * construction. The state column shows only an icon for the item's recovery state. The label
 * column combines a backup-type icon with the label text, adding a warning overlay for an
 * unresolved failed medium check. The remaining columns show medium, device and external backup ID
 * text. Every column except the state column is tinted with a background color chosen by backup
 * type, using colors defined by BackupHistoryLabelProvider.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_Recovery;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.ResourcesPlugin;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * {@link IDM_RecoveryItem} label provider
 */
public class RecoveryItemsLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
	
	/** Column definitions */
	public static final String[] COLUMNS = new String[] {
		",24",
		"Label,130",
		"Medium,80",
		"Device/File,120",
		"External Backup ID,80",
	};
	
	/** Column positions */
	public static final int COL_STATE = 0;
	/**
	 * Positions follow the order of COLUMNS, so index 1 is the "Label,130" entry; changing one
	 * without the other shifts content into the wrong column definition.
	 */
	public static final int COL_LABEL = 1;
	public static final int COL_MEDIUM = 2;
	public static final int COL_DEVICE = 3;
	public static final int COL_EXTERNALID = 4;
	
	/**
	 * Public constructor
	 * 
	 * @param viewer viewer
	 */
	public RecoveryItemsLabelProvider(StructuredViewer viewer) {
		ViewerUtil.addViewerColumns(viewer, COLUMNS);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		
		Image image = null;
		
		if ( element instanceof IDM_RecoveryItem ) {
			
			IDM_RecoveryItem dmItem = (IDM_RecoveryItem) element;
			
			switch ( columnIndex ) {
				case COL_STATE : {
					// item state: running, pending, completed, error
					switch ( dmItem.getState() ) {
						case IDM_Recovery.DM_RECOVERY_STATE_CURRENT:
							image = ResourceImages.getImage("obj16/next");
							break;
						case IDM_Recovery.DM_RECOVERY_STATE_RUNNING:
							image = ResourceImages.getImage("obj16/pending");
							break;
						case IDM_Recovery.DM_RECOVERY_STATE_READY:
							image = ResourceImages.getImage("obj16/ok");
							break;
						case IDM_Recovery.DM_RECOVERY_STATE_ERROR:
							image = ResourceImages.getImage("obj16/error");
							break;
						}
					// A state that is not among the four constants leaves the state column without
					// an image.
					break;
				}
				case COL_LABEL : {
					
					// The complete-backup icon is the default, so an unknown backup type is drawn
					// as a complete backup.
					String imageID = "obj16/backup_complete";
					
					// backup type: complete data, incremental data, log
					switch ( dmItem.getBackupType() ) {
						case IDM_Backup.DM_BACKUP_TYPE_COMPLETE :
							imageID = "obj16/backup_complete";
							break;
						case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL :
							imageID = "obj16/backup_incremental";
							break;
						case IDM_Backup.DM_BACKUP_TYPE_LOG :
							imageID = "obj16/backup_log";
							break;
					}
					// The warning overlay needs a history item with a medium check that both
					// failed and is not yet resolved; a missing history item or check, a passed
					// check or a resolved failure all show the plain icon.
					if ( dmItem.getBackupHistoryItem()!= null && dmItem.getBackupHistoryItem().getMediumCheck() != null && !dmItem.getBackupHistoryItem().getMediumCheck().isOK() && !dmItem.getBackupHistoryItem().getMediumCheck().isResolved() ) {
						image = ResourceImages.getOverlayImage(imageID, "ovr16/warning");
						break;
					}
					else {
						image = ResourceImages.getImage(imageID);
					}
					break;
				}
				}
			}
		return image;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		
		if ( element instanceof IDM_RecoveryItem ) {
			
			IDM_RecoveryItem dmItem = (IDM_RecoveryItem) element;
			
			switch ( columnIndex ) {
				case COL_LABEL : {
					return dmItem.getLabel();
				}
				case COL_MEDIUM : {
					return dmItem.getMediumName();
				}
				case COL_DEVICE : {
					return dmItem.getFullDeviceName();
				}
				case COL_EXTERNALID : {
					return dmItem.getExternalBackupID();
				}
			}
		}
		
		// The state column, any other column index and non-item elements have no text.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ITableColorProvider#getBackground(java.lang.Object, int)
	 */
	public Color getBackground(Object element, int columnIndex) {
		
		if ( element instanceof IDM_RecoveryItem ) {
			switch ( columnIndex ) {
				case COL_STATE : 
					// The state column is left with the table's default background; every other
					// column takes the backup-type color.
					return null;
				default :
					return getBackground(element);
			}
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ITableColorProvider#getForeground(java.lang.Object, int)
	 */
	public Color getForeground(Object element, int columnIndex) {
		// No column changes the foreground color.
		return null;
	}
	
	/**
	 * Returns the background color for the backup type of a recovery item
	 * 
	 * @param element element
	 * @return background color
	 */
	public Color getBackground(Object element) {
		
		if ( element instanceof IDM_RecoveryItem ) {
			
			IDM_RecoveryItem dmItem = (IDM_RecoveryItem) element;
			
			// Complete, incremental and log backups map to three colors; any other type returns
			// null, which leaves the row's default background.
			switch ( dmItem.getBackupType() ) {
				case IDM_Backup.DM_BACKUP_TYPE_COMPLETE :
					return ResourcesPlugin.getColors().getColor( BackupHistoryLabelProvider.COLOR_SAVE_COM );
				case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL :
					return ResourcesPlugin.getColors().getColor( BackupHistoryLabelProvider.COLOR_SAVE_INC );
				case IDM_Backup.DM_BACKUP_TYPE_LOG :
					return ResourcesPlugin.getColors().getColor( BackupHistoryLabelProvider.COLOR_SAVE_LOG );
				}
			}
		return null;
	}
}
