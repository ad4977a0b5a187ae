package com.sap.sdb.tools.loader.transport;

import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.powertoys.LoaderException;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.loader.ILoaderProperties;
import com.sap.sdb.tools.loader.exceptions.TransportPackageException;
import com.sap.sdb.tools.loader.util.LoaderFileName;
import com.sap.sdb.tools.loader.util.LoaderIdentifier;

import java.io.File;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Constains the information of a schema to be transported
 * 
 * The class is responsible for the creation of the export and import commands
 * 
 */
public class TransportPackageSchema extends TransportPackage {

	/**
	 * Each entry is "schema,table" built by getIdentifierAsString, so adding and removing only
	 * match when both use that same format. The TreeSet keeps entries sorted and drops duplicates.
	 */
	private TreeSet				m_TableNamesToExOrInclude = null; 		// in case of singleTable export
	/**
	 * When false, getExportCommands writes the set above to a configuration file and limits the
	 * export to it.
	 */
	private boolean				m_ProcessAllTables				= false; //singleTable import or all tables down
	private Vector				m_Tables 						= null;		//List of tables wich should be transfered the rest not
	private String 				m_SchemaName_Source				= null;
	private String 				m_SchemaName_Target				= null;
	private boolean 			m_bTargetSchemaExists			= false;
	private boolean 			m_bCreateSchemaBeforeImport		= false;
	private boolean 			m_bUseSchemaMapping				= false;
	
	
	public TransportPackageSchema() {
		m_Tables = new Vector();
		m_TableNamesToExOrInclude = new TreeSet();
	}

	
	

	/**
	 * Add tablename to Exclude List of (EXPORT CONFIGURATION) Partial Export 
	 * relevant only if m_bProcessAllTables = false
	 * set CONFIGUARTION EXCLUDE 
	 * 
	 */
	public void addTableToExclude( String schemaName, String tableName){
		// Must stay identical to the key built in removeTableToExclude, or removal silently misses
		// the entry.
		String _name 	=  getIdentifierAsString( schemaName )
				  		+ "," 
				  		+ getIdentifierAsString( tableName);
		m_TableNamesToExOrInclude.add( _name );
	}

	public boolean getCreateSchemaBeforeImport(){
		return m_bCreateSchemaBeforeImport;
	}

	/**
	 * Returns an array with export commands
	 * A partial export uses SET CONFIGURATION EXCLUDE <exclude_list(on no table) ...>
	 * Tables to be exluded from the export are added by addTableToExclude
	 * 
	 * @throws TransportPackageException
	 */
	@Override
	public String[] getExportCommands(Loader loader, int partToExport)
			throws LoaderException, RTEException,
			TransportPackageException{
		String[] _cmd     = null;
		int _idx		 = 0;
		// Two commands always appear: SET TRANSACTION SIZE and EXPORT SCHEMA. A third, SET
		// CONFIGURATION, is counted only once the configuration file has been written.
		int _cmdCnt      = 2;
		StringBuffer _exportCmd = new StringBuffer();
		String _schemaName = LoaderIdentifier.makeString( m_SchemaName_Source);
		boolean _bProcessAllTables = m_ProcessAllTables;
		boolean rc = true;

		if (m_bUsePackage) {
			// A partToExport of 2 asks for the catalog without tables.
			boolean _bNoTable = (2 == partToExport); 
			getCatalogInXML(loader, ILoaderProperties.TRANSPORT_PART_SCHEMA, _schemaName, _bNoTable);
		}
		String _filePath = getExportPath();
		if (!_bProcessAllTables) {
			// A false result turns this call into a full schema export. It drops both the SET
			// CONFIGURATION command and the CONFIGURATION INSTREAM clause, while
			// m_ProcessAllTables itself is left unchanged.
			rc = writeConfigurationFile(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT, m_TableNamesToExOrInclude);
			if ( rc ) {
				_cmdCnt++;
			}
			else {
				//do not produce a SET CONFIG Command, because and empty exclude list is not possible
				_bProcessAllTables = true;
			}
		}
		// The array is sized only after the configuration decision, so the command order is SET
		// CONFIGURATION (optional), SET TRANSACTION SIZE, EXPORT SCHEMA.
		_cmd=new String[_cmdCnt];
		//
		//  SET CONFIGURATION [ EXCLUDE(default) | INCLUDE ]
		//
		if( ! _bProcessAllTables ) {
			// A stream configuration of 0 selects EXCLUDE and 1 selects INCLUDE.
			if( 0 == m_StreamConfiguration){
				_exportCmd.append("SET CONFIGURATION EXCLUDE");
			}
			else if( 1 == m_StreamConfiguration){
				_exportCmd.append("SET CONFIGURATION INCLUDE");
			}
			_cmd[_idx]=_exportCmd.toString();
			_idx++;
			_exportCmd.setLength( 0 );
		}
		//
		// SET TRANSACTION SIZE 100.000
		//
		_cmd[_idx]="SET TRANSACTION SIZE 100000";
		_idx++;
		//
		// EXPORT SCHEMA ... OUTSTREAM ...
		//
		_exportCmd.append( "EXPORT SCHEMA "+ _schemaName +" "); 
		// This must reference the same file written by writeConfigurationFile(TRANSPORT_DIRECTION_EXPORT, ...) above.
		if( ! _bProcessAllTables ) {
			// EXPORT SCHEMA <SchemaName> CONFIGURATION INSTREAM FILE
			_exportCmd.append( " CONFIGURATION INSTREAM FILE '"
							   + _filePath
							   + File.separator
							   + getConfigurationFileName(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT)
							   + "' ");
		}
		if( m_bTransformCatalog) {
			// OUTSTREAM CATALOG
			_exportCmd.append( " CATALOG OUTSTREAM " );
			// FILE
			if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportDirection){
				_exportCmd.append( "FILE '"
								   + _filePath
								   + File.separator
								   + m_CatalogFileName
								   + "'" );
			}
			// PIPE (medium transport)
			else if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection){
				_exportCmd.append( LoaderFileName.getMediumPipePrefix()
								   + m_CatalogFileName
								   + "'" );
			}
		}
		if( m_bTransformData){
			_exportCmd.append( " DATA OUTSTREAM " );
			// FILE
			if( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportDirection){
				_exportCmd.append( "FILE '"
								   + _filePath
								   + File.separator
								   + m_DataFileName
								   + "' "
								   + ILoaderProperties.FILE_FORMAT_STRINGS[ m_DataFileFormat ]);
			}
			// PIPE (medium transport)
			else if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection){
				_exportCmd.append( LoaderFileName.getMediumPipePrefix()
								   + m_DataFileName
								   + "' "
								   + ILoaderProperties.FILE_FORMAT_STRINGS[ m_DataFileFormat ]);
			}
		}
		// PACKAGE file export
		if( m_bUsePackage){
				// APPEND adds to an existing package file instead of replacing it.
				_exportCmd.append( " PACKAGE OUTSTREAM FILE '"
								   + _filePath
								   + File.separator
								   + m_PackageDirName_Export // using a PACKAGE requires extension .EXPORT
								   + ".EXPORT"  
								   + "'" 
								   + " APPEND" ); 
		}
		else {
			// EXPORT file name equals name of CATALOG or name of DATA file but extension is .EXPORT
			String _name = m_CatalogFileName;
			// The catalog file name takes precedence. The data file name is used only when the
			// catalog name is null or empty.
			if( (_name == null)
					|| ( _name.length() == 0)){
				_name = m_DataFileName;
			}
			if( (_name == null)	|| ( _name.length() == 0)){
				throw new TransportPackageException("Building package file name failed; catalog and data file name are null");
			}
			// The last extension is replaced, e.g. "S1.CATALOG" becomes "S1.EXPORT".
			int _dotPos = _name.lastIndexOf('.');
			String _packageFileName = (_dotPos < 0) ? _name : _name.substring( 0, _dotPos ); 
			_packageFileName		+= ".EXPORT";
			_exportCmd.append( " PACKAGE OUTSTREAM FILE '" 
							   + _filePath
							   + File.separator 
							   + _packageFileName 
							   + "'" );
		}
		_cmd[_idx]=_exportCmd.toString();
		// 	
		//  EXPORT command done
		//
		return _cmd;
	}

	/**
	 * Returns an array with import commands
	 */
	@Override
	public String[] getImportCommands() {
		String[] _cmd = null;
		// Direction 2 means transport through medium pipes. Every other direction imports from
		// files.
		if( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection ) {
			_cmd = getImportCommandsForTransport();
		}
		else {
			_cmd = getImportCommandsForImport();
		}
		return _cmd;
	}



	/**
	 * getter for  ProcessAllTables
	 *
	 */
	public boolean getProcessAllTables() {
		return m_ProcessAllTables;
	}


	/**
	 * getter for  m_SchemaName
	 *
	 */
	public String getSourceSchemaName() {
		return m_SchemaName_Source;
	}

	/**
	 * 
	 * @return vector containing set of tables 
	 */
	public Vector getTables() {
		return m_Tables;
	}


	/**
	 * getter for  m_bTargetSchemaExist, true if schema with
	 * target schema name already exists on the target database
	 *
	 */
	public boolean getTargetSchemaExists(){
		return m_bTargetSchemaExists;
	}

	
	/**
	 * get name of schema on the import side
	 */
	public String getTargetSchemaName() {
		return m_SchemaName_Target;
	}

	/**
	 * Remove tablename from Exclude List of (EXPORT CONFIGURATION) Partial Export 
	 * relevant only if m_bProcessAllTables = false
	 * 
	 */
	public void removeTableToExclude( String schemaName, String tableName){
		String _name 	=  getIdentifierAsString( schemaName )
				  		+ "," 
				  		+ getIdentifierAsString( tableName);
		m_TableNamesToExOrInclude.remove( _name );
	}

	/**
	 * Set flag: drop and create schema before import
	 */
	public void setCreateSchemaBeforeImport( boolean create ){
		m_bCreateSchemaBeforeImport = create;
	}

	


	/**
	 *  set flag if all tables in the schema should be transported
	 * 
	 */
	public void setProcessAllTables(boolean alltables) {
		m_ProcessAllTables = alltables;
	}

	
	/**
	 * Sets name of schema which is exported
	 * set source schema name
	 *
	 */
	public void setSourceSchemaName(String schemaname) {
		// The name is stored without surrounding double quotes. LoaderIdentifier.makeString is
		// applied when commands are built.
		m_SchemaName_Source = LoaderIdentifier.removeSurroundingDoubleQuotes( schemaname );
	}

	/**
	 * set tables to be transported within this schema
	 * 
	 */
	public void setTables(Vector tables) {
		m_Tables = tables;
	}

	/**
	 * Set indicator if target schema name exist or not  
	 *
	 */
	public void setTargetSchemaExists( boolean exists){
		m_bTargetSchemaExists = exists;
	}
	
	/**
	 * setter for m_TargetSchemaName
	 */	
	public void setTargetSchemaName( String schemaname ){
		// Stored unquoted like the source name. An empty target makes the import fall back to the
		// source name.
		m_SchemaName_Target = LoaderIdentifier.removeSurroundingDoubleQuotes( schemaname );
	}

	/**
	 * set schema mapping flag
	 * 
	 * Source catalog objects (tables, indexes, procedures, etc.) explicitly specified in
	 * the transport package will be merged with objects available in the target database.
	 * The existing and the imported objects share the same source schema name and 
	 * will be mapped to a single target schema as explicitly specified in the 'target schema name'
	 */
	public void setUseSchemaMapping(boolean use) {
		m_bUseSchemaMapping = use;
	}


	/**
	 * Get SCHEMA MAPPING flag
	 */
	public final boolean getUseSchemaMapping() {
		return m_bUseSchemaMapping;
	}



	/**
	 * Returns the import commands for an import from files:
	 * optional DROP SCHEMA and CREATE SCHEMA, SET TRANSACTION SIZE and IMPORT SCHEMA
	 */
	public String[] getImportCommandsForImport() {
		String[] _cmd = null;
		String  _schemaName		= null;
		String  _filePath		= null;
		boolean _bUseSourceName = false;

		// The base count covers SET TRANSACTION SIZE and IMPORT SCHEMA. CREATE adds one more, and
		// DROP plus CREATE add two.
		final int 	_cmdCntEntryCnt			= 2;
		int                  _cmdCnt			= _cmdCntEntryCnt;
		int                  _idx				= 0;

		StringBuffer   _importCmdBuffer = new StringBuffer();

		// is target schema name equals source schema name ? 
		if(   ( (m_SchemaName_Target == null) ||
				(m_SchemaName_Target.length() == 0 ) ) )          {
			// The target name is used unless it is null or empty. That same name is used for DROP,
			// CREATE and IMPORT.
			_bUseSourceName = true;
		}
		//
		// IMPORT
		//
		_importCmdBuffer.append( "IMPORT SCHEMA ");
		if( _bUseSourceName) {         //use source schema name
			_schemaName = LoaderIdentifier.makeString(m_SchemaName_Source);
		}
		else {                         //use target schema name
			_schemaName = LoaderIdentifier.makeString(m_SchemaName_Target);
		}
		_importCmdBuffer.append ( _schemaName + " ");
		//
		// duplicate handling
		//
		if ( m_bTransformData && ( ILoaderProperties.FILE_FORMAT_PAGES != m_DataFileFormat )) {
			_importCmdBuffer.append ( ILoaderProperties.DUPLICATES_STRINGS[ getDuplicatesHandling() ] + " " );
		}
		//
		// 	define generated name of the package
		//
		if( m_bUsePackage) {             // using a package
			if ( getPackageDir( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT ) == null ) {
				rebuildDirName( m_PackageReference, 0 );
			}
			// Missing file names are derived from the chosen schema name and stored in the fields,
			// so later calls reuse them. For example, schema HR gives HR.CATALOG and HR.DATA if
			// replaceSpecialCharacters leaves HR unchanged.
			if( (m_DataFileName == null) ||
					(m_CatalogFileName == null) ) {
				String _tmp = null;
				if ( _bUseSourceName ) {
					_tmp = LoaderFileName.replaceSpecialCharacters( m_SchemaName_Source ) + ".";
				}
				else {
					_tmp = LoaderFileName.replaceSpecialCharacters( m_SchemaName_Target ) + ".";
				}
				if( m_CatalogFileName == null ) {
					m_CatalogFileName = _tmp + "CATALOG";
				}
				if( m_DataFileName == null ) {
					m_DataFileName    = _tmp + "DATA";
				}
			}
		}
		if ( !m_bCreateSchemaBeforeImport ) {
			_cmdCnt = _cmdCntEntryCnt; 
		}
		else {
			if ( !m_bTargetSchemaExists ) {
				_cmdCnt = _cmdCntEntryCnt + 1;
			}
			else {
				_cmdCnt = _cmdCntEntryCnt + 2;
			}
		}			

		_cmd = new String[_cmdCnt];

		// The order is DROP (only if the schema exists), then CREATE, then SET TRANSACTION SIZE.
		// IMPORT always takes the last slot.
		if ( !m_bCreateSchemaBeforeImport ) {
			//
			//SET TRANSACTION SIZE 10.000
			//
			_cmd[_idx]= new String(  "SET TRANSACTION SIZE 10000");
			_idx++;
		}
		else {
			if ( m_bTargetSchemaExists )  {             // drop schema if current schema may be overwritten (schema already exists in the target db)
				_cmd[_idx]= new String( "DROP SCHEMA " +  _schemaName  );
				_idx++;
			}
			//
			// CREATE SCHEMA Name
			//
			_cmd[_idx]= new String( "CREATE SCHEMA " +  _schemaName  );
			_idx++;
			//
			//SET TRANSACTION SIZE 10.000
			//
			_cmd[_idx]= new String(  "SET TRANSACTION SIZE 10000");
			_idx++;
		}
		// set filepath
		if( m_bUsePackage ) {
			_filePath = getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		}
		else {
			_filePath = getImportPath(); 
		}
		if( m_bTransformCatalog){
			if ( m_bUseSchemaMapping ) {               //if import into database add mapping
				final String exp = LoaderIdentifier.makeString( m_SchemaName_Source );
				final String imp = LoaderIdentifier.makeString( m_SchemaName_Target );
				_importCmdBuffer.append ( "MAP SCHEMA " + exp + " TO " + imp );
			}

			_importCmdBuffer.append( " CATALOG INSTREAM FILE '"
									 + _filePath
									 + File.separator
									 + m_CatalogFileName 
									 + "'" );
			//check for splitted catalog file
			final String _splittedCatalogFileName = _filePath + File.separator + m_CatalogFileName + "0001";
			File _splittedCatalogFile = new File( _splittedCatalogFileName );
			m_bCatalogIsSplitted = _splittedCatalogFile.exists();
			_splittedCatalogFile = null;
		}
		if( m_bTransformData){
			_importCmdBuffer.append( " DATA INSTREAM FILE '"
									 + _filePath 
									 + File.separator
									 + m_DataFileName 
									 + "' "
									 + ILoaderProperties.FILE_FORMAT_STRINGS[ m_DataFileFormat ] );
		}
		
		if( m_bUsePackage) {
			_importCmdBuffer.append( " PACKAGE OUTSTREAM FILE '" 
									 + m_PackageDir_Import 
									 + File.separator 
									 + m_PackageDirName_Import 
									 + ".IMPORT"
									 + "'" 
									 + " APPEND" ); // using a PACKAGE requires extension .IMPORT
		}
		_cmd[_idx] = _importCmdBuffer.toString();
		_filePath		= null;
		_schemaName     = null;
		return _cmd;
	}


	/**
	 * Returns the import commands for a transport via medium pipes:
	 * optional DROP SCHEMA and CREATE SCHEMA, and IMPORT SCHEMA
	 */
	public String[] getImportCommandsForTransport() {
		String[] _cmd = null;
		String  _schemaName		= null;
		String  _filePath		= null;

		// The transport import has no SET TRANSACTION SIZE, so without CREATE SCHEMA the array
		// holds only the IMPORT command.
		int                  _cmdCnt			= 1;
		int                  _idx				= 0;

		StringBuffer   _importCmdBuffer = new StringBuffer();
		//
		// IMPORT
		//
		_importCmdBuffer.append( "IMPORT SCHEMA ");

		// The source name is used only for pipe transport with an empty target name. In every
		// other case the target name is used.
		if (    ( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection) 
				&& ( (m_SchemaName_Target == null) 
						||(m_SchemaName_Target.length() == 0 ) ) ) {         //use source schema name
			_schemaName = LoaderIdentifier.makeString(m_SchemaName_Source);
		}
		else {                         //use target schema name
			_schemaName = LoaderIdentifier.makeString(m_SchemaName_Target);
		}
		_importCmdBuffer.append ( _schemaName + " ");

		if ( !m_bCreateSchemaBeforeImport ) {
			_cmd = new String[_cmdCnt];
			_cmdCnt = 1;
		}
		else {
			if ( !m_bTargetSchemaExists ) {
				_cmdCnt = 2;                 // create schema
			}
			else {
				_cmdCnt = 3;                 // drop and create schema
			}			
			
			_cmd = new String[_cmdCnt];
			
			if ( m_bTargetSchemaExists )  {             // drop schema if it already exists in the target db
				_cmd[_idx]= "DROP SCHEMA " +  _schemaName  ;
				_idx++;
			}
			//
			// CREATE SCHEMA Name
			//
			_cmd[_idx]= "CREATE SCHEMA " +  _schemaName  ;
			_idx++;
		}
		// 
		// set filepath
		//
		_filePath = getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_IMPORT);
		if( m_bTransformCatalog){			
			if ( m_bUseSchemaMapping ) {               //if import into database add mapping
				final String exp = LoaderIdentifier.makeString( m_SchemaName_Source );
				final String imp = LoaderIdentifier.makeString( m_SchemaName_Target );
				_importCmdBuffer.append ( "MAP SCHEMA " + exp + " TO " + imp );
			}

			_importCmdBuffer.append( " CATALOG INSTREAM "
									 + LoaderFileName.getMediumPipePrefix()
									 + m_CatalogFileName 
									 + "'" );
		}
		if( m_bTransformData){
			_importCmdBuffer.append( " DATA INSTREAM "
									 + LoaderFileName.getMediumPipePrefix()
									 + m_DataFileName 
									 + "' "
									 + ILoaderProperties.FILE_FORMAT_STRINGS[ m_DataFileFormat ] );
		}
		// The package file is always written during transport, unlike a file import where it
		// depends on m_bUsePackage.
		_importCmdBuffer.append ( " PACKAGE OUTSTREAM FILE '"
								  + _filePath
								  + File.separator
								  + m_PackageDirName_Import
								  + ".IMPORT"
								  + "'"
								  + " APPEND");
		_cmd[_idx]=_importCmdBuffer.toString();
		_filePath		= null;
		_schemaName     = null;
		return _cmd;

	}
}
