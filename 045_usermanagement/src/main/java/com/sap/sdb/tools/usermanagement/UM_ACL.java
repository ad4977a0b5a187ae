/*
 * Holds one ACL's id, name, description and numeric type as handed over by the storage layer; the
 * constructor records these values and takes its logger from the given storage.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class UM_ACL{

	private	IUM_Storage 			m_Storage			= null;
	private	UM_GUID 				m_Id				= null;
	private int						m_Type				= 0;
	private	UM_Value				m_Name				= null;
	private	UM_Value				m_Description		= null;
	private SdbLogger				m_Logger ;
	protected UM_ACL(	IUM_Storage storage, UM_GUID id, UM_Value name, UM_Value description, int type ){

		m_Logger 				= storage.getLogger();
		m_Logger.trace();
		m_Id					= id;
		m_Name					= name;
		m_Description			= description;
		m_Type					= type;
	}

}
