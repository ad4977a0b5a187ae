/*
 * Builds command strings for exporting and importing a whole database, using state inherited from
 * TransportPackage: the transport direction, catalog and data flags, file names and package
 * directories. getExportCommands writes the table set to a configuration file when not all tables
 * are processed. It then returns an optional SET CONFIGURATION command followed by the EXPORT DB
 * command. getImportCommands picks the import or transport variant by direction. The import
 * variant may overwrite the catalog and data file names and sets the split-catalog flag.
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

public class TransportPackageDB extends TransportPackage {
	
	/**
	 * When true, export writes no configuration file and issues a single EXPORT DB command.
	 */
	private boolean m_ProcessAllTables = false;
	
	/**
	 * Sorted set of "schema,table" keys. The same pair added twice is stored once. The set is
	 * written to the configuration file and, depending on the stream configuration, used as an
	 * include or an exclude list.
	 */
	private TreeSet m_TableNamesToExOrInclude;
	
	private Vector m_Schemes = null;
	
	private LoaderUserSchemasList m_SchemaList = null;
	public TransportPackageDB() {
		m_TableNamesToExOrInclude = new TreeSet();
		m_Schemes = new Vector();
	}
	
	/**
	 * The key must be built exactly as in removeTableToExclude, or removal will not find it.
	 */
	public void addTableToExclude(String schemaName, String tableName) {
		String _name = getIdentifierAsString(schemaName) + "," + getIdentifierAsString(tableName);
		m_TableNamesToExOrInclude.add(_name);
	}
		
	public String[] getExportCommands(Loader loader, int partToExport)
		throws LoaderException, RTEException {
		
		String[] _cmd = null;
		// Starts at one command and becomes two only when the configuration file is written
		// successfully.
		int _cmdCnt = 1;
		int _idx = 0;
		// Works on a local copy, so a failed configuration write falls back to exporting all
		// tables without changing the field.
		boolean _bProcessAllTables = m_ProcessAllTables;
		StringBuffer _exportCmd2=new StringBuffer();
		String _filePath = null;

		boolean _bNoTable = partToExport == ILoaderProperties.TRANSPORT_PART_DB;
		// Called with the whole-database part before any command is built. The last argument is
		// true only when the requested part is the whole database.
		getCatalogInXML(loader, ILoaderProperties.TRANSPORT_PART_DB, "", _bNoTable);
					
		// path of package directory
		// this is where the export command will write the package file
		// to
		_filePath = getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		if (_filePath == null) {
			// Falls back to the stored export directory when getPackageDir returns null.
			_filePath = m_PackageDir_Export;
		}
		
		if (!_bProcessAllTables) {
			// With EXCLUDE and a successful write, the result is ["SET CONFIGURATION EXCLUDE",
			// "EXPORT DB CONFIGURATION INSTREAM FILE ... APPEND"].
			boolean rcBOOL = writeConfigurationFile(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT, m_TableNamesToExOrInclude);
			
			if (rcBOOL) {
				_cmdCnt = 2;
			} else {
				_bProcessAllTables = true;
			}
		}
		_cmd = new String[_cmdCnt];
		if (!_bProcessAllTables) {
			// create command to set configuration to include or exclude
			// given tables
			
			if ( ILoaderProperties.STREAM_CONFIGURATION_EXCLUDE == m_StreamConfiguration ) {
				_exportCmd2.append("SET CONFIGURATION EXCLUDE");
			}
			else if ( ILoaderProperties.STREAM_CONFIGURATION_INCLUDE == m_StreamConfiguration ) {
				_exportCmd2.append("SET CONFIGURATION INCLUDE");
			}
			_cmd[_idx] = _exportCmd2.toString();
			_idx++;
			// Clears the buffer so it can be reused to build the EXPORT DB command.
			_exportCmd2.setLength(0);
		}
		
		_exportCmd2.append("EXPORT DB");

		if (!_bProcessAllTables) {
			_exportCmd2.append(" CONFIGURATION INSTREAM FILE '" + _filePath + File.separator +
							getConfigurationFileName(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT) + "' ");
		}

		if (m_bTransformCatalog) {
			// create command to export the catalog
			_exportCmd2.append(" CATALOG OUTSTREAM ");
			
			// Export writes the catalog to a file in the package directory, while transport sends
			// it to a pipe named after the catalog file.
			if ( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportDirection) {
				_exportCmd2.append(" FILE '" + _filePath + File.separator +
					m_CatalogFileName + "'");
			}
			else if ( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection ) {
				_exportCmd2.append(LoaderFileName.getMediumPipePrefix() + m_CatalogFileName + "'");
			}
			
		}
				
		if (m_bTransformData) {
			_exportCmd2.append(" DATA OUTSTREAM ");
			if ( ILoaderProperties.TRANSPORT_DIRECTION_EXPORT == m_TransportDirection) {
				// For example, a data file format of FILE_FORMAT_RECORDS (2) appends " FILE
				// '<dir>/<data file>' RECORDS".
				_exportCmd2.append(" FILE '" + _filePath + File.separator +
						m_DataFileName + "' " + 
						ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat]);
			}
			else if ( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection ) {
				_exportCmd2.append(LoaderFileName.getMediumPipePrefix() + m_DataFileName + "' " +
						ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat]);
			}
		}
		
		// The package file is written with APPEND in every case.
		_exportCmd2.append(" PACKAGE OUTSTREAM FILE '" + _filePath + File.separator + m_PackageDirName_Export + 
		                  ITransportPackageConstants.FILE_EXTENSION_PACKAGE_EXPORT + "'" + 
		                  " APPEND");
		// _idx is 0 or 1 here, so the EXPORT DB command always fills the last slot.
		_cmd[_idx]=_exportCmd2.toString();
		
		return _cmd;
	}

	public String[] getImportCommands() {
		// Transport reads catalog and data from pipes. Any other direction reads them from files.
		if ( ILoaderProperties.TRANSPORT_DIRECTION_TRANSPORT == m_TransportDirection )
			return getImportCommandsForTransport();
		return getImportCommandsForImport();

	}
	public String[] getImportCommandsForImport() {
		
		String[] _cmd = null;
		int _idx = 0;
		StringBuffer _importCmd = new StringBuffer();

		_importCmd.append("IMPORT DB ");
		
		if (m_UsePackageForImport) {
			
			if (getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT) == null) {
				rebuildDirName(m_PackageReference, ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
			}
			
			// File names come from the source database name with special characters replaced,
			// giving "<name>.CATALOG" and "<name>.DATA".
			String _tmp = LoaderFileName.replaceSpecialCharacters(m_DBName_Source) + ".";
			m_CatalogFileName = _tmp + "CATALOG";				
			m_DataFileName = _tmp + "DATA";
		}

		_cmd = new String[1];
		String _filePath = null;
		
		if (m_UsePackageForImport) {
			_filePath = getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_EXPORT);
		} else {
			_filePath = getImportPath();
		}
		if (m_bTransformCatalog) {
			_importCmd.append(" CATALOG INSTREAM FILE '" + _filePath + File.separator +
					m_CatalogFileName + "'");
				
			String _splittedCatalogFileName = _filePath + File.separator +
					m_CatalogFileName + "0001";
			File _splittedCatalogFile = new File(_splittedCatalogFileName);			
			// The catalog counts as split when a file with the catalog name plus "0001" exists in
			// the same directory.
			m_bCatalogIsSplitted = _splittedCatalogFile.exists();
			_splittedCatalogFile = null;
		}
			
		if (m_bTransformData) {
			_importCmd.append(" DATA INSTREAM FILE '" + _filePath + File.separator +
							m_DataFileName + "' " +
							ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat]);
		}
		
		// The package output goes to the import package directory, not to _filePath.
		_importCmd.append(" PACKAGE OUTSTREAM FILE '" + m_PackageDir_Import + File.separator + m_PackageDirName_Import + 
                ITransportPackageConstants.FILE_EXTENSION_PACKAGE_IMPORT + "'" + 
                " APPEND");
		_cmd[_idx]=_importCmd.toString();
		
		return _cmd;
	}
	
	public String[] getImportCommandsForTransport() {
		
		String[] _cmd = null;
		int _idx = 0;
		StringBuffer _importCmd = new StringBuffer();

		_importCmd.append("IMPORT DB ");
		
		_cmd = new String[1];
		// In transport, only the package file uses this directory; catalog and data arrive through
		// pipes.
		String _filePath = getPackageDir(ILoaderProperties.TRANSPORT_DIRECTION_IMPORT);
		
		if (m_bTransformCatalog) {
			_importCmd.append(" CATALOG INSTREAM " + LoaderFileName.getMediumPipePrefix() + m_CatalogFileName + "'");
		}
			
		if (m_bTransformData) {
			_importCmd.append(" DATA INSTREAM " + LoaderFileName.getMediumPipePrefix() + m_DataFileName + "' " +
							ILoaderProperties.FILE_FORMAT_STRINGS[m_DataFileFormat]);
		}
		
		_importCmd.append(" PACKAGE OUTSTREAM FILE '" + _filePath + File.separator + m_PackageDirName_Import + 
                ITransportPackageConstants.FILE_EXTENSION_PACKAGE_IMPORT + "'" + 
                " APPEND");
		_cmd[_idx]=_importCmd.toString();
		
		return _cmd;
	}
	public boolean getProcessAllTables() {
		return m_ProcessAllTables;
	}
	
	public LoaderUserSchemasList getSchemaList() {
		return m_SchemaList;
	}

	/**
	 * Returns the stored Vector itself, so changes by the caller affect this package.
	 */
	public Vector getSchemas() {
		return m_Schemes;
	}
	
	public void removeTableToExclude(String schemaName, String tableName) {
		String _name = getIdentifierAsString(schemaName) + "," + getIdentifierAsString(tableName);
		m_TableNamesToExOrInclude.remove(_name);
	}
	
	public void setProcessAllTables(boolean alltables) {
		m_ProcessAllTables = alltables;
	}

	public void setSchemaList(LoaderUserSchemasList schemaList) {
		m_SchemaList = schemaList;
	}

	public void setSchemas(Vector v) {
		m_Schemes = v;
	}
	

}
