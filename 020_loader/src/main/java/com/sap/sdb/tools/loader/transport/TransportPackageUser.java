/*
 * Builds the loader command strings that export or import one user's objects as a transport
 * package. On export, the user's catalog is first fetched as XML. If not all tables are processed,
 * a configuration file is written from the table set, and a SET CONFIGURATION statement goes
 * before the EXPORT USER command. getImportCommands picks a named-pipe variant or a file variant
 * from m_TransportDirection. All variants read inherited state such as the transform flags, file
 * names and package directories. The package-import variant overwrites m_CatalogFileName and
 * m_DataFileName.
 */
package com.sap.sdb.tools.loader.transport;

import com.sap.dbtech.powertoys.Loader;
import com.sap.dbtech.powertoys.LoaderException;
import com.sap.dbtech.rte.comm.RTEException;
import com.sap.sdb.tools.loader.ILoaderProperties;
import com.sap.sdb.tools.loader.util.LoaderFileName;
import com.sap.sdb.tools.loader.util.LoaderUserSchemasList;

import java.io.File;
import java.util.TreeSet;
import java.util.Vector;

public class TransportPackageUser extends TransportPackage {
	private boolean m_ProcessAllTables = false;
	/**
	 * Holds keys of the form "schema,table", built from getIdentifierAsString. Being a TreeSet, it
	 * keeps them sorted and collapses duplicates. m_StreamConfiguration decides whether they are
	 * excluded or included.
	 */
	private TreeSet m_TableNamesToExOrInclude = null;
	private Vector m_Schemes = null;
	private LoaderUserSchemasList m_SchemaList = null;
	private boolean	m_bCreateUserBeforeImport = false;
	
	
	
	public TransportPackageUser() {
		m_TableNamesToExOrInclude = new TreeSet();
		m_Schemes = new Vector();
	}
	
	/**
	 * @param schemaName specifies the name of the table's scheme
	 * @param tableName specifies the table to exclude for export or include for import
	 */
	public void addTableToExclude(String schemaName, String tableName) {
		// removeTableToExclude must build the key exactly this way, or its remove will miss the
		// entry.
		String _name = getIdentifierAsString(schemaName) + "," + getIdentifierAsString(tableName);
		
		m_TableNamesToExOrInclude.add(_name);
	}
	
	/**
	 * @param alltables True, if all tables will be processed
	 */
	public void setProcessAllTables(boolean alltables) {
		m_ProcessAllTables = alltables;
	}
	
	/**
	 * @return True, if all tables will be processed
	 */
	public boolean getProcessAllTables() {
		return m_ProcessAllTables;
	}
	
	public void removeTableToExclude(String schemaName, String tableName) {
		String _name = getIdentifierAsString(schemaName) + "," + getIdentifierAsString(tableName);
		
		m_TableNamesToExOrInclude.remove(_name);
	}
	
	public void setSchemaList(LoaderUserSchemasList schemaList) {
		m_SchemaList = schemaList;
	}
	
	public LoaderUserSchemasList getSchemaList() {
		return m_SchemaList;
	}
		
	public Vector getSchemas() {
		return m_Schemes;
	}
	

	public void setCreateUserBeforeImport(boolean drop) {
		m_bCreateUserBeforeImport = drop;
	}

	/**
	 * @return Flag create user before import
	 */
	public boolean getCreateUserBeforeImport() {
		return m_bCreateUserBeforeImport;
	}
	
	/**
	 * The vector is stored by reference, and getSchemas returns that same instance, so later
	 * changes by the caller are visible here.
	 */
	public void setSchemas(Vector schemes) {
		m_Schemes = schemes;
	}

	/**
	 * @see com.sap.sdb.tools.loader.transport.TransportPackage#getExportCommands(Loader, int)
	 */
	@Override
	public String[] getExportCommands(Loader loader, int partToExport) throws LoaderException, RTEException {
		String[]		_cmd = null;
		// This is 1 for a lone EXPORT command, or 2 when a SET CONFIGURATION command goes before
		// it.
		int				_cmdCnt = 1;
		int				_idx	 = 0;
		boolean 		_bProcessAllTables = m_ProcessAllTables;
		StringBuffer	_exportCmd = new StringBuffer();
		// This is true only when partToExport is 3, and is passed on to getCatalogInXML.
		boolean			_bNoTable = (partToExport == 3);
		
		getCatalogInXML(loader, ILoaderProperties.TRANSPORT_PART_USER, "", _bNoTable);

		// Create configuration file
		String	_filePath = null;
		
		
		_filePath	= getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		// getPackageDir(TRANSPORT_DIRECTION_EXPORT) may return null, so the export directory field is used instead.
		if (_filePath == null)
			_filePath = m_PackageDir_Export;
		

		// If the configuration file can't be written, only the local flag switches to all tables,
		// so this export drops both SET CONFIGURATION and CONFIGURATION INSTREAM.
		// m_ProcessAllTables keeps its value.
		if (!_bProcessAllTables) {
			boolean	rcBOOL = writeConfigurationFile(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT, m_TableNamesToExOrInclude);
			
			if (rcBOOL)
				_cmdCnt = 2;
			else
				_bProcessAllTables = true;
		}
		
		_cmd = new String[_cmdCnt];
		
		if (!_bProcessAllTables) {
			// m_StreamConfiguration 0 chooses EXCLUDE and 1 chooses INCLUDE for the tables named
			// in the configuration file.
			if (m_StreamConfiguration == 0)
				_exportCmd.append("SET CONFIGURATION EXCLUDE");
			else if (1 == m_StreamConfiguration)
				_exportCmd.append("SET CONFIGURATION INCLUDE");
			_cmd[_idx] = _exportCmd.toString();
			_idx++;
			// Reset buffer for the next command
			_exportCmd.setLength(0);
		}
		_exportCmd.append("EXPORT USER");
		
		if (!_bProcessAllTables)
			_exportCmd.append(" CONFIGURATION INSTREAM FILE '" + _filePath + File.separator + getConfigurationFileName(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT) + "' ");

		// The pipe prefix from getMediumPipePrefix already opens the quote, so only the closing
		// quote is appended after the pipe name.
		if (m_bTransformCatalog) {
			_exportCmd.append(" CATALOG OUTSTREAM ");
			
			if (m_TransportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT)
				_exportCmd.append("FILE '"+ _filePath + File.separator + m_CatalogFileName + "'");
			else if (ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection)
				_exportCmd.append(LoaderFileName.getMediumPipePrefix() + m_CatalogFileName + "'");
		}

		if (m_bTransformData) {
			_exportCmd.append(" DATA OUTSTREAM ");
			
			// The format keyword is looked up in FILE_FORMAT_STRINGS with m_DataFileFormat as the
			// index, so that value must be a valid index.
			if (m_TransportDirection == ILoaderProperties.TRANSPORT_DIRECTION_EXPORT)
				_exportCmd.append(" FILE '"+ _filePath + File.separator + m_DataFileName + "' " +
								ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat]);
			else
				if (ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection)
					_exportCmd.append(LoaderFileName.getMediumPipePrefix() + m_DataFileName + "' " +
								ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat]);
		}
		// The package log goes to <dir>/<m_PackageDirName_Export>.EXPORT. APPEND adds to an
		// existing log rather than replacing it.
		_exportCmd.append(" PACKAGE OUTSTREAM FILE '"+ _filePath + File.separator + m_PackageDirName_Export + ".EXPORT" + "'" +
							" APPEND");
		
		// The EXPORT command always comes last. For example, with a written configuration and
		// m_StreamConfiguration 0, the result is ["SET CONFIGURATION EXCLUDE", "EXPORT USER
		// CONFIGURATION INSTREAM FILE '...' ..."].
		_cmd[_idx] = _exportCmd.toString();
		
		return _cmd;
	}

	/**
	 * @see com.sap.sdb.tools.loader.transport.TransportPackage#getImportCommands()
	 */
	@Override
	public String[] getImportCommands() {
		// The transport direction reads from named pipes; any other direction reads from files.
		if (ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection)
			return getImportCommandsForTransport();
		else
			return getImportCommandsForImport();
	}
	
	/**
	 * Reads catalog and data from the same pipe names that the export side writes in transport
	 * mode. Only the package log is a file, in the import package directory. Always returns one
	 * command.
	 */
	public String[] getImportCommandsForTransport() {
		String[]		_cmd = null;
		int				_idx = 0;
		StringBuffer	_importCmd = new StringBuffer();
		
		_importCmd.append("IMPORT USER ");
		_cmd = new String[1];

		String	_filePath	= getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_IMPORT);
		
		if (m_bTransformCatalog) {
			_importCmd.append(" CATALOG INSTREAM ");
			_importCmd.append(LoaderFileName.getMediumPipePrefix() + m_CatalogFileName + "'");
		}
		
		if (m_bTransformData)
			_importCmd.append(" DATA INSTREAM " + LoaderFileName.getMediumPipePrefix() + m_DataFileName + "' " +
										ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat]);
		
		_importCmd.append(" PACKAGE OUTSTREAM FILE '"+ _filePath + File.separator + m_PackageDirName_Import + ".IMPORT" + "'" +
							" APPEND");
		
		_cmd[_idx] = _importCmd.toString();
		
		return _cmd;
	}
	
	public String[] getImportCommandsForImport() {
		String[]		_cmd = null;
		int				_idx = 0;
		StringBuffer	_importCmd = new StringBuffer();
		
		_importCmd.append("IMPORT USER ");

		// When importing from a package, the package directory is rebuilt from m_PackageReference
		// if it is still unknown. File names come from the escaped source user, so user "A_B"
		// gives "A__B.CATALOG" and "A__B.DATA".
		if (m_UsePackageForImport) {
			if (getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT) == null)
				rebuildDirName(m_PackageReference, 0);
			
			String _tmp = LoaderFileName.replaceSpecialCharacters(m_UserName_Source) + ".";
			m_CatalogFileName = _tmp + "CATALOG";
			m_DataFileName = _tmp + "DATA";
		}
		
		_cmd = new String[1];

		String		_filePath = null;
		
		if (m_UsePackageForImport)
			_filePath	= getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		else
			_filePath = getImportPath();
		

		if (m_bTransformCatalog) {
			_importCmd.append(" CATALOG INSTREAM FILE '" + _filePath + File.separator + m_CatalogFileName + "'");

			// Check if catalog is splitted
			String	_splittedCatalogFileName = _filePath + File.separator + m_CatalogFileName + "0001";
			File	_splittedCatalogFile	= new File(_splittedCatalogFileName);
			
			m_bCatalogIsSplitted = _splittedCatalogFile.exists();
			
			_splittedCatalogFile = null;
			
		}

		if (m_bTransformData)
			_importCmd.append(" DATA INSTREAM FILE '"+ _filePath + File.separator + m_DataFileName + "' " +
								ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat]);
		
		// Unlike the input files, the package log path uses the m_PackageDir_Import field
		// directly.
		_importCmd.append(" PACKAGE OUTSTREAM FILE '"+ m_PackageDir_Import + File.separator + m_PackageDirName_Import + ".IMPORT" + "'" +
							" APPEND");
		
		_cmd[_idx] = _importCmd.toString();
		
		return _cmd;
	}
	
	
	
}
