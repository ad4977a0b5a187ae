/*
 * The base catalog object for tables, views, system tables, synonyms and result tables. The
 * constructor maps the type string case-insensitively to an ITableSDB constant, which then drives
 * the icon, the action filter and whether deletion is allowed. Objects can be dragged but not
 * copied, pasted or used as drop targets.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceDropTarget;
import com.sap.sdb.tools.resources.catalog.ITableSDB;

public class TableSDB extends CatalogObject implements ITableSDB, IResourceActionFilter, IResourceDropTarget {

	protected int m_tableType;
	/**
	 * Kept exactly as given, so "view" yields TABLE_TYPE_VIEW while getStringTableType still
	 * returns "view".
	 */
	protected String m_stringTableType;
	
	public TableSDB(String schema, String name, String stringTableType) {
		super(schema, name);
		m_stringTableType = stringTableType;
		
		// A null type string throws NullPointerException here. An unmatched string such as "ALIAS"
		// becomes TABLE_TYPE_UNKNOWN.
		if (stringTableType.equalsIgnoreCase("TABLE")) {
			m_tableType = ITableSDB.TABLE_TYPE_TABLE;
		}
		else if (stringTableType.equalsIgnoreCase("VIEW")) {
			m_tableType = ITableSDB.TABLE_TYPE_VIEW;
		}
		else if (stringTableType.equalsIgnoreCase("SYSTEM")) {
			m_tableType = ITableSDB.TABLE_TYPE_SYSTEM_TABLE;
		}
		else if (stringTableType.equalsIgnoreCase("SYNONYM")) {
			m_tableType = ITableSDB.TABLE_TYPE_SYNONYM;
		}
		else if (stringTableType.equalsIgnoreCase("RESULT")) {
			m_tableType = ITableSDB.TABLE_TYPE_RESULT;
		}
		else {
			m_tableType = ITableSDB.TABLE_TYPE_UNKNOWN;
		}
	}

	public String getIcon() {
		// An unknown type has no icon, so the result is null.
		if (m_tableType == ITableSDB.TABLE_TYPE_TABLE)
			return "icons/full/obj16/table.gif";
		else
			if (m_tableType == ITableSDB.TABLE_TYPE_VIEW)
				return "icons/full/obj16/view.gif";
			else
				if (m_tableType == ITableSDB.TABLE_TYPE_SYSTEM_TABLE)
					return "icons/full/obj16/system.gif";
				else
					if (m_tableType == ITableSDB.TABLE_TYPE_SYNONYM)
						return "icons/full/obj16/synonym.gif";
					else
						if (m_tableType == ITableSDB.TABLE_TYPE_RESULT)
							return "icons/full/obj16/result.gif";
						else
							return null;
	}

	public int getTableType() {
		return m_tableType;
	}
	
	public String getStringTableType() {
		return m_stringTableType;
	}	

	public boolean testAttribute(String name, String value) {
		if (!super.testAttribute(name, value))
			return false;

		// A result table rejects every attribute, so none of its actions apply.
		if (getTableType() == ITableSDB.TABLE_TYPE_RESULT)
			return false;

		return true;
	}

	public boolean canCopy() {
		return false;
	}

	public boolean canDelete() {
		return getTableType() != ITableSDB.TABLE_TYPE_RESULT && getTableType() != ITableSDB.TABLE_TYPE_SYSTEM_TABLE;
	}

	public boolean canPaste() {
		return false;
	}

	public boolean canDrag() {
		return true;
	}

	public boolean validateDrop(IResource[] resources) {
		return false;
	}

	public boolean performDrop(IResource[] resources) {
		return false;
	}
}
