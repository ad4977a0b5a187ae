/*
 * Models one index as a draggable catalog object. It keeps the raw index and table names apart
 * from the composite name it passes to CatalogObject.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.catalog.IIndex;
import com.sap.sdb.tools.resources.catalog.Resources;

/**
 * Implementation of the Index-Node.
 * 
 * @see com.sap.sdb.tools.resources.catalog.IIndex
 * @see com.sap.sdb.tools.resources.catalog.internal.CatalogObject
 */
public class Index extends CatalogObject implements IIndex {
	/**
	 * These hold the unjoined parts, because the inherited name is the composite label.
	 */
	String m_tableName;
	String m_indexName;

	/**
	 * @param schemaName
	 * @param indexName
	 * @param tableName
	 */
	public Index(String schemaName, String indexName, String tableName) {
		// The name joins index, localized separator and table. For example, index I1 on table T
		// and I1 on T2 yield different names.
		super(schemaName, indexName + Resources.getString("Index.Part_of_Index_Name") + tableName);
		m_tableName = tableName;
		m_indexName = indexName;
	}

	/**
	 * 
	 * @see com.sap.sdb.tools.resources.catalog.IIndex#getTableName()
	 */
	public String getTableName() {
		return m_tableName;
	}

	/**
	 * 
	 * @see com.sap.sdb.tools.resources.catalog.IIndex#getIndexName()
	 */
	public String getIndexName() {
		return m_indexName;
	}

	/**
	 * 
	 * @see com.sap.sdb.tools.resources.base.IResource#getIcon()
	 */
	public String getIcon() {
		return "icons/full/obj16/index.gif";
	}

	/**
	 * 
	 * @see com.sap.sdb.tools.resources.base.IResource#canDrag()
	 */
	public boolean canDrag() {
		// Always true, so index nodes can be dragged.
		return true;
	}

}
