/*
 * Base for MaxDB schema nodes whose children load lazily through SchemaSDB paging. The subclasses
 * supply the query and the row mapping. testAttribute keeps the DOMAIN and SYSINFO schemas out of
 * export and import.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.catalog.ISchemaMaxDB;

/**
 * Implementation of the MaxDB-Schemas-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.internal.SchemaSDB
 * @see com.sap.sdb.tools.resources.catalog.ISchemaMaxDB
 */
public abstract class SchemaMaxDB extends SchemaSDB implements ISchemaMaxDB, IResourceActionFilter {

	/**
	 * @param schemaName
	 */
	public SchemaMaxDB(String schemaName, String filter) {
		super(schemaName, filter);
		
        m_filter = filter;

		setDeferredChildren(true);	
	}

	/**
	 * The result is false whenever the superclass refuses. For exportimportschema it is also false
	 * when the schema name is DOMAIN or SYSINFO, ignoring case.
	 */
	public boolean testAttribute(String name, String value) {
		if (!super.testAttribute(name, value)) {
			return false;
		}

		if (name.equalsIgnoreCase("exportimportschema")) {
			String _schemaName = this.getName();
			if (true == _schemaName.equalsIgnoreCase("DOMAIN")
					|| true == _schemaName.equalsIgnoreCase("SYSINFO"))
			{
				return false;
			}
		}
		
		return true;
	}
}
