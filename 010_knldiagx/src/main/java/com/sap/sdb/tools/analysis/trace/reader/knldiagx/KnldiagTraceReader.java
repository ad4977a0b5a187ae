/*
 * Keeps a per-session index of opened trace files in a relational database and registers each
 * trace under its name. init drops and recreates the TM_INDEX_KNLDIAG schema, prepares every
 * statement against it and resets the trace registry, so it must run before any open or insert
 * call. The open methods wrap a file, or a stream first copied into a working-directory file, in a
 * KnldiagTrace that is handed this reader. The public insert and get methods store processes,
 * threads, tasks, message lists, messages and file chunks, handing out ids drawn from database
 * sequences. When a message of a new component is stored, that component's XML message-definition
 * file is parsed by the inner SAX handler, which records the byte ranges of each message's
 * Description and Action elements in the header table.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.TraceModelPlugin;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.TMCancelledException;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;
import com.sap.sdb.tools.core.logging.LogLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All index methods run on the single connection set by init and reuse the same prepared statement
 * objects. Most of them switch auto-commit off, commit their own work and switch it back on before
 * returning, so a nested call leaves auto-commit enabled for the rest of its caller.
 */
public class KnldiagTraceReader implements IStructuredTraceReader {

	public static final String MSGFILE_BASE_DIR = "com.sap.sdb.tools.analysis.trace.reader.knldiagx.msgfile_base_dir";

	/**
	 * Connection supplied to init; null until then. Most index methods then skip all database work
	 * and return null, false or an empty array.
	 */
	private Connection mConIndexDb;
	/**
	 * Maps a trace name to its open KnldiagTrace; opening the same name again replaces and closes
	 * the earlier entry. The map is created in init, so open and removeTraceData need init to have
	 * run first.
	 */
	private Hashtable              mTraces;
	/**
	 * Static, so it is shared by all instances; each open takes the current value and increments
	 * it, and init resets it to 1, so trace ids start over after every init.
	 */
	private static int             mNextTraceId      = 1;
	/**
	 * Relative folder of the SDBMsg_<component>.xml definition files; getMessageTexts prefixes it
	 * with the plugin base path when the plugin is running.
	 */
	private String                 mMessageFileBaseDir = "messages/";
	
	/**
	 * Message list statements; the create/get pair stores the next SEQ_MSGLISTID value in
	 * ID_CONTAINER row 8 and reads it back.
	 */
	private PreparedStatement stmtInsertMessageLists;
	private PreparedStatement stmtCreateMessageListId;
	private PreparedStatement stmtGetMessageListId;

	/**
	 * Process statements; new process ids come through ID_CONTAINER row 5 and SEQ_PROCESSID.
	 */
	private PreparedStatement stmtInsertProcessDetail;
	private PreparedStatement stmtLookupProcess;
	private PreparedStatement stmtCreateProcessId;
	private PreparedStatement stmtGetProcessId;
	private PreparedStatement stmtInsertProcess;

	/**
	 * Thread statements; new thread ids come through ID_CONTAINER row 6 and SEQ_THREADID.
	 */
	private PreparedStatement stmtInsertThreadDetail;
	private PreparedStatement stmtLookupThread;
	private PreparedStatement stmtCreateThreadId;
	private PreparedStatement stmtGetThreadId;
	private PreparedStatement stmtInsertThread;

	/**
	 * Task statements; new task ids come through ID_CONTAINER row 7 and SEQ_TASKID.
	 */
	private PreparedStatement stmtInsertTaskDetail;
	private PreparedStatement stmtLookupTask;
	private PreparedStatement stmtCreateTaskId;
	private PreparedStatement stmtGetTaskId;
	private PreparedStatement stmtInsertTask;	

	/**
	 * Inserts for one message row and for its name/value argument rows.
	 */
	private PreparedStatement stmtInsertMessage;
	private PreparedStatement stmtInsertMessageArgs;

	/**
	 * Header lookup and creation through row 3, plus message id creation through row 2 of
	 * ID_CONTAINER.
	 */
	private PreparedStatement stmtLookupMessageHeader;
	private PreparedStatement stmtCreateMessageHeaderId;
	private PreparedStatement stmtGetMessageHeaderId;	
	private PreparedStatement stmtInsertMessageHeader;	
	private PreparedStatement stmtCreateMessageId;
	private PreparedStatement stmtGetMessageId;	

	/**
	 * Message detail insert and id creation through ID_CONTAINER row 10.
	 */
	private PreparedStatement stmtInsertMessageDetail;	
	private PreparedStatement stmtCreateMessageDetailId;
	private PreparedStatement stmtGetMessageDetailId;	

	/**
	 * Statements for MESSAGE_TEXT_FILES, the per-component record of parsed definition files; new
	 * file ids come through row 4.
	 */
	private PreparedStatement stmtGetMessageTextFileId;
	private PreparedStatement stmtCreateTextFileId;
	private PreparedStatement stmtGetTextFileId;
	private PreparedStatement stmtInsertTextFile;
	private PreparedStatement stmtUpdateTextFile;
	private PreparedStatement stmtReplaceTextFile;
	private PreparedStatement stmtGetTextFile;

	/**
	 * File chunk insert and id creation through ID_CONTAINER row 9.
	 */
	private PreparedStatement stmtCreateFileChunkId;
	private PreparedStatement stmtGetFileChunkId;	
	private PreparedStatement stmtInsertFileChunk;

	/**
	 * Finds the chunks of a trace whose time range contains a given timestamp.
	 */
	private PreparedStatement stmtLookUpFileChunkByTimestamp;
	
	/**
	 * Lists the components known from message headers.
	 */
	private PreparedStatement stmtGetComponents;
	
	/**
	 * Closes any earlier connection, ignoring close errors, and adopts indexDb. The schema is
	 * rebuilt before the statements are prepared because the statement texts name its tables and
	 * sequences. Always returns true; failures surface as TMInternalException.
	 */
	public					boolean init(Connection indexDb) throws TMInternalException {

		try {
			if(mConIndexDb != null)
				mConIndexDb.close();
		}
		catch(SQLException e) {
		}
		
		mConIndexDb = indexDb;
		
		// Ids restart at 1 because the schema they refer to is about to be emptied.
		mNextTraceId = 1;
		initializeMinDB();
		this.prepareStatements();

		// On the first call only the registry is created. On later calls every tracked trace is
		// closed and the registry emptied, because their index rows disappear with the dropped
		// schema.
		if(mTraces == null) {
			mTraces = new Hashtable();
		}
		else {
			Iterator iterTraces = mTraces.keySet().iterator();
			while (iterTraces.hasNext()) {
				KnldiagTrace trace = ((KnldiagTrace) mTraces.get(iterTraces.next()));
				if(trace != null)
					trace.close();
			}
			mTraces.clear();
		}

		return true;
	}

	/**
	 * Same as the four-argument form without a progress monitor, so the copy cannot be cancelled.
	 */
	public IStructuredTrace open(String name, InputStream is, boolean verbose)
		throws TMInternalException, TMWrongTraceException, TMNameInUseException, TMFileNotFoundException, TMCancelledException {
		return this.open(name, is, verbose, null);
	}

	/**
	 * Copies the stream into a file named name-XML-<milliseconds>.log, placed in the plugin
	 * working directory when the plugin is running and otherwise resolved against the process's
	 * current directory, then registers it like the filename overload. The millisecond suffix
	 * keeps two copies of the same name apart. The stream is closed on every path.
	 */
	public IStructuredTrace open(String name, InputStream is, boolean verbose, IProgressMonitor progress)
		throws TMInternalException, TMWrongTraceException, TMNameInUseException, TMFileNotFoundException, TMCancelledException {

		// create file in workingdir
		String filename = name + "-XML-" + System.currentTimeMillis() + ".log";
		
		// Without a running plugin the bare name is kept, so the file lands relative to the
		// current directory.
		if(TraceModelPlugin.getDefault() != null) {
			filename = TraceModelPlugin.getDefault().getWorkingDir().append(filename).toOSString();
		}
		
		// create a temporary file and write the stream contents into this file
		File tempfilehandle = new File(filename); 
		FileOutputStream fos = null;
		try {		
			// The return value is not checked; FileOutputStream truncates an existing file anyway.
			tempfilehandle.createNewFile();
			fos = new FileOutputStream(new File(filename));
			
			// read/write files in 128k chunks			
			byte[] bytearr = new byte[128*1024];					
		    int cnt=0;
		    int incr=0;
		    // read returns how many bytes it actually filled, so only cnt bytes are written; -1
		    // marks the end of the stream and ends the loop.
		    while(-1 != (cnt=is.read(bytearr))) {
		        fos.write(bytearr, 0, cnt);
		        
		        // check for cancellation after each chunk
		        incr++;		        		
		        // Checked once per chunk, so at most one more 128 KiB read happens after the user
		        // cancels. TMCancelledException is not an IOException, so it passes the catch
		        // below and only the finally block runs, where closing an already closed stream
		        // has no further effect.
		        if(progress != null && progress.isCanceled()) {
		        	fos.close();
		        	is.close();
		        	throw new TMCancelledException("Download of file cancelled");
		        }
		    } 
			fos.close();
			is.close();
		}
		catch (IOException e) {
			// Any read or write failure becomes a TMInternalException with the cause attached; no
			// trace is registered.
			throw new TMInternalException("Failed to write stream to temporary file. [open][with InputStream]" , e);
		}
		finally {
			// Repeats the closes so the file and the input stream are released on exception paths
			// too; close errors are dropped so they cannot hide the original exception.
			try {
				if(fos != null)
					fos.close();
			}
			catch (IOException e) {}
			try {
				is.close();
			}
			catch (IOException e) {}
		}
		
		// The copy is registered under the caller's name, not the temporary file name, and gets
		// the next trace id.
		KnldiagTrace trace = new KnldiagTrace(mNextTraceId++, name, filename, this, verbose);
		KnldiagTrace prev = ((KnldiagTrace) mTraces.put(name, trace));
		// The earlier trace of that name is closed only after it has been replaced in the map, so
		// lookups never see a closed trace.
		if(prev != null)
			prev.close();
		return trace;
	}

	/**
	 * Same as the four-argument form without a progress monitor.
	 */
	public IStructuredTrace open(String name, String filename, boolean verbose)
		throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException {
			return open(name, filename, verbose, null);
	}

	/**
	 * Wraps an existing file without copying it; like the stream overload it takes the next id and
	 * closes any trace previously registered under the same name. The monitor is not consulted.
	 */
	public IStructuredTrace open(String name, String filename, boolean verbose, IProgressMonitor progress)
		throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException {

		KnldiagTrace trace = new KnldiagTrace(mNextTraceId++, name, filename, this, verbose);
		KnldiagTrace prev = ((KnldiagTrace) mTraces.put(name, trace));
		if(prev != null)
			prev.close();
		return trace;
	}

	/**
	 * Returns the connection set by init, or null before init.
	 */
	public Connection getMinDBConnection() {
		return mConIndexDb;
	}
	
//	Creates the storage of temporary data. 
	private void initializeMinDB() throws TMInternalException {

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				{
					// Dropping first discards the index of an earlier session, so every init
					// starts from empty tables and fresh sequences.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"DROP SCHEMA TM_INDEX_KNLDIAG");
					stmt.execute();
				}
			}
			catch(SQLException e) {
				// Every error code other than -4003 aborts initialization; that one code lets
				// setup continue with the create below.
				if(e.getErrorCode() != -4003) {
					try {
						mConIndexDb.rollback();
						mConIndexDb.setAutoCommit(true);
					}
					catch(SQLException ex) {}
					throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][drop schema]", e);
				}
				else {
					//ignore schema didn't exist
				}
			}
			try {
				{
					// Creation must succeed; a failure here ends initialization.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SCHEMA TM_INDEX_KNLDIAG");
					stmt.execute();
				}
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create schema]", e);
			}
			
			try {
				// create main data storage
				{
				    // Holds one row per id kind, keyed by OBJECT. Each id getter writes the next
				    // sequence value into its row and then selects it, so the row has to exist
				    // beforehand, which is why every kind is seeded with ID 0 below.
				    PreparedStatement stmt =  mConIndexDb.prepareStatement(
				            "CREATE TABLE TM_INDEX_KNLDIAG.ID_CONTAINER(" +
							"\t\"OBJECT\"              Integer    \t\tNOT NULL," +
							"\t\"ID\"             \t\tFixed (10,0)   \tNOT NULL," +
							"\tPRIMARY KEY (\"OBJECT\")" +
							")");
					stmt.execute();
					// Kinds used by the prepared statements: 2 message, 3 message header, 4 text
					// file, 5 process, 6 thread, 7 task, 8 message list, 9 file chunk, 10 message
					// detail.
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=1, ID=0");
					stmt.execute();
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=8, ID=0");
					stmt.execute();					
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=2, ID=0");
					stmt.execute();
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=3, ID=0");
					stmt.execute();
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=10, ID=0");
					stmt.execute();					
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=4, ID=0");
					stmt.execute();
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=5, ID=0");
					stmt.execute();
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=6, ID=0");
					stmt.execute();					
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=7, ID=0");
					stmt.execute();
					stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_KNLDIAG.ID_CONTAINER SET OBJECT=9, ID=0");
					stmt.execute();					
				}	
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create id container]", e);
			}
			
			try {
				// create process index storage
				{
					// One row per process name per trace, keyed by trace and generated PID;
					// PROCESS_DETAIL below keeps byte ranges per PID, and its key allows only one
					// range per start offset.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.PROCESSES(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tPID                 Fixed (10,0)       NOT NULL," +
							"\tPROCESS             Char (10) ASCII    NOT NULL," +
							"\tPRIMARY KEY (TRACE, PID))");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.PROCESS_DETAIL(" +
							"\tPID                 Fixed (10,0)       NOT NULL," +
							"\tOFFSET_START        Integer," +
							"\tOFFSET_END          Integer," +
							"\tPRIMARY KEY (PID, OFFSET_START))");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_PROCESSID");
					stmt.execute();
				}				
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create process table]", e);
			}
			
			try {
				// create thread index storage
				{
					// Thread ids are scoped by trace and PID; THREAD_DETAIL keys its byte ranges
					// by PID, TID and start offset.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.THREADS(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tPID                 Fixed (10,0)       NOT NULL," +
							"\tTID                 Fixed (10,0)       NOT NULL," +
							"\tTHREAD              Char (10) ASCII    NOT NULL," +
							"\tPRIMARY KEY (TRACE, PID, TID))");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.THREAD_DETAIL(" +
							"\tPID                 Fixed (10,0)       NOT NULL," +
							"\tTID                 Fixed (10,0)       NOT NULL," +
							"\tOFFSET_START        Integer," +
							"\tOFFSET_END          Integer," +
							"\tPRIMARY KEY (PID, TID, OFFSET_START))");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_THREADID");
					stmt.execute();
				}				
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create thread table]", e);
			}

			try {
				// create task index storage
				{
					// The key is trace, TID and task id, without PID, although the task lookup
					// also filters on PID.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.TASKS(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tPID                 Fixed (10,0)       NOT NULL," +
							"\tTID                 Fixed (10,0)       NOT NULL," +
							"\tTSKID               Fixed (10,0)       NOT NULL," +
							"\tTASK                Char (10) ASCII    NOT NULL," +
							"\tPRIMARY KEY (TRACE, TID, TSKID))");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.TASK_DETAIL(" +
							"\tTID                 Fixed (10,0)       NOT NULL," +
							"\tTSKID               Fixed (10,0)       NOT NULL," +
							"\tOFFSET_START        Integer," +
							"\tOFFSET_END          Integer," +
							"\tPRIMARY KEY (TID, TSKID, OFFSET_START))");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_TASKID");
					stmt.execute();
				}
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create task table]", e);
			}
			
			try {
				// create message list index storage
				{
					// NUMBER and TIMESTAMP are NOT NULL, which is why insertMessageList
					// substitutes a placeholder for a missing time; SEVERITY holds LogLevel
					// integer values.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.MSGLIST(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tPID                 Fixed (10,0)       NOT NULL," +
							"\tTID                 Fixed (10,0)       NOT NULL," +
							"\tTSKID               Fixed (10,0)       NOT NULL," +
							"\tMSGLID              Fixed (10,0)       NOT NULL," +
							"\tNUMBER              Integer            NOT NULL," +
							"\tTIMESTAMP           Char (30) ASCII    NOT NULL," +
							"\tSEVERITY            Integer," +
							"\tOFFSET_START        Integer," +
							"\tOFFSET_END          Integer," +
							"\tPRIMARY KEY (TRACE, MSGLID))");
					stmt.execute();
				}
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create message list index]", e);
			}			
			
			try {
				// create message index storage
				{
					// Each message row links its list (MSGLID), its detail (MSGDID) and its shared
					// header (MSGHID) by id, plus its own byte range.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tMSGLID              Fixed (10,0)       NOT NULL," +
							"\tMSGDID              Fixed (10,0)       NOT NULL," +
							"\tMSGHID              Fixed (10,0)       NOT NULL," +
							"\tMSGID               Fixed (10,0)       NOT NULL," +
							"\tMSGNO               Fixed (10,0)       NOT NULL," +
							"\tSEVERITY            Integer," +
							"\tSHORTTEXT           Char (1024)," +
							"\tOFFSET_START        Integer," +
							"\tOFFSET_END          Integer," +
							"\tPRIMARY KEY (TRACE, MSGLID, MSGID))");
					stmt.execute();
				}
				{
					// The key allows each argument name once per message; VALUE is a CLOB, so
					// argument values are not bound by the 1024-character limit of SHORTTEXT.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE_ARGS(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tMSGID               Fixed (10,0)," +
							"\tNAME                VARCHAR (256)," +
							"\tVALUE               CLOB," +
							"\tPRIMARY KEY (MSGID, NAME))");
					stmt.execute();
				}				
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_MSGLISTID");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_MESSAGEID");
					stmt.execute();
				}
				
				{
					// Has no TRACE column, so one header serves all traces. FILEID and the LONGTXT
					// and ACTION columns get -1 when a header is created for a trace message and
					// parsed byte offsets when it is created from a definition file.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE_HEADER(" +
							"\tMSGHID              Fixed (10,0)," +
							"\tCOMPONENT           CHAR (256)," +
							"\tMSGNUMBER           Integer," +
							"\tVERSION             Integer," +
							"\tFILEID              Fixed (10,0)," +
							"\tLONGTXT_START       Integer," +
							"\tLONGTXT_END         Integer," +
							"\tACTION_START      Integer," +
							"\tACTION_END        Integer," +
							"\tPRIMARY KEY (MSGHID))");
					stmt.execute();
				}	
				{
					// Makes component, number and version the natural key that getMessageHeaderId
					// looks up; a second insert of the same triple fails.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE UNIQUE INDEX IDX_MESSAGE_HEADER   ON TM_INDEX_KNLDIAG.MESSAGE_HEADER (\tCOMPONENT,\tMSGNUMBER,\tVERSION)");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_MSGHEADERID");
					stmt.execute();
				}
				
				{
					// Keyed by trace, list and message id, so each message has at most one detail
					// row.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE_DETAIL(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tMSGLID              Fixed (10,0)       NOT NULL," +
							"\tMSGID               Fixed (10,0)       NOT NULL," +
							"\tMSGDID              Fixed (10,0)       NOT NULL," +
							"\tOFFSET_START        Integer," +
							"\tOFFSET_END          Integer," +
							"\tPRIMARY KEY (TRACE, MSGLID, MSGID))");
					stmt.execute();
				}				
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_MSGDETAILID");
					stmt.execute();
				}

				{
					// create textfile index storage					
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES(" +
							"\tCOMPONENT           CHAR(256)," +
							"\tFILEID              Fixed (10,0)," +							
							"\tRAFHANDLE           OBJECT," +
							"\tPRIMARY KEY (COMPONENT))");
					stmt.execute();
				}
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_FILEID");
					stmt.execute();
				}				
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create message index]", e);
			}			
			
			try {
				// create file chunk index storage
				{
					// Time bounds are ASCII strings and isFileChunkRead compares them as strings,
					// so timestamps must be formatted such that text order equals time order.
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE TABLE TM_INDEX_KNLDIAG.FILECHUNKS(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tFCID                Fixed (10,0)       NOT NULL," +
							"\tTIME_START          Char (30) ASCII    NOT NULL," +
							"\tTIME_END            Char (30) ASCII    NOT NULL," +
							"\tPRIMARY KEY (TRACE, FCID, TIME_START))");					
					stmt.execute();
				}				
				{
					PreparedStatement stmt = mConIndexDb.prepareStatement(
						"CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_FILECHUNKID");
					stmt.execute();
				}
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create message list index]", e);
			}
			
			// all statements were sucsessful => we can commit
			try {
				// Reached only when every step above succeeded, so the whole schema becomes
				// visible at once.
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);				
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create thread index]", e);
			}
		}
		else {
			// Without a connection init fails before any statement is prepared.
			throw new TMInternalException("Failed to initialize TraceIndex storage. Missing Connection. [initializeMinDB]");
		}
	}

	/**
	 * Prepares each statement once per init; the methods below set all parameters anew before
	 * every execute, because a prepared statement keeps the values of its previous run. Any
	 * failure rolls back and throws.
	 */
	private void prepareStatements() throws TMInternalException {
		try {
			stmtInsertMessageLists = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.MSGLIST SET" +
					" \tTRACE = ?," +
					"\tPID = ?," +
					"\tTID = ?," +
					"\tTSKID = ?," +
					"\tMSGLID = ?," +
					"\tNUMBER = ?, " +
					"  TIMESTAMP = ?, " +
					"  SEVERITY = ?," +
					"\tOFFSET_START = ?," +
					"\tOFFSET_END = ?");

			// The UPDATE stores SEQ_MSGLISTID.NEXTVAL in row 8 and the SELECT below reads that row
			// on the same connection, so the value read is the one just drawn.
			stmtCreateMessageListId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_MSGLISTID.NEXTVAL" +
					" WHERE OBJECT=8");

			stmtGetMessageListId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=8");
			
			stmtInsertProcessDetail = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.PROCESS_DETAIL SET" +
					" \tPID = ?," +
					"\tOFFSET_START = ?," +
					"\tOFFSET_END = ?");

			// Finds a process by name within one trace.
			stmtLookupProcess = mConIndexDb.prepareStatement(
					"SELECT PID FROM TM_INDEX_KNLDIAG.PROCESSES WHERE" +
					" \tTRACE = ? AND" +
					"\tPROCESS = ?");
			
			stmtCreateProcessId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_PROCESSID.NEXTVAL" +
					" WHERE OBJECT=5");

			stmtGetProcessId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=5");
			
			stmtInsertProcess = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.PROCESSES SET" +
					" \tTRACE = ?," +
					"\tPID = ?," +
					"\tPROCESS = ?");

			stmtInsertThreadDetail = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.THREAD_DETAIL SET" +
					" \tPID = ?," +					
					"\tTID = ?," +
					"\tOFFSET_START = ?," +
					"\tOFFSET_END = ?");

			// Finds a thread by name within one trace and process id.
			stmtLookupThread = mConIndexDb.prepareStatement(
					"SELECT TID FROM TM_INDEX_KNLDIAG.THREADS WHERE" +
					" \tTRACE = ? AND" +
					"\tPID = ? AND" +
					"\tTHREAD = ?");
			
			stmtCreateThreadId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_THREADID.NEXTVAL" +
					" WHERE OBJECT=6");

			stmtGetThreadId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=6");
			
			stmtInsertThread = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.THREADS SET" +
					" \tTRACE = ?," +
					"\tPID = ?," +
					"\tTID = ?," +
					"\tTHREAD = ?");

			stmtInsertTaskDetail = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.TASK_DETAIL SET" +
					" \tTID = ?," +				
					"\tTSKID = ?," +
					"\tOFFSET_START = ?," +
					"\tOFFSET_END = ?");

			// Finds a task by name within one trace, process id and thread id.
			stmtLookupTask = mConIndexDb.prepareStatement(
					"SELECT TSKID FROM TM_INDEX_KNLDIAG.TASKS WHERE" +
					" \tTRACE = ? AND" +
					"\tPID = ? AND" +					
					"\tTID = ? AND" +
					"\tTASK = ?");
			
			stmtCreateTaskId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_TASKID.NEXTVAL" +
					" WHERE OBJECT=7");

			stmtGetTaskId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=7");
			
			stmtInsertTask = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.TASKS SET" +
					" \tTRACE = ?," +
					"\tPID = ?," +
					"\tTID = ?," +
					"\tTSKID = ?," +
					"\tTASK = ?");

			stmtInsertMessage = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.MESSAGE SET" +
					" \tTRACE = ?," +
					"\tMSGLID = ?," +
					"\tMSGDID = ?," +
					"\tMSGHID = ?," +
					"\tMSGID = ?," +
					"\tMSGNO = ?, " +
					"  SEVERITY = ?, " +
					"  SHORTTEXT = ?," +
					"\tOFFSET_START = ?," +
					"\tOFFSET_END = ?");
			
			stmtInsertMessageArgs = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.MESSAGE_ARGS SET " + 
					"   TRACE = ?," +
					"\tMSGID = ?," +					
					"\tNAME = ?, " +
					"  VALUE = ?");

			// Trace is not a criterion, matching the header table's key.
			stmtLookupMessageHeader = mConIndexDb.prepareStatement(
					"SELECT MSGHID FROM TM_INDEX_KNLDIAG.MESSAGE_HEADER WHERE" +
					" \tCOMPONENT = ? AND" +
					"\tMSGNUMBER = ? AND" +
					"\tVERSION = ?");			

			stmtCreateMessageHeaderId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_MSGHEADERID.NEXTVAL" +
					" WHERE OBJECT=3");
			
			stmtGetMessageHeaderId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=3");

			stmtInsertMessageHeader = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.MESSAGE_HEADER SET" +
					" \tMSGHID = ?," +
					"\tCOMPONENT = ?," +
					"\tMSGNUMBER = ?, " +
					"  VERSION = ?," +
					"\tFILEID = ?," +
					"\tLONGTXT_START = ?," +
					"\tLONGTXT_END = ?," +
					"\tACTION_START = ?," +
					"\tACTION_END = ?");

			stmtCreateMessageId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_MESSAGEID.NEXTVAL" +
					" WHERE OBJECT=2");
			
			stmtGetMessageId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=2");

			stmtInsertMessageDetail = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.MESSAGE_DETAIL SET" +
					" \tTRACE = ?," +
					"\tMSGLID = ?," +
					"\tMSGID = ?," +
					"\tMSGDID = ?," +
					"\tOFFSET_START = ?," +
					"\tOFFSET_END = ?");

			stmtCreateMessageDetailId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_MSGDETAILID.NEXTVAL" +
					" WHERE OBJECT=10");
			
			stmtGetMessageDetailId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=10");			
			
			// FILEID is the first column, which getMessageTexts reads as column 1.
			stmtGetMessageTextFileId = mConIndexDb.prepareStatement(
				"SELECT MT.FILEID, MT.RAFHANDLE FROM TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES MT WHERE MT.COMPONENT= ?");
			
			stmtCreateTextFileId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_FILEID.NEXTVAL" +
							" WHERE OBJECT=4");		

			stmtGetTextFileId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=4");
			
			stmtInsertTextFile = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES SET" +
							" \tCOMPONENT = ?," +
							"\tFILEID = ?," +
							"\tRAFHANDLE = ?");

			// Marks a component invalid by setting FILEID to -1 while keeping its row.
			stmtUpdateTextFile = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES SET" +
							" \tFILEID = -1" +
							" WHERE COMPONENT = ?");

			// Reuses an invalidated component row with a new file id and handle.
			stmtReplaceTextFile = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES SET" +
							" \tFILEID = ?," +
							"\tRAFHANDLE = ?" +
							" WHERE COMPONENT = ?");

			// Fetches the stored file handle by file id.
			stmtGetTextFile = mConIndexDb.prepareStatement(
					"SELECT RAFHANDLE FROM TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES WHERE" +
							" \tFILEID = ? ");
			
			stmtCreateFileChunkId = mConIndexDb.prepareStatement(
					"UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_FILECHUNKID.NEXTVAL" +
							" WHERE OBJECT=9");		

			stmtGetFileChunkId = mConIndexDb.prepareStatement(
					"SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=9");			
			
			stmtInsertFileChunk = mConIndexDb.prepareStatement(
					"INSERT INTO TM_INDEX_KNLDIAG.FILECHUNKS SET TRACE = ?, " +
					"   FCID = ?, " +
					"   TIME_START = ?, " +
					"   TIME_END = ?");
			
			// Matches chunks whose start is at or before and whose end is at or after the
			// timestamp, that is, the timestamp lies within the inclusive range.
			stmtLookUpFileChunkByTimestamp = mConIndexDb.prepareStatement(
					"SELECT FCID FROM TM_INDEX_KNLDIAG.FILECHUNKS WHERE " +
							"TIME_START <= ? AND TIME_END >= ? AND TRACE = ? ");			
			
			// STATS
			stmtGetComponents = mConIndexDb.prepareStatement(
					"SELECT DISTINCT COMPONENT FROM TM_INDEX_KNLDIAG.MESSAGE_HEADER MH ");
		}
		catch(SQLException e) {
			// something went wrong
			try {
				mConIndexDb.rollback();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException ex) {}
			// Any prepare failure rolls back and leaves later statement fields unset.
			throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create message index]", e);
		}
	}	
	
	/**
	 * Deletes the trace's message-list, message, argument and detail rows in one transaction and
	 * removes its name from the registry. The trace id is bound as a string. Without a connection
	 * neither the tables nor the registry change.
	 */
	public void removeTraceData(KnldiagTrace trace) throws TMInternalException {
		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				
				PreparedStatement stmt = 
					mConIndexDb.prepareStatement(
						"DELETE TM_INDEX_KNLDIAG.MSGLIST WHERE TRACE=?");
				stmt.setString(1, Integer.toString(trace.getId()));
				stmt.execute();
				stmt.close();

				stmt =
					mConIndexDb.prepareStatement(
						"DELETE TM_INDEX_KNLDIAG.MESSAGE WHERE TRACE=?");
				stmt.setString(1, Integer.toString(trace.getId()));
				stmt.execute();
				stmt.close();
				
				stmt =
					mConIndexDb.prepareStatement(
						"DELETE TM_INDEX_KNLDIAG.MESSAGE_ARGS WHERE TRACE=?");
				stmt.setString(1, Integer.toString(trace.getId()));
				stmt.execute();
				stmt.close();

				stmt =
					mConIndexDb.prepareStatement(
						"DELETE TM_INDEX_KNLDIAG.MESSAGE_DETAIL WHERE TRACE=?");
				stmt.setString(1, Integer.toString(trace.getId()));
				stmt.execute();
				stmt.close();

				mTraces.remove(trace.getMetaData().getName());
				
				// The deletions become visible together; a failure in any of them rolls all back.
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to delete TraceIndex storage for trace '" + 
						trace.getMetaData().getName() + "'. Missing Connection. [removeTraceData]");
			}
		}
	}
	
	/**
	 * Draws a new chunk id, records the chunk's time range for the trace and returns the id, or
	 * null without a connection.
	 */
	public String insertFileChunk(String trace, String start, String end) throws TMInternalException {
		String fileChunkId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				fileChunkId = this.getFileChunkId(trace);
				// getFileChunkId commits and turns auto-commit back on before returning, so it is
				// switched off again to make the insert and its commit one unit.
				mConIndexDb.setAutoCommit(false);
				PreparedStatement stmt = stmtInsertFileChunk;
				stmt.setString(1, trace);
				stmt.setString(2, fileChunkId);
				stmt.setString(3, start);
				stmt.setString(4, end);
				stmt.execute();

				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [insertFileChunk]", e);
			}
		}
		
		return fileChunkId;
	}
	
	/**
	 * Advances SEQ_FILECHUNKID through row 9 and returns the new value as a string. trace is not
	 * used in the SQL, so chunk ids are unique across traces.
	 */
	public String getFileChunkId(String trace) throws TMInternalException {
		String fileChunkId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				PreparedStatement stmt = stmtCreateFileChunkId;
				stmt.execute();
			
				stmt = stmtGetFileChunkId;
				ResultSet id = stmt.executeQuery();
				// The seeded row guarantees a result; an empty result means the container row is
				// gone.
				if(id.next()) {
					fileChunkId = id.getString(1);
				}
				else {
					//throw exception
					throw new TMInternalException(
						"Failed to write index data. [getFileChunkId]");				
				}
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getFileChunkId]", e);
			}
		}
		
		return fileChunkId;
	}	
	
	/**
	 * Returns true when any chunk recorded for the trace covers timestamp. Example: a chunk stored
	 * with start 10:00:00 and end 10:05:00 matches 10:03:00, because both string comparisons hold,
	 * but not 10:06:00.
	 */
	public boolean isFileChunkRead(String trace, String timestamp) throws TMInternalException{
		
		boolean result = false;
		
		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				
				PreparedStatement stmt = stmtLookUpFileChunkByTimestamp;
				stmt.setString(1, timestamp);
				stmt.setString(2, timestamp);
				stmt.setString(3, trace);
				
				ResultSet id = stmt.executeQuery();	
				if(!id.next()) {
					result = false;
				}
				else {
					result = true;
				}					
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [isFileChunkRead]", e);
			}
		}
		return result;
	}
	
	/**
	 * Resolves process, thread and task names to ids, creating rows for names not seen before,
	 * then writes one MSGLIST row with the byte range start to end. A null msglId makes it draw a
	 * new one; the id actually used is returned so the caller can attach messages to the list.
	 */
	public String insertMessageList(String trace, String msglId, String number, String process, String thread, String task, String time, String severity, long start, long end) throws TMInternalException {
		if(mConIndexDb != null) {			
			try {
				mConIndexDb.setAutoCommit(false);

				// Each helper commits and switches auto-commit back on before returning, so the
				// rows it creates stay even if the insert below fails.
				String procId = this.getProcessId(trace, process);
				String threadId = this.getThreadId(trace, process, thread);
				String taskId = this.getTaskId(trace, process, thread, task);
				
				if(msglId == null) {
					msglId = this.getMessageListId();
				}				
				
				PreparedStatement stmt = stmtInsertMessageLists;
				stmt.setString(1, trace);
				stmt.setString(2, procId);
				stmt.setString(3, threadId);
				stmt.setString(4, taskId);
				stmt.setString(5, msglId);				
				stmt.setString(6, number);
				// TIMESTAMP is NOT NULL, so a missing time is stored as the text <missing>.
				if(time == null) {
					stmt.setString(7, "<missing>");
				}
				else {
					stmt.setString(7, time);                                             
				}
				// A null severity is stored as the Info level; any other name is mapped through
				// LogLevel.getLogLevel.
				if(severity == null) {
					stmt.setInt(8, LogLevel.getLogLevel("Info").intValue());
				}
				else {
					stmt.setInt(8, LogLevel.getLogLevel(severity).intValue());
				}
				stmt.setLong(9, start);
				stmt.setLong(10, end);
				
				stmt.execute();
																
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [insertThread]", e);
			}
		}
		
		return msglId;
	}
	
	/**
	 * Advances SEQ_MSGLISTID through row 8 and returns the new value as a string; used when
	 * insertMessageList is given no list id.
	 */
	public String getMessageListId() throws TMInternalException {	
		String msglId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				PreparedStatement stmt = stmtCreateMessageListId;
				stmt.execute();
			
				stmt = stmtGetMessageListId;
				ResultSet id = stmt.executeQuery();
				if(id.next()) {
					msglId = id.getString(1);
				}
				else {
					//throw exception
					throw new TMInternalException(
						"Failed to write index data. [insertMessageList.getID]");				
				}
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getMessageListId]", e);
			}
		}
		
		return msglId;
	}
	
	/**
	 * Adds one byte range for a process and returns its id, creating the PROCESSES row on first
	 * sight. A process can have many ranges, but two with the same start offset violate the detail
	 * key.
	 */
	public String insertProcess(String trace, String process, long start, long end) throws TMInternalException {
		String procId = null;
		
		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);

				procId = this.getProcessId(trace, process);
				
				PreparedStatement stmt = stmtInsertProcessDetail;
				stmt.setString(1, procId);
				stmt.setLong(2, start);
				stmt.setLong(3, end);
				stmt.execute();
							
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [insertProcess]", e);
			}
		}
		
		return procId;
	}
	
	/**
	 * Lookup-or-create: an existing row for trace and name yields its PID; otherwise a new PID is
	 * drawn from SEQ_PROCESSID via row 5 and inserted with the name. Example: the first call for
	 * process P1 in trace 1 inserts a new PID n; a second call finds that row and returns n
	 * without drawing.
	 */
	public String getProcessId(String trace, String process) throws TMInternalException {
		String procId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				PreparedStatement stmt = stmtLookupProcess;
				stmt.setString(1, trace);
				stmt.setString(2, process);
				
				ResultSet id = stmt.executeQuery();	
				if(id.next()) {
					procId = id.getString(1);
				}
				else {
					// Drawing happens only on a miss, so known processes do not consume sequence
					// values.
					stmt = stmtCreateProcessId;
					stmt.execute();
				
					stmt = stmtGetProcessId;
					id = stmt.executeQuery();
					if(id.next()) {
						procId = id.getString(1);
					}
					else {
						//throw exception
						throw new TMInternalException(
							"Failed to write index data. [getProcessId]");				
					}
				
					// Storing the name with the new id makes the next lookup for the same pair
					// hit.
					stmt = stmtInsertProcess;
					stmt.setString(1, trace);
					stmt.setString(2, procId);
					stmt.setString(3, process);
					stmt.execute();
				}				
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getProcessId]", e);
			}
		}
		
		return procId;
	}
	
	/**
	 * Adds one byte range for a thread, resolving its process first so the detail row carries both
	 * ids; returns the thread id.
	 */
	public String insertThread(String trace, String process, String thread, long start, long end) throws TMInternalException {
		String threadId = null;
		
		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);

				String procId = this.getProcessId(trace, process);
				threadId = this.getThreadId(trace, process, thread);
				
				PreparedStatement stmt = stmtInsertThreadDetail;
				stmt.setString(1, procId);
				stmt.setString(2, threadId);
				stmt.setLong(3, start);
				stmt.setLong(4, end);
				stmt.execute();
														
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [insertThread]", e);
			}
		}
		
		return threadId;
	}
	
	/**
	 * Resolves the process first, which may create it, so thread ids are scoped to a process: the
	 * same thread name under two processes gets two TIDs.
	 */
	public String getThreadId(String trace, String process, String thread) throws TMInternalException {
		String threadId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				String procId = this.getProcessId(trace, process);				
				
				PreparedStatement stmt = stmtLookupThread;
				stmt.setString(1, trace);
				stmt.setString(2, procId);				
				stmt.setString(3, thread);
				
				ResultSet id = stmt.executeQuery();	
				if(id.next()) {
					threadId = id.getString(1);
				}
				else {
					// A new TID is drawn from SEQ_THREADID via row 6 only when the lookup misses.
					stmt = stmtCreateThreadId;
					stmt.execute();
				
					stmt = stmtGetThreadId;
					id = stmt.executeQuery();
					if(id.next()) {
						threadId = id.getString(1);
					}
					else {
						//throw exception
						throw new TMInternalException(
							"Failed to write index data. [getThreadId]");				
					}
				
					stmt = stmtInsertThread;
					stmt.setString(1, trace);
					stmt.setString(2, procId);
					stmt.setString(3, threadId);
					stmt.setString(4, thread);
					stmt.execute();
				}				
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getThreadId]", e);
			}
		}
		
		return threadId;
	}

	/**
	 * Adds one byte range for a task and returns its id; the detail row holds only the thread and
	 * task ids.
	 */
	public String insertTask(String trace, String process, String thread, String task, long start, long end) throws TMInternalException {
		String taskId = null;
		
		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);

				this.getProcessId(trace, process);
				String threadId = this.getThreadId(trace, process, thread);
				taskId = this.getTaskId(trace, process, thread, task);
				
				PreparedStatement stmt = stmtInsertTaskDetail;
				stmt.setString(1, threadId);
				stmt.setString(2, taskId);
				stmt.setLong(3, start);
				stmt.setLong(4, end);
				stmt.execute();
														
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [insertTask]", e);
			}
		}
		
		return taskId;
	}
	
	/**
	 * Same lookup-or-create pattern, keyed by trace, PID, TID and task name and drawing from
	 * SEQ_TASKID via row 7; resolving the thread first also resolves the process.
	 */
	public String getTaskId(String trace, String process, String thread, String task) throws TMInternalException {
		String taskId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				String procId = this.getProcessId(trace, process);
				String threadId = this.getThreadId(trace, process, thread);

				PreparedStatement stmt = stmtLookupTask;
				stmt.setString(1, trace);
				stmt.setString(2, procId);
				stmt.setString(3, threadId);
				stmt.setString(4, task);
				
				ResultSet id = stmt.executeQuery();	
				if(id.next()) {
					taskId = id.getString(1);
				}
				else {
					stmt = stmtCreateTaskId;
					stmt.execute();
				
					stmt = stmtGetTaskId;
					id = stmt.executeQuery();
					if(id.next()) {
						taskId = id.getString(1);
					}
					else {
						//throw exception
						throw new TMInternalException(
							"Failed to write index data. [getTaskId]");				
					}
				
					stmt = stmtInsertTask;
					stmt.setString(1, trace);
					stmt.setString(2, procId);
					stmt.setString(3, threadId);
					stmt.setString(4, taskId);
					stmt.setString(5, task);
					stmt.execute();
				}				
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getTaskId]", e);
			}
		}
		
		return taskId;
	}	
	
	/**
	 * Stores one message of a list with its arguments and returns the new message id. The
	 * component's definition file is handled before the header lookup because parsing creates
	 * header rows with long-text and action offsets, whereas a header created first with -1
	 * offsets would be found by the parse and left unchanged.
	 */
	public String insertMessage(String trace, String msglId, String msgdId, String component, String msgnumber, String version,
			String number, String severity, String shorttext, Properties args, long start, long end) throws TMInternalException {
		String msgId = null;
		
		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				
				// get messagetexts (no sql transaction here)
				try{
					// A missing definition file only means no long texts; the message is still
					// stored. A TMInternalException from parsing propagates.
					this.getMessageTexts(trace, component);
				} catch(TMFileNotFoundException e) {
					// do nothing;
				}
				
				String msghId = this.getMessageHeaderId(trace, component, msgnumber, version);
				// The message id is drawn before the insert so the argument rows below can
				// reference it.
				msgId = this.getMessageId();
				
				PreparedStatement stmt = stmtInsertMessage;
				stmt.setString(1, trace);
				stmt.setString(2, msglId);			
				stmt.setString(3, msgdId);
				stmt.setString(4, msghId);
				stmt.setString(5, msgId);
				stmt.setString(6, number);				
				// Same severity mapping as in insertMessageList, with Info for null.
				if(severity == null) {
					stmt.setInt(7, LogLevel.getLogLevel("Info").intValue());
				}
				else {
					stmt.setInt(7, LogLevel.getLogLevel(severity).intValue());
				}				
				stmt.setString(8, shorttext);
				stmt.setLong(9, start);
				stmt.setLong(10, end);
				stmt.execute();
				
				// Each property becomes one MESSAGE_ARGS row under the new message id; null args
				// store none.
				if(args != null) {
					stmt = stmtInsertMessageArgs;
					Iterator keys = args.keySet().iterator();						
					while(keys.hasNext()) {
						String key = (String)keys.next();
						stmt.setString(1, trace);
						stmt.setString(2, msgId);
						stmt.setString(3, key);
						stmt.setString(4, args.getProperty(key));
						stmt.execute();
					}
				}
																																
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [insertMessage]", e);
			}
		}
		
		return msgId;
	}
	
	/**
	 * Used for messages taken from a trace: fileId "-1" and all offsets -1 mark a header that did
	 * not come from a definition file.
	 */
	public String getMessageHeaderId(String trace, String component, String number, String version) throws TMInternalException {
		// Longtextstart/end not set
		return getMessageHeaderId(trace, component, number, version, "-1", -1L, -1L, -1L, -1L);
	}
	
	/**
	 * Lookup-or-create on component, number and version, drawing a new id from SEQ_MSGHEADERID via
	 * row 3 on a miss. trace is not used in the SQL. When the row exists, the given file id and
	 * offsets are ignored, so the first caller for a triple fixes them.
	 */
	public String getMessageHeaderId(String trace, String component, String number, String version, String fileId, long longtextstart, long longtextend,  long actionstart, long actionend) throws TMInternalException {
		String msghId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				PreparedStatement stmt = stmtLookupMessageHeader;
				stmt.setString(1, component);
				stmt.setString(2, number);
				// A null version is treated as "1" both here and in the insert below, so messages
				// without a version find the header stored for version 1.
				if(version != null) {
					stmt.setString(3, version);
				}
				else {
					stmt.setString(3, "1");
				}
				
				ResultSet id = stmt.executeQuery();	
				if(id.next()) {
					msghId = id.getString(1);
				}
				else {
					stmt = stmtCreateMessageHeaderId;
					stmt.execute();
				
					stmt = stmtGetMessageHeaderId;
					id = stmt.executeQuery();
					if(id.next()) {
						msghId = id.getString(1);
					}
					else {
						//throw exception
						throw new TMInternalException(
							"Failed to write index data. [getMessageHeaderId]");				
					}
				
					stmt = stmtInsertMessageHeader;
					stmt.setString(1, msghId);
					stmt.setString(2, component);				
					stmt.setString(3, number);
					if(version != null) {
						stmt.setString(4, version);
					}
					else {
						stmt.setString(4, "1");
					}
					stmt.setString(5, fileId);
					stmt.setLong(6, longtextstart);
					stmt.setLong(7, longtextend);
					stmt.setLong(8, actionstart);
					stmt.setLong(9, actionend);
					stmt.execute();
					
				}				
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getMessageHeaderId]", e);
			}
		}
		
		return msghId;
	}	
	
	/**
	 * Writes a detail row linking list, message and detail ids with its byte range; the detail id
	 * has to come from getMessageDetailId beforehand, as this method draws none.
	 */
	public void insertMessageDetail(String trace, String msglId, String msgId, String msgdId, long start, long end) throws TMInternalException {
		if(mConIndexDb != null) {			
			try {
				mConIndexDb.setAutoCommit(false);
				
				PreparedStatement stmt = stmtInsertMessageDetail;
				stmt.setString(1, trace);
				stmt.setString(2, msglId);
				stmt.setString(3, msgId);
				stmt.setString(4, msgdId);
				stmt.setLong(5, start);
				stmt.setLong(6, end);
				stmt.execute();
																																
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [insertMessageDetail]", e);
			}
		}
	}
	
	/**
	 * Advances SEQ_MSGDETAILID through row 10 and returns the new value as a string.
	 */
	public String getMessageDetailId() throws TMInternalException {
		String msgDetailId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				PreparedStatement stmt = stmtCreateMessageDetailId;
				stmt.execute();
			
				stmt = stmtGetMessageDetailId;
				ResultSet id = stmt.executeQuery();
				if(id.next()) {
					msgDetailId = id.getString(1);
				}
				else {
					//throw exception
					throw new TMInternalException(
						"Failed to write index data. [getMessageDetailId]");				
				}
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getMessageDetailId]", e);
			}
		}
		
		return msgDetailId;
	}
	
	/**
	 * Advances SEQ_MESSAGEID through row 2 and returns the new value as a string.
	 */
	public String getMessageId() throws TMInternalException {
		String msgId = null;

		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				PreparedStatement stmt = stmtCreateMessageId;
				stmt.execute();
			
				stmt = stmtGetMessageId;
				ResultSet id = stmt.executeQuery();
				if(id.next()) {
					msgId = id.getString(1);
				}
				else {
					//throw exception
					throw new TMInternalException(
						"Failed to write index data. [getMessageId]");				
				}
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getMessageId]", e);
			}
		}
		
		return msgId;
	}
	
	/**
	 * Makes sure a component's definition file is parsed at most once successfully. A stored
	 * FILEID other than -1 means it was, and nothing happens; otherwise the file is opened, given
	 * a new id from SEQ_FILEID, recorded in MESSAGE_TEXT_FILES and parsed. A TMInternalException
	 * sets the component's FILEID to -1 so the next message of that component tries again.
	 */
	private void getMessageTexts(String trace, String component) throws TMInternalException, TMFileNotFoundException {
		// Column index of FILEID in the lookup result.
		final int FILE_ID = 1;
		boolean textExtracted = false;
		boolean existsInvalidTextFile = false;
		String fileId = "-1";
		
		if(mConIndexDb != null) {
			try {					
				// lookup cached file entry
				PreparedStatement stmt = stmtGetMessageTextFileId;
				stmt.setString(1, component);
				ResultSet rs = stmt.executeQuery();
				if(rs.next()) {
					// getInt reads FILEID as a number for the -1 test, and getString keeps it as
					// the string id used elsewhere.
					if(rs.getInt(FILE_ID) != -1) {
						// text were already extracted
						textExtracted = true;
						fileId = rs.getString(FILE_ID);
					}
					else {
						existsInvalidTextFile = true;
					}
				}
				
				// For component ABC this yields messages/SDBMsg_ABC.xml, or the same path below
				// the plugin base path when the plugin is running.
				String filename = mMessageFileBaseDir + "SDBMsg_" + component + ".xml";
				
				if(KnldiagReaderPlugin.getDefault() != null) {
					filename = KnldiagReaderPlugin.getDefault().getPluginBasePath() + mMessageFileBaseDir + "SDBMsg_" + component + ".xml";
				}
				
				RandomAccessFile file = null;
				if(!textExtracted) {
					// initialize the message file we need to parse
					long offset = 0L;
					try {
						// Opening first means a missing file fails before any id is drawn or any
						// row is written.
						file = new RandomAccessFile(filename, "r");
					}
					catch (FileNotFoundException e) {
						throw new TMFileNotFoundException("Could not find file '" + filename + "'.", e);
					}
								
					// save file in database
					stmt = stmtCreateTextFileId;
					stmt.execute();
				
					stmt = stmtGetTextFileId;
					ResultSet id = stmt.executeQuery();
					if(id.next()) {
						fileId = id.getString(1);
					}
					else {						
						throw new TMInternalException(
							"Failed to write index data. [getMessageTexts]");				
					}
					
					
					// COMPONENT is the table key, so a component already marked invalid gets its
					// row overwritten with the new id and handle instead of a second insert.
					if(!existsInvalidTextFile) {
						stmt = stmtInsertTextFile;					
						stmt.setString(1, component);
						stmt.setString(2, fileId);
						stmt.setObject(3, file);
					}
					else {
						stmt = stmtReplaceTextFile;					
						stmt.setString(1, fileId);					
						stmt.setObject(2, file);
						stmt.setString(3, component);
					}
					stmt.execute();
					
					//parse file
					parseLongtextFile(trace, filename, file, fileId);									
				}
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);					
				}
				catch(SQLException ex) {}
				throw new TMInternalException(
						"Failed to write index data. [getMessageTexts]", e);				
			}
			catch(TMInternalException e) {
				// mark the text file of this component as invalid
				try {
					// Marking with -1 instead of deleting keeps the row, which is why the retry
					// path above replaces rather than inserts.
					PreparedStatement stmt = stmtUpdateTextFile;					
					stmt.setString(1, component);
					stmt.execute();
				}
				catch(SQLException ex) {}
				throw e;
			}
		}
	}
	
	/**
	 * Lists every distinct component in MESSAGE_HEADER; trace is not used, so components of all
	 * traces are returned, and the result is an empty array without a connection.
	 */
	public String[] getComponents(String trace) throws TMInternalException {
		ArrayList<String> components = new ArrayList<String>();
		
		if(mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
			
				PreparedStatement stmt = stmtGetComponents;				
				
				ResultSet id = stmt.executeQuery();	
				// get all components
				while(id.next()) {
					components.add(id.getString(1));
				}
				
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			}
			catch(SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				}
				catch(SQLException ex) {}
				throw new TMInternalException("Failed to write index data. [getMessageHeaderId]", e);
			}
		}
		
		return components.toArray(new String[components.size()]);
	}	
	
	/**
	 * Creates a non-verbose handler for one definition file and runs it; headers are written
	 * through getMessageHeaderId as each MSG element closes.
	 */
	private void parseLongtextFile(String trace, String filename, RandomAccessFile file, String fileId) throws TMInternalException {
		boolean validLine = false;
		boolean verbose = false;
		ParserKnldiagXLongText parser = new ParserKnldiagXLongText(this, trace, filename, file, fileId, verbose);
		parser.parse();
	}

	
	/* Inner class, parses a message definition file and stores the byte offsets of long texts and actions */
	
	private class ParserKnldiagXLongText extends DefaultHandler {
		/**
		 * Reader whose getMessageHeaderId receives each completed message.
		 */
		KnldiagTraceReader mTraceReader = null;
		boolean                     mVerbose        = false;
		SAXParser                   mSaxParser      = null;		
		RandomAccessFile mRAFFile;
		String mFilename;
		File mFile;
		String mFileId;
		String mTrace;
		Locator mLocator;
		/**
		 * Offset of the parser's current position in the file, refreshed on every start, end, text
		 * and whitespace event.
		 */
		long mBytepos;		
		long mBytePosStartOfLine;
		/**
		 * Number of lines the read handle has moved past; it only grows, so the file is read once
		 * from start to end alongside the parser.
		 */
		long mLinesRead;
		long mLeadingBytes;
		
		/**
		 * Identity of the MSG element being parsed; a null number means no message is open.
		 */
		String mMessageComponent;
		String mMessageNumber;
		String mMessageVersion;
		/**
		 * Byte ranges of the open message's Description and Action; -1 means not seen yet.
		 */
		long mMessageLongtextStart;
		long mMessageLongtextEnd;
		long mMessageActionStart;
		long mMessageActionEnd;
		
		/**
		 * The handle argument is stored, but parse opens its own handle on filename, so offset
		 * tracking starts at byte 0.
		 */
		public ParserKnldiagXLongText(KnldiagTraceReader reader, String trace, String filename, RandomAccessFile file, 
				String fileId, boolean verbose) throws TMInternalException {
			mVerbose        = verbose;
			mTraceReader    = reader;
			mTrace = trace;
			mRAFFile = file;
			mFileId = fileId;		
			mFilename = filename;
			
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				mSaxParser = factory.newSAXParser();
			}
			catch (SAXException e) {
				throw new TMInternalException("Could not create sax parser (SAXException). [init]", e);
			}
			catch (ParserConfigurationException e) {
				throw new TMInternalException("Could not create sax parser (ParserConfigurationException). [init]", e);
			}
		}

		/**
		 * Resets the message state, opens a fresh read handle whose pointer follows the parser
		 * line by line, and parses the file with this handler; the handle is closed on every path.
		 */
		public void parse() throws TMInternalException {
			try {				
				mMessageComponent = null;
				mMessageNumber = null;
				mMessageVersion = null;
				mMessageLongtextStart = -1L;
				mMessageLongtextEnd = -1L;
				mMessageActionStart = -1L;
				mMessageActionEnd = -1L;
				
				mFile = new File(mFilename);
				mRAFFile = new RandomAccessFile(mFilename, "r");
				
				mSaxParser.parse(mFile, this);
			}
			catch(SAXParseException e) {
				// SAXParseException is a SAXException, so it has to be caught before the general
				// clause. A TMInternalException from getMessageHeaderId arrives wrapped and is
				// rethrown as itself; other parse errors report the current message and the line
				// and column.
				if(e.getException() instanceof TMInternalException) {
					throw (TMInternalException)e.getException();
				}
				else
					throw new TMInternalException("Could not parse file. [ParserKnldiagX.parse.SAXException]" +
							"[MsgComp:" + mMessageComponent + ";" +
							"MsgNo:" + mMessageNumber + ";" +
							"MsgVer:" + mMessageVersion + "]" +
							"[" + mFilename + ":L" + e.getLineNumber() + ":C" + e.getColumnNumber() + "]", e);
			}
			catch(SAXException e) {
				if(e.getException() instanceof TMInternalException) {
					throw (TMInternalException)e.getException();
				}
				else {
					e.printStackTrace();
					throw new TMInternalException("Could not parse file. [ParserKnldiagX.parse.SAXException]" +
							"[MsgComp:" + mMessageComponent + ";" +
							"MsgNo:" + mMessageNumber + ";" +
							"MsgVer:" + mMessageVersion + "]" +
							"[" + mFilename + "]", e);					
				}
			}
			catch(IOException e) {
				e.printStackTrace();
				// A read failure on the definition file is wrapped with the file name.
				throw new TMInternalException("Could not parse file. [ParserKnldiagX.parse.IOException][" + mFilename + "]", e);
			}
			finally {
				try {
					if(mRAFFile != null)
						mRAFFile.close();
				}
				catch(IOException e) {}
			}
		}
		
		/*
		 * Overwritten SAX handlers
		 */
		
		public void endDocument() throws SAXException {
		}
		
		public void startDocument() throws SAXException {
			super.startDocument();
			mBytepos = 0L;
			mLinesRead = 0L;
			mBytePosStartOfLine = 0;
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {			
			long start = mBytepos;
			try {
				// Each readLine consumes one line and its terminator, so after lineNumber minus 1
				// calls the pointer sits at the first byte of the current line.
				for(long i = mLinesRead; i < mLocator.getLineNumber()-1; i++) {
					mRAFFile.readLine();
					mLinesRead++;
				}
				// A read error is only printed, so mBytepos may then lag behind and the offsets of
				// that message become inaccurate.
				mBytepos = mRAFFile.getFilePointer() + mLocator.getColumnNumber() - 1L;
			} catch (IOException e) {
				e.printStackTrace();
			}		
			long end = mBytepos;
			// The root element carries no message data.
			if(qName.equalsIgnoreCase("MessageDefinitions")) {				
				//ignore
			}
			else if(qName.equalsIgnoreCase("MSG")) {
				// reset values for next message
				mMessageLongtextStart = -1L;
				mMessageLongtextEnd = -1L;
				mMessageActionStart = -1L;
				mMessageActionEnd = -1L;
				// Only the first MSG sets the identity; the fields are cleared when that MSG
				// closes.
				if(mMessageNumber == null) {
					mMessageNumber = attributes.getValue("ID");
					mMessageComponent = attributes.getValue("COMP");
					mMessageVersion = attributes.getValue("VERSION");					
				}				
			}
			else if(qName.equalsIgnoreCase("Description")) {									
				// Long text begins at the position reported for the Description start tag;
				// Description or Action outside an open MSG is ignored.
				if(mMessageNumber != null)
					mMessageLongtextStart = end;
			}
			else if(qName.equalsIgnoreCase("Action")) {					
				if(mMessageNumber != null)
					mMessageActionStart = end;
			}
		}
		
		/*
		 * Stores the header of a completed message with its long text and action offsets
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException  {	
			// start keeps the position reached by the previous event, usually the end of the
			// element's text, and becomes the end offset of a Description or Action range.
			long start = mBytepos;
			try {
				for(long i = mLinesRead; i < mLocator.getLineNumber()-1; i++) {
					mRAFFile.readLine();
					mLinesRead++;
				}
				mBytepos = mRAFFile.getFilePointer() + mLocator.getColumnNumber() - 1L;
			} catch (IOException e) {
				e.printStackTrace();
			}		
			long end = mBytepos;			
			if(qName.equalsIgnoreCase("MessageDefinitions")) {				
				//ignore
			}
			else if(qName.equalsIgnoreCase("MSG")) {
				// -2 replaces -1 when the message had no Description or Action, telling "parsed,
				// element absent" apart from the -1 written for headers created from trace
				// messages.
				if(mMessageNumber != null) {
					try {
						if(mMessageLongtextStart == -1)
							mMessageLongtextStart = -2;
						if(mMessageActionStart == -1)
							mMessageActionStart = -2;
						// Creates the header with this file's id and offsets unless one already
						// exists for the triple; a database failure is wrapped in SAXException to
						// stop parsing, and parse unwraps it.
						mTraceReader.getMessageHeaderId(mTrace, mMessageComponent, mMessageNumber, mMessageVersion, mFileId, 
								mMessageLongtextStart, mMessageLongtextEnd, mMessageActionStart, mMessageActionEnd);
					}
					catch (TMInternalException e) {
						throw new SAXException(e);
					}				

					// reset values for new message
					mMessageNumber = null;
					mMessageComponent = null;
					mMessageVersion = null;
				}
			}
			else if(qName.equalsIgnoreCase("Description")) {									
				if(mMessageNumber != null)
					mMessageLongtextEnd = start;
			}
			else if(qName.equalsIgnoreCase("Action")) {					
				if(mMessageNumber != null)
					mMessageActionEnd = start;
			}
		}
		
		/**
		 * Only tracks position, so that the following end tag can use the position reached by the
		 * text as the end of a range; the text itself is not kept.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			try {
				for(long i = mLinesRead; i < mLocator.getLineNumber()-1; i++) {
					mRAFFile.readLine();
					mLinesRead++;
				}
				mBytepos = mRAFFile.getFilePointer() + mLocator.getColumnNumber() - 1L;
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		
		/**
		 * Same position tracking for whitespace the parser reports as ignorable.
		 */
		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {
			try {
				for(long i = mLinesRead; i < mLocator.getLineNumber()-1; i++) {
					mRAFFile.readLine();
					mLinesRead++;
				}
				mBytepos = mRAFFile.getFilePointer() + mLocator.getColumnNumber() - 1L;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * DefaultHandler ignores errors and warnings and rethrows fatal errors, so only fatal
		 * errors stop the parse.
		 */
		public void error(SAXParseException exception) throws SAXException {
			super.error(exception);
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			super.fatalError(exception);
		}

		public void warning(SAXParseException exception) throws SAXException {
			super.warning(exception);
		}

		/**
		 * Every position update reads this locator, so offsets are computed only once the parser
		 * has supplied it.
		 */
		public void setDocumentLocator(Locator locator) {
			// keep the locator to map parse events to byte offsets in the file
			mLocator = locator;			
		}
	}

}
