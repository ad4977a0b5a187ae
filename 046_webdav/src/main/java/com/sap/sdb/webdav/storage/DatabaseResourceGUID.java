/*
 * Fixed-length database resource identifiers, with two reserved values set up once at class load.
 */
package com.sap.sdb.webdav.storage;

import java.util.Arrays;

/**
 * Object for global unique identification of database resources.
 * 
 */
public class DatabaseResourceGUID extends GUID
{
	public static DatabaseResourceGUID ROOT_GUID = new DatabaseResourceGUID();
	public static DatabaseResourceGUID DELETED_ITEMS_GUID = new DatabaseResourceGUID();
	
	static {
		byte[] guid = ROOT_GUID.getBytes();
		Arrays.fill (guid, (byte) 0);
		ROOT_GUID.setBytes (guid);
		// Root is set before the last byte becomes 1, so the deleted-items identifier differs only
		// there.
		guid[guid.length-1] = 1;
		DELETED_ITEMS_GUID.setBytes (guid);
	}
	
	public DatabaseResourceGUID()
	{
		// Length comes from the generator's constant.
		super (DatabaseResourceGUIDGenerator.GUID_LENGTH);
	}
}
