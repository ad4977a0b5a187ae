package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_VolumeMirror;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;

/**
 * Mirror Volume of a Database Server
 * Details see Interface
 */
public class DM_VolumeMirror extends DM_DatabaseObject implements IDM_VolumeMirror {

	protected IDM_Volume                          volume;
	protected String                              device;
	protected IDM_Volumes.DM_VOLUME_DEVICE_TYPE   deviceType;

	//Details see Interface
	public DM_VolumeMirror(IDM_Volume volume) {
		// The mirror starts with no device and type UNKNOWN, so the owning volume reports itself
		// as not mirrored until a device is set.
		this(volume, null, IDM_Volumes.DM_VOLUME_DEVICE_TYPE.UNKNOWN);
	}

	//Details see Interface
	public DM_VolumeMirror(IDM_Volume volume, String device, IDM_Volumes.DM_VOLUME_DEVICE_TYPE deviceType) {
		// The database is taken from the volume, so volume must not be null.
		super(volume.getDatabase());
		this.volume     = volume;
		this.device     = device;
		this.deviceType = deviceType;
	}

	//Details see Interface
	public IDM_Volume getVolume() {
		return volume;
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
	public void setDevice(String value) {
		this.device = value;
	}

	//Details see Interface
	public void setDeviceType(IDM_Volumes.DM_VOLUME_DEVICE_TYPE value) {
		this.deviceType = value;
	}
}
