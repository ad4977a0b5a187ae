/*
 * Keeps one index database connection, rebuilds a TM_INDEX_PLAINTEXT schema in it, and hands out
 * PlaintextTrace objects indexed by name. init must run before any open or insert call, because it
 * creates the trace map, the schema and the reusable prepared statements. The public insert and id
 * methods draw fresh ids from database sequences through the ID_CONTAINER table and write rows
 * into FILES and FILECHUNKS. Each database method turns auto-commit off for its own transaction
 * and turns it back on after a commit or a rollback.
 */
package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.TMCancelledException;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMNameInUseException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

public class PlaintextTraceReader implements IStructuredTraceReader {

	/**
	 * Index database connection that every statement in this class is prepared on; init replaces
	 * it and closes the previous one first.
	 */
	private Connection mConIndexDb;
	/**
	 * Maps a trace name to its open PlaintextTrace; it stays null until the first init, and its
	 * values need a cast because the Hashtable is raw.
	 */
	private Hashtable mTraces;
	/**
	 * Static, so all reader instances share one counter; any init resets it to 1 for every
	 * instance.
	 */
	private static int mNextTraceId = 1;

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader#init(java.sql.Connection)
	 */
	public boolean init(Connection indexDb) throws TMInternalException {
		// A failing close is ignored so that re-initialisation can still go ahead with the new
		// connection.
		try {
			if( mConIndexDb != null )
				mConIndexDb.close();
		} catch( SQLException e ) {	/*ignore*/ }
		mConIndexDb = indexDb;
		mNextTraceId = 1;
		// On a repeated init, every trace still open is closed before the map is cleared, so no
		// trace from the earlier connection stays registered.
		if( mTraces == null ) {
			mTraces = new Hashtable();
		} else {
			Iterator iterTraces = mTraces.keySet().iterator();
			while( iterTraces.hasNext() ) {
				PlaintextTrace trace = (PlaintextTrace) mTraces.get(iterTraces.next());
				if( trace != null )
					trace.close();
			}
			mTraces.clear();
		}
		// The schema has to be built first because the prepared statements refer to its tables and
		// sequences.
		this.initializeMinDB();
		this.prepareStatements();
		return true;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader#open(java.lang.String, java.io.InputStream, boolean)
	 */
	public IStructuredTrace open(String name, InputStream is, boolean verbose) 
					throws  TMInternalException,
							TMWrongTraceException,
							TMNameInUseException,
							TMFileNotFoundException,
							TMCancelledException {
		// Delegates with a null progress monitor.
		return open(name,is,verbose,null);
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader#open(java.lang.String, java.io.InputStream, boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStructuredTrace open(String name, InputStream is, boolean verbose, IProgressMonitor progress) 
					throws 	TMInternalException,
					TMWrongTraceException,
					TMNameInUseException,
					TMFileNotFoundException,
					TMCancelledException {
		// The id is consumed before the constructor runs, so a constructor that throws still
		// advances the counter and leaves the map unchanged. Reusing a name replaces the entry and
		// closes the old trace: opening "a" twice closes the first trace, and the map keeps the
		// second.
		PlaintextTrace trace = new PlaintextTrace(mNextTraceId++, name, is, this, verbose, progress);
		PlaintextTrace prev = (PlaintextTrace) mTraces.put(name,trace);
		if( prev != null )
			prev.close();
		return trace;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader#open(java.lang.String, java.lang.String, boolean)
	 */
	public IStructuredTrace open(String name, String filename, boolean verbose)
					throws  TMNameInUseException,
							TMFileNotFoundException,
							TMWrongTraceException,
							TMInternalException {
		// Delegates with a null progress monitor.
		return open(name,filename,verbose,null);
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader#open(java.lang.String, java.lang.String, boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStructuredTrace open(String name, String filename, boolean verbose, IProgressMonitor progress)
					throws 	TMNameInUseException,
							TMFileNotFoundException,
							TMWrongTraceException,
							TMInternalException {
		// Same replace-and-close handling by name as the stream variant; this constructor form
		// takes no monitor argument.
		PlaintextTrace trace = new PlaintextTrace(mNextTraceId++, name, filename, this, verbose);
		PlaintextTrace prev = (PlaintextTrace) mTraces.put(name,trace);
		if( prev != null )
			prev.close();
		return trace;
	}

	/**
	 * Returns null until init has stored a connection.
	 */
	public Connection getMinDBConnection() {
		return mConIndexDb;
	}

	/**
	 * Drops and recreates the whole schema, then commits all creation steps in a single
	 * transaction; any failure rolls back, restores auto-commit and raises TMInternalException.
	 */
	private void initializeMinDB() throws TMInternalException {
		PreparedStatement stmt;
		if( mConIndexDb != null ) {
			//Clean the MinDB
			try {
				// Auto-commit stays off until the final commit, so the tables, rows and sequences
				// become visible together.
				mConIndexDb.setAutoCommit(false);
				stmt = mConIndexDb.prepareStatement("DROP SCHEMA TM_INDEX_PLAINTEXT");
				stmt.execute();
			} catch (SQLException e) {
				// Only error code -4003 is tolerated from the drop; any other error aborts
				// initialisation.
				if( e.getErrorCode() !=     - 4003 ) {
					try {
						mConIndexDb.rollback();
						mConIndexDb.setAutoCommit(true);
					} catch (SQLException e1) {/*ignore*/}
					throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][drop schema]",e);
				}
			}
			try {
				stmt = mConIndexDb.prepareStatement("CREATE SCHEMA TM_INDEX_PLAINTEXT");
				stmt.execute();
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create schema]",e);
			}
			try {
				// One row each for OBJECT 1, 2 and 3, all starting with ID 0. Rows 2 and 3 act as
				// holders for the latest file id and file-chunk id, and this class never reads row
				// 1.
				stmt = mConIndexDb.prepareStatement("CREATE TABLE TM_INDEX_PLAINTEXT.ID_CONTAINER(\t\"OBJECT\"              Integer    \t\tNOT NULL,"+
							"\t\"ID\"             \t\tFixed (10,0)   \tNOT NULL,"+
							"\tPRIMARY KEY (\"OBJECT\"))");
				stmt.execute();
				stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_PLAINTEXT.ID_CONTAINER SET OBJECT=1, ID=0");
				stmt.execute();
				stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_PLAINTEXT.ID_CONTAINER SET OBJECT=2, ID=0");
				stmt.execute();
				stmt = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_PLAINTEXT.ID_CONTAINER SET OBJECT=3, ID=0");
				stmt.execute();
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create id container]",e);
			}
			try {
				// RAFHANDLE is an OBJECT column; insertFile fills it through setObject with the
				// RandomAccessFile itself.
				stmt = mConIndexDb.prepareStatement("CREATE TABLE TM_INDEX_PLAINTEXT.FILES(" +
							"\tTRACE               Fixed (10,0)       NOT NULL," +
							"\tFILEID              Fixed (10,0)       NOT NULL," +
							"\tRAFHANDLE           OBJECT)");
				stmt.execute();
				stmt = mConIndexDb.prepareStatement("CREATE SEQUENCE TM_INDEX_PLAINTEXT.SEQ_FILEID");
				stmt.execute();
				// The primary key includes OFFSET_START, so one chunk id can appear only once per
				// start offset within a trace and file.
				stmt = mConIndexDb.prepareStatement("CREATE TABLE TM_INDEX_PLAINTEXT.FILECHUNKS(" +
						"\tTRACE               Fixed (10,0)       NOT NULL," +
						"\tFILEID\t            Fixed (10,0)       NOT NULL," +
						"\tFCID                Fixed (10,0)       NOT NULL," +
						"\tOFFSET_START        Integer," +
						"\tOFFSET_END          Integer," +
						"\tLINE_START\t        Integer," +
						"\tLINE_END    \t    Integer," +
						"\tPRIMARY KEY (TRACE, FILEID, FCID, OFFSET_START))");
				stmt.execute();
				stmt = mConIndexDb.prepareStatement("CREATE SEQUENCE TM_INDEX_PLAINTEXT.SEQ_FILECHUNKID");
				stmt.execute();
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create message list index]",e);
			}
			try {
				// Commit first, then restore auto-commit, so the connection goes back to
				// auto-commit only after the schema is persisted.
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create thread index]",e);
			}
		} else {
			// By this point init has already stored the null connection and cleared the open
			// traces.
			throw new TMInternalException("Failed to initialize TraceIndex storage. Missing Connection. [initializeMinDB]");
		}
	}

	/**
	 * Remove all data of the trace from MinDB and remove trace from open traces
	 */
	public void removeTraceData(PlaintextTrace trace) throws TMInternalException {
		PreparedStatement stmt;
		if( mConIndexDb != null ) {
			try {
				mConIndexDb.setAutoCommit(false);
				stmt = mConIndexDb.prepareStatement("DELETE TM_INDEX_PLAINTEXT.FILES WHERE TRACE=?");
				// The numeric trace id is bound as a string against the Fixed(10,0) column, the
				// same way the insert methods bind it.
				stmt.setString(1,Integer.toString(trace.getId()));
				stmt.execute();
				stmt.close();
				stmt = mConIndexDb.prepareStatement("DELETE TM_INDEX_PLAINTEXT.FILECHUNKS WHERE TRACE=?");
				stmt.setString(1,Integer.toString(trace.getId()));
				stmt.execute();
				stmt.close();
				if( trace.getMetaData() != null )
					mTraces.remove(trace.getMetaData().getName());
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to delete TraceIndex storage for trace '"+(trace.getMetaData() != null ? trace.getMetaData().getName() : null)+"'. [removeTraceData]",e);
			}
		}
	}
	
	/**
	 * Prepared once per init on the current connection and reused by every call, so two calls on
	 * one reader must not run interleaved.
	 */
	private PreparedStatement stmtCreateFileId;
	private PreparedStatement stmtGetFileId;
	private PreparedStatement stmtInsertFile;
	private PreparedStatement stmtCreateFileChunkId;
	private PreparedStatement stmtGetFileChunkId;
	private PreparedStatement stmtInsertFileChunk;

	private void prepareStatements() throws TMInternalException {
		/* Create statements for reuse */
		try {
			// Id generation works in two steps: the UPDATE stores the sequence's next value in row
			// 2, and the SELECT reads that value back within the same transaction.
			stmtCreateFileId = mConIndexDb.prepareStatement("UPDATE TM_INDEX_PLAINTEXT.ID_CONTAINER SET ID = TM_INDEX_PLAINTEXT.SEQ_FILEID.NEXTVAL WHERE OBJECT=2");
			stmtGetFileId = mConIndexDb.prepareStatement("SELECT ID FROM TM_INDEX_PLAINTEXT.ID_CONTAINER WHERE OBJECT=2");
			stmtInsertFile = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_PLAINTEXT.FILES SET " +
					"\tTRACE = ?,"+
					"\tFILEID = ?,"+
					"\tRAFHANDLE = ?");
			// Same two-step pattern for chunk ids, using row 3 and SEQ_FILECHUNKID.
			stmtCreateFileChunkId = mConIndexDb.prepareStatement("UPDATE TM_INDEX_PLAINTEXT.ID_CONTAINER SET ID = TM_INDEX_PLAINTEXT.SEQ_FILECHUNKID.NEXTVAL WHERE OBJECT=3");
			stmtGetFileChunkId = mConIndexDb.prepareStatement("SELECT ID FROM TM_INDEX_PLAINTEXT.ID_CONTAINER WHERE OBJECT=3");
			stmtInsertFileChunk = mConIndexDb.prepareStatement("INSERT INTO TM_INDEX_PLAINTEXT.FILECHUNKS SET "+
					"TRACE = ?," +
					"    FILEID = ?," +
					"    FCID = ?," +
					"    OFFSET_START = ?," +
					"    OFFSET_END = ?," +
					"    LINE_START = ?," +
					"    LINE_END = ?");

		} catch (SQLException e) {
			try {
				mConIndexDb.rollback();
				mConIndexDb.setAutoCommit(true);
			} catch (SQLException e1) {/*ignore*/}
			throw new TMInternalException("Failed to initialize TraceIndex storage. [initializeMinDB][create message index]",e);
		}
	}

	/**
	 * Allocates a new file id and then inserts the FILES row. getFileId commits on its own and
	 * re-enables auto-commit, so allocating the id and inserting the row are separate commits.
	 * Returns null when there is no connection.
	 */
	public String insertFile(String trace, RandomAccessFile file) throws TMInternalException {
		String fileId = null;
		if (mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				fileId = getFileId(trace);
				insertFile(trace,fileId,file);
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to write index data. [insertFile]",e);
			}
		}
		return fileId;
	}

	/**
	 * Inserts one FILES row under a caller-supplied id and commits it. Returns the id it was
	 * given, even when there is no connection and nothing was written.
	 */
	public String insertFile(String trace, String fileId, RandomAccessFile file) throws TMInternalException {
		if (mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				PreparedStatement stmt = this.stmtInsertFile;
				//TRACE = ?
				stmt.setString(1, trace);
				//FILEID = ?
				stmt.setString(2,fileId);
				//RAFHANDLE = ?
				stmt.setObject(3,file);
				stmt.execute();
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to write index data. [insertFile]",e);
			}
		}
		return fileId;
	}

	/**
	 * Returns null without touching the sequence when there is no connection.
	 */
	public String getFileId(String trace) throws TMInternalException {
		String fileId = null;
		if (mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				PreparedStatement stmt = this.stmtCreateFileId;
				stmt.execute();
				stmt = this.stmtGetFileId;
				ResultSet id = stmt.executeQuery();
				// Raised directly inside the try block; the SQLException handler below does not
				// catch it.
				if( !id.next() )
					throw new TMInternalException("Failed to write index data. [getFileId]");
				// Reads the numeric ID as a string, so the first value drawn from the sequence
				// comes back as text, for example "1".
				fileId = id.getString(1);
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to write index data. [getFileId]",e);
			}
		}
		return fileId;
	}

	public String insertFileChunk(String trace, String fileid, long start, long end, long linestart, long lineend) throws TMInternalException {
		String fileChunkId = null;
		if (mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				fileChunkId = getFileChunkId(trace);
				// Needed again because getFileChunkId re-enabled auto-commit after its own commit.
				mConIndexDb.setAutoCommit(false);
				PreparedStatement stmt = this.stmtInsertFileChunk;
				// TRACE = ?
				stmt.setString(1,trace);
				// FILEID = ?
				stmt.setString(2,fileid);
				// FCID = ?
				stmt.setString(3,fileChunkId);
				// OFFSET_START = ?
				stmt.setLong(4, start);
				// OFFSET_END = ?
				stmt.setLong(5, end);
				// LINE_START = ?
				stmt.setLong(6, linestart);
				// LINE_END = ?
				stmt.setLong(7, lineend);
				stmt.execute();
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to write index data. [insertFileChunk]",e);
			}
		}
		return fileChunkId;
	}

	/**
	 * Works like getFileId but on row 3 and SEQ_FILECHUNKID; returns null when there is no
	 * connection.
	 */
	public String getFileChunkId(String trace) throws TMInternalException {
		String fileChunkId = null;
		if (mConIndexDb != null) {
			try {
				mConIndexDb.setAutoCommit(false);
				PreparedStatement stmt = this.stmtCreateFileChunkId;
				stmt.execute();
				stmt = this.stmtGetFileChunkId;
				ResultSet id = stmt.executeQuery();
				if( !id.next() )
					throw new TMInternalException("Failed to write index data. [getFileChunkId]");
				fileChunkId = id.getString(1);
				mConIndexDb.commit();
				mConIndexDb.setAutoCommit(true);
			} catch (SQLException e) {
				try {
					mConIndexDb.rollback();
					mConIndexDb.setAutoCommit(true);
				} catch (SQLException e1) {/*ignore*/}
				throw new TMInternalException("Failed to write index data. [getFileChunkId]",e);
			}
		}
		return fileChunkId;
	}

}
