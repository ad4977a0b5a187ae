/*
 * Value holder for one database snapshot: its id, creation date and used size. The snapshot list
 * refresh supplies these values, and the getters return them as given.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Snapshot;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

public class DM_Snapshot extends DM_DatabaseObject implements IDM_Snapshot {

    // instance variables
    public  String          id;
    /**
     * The constructor overwrites these initial values, so a null argument leaves the field null.
     */
    public  IDM_DateValue   date      = new DM_DateValue();
    public  IDM_SizeValue   usedSize  = new DM_SizeValue();
    
    /**
     * Constructor
     */
    public DM_Snapshot(IDM_Database database, String id, IDM_DateValue date, IDM_SizeValue usedSize) {
        super(database);
        this.id = id;
        this.date = date;
        this.usedSize = usedSize;
    }
    
    // IDM_Snapshot
    
	public IDM_DateValue getDate() {
		return this.date;
	}
	
	public IDM_SizeValue getUsedSize() {
		return this.usedSize;
	}


}
