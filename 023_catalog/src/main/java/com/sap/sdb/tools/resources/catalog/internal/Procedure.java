/*
 * A catalog object for one database procedure that only supplies its icon.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.catalog.IProcedure;

/**
 * Implementation of the Procedure-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.IProcedure
 * @see com.sap.sdb.tools.resources.catalog.internal.CatalogObject
 */
public class Procedure extends CatalogObject implements IProcedure {
	public Procedure(String schemaName, String objectName) {
		super(schemaName, objectName);
	}

	public String getIcon() {
		return "icons/full/obj16/procedure.gif";
	}
}
