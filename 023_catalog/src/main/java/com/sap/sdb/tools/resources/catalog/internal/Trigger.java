/*
 * Catalog node for one trigger; its display name joins the trigger name, a localized separator and
 * the table name, while both parts are kept separately for the getters.
 */
package com.sap.sdb.tools.resources.catalog.internal;

import com.sap.sdb.tools.resources.catalog.ITrigger;
import com.sap.sdb.tools.resources.catalog.Resources;

public class Trigger extends CatalogObject implements ITrigger {
	String m_tableName;
	String m_triggerName;
	public Trigger(String schemaName, String triggerName, String tableName) {
		super(schemaName, triggerName + Resources.getString("Trigger.Part_of_Trigger_Name") + tableName);
		
		m_tableName = tableName;
		m_triggerName = triggerName;
	}
	
	public String getIcon() {
		return "icons/full/obj16/trigger.gif";
	}

	public String getTableName() {
		return m_tableName;
	}

	public String getTriggerName() {
		return m_triggerName;
	}
}
