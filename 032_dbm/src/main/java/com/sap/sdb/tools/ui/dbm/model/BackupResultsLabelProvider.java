/*
 * Supplies the icon, text and background colour of each cell in a table of backup results. The
 * constructor registers the columns in COLUMNS on the viewer, and the viewer then asks for each
 * cell by column index. Each index is turned into a COL constant, so COLUMNS and COL must stay the
 * same length and in the same order. Which page and commit columns are filled depends on whether
 * the result is a complete, incremental or log backup.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.ResourcesPlugin;
import com.sap.sdb.tools.ui.dbm.viewer.ViewerUtil;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class BackupResultsLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
	
	/**
	 * Entry i is the column that COL.values()[i] names, so both hold fifteen items in matching
	 * order; the first entry has no text before its comma and is the STATE icon column.
	 */
	public static final String[] COLUMNS = {
			",24",						//$NlsXXX$
			"Label,130",				//$NlsXXX$				
			"Date,120",		//$NlsXXX$
			"Result,60",				//$NlsXXX$				
			"Transferred,80",			//$NlsXXX$				
			"Left,80",					//$NlsXXX$				
			"Medium,100",			//$NlsXXX$
			"Device/File,120",			//$NlsXXX$				
			"Size,50",			//$NlsXXX$
			"Next Log Page,50",		//$NlsXXX$
			"From Page,50",					//$NlsXXX$	
			"To Page,50",					//$NlsXXX$
			"Last Save Point,0",		//$NlsXXX$			
			"First Commit,0",		//$NlsXXX$
			"Last Commit,0"				//$NlsXXX$
	};
	
	/**
	 * COL.values()[columnIndex] maps a viewer column to a constant; an index of fifteen or more
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public enum COL{
		STATE,
		LABEL,
		DATE,
		RESULT,
		TRANSFERRED,
		LEFT,
		MEDIUM,
		DEVICE,
		SIZE,
		LOGPAGE,
		FROMPAGE,
		TOPAGE,
		SAVEPOINT,
		FIRSTCOMMIT,
		LASTCOMMIT
	};
	
	public BackupResultsLabelProvider(StructuredViewer viewer) {
		ViewerUtil.addViewerColumns(viewer , COLUMNS);
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof IDM_BackupResult) {
			IDM_BackupResult dmBackupResult = (IDM_BackupResult) element;
						
			switch (COL.values()[columnIndex]) {
				case STATE:
					// Return code 0 shows the ok icon and two specific negative codes have icons
					// of their own; every other code shows the error icon.
					switch (dmBackupResult.getReturnCode()) {
						case 0:
							return ResourceImages.getImage("obj16/ok"); //$NON-NLS-1$
						case -7075 :
							return ResourceImages.getImage("obj16/skipped"); //$NON-NLS-1$
						case -8020 :
							return ResourceImages.getImage("obj16/replaced"); //$NON-NLS-1$
						default:
							return ResourceImages.getImage("obj16/error"); //$NON-NLS-1$							
					}
				case LABEL:
					// backup types: 1 complete, 2 incremental, 4 log
					switch (dmBackupResult.getBackupType()) {
						case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
							return ResourceImages.getImage("obj16/backup_complete"); //$NON-NLS-1$
						case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
							return ResourceImages.getImage("obj16/backup_incremental"); //$NON-NLS-1$
						case IDM_Backup.DM_BACKUP_TYPE_LOG:
							return ResourceImages.getImage("obj16/backup_log"); //$NON-NLS-1$
						// An unknown backup type leaves the inner switch and falls into the outer
						// default, so the label cell gets no icon and the method returns null.
						default:
							break;
					}					

				default:
					break;
			}
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IDM_BackupResult) {
			IDM_BackupResult dmBackupResult = (IDM_BackupResult) element;

			// STATE has no case here, so the icon column carries no text.
			switch (COL.values()[columnIndex]) {
				case LABEL:
					return dmBackupResult.getLabel();
				case DATE:
					return dmBackupResult.getDate().getText();
				case RESULT:
					return dmBackupResult.getResultText();
				case TRANSFERRED:
					return dmBackupResult.getTransferred().getText(2);
				case LEFT:
					return dmBackupResult.getLeft().getText(2);
				case MEDIUM:
					return dmBackupResult.getMediumName();
				case DEVICE:
					return dmBackupResult.getDevice();
				case SIZE:
					return dmBackupResult.getPageCount().getText();
				// For a complete or incremental backup, the first log page fills Next Log Page and
				// DBStamp1 fills Last Save Point, while From Page, To Page and both commit columns
				// stay null.
				case LOGPAGE:
					if (dmBackupResult.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE || dmBackupResult.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL)
						return dmBackupResult.getFirstLogPage().getText();
					break;
				// DBStamp1 is Last Save Point for complete and incremental backups but First
				// Commit for log backups.
				case SAVEPOINT:
					if (dmBackupResult.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE || dmBackupResult.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL)
						return dmBackupResult.getDBStamp1().getText();
					break;
				case FROMPAGE:
					if (dmBackupResult.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG)
						return dmBackupResult.getFirstLogPage().getText();
					break;
				case TOPAGE:
					if (dmBackupResult.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG)
						return dmBackupResult.getLastLogPage().getText();
					break;
				case FIRSTCOMMIT:
					if (dmBackupResult.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG)
						return dmBackupResult.getDBStamp1().getText();
					break;
				case LASTCOMMIT:
					if (dmBackupResult.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG)
						return dmBackupResult.getDBStamp2().getText();
					break;
				default:
					break;
			}
		}
		return null;
	}

	/**
	 * The STATE cell gets no colour; every other cell of a result row takes the row colour from
	 * getBackground(Object).
	 */
	public Color getBackground(Object element, int columnIndex) {
		if (element instanceof IDM_BackupResult) {
			switch (COL.values()[columnIndex]) {				
				case STATE:
					return null;
				default:
					return getBackground(element);
			}
		}
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	/**
	 * The row colour depends only on backup type and uses the colour keys of
	 * BackupHistoryLabelProvider, so both providers colour a given type alike; unknown types give
	 * null.
	 */
	public Color getBackground(Object element) {
		if (element instanceof IDM_BackupResult) {
			IDM_BackupResult dmBackupResult = (IDM_BackupResult) element;
			switch (dmBackupResult.getBackupType()) {
				case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
					return ResourcesPlugin.getColors().getColor(BackupHistoryLabelProvider.COLOR_SAVE_COM);
				case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
					return ResourcesPlugin.getColors().getColor(BackupHistoryLabelProvider.COLOR_SAVE_INC);
				case IDM_Backup.DM_BACKUP_TYPE_LOG:
					return ResourcesPlugin.getColors().getColor(BackupHistoryLabelProvider.COLOR_SAVE_LOG);
				default:
					break;
			}			
		}
    	return null;
	}

}
