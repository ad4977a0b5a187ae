/*
 * Holds the message server properties for a user-management object and passes reset, load and save
 * straight through to one MsgServerProperties.
 */
package com.sap.sdb.tools.ui.syncman.properties;

import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;

public class SyncManProperties 
{
	MsgServerProperties m_msgServerProperties;
	public SyncManProperties(UM_Object umDatabase)
	{
		m_msgServerProperties = new MsgServerProperties(umDatabase);
		// Construction resets and then loads, so callers receive an already loaded instance.
		resetValues();
		loadProperties();		
	}
	public void resetValues()
	{
		m_msgServerProperties.resetValues();
	}
	public void loadProperties()
	{
		m_msgServerProperties.loadProperties();
	}
	public void saveProperties() 
		throws UM_Exception
	{
		m_msgServerProperties.saveProperties();
	}
}
