/*
 * Base for MinDB schema nodes, whose children load lazily through SchemaSDB.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.catalog.ISchemaMinDB;

/**
 * Implementation of the SQLSchema-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.internal.SchemaSDB
 * @see com.sap.sdb.tools.resources.catalog.ISchemaMinDB
 */
public abstract class SchemaMinDB extends SchemaSDB implements ISchemaMinDB, IResourceActionFilter {

	/**
	 * @param schemaName
	 */
	public SchemaMinDB(String schemaName, String filter) {
		super(schemaName, filter);
	}
	
	/**
	 * The answer always follows SchemaSDB's testAttribute.
	 */
	public boolean testAttribute(String name, String value) {
		if (!super.testAttribute(name, value)) {
			return false;
		}
		
		return true;
	}
}
