package com.sap.sdb.tools.loader.transport;

import com.sap.sdb.tools.loader.ILoaderProperties;
import com.sap.sdb.tools.loader.util.LoaderConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class provides the storage and retrieval of a Package repository kept in a file.
 * Packages are held in a dictionary in memory and single entries are appended to the
 * repository file on request.
 * The contention between concurrent accesses to the repository is assured for
 * threads in synchronized methods, but not for several importer or exporter invocations
 * being run concurrently accessing the file.  
 */
public class TransportPackageRepository {

	/**
	 * The Package repository file location. 
	 */
	private String m_RepositoryLocation = null;

	/** 
	 * The Package repository file name. 
	 */
	private String m_RepositoryName = "transport.log";
	
	/** 
	 * The full Package repository file name. 
	 */
	private String m_FullRepositoryName = null;
	
	/** 
	 * The Package repository writer. 
	 */
	private BufferedWriter m_RepositoryWriter = null;
	
	/**
 	 * Indicates that the repository has already been loaded, which is done just 
 	 * once per repository. This flag will never be reset and is here for runtime 
 	 * efficiency. 
 	 */
	private boolean m_bRepositoryLoaded = false;

	/**
 	 * Indicates whether the repository file exists.
 	 */
	private boolean m_bRepositoryFileExists = false;
	
	/** 
	 * The XML document builder.
	 */
	private DocumentBuilder m_XMLDocParser = null;
	
	/**
	 * The package dictionary.
	 */

	private HashMap   m_PackageDictionary = null;
	
	/**
	 * The constant for the storing of the packages keyed by this value.
	 * Default is storing them by package name.
	 */
	private int m_KeyEntryToRepository = 1;
	
	/**
	 * Default constructor. It accesses the repository or creates it if it does not exist.
	 * It assumes default storing of the packages keyed by Package name.
	 * @throws Exception the Exception 
	 * @see Exception
	 */
	public TransportPackageRepository() throws Exception {
		
		//: 1. Call the buildRepository method to access it or create it if it does not exist.
		this.buildRepository();
	}

	/**
	 * Sets the constant for the storing of the packages keyed by this value. 
	 * @param keyParameter Either packageName (the default) or
	 *         packageCreationTime are valid parameters.
	 * @throws Exception the exception
	 * @see  Exception
	 */
	public TransportPackageRepository(int keyParameter) throws Exception {
		
		//: 1. Assign key entry.
		m_KeyEntryToRepository = keyParameter;
		
		//: 2. Call the buildRepository method to access it or create it if it does not exist.
		this.buildRepository();
	}
	
	/**
	 * Builds/opens the Package repository and creates the package dictionary. All failures are
	 * reported back to client.
	 * @throws Exception  the exception.
	 * @see Exception
	 */
	private void buildRepository() throws Exception {
		
		File _file = null;
		
		//: 1. Set up the repository location and full repository name.
		m_RepositoryLocation = LoaderConfiguration.getRepositoryDirectory();
		// For example, directory "d" gives "d" + separator + "transport.log".
		m_FullRepositoryName = new StringBuilder(String.valueOf(m_RepositoryLocation)).append(File.separator).append(m_RepositoryName).toString();
		
		//: 2. If the repository file already exists we suppose that it is a good one.
		//:    Set the corresponding flag.
		_file = new File(m_FullRepositoryName);
		// An existing file is taken as is and only read lazily by readRepository. A missing one is
		// created with the two header lines.
		if (_file.exists()) {
			m_bRepositoryFileExists = true;
		} else {
			//: Isn't: create it in the repository directory, which we first create if
			//: it does not yet exist.
			File _dir = new File(m_RepositoryLocation);
			if (!_dir.exists() && !_dir.mkdirs()) {
				throw new IOException(new StringBuilder("Could not create Package repository directory\"").append(m_FullRepositoryName).append("\"").toString());
			}
			// FileWriter without append truncates the file. This is reached only when the file did
			// not exist.
			m_RepositoryWriter = new BufferedWriter(new FileWriter(m_FullRepositoryName));
			try {
				// Header line with the column names
				m_RepositoryWriter.write("PACKAGEEXECUTION     |PACKAGENAME     |TYPE -T    |TYPE -t    |PACKAGEREF -p   |PART -P    |STREAMS -s           |INITPOS -i |MEDIUM -m  |FORMAT -f  |-F         |CODING -c  |LOB -l       |ARCHIVE    |PACKAGEID                                       |EXPORTER_VERSION |IMPORTER_VERSION |SOURCE_USERKEY  |TARGET_USERKEY  |SOURCE_NODE -nSRC    |SOURCE_DB -dSRC      |SOURCE_USER -uSRC    |SOURCE_SCHEMA -sSRC |TARGET_NODE -nTRG    |TARGET_DB -dTRG      |TARGET_USER -uTRG    |TARGET_SCHEMA -sTRG |SOURCE_VERSION  |TARGET_VERSION  |PACKAGECOMMENT                   |PACKAGECREATION      ||||||||||PACKAGEPATH                                                                                                                     |EXPORTER_ARCHIVE                                                                                                                                                |IMPORTER_ARCHIVE                                                                                                                                                ");
				m_RepositoryWriter.newLine();
				
				// Header line with the column numbers
				m_RepositoryWriter.write("0                    |1               |2          |3          |4               |5          |6                    |7          |8          |9          |10         |11         |12           |13         |14                                              |15               |16               |17              |18              |19                   |20                   |21                   |22                  |23                   |24                   |25                   |26                  |27              |28              |29                               |                     ||||||||||40                                                                                                                              |41                                                                                                                                                              |42                                                                                                                                                              ");
				m_RepositoryWriter.newLine();
				m_RepositoryWriter.flush();
				m_RepositoryWriter.close();
				m_RepositoryWriter = null;
				
			} catch(IOException e) {
				try { m_RepositoryWriter.close(); } catch (IOException ex) {}
				m_RepositoryWriter = null;
				
				// Construct exception message from parameter
				throw new IOException(new StringBuilder("Could not create/open Package repository file\"").append(m_FullRepositoryName).append("\"").toString());
			}
			// A freshly created file holds only headers, so there is nothing to read and
			// readRepository returns at once.
			m_bRepositoryLoaded = true;
		}
		
		//: 3. Construct a new Hashmap-dictionary.
		m_PackageDictionary = new  HashMap();
		
		//: 4. Establish the xml document parser without resolving external entities
		DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
		// External general and parameter entities are turned off so parsing package metadata does
		// not load external resources.
		_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		m_XMLDocParser = _factory.newDocumentBuilder();
		// Warnings are rethrown too, so even a parser warning aborts reading the metadata file.
		m_XMLDocParser.setErrorHandler(new ErrorHandler(){

			public void warning(SAXParseException ex) throws SAXException { throw ex; }

			public void error(SAXParseException ex) throws SAXException { throw ex; } 

			public void fatalError(SAXParseException ex) throws SAXException {
				
				throw ex;
			}
			
		});
	}
	
	/**
	 * Adds a new entry to the package repository defined only by its representation in the log.
	 * @param transportLogEntry The entry to be added.
	 * @throws Exception the Exception
	 * @see Exception
	 */
	public void add(String transportLogEntry) throws Exception {
		
		TransportPackage	_package = null;
		
		int _pos = 0, _foundPos = 0, _foundIdx = 0;
		String _str = null, _pszAux = null, _executionTime = null, _packageName = null;
		int _transportType = 0, transportDirection = 0;
		String _packageReference = null;
		int _part = 0;
		boolean _bPackageCanBeBuild = false;

		// Splits the entry on '|'. Each field is the text before a separator, trimmed. _foundIdx
		// follows the column numbers of the header, so "a |b |" yields field 0 "a" and field 1
		// "b". Text after the last '|' is never read. A line without any '|' leaves
		// _bPackageCanBeBuild false and adds nothing.
		while (-1 != (_foundPos = transportLogEntry.indexOf('|', _pos))) {
			
			_bPackageCanBeBuild = true;
			
			_pszAux = transportLogEntry.substring(_pos, _foundPos);
			_pszAux = _pszAux.trim();
			
			if (_foundIdx == 0) {

				// skip header lines
				_executionTime = _pszAux;
				if (_executionTime.equalsIgnoreCase("PACKAGEEXECUTION") || _executionTime.startsWith("0    ")) {
					_bPackageCanBeBuild = false;
					break;
				}
				
			} else if (1 == _foundIdx) {
				
				_packageName = _pszAux;
				
			} else if (2 == _foundIdx) {
				
				// Unmatched type text keeps 0. The same holds for direction and medium below.
				if (_pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_TYPE_STRINGS[0])) {
					_transportType = 0;
				} else if (_pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_TYPE_STRINGS[1])) {
					_transportType = 1;
				}
				
			} else if (3 == _foundIdx) {
				
				if (_pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_DIRECTION_STRINGS[0])) {
					transportDirection = 0;
				} else if (_pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_DIRECTION_STRINGS[1])) {
					transportDirection = 1;
				} else if (_pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_DIRECTION_STRINGS[2])) { 
					transportDirection = 2;
				}
				
			} else if (4 == _foundIdx) {
				
				_packageReference = _pszAux;
				
			} else if (5 == _foundIdx) {
				
				//PARTIAL                                   
				if ( _pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_PART_STRINGS[0]) ||
					 _pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_PART_STRINGS[1]) ) {
					// Column 5 decides the concrete package class. Every later column writes into
					// _package, so PART must precede them in the line. Columns 0 to 4 are held in
					// locals until now because no package object exists before this point. _part
					// is kept for the schema columns 22 and 26.
					_package = new TransportPackageTable();
					_part = 1;
				} else if ( _pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_PART_STRINGS[2]) ) {
					_package = new TransportPackageSchema();
					_part = 2;
				} else if ( _pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_PART_STRINGS[3]) ) {
					_package = new TransportPackageUser();
					_part = 3;
				} else if ( _pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_PART_STRINGS[4]) ) {
					_package = new TransportPackageDB();
					_part = 4;
				}

				_package.setPackageExecutionTime(_executionTime);
				_package.setPackageName(_packageName);
				_package.setTransportType(_transportType);
				_package.setTransportDirection(transportDirection);
				_package.setPackageReference(_packageReference);
				
			} else if (6 == _foundIdx) {
				
				//<STREAMS>
				//CATALOG, DATA								
				_str = _pszAux;
				// This is a case-sensitive substring test. The "CATALOG,DATA,PACKAGE" written by
				// store sets both flags.
				if ( -1 != _str.indexOf("CATALOG")) {
					_package.setTransformCatalog(true);
				}
				if ( -1 != _str.indexOf("DATA")) {
					_package.setTransformData(true);
				}

			}  else if (7 == _foundIdx) {
				
				//<INITIAL_POSITION>
				if ( _pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_INITIAL_POSITION_STRINGS[0]) ) {
					// The two named positions map to -2 and -1. Other text is parsed as a number,
					// and an unparsable value leaves the position unchanged.
					_package.setInitialPosition(-2);
				} else if ( _pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_INITIAL_POSITION_STRINGS[1]) ) {
					_package.setInitialPosition(-1);
				} else {
					try { _package.setInitialPosition(Integer.valueOf(_pszAux)); } catch (NumberFormatException e) {}
				}
				
			} else if (8 == _foundIdx) {
				
				//<MEDIUM>
				if (_pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_MEDIUM_STRINGS[0])) {
					_package.setMedium(0);
				} else if (_pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_MEDIUM_STRINGS[1])) {
					_package.setMedium(1);
				} else if (_pszAux.equalsIgnoreCase(ILoaderProperties.TRANSPORT_MEDIUM_STRINGS[2])) {
					_package.setMedium(2);
				}
				
			} else if (9 == _foundIdx) {
				
				//<FILE_FORMAT>
				if (   (_pszAux.equalsIgnoreCase(ILoaderProperties.FILE_FORMAT_STRINGS[0]))
					|| (_pszAux.equalsIgnoreCase("COMPRESSED"))) {	
					_package.setDataFileFormat(0);
				} else if (   (_pszAux.equalsIgnoreCase(ILoaderProperties.FILE_FORMAT_STRINGS[1]))
					       || (_pszAux.equalsIgnoreCase("FORMATTED"))) {	
					_package.setDataFileFormat(1);
				} else if (_pszAux.equalsIgnoreCase(ILoaderProperties.FILE_FORMAT_STRINGS[2])) {
					_package.setDataFileFormat(2);
				} else {		
					_package.setDataFileFormat(3);
				}
				
			} else if (10 == _foundIdx) {
				
				//-F
				_package.setF(_pszAux);
				
			} else if (11 == _foundIdx) {
				
				//<ENCODING>
				if ( _pszAux.equalsIgnoreCase(ILoaderProperties.FILE_ENCODING_STRINGS[0]) ) {
					_package.setCoding(0);
				} else if ( _pszAux.equalsIgnoreCase(ILoaderProperties.FILE_ENCODING_STRINGS[1]) ) {
					_package.setCoding(1);
				} else if ( _pszAux.equalsIgnoreCase(ILoaderProperties.FILE_ENCODING_STRINGS[2]) ) {
					_package.setCoding(2);
				} else  {
					// Unmatched encoding text maps to 3.
					_package.setCoding(3);
				}
				
			} else if (12 == _foundIdx ) {
				//<LOB_STORAGE>
				if ( _pszAux.equalsIgnoreCase(ILoaderProperties.FILE_LOB_STORAGE_STRINGS[0]) ) {
					_package.setLOBStorageType(0);
				} else {
					// Any LOB text other than the first string maps to 1.
					_package.setLOBStorageType(1);
				}
				
			} else if (13 == _foundIdx ) {
				//ARCHIVE
				_package.setArchive(_pszAux);

			} else if (14 == _foundIdx ) {
				//PACKAGEID
				_package.setPackageID(_pszAux);

			} else if (15 == _foundIdx ) {
				//EXPORTER_VERSION
				_package.setExporterVersion(_pszAux);

			} else if (16 == _foundIdx ) {
				//IMPORTER_VERSION
				_package.setImporterVersion(_pszAux);

			} else if (17 == _foundIdx ) {
				//SOURCE_USERKEY
				_package.setSourceUserKey(_pszAux);

			} else if (18 == _foundIdx ) {
				//TARGET_USERKEY
				_package.setTargetUserKey(_pszAux);

			} else if (19 == _foundIdx ) {
				
				//SRC_NODE
				_package.setSourceHostName(_pszAux);
				
			} else if (20 == _foundIdx ) {
				//SRC_DB
				_package.setSourceDB(_pszAux);
			} else if (21 == _foundIdx ) {
				//SRC_USER
				_package.setSourceUserName(_pszAux);
			} else if (22 == _foundIdx ) {
				//SRC_SCHEMA
				
				if (null != _pszAux) {
					// Schema names are kept only for table and schema packages. User and DB
					// packages ignore columns 22 and 26.
					if ( 1 == _part ) {
						((TransportPackageTable)_package).setSourceSchemaName(_pszAux);
					} else if ( 2 == _part ) {
						((TransportPackageSchema)_package).setSourceSchemaName(_pszAux);
					}
				}
				
			} else if (23 == _foundIdx ) {
				//TRG_NODE
				_package.setTargetHostName(_pszAux);
			} else if (24 == _foundIdx ) {
				//TRG_DB
				_package.setTargetDB(_pszAux);
			} else if (25 == _foundIdx ) {
				//TRG_USER
				_package.setTargetUserName(_pszAux);
			} else if (26 == _foundIdx ) {
				//TRG_SCHEMA
				
				if (null != _pszAux) {
					if ( 1 == _part ) {
						((TransportPackageTable)_package).setTargetSchemaName(_pszAux);
					} else if ( 2 == _part ) {
						((TransportPackageSchema)_package).setTargetSchemaName(_pszAux);
					}
				}
				
			} else if (27 == _foundIdx ) {
				//SRC_VERSION
				_package.setSourceVersion(_pszAux);
			} else if (28 == _foundIdx ) {
				//TRG_VERSION
				_package.setTargetVersion(_pszAux);
			} else if (29 == _foundIdx ) {
				//PACKAGECOMMENT
				_package.setPackageComment(_pszAux);

			} else if (30 == _foundIdx ) {
				
				//PACKAGECREATION
				_package.setPackageCreation(_pszAux);
				
			} else if (40 == _foundIdx ) {
				
				//PACKAGEPATH
				_package.setPackagePath(_pszAux, true);
				
			} else if (41 == _foundIdx ) {
				
				//EXPORTER_ARCHIVE
				_package.setExporterArchive(_pszAux);
				
			} else if (42 == _foundIdx ) {
				
				//IMPORTER_ARCHIVE
				_package.setImporterArchive(_pszAux);
				
			}
			
			// Advances past the separator. Field indices 31 to 39 match no branch, so those empty
			// columns are skipped.
			_pos = _foundPos + 1;
			_foundIdx++;
		}
		
		// A parsed entry is kept only if its package directory holds the package name with one of
		// the known extensions, or at least the name with ".xml". Otherwise the line is dropped
		// silently.
		if (_bPackageCanBeBuild) {
			
			String _path = _package.getPackageDir();
			File _file = null;
			boolean _bPackageFileExists = false;

			for (int i=0; i < ITransportPackageConstants.PACKAGE_FILE_EXTENSIONS.length; i++) {
				_file = new File(_path, new StringBuilder(String.valueOf(_package.getPackageName())).append(ITransportPackageConstants.PACKAGE_FILE_EXTENSIONS[i]).toString());
				_bPackageFileExists = _file.exists(); 
				if (_bPackageFileExists) {
					break;
				}
			}
			if (!_bPackageFileExists) {
				// It might just be the XML metadata file that exists
				_file = new File(_path, new StringBuilder(String.valueOf(_package.getPackageName())).append(".xml").toString());
				if (!_file.exists()) {
					_bPackageCanBeBuild = false;
				}
			}
		}
		
		// For table packages with direction 0, the schema and table names come from the package's
		// XML metadata and override column 22. If either DeployedSchema or DeployedTable is
		// missing, the entry is dropped. Element.getAttribute returns an empty string, not null,
		// for an absent attribute, so in that case an empty name is stored.
		if (_bPackageCanBeBuild && (_package instanceof TransportPackageTable) && (_package.getTransportDirection() == 0)) {
			Document doc = null;
			Element _elem = null;
			File _xmlFile = new File	(_package.getPackageDir(), new StringBuilder(String.valueOf(_package.getPackageName())).append(".xml").toString());
			try	{
				// The error handler rethrows, so any parse problem leaves add as a SAXException.
				// An IOException is rewrapped with the file name. When called from
				// readRepositoryInFileSystem, either one ends the reading of the remaining lines.
				doc = m_XMLDocParser.parse(_xmlFile);
		        _elem = (Element)doc.getElementsByTagName("sdbm:DeployedSchema").item(0);
				if (_elem == null) {
					_bPackageCanBeBuild = false;
				} else {
					String _schemaName = _elem.getAttribute("oim:name");
					if (_schemaName != null) {
						((TransportPackageTable)_package).setSourceSchemaName(_schemaName);
					}
					_elem = (Element)doc.getElementsByTagName("sdbm:DeployedTable").item(0);
					if (_elem == null) {
						_bPackageCanBeBuild = false;
					} else {
						String _tableName = _elem.getAttribute("oim:name");
						if (_tableName != null) {
							((TransportPackageTable)_package).setSourceTableName(_tableName);
						}
					}
				}
			} catch (IOException e)	{
				// Construct exception message from parameter
				throw new IOException(new StringBuilder("Error reading file ")
										.append(_xmlFile.getName())
										.append(": ")
										.append(e.toString()).toString());
			}
		}
		
		if (_bPackageCanBeBuild) {
			
			// The first entry for a name wins, and later ones are ignored. The presence check
			// always uses the package name, whatever key mode is set.
			if (m_PackageDictionary.isEmpty() || !m_PackageDictionary.containsKey(_package.getPackageName())) {
					
				// Key mode 1 keys by package name and 30 by creation time, matching the column
				// numbers. Any other mode stores nothing.
				if (1 == m_KeyEntryToRepository) {
					m_PackageDictionary.put(_package.getPackageName(), _package);
				} else if (30 == m_KeyEntryToRepository) {
					m_PackageDictionary.put(_package.getPackageCreationTime(), _package);
				}
			}
		}	
	}

	/**
	 * Adds a new entry to the package repository defined as TransportPackage element.
	 * @param transportPackage The entry to be added.
	 */
	public synchronized void add(TransportPackage transportPackage) {
	
		//: 1. Read the repository if it has not yet been read.
		this.readRepository();

		//: 2. Store the package in the repository if it is not yet present.
		if((transportPackage != null) && (m_PackageDictionary.isEmpty() || !m_PackageDictionary.containsKey(transportPackage.getPackageName()))) {
			
			if (1 == m_KeyEntryToRepository) {
				
				m_PackageDictionary.put(transportPackage.getPackageName(), transportPackage);
			
			} else if (30 == m_KeyEntryToRepository) {

				m_PackageDictionary.put(transportPackage.getPackageCreationTime(), transportPackage);
			}
		}
	}

	/**
	 * Gets an arbitrary transport package instance in the repository.
	 * @return A transport package instance in the repository, or null if there is none.
	 */
	public TransportPackage getTransportPackage() {
		
		TransportPackage _package = null;
		
		//: 1. If the repository has not yet been read, then read it.
		this.readRepository();

		//: 2. Iterate over all packages; the last one visited is returned.
		int _cnt = m_PackageDictionary.size();
		// HashMap iteration order is unspecified, so the package returned is arbitrary. An empty
		// dictionary returns null.
		Iterator _it = m_PackageDictionary.keySet().iterator();
		for (int i=0; i < _cnt; i++) {
			Object _key = _it.next();
			_package = (TransportPackage)m_PackageDictionary.get(_key);
		}
		return (_package);
	}

	/**
	 * Gets all transport package instances in the repository defined by the arguments.
	 * @param transportPart The transport part.
	 * @param transportDirection The transport direction.
	 * @param transportType The transport type.
	 * @param transportMedium The transport medium.
	 * @param sourceName The name of the source, if given.
	 * @return The corresponding transport packages.
	 */
	public TreeSet getTransportPackages(int transportPart, int transportDirection, int transportType, int transportMedium, String sourceName) {

		//: 1. If the repository has not yet been read, then read it.
		this.readRepository();

		//: 2. Copy all corresponding packages to a treeset and return it.
		TreeSet _treesetPackages = new TreeSet();
		TransportPackage _package = null;
		int _cnt = m_PackageDictionary.size();
		Iterator _it = m_PackageDictionary.keySet().iterator();
		// TreeSet.add requires the packages to be mutually comparable. Packages that compare as
		// equal keep only one instance in the set.
		for (int i=0; i < _cnt; i++) {
			Object _key = _it.next();
			_package = (TransportPackage)m_PackageDictionary.get(_key);
			// Packages must match direction, type and medium. transportPart 1 to 4 then selects
			// the table, schema, user or DB class, and any other part returns an empty set.
			if (   (transportDirection == _package.getTransportDirection())
				&& (transportType == _package.getTransportType())
				&& (transportMedium == _package.getMedium())) {
			
				if ( ILoaderProperties.TRANSPORT_PART_DB == transportPart ) {
					if ( _package instanceof TransportPackageDB ) {
						_treesetPackages.add(_package);
					}
				} else if ( ILoaderProperties.TRANSPORT_PART_USER == transportPart ) {
					if ( _package instanceof TransportPackageUser ) {
						if (sourceName == null) {
							_treesetPackages.add(_package);
						} else {
				    		String _tmp = _package.getSourceUserName();
				    		String _cmp = null;
				    		// A user name stored with a trailing ",*" is compared without it,
				    		// case-insensitively. For example, "SCOTT,*" matches "scott".
				    		if (_tmp.endsWith(",*")) {
				    			_cmp = _tmp.substring(0, _tmp.length() - 2);
				    		} else {
				    			_cmp = _tmp;
				    		}
							if (sourceName.equalsIgnoreCase(_cmp)) {
								_treesetPackages.add(_package);
							}
						}
					}
				} else if ( ILoaderProperties.TRANSPORT_PART_SCHEMA == transportPart ) {
					if ( _package instanceof TransportPackageSchema ) {
						if (sourceName == null) {
							_treesetPackages.add(_package);
						} else if (sourceName.equalsIgnoreCase(((TransportPackageSchema)_package).getSourceSchemaName())) {
							_treesetPackages.add(_package);
						}
					}
				} else if ( ILoaderProperties.TRANSPORT_PART_TABLE == transportPart ) {
					if ( _package instanceof TransportPackageTable ) {
						if (sourceName == null) {
							_treesetPackages.add(_package);
						} else if (sourceName.equalsIgnoreCase(((TransportPackageTable)_package).getSourceTableName())) {
							_treesetPackages.add(_package);
						}
					}
				}
			}
		}
		return (_treesetPackages);
	}
	
	/**
	 * Reads the Package repository from disk, once per repository instance.
	 */
	private void readRepository() {
		
		//: 1. If the repository has already been loaded: exit.
		if (m_bRepositoryLoaded) {
			// Loading happens once per instance and the flag is never reset. Changes made to the
			// file afterwards by other processes are not seen.
			return;
		}
		
		//: 2. If the Package repository file exists: read it
		String _name = null;
		if (m_bRepositoryFileExists) {
			_name = new StringBuilder(String.valueOf(m_RepositoryLocation)).append(File.separator).append(m_RepositoryName).toString();
			this.readRepositoryInFileSystem(_name);
		}

		//: 3. Set the flag indicating that the repository has been read.
		m_bRepositoryLoaded = true;
	}
	
	/**
	 *  Reads the repository in the file system.
	 *  @param fileName The repository file name.
	 */
	private void readRepositoryInFileSystem(String fileName) {
		
		LineNumberReader _lnReader = null;
		String _line = null;
		int _idx = 0;
		
		try {
			_lnReader = new LineNumberReader(new FileReader(fileName));
			while(null != (_line = _lnReader.readLine())) {
				//: Skip the two header lines
				if ((_idx > 1)) {
					this.add(_line);
				}
				_idx++;
			}
			_lnReader.close();
		} catch (Exception e) {
			// Any exception, including one from a single malformed line, silently ends reading.
			// Entries added before it stay in the dictionary.
			return;
		} finally {
			if (_lnReader != null) {
				try { _lnReader.close(); } catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Removes a package entry from the package dictionary. 
	 * @param transportPackageName The name of the package to be removed.
	 */
	public synchronized void removePackage(String transportPackageName)
	{
		//: 1. Read the repository.
		this.readRepository();

		//: 2. If the package is in the repository: remove it.
		if (transportPackageName != null && m_PackageDictionary.containsKey(transportPackageName)) {
			
			// The lookup key is the package name, so this only finds entries stored in key mode 1.
			m_PackageDictionary.remove(transportPackageName);
		}
	}

	/**
	 * Stores one entry in the repository file.
	 * @param transportPackageName The name of the package to be stored.
	 * @throws IOException the exception
	 * @see IOException
	 */
	public void store(String transportPackageName) throws IOException {

		int _value = -1;
		String _strValue = null;
		final String _blankBuffer = new String("                                                                                                                                                                                                        ");
		
		//: 1. Read the repository if it has not yet been read.
		this.  readRepository();

		// transportPackageName must be a key in the dictionary, since the result is dereferenced
		// without a null check.
		TransportPackage _package = (TransportPackage)m_PackageDictionary.get(transportPackageName);
		
	
		// Packages marked as not used are dropped from memory and not written.
		if (!_package.getUsePackage()) {
			removePackage(_package.getPackageName());
		} else {
			
			StringBuffer _strBuffer = new StringBuffer();
			//PACKAGEEXECUTION
			_strBuffer.append(_package.getPackageExecutionTime());
			// The padding here is fixed, not computed. The 21-character header column lines up
			// only when the execution time is 14 characters long.
			_strBuffer.append("       |");
			
			//PACKAGENAME
			_strBuffer.append(_package.getPackageName());
			// Fixed padding as well: a 14-character name fills the 16-character PACKAGENAME
			// column.
			_strBuffer.append("  |");
			
			//TRANSPORTTYPE
			_strValue = _package.getTransportTypeAsString();
			_strBuffer.append(_strValue);
			// Pads the value with blanks to an 11-character column. For example, a 4-character
			// value gets 7 blanks. A value longer than its column width gives a negative count,
			// and StringBuffer.append(char[], int, int) then throws IndexOutOfBoundsException.
			// Every padded value must therefore fit its width, and every width must fit within
			// _blankBuffer.
			_strBuffer.append(_blankBuffer.toCharArray(), 0, 11 - _strValue.length());
			_strBuffer.append("|");
			
			//TRANSPORTDIRECTION
			_strValue = _package.getTransportDirectionAsString();
			_strBuffer.append(_strValue);
			_strBuffer.append(_blankBuffer.toCharArray(), 0, 11 - _strValue.length());
			_strBuffer.append("|");
			
			//PACKAGEREFERENCE
			_strValue = _package.getPackageReference();
			_strBuffer.append(_strValue);
			_strBuffer.append(_blankBuffer.toCharArray(), 0, 16 - _strValue.length());
			_strBuffer.append("|");
			
			//PARTIAL
			if (_package instanceof com.sap.sdb.tools.loader.transport.TransportPackageTable) {
				_strBuffer.append("TABLE      |");
			} else if (_package instanceof com.sap.sdb.tools.loader.transport.TransportPackageSchema) {
				_strBuffer.append("SCHEMA     |");
			} else if (_package instanceof com.sap.sdb.tools.loader.transport.TransportPackageUser) {
				_strBuffer.append("USER       |");
			} else if (_package instanceof com.sap.sdb.tools.loader.transport.TransportPackageDB) {
				_strBuffer.append("DB         |");
			}
			
			//STREAMS
			_strValue = "";
			//TRANSPORTALLOBJECTS
			if (_package.getTransformCatalog()) {
				// Streams always end with PACKAGE. For example, "CATALOG,DATA,PACKAGE" has 20
				// characters and gets 1 blank of padding to 21.
				_strValue = new StringBuilder(String.valueOf(_strValue)).append("CATALOG,").toString();
			}
			//TRANSPORTALLDATA
			if (_package.getTransformData()) {
				_strValue = new StringBuilder(String.valueOf(_strValue)).append("DATA,").toString();
			}
			//PACKAGE
			_strValue = new StringBuilder(String.valueOf(_strValue)).append("PACKAGE").toString();
			_strBuffer.append(_strValue);
			_strBuffer.append(_blankBuffer.toCharArray(), 0, 21 - _strValue.length());
			_strBuffer.append("|");
			//INITIALPOSITION
			_strBuffer.append("START      |");
			
			//MEDIUM
			_strValue = _package.getMediumAsString();
			_strBuffer.append(_strValue);
			_strBuffer.append(_blankBuffer.toCharArray(), 0, 11 - _strValue.length());
			_strBuffer.append("|");
			
			//FORMAT ..
			if (_package.getTransformData()) {
				//FORMAT
				int _format = _package.getDataFileFormat();
				// Maps the format number to the name that add's column 9 accepts back.
				if (_format == 0) {
					_strValue = "COMPRESSED";
				} else if (1 == _format) {
					_strValue = "FORMATTED";
				} else if (3 == _format) {
					_strValue = "PAGES";
				} else if (2 == _format) {
					_strValue = "RECORDS";
				}
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 11 - _strValue.length());
				_strBuffer.append("|");
				//-F
				_strValue = _package.getF();
				if (_strValue == null) {
					_strBuffer.append(_blankBuffer.toCharArray(), 0, 11);
					_strBuffer.append("|");
				} else {
					_strBuffer.append(_strValue);
					_strBuffer.append(_blankBuffer.toCharArray(), 0, 11 - _strValue.length());
					_strBuffer.append("|");
				}
			} else {
				// Without data, both the FORMAT and -F columns hold "DDL" padded to 11.
				_strBuffer.append("DDL");
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 8);
				_strBuffer.append("|");
				_strBuffer.append("DDL");
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 8);
				_strBuffer.append("|");
			}
			//CODING
			_value = _package.getCoding();
			// Coding and LOB storage values index the string arrays directly, so they must be
			// valid indices.
			_strValue = ILoaderProperties.FILE_ENCODING_STRINGS[_value];
			_strBuffer.append(_strValue);
			_strBuffer.append(_blankBuffer.toCharArray(), 0, 11 - _strValue.length());
			_strBuffer.append("|");

			//LOB STORAGE
			_value = _package.getLOBStorageType();
			_strValue = ILoaderProperties.FILE_LOB_STORAGE_STRINGS[_value];
			_strBuffer.append(_strValue);
			_strBuffer.append(_blankBuffer.toCharArray(), 0, 13 - _strValue.length());
			_strBuffer.append("|");

			//ARCHIVE
			_strBuffer.append("           |");
			
			//PACKAGEID
			_strValue = _package.getPackageID();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 48);
				_strBuffer.append("|");
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 48 - _strValue.length());
				_strBuffer.append("|");
			}
			
			//EXPORTER_VERSION
			_strValue = _package.getExporterVersion();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 17);
				_strBuffer.append("|");
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 17 - _strValue.length());
				_strBuffer.append("|");
			}
			
			//IMPORTER_VERSION 
			_strValue = _package.getImporterVersion();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 17);
				_strBuffer.append("|");
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 17 - _strValue.length());
				_strBuffer.append("|");
			}
			
			//SOURCE_USERKEY
			_strBuffer.append("                |");
			//TARGET_USERKEY
			_strBuffer.append("                |");
			
			//SOURCE_NODE
			_strValue = _package.getSourceHostName();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21 - _strValue.length());
			}
			_strBuffer.append("|");
			
			//SOURCE_DB
			_strValue = _package.getSourceDB();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21 - _strValue.length());
			}
			_strBuffer.append("|");
			
			//SOURCE_USER
			_strValue = _package.getSourceUserName();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21 - _strValue.length());
			}
			_strBuffer.append("|");
			
			//SOURCE_SCHEMA
			_strValue = null;
			if (_package instanceof com.sap.sdb.tools.loader.transport.TransportPackageTable) {
				_strValue = ((TransportPackageTable)_package).getSourceSchemaName();
			} else if (_package instanceof com.sap.sdb.tools.loader.transport.TransportPackageSchema) {
				_strValue = ((TransportPackageSchema)_package).getSourceSchemaName();
			}
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 32);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 32 - _strValue.length());
			}
			_strBuffer.append("|");
			
			//TARGET_NODE
			_strValue = _package.getTargetHostName();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21);
				_strBuffer.append("|");
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21 - _strValue.length());
				_strBuffer.append("|");
			}
			
			//TARGET_DB
			_strValue = _package.getTargetDB();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21);
				_strBuffer.append("|");
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21 - _strValue.length());
				_strBuffer.append("|");
			}
			
			//TARGET_USER
			_strValue = _package.getTargetUserName();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21);
				_strBuffer.append("|");
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21 - _strValue.length());
				_strBuffer.append("|");
			}
			
			//TARGET_SCHEMA
			_strValue = null;
			if (_package instanceof com.sap.sdb.tools.loader.transport.TransportPackageTable) {
				_strValue = ((TransportPackageTable)_package).getTargetSchemaName();
			} else if (_package instanceof com.sap.sdb.tools.loader.transport.TransportPackageSchema) {
				_strValue = ((TransportPackageSchema)_package).getTargetSchemaName();
			}
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 32);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 32 - _strValue.length());
			}
			_strBuffer.append("|");
			
			//SRC_VERSION
			_strValue = _package.getSourceVersion();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 16);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 16 - _strValue.length());
			}
			_strBuffer.append("|");
			
			//TRG_VERSION
			_strValue = _package.getTargetVersion();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 16);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 16 - _strValue.length());
			}
			_strBuffer.append("|");
			
			//PACKAGECOMMENT
			_strValue = _package.getPackageComment();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 33);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 33 - _strValue.length());
			}
			_strBuffer.append("|");
			
			//PACKAGECREATION
			_strValue = _package.getPackageCreationTime();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 21 - _strValue.length());
			}
			// The nine separators below make empty columns 31 to 39. This lets add's field index
			// reach 40 exactly at PACKAGEPATH, matching the header.
			_strBuffer.append("|");
			
			//Empty columns 31 to 39
			_strBuffer.append("|||||||||");
			
			//PACKAGE PATH
			_strValue = _package.getPackagePath();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 132);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 128 - _strValue.length());
			}
			_strBuffer.append("|");

			//EXPORTER_ARCHIVE PATH
			_strValue = _package.getExporterArchive();
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 160);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 160 - _strValue.length());
			}
			_strBuffer.append("|");

			//IMPORTER_ARCHIVE PATH
			_strValue = _package.getImporterArchive();
			// No separator follows this last column. add only reads fields that end in '|', so
			// this value is not parsed back from the file.
			if (_strValue == null) {
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 160);
			} else {
				_strBuffer.append(_strValue);
				_strBuffer.append(_blankBuffer.toCharArray(), 0, 160 - _strValue.length());
			}
			
			//Get entry.
			String _entry = _strBuffer.toString();

			try {
				// Each entry is appended through a fresh writer opened in append mode, so earlier
				// lines are never rewritten. Removing a package only affects memory; its old line
				// stays in the file. On the next load the first line seen for a name wins, because
				// add ignores later duplicates. Separate processes writing the file at once are
				// not coordinated.
				m_RepositoryWriter = new BufferedWriter(new FileWriter(m_FullRepositoryName, true));
				m_RepositoryWriter.write(_entry);
				m_RepositoryWriter.newLine();
				m_RepositoryWriter.flush();
				m_RepositoryWriter.close();
				// The field is cleared so no open writer is kept between calls.
				m_RepositoryWriter = null;
				
			} catch (IOException e) {
				if (m_RepositoryWriter != null) {
					try { m_RepositoryWriter.close(); } catch (IOException ex) {}
					m_RepositoryWriter = null;
				}
				// Construct exception message from parameter
				throw new IOException(new StringBuilder("Could not write to Package repository file\"").append(m_FullRepositoryName).append("\"").toString());
			}
		}
	}
}
