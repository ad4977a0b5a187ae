/*
 * Holds the name of one analyzer data class together with its database, set at construction and
 * read back through getName.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataClass;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_AnalyzerDataClass extends DM_DatabaseObject implements IDM_AnalyzerDataClass {

    /**
     * Never changed after the constructor, so the name is fixed for the object's lifetime.
     */
    private String name;

    public DM_AnalyzerDataClass(IDM_Database database, String name) {
	super(database);
	this.name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataClass#getName()
     */
    public String getName() {
	return name;
    }
}
