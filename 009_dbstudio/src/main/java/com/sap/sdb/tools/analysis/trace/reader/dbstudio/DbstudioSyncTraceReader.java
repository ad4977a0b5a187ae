package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.TraceModelPlugin;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredSyncTraceListener;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredSyncTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.SyncTraceEvent;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;

/**
 * Sync trace reader for dbstudio traces, keeping its messages in an index DB.
 */
public class DbstudioSyncTraceReader implements IStructuredSyncTraceReader {

	/**
	 * Key for the base directory of the message files
	 */
    public static final String MSGFILE_BASE_DIR = "com.sap.sdb.tools.analysis.trace.reader.dbstudio.msgfile_base_dir";
    
    /**
	 * Represents Min db connection object
	 */
	private Connection mConIndexDb;
	/**
	 * Represents internal hash table Trace objects
	 */
	private Hashtable mTraces;
	/**
	 * Represents the internal next avaliable trace id
	 */
	private static int mNextTraceId = 1;
	
	// Schema definition
	private PreparedStatement stmtDropSchema;
	private PreparedStatement stmtCreateSchema;
	
	// id container
	private PreparedStatement stmtCreateIdContainer;
	// trace message data
	private PreparedStatement stmtCreateMessageTable;
	private PreparedStatement stmtCreateMessageIdSequence;
	private PreparedStatement stmtCreateMessageListIdSequence;
	
	private PreparedStatement stmtCreateMessageId;
	private PreparedStatement stmtGetMessageId;
	private PreparedStatement stmtInsertMessage;
	private PreparedStatement stmtDeleteMessage;
	
	private PreparedStatement stmtCreateMessageListId;
	private PreparedStatement stmtGetMessageListId;
		
	/**
	 * Holds different SyncTraceEvent listeners
	 */
	private ArrayList<IStructuredSyncTraceListener> mSyncTraceEventListeners;

	/**
	 * Method must be called before any other operation is performed
	 * @param indexDb connection to the dbstudio index DB
	 * 
	 * @return true iff successful
	 */
	public boolean init(Connection indexDb) throws TMInternalException {
		// close active connection, if value is non null
		try {
			// The previous connection is closed before it is replaced, and failures while closing
			// are ignored.
			if (mConIndexDb != null && mConIndexDb != indexDb) mConIndexDb.close();
		}catch (SQLException e) {
			// ignore
		}
		
		mConIndexDb = indexDb;
		// mNextTraceId is static, so this restarts trace ids at 1 for every instance of the
		// reader, not just this one.
		mNextTraceId = 1;
		
		// recreate schema, tables and sequences
		prepareStatementsSchema();
		// initializeMinDB executes the statements prepared just above, so prepareStatementsSchema
		// must run first.
		initializeMinDB();
		// These statements refer to ID_CONTAINER, MESSAGE and the sequences that initializeMinDB
		// has just recreated, so this call must stay after it.
		prepareStatements();
		
		// close open Trace obj.
		if (mTraces == null){
			mTraces = new Hashtable();
		} else {
			// Traces opened since an earlier init are closed and forgotten, so their names can be
			// opened again.
			Iterator iterTraces = mTraces.keySet().iterator();
			while (iterTraces.hasNext()) {
				DbstudioTrace trace = (DbstudioTrace)mTraces.get(iterTraces.next());
				if (trace != null) {
					trace.close();
				}
			}
			mTraces.clear();
		}

		// prepare to store SyncTraceEvent listeners
		mSyncTraceEventListeners = new ArrayList<IStructuredSyncTraceListener>();
		
		// Always true; failures surface as TMInternalException instead.
		return true;
	}

	/**
	 * Method that creates an IStructuredTrace from an input stream.
	 * 
	 * @param name		internal unique name of the trace
	 * @param is  		a trace input stream
	 * @return a IStructuredTrace object
	 */
	public IStructuredTrace open(String name, InputStream is, boolean verbose) {
		return null;
	}

	/**
	 * Method that creates an IStructuredTrace from an input stream.
	 * 
	 * @param name		internal unique name of the trace
	 * @param 			is  a trace input stream
	 * @param 			verbose if true use verbose logging
	 * @param			progress IProgressMonitor interface
	 * @return 			an IStructuredTrace object
	 * @exception 		TMNameInUseException
	 * @exception 		TMFileNotFoundException
	 * @exception 		TMWrongTraceException
	 * @exception		TMInternalException caused by other exceptions
	 */
	public IStructuredTrace open(String name, InputStream is, boolean verbose, IProgressMonitor progress) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException{
		return null;
	}
	
	/**
	 * Method that creates an IStructuredTrace from a trace file name.
	 * 
	 * @param name		internal unique name of the trace
	 * @param filename	name of the trace file
	 * @param 			verbose if true use verbose logging
	 * @return 			an IStructuredTrace object
	 * @exception 		TMNameInUseException
	 * @exception 		TMFileNotFoundException
	 * @exception 		TMWrongTraceException
	 * @exception		TMInternalException caused by other exceptions
	 */
	public IStructuredTrace open(String name, String filename, boolean verbose) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException{
		return open(name, filename, verbose, null);
	}
	
	/**
	 * Method that creates an IStructuredTrace from a trace file name.
	 * 
	 * @param name		internal unique name of the trace
	 * @param filename	name of the trace file
	 * @param 			verbose if true use verbose logging
	 * @param			progress IProgressMonitor interface
	 * @return 			an IStructuredTrace object
	 * @exception 		TMNameInUseException
	 * @exception 		TMFileNotFoundException
	 * @exception 		TMWrongTraceException
	 * @exception		TMInternalException caused by other exceptions
	 */
	public IStructuredTrace open(String name, String filename, boolean verbose, IProgressMonitor progress) throws TMNameInUseException, TMFileNotFoundException, TMWrongTraceException, TMInternalException{
		// A name that is already open returns the existing trace, and filename and verbose are
		// then ignored. Hashtable rejects a null name with NullPointerException. mTraces exists
		// only after init.
		if (mTraces.get(name) == null) {
			// The id is consumed before the name is stored, and it is not reused if the second
			// check below throws.
			DbstudioTrace trace = new DbstudioTrace(mNextTraceId++, name, filename, this, verbose);

			// The name is looked up again after the trace is built. TMNameInUseException is thrown
			// only if the name is taken by then.
			if (mTraces.get(name) == null) {
				mTraces.put(name, trace);
			} else {
				throw new TMNameInUseException("A Trace with name '" + name + 
						"' is already opend. Choose a different name.");
				
			}
			return trace;
		}
		return (IStructuredTrace)mTraces.get(name);
	}
	/**
	 * Returns the current minDB Connection
	 * @return the current min db connection
	 */
	public Connection getMinDBConnection(){
		return mConIndexDb;
	}

	
	/**
	 * Trace the string provided and identify the start position and stop position of the message - relative to the internal tracefile.
	 * 
	 * @param message		The string to be written
	 * @param startPosition start begin in the TM index file
	 * @param stopPosition  end in the TM index file
	 */
	public void addMessage(IStructuredTrace trace, String message, long startPosition, long stopPosition){
		/* dbstudio does not need to write messages - not implemented*/
		
	}
	
	/**
	 * Trace the string provided and identify the start position and stop position of the message in the TM logfile.
	 * 
	 * @param trace			current header message was located in
	 * @param msglid		id of the message list this message belongs to
	 * @param msgno			handled message level
	 * @param logrecord		the logrecord containing all elements of the TraceMessage
	 * @param startPosition start begin in the TM logfile
	 * @param stopPosition  end in the TM logfile
	 */
	public void addMessage(IStructuredTrace trace, String msglid, int msgno, LogRecord logrecord, long startPosition, long stopPosition)throws TMInternalException{
		
		/* 
		 * Extract all data from the given logrecord,
		 * 
		 * store it in the min db
		 * 
		 * AND 
		 * 
		 * fire sync trace event to update view
		 */
		
		String timestamp = (new Timestamp(logrecord.getMillis())).toString();
		// Level.intValue gives the numeric level, e.g. 900 for WARNING and 1000 for SEVERE.
		// Timestamp.toString above yields at most 29 characters, which fits the Char(30) column.
		int severity = logrecord.getLevel().intValue();
		String thread = Integer.toString(logrecord.getThreadID());
		
		String sessid = "none";
		String msglid2 = "none";
		String thrid = "unknown";
		
		// Parameter 3 is the session, parameter 4 the message list, and parameter 0 is stored as
		// the component. Each keeps its default when the array is absent or too short. For
		// example, with four parameters the session is read but the message list stays "none". The
		// parameters used must be Strings, or the cast throws ClassCastException.
		if((logrecord.getParameters() != null) && (logrecord.getParameters().length >= 4)) sessid = (String)logrecord.getParameters()[3];
		if((logrecord.getParameters() != null) && (logrecord.getParameters().length >= 5)) msglid2 = (String)logrecord.getParameters()[4];
		if((logrecord.getParameters() != null) && (logrecord.getParameters().length >= 1)) thrid = (String)logrecord.getParameters()[0];
		
		String shorttext = logrecord.getMessage(); 
			
		// msgno goes into the LEVEL column, declared Fixed (2,0). The refresh event is fired only
		// after this returns, so a TMInternalException here skips the event. With no connection
		// nothing is stored and the event is still fired.
		this.insertMessage(trace, msglid, msgno, timestamp, severity, thread, sessid, msglid2, thrid, shorttext, startPosition, stopPosition);

		/**
		 * fire a sync trace refresh event
		 */
		fireSynTraceEvent(logrecord.getLevel(), TraceModelPlugin.SYNC_TRACE_EVENT_REFRESH);
	}
	
	/**
	 * Remove the messages for the given header message from db.
	 * 
	 * @param trace			current header message was located in
	 * @param startPosition start begin in the TM logfile
	 * @param stopPosition  end in the TM logfile
	 */
	public void removeMessages(IStructuredTrace trace, long startPosition, long stopPosition) throws TMInternalException{
		deleteMessages(trace, startPosition, stopPosition);
	}	
		
	
	// Sync Trace Event Listener handling

	/**
	 * Method for adding a IStructuredSyncTraceListener to a trace reader.
	 * <p>
	 * The trace reader calls the method handleSyncTraceEvent on the IStructuredSyncTraceListener 
	 * after a new message added.
	 * 
	 * @param listener used for Manage various sync trace events
	 */
	public void addSyncTraceEventListener(IStructuredSyncTraceListener listener){
		if (mSyncTraceEventListeners == null) mSyncTraceEventListeners = new ArrayList<IStructuredSyncTraceListener>();
		// A listener equal to one already registered is not added, so it is notified once per
		// event.
		if (!mSyncTraceEventListeners.contains(listener)) {
			mSyncTraceEventListeners.add(listener);
		}
	}
	
	/**
	 * Method for removing a IStructuredSyncTraceListener from a trace reader.
	 * <p>
	 * listener that was used to handle different sync trace events 
	 *  
	 * @param listener		The listener that was registered before
	 */
	public void removeSyncTraceEventListener(IStructuredSyncTraceListener listener){
		if (mSyncTraceEventListeners != null && mSyncTraceEventListeners.contains(listener)) {
			mSyncTraceEventListeners.remove(listener);
		}
	}
	
	/**
	 * Used for firing Sync Trace Event
	 * 
	 * @param level new loglevel
	 * @param type type of the current event
	 */
	protected void fireSynTraceEvent(final Level level, final int type) {
		final SyncTraceEvent event = new SyncTraceEvent(this, level, type );
		// The list is created by init or addSyncTraceEventListener. Before either has run, this
		// throws NullPointerException.
		Iterator iter = mSyncTraceEventListeners.iterator();
		while( iter.hasNext()) {
			final IStructuredSyncTraceListener listener = (IStructuredSyncTraceListener)iter.next();
		    // Platform.run runs each listener separately, and handleException is empty. A
		    // listener's exception is therefore dropped, and the remaining listeners are still
		    // called.
		    Platform.run(new ISafeRunnable(){
		    	public void handleException(Throwable thr){ }
		    	public void run() throws Exception{
		    		listener.handleSyncTraceEvent( event );
		    	}
		    });				
		}
	}
	
	/**
	 * initializeMinDB 
	 * 
	 * @exception	TMInternalException
	 */
	private void initializeMinDB() throws TMInternalException {
		
		if (mConIndexDb != null) {
                        try {
		        	// Auto-commit stays off from here until the final commit, so drop, create and
		        	// seeding are committed at one point. Every failure path below rolls back and
		        	// switches auto-commit back on before throwing.
		        	mConIndexDb.setAutoCommit(false);		
				// drop schema 
				PreparedStatement stmt = stmtDropSchema;
				stmt.execute();
			}catch (SQLException sqle) {
				// Only error code -4003 from the drop is tolerated, and setup goes on to create
				// the schema. Any other code rolls back, restores auto-commit and aborts init.
				if (sqle.getErrorCode() != -4003){
					// error code -4003 is ignored, all others abort
					try{
                    	mConIndexDb.rollback();
			     		mConIndexDb.setAutoCommit(true);
					} catch(SQLException x) {
						// ignore 
					}
                	throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][drop schema]", sqle);	
				}
			}
			try {
				// create schema 
				PreparedStatement stmt = stmtCreateSchema;
				stmt.execute();
			}catch (SQLException sqle) {
                try{
                    mConIndexDb.rollback();
		     		mConIndexDb.setAutoCommit(true);
				} catch(SQLException x) {
					// ignore 
				}
                throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create schema]", sqle);							
			}
			
			try {
				// create id container 
				PreparedStatement stmt = stmtCreateIdContainer;
				stmt.execute();
				
				// create id entries for objects 1, 2 and 3
				stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_DBSTUDIO.ID_CONTAINER SET OBJECT=1, ID=0");  
				stmt.execute();

				stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_DBSTUDIO.ID_CONTAINER SET OBJECT=2, ID=0");  
				stmt.execute();

				stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_DBSTUDIO.ID_CONTAINER SET OBJECT=3, ID=0");  
				stmt.execute();
				
			}catch (SQLException sqle) {
                try{
                    mConIndexDb.rollback();
		     		mConIndexDb.setAutoCommit(true);
				} catch(SQLException x) {
					// ignore 
				}
                throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create id container]", sqle);							
			}
			
			
			try {
				// create message table and sequences
				PreparedStatement stmt = stmtCreateMessageTable;
				stmt.execute();
				stmt = stmtCreateMessageIdSequence;
				stmt.execute();
				stmt = stmtCreateMessageListIdSequence;
				stmt.execute();
			}catch (SQLException sqle) {
                try{
                    mConIndexDb.rollback();
		     		mConIndexDb.setAutoCommit(true);
				} catch(SQLException x) {
					// ignore 
				}
                throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create message table]", sqle);							
			}
			
			try {
	            // Commits all setup steps; auto-commit is then back on for the connection.
	            mConIndexDb.commit();
	     		mConIndexDb.setAutoCommit(true);	
			}catch (SQLException sqle) {
                try{
                    mConIndexDb.rollback();
		     		mConIndexDb.setAutoCommit(true);
				} catch(SQLException x) {
					// ignore 
				}
                throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create dbstudio index]", sqle);	
			}
		} else {
			throw new TMInternalException("Failed to initialize TraceIndex storage. Missing Connection. [initializeMinDB]");
		}
	}
	
	private void prepareStatementsSchema() throws TMInternalException {
		try {
			stmtDropSchema = mConIndexDb.prepareStatement("DROP SCHEMA TM_INDEX_DBSTUDIO");    
			stmtCreateSchema = mConIndexDb.prepareStatement("CREATE SCHEMA TM_INDEX_DBSTUDIO");    
			
			stmtCreateIdContainer = mConIndexDb.prepareStatement("CREATE TABLE TM_INDEX_DBSTUDIO.ID_CONTAINER(" +
																	"\t\"OBJECT\"              Integer    \t\tNOT NULL," +
			                              							"\t\"ID\"             \t\tFixed (10,0)   \tNOT NULL," +
																	"\tPRIMARY KEY (\"OBJECT\")" +
			                              							")");    
			
			// The key is (TRACE, MSGID). Message ids come from one shared sequence, so they are
			// also distinct across traces.
			stmtCreateMessageTable = mConIndexDb.prepareStatement("CREATE TABLE TM_INDEX_DBSTUDIO.MESSAGE(" +
					"\tTRACE               Fixed (10,0)       NOT NULL," +
					"\tMSGLID              Fixed (10,0)       NOT NULL," +
					"\tMSGID               Fixed (10,0)       NOT NULL," +
					"\tLEVEL               Fixed (2,0)        NOT NULL," +
					"\tTIMESTAMP           Char (30) ASCII    NOT NULL," +
					"\tSEVERITY            Integer\t\t\t   NOT NULL," +
					"\tTHREAD              Char (10) ASCII    NOT NULL," +
					"\tSESSION             Char (10) ASCII    NOT NULL," +
					"\tMSGLIST             Char (10) ASCII    NOT NULL," +
					"\tCOMPONENT           Char (30) ASCII    NOT NULL," +
					"\tSHORTTEXT           Char (1024)," +
					"\tOFFSET_START        Integer," +
					"\tOFFSET_END          Integer," +
					"\tPRIMARY KEY (TRACE, MSGID)" +
					")");    
			
			stmtCreateMessageIdSequence = mConIndexDb.prepareStatement("CREATE SEQUENCE TM_INDEX_DBSTUDIO.SEQ_MESSAGEID"); 
			stmtCreateMessageListIdSequence = mConIndexDb.prepareStatement("CREATE SEQUENCE TM_INDEX_DBSTUDIO.SEQ_MESSAGELISTID"); 
		}catch(SQLException sqle){
			throw new TMInternalException("Failed to initialize TraceIndex storage. [prepareStatementsSchema]", sqle);	
		}
	}
	
	private void prepareStatements() throws TMInternalException {
		try {
			// Ids are drawn by writing NEXTVAL into the container row and reading it back in the
			// same transaction, so the SELECT sees the value this connection just wrote. Row 3
			// holds message list ids and row 2 holds message ids.
			stmtCreateMessageListId = mConIndexDb.prepareStatement("UPDATE TM_INDEX_DBSTUDIO.ID_CONTAINER SET ID = TM_INDEX_DBSTUDIO.SEQ_MESSAGELISTID.NEXTVAL WHERE OBJECT=3");
			stmtGetMessageListId = mConIndexDb.prepareStatement("SELECT ID FROM TM_INDEX_DBSTUDIO.ID_CONTAINER WHERE OBJECT=3");
			
			stmtCreateMessageId = mConIndexDb.prepareStatement("UPDATE TM_INDEX_DBSTUDIO.ID_CONTAINER SET ID = TM_INDEX_DBSTUDIO.SEQ_MESSAGEID.NEXTVAL WHERE OBJECT=2");
			stmtGetMessageId = mConIndexDb.prepareStatement("SELECT ID FROM TM_INDEX_DBSTUDIO.ID_CONTAINER WHERE OBJECT=2"); 
			stmtInsertMessage = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_DBSTUDIO.MESSAGE SET " +
					"\tTRACE = ?," +
					"\tMSGLID = ?," +
					"\tMSGID = ?," +
					"\tLEVEL = ?," +
					"\tTIMESTAMP = ?," +
					"\tSEVERITY = ?," +
					"\tTHREAD = ?," +
					"\tSESSION = ?," +
					"\tMSGLIST = ?," +
					"\tCOMPONENT = ?," +
					"\tSHORTTEXT = ?," +
					"\tOFFSET_START = ?," +
					"\tOFFSET_END = ?"); 
			
			// Only OFFSET_START is compared against the range; OFFSET_END is not used.
			stmtDeleteMessage = mConIndexDb.prepareStatement("DELETE TM_INDEX_DBSTUDIO.MESSAGE " +
														 "WHERE " +
														 "\tTRACE = ? AND" +
														 "\tOFFSET_START >= ? AND" +
														 "\tOFFSET_START <= ? ");         
		
		}catch(SQLException sqle){
			throw new TMInternalException("Failed to initialize TraceIndex storage. [prepareStatements]", sqle);	
		}
		
	}
	
	/*
	 * Draws the next message list id from its sequence and returns it.
	 */
	public String getNewMessageList()throws TMInternalException{
		try {
			// Auto-commit is off so that the UPDATE and SELECT below form one transaction.
			mConIndexDb.setAutoCommit(false);
			
			String msglId = "";
			
			PreparedStatement stmt = stmtCreateMessageListId;		
			stmt.execute();
			stmt = stmtGetMessageListId;
			ResultSet id = stmt.executeQuery();
			
			if(id.next()){
				msglId = id.getString(1);
			} else {
				throw new TMInternalException("Failed to write index data. [getMessageId]");	
			}
			
			
		    mConIndexDb.commit();
		    mConIndexDb.setAutoCommit(true);
			
		    return msglId;
			
		} catch (SQLException se) {
			
            try{
                mConIndexDb.rollback();
	     		mConIndexDb.setAutoCommit(true);
			} catch(SQLException x) {
				// ignore 
			}
			
          	throw new TMInternalException("Failed to write index data. [insertMessage]", se);				
		}
	}
	
	/*
	 * Stores one message with a new message id in the index DB.
	 */
	private void insertMessage(IStructuredTrace trace, String msglid, int level, String timestamp, int severity, String thread, String session, String msglist, String component, String shorttext, long start, long end)throws TMInternalException{
		// With no connection, nothing is stored and no error is raised.
		if (mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				
				String msgId = "";
				
				// The id draw shares the transaction with the insert, so a failed insert also
				// rolls back the container row update.
				PreparedStatement stmt = stmtCreateMessageId;		
				stmt.execute();
				stmt = stmtGetMessageId;				
				ResultSet id = stmt.executeQuery();
				
				if(id.next()){
					msgId = id.getString(1);
				}else{
					throw new TMInternalException("Failed to write index data. [getMessageId]");	
				}
				
				stmt = stmtInsertMessage;
				
				// Trace and message ids are bound as strings into the Fixed columns.
				stmt.setString(1, Integer.toString(trace.getId()));
				stmt.setString(2, msglid);
				stmt.setString(3, msgId);
				stmt.setInt(4, level);
				stmt.setString(5, timestamp);
				stmt.setInt(6, severity);
				stmt.setString(7, thread);
				stmt.setString(8, session);
				stmt.setString(9, msglist);
				stmt.setString(10, component);
				stmt.setString(11, shorttext);
				stmt.setLong(12, start);
				stmt.setLong(13, end);
				
				stmt.execute();
				
			    mConIndexDb.commit();
			    mConIndexDb.setAutoCommit(true);
				
			} catch (SQLException se) {
				
                try{
                    mConIndexDb.rollback();
		     		mConIndexDb.setAutoCommit(true);
				} catch(SQLException x) {
					// ignore 
				}
				
              	throw new TMInternalException("Failed to write index data. [insertMessage]", se);				
			}
		}
		
	}
	
	/*
	 * Deletes the messages whose start offset lies within the given range.
	 */
	private void deleteMessages(IStructuredTrace trace, long startPosition, long stopPosition) throws TMInternalException{
		if (mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				
				PreparedStatement stmt = stmtDeleteMessage;
				// Both bounds are inclusive and only OFFSET_START is compared. With 100 and 200,
				// every message of the trace starting at 100 through 200 is deleted, including one
				// starting at 200. A message starting at 90 stays even if it ends inside the range.
				stmt.setString(1, Integer.toString(trace.getId()));
				stmt.setLong(2, startPosition);
				stmt.setLong(3, stopPosition);
				stmt.execute();
				
			    mConIndexDb.commit();
			    mConIndexDb.setAutoCommit(true);
			} catch (SQLException se) {
				
                try{
                    mConIndexDb.rollback();
		     		mConIndexDb.setAutoCommit(true);
				} catch(SQLException x) {
					// ignore 
				}
				
              	throw new TMInternalException("Failed to write index data. [deleteMessages]", se);				
			}
		}
	}
}
