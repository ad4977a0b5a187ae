package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_BackupExternalID;
import com.sap.sdb.tools.databasemanagement.IDM_BackupLabel;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedia;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_UtilitySession;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupLabelCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_BackupMediumCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_MediumDeleteCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_MediumPutCommand;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implementierung des IDM_BackupMedium Interface
 */
public class DM_BackupMedium extends DM_DatabaseObject implements IDM_BackupMedium {

	/** Kapselt alle Informationen des Backup Mediums */
	private DM_BackupMediumInfo info;
	/**
	 * Only the constructors set this, and save() never changes it.
	 */
	private boolean exists;
	/**
	 * When set, save() writes under this name, deletes the medium under the old name, and then
	 * resets it to null.
	 */
	private String newName;
	
	/**
	 * Created on the first getLabel() call and reused afterwards.
	 */
	private IDM_BackupLabel label = null;

	/**
	 * Konstruktor fuer den Medium Report
	 */
	public DM_BackupMedium(IDM_Database database, DM_BackupMediumInfo info) {
		super(database);
		
		// Used for media reported by the database, so the medium counts as existing.
		this.info = info;
		this.exists = true;
		this.newName = null;
	}
	
	/**
	 * Konstruktor mit Angabe des Existenzstatus
	 */
	public DM_BackupMedium(IDM_Database database, DM_BackupMediumInfo info, boolean exists) {
		super(database);
		
		this.info = info;
		this.exists = exists;
		this.newName = null;
	}

	/**
	 * Liefert den Key ueber den Namen.
	 */
	public String getKey() {
		// The map key is the name, so a rename changes the key, and save() moves the map entry
		// accordingly.
		return this.getName();
	}

	/**
	 * Liefert den Namen des Datentraegers.
	 */
	public String getName() {
		return this.info.getName();
	}

	/**
	 * Liefert den neuen Namen des Datentraegers.
	 */
	public String getNewName() {
		return this.newName;
	}

	/**
	 * Liefert den Namen an der Position index
	 */
	public String getSubName(int index) {
		return this.info.getSubName(index);
	}

	/**
	 * Liefert die Namen übereinander
	 */
	public String[] getSubNames() {
		return this.info.getSubNames();
	}

	/**
	 * Liefert den Namen an der Position index mir dem Datentraegernamen vornedran
	 */
	public String getFullName(int index) {
		return this.info.getFullName(index);
	}

	/**
	 * Liefert den Namen des Devices an der Position index
	 */
	public String getDevice(int index) {
		return this.info.getDevice(index);
	}

	/**
	 * Liefert das Array mit den einzelnen Devicenames.
	 */
	public String[] getDevices() {
		return this.info.getDevices();
	}

	/**
	 * Liefert die ID des device types.
	 */
	public int getDeviceTypeID() {
		return this.info.getDeviceTypeID();
	}

	/**
	 * Liefert den device type als Text.
	 */
	public String getDeviceTypeName() {
		return this.info.getDeviceTypeName();
	}

	/**
	 * Liefert die ID des Typs des Backups. IDM_BackupType.
	 */
	public int getBackupType() {
		return this.info.getBackupTypeID();
	}

	/**
	 * Liefert den Typ des Backups.
	 */
	public String getBackupTypeName() {
		return this.info.getBackupTypeName();
	}

	/**
	 * Liefert den Typ des Backups.
	 */
	public String getBackupTypeName(boolean forMediumPutCommand) {
		return this.info.getBackupTypeName(forMediumPutCommand);
	}

	/**
	 * Liefert die Groesse des Backups an der Position index.
	 */
	public IDM_SizeValue getSize(int index) {
		return this.info.getSize(index);
	}

	/**
	 * Liefert die Groessen der Device des Backups.
	 */
	public IDM_SizeValue[] getSizes() {
		return this.info.getSizes();
	}

	/**
	 * Liefert die blocksize.
	 */
	public IDM_SizeValue getBlocksize() {
		return this.info.getBlocksize();
	}

	/**
	 * Liefert true, wenn das Backup ueberschrieben werden darf.
	 */
	public IDM_BooleanValue getOverwrite() {
		return this.info.getOverwrite();
	}

	/**
	 * Liefert true, wenn der Datentraeger von einem Autoloader bedient wird.
	 */
	public IDM_BooleanValue getAutoloader() {
		return this.info.getAutoloader();
	}

	/**
	 * Liefert die OS Kommmndos an der Position index.
	 */
	public String getOSCommand(int index) {
		return this.info.getOSCommand(index);
	}

	/**
	 * Liefert die OS Kommmndos.
	 */
	public String[] getOSCommands() {
		return this.info.getOSCommands();
	}

	/**
	 * Liefert das Anlagedatum des Backups.
	 */
	public Date getCreated() {
		return this.info.getCreated();
	}

	/**
	 * Liefert das Aenderungsdatum des Backups.
	 */
	public Date getModified() {
		return this.info.getModified();
	}

	/**
	 * Liefert den ToolType des Backups.
	 */
	public String getToolType() {
		return this.info.getToolType();
	}

	/**
	 * Liefert das MediumFlag des Backups.
	 */
	public int getMediumFlag() {
		return this.info.getMediumFlag();
	}

	/**
	 * Liefert die Dateinummer des Backups.
	 */
	public int getFileNumber() {
		return this.info.getFileNumber();
	}

	/**
	 * Liefert den Replace Devicename an der Position index.
	 */
	public String getDeviceReplace(int index) {
		return this.info.getDeviceReplace(index);
	}

	/**
	 * Liefert die Replace Devicenames.
	 */
	public String[] getDevicesReplace() {
		return this.info.getDevicesReplace();
	}

	/**
	 * Liefert den Backup External Identifier. BACKUP IDENTIFIER <external_id> <external_id_type>.
	 */
	public IDM_BackupExternalID getExternalID(int index) {
		return this.info.getExternalID(index);
	}

	/**
	 * Liefert die Backup External Identifier. BACKUP IDENTIFIER <external_id> <external_id_type>.
	 */
	public IDM_BackupExternalID[] getExternalIDs() {
		return this.info.getExternalIDs();
	}

	/**
	 * Liefert den Replace Backup External Identifier. BACKUP IDENTIFIER <external_id> <external_id_type>.
	 */
	public IDM_BackupExternalID getExternalIDReplace(int index) {
		return this.info.getExternalIDReplace(index);
	}

	/**
	 * Liefert den Replace Backup External Identifier. BACKUP IDENTIFIER <external_id> <external_id_type>.
	 */
	public IDM_BackupExternalID[] getExternalIDsReplace() {
		return this.info.getExternalIDsReplace();
	}

	/**
	 * Liefert den Volume Label vom letzten Backup in den Datentraeger.
	 */
	public IDM_BackupLabel getLabel() {
		if(this.label == null) {
			this.label = new DM_BackupLabel(this.database);
		}
		
		return this.label;
	}

	/**
	 * Liefert true, wenn es eine Spiegelung des Backup Datentraegers gibt.
	 */
	public boolean isParallel() {
		// A medium is parallel only when its first sub name is non-empty, and an empty sub name
		// array means not parallel.
		if(this.getSubNames().length > 0) {
			return this.getSubNames()[0].length() > 0;
		}
		else {
			return false;
		}
	}

	/**
	 * Liefert Existenzstatus des Datentraegers.
	 */
	public boolean isExists() {
		return this.exists;
	}

	/**
	 * Set vom zusaetzlichen DM_BackupMediumInfo. (Parralel).
	 */
	public void addParallel(DM_BackupMediumInfo info) {
		// Takes only element 0 of each of the given info's arrays.
		this.info.addParallel(info.getSubNames()[0], info.getDevices()[0], info.getSizes()[0], info.getOSCommands()[0]);
	}

	/**
	 * Set vom zusaetzlichen DM_BackupMediumInfo. (Parralel).
	 */
	public void addParallel(String subNames, String device, IDM_SizeValue size, String osCommand) {
		this.info.addParallel(subNames, device, size, osCommand);
	}

	/**
	 * Set vom zusaetzlichen Replace Vaeter der DM_BackupMediumInfo.
	 */
	public void addReplace(DM_BackupMediumInfo info) {
		// Only the given info's first device is added as a replace device.
		this.info.addReplace(info.getDevices()[0]);
	}

	/**
	 * Set vom Backup External ID.
	 */
	public void addExternalID(DM_BackupExternalID externalID, boolean replace) {
		this.info.addExternalID(externalID, replace);
	}

	/**
	 * Setzt den neuen Namen des Backups.
	 */
	public void setNewName(String newName) {
		this.newName = newName;
	}
	
	/**
	 * Setzt den Namen des Backup Datentraegers.
	 */
	public void setName(String name) {
		this.info.setName(name);
	}

	/**
	 * Setzt den Namen an der Position index
	 */
	public void setSubName(int index, String subName) {
		this.info.setSubName(index, subName);
	}

	/**
	 * Setzt den Namen des Devices an der Position index
	 */
	public void setDevice(int index, String device) {
		this.info.setDevice(index, device);
	}

	/**
	 * Setzt die ID des device types.
	 */
	public void setDeviceTypeID(int deviceType) {
		this.info.setDeviceTypeID(deviceType);
	}

	/**
	 * Setzt den device type als Text.
	 */
	public void setDeviceTypeString(String deviceType) {
		this.info.setDeviceTypeName(deviceType);
	}

	/**
	 * Setzt die ID des Typs des Backups. IDM_BackupType.
	 */
	public void setBackupType(int backupType) {
		this.info.setBackupTypeID(backupType);
	}

	/**
	 * Setzt den Namen des Typs des Backups. IDM_BackupType.
	 */
	public void setBackupTypeName(String backupType) {
		this.info.setBackupTypeName(backupType);
	}

	/**
	 * Setzt die Groesse des Backups an der Position index.
	 */
	public void setSize(int index, IDM_SizeValue size) {
		this.info.setSize(index, size);
	}

	/**
	 * Setzt die Blocksize des Backups.
	 */
	public void setBlocksize(IDM_SizeValue blocksize) {
		this.info.setBlocksize(blocksize);
	}

	/**
	 * Setzt, ob das Backup ueberschrieben werden darf.
	 */
	public void setOverwrite(boolean overwrite) {
		this.info.setOverwrite(overwrite);
	}

	/**
	 * Setzt, ob der Datentraeger von einem Autoloader bedient wird.
	 */
	public void setAutoloader(boolean autoloader) {
		this.info.setAutoLoader(autoloader);
	}

	/**
	 * Setzt die OS Kommmndos an der Position index.
	 */
	public void setOSCommand(int index, String osCommand) {
		this.info.setOSCommand(index, osCommand);
	}

	/**
	 * Setzt den ToolType des Backups.
	 */
	public void setToolType(String toolType) {
		this.info.setToolType(toolType);
	}

	/**
	 * Speichert das Medium in die Datenbank. Es findet keine Ueberpruefung ueber mehrfache Vergabe des
	 * Datentraeger Namens oder der Devices statt.
	 */
	public void save() throws DM_Exception {
		// One medium_put runs per full name, and the full names already use newName if set, so the
		// database receives the new name first.
		String[] names = this.getFullNames();
		for(int i = 0; i < names.length; i++) {
			DM_MediumPutCommand command = new DM_MediumPutCommand(this.database, this, names[i], i);
			command.execute();
		}
		
		// Das Medium in die Collection merken und ein Event feuern
		IDM_BackupMedia media = this.database.getBackup().getMedia();
		
		// Ggf. umbenennen und das Alte loeschen
		if(this.newName != null) {
			// delete() must run before setName(), because it removes the old name from the
			// database and from the map and raises event 402.
			delete();
			this.setName(this.newName);
			this.newName = null;
		}
		
		// Event 401 means the medium entered the map, and 400 means an entry with this key already
		// existed. A rename therefore raises 402 and then normally 401.
		int event = IDM_Event.DM_EVENT_BACKUP_MEDIUM_CHANGED;
		
		if(!media.containsKey(this.getKey())) {
			media.putDMObject(this);
			event = IDM_Event.DM_EVENT_BACKUP_MEDIUM_ADDED;
		}
		
		this.database.getEventManager().raiseEvent(this, event);
	}

	/**
	 * Speichert das Medium unter dem neuen Namen newName in die Datenbank.
	 */
	public void saveAs(String newName) throws DM_Exception {
		// save() clears newName again after renaming.
		this.newName = newName;
		this.save();
	}
	
	/**
	 * Startet das Backup des Backupmediums direkt über den Backupbefehl
	 */
	public IDM_BackupResult backup() throws DM_Exception {
		IDM_UtilitySession utilitySession = null;
		boolean releaseSession = false;
		try 
		{
			utilitySession = new DM_UtilitySession(this.database);
			utilitySession.connect();
			// Set only after connect() succeeds, so a failed connect is never released.
			releaseSession = true;
			
			DM_BackupMediumCommand command = new DM_BackupMediumCommand(this.database, this);
			command.execute();
	
			// Wir liefern hier das Ergebnis
			return command.getBackupResult();
		}
		finally
		{
			if(releaseSession && utilitySession != null)
			{
				utilitySession.release();
			}
		}
	}
		
	/**
	 * Loescht das Backupmedium
	 */
	public void delete() throws DM_Exception {
		// The map removal and event 402 follow only if the database command does not throw. The
		// event fires even when the key was not in the map.
		DM_MediumDeleteCommand command = new DM_MediumDeleteCommand(this.database, this);
		command.execute();
		
		IDM_BackupMedia media = this.database.getBackup().getMedia();
		if(media.containsKey(this.getKey())) {
			media.remove(this.getKey());
		}		
		
		this.database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_BACKUP_MEDIUM_DELETED);
	}
	
	/**
	 * Liest den Volume Label aus dem DatentraegerOS aus
	 */
	public void refreshLabel(int logNumber) throws DM_Exception {
		DM_BackupLabelCommand command = new DM_BackupLabelCommand(this.database, this, logNumber);
		command.execute();
	}
	
	/**
	 * Liefert die Namen bei einem parallelen DM_BackupMediumInfo mit dem Datentraegernamen mit davor gehaengt.
	 */
	private String[] getFullNames() {
		// A parallel medium yields one "name\sub" entry per sub name. For example, LOG with subs A
		// and B gives LOG\A and LOG\B. The name is newName if set, otherwise the current name.
		ArrayList<String> list = new ArrayList<String>();
		
		if(this.isParallel()) {
			String[] subNames = this.getSubNames();
			for(int i = 0; i < subNames.length; i++) {
				String name = this.getNewName();
				if(name == null) {
					name = this.getName();
				}
				list.add(name + "\\" + subNames[i]);
			}
		}
		else {
			String name = this.getNewName();
			if(name == null) {
				name = this.getName();
			}
			list.add(name);
		}
		
		return list.toArray(new String[list.size()]);
	}
}
