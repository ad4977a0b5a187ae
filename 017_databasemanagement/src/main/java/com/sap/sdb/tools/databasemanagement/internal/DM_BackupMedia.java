package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedia;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_GetDefaultCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_MediumGetAllCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_MediumPutCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamGetValueCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.util.Iterator;

/**
 * Interface fuer die Abbildung der Backup Medien auf der DMS Seite. Das Interface stellt Operationen zum 
 * Refresh der Informationen von der Datenbank zur Verfuegung. Ausserdem sind Methoden fuer die Informationserfassung
 * zum Anlegen neuer Backup Datentraeger vorhanden.
 */
public class DM_BackupMedia extends DM_DatabaseMonitorObjectMap implements IDM_BackupMedia {

	/** Klassenspezifische Eindeutige Nummer */
	private static final long serialVersionUID = 1373009507119190907L;
	
	private String defaultBlockSize = null;
	private String[] toolTypes = null;
	
	/**
	 * Default Konstruktor.
	 */
	public DM_BackupMedia(IDM_Database database) {
		super(database);
	}

	/**
	 * Ermittelt die Liste der Backup Datentraeger. Von der Datenbank werden dafuer die Daten abgerufen
	 * und fuellen die Informationen in der Collection. Wurde vorher gecached, so wird die Collection 
	 * erst geleert.
	 * 
	 * @throws DM_Exception Der Zugriff auf die Datenbank ist fehlgeschlagen
	 */
	public synchronized void refresh(boolean event) throws DM_Exception {
		DM_Logging.logAction("BackupMedia.refresh()");
		
		// Optimierung: Daten merken und nur ein mal von der DB abholen
		try {
			// Block size and tool types are fetched only once and kept across refreshes. If the
			// query fails after "8" is set, "8" stays and is never fetched again.
			if(this.defaultBlockSize == null) {
				this.defaultBlockSize = "8";
				// Databases below version 0x07060000 read the BACKUP_BLOCK_CNT parameter, and
				// newer ones ask for the medium_put block_size default.
				if(this.database.getVersion().getNumber() < 0x07060000) {
					DM_ParamGetValueCommand command = new DM_ParamGetValueCommand(this.database, "BACKUP_BLOCK_CNT");
					command.execute();
					this.defaultBlockSize = command.getValue();
				}
				else {
					DM_GetDefaultCommand getDefaultCommand = new DM_GetDefaultCommand(this.database, "medium_put <block_size>");
					getDefaultCommand.execute();
					this.defaultBlockSize = getDefaultCommand.getValue();				
				}
			}
			
			if(this.toolTypes == null) {
				DM_MediumPutCommand putCommand = new DM_MediumPutCommand(this.database);
				this.toolTypes = putCommand.getToolTypes();
			}
	
			// Immer alles neu
			this.clear();

			// Medien werden mit ueber einen Command geholt
			DM_MediumGetAllCommand command = new DM_MediumGetAllCommand(this.database);
			// The map has just been cleared, so if this fetch fails the collection is left empty
			// or only partly filled.
			command.execute();
			command.getMedia(this);
		}
		catch(DM_Exception e) {
			// Error -24986 is swallowed and any other error is rethrown. In both cases the finally
			// block still calls super.refresh(event).
			if(e.getErrorCode() == DM_Exception.DBM_ERR_NOMEDIA) {
				// Diesen Fehlercode ignorieren wir
				;
			}
			else {
				throw e;
			}
		}
		finally {
			// weitere Events nun auch feuern
			super.refresh(event);
		}
	}
	
	public int getEventType() {
		return IDM_Event.DM_EVENT_BACKUPMEDIA_REFRESHED;
	}
	
	/**
	 * Liefert die Container der DMS Subobjekte als Array.
	 */
	public IDM_BackupMedium[] getItems() {
		// The array order follows the map's values() order.
		return this.values().toArray(new IDM_BackupMedium[this.size()]);
	}
	
	/**
	 * Liefert die default blocksize fuer Backup Datentraeger.
	 */
	public String getDefaultBlockSize() {
		return this.defaultBlockSize;
	}
	
	/**
	 * Liefert den ToolType der Datenbank
	 */
	public String[] getToolTypes() {
		return this.toolTypes;
	}
	
	/**
	 * Liefert den Autolog Datentraeger.
	 */
	public IDM_BackupMedium getAutoLogMedium() {
		// Returns the first medium with backup type 0x08, or null if there is none. With several,
		// the map's iteration order decides.
		Iterator i = this.values().iterator();
		while(i.hasNext()) {
			IDM_BackupMedium medium = (IDM_BackupMedium)i.next();
			if(medium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG) {
				// Automatischer Log?
				return medium;
			}
		}
		
		return null;
	}
	
	/**
	 * Liefert einen neuen Datentraeger aus dem backupType (ohne Replace).
	 */
	public IDM_BackupMedium getNewBackupMedium(int backupType) {
		String name = null;
		String type = null;
		
		switch(backupType) {
		case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:	name = "COM"; type="DATA"; break;
		case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:	name = "INC"; type="PAGES"; break;
		case IDM_Backup.DM_BACKUP_TYPE_LOG:	name = "LOG"; type="LOG"; break;
		default: break;
		}

		// Es darf den Namen noch nicht geben, ansonsten entsprechend hochzaehlen
		int num = 0;
		// Takes the first free name. For example, with LOG and LOG1 present, type 4 yields LOG2.
		String numName = name;
		while(this.getDMObject(numName) != null) {
			num++;
			numName = name + Integer.toString(num);
		}
		name = numName;
		
		// This builds a tab-separated line of name, database name plus "_" plus name, FILE and
		// type. For example, LOG2<TAB>DB_LOG2<TAB>FILE<TAB>LOG for a database named DB.
		String line = name + "\t" + this.database.getDatabaseName() + "_" + name + "\t" +  "FILE" + "\t" + type;
		
		// TODO: was ist mit der Spiegelung?
		DM_BackupMediumInfo info = new DM_BackupMediumInfo(line);
		// The medium is created with exists false and is not stored, so the caller must save() it.
		IDM_BackupMedium medium = new DM_BackupMedium(this.database, info, false);
		
		return medium;
	}
	
	/**
	 * Liefert einen neuen Datentraeger aus dem source. Die Daten werden kopiert.
	 */
	public IDM_BackupMedium getNewBackupMedium(IDM_BackupMedium source) {
		String name = source.getName();

		// Es darf den Namen noch nicht geben, ansonsten entsprechend hochzaehlen
		int num = 0;
		// Same free-name search as above, starting from the source's name.
		String numName = name;
		while(this.getDMObject(numName) != null) {
			num++;
			numName = name + Integer.toString(num);
		}
		name = numName;
		
		DM_BackupMediumInfo info = new DM_BackupMediumInfo(name);
		DM_BackupMedium medium = new DM_BackupMedium(this.database, info, false);
		medium.setBackupType(source.getBackupType());
		medium.setDeviceTypeID(source.getDeviceTypeID());
		medium.setToolType(source.getToolType());
		// Overwrite is always false on the copy, whatever the source has.
		medium.setOverwrite(false);

		// Sonstiges
		medium.setBlocksize(source.getBlocksize());
		medium.setAutoloader(source.getAutoloader().getValue());
		
		// A non-parallel source copies only index 0, while a parallel one adds one entry per sub
		// name.
		if(!source.isParallel()) {
			medium.setDevice(0, source.getDevice(0));
			medium.setSize(0, source.getSize(0));
			medium.setOSCommand(0, source.getOSCommand(0));
		}
		else {
			for(int i = 0; i < source.getSubNames().length; i++) {
				medium.addParallel(source.getSubName(i),
							  	   source.getDevice(i),
							  	   source.getSize(i),
							       source.getOSCommand(i));
			}
		}
		
		return medium;
	}
}
