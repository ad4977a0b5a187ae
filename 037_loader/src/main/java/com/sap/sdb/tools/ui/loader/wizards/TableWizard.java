/*
 * Carries a table-level transport package together with the user, schema and table names given at
 * construction, and records for each name whether it was supplied non-null and non-empty.
 * existsTargetTable asks LoaderDBUtils through the inherited session whether the table exists on
 * the target, then releases that session. Errors are logged and reported as false.
 */
package com.sap.sdb.tools.ui.loader.wizards;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.loader.transport.TransportPackage;
import com.sap.sdb.tools.loader.transport.TransportPackageTable;
import com.sap.sdb.tools.ui.loader.util.LoaderDBUtils;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

public class TableWizard extends LoaderWizard
{
	private TransportPackageTable m_TransportPackage = null;
	private String m_TableName = "";
	private String m_SchemaName = "";
	private String m_UserName = "";
	private boolean m_UserNameInitiallySet = false;
	private boolean m_SchemaNameInitiallySet = false;
	private boolean m_TableNameInitiallySet = false;

	public TableWizard( UM_ConnectionKey connectionKey, TransportPackage TransportPackage, String userName, String schemaName, String tableName )
	{
		super( "", connectionKey );

		// The cast throws ClassCastException for a package of another kind. The independent
		// program path from the superclass constructor is copied onto the package.
		m_TransportPackage = (TransportPackageTable)TransportPackage;
		m_TransportPackage.setIndependentProgramPath( super.getIndepProgPath() );

		m_UserName = userName;
		m_UserNameInitiallySet = ( null != m_UserName && 0 != m_UserName.length() );
		m_SchemaName = schemaName;
		m_SchemaNameInitiallySet = ( null != m_SchemaName && 0 != m_SchemaName.length() );
		m_TableName = tableName;
		m_TableNameInitiallySet = ( null != m_TableName && 0 != m_TableName.length() );
	}

	public String getSchemaName()
	{
		return m_SchemaName;
	}
	
	public final boolean getSchemaNameInitiallySet()
	{
		return m_SchemaNameInitiallySet;
	}

	public final String getTableName()
	{
		return m_TableName;
	}
	
	public final boolean getTableNameInitiallySet()
	{
		return m_TableNameInitiallySet;
	}

	/**
	 * Overrides the base method to return the name given to the constructor rather than the
	 * connection key's user.
	 */
	public String getUserName()
	{
		return m_UserName;
	}

	public final boolean getUserNameInitiallySet()
	{
		return m_UserNameInitiallySet;
	}

	public final TransportPackageTable getTransportPackage()
	{
		return m_TransportPackage;
	}

	public boolean existsTargetTable( String userName, String schemaName, String tableName )
	{
		boolean rc = false;
		UM_SessionSQL _sqlSession = null;
		
		try
		{
			_sqlSession = getSQLSession();
			rc = LoaderDBUtils.existsTable( _sqlSession, userName, schemaName, tableName );
		}
		catch( Exception ex )
		{
			CorePlugin.logConsoleError( "Error in TableWizard::existsTargetTable: " + ex.toString() );
		}
		finally {
			freeSQLSession();
		}

		return rc;
	}
}
