/*
 * Compares the backup medium recorded in a history item with the medium of the same name now
 * defined in the database's media collection, and records which properties differ. check() must
 * run first, since it loads both media and sets the flags that isOK() and the isDiff getters read.
 * A caller then picks a resolution with resolve(), which raises a property-changed event on the
 * history item. createBackupMediumForRecovery() then acts on that choice and looks up the medium
 * to use by name.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryMediumCheck;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.util.Date;

/**
 * Haelt die Informationen fuer die Pruefungen der Backup Datentraeger welche ueber die History angesprochen werden.
 * Beschreibt ob der Datentraeger nicht vorhanden ist oder die Beschreibung sich geaendert hat.
 */
public class DM_BackupHistoryMediumCheck extends DM_Object implements IDM_BackupHistoryMediumCheck {
	
	private IDM_BackupHistoryItem backupHistoryItem;
	private IDM_BackupMedium backupMediumFromHistory;
	/**
	 * Current medium, looked up by the history item's medium name; it is null after check() when
	 * no such medium exists.
	 */
	private IDM_BackupMedium backupMedium;

	private boolean notExists = false;
	private boolean diffBackupType = false;
	private boolean diffDevicesCount = false;
	private boolean diffDevices = false;
	private boolean diffToolType = false;
	
	private DM_BACKUPMEDIUMCHECK_RESOLVE resolve;
	private IDM_BackupMedium backupMediumForRecovery;
	
	/**
	 * Konstruktor.
	 */
	public DM_BackupHistoryMediumCheck(IDM_BackupHistoryItem backupHistoryItem) {
		this.backupHistoryItem = backupHistoryItem;
		// Starting at UNKNOWN keeps isResolved() false until resolve() is given another value.
		this.resolve = DM_BACKUPMEDIUMCHECK_RESOLVE.UNKNOWN;
		this.backupMediumForRecovery = null;
	}
	
	public void check() {
		diff(this.backupHistoryItem);
	}
	
	public IDM_BackupHistoryItem getBackupHistoryItem() {
		return this.backupHistoryItem;
	}
	
	public IDM_BackupMedium getBackupMediumFromHistory() {
		return this.backupMediumFromHistory;
	}

	public IDM_BackupMedium getBackupMedium() {
		return this.backupMedium;
	}
	
	/**
	 * Liefert true, wenn alle Pruefungen erfolgreich waren.
	 */
	public boolean isOK() {
		// Before check() runs, every flag is still false, so this returns true.
		return (!this.notExists && !this.diffBackupType && !this.diffDevicesCount && !this.diffDevices && !this.diffToolType);
	}

	public boolean isNotExists() {
		return this.notExists;
	}

	public boolean isDiffBackupType() {
		return this.diffBackupType;
	}

	public boolean isDiffDevicesCount() {
		return this.diffDevicesCount;
	}

	public boolean isDiffDevices() {
		return this.diffDevices;
	}

	public boolean isDiffToolType() {
		return this.diffToolType;
	}
	
	public boolean isResolved() {
		return (this.resolve != DM_BACKUPMEDIUMCHECK_RESOLVE.UNKNOWN);
	}

	public void resolve(DM_BACKUPMEDIUMCHECK_RESOLVE resolve) {
		// Setting the same value again raises no event.
		if(this.resolve != resolve) {
			this.resolve = resolve;
			
			// Event feuern
			this.backupHistoryItem.getDatabase().getEventManager().raiseEvent(this.backupHistoryItem, IDM_Event.DM_EVENT_PROPERTY_CHANGED, "RESOLVE");
		}
	}

	public DM_BACKUPMEDIUMCHECK_RESOLVE getResolve() {
		return this.resolve;
	}
	
	public void createBackupMediumForRecovery() throws DM_Exception {
		// This name is used for the final lookup unless CREATETEMP builds a new one.
		String name = (this.backupMediumFromHistory != null) ? this.backupMediumFromHistory.getName() : this.backupHistoryItem.getMediumName();
		if(!isOK()) {
			switch(this.resolve) {
			case CREATE: 		this.backupMediumFromHistory.save(); break;
			case CREATETEMP:	IDM_DateValue date = new DM_DateValue(new Date());
								StringBuffer s = new StringBuffer();
								// Keeps at most four characters of the name, so COMPLETE becomes
								// COMP and DATA stays DATA. It then appends the date text and the
								// time text, each after an underscore.
								if(this.backupMediumFromHistory.getName().length() > 4) {
									s.append(this.backupMediumFromHistory.getName().substring(0, 4));
								}
								else {
									s.append(this.backupMediumFromHistory.getName());
								}
								s.append("_");
								s.append(date.getText(IDM_DateValue.DM_DATE_FORMAT_YYYYMMDD));
								s.append("_");
								s.append(date.getText(IDM_DateValue.DM_DATE_FORMAT_HHMMSS));
	
								name = s.toString();
								
								this.backupMediumFromHistory.saveAs(name);								
								break;
			// The current medium is deleted first, and then the history definition is saved in its
			// place.
			case CHANGE:		this.backupMedium.delete();
								this.backupMediumFromHistory.save(); break;
			}
		}
		
		// Runs for every resolution, even when isOK() is true, so the recovery medium is whatever
		// the collection holds under name at this point.
		this.backupMediumForRecovery = (IDM_BackupMedium)this.backupHistoryItem.getDatabase().getBackup().getMedia().getDMObject(name);
	}
	
	public IDM_BackupMedium getBackupMediumForRecovery() {
		return this.backupMediumForRecovery;
	}
	
	private void diff(IDM_BackupHistoryItem backupHistoryItem) {
		this.backupMediumFromHistory = backupHistoryItem.getMedium();
		// Starts as the history medium; createBackupMediumForRecovery() replaces it.
		this.backupMediumForRecovery = backupHistoryItem.getMedium();
		this.backupMedium = (IDM_BackupMedium)backupHistoryItem.getDatabase().getBackup().getMedia().getDMObject(backupHistoryItem.getMediumName());
		
		// A missing current medium sets only notExists and skips all comparisons.
		if(this.backupMedium == null) {
			this.notExists = true;
			return;
		}
		
		// Without a history medium nothing is compared, and the diff flags stay false.
		if(this.backupMediumFromHistory != null) {
			int backupType1 = this.backupMediumFromHistory.getBackupType();
			// AUTOLOG is mapped to LOG on both sides, so an autolog medium compared with a log
			// medium does not count as a type difference.
			if(backupType1 == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
				backupType1 = IDM_Backup.DM_BACKUP_TYPE_LOG;
			}
			
			int backupType2 = this.backupMedium.getBackupType();
			if(backupType2 == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
				backupType2 = IDM_Backup.DM_BACKUP_TYPE_LOG;
			}
			
			if(backupType1 != backupType2) {
				this.diffBackupType = true;
			}
			
			if(this.backupMediumFromHistory.getDevices().length != this.backupMedium.getDevices().length) {
				this.diffDevicesCount = true;
			}
	
			// Checks only that each history device appears on the current medium, ignoring case.
			// For example, history {A,B} against current {a,b,c} leaves diffDevices false, while
			// diffDevicesCount is true.
			for(int i = 0; i < this.backupMediumFromHistory.getDevices().length; i++) {
				boolean found = false;
				for(int j = 0; j < this.backupMedium.getDevices().length; j++) {
					if(this.backupMediumFromHistory.getDevices()[i].equalsIgnoreCase(this.backupMedium.getDevices()[j])) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					this.diffDevices = true;
					break;
				}
			}
			
			if(!this.backupMediumFromHistory.getToolType().equalsIgnoreCase(this.backupMedium.getToolType())) {
				this.diffToolType = true;
			}
		}
	}
}
