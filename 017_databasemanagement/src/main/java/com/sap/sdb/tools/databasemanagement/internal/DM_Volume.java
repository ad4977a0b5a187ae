/*
 * Describes one volume of a database: its number, derived name, size, device path and device type,
 * an optional mirror, and I/O counters filled in from outside. The name built by getName is also
 * the key under which the volume sits in the database's data or log volume map. save and delete
 * first run a command, against the running database or else against the parameter set, then update
 * that map and raise a volume-changed event. If the command throws, neither the map nor the event
 * is touched.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_VolumeMirror;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseAddVolumeCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseDeleteVolumeCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamAddVolumeCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamDeleteVolumeCommand;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.text.MessageFormat;

/**
 * Volume of a Database Server
 * Details see Interface
 */
public abstract class DM_Volume extends DM_DatabaseObject implements IDM_Volume {

	//Volume device type
	public static final String DM_VOLUME_DEVICE_TYPE_SHORTNAME_FILE = "F";
	public static final String DM_VOLUME_DEVICE_TYPE_SHORTNAME_LINK = "L";
	public static final String DM_VOLUME_DEVICE_TYPE_SHORTNAME_RAW  = "R";

	protected String                                name;
	protected int                                   number;
	protected IDM_Volumes.DM_VOLUME_TYPE            type;
	protected IDM_SizeValue                         size;
	protected String                                device;
	protected IDM_Volumes.DM_VOLUME_DEVICE_TYPE     deviceType;
	protected IDM_VolumeMirror                      mirror;
	private   long                                  readCount;
	private   long                                  readPageCount;
	private   long                                  writeCount;
	private   long                                  writePageCount;

	//Details see Interface
	public DM_Volume(IDM_Database database, int number, IDM_Volumes.DM_VOLUME_TYPE type, IDM_SizeValue size, String device, IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType) {
		super(database);
		// Derived once from type and number: data volume 3 gets "DATA0003", log volume 3 gets
		// "LOG003".
		this.name       = getName(type, number);
		this.number     = number;
		this.type       = type;
		this.size       = size;
		this.device     = device;
		this.deviceType = deviceType;
	}

	public String getKey() {
		return name;
	}
	
	//Details see Interface
	public String getName() {
		return name;
	}

	//Details see Interface
	public int getNumber() {
		return number;
	}

	//Details see Interface
	public IDM_Volumes.DM_VOLUME_TYPE getType() {
		return type;
	}

	//Details see Interface
	public IDM_SizeValue getSize() {
		return size;
	}

	//Details see Interface
	public String getDevice() {
		return device;
	}

	//Details see Interface
	public IDM_Volumes.DM_VOLUME_DEVICE_TYPE getDeviceType() {
		return deviceType;
	}

	//Details see Interface
	public boolean isMirrored() {
		// True only when a mirror exists and its device is set; getMirror alone creates a mirror
		// with a null device, so it does not make this true.
		return (mirror!=null && mirror.getDevice()!=null);
	}

	public IDM_VolumeMirror getMirror() {
		// Created on first request and kept, so later calls return the same mirror for editing.
		if (mirror==null) {
			mirror = new DM_VolumeMirror(this);
		}
		return mirror;
	}	

	//Details see Interface
	public void setSize(IDM_SizeValue value) {
		// Stores a new DM_SizeValue built from the argument rather than the argument itself.
		this.size = new DM_SizeValue(value);
	}

	//Details see Interface
	public void setDevice(String value) {
		this.device = value;
	}

	//Details see Interface
	public void setDeviceType(IDM_Volumes.DM_VOLUME_DEVICE_TYPE value) {
		this.deviceType = value;
	}

	//Details see Interface
	public synchronized void save() throws DM_Exception {
		
		if (database.getState().isRunning()) {
		
			DM_DatabaseAddVolumeCommand command = new DM_DatabaseAddVolumeCommand(database, this);
			command.execute();
		}
		else {
			
			DM_ParamAddVolumeCommand command = new DM_ParamAddVolumeCommand(database, this);
			command.execute();
			
			// In the non-running branch a mirrored volume needs a second parameter command, built
			// with the extra true flag; the running branch issues one command only.
			if (isMirrored()) {
				
				command = new DM_ParamAddVolumeCommand(database, this, true);
				command.execute();
			}
		}
		
		IDM_Volumes volumes = null;
		// Only DATA and LOG volumes are registered; any other type leaves volumes null and skips
		// the map update but still raises the event.
		switch (type) {
			case DATA: {
				volumes = database.getDataVolumes();
				break;
			}
			case LOG: {
				volumes = database.getLogVolumes();
				break;
			}
		}
		
		// Adds the volume only if its name is not yet a key, so saving again keeps whatever entry
		// is already stored under that name.
		if (volumes!=null && !volumes.containsKey(this.getKey())) {
			volumes.putDMObject(this);
		}
		database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_VOLUME_CHANGED);
	}

	public synchronized void delete() throws DM_Exception {
		
		if (database.getState().isRunning()) {
		
			DM_DatabaseDeleteVolumeCommand command = new DM_DatabaseDeleteVolumeCommand(database, this);
			command.execute();
		}
		else {
			
			DM_ParamDeleteVolumeCommand command = new DM_ParamDeleteVolumeCommand(database, this);
			command.execute();
		}

		IDM_Volumes volumes = null;
		switch (type) {
			case DATA: {
				volumes = database.getDataVolumes();
				break;
			}
			case LOG: {
				volumes = database.getLogVolumes();
				break;
			}
		}
		
		// Removes by name, so whichever object is stored under this name is dropped.
		if (volumes!=null && volumes.containsKey(this.getKey())) {
			volumes.remove(this.getKey());
		}

		database.getEventManager().raiseEvent(this, IDM_Event.DM_EVENT_VOLUME_CHANGED);
	}
	
	public long getReadCount() {
		return readCount;
	}

	public long getReadPageCount() {
		return readPageCount;
	}

	public long getWriteCount() {
		return writeCount;
	}	

	public long getWritePageCount() {
		return writePageCount;
	}
	
	/**
	 * These counters are written by DM_Volumes.refreshIO from the server's I/O statistics.
	 */
	public void setReadCount(long value) {
		this.readCount = value;
	}

	public void setReadPageCount(long value) {
		this.readPageCount = value;
	}

	public void setWriteCount(long value) {
		this.writeCount = value;
	}	

	public void setWritePageCount(long value) {
		this.writePageCount = value;
	}
	
	/**
	 * Pads the number to four digits for data and three for log volumes; longer numbers print in
	 * full, and any other type yields an empty string.
	 */
	public static String getName(IDM_Volumes.DM_VOLUME_TYPE type, int number) {
		
		Object objs[] = { new Integer(number) };
		switch (type) {
			case DATA: {
				return MessageFormat.format("DATA{0,number,0000}", objs);
			}
			case LOG: {
				return MessageFormat.format("LOG{0,number,000}", objs);
			}
			default: {
				return "";
			}
		}
	}
	
}
