/*
 * A MinDB table-like catalog object that narrows TableSDB's action filter. After the base check,
 * select is hidden under public synonyms. Content can be shown for tables, synonyms, views and
 * system tables. Insert is allowed for tables, synonyms and views outside public synonyms, and new
 * catalog objects for any type outside public synonyms. Drops are refused through the inherited
 * TableSDB methods.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.catalog.IPublicSynonyms;
import com.sap.sdb.tools.resources.catalog.ITableMinDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;

public class TableMinDB extends TableSDB implements ITableMinDB, IResourceActionFilter, IResourceDropTarget {

	public TableMinDB(String schema, String name, String stringTableType) {
		super(schema, name, stringTableType);
	}

	/**
	 * Only "selectsql" ignores case here; the other three names must match exactly. Any other name
	 * is allowed.
	 */
	public boolean testAttribute(String name, String value) {
		if (!super.testAttribute(name, value))
			return false;

		// "Select" should not be shown for public synonyms
		if (name.equalsIgnoreCase("selectsql") && (getParent() instanceof IPublicSynonyms))
			return false;
		else if (name.equals("showcontent"))
			return (getTableType() == ITableSDB.TABLE_TYPE_TABLE) || (getTableType() == ITableSDB.TABLE_TYPE_SYNONYM) || getTableType() == ITableSDB.TABLE_TYPE_VIEW || getTableType() == ITableSDB.TABLE_TYPE_SYSTEM_TABLE;
		else if (name.equals("insertsql"))
			return ((getTableType() == ITableSDB.TABLE_TYPE_TABLE) || (getTableType() == ITableSDB.TABLE_TYPE_SYNONYM) || getTableType() == ITableSDB.TABLE_TYPE_VIEW) && !(getParent() instanceof IPublicSynonyms);
		else if (name.equals("newcatalogobject"))
			return !(getParent() instanceof IPublicSynonyms);

		return true;
	}
}
