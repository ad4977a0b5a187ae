package com.sap.sdb.tools.loader.transport;

import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.powertoys.LoaderException;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.loader.ILoaderProperties;
import com.sap.sdb.tools.loader.util.LoaderColumn;
import com.sap.sdb.tools.loader.util.LoaderFileName;
import com.sap.sdb.tools.loader.util.LoaderIdentifier;

import java.io.File;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * Class representing a table in a transport package.
 */
public class TransportPackageTable extends TransportPackage {
    
    /**
     * The two long-column counts and flags are only recomputed in setSourceColumns and
     * setTargetColumns. The vectors are kept by reference, so later edits to a caller's vector
     * leave the counts stale.
     */
    private boolean             m_hasLongColumns_Source         = false;
    private boolean             m_hasLongColumns_Target         = false;
    private int                 m_LongColumnCnt_Source          = 0;
    private int                 m_LongColumnCnt_Target          = 0;
    private boolean             m_SaveLOBPerColumn              = false;
    private boolean             m_ProcessAllColumns             = false;
    private HashSet             m_ColumnNamesToProcess_Source   = null;
    private HashSet             m_ColumnNamesToProcess_Target   = null;
    private String              m_WhereClause                   = null;
    private Vector              m_Columns_Source                = null;
    private Vector              m_Columns_Target                = null;
    private String              m_SchemaName_Source             = null;
    private String              m_SchemaName_Target             = null;
    private String              m_TableName_Source              = null;
    private String              m_TableName_Target              = null;
    private boolean             m_bCreateSchemaBeforeImport     = false;
    private boolean             m_bUseSchemaMapping             = false;
    private boolean             m_bDropTableBeforeImport        = false;
	
	/**
	 * Standard constructor, schemaname and tablename are set later.
	 */
	public TransportPackageTable()
	{
		m_ColumnNamesToProcess_Source = new HashSet();
		m_ColumnNamesToProcess_Target = new HashSet();
	}
	
	/**
	 * Constructor, expects schemaname and tablename for the table that will be processed.
	 */
	public TransportPackageTable( String schemaName, String tableName )
	{
		// Names passed here are stored exactly as given. The setters below strip surrounding
		// double quotes before storing.
		m_SchemaName_Source = schemaName;
		m_TableName_Source = tableName;			
		m_ColumnNamesToProcess_Source = new HashSet();
		m_ColumnNamesToProcess_Target = new HashSet();
	}
	
	/**
     * Set the name of the source table in the transport package.
     * 
     * @param tablename tablename to set
     */
    public void setSourceTableName( String tablename )
    {
        m_TableName_Source = LoaderIdentifier.removeSurroundingDoubleQuotes( tablename );
    }

    /**
     * @return the name of the source table in the transport package.
     */
    public final String getSourceTableName()
    {
        return m_TableName_Source;
    }

    /**
     * Set the name of the target table in the transport package.
     * 
     * @param tablename tablename to set
     */
    public void setTargetTableName( String tablename )
    {
        m_TableName_Target = LoaderIdentifier.removeSurroundingDoubleQuotes( tablename );
    }

    /**
     * @return the name of the target table in the transport package.
     */
    public final String getTargetTableName()
    {
        return m_TableName_Target;
    }
	
	/**
	 * Set the name of the source schema in the transport package.
	 * 
	 * @param schemaname	name to set
	 */
	public void setSourceSchemaName( String schemaname )
	{
		m_SchemaName_Source = LoaderIdentifier.removeSurroundingDoubleQuotes( schemaname );		
	}
	
	/**
	 * @return the name of the source schema in the transport package.
	 */
	public String getSourceSchemaName()
	{
		return m_SchemaName_Source;
	}
	
	/**
	 * Set the name of the target schema in the transport package.
	 * 
	 * @param schemaname	name to set
	 */
	public void setTargetSchemaName( String schemaname )
	{
		m_SchemaName_Target = LoaderIdentifier.removeSurroundingDoubleQuotes( schemaname );		
	}
	
	/**
	 * @return the name of the target schema in the transport package.
	 */
	public String getTargetSchemaName()
	{
		return m_SchemaName_Target;
	}
	
	/** 
	 * Set where clause that is used as part of the WHERE clause for this table.
	 * 
	 * @param where		where clause, excluding "WHERE"
	 */
	public void setWhereClause( String where )
	{
		m_WhereClause = where;	
	}
	
	/**
	 * This takes effect only in the import commands, and only when the catalog is transformed.
	 * There it adds MAP SCHEMA source TO target.
	 */
	public void setUseSchemaMapping( boolean use )
	{
		m_bUseSchemaMapping = use;
	}
	
	public boolean getUseSchemaMapping()
	{
		return m_bUseSchemaMapping;
	}
	
	/**
	 * @return	Returns the where clause that was set.
	 */
	public String getWhereClause()
	{
		return m_WhereClause;	
	}
	
	/**
	 * @return	a <code>Vector</code> containing all <code>LoaderColumns</code> for the table to be exported.
	 */
	public Vector getSourceColumns()
	{
		return m_Columns_Source;
	}
	
	/**
	 * Set the columns that should be exported.
	 * This method should only be called if <b>setProcessAllColumns(false)</b> has been called.
	 * This method is used for INCLUDE and EXCLUDE processing
	 * 
	 * @param Columns	a <code>Vector</code> referencing a number of <code>LoaderColumn</code> objects.
	 */
	public void setSourceColumns( Vector Columns )
	{
		m_Columns_Source = Columns;
		// The count is taken once, at assignment. A null or empty vector gives 0.
		m_LongColumnCnt_Source = checkForLongColumns( m_Columns_Source );
		// The flag is true exactly when at least one long column was counted.
		m_hasLongColumns_Source = ( m_LongColumnCnt_Source == 0 )? false : true;
	}
	
	/**
	 * @return	a <code>Vector</code> containing all <code>LoaderColumns</code> for the table to be imported.
	 */
	public Vector getTargetColumns()
	{
		return m_Columns_Target;
	}
	
	/**
	 * Set the columns that should be imported.
	 * This method should only be called if <b>setProcessAllColumns(false)</b> has been called.
	 * This method is used for INCLUDE and EXCLUDE processing
	 * 
	 * @param Columns	a <code>Vector</code> referencing a number of <code>LoaderColumn</code> objects.
	 */
	public void setTargetColumns( Vector Columns )
	{
		m_Columns_Target = Columns;
		m_LongColumnCnt_Target = checkForLongColumns( m_Columns_Target );
		m_hasLongColumns_Target = ( m_LongColumnCnt_Target == 0 )? false : true;
	}
	
	/**
	 * Sets indication whether or not a schema should be created.
	 * This method does not create the export statement. 
	 * It's used to let the schema name check method indicate if a schema should be created before the import is done.
	 * 
	 * @param create
	 */
	public void setCreateSchemaBeforeImport( boolean create )
	{
		m_bCreateSchemaBeforeImport = create;	
	}
	
	/**
	 * @return returns whether or not this table object has LONG columns.
	 */
	public boolean hasSourceLongColumns()
	{
	    return m_hasLongColumns_Source;
	}
	
	/**
	 * @return returns the number of LONG columns this table object has
	 */
	public int getSourceLongColumnCount()
	{
	    return m_LongColumnCnt_Source;
	}
	
	/**
	 * @return returns whether or not this table object has LONG columns.
	 */
	public boolean hasTargetLongColumns()
	{
	    return m_hasLongColumns_Target;
	}
	
	/**
	 * @return returns the number of LONG columns this table object has
	 */
	public int getTargetLongColumnCount()
	{
	    return m_LongColumnCnt_Target;
	}
	
	/**
	 * To explicitely specify the columns to process using an INCLUDE or EXCLUDE clause, 
	 * call this method with <b>false</b>. 
	 * <p> 
	 * @param allcolumns default value is false.
	 */
	public void setProcessAllColumns( boolean allcolumns )
	{
		m_ProcessAllColumns = allcolumns;
	}
	
	/**
	 * To explicitely specify the columns to process using an INCLUDE or EXCLUDE clause, 
	 * call <b>setProcessAllColumns(false)</b>. 
	 * <p> 
	 * @return whether or not to process all columns.
	 */
	public boolean getProcessAllColumns()
	{
		return m_ProcessAllColumns;
	}
	
	/**
	 * Specifies whether or not the table should be dropped before it is being imported.
	 * Default value is <code>false</code>.
	 * 
	 * @param drop <code>true</code> for dropping the table first, <code>false</code> for not.
	 */
	public void setDropTableBeforeImport( boolean drop )
	{
		m_bDropTableBeforeImport = drop;
	}
	
	/**
	 * @return <code>true</code> if a DROP TABLE should be executed first or not.
	 */
	public boolean getDropTableBeforeImport()
	{
		return m_bDropTableBeforeImport;
	}
	
	/**
	 * Add the columnname to the list of Source columns that shall be processed.
	 * This method is used for INCLUDE and EXCLUDE processing for export 
	 * and should only be called if <b>setProcessAllColumns(false)</b> has been called.
	 * 
	 * @param name	The columnname as a <CODE>String</CODE>.
	 */
	public void addSourceColumnToProcess( String name )
	{
		m_ColumnNamesToProcess_Source.add( name );	
	}
	
	/**
	 * Removes the columnname from the list of Source columns that shall be processed.
	 * This method is used for INCLUDE and EXCLUDE processing for export 
	 * and should only be called if <b>setProcessAllColumns(false)</b> has been called.
	 * 
	 * @param name	The columnname as a <CODE>String</CODE>.
	 */
	public void removeSourceColumnToProcess( String name )
	{
		m_ColumnNamesToProcess_Source.remove( name );	
	}
	
	/**
	 * Returns a reference to the hashSet containing the columnnames for the selected columns. 
	 * This method is used for INCLUDE and EXCLUDE processing for export.
	 * 
	 * @return returns the columnnames to process.
	 */
	public HashSet getSourceColumnsToProcess()
	{
		// This returns the live set, so changes made through it alter which columns the export
		// command lists.
		return m_ColumnNamesToProcess_Source;
	}		
	
	/**
	 * Add the columnname to the list of Target columns that shall be processed.
	 * This method is used for INCLUDE and EXCLUDE processing for import 
	 * and should only be called if <b>setProcessAllColumns(false)</b> has been called.
	 * 
	 * @param name	The columnname as a <CODE>String</CODE>.
	 */
	public void addTargetColumnToProcess( String name )
	{
		m_ColumnNamesToProcess_Target.add( name );	
	}
	
	/**
	 * Removes the columnname from the list of Target columns that shall be processed.
	 * This method is used for INCLUDE and EXCLUDE processing for import
	 * and should only be called if <b>setProcessAllColumns(false)</b> has been called.
	 * 
	 * @param name	The columnname as a <CODE>String</CODE>.
	 */
	public void removeTargetColumnToProcess( String name )
	{
		m_ColumnNamesToProcess_Target.remove( name );	
	}
	
	/**
	 * Returns a reference to the hashSet containing the columnnames for the selected columns. 
	 * This method is used for INCLUDE and EXCLUDE processing for import.
	 * 
	 * @return returns the columnnames to process.
	 */
	public HashSet getTargetColumnsToProcess()
	{
		return m_ColumnNamesToProcess_Target;
	}		
	
	/**
	 * @return returns whether or not to create the schema before import is started.
	 */
	public boolean getCreateSchemaBeforeImport()
	{
		return m_bCreateSchemaBeforeImport;	
	}
	
	/**
	 * Set saving of LONG column export to one file per column or one file per table.
	 * 
	 * @param save	- <CODE>true</CODE> for one file per column, <CODE>false</CODE> for one single file. 
	 */
	public void setSaveLOBPerColumn( boolean save )
	{
		m_SaveLOBPerColumn = save;	
	}
	/**
	 * Get the setting for saving LONG columns to one file per column or one file per table.
	 *  
	 * @return	- <CODE>true</CODE> for one file per column, <CODE>false</CODE> for one single file.
	 */
	public boolean getSaveLOBPerColumn()
	{
		return m_SaveLOBPerColumn;
	}
	
	/**
	 * Generate the export command(s) for this table 
	 * 
	 * @param loader	Loader object we're working with.
	 * @throws LoaderException	Any SQL error.
	 * @throws RTEException		Any comm error.
	 */
	@Override
	public String[] getExportCommands( Loader loader, int partToExport ) throws LoaderException, RTEException
	{
		String[] _cmd = new String[ ( m_bTransformCatalog && m_bTransformData && !m_ProcessAllColumns ) ? 2 : 1 ];
		
		// 1.   Handle table catalog part
		boolean _bExportLongs = false;
		int _idx = 0;
		
		StringBuffer _exportCmd = new StringBuffer();		
		
		String _tableName = doubleQuoteIdentifier( m_SchemaName_Source ) + "." + doubleQuoteIdentifier( m_TableName_Source );
		// The catalog is fetched on every call, whatever the transform flags are.
		getCatalogInXML( loader, ILoaderProperties.TRANSPORT_PART_TABLE, _tableName, false );
		
		_exportCmd.append( "EXPORT TABLE " + _tableName + " " );
		
		// 2.   check if Data needs to be transformed.
		if( m_bTransformData && ( ILoaderProperties.FILE_FORMAT_RECORDS != m_DataFileFormat ) )
		{
			// Three SET ... ISO commands plus the final export command make 4. A catalog transform
			// limited to selected columns needs one more, because the catalog part then goes out
			// as a separate command, giving 5.
			int _cmdCounter = 4;
			if( m_bTransformCatalog )
			{
				if( !m_ProcessAllColumns )
				{
					_cmdCounter++;
				}
			}
			else 
			{
				// we only process data, so set command to EXPORT COLUMNS
				if( !m_ProcessAllColumns )
				{
					// With data only and a column selection, the command restarts as EXPORT
					// COLUMNS. The column list and the FROM clause are appended in step 4.
					_exportCmd.setLength( 0 );
					_exportCmd.append( "EXPORT COLUMNS " );
				}
			}
			
			// Long columns are exported only inside this branch. When the data format is 2, or
			// data is not transformed, no LONG clause is ever written.
			if( m_hasLongColumns_Source ) 
				_bExportLongs = true;
			
			// create commandarray
			_cmd = (String[]) null;
			_cmd = new String[_cmdCounter];
			_cmd[0] = "SET DATE ISO";
			_cmd[1] = "SET TIME ISO";
			_cmd[2] = "SET TIMESTAMP ISO";
			_idx = 3;
		}
		
		// 3.   check if catalog transformation is needed
		String _filePath = getPackageDir( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT );
		if( m_bTransformCatalog )
		{
			// Direction 0 writes to a file in the package directory and direction 2 writes through
			// a pipe name. Any other direction adds no CATALOG clause.
			if( m_TransportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT )
			{
				_exportCmd.append( " CATALOG OUTSTREAM FILE '" + _filePath + File.separator + m_CatalogFileName + "'" );
			}
			else if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection )
			{
				_exportCmd.append( " CATALOG OUTSTREAM " + LoaderFileName.getMediumPipePrefix() + m_CatalogFileName + "'" );
			}
		}
		
		// 4.   check if data transformation is needed
		if( m_bTransformData )
		{
			// Only in case we don't process all columns we need to replace the EXPORT COLUMNS command
			if( !m_ProcessAllColumns )
			{
				// Is there already a command in the buffer? If so, put it in the array
				if( m_bTransformCatalog )
				{
					// close the catalog command first when both catalog and data need to be transformed.
					_exportCmd.append( " PACKAGE OUTSTREAM FILE '" + 
								_filePath + 
								File.separator + 
								m_PackageDirName_Export + 
								".EXPORT" + "'"
								+ " APPEND" );
					
					// The catalog command is closed here with its own PACKAGE clause, and the
					// buffer is then reused for the column export.
					_cmd[_idx] = _exportCmd.toString();
					_idx++;
					_exportCmd.setLength( 0 );
					_exportCmd.append( "EXPORT COLUMNS " );
				}
				else
				{
					_exportCmd.setLength( 0 );
					_exportCmd.append( "EXPORT COLUMNS " );
				}
				
				Enumeration el = m_Columns_Source.elements();
				String _name = null;
				int _size = m_Columns_Source.size();
				
				// Columns are emitted in the order of m_Columns_Source, not the order of the name
				// set. Selected names that are not source columns are silently ignored.
				for( int i = 0; i < _size; ++i )
				{
					LoaderColumn _col = (LoaderColumn) el.nextElement();
					_name = _col.getName();
					if( m_ColumnNamesToProcess_Source.contains( _name ) )
					{
						_name = LoaderIdentifier.makeString( _name );
						_exportCmd.append( _name + ", " );
					}
				}
				// remove last comma
				int _len = _exportCmd.length() - 2;					
				_exportCmd.setCharAt( _len, ' ' );					
				
				_exportCmd.append( " FROM " + _tableName + " " );
			}
				
			if( m_TransportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT )
			{
				_exportCmd.append( " DATA OUTSTREAM FILE '" + 
							_filePath + 
							File.separator + 
							m_DataFileName + 
							"' " +
							ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat] );
			}
			else if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection )
			{
				_exportCmd.append( " DATA OUTSTREAM " + LoaderFileName.getMediumPipePrefix() + m_DataFileName + "' " +
							ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat] );
			}
			
			if( _bExportLongs )
			{
				// check if there are any LONG columns to process
				// add commands for each LONG column
				// use Include/Exclude Set.
				if( m_hasLongColumns_Source )
				{
					int _size = m_Columns_Source.size();
					Enumeration el = m_Columns_Source.elements();
					String _name = null;
					int _sqlType = 0;
					
					for( int i = 0; i < _size; ++i )
					{
						LoaderColumn _col = (LoaderColumn) el.nextElement();
						_sqlType = _col.getSQLType();

						if( ( _sqlType == Types.LONGVARCHAR ) || ( _sqlType == Types.LONGVARBINARY ) )
						{
							_name = _col.getName();
							// check if the column in question needs to be exported
							if( m_ProcessAllColumns || m_ColumnNamesToProcess_Source.contains( _name ) )
							{
								// The file name is <dir>/<schema>.<table>.<column>.LONG, built
								// from the unquoted stored names.
								_exportCmd.append(  " LONG OUTSTREAM FILE " + _name + " '" +  
												_filePath + 
												File.separator +
												m_SchemaName_Source + 
												"." + 
												m_TableName_Source + 
												"." + 
												_name +													
												".LONG" );
								
								// Per-column saving closes the quoted name directly. Otherwise a
								// run of hash characters is appended to the name before the
								// closing quote.
								if( !m_SaveLOBPerColumn )
								{
									_exportCmd.append( "##########'" );
								}
								else
								{
									_exportCmd.append( "'" );
								}
							}
						}
					}	
				}				
			}
		}
		
		// The last command always ends with the PACKAGE clause. It lands at index 0 when there are
		// no SET commands, at 3 after them, or one further after a separate catalog command.
		_exportCmd.append(  " PACKAGE OUTSTREAM FILE '" + 
                			_filePath + 
                			File.separator + 
                			m_PackageDirName_Export + 
                			".EXPORT" + "'"
                			+ " APPEND" );
                		
		
		_cmd[_idx] = _exportCmd.toString();

		return _cmd;
	}

	/**
	 * Generate the import command(s) for this table 
	 * 
	 * @return String array containing all commands.
	 */
	@Override
	public String[] getImportCommands()
	{		
	    // Direction 2 reads catalog and data through pipes. Every other direction reads from
	    // files.
	    if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection )
	    {
	        return getImportCommandsForTransport();
	    }
		return getImportCommandsForImport();
	}
	
	public String[] getImportCommandsForImport()
	{
		String[] _cmd = (String[]) null;
		
		String _tableName = null;
        
		int _idx = 0;
		StringBuffer _importCmd = new StringBuffer();
		// A null or empty target table name makes the import use both the source schema and the
		// source table, even if a target schema is set.
		boolean _bUseSourceName = ( m_TableName_Target == null ? true : ( m_TableName_Target.length() == 0 ? true : false ) );
		_importCmd.append( "IMPORT TABLE " );
		
		if( _bUseSourceName )
			_tableName = LoaderIdentifier.makeString( m_SchemaName_Source ) + "." + LoaderIdentifier.makeString( m_TableName_Source );
		else
			_tableName = LoaderIdentifier.makeString( m_SchemaName_Target ) + "." + LoaderIdentifier.makeString( m_TableName_Target );
		
		_importCmd.append( _tableName + " " );
		
		if( m_UsePackageForImport )
		{
		    // if the package directory is null we have not been initialised yet, so we need to set this.
		    if( getPackageDir( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT ) == null )
		    {
		  		// The package directory is built lazily, because an import-only run may never have
		  		// gone through export.
		  		rebuildDirName( m_PackageReference, 0 );
		    }

		    // check file names first, if sourcefilenames were set during export, they are still present
			// if not, we need to regenerate the sourcefilenames as they are set here during export.
			if( ( m_DataFileName == null ) || ( m_CatalogFileName == null ) )
			{
			    String _tmp = null;
			    if( _bUseSourceName )
				{
			        _tmp = LoaderFileName.replaceSpecialCharacters( m_SchemaName_Source ) + "." + LoaderFileName.replaceSpecialCharacters( m_TableName_Source ) + ".";
				}
			    else
			    {
			        _tmp = LoaderFileName.replaceSpecialCharacters( m_SchemaName_Target ) + "." + LoaderFileName.replaceSpecialCharacters( m_TableName_Target ) + ".";
			    }
			    m_CatalogFileName = _tmp + "CATALOG";
			    m_DataFileName = _tmp + "DATA";
			}
		}
		
		// handles both UNSPECIFIED and BINARY
		int _cmdCnt = 1;
		if( m_bDropTableBeforeImport )
		{
			_cmdCnt++;
		}		
		
		if( ILoaderProperties.FILE_FORMAT_RECORDS == m_DataFileFormat )
		{
			_cmd = new String[ _cmdCnt ];
		}
		else
		{
		    _cmdCnt += 3;
		
			// create commandarray
			_cmd = new String[_cmdCnt];
			_cmd[0] = "SET DATE ISO";
			_cmd[1] = "SET TIME ISO";
			_cmd[2] = "SET TIMESTAMP ISO";
			_idx = 3;
		}
		// DROP TABLE must come before IMPORT, and it follows any SET commands.
		if( m_bDropTableBeforeImport )
		{			
			_cmd[_idx] = "DROP TABLE " + _tableName;
			_idx ++;
		}
		String _filePath = null;
		if( m_UsePackageForImport )
		{
			_filePath = getPackageDir( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT );
		}
		else
		{
			_filePath = getImportPath();
		}
		if( m_bTransformCatalog )
		{		
		    if( m_bUseSchemaMapping )
		    {
				// MAP SCHEMA goes directly after the table name and before the CATALOG clause.
				_importCmd.append( "MAP SCHEMA " + LoaderIdentifier.makeString( m_SchemaName_Source ) + " TO " + LoaderIdentifier.makeString( m_SchemaName_Target ) );
			}
			_importCmd.append( " CATALOG INSTREAM FILE '" + _filePath + File.separator + m_CatalogFileName + "'" );
		}
		if( m_bTransformData )
		{
			_importCmd.append( " DATA INSTREAM FILE '" + _filePath + File.separator + m_DataFileName + "' " + ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat] );
		}
		// The package log goes to m_PackageDir_Import. This is not the directory the catalog and
		// data are read from.
		_importCmd.append( " PACKAGE OUTSTREAM FILE '" + 
				   m_PackageDir_Import + 
				   File.separator + 
				   m_PackageDirName_Import + 
				   ".IMPORT" + "'"
				   + " APPEND" );
		_cmd[_idx] = _importCmd.toString();
		
		_tableName = null;
		return _cmd;
	}
	
	/**
	 * Generate the import commands for transport. 
	 * The catalog is transported using the same technique as the data parts, using NAMED PIPES.
	 * 
	 * @return String array containing all commands.
	 */
	public String[] getImportCommandsForTransport()
	{
		String[] _cmd = (String[]) null;
		
		String _tableName = null;
        
		int _idx = 0;
		StringBuffer _importCmd = new StringBuffer();
		_importCmd.append( "IMPORT TABLE " );
		
		if( m_TableName_Target == null || m_TableName_Target.length() == 0 )
		{
			_tableName = LoaderIdentifier.makeString( m_SchemaName_Source ) + "." + LoaderIdentifier.makeString( m_TableName_Source );
		}
		else
		{
			_tableName = LoaderIdentifier.makeString( m_SchemaName_Target ) + "." + LoaderIdentifier.makeString( m_TableName_Target );
		}
		
		_importCmd.append( _tableName + " " );
		
		// handles both UNSPECIFIED and BINARY
		int _cmdCnt = 1;
		if( m_bDropTableBeforeImport )
		{
			_cmdCnt++;
		}		
		
		// A null or empty target schema skips USE SCHEMA.
		if( m_SchemaName_Target != null && m_SchemaName_Target.length() != 0 )
		{
			_cmdCnt++;
		}
		
		if( ILoaderProperties.FILE_FORMAT_RECORDS == m_DataFileFormat )
		{
			_cmd = new String[ _cmdCnt ];
		}
		else
		{
			// create commandarray
			_cmd = new String[_cmdCnt];
		}
		if( m_bDropTableBeforeImport )
		{			
			_cmd[_idx] = "DROP TABLE " + _tableName;
			_idx ++;
		}

		if( m_SchemaName_Target != null && m_SchemaName_Target.length() != 0 )
		{
			_cmd[_idx] = "USE SCHEMA " + LoaderIdentifier.makeString( m_SchemaName_Target );
			_idx ++;
		}
		
		// Transport writes its package log under package directory 1, whereas export uses
		// directory 0.
		String _filePath = getPackageDir( ILoaderProperties.TRANSPORT_DIRECTION_IMPORT );

		if( m_bTransformCatalog )
		{
		    if( m_bUseSchemaMapping )
		    {
				_importCmd.append( "MAP SCHEMA " + LoaderIdentifier.makeString( m_SchemaName_Source ) + " TO " + LoaderIdentifier.makeString( m_SchemaName_Target ) );
			}
			// using PIPES for catalog transfer
			_importCmd.append( " CATALOG INSTREAM " + LoaderFileName.getMediumPipePrefix() + m_CatalogFileName + "'" );
		}
		if( m_bTransformData )
		{
			_importCmd.append( " DATA INSTREAM " + LoaderFileName.getMediumPipePrefix() + m_DataFileName + "' " + ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat] );
		}
		_importCmd.append( " PACKAGE OUTSTREAM FILE '" + 
				   _filePath + 
				   File.separator + 
				   m_PackageDirName_Import + 
				   ".IMPORT" + "'"
				   + " APPEND" );
		_cmd[_idx] = _importCmd.toString();
		_tableName = null;
		return _cmd;
	}	

	/**
	 * Checks the columnarray for LONG columns (LONG, LONG BINARY)
	 * 
	 * @param columns			The <CODE>Vector</CODE> with the columns to check.
	 * @return					the number of LONG columns present in the columnarray.
	 */
	private int checkForLongColumns( Vector columns )
	{
		int _longColumnCnt = 0;
		
		// A null or empty vector counts as no long columns.
		if( ( columns == null ) || ( columns.isEmpty() ) )
		{
			return _longColumnCnt;
		}
		else
		{
			int _cnt = columns.size();
			int _sqlType = 0;
			Enumeration _el = columns.elements();
			// The loop bound is taken from size() before iterating, so the vector must not change
			// during the count.
			for( int i = 0; i < _cnt; ++i )
			{
				_sqlType = ((LoaderColumn)_el.nextElement()).getSQLType();
				// These are the same two type codes that getExportCommands treats as long columns.
				if( ( _sqlType == Types.LONGVARCHAR ) || ( _sqlType == Types.LONGVARBINARY ) )
					_longColumnCnt ++;
			}
		}
		return _longColumnCnt;
	}
}
