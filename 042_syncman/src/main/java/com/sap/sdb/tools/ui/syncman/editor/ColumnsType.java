package com.sap.sdb.tools.ui.syncman.editor;

/**
 * Class ColumnsType defines the structure of the replication tables columns.
 *
 */
public class ColumnsType
{
	/**
	 * Public and mutable; this ID is the only data the class holds.
	 */
	public long columnID;
}
