package com.sap.sdb.tools.ui.sqlstudio.editor;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKeyHolder;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommonHolder;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;

/**
 * SQL-Execute resource <br>
 */
public class SQLExecuteResource extends Resource 
									implements IConnectionKeyHolder, IDatabaseCommonHolder{

	// --------------------------------------------------------------------------
	/**
	 * Definition for the database session
	 */
	private UM_DatabaseSession m_databaseSession = null;
	/**
	 * Null until setConnectionKey is called; getDatabase returns null while it is unset.
	 */
	private IConnectionKey m_connectionKey = null;

	// --------------------------------------------------------------------------
	/**
	 * Constructor
	 *
	 * @param name
	 *            The resource name
	 * @param databaseSession
	 *            The UM database session
	 */
	public SQLExecuteResource(String name, UM_DatabaseSession databaseSession) {
		super(name);

		m_databaseSession = databaseSession;
	}

	// --------------------------------------------------------------------------
	/**
	 * Get the icon for SQLExecuteResource object
	 *
	 * @return the gif path
	 */
	public String getIcon() {
		return "icons/full/obj16/visqldialog.gif"; //$NON-NLS-1$
	}

	// --------------------------------------------------------------------------
	/**
	 * Get the namespace of the part where the object resides
	 *
	 * @return namespace
	 */
	public String getNamespace() {
		return "com.sap.sdb.tools.ui.sqlstudio"; //$NON-NLS-1$
	}

	// --------------------------------------------------------------------------
	/**
	 * Set the Database session
	 *
	 * @param databaseSession
	 *            The UM database session
	 */
	public void setDatabaseSession(UM_DatabaseSession databaseSession) {
		m_databaseSession = databaseSession;
	}

	// --------------------------------------------------------------------------
	/**
	 * Get the Database session
	 *
	 * @return The UM database session
	 */
	public UM_DatabaseSession getDatabaseSession() {
		return m_databaseSession;
	}

	public IConnectionKey getConnectionKey() {
		return m_connectionKey;
	}

	public void setConnectionKey(IConnectionKey cKey) {
		m_connectionKey = cKey;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.sdb.tools.resources.usermanagement.IDatabaseCommonHolder#getDatabase()
	 */
	public IDatabaseCommon getDatabase() {
		// find the database through the connection's parents
		IResource resource = getConnectionKey();
		// Starts at the connection key itself and walks up its parents. The nearest
		// IDatabaseCommon found is returned, or null if there is none.
		while (resource != null) {
			if (resource instanceof IDatabaseCommon) {
				return (IDatabaseCommon) resource;
			}
			resource = resource.getParent();
		}

		return null;
	}

}
