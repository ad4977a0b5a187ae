/*
 * Describes one table and reads its column list from JDBC metadata through the given session only
 * once, on the first call to getColumns or getLongColumnCount; after that, both return the cached
 * results. hasLongColumns reads the same cache, so it stays false until one of those calls has
 * run.
 */
package com.sap.sdb.tools.ui.loader.util;

import com.sap.sdb.tools.loader.util.LoaderColumn;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class LoaderTable 
{
	private String m_TableName = null;
	private String m_SchemaName = null;
	private boolean m_hasLongColumns = false;
	private Vector m_Columns = null;
	private UM_SessionSQL m_SQLSession = null;
	private int m_LongColumnCount = 0;
	
	
	
	public LoaderTable(UM_SessionSQL session, String schemaname, String tablename)
	{
		m_SchemaName = schemaname;
		m_TableName = tablename;
		m_SQLSession = session;
	}
	
	
	public String getName()
	{
		return m_TableName;
	}
	
	
	public String getSchemaName()
	{
		return m_SchemaName;
	}
	
	
	public boolean hasLongColumns()
	{
		return m_hasLongColumns;
	}
	
	
	public Vector getColumns() throws SQLException
	{
		buildColumns();
		
		return m_Columns;
	}
	
	
	public int getLongColumnCount() throws SQLException
	{
		buildColumns();
		
		return m_LongColumnCount;
	}

	
	private void buildColumns() throws SQLException
	{
		if( null == m_Columns)
		{
			//Get the column info from the metadata
			ResultSet result = null;
			
			// The catalog is not restricted and the column pattern is null, so every column of the
			// table is listed; the schema and table names are escaped because the metadata call
			// treats them as LIKE patterns.
			result = m_SQLSession.getDatabaseMetaData().getColumns(null, getIdentifierAsLiteral(m_SchemaName),
																   getIdentifierAsLiteral(m_TableName), null);
	
			//Vector which holds the columns of the current table
			m_Columns = new Vector();
			
			try
			{
			while(result.next())
			{
			  String _Name = result.getString("COLUMN_NAME");
			  int _SQLType = result.getInt("DATA_TYPE");
			  String _TypeString = result.getString("TYPE_NAME");
			  int _Size = result.getInt("COLUMN_SIZE");
			  int _DecimalDigits = result.getInt("DECIMAL_DIGITS");
				
			  LoaderColumn _Column = new LoaderColumn(_Name, _SQLType, _TypeString, _Size, _DecimalDigits);
				
			  m_Columns.add(_Column);
				
			  // Only LONGVARCHAR and LONGVARBINARY columns count as long; for example, a table
			  // with one of each gives a count of 2.
			  if( _SQLType == Types.LONGVARCHAR ||
		    	  _SQLType == Types.LONGVARBINARY)
			  {
				m_hasLongColumns = true;
				m_LongColumnCount++;
			  }
			}
			}
			finally
			{
				result.close();
			}
		}
	}
	
	
	/**
	 * this method converts the string identifier as a literal
	 *  to be used in queries with metadata methods
	 *  
	 * 
	 * */
	private String getIdentifierAsLiteral(String identifier)
	{
		// Backslashes are doubled first so that the escapes added for _ and % are not doubled
		// again; for example, MY_TAB becomes MY\_TAB.
		String _literal = identifier.replaceAll("\\\\", "\\\\\\\\");
		_literal = _literal.replaceAll("_", "\\\\_");
		_literal = _literal.replaceAll("\\%", "\\\\%");
		
		return _literal;
		
	}

}
