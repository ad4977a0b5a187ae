package com.sap.sdb.tools.analysis.trace.model;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.ITraceModel;
import com.sap.sdb.tools.analysis.trace.model.api.TMCancelledException;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Singleton registry of structured trace readers. It is kept in an embedded database, and each
 * reader object is stored in the OBJECT column of TM_REGISTRY.STRUCTREADER.
 */
public class TraceModel extends 
								ReaderExtensionReader 
								implements 
								ITraceModel {

	private static TraceModel mInstance = null;
	private String mMinDBInstance;
	private String mMinDBOptions;
	private Connection mConIndexDb;
	
	
	
	/**
	 * A Tracemodel object. Should be a singleton.
	 * 
	 * @throws TMInternalException if the registry could not be created.
	 * @throws TMNameInUseException if one registered trace reader with the same
	 *             name already exists.
	 */
	private TraceModel() throws TMInternalException, TMNameInUseException{

		super( TraceModelPlugin.PLUGIN_ID, TraceModelPlugin.EP_STRUCTURED_TRACE_READER_ID );

		try {
			// Loading the driver class lets DriverManager resolve the jdbc:embeddedMinDB URL.
			// Without it, every getMinDBConnection call would fail.
			Class.forName("com.sap.sdb.minDB.DriverEmbeddedMinDB");

			mMinDBInstance = "jdbc:embeddedMinDB://";
			mMinDBOptions = "";
			// This one connection carries all registry writes. It must be opened before init(),
			// because initializeMinDB throws when it is null.
			mConIndexDb = getMinDBConnection();
			boolean initialized = false;
			try {
				this.init();
				initialized = true;
			} finally {
				if (!initialized) {
					try {
						mConIndexDb.close();
					} catch (SQLException e1) {
					}
				}
			}
		} catch (ClassNotFoundException e) {
			throw new TMInternalException(
					"Could not create registry database [TraceModel]", e);
		} catch (SQLException e) {
			throw new TMInternalException(
					"Could not connect to registry database [TraceModel]", e);
		}

	}

	/**
	 * Provides an instance of the trace model.
	 * 
	 * @return a trace model instance. 
	 * @throws TMInternalException if the model could not be created.
	 * @throws TMNameInUseException 
	 */
	public static ITraceModel getInstance() throws TMInternalException, TMNameInUseException{
		// If the constructor throws, mInstance stays null and the next call tries again. A
		// successful first call drops and rebuilds the registry.
		if (mInstance==null)
			mInstance = new TraceModel();

		return mInstance;		
	}

	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}


	/**
	 * Initializes the registry database. Readers already stored in the
	 * registry are initialized with a database connection, then the registry
	 * is recreated and all extension readers are registered again.
	 * 
	 * @return true if the initialization was succesful.
	 * @throws TMInternalException if the initialization failed
	 * @throws TMNameInUseException 
	 */
	public boolean init() throws TMInternalException, TMNameInUseException{
		
		boolean isEmpty = false;

		// Try to read content of ID container
		try{
			Connection con = this.getMinDBConnection();
			try {
				PreparedStatement stmt = con.prepareStatement("SELECT * FROM TM_REGISTRY.ID_CONTAINER");
				stmt.execute();
			}
			finally {
				con.close();
			}
		}
		catch (SQLException e) {
			// Error -4004 while reading ID_CONTAINER is treated as "registry not yet created". Any
			// other SQL error aborts initialization.
			if (e.getErrorCode()==-4004){
				isEmpty = true;
			}
			else{
				throw new TMInternalException("Could not initialize registry database [TraceModel]", e);
			}
		}
				
		// Reader objects from an existing registry get a fresh connection here, before
		// initializeMinDB drops the schema they live in.
		if (!isEmpty){
			
			// Read all trace read objects and initialize with database id
			
			try{
				Connection con = this.getMinDBConnection();
				PreparedStatement stmt = con.prepareStatement("SELECT OBJECT FROM TM_REGISTRY.STRUCTREADER");
				ResultSet structuredReaders = stmt.executeQuery();
				
				while (structuredReaders.next()) {
					IStructuredTraceReader reader = (IStructuredTraceReader) structuredReaders.getObject(1);
					if (reader!=null) {
						reader.init(this.getMinDBConnection());
					}
				}
				con.close();
			}
			catch (SQLException e) {
				throw new TMInternalException("Could not initialize registry database [TraceModel]", e);
			}
									
		}

		// The order matters. Re-registering into the old tables would hit the unique NAME index
		// and raise TMNameInUseException for every extension already present.
		initializeMinDB();
		registerReaders();
		
		return true;
	}
	
	/**
	 * Provides a list of all registered structured trace reader names for the
	 * given trace type.
	 * 
	 * @param type to filter by.
	 */
	public String[] getReaderList(String type) 
		throws TMInternalException {

		// An unknown or unregistered type yields an empty array, not an exception.
		return this.getReaderListFromMinDB(type);
	}

	/**
	 * Registers a new trace reader extension in the trace model registry referenced by name and type. 
	 * 
	 * 
	 * @param name the name of the registered structured reader instance 
	 * @param type the structured trace type that is supported by the
	 *            reader.
	 * @param classname the class name or ID of the
	 *            object that implements the IStructuredTraceReader interface
	 * @throws TMNameInUseException if a reader of the same name is already registered.
	 */
	public void registerStructuredTraceReader(
			String name, 
			String type, 
			String classname
			) 
		throws TMInternalException, TMNameInUseException {
		
		// A null instance makes insertStructReader create the reader from classname by reflection.
		// This needs a public no-argument constructor.
		this.insertStructReader(type, name, classname,null);
	}

	/**
	 * Registers a new trace reader extension in the trace model registry referenced by name and type. 
	 * 
	 * 
	 * @param name the name of the registered structured reader instance
	 * @param type the structured trace type that is supported by the
	 *            reader.
	 * @param classname the class name or ID of the
	 *            object that implements the IStructuredTraceReader interface
	 * @param readerInstance to be inserted as extension object
	 * @throws TMNameInUseException if a reader of the same name is already registered.
	 */
	public void registerStructuredTraceReader(
			String name, 
			String type,
			String classname,
			Object	readerInstance
			) 
		throws TMInternalException, TMNameInUseException {
		
		this.insertStructReader(type, name, classname,readerInstance);

	}

	/**
	 * Opens a trace from an input stream as a trace model object.
	 * 
	 * @param name the unique name of the trace within the current trace model
	 * @param type of the trace; "XML" uses the reader registered for that type,
	 *               every other type uses the "PLAINTEXT" reader.
	 * @param is the input stream providing the trace data.
	 * @param verbose verbose flag passed on to the structured trace reader.
	 * @throws TMFileNotFoundException if the trace could not be found
	 * @throws TMWrongTraceException if the trace is not in the specified format
	 * @throws TMNotFoundException if no valid registered structured trace reader
	 *             was found for the given type
	 * @throws TMInternalException if e.g. accessing a tracedata index database
	 *             failed.
	 * @throws TMCancelledException if the operation was cancelled.
	 */
	public IStructuredTrace open(
			String name,
			String type,
			InputStream is,
			boolean verbose)
		throws 
			TMNameInUseException,
			TMFileNotFoundException, 
			TMWrongTraceException, 
			TMNotFoundException,
			TMInternalException, 
			TMCancelledException {

		return this.open(name, type, is, verbose, null);
	}

	/**
	 * Opens a trace from an input stream as a trace model object.
	 * 
	 * @param name the unique name of the trace within the current trace model
	 * @param type of the trace; "XML" uses the reader registered for that type,
	 *               every other type uses the "PLAINTEXT" reader.
	 * @param is the input stream providing the trace data.
	 * @param verbose verbose flag passed on to the structured trace reader.
	 * @param progress a progress monitor the support monitoring and abort of the
	 *        opening procedure.
	 * @throws TMNameInUseException in case the specified name is already used within the trace model
	 * @throws TMFileNotFoundException if the trace could not be found
	 * @throws TMWrongTraceException if the trace is not in the specified format
	 * @throws TMNotFoundException if no valid registered structured trace reader
	 *             was found for the given type
	 * @throws TMInternalException if e.g. accessing a tracedata index database
	 *             failed.
	 * @throws TMCancelledException if the operation was cancelled by the given
	 *             progress monitor.
	 */
	public IStructuredTrace open(
			String name,
			String type,
			InputStream is,
			boolean verbose,
			IProgressMonitor progress
			) 
		throws 
			TMNameInUseException,
			TMFileNotFoundException, 
			TMWrongTraceException, 
			TMNotFoundException,
			TMInternalException, 
			TMCancelledException{

	 	if (name != null && type != null){
	 		IStructuredTrace result = null;
			IStructuredTraceReader reader = null;

			// Only the exact, case-sensitive string "XML" uses the reader of its own type. Any
			// other value, for example "xml" or "CSV", falls back to the "PLAINTEXT" reader.
			if (type.equals("XML")) {
				reader = this.getStructuredTraceReader(type);
			}
			else {
				reader = this.getStructuredTraceReader("PLAINTEXT");			
			}
			
			// A null monitor selects the reader overload without progress support.
			if (progress==null)
				result = reader.open(name, is, verbose);
			else
				result = reader.open(name, is, verbose, progress);
			
			return result;
	 	}
	 	// Null arguments are reported as TMInternalException, not as IllegalArgumentException.
	 	throw new TMInternalException("Invalid Parameter [name="+name+"][type="+type+"]");	
				
	}

	/**
	 * Opens a trace file as a trace model object.
	 * 
	 * @param name the unique name of the trace within the current trace model
	 * @param type of the trace file from ITraceModelConst's enumeration of supported
	 *               trace types or another type ID for externally registered trace
	 *               types. 
	 * @param filename of the trace file to be opened.
	 * @param verbose verbose flag passed on to the structured trace reader.
	 * @throws TMNameInUseException in case the specified name is already used within the trace model
	 * @throws TMFileNotFoundException if the filename does not exist
	 * @throws TMWrongTraceException if the file is not in the specified format
	 * @throws TMNotFoundException if no valid registered structured trace reader
	 *             was found for the given type
	 * @throws TMInternalException if e.g. accessing a tracedata index database
	 *             failed.
	 * @throws TMCancelledException if the operation was cancelled.
	 */
	public IStructuredTrace open(
			String name,
			String type,
			String filename, 
			boolean verbose
			) 
		throws 
			TMNameInUseException,
			TMFileNotFoundException, 
			TMWrongTraceException, 
			TMNotFoundException,
			TMInternalException, 
			TMCancelledException {

		return this.open(name, type, filename, verbose, null);
	}

	
	
	/**
	 * Opens a trace file as a trace model object.
	 * 
	 * @param name the unique name of the trace within the current trace model
	 * @param type of the trace file from ITraceModelConst's enumeration of supported
	 *               trace types or another type ID for externally registered trace
	 *               types. 
	 * @param filename of the trace file to be opened.
	 * @param verbose verbose flag passed on to the structured trace reader.
	 * @param progress a progress monitor the support monitoring and abort of the
	 *        opening procedure.
	 * @throws TMNameInUseException in case the specified name is already used within the trace model
	 * @throws TMFileNotFoundException if the filename does not exist
	 * @throws TMWrongTraceException if the file is not in the specified format
	 * @throws TMNotFoundException if no valid registered structured trace reader
	 *             was found for the given type
	 * @throws TMInternalException if e.g. accessing a tracedata index database
	 *             failed.
	 * @throws TMCancelledException if the operation was cancelled by the given
	 *             progress monitor.
	 */
	public IStructuredTrace open(
			String name,
			String type,
			String filename, 
			boolean verbose,
			IProgressMonitor progress
			) 
		throws 
			TMNameInUseException,
			TMFileNotFoundException, 
			TMWrongTraceException, 
			TMNotFoundException,
			TMInternalException, 
			TMCancelledException{

	 	if (name != null && type != null && filename != null){
	 		IStructuredTrace result = null;
			// Unlike the stream variant, the type is looked up as given, with no XML/PLAINTEXT
			// mapping.
			IStructuredTraceReader reader = this.getStructuredTraceReader(type);
			
			if (progress==null)
				result = reader.open(name, filename, verbose);
			else
				result = reader.open(name, filename, verbose, progress);
			
			return result;
	 	}
	 	throw new TMInternalException("Invalid Parameter [name="+name+"][type="+type+"][filename="+filename+"]");	
	}

	public IStructuredTraceMetaData getMetaData(){
		
		return null;
	}
	
	/**
	 * Every call opens a new connection with the fixed DBA user. The connection belongs to the
	 * caller, or to the reader it is passed to.
	 */
	protected Connection getMinDBConnection() throws SQLException{
		return DriverManager.getConnection(this.mMinDBInstance+this.mMinDBOptions, "DBA", "DBA");
	}

	private void initializeMinDB() throws TMInternalException{

		if (this.mConIndexDb!=null){

			try{
				// Autocommit stays off until the commit at the end, so the drop, create and insert
				// steps end in a single commit. Every failure path rolls back and restores
				// autocommit before throwing.
				this.mConIndexDb.setAutoCommit(false);
				
				// Drop schema if available
				PreparedStatement stmt = this.mConIndexDb.prepareStatement("DROP SCHEMA TM_REGISTRY");
				stmt.execute();				
			}
			catch(SQLException e){
				if (e.getErrorCode()!=-4003){
					// if the scheme does not exist always throws -4003 --> skip only this one
					try {
						this.mConIndexDb.rollback();
						this.mConIndexDb.setAutoCommit(true);
					} catch (SQLException e1) {					
					}
					
					throw new TMInternalException("Failed to initialize registry. [initializeMinDB][drop schema]", e);
				}
			}
			
			try{			
				PreparedStatement stmt = this.mConIndexDb.prepareStatement("CREATE SCHEMA TM_REGISTRY");
				stmt.execute();
			}
			catch(SQLException e)
			{
				try {
					this.mConIndexDb.rollback();
					this.mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {					
				}
				
				throw new TMInternalException("Failed to initialize registry. [initializeMinDB][create schema]", e);
			}
			
			try{
				// ID_CONTAINER holds exactly one row, OBJECT=1. getStructReaderId uses that row to
				// obtain sequence values, and fails if the row is missing.
				PreparedStatement stmt = this.mConIndexDb.prepareStatement("CREATE TABLE TM_REGISTRY.ID_CONTAINER(" +
				"\t\"OBJECT\"              Integer    \t\tNOT NULL," +
				"\t\"ID\"             \t\tFixed (10,0)   \tNOT NULL," +
				"\tPRIMARY KEY (\"OBJECT\")" +
				")");
				stmt.execute();        
				
				stmt = this.mConIndexDb.prepareStatement("INSERT INTO TM_REGISTRY.ID_CONTAINER SET OBJECT=1, ID=0");
				stmt.execute();				
			}
			catch(SQLException e)
			{
				try {
					this.mConIndexDb.rollback();
					this.mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {					
				}
				
				throw new TMInternalException("Failed to initialize registry. [initializeMinDB][create id container]", e);
			}

			try{
				// The primary key covers ID, NAME and CLASS together. Uniqueness of the name alone
				// comes only from the index created next.
				PreparedStatement stmt = this.mConIndexDb.prepareStatement("CREATE TABLE TM_REGISTRY.STRUCTREADER(" +
				"\t\"ID\"\t\t\t        Fixed (10,0)    NOT NULL," +
				"\t\"NAME\"\t            CHAR(256)\t\t    NOT NULL," +
				"\t\"TYPE\"\t            CHAR(256)\t\t    NOT NULL," +
				"\t\"CLASS\"             \tCHAR(256)\t\t    NOT NULL," +
				"\t\"OBJECT\"             \tOBJECT," +
				"\tPRIMARY KEY (\"ID\",\"NAME\",\"CLASS\")" +
				")");
				stmt.execute();        

				// A second reader with the same NAME fails its insert. insertStructReader reports
				// this as TMNameInUseException when the error code is 250.
				stmt = this.mConIndexDb.prepareStatement("CREATE UNIQUE INDEX IDX_STRUCTREADER_NAME ON TM_REGISTRY.STRUCTREADER ( \"NAME\"\t)");
				stmt.execute();        
				
				stmt = this.mConIndexDb.prepareStatement("CREATE SEQUENCE TM_REGISTRY.SEQ_STRUCT_READER");
				stmt.execute();
			}
			catch(SQLException e)
			{
				try {
					this.mConIndexDb.rollback();
					this.mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {					
				}
				
				throw new TMInternalException("Failed to initialize registry. [initializeMinDB][create structured reader registry]", e);
			}

			try{
				this.mConIndexDb.commit();
				this.mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e){
				try {
					this.mConIndexDb.rollback();
					this.mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {					
				}
				
				throw new TMInternalException("Failed to initialize registry. [initializeMinDB][commit]", e);
			}
		}
		else
			throw new TMInternalException("Failed to initialize registrys Missing Connection. [initializeMinDB]");		
		
	}

	private void registerReaders() 
		throws TMNameInUseException,TMInternalException{
		
		// The cast requires getValues to be an ArrayList whose elements are all
		// StructuredTraceReaderExtensionDefinition. Anything else throws ClassCastException.
		ArrayList 								readers = (ArrayList) this.getValues();
		Iterator 								iter = readers.iterator();
		StructuredTraceReaderExtensionDefinition	readerDefinition = null;
		
		
		while (iter.hasNext()){
			readerDefinition = (StructuredTraceReaderExtensionDefinition) iter.next();		
			
			String 	name		= readerDefinition.getName();
			String 	traceType	= readerDefinition.getTraceType();
			String	classname 	= readerDefinition.getClassName();
			// May be null. insertStructReader then instantiates classname itself with
			// Class.forName.
			Object	readerObj	= readerDefinition.createExtension();
			
			// The first failing registration ends the loop, so the remaining extensions stay
			// unregistered.
			registerStructuredTraceReader(name,traceType,classname,readerObj);
		}
		
	}
	
	private String insertStructReader(String type, String name, String classname, Object instance) 
		throws TMInternalException, TMNameInUseException{

		String readerId = null;
		Connection readerCon = null;
		
		if (this.mConIndexDb!=null){

			try{
				// Autocommit is off so that the ID update in getStructReaderId and the insert
				// below are committed together at the end.
				this.mConIndexDb.setAutoCommit(false);

				// Increment SEQ_STRUCT_READER 
				
				readerId = this.getStructReaderId();
			
				try{

					// Each reader receives its own new connection through init, whether it was
					// passed in or created here.
					if (instance==null){
						Class						reader = Class.forName(classname);			
						Object						tempInstance = reader.newInstance();			
						IStructuredTraceReader 		traceReader = (IStructuredTraceReader)tempInstance;
						readerCon = this.getMinDBConnection();
						traceReader.init(readerCon);
						instance = traceReader;				
					}
					else{
						IStructuredTraceReader 		traceReader = (IStructuredTraceReader)instance;
						readerCon = this.getMinDBConnection();
						traceReader.init(readerCon);
						instance = traceReader;
					}
					
				}
				catch(ClassNotFoundException ex){
					throw new TMInternalException("Failed to register structured trace reader '"+name+"/"+type+"/"+classname+"'. Class not found. [ClassForName]");
				}
				catch(ClassCastException ex){
					throw new TMInternalException("Failed to register structured trace reader '"+name+"/"+type+"/"+classname+"'. Reader does not implement interface IStructuredTraceReader. [ClassCast]");
				}
				catch(InstantiationException ex){
					throw new TMInternalException("Failed to register structured trace reader '"+name+"/"+type+"/"+classname+"'. Instantiation failed. [newInstance]", ex);				
				} catch (IllegalAccessException ex) {
					throw new TMInternalException("Failed to register structured trace reader '"+name+"/"+type+"/"+classname+"'. Instantiation failed. [newInstance]", ex);
				}
				
				PreparedStatement stmt = this.mConIndexDb.prepareStatement("INSERT INTO TM_REGISTRY.STRUCTREADER SET " +
				"\t\"ID\" = ?," +
				"\t\"NAME\" = ?," +
				"\t\"TYPE\" = ?," +
				"\t\"CLASS\" = ?," +
				"\t\"OBJECT\" = ?");
				stmt.setString(1, readerId);
				stmt.setString(2, name);
				stmt.setString(3, type);
				stmt.setString(4, classname);
				// The reader object itself is stored. getStructuredTraceReader later returns this
				// stored object, not a new instance.
				stmt.setObject(5, instance);
				stmt.execute();        
				
				this.mConIndexDb.commit();
				this.mConIndexDb.setAutoCommit(true);
			}
			catch(TMInternalException e)
			{
				try {
					this.mConIndexDb.rollback();
					this.mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {
				}
				throw e;
			}
			catch(SQLException e)
			{
				try {
					if (readerCon!=null)
						readerCon.close();
				} catch (SQLException e1) {
				}
				try {
					this.mConIndexDb.rollback();
					this.mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {					
				}
				
				// Only error code 250 is reported as a duplicate name. All other SQL errors become
				// TMInternalException.
				if (e.getErrorCode()==250)
					throw new TMNameInUseException("Failed to register structured trace reader '"+name+"/"+type+"/"+classname+"'. Name '"+name+"' already used.");
				else
					throw new TMInternalException("Failed to register structured trace reader '"+name+"/"+type+"/"+classname+"'. [insertStructReader]", e);
			}			
			
		}
		
		// Returns null without inserting anything when there is no registry connection.
		return readerId;
	}

	private String getStructReaderId() 
		throws
			TMInternalException{
		
			
		ResultSet 	id;			
		String		readerId = null;
		
		if (this.mConIndexDb!=null){

			try{			
				this.mConIndexDb.setAutoCommit(false);

				
				// The next sequence value is written into the single container row and then read
				// back. If NEXTVAL yields 5, the row gets ID=5 and "5" becomes the reader ID.
				// Autocommit is left off here for the caller to commit.
				PreparedStatement stmt = this.mConIndexDb.prepareStatement("UPDATE TM_REGISTRY.ID_CONTAINER SET ID = TM_REGISTRY.SEQ_STRUCT_READER.NEXTVAL WHERE OBJECT=1");
				stmt.execute();        
				
				stmt = this.mConIndexDb.prepareStatement("SELECT ID FROM TM_REGISTRY.ID_CONTAINER WHERE OBJECT=1");				
				id = stmt.executeQuery();
				
				if (id.next()){
					readerId = id.getString(1);
				}
				else{
					// The row is created with the schema, so its absence means the registry was
					// not initialized.
					throw new TMInternalException("Failed to write registry entry. [getStructReaderId]");
				}
				
				
			}
			catch(SQLException e)
			{
				try {
					this.mConIndexDb.rollback();
					this.mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {					
				}
				
				throw new TMInternalException("Failed to write index data. [getStructReaderId]", e);
			}					
			
		}

		return readerId;
	}

	private IStructuredTraceReader getStructuredTraceReader(String type) 
		throws 
			TMInternalException, 
			TMNotFoundException{
		
			
		ResultSet 					result;
		IStructuredTraceReader	 	reader = null;
		Object						obj;		
		boolean 					found = false;

		try{			
			PreparedStatement stmt = this.mConIndexDb.prepareStatement("SELECT OBJECT FROM TM_REGISTRY.STRUCTREADER WHERE " +
			"    \"TYPE\"=?");			
			stmt.setString(1, type);
			
			result = stmt.executeQuery();

			// The first row holding a non-null IStructuredTraceReader wins. Rows with null or
			// other objects are skipped. The query has no ORDER BY, so the choice among several
			// readers of one type is not fixed.
			while (!found && result.next()){
				obj = result.getObject(1);
				if (obj!=null && obj instanceof IStructuredTraceReader){
						reader = (IStructuredTraceReader) obj;
						found = true;
				}
			}


			stmt.close();

			// TMNotFoundException is not an SQLException, so it passes through the catch below
			// unchanged.
			if (reader==null)
				throw new TMNotFoundException("No valid structured reader registered for trace type '"+type+"'.");
		}
		catch(SQLException e)
		{
			throw new TMInternalException("Failed to retrieve structured reader from registry. [getStructuredTraceReader]", e);
		}


		return reader;
		
	}

	private String[] getReaderListFromMinDB(String type) 
		throws TMInternalException{

		ArrayList<String> 	result = new ArrayList<String>();
		ResultSet 			names;			
		
		if (this.mConIndexDb!=null){

			try{
				this.mConIndexDb.setAutoCommit(false);
				PreparedStatement stmt = this.mConIndexDb.prepareStatement("SELECT NAME FROM TM_REGISTRY.STRUCTREADER WHERE " +
				"    \"TYPE\"=?");				
				stmt.setString(1, type);

				names = stmt.executeQuery();
								
				// An empty result returns early with an empty array. Otherwise the first name is
				// added here and the loop collects the rest, for example rows "a","b" give
				// {"a","b"}.
				if (names.next()){
					result.add(names.getString(1));
				}
				else{
					return new String[0];
				}
				
				while (names.next()){
					result.add(names.getString(1));
				}

				return result.toArray(new String[result.size()]);
				
			}
			catch(SQLException e)
			{
				try {
					this.mConIndexDb.rollback();
					this.mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {					
				}
				
				throw new TMInternalException("Failed to retrieve registered readers [checkExistence]", e);
			}			
			
		}
		
		// Without a registry connection, an empty array is returned rather than an exception.
		return new String[0];
	}

	@Override
	public ExtensionDefinition readElement(IConfigurationElement element) {
		// Only elements named StructuredTraceReader produce a definition. Any other element yields
		// null.
		if (element.getName().equals(TraceModelPlugin.EP_STRUCTURED_TRACE_READER_ELEMENT))
			return new StructuredTraceReaderExtensionDefinition(element);
		return null;
	}


	
		
}
