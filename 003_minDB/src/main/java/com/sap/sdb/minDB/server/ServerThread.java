/*
 * Serves one client socket connection of the database server. After a required connect handshake,
 * it loops reading one typed request at a time, dispatches it to the connection handle, a prepared
 * statement handler or a savepoint, and writes the reply on the send stream. Objects the client
 * refers to later (prepared statements, metadata results, savepoints) live in a per-thread map
 * under a counter-assigned long reference that the client sends back. Failures are logged
 * according to catalog verbosity flags and usually returned as error replies; a Java Error is
 * stored in the catalog as a fatal error before being rethrown. The loop ends when the stop flag
 * is set, then resources are released and the server is told the thread is gone.
 */
package com.sap.sdb.minDB.server;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.clientServer.ReceiveStream;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccess.Catalog;
import com.sap.sdb.minDB.dataAccess.ResultSetImpl;
import com.sap.sdb.minDB.dataAccess.SavepointImpl;
import com.sap.sdb.minDB.dataAccess.TableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.sql.ConnectionHandle;
import com.sap.sdb.minDB.sql.PrepStmtHandler;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ServerThread extends Thread {

	/**
	 * When true, each request writes a detailed action message (statement reference, truncated
	 * SQL); connect turns it on whenever the verbose-user flag is set.
	 */
	private boolean m_isActionMsg;
	private boolean m_isVerboseUser = false;
	/**
	 * Volatile because pleaseStop may set it from another thread while run's loop reads it between
	 * requests.
	 */
	private volatile boolean m_stopFlag = false;

	/**
	 * Shared by insertIntoObjectMap, prepareStatement and setSavepoint, so statements, metadata
	 * results and savepoints of one connection never share a reference; it is incremented before
	 * use, so the first reference is 1.
	 */
	private long m_databaseObjRefCounter = 0;

	private ServerMinDB m_dbServer;
	private Socket m_socket;

	/**
	 * Maps Long references to PrepStmtHandler or SavepointImpl objects; the lookup methods check
	 * the type of what they find.
	 */
	private HashMap m_databaseObjMap;

	private Console m_cons;

	private ConnectionHandle m_connection = null;
	private ReceiveStream m_receiveStream = null;
	private SendToClientStream m_sendStream = null;

	/**
	 * Set from the wire by getPreparedStmt and getSavepoint so that close and release can remove
	 * the same entry afterwards.
	 */
	private Long m_currObjectRef = null;
	private String m_actionMsg = null;
	private String m_connectedUser = null;

	/**
	 * A 120-character statement shows only its first 50 characters in the action message.
	 */
	private static final int SQL_DISPLAY_LEN = 50;
	private static final String STATEMENT_PREFIX = " stmt-";

	private static final String SAVEPOINT_PREFIX = "svpt-";

	/**
	 * Streams are not created here but in connect, so every request method depends on run having
	 * called connect first.
	 */
	ServerThread(ServerMinDB dbServer, Socket socket, boolean isActionMsg) {
		super("Connection-" + dbServer.getThreadID());
		m_dbServer = dbServer;
		m_socket = socket;
		m_databaseObjMap = new HashMap();

		m_isActionMsg = isActionMsg;
		m_cons = m_dbServer.getCatalog().getCons();

		setActionMsg("initialized");
	}

	/**
	 * Reads a count and then that many key/value string pairs; a count of 2 consumes four strings.
	 */
	private synchronized void addAdditionalConnections() throws IOException,
															   SQLException {

		setActionMsg("additionalConnections");

		// Read property map String -> String
		int sizeProp = m_receiveStream.readInt();
		Properties props = new Properties();
		String key;
		String value;

		for (int i = 0; i < sizeProp; i++) {
			key = m_receiveStream.readString();
			value = m_receiveStream.readString();
			props.put(key, value);
		}

		// Create the connection objects
		m_connection.addAdditionalJDBCConnections(props);

		m_sendStream.sendOK();
	}

	/**
	 * The map entry is removed before the handler is closed; if the lookup fails, nothing is
	 * removed, and handleStatement sends no reply for this message.
	 */
	private synchronized void closePreparedStmt() throws IOException, SQLException {
		PrepStmtHandler pstmt = getPreparedStmt("close");

		m_databaseObjMap.remove(m_currObjectRef);
		m_currObjectRef = null;
		pstmt.close();
	}

	/**
	 * Returns true only after OK has been sent. A refused login is reported to the client and
	 * gives false, so run skips the request loop and goes straight to release. A wrong first
	 * message throws IOException, which run only logs.
	 */
	private boolean connect() throws IOException {

		setActionMsg("connecting");

		// Disables Nagle buffering so the short request/reply messages are sent without delay.
		m_socket.setTcpNoDelay(true);
		m_receiveStream = new ReceiveStream(m_socket.getInputStream());
		m_sendStream = new SendToClientStream(m_socket.getOutputStream());

		// The three strings below must come in this order: database name, user, password.
		int type = m_receiveStream.nextMessage();

		// The first message must be the connect message (type 1)
		if (type != ClientServerConst.CONNECT)
			throw new IOException("Invalid message type: "
								  + ClientServerConst.messageTypeToString(type)
								  + " (connect expected)");

		String databaseName = m_receiveStream.readString();
		String user = m_receiveStream.readString();
		String passwd = m_receiveStream.readString();

		DatabaseCatalog catalog = m_dbServer.getCatalog();

		try {

			// A SQLException from the user check or from creating the connection handle is caught
			// below and sent back as an error reply.
			int userType = catalog.getUserType(user, passwd);
			m_connection = new ConnectionHandle(m_dbServer.getDriver(),
												databaseName, user, userType, catalog, true,
												userType == DatabaseCatalog.USER_DBA);

			// Setting the user here makes every later log line carry the user name through
			// getThreadPrefixLine.
			m_connectedUser = user;
			m_actionMsg = "connected: " + m_socket.toString();

			if (catalog.isVerboseConnect())
				println(m_actionMsg);

			m_isVerboseUser = catalog.isVerboseUser();
			// Verbose-user logging needs the action messages, so it forces them on.
			m_isActionMsg = m_isActionMsg || m_isVerboseUser;

			m_sendStream.sendOK();

			return true;
		} catch (SQLException sqlex) {

			if (catalog.isVerboseConnect())
				println("*** connection refused: " + user + ", " + m_socket.toString());

			handleSQLException(sqlex, true);
		}

		return false; // Failure
	}

	/**
	 * Wraps a metadata result in a PrepStmtHandler so the client can fetch more rows with the
	 * returned reference, the same way as for a query. The reply is the reference and the row
	 * count, then a row list if the count is positive. Wire layout: catalog, schema and table
	 * patterns first for all types except getCatalogs and getSchemas, then any type-specific
	 * fields.
	 */
	private void createMetaDataResult(int type) throws IOException, SQLException {

		ResultSetImpl resultSet = null;
		String actionName = null;
		String catalog = null;
		String schema = null;
		String table = null;

		// actionName stays null when action messages are off, and the handler is then built with a
		// null label.
		if (m_isActionMsg) {
			actionName = ClientServerConst.messageTypeToString(type);
			setActionMsg(actionName);
		}

		// getCatalogs (40) and getSchemas (44) carry no name patterns
		if (type != ClientServerConst.META_DATA_GET_CATALOGS &&
			type != ClientServerConst.META_DATA_GET_SCHEMAS) {
			catalog = m_receiveStream.readString();
			schema = m_receiveStream.readString();
			table = m_receiveStream.readString();
		}

		switch (type) {
		case ClientServerConst.META_DATA_GET_CATALOGS: // getCatalogs
			resultSet = TableMetaData.getCatalogsResultSet(m_connection);
			break;
		case ClientServerConst.META_DATA_GET_COLUMNS: { // getColumns
			String colPat = m_receiveStream.readString();
			resultSet = TableMetaData.getColumnsResultSet(m_connection, catalog, schema,
														  table, colPat);
			break;
		}

		case ClientServerConst.META_DATA_GET_INDEX: { // getIndexInfo
			boolean unique = m_receiveStream.readBoolean();
			boolean approx = m_receiveStream.readBoolean();

			resultSet = TableMetaData.getIndexResultSet(m_connection, catalog, schema,
														table, unique, approx);
			break;
		}

		case ClientServerConst.META_DATA_GET_KEY: // getPrimaryKeys
			resultSet = TableMetaData.getPrimaryKeysResultSet(m_connection, catalog, schema,
															  table);
			break;
		case ClientServerConst.META_DATA_GET_SCHEMAS: // getSchemas
			resultSet = TableMetaData.getSchemasResultSet(m_connection);
			break;
		case ClientServerConst.META_DATA_GET_TABLES: { // getTables
			String[] types = m_receiveStream.readStringArray();
			resultSet = TableMetaData.getTablesResultSet(m_connection, catalog, schema, table,
														 types);
			break;
		}
		}

		PrepStmtHandler prepstmt = new PrepStmtHandler(m_connection, resultSet, actionName);
		// Registered before anything is sent, so the reference in the reply is already valid for
		// later fetch and close requests.
		long ref = insertIntoObjectMap(prepstmt);

		m_sendStream.sendPrepStmt(ref, resultSet.getResultSize());

		// The cursor is moved onto the first row before the row list is sent; an empty result
		// sends only the reference and a size of 0.
		if (resultSet.getResultSize() > 0) {
			resultSet.next();
			m_sendStream.sendRowList(resultSet);
		}
	}

	/**
	 * Reads the statement reference, then the parameter row. Execution errors are answered here
	 * and the method returns, so handleStatement's own error reply is not reached. A query replies
	 * with size and rows; execute and executeUpdate reply with an integer update count.
	 */
	private void executePrepareStatement(int msgType, String actionName) throws IOException,
																						 SQLException {
		// A null context leaves the action message to the branch below, which adds the statement's
		// SQL text.
		PrepStmtHandler pstmt = getPreparedStmt(null);

		if (m_isActionMsg) {
			setActionMsg(actionName + STATEMENT_PREFIX + m_currObjectRef.toString() + ": "
						 + pstmt.getTruncatedSQL());
		}

		// The parameter row is read before the try block, so a read failure reaches
		// handleStatement instead of the handlers here.
		Row parameters = m_receiveStream.readRow();

		ResultSetImpl resultSet = null;
		int updateCount = 0;

		try {
			switch (msgType) {
			case ClientServerConst.EXECUTE_STMT: // execute
				pstmt.execute(parameters);
				// execute replies with the current update count even when the statement produced a
				// result set; the client obtains that result set with a separate getResultSet
				// request.
				updateCount = pstmt.getCurrentUpdateCount();
				break;
			case ClientServerConst.EXECUTE_QUERY: // executeQuery
				resultSet = pstmt.executeQuery(parameters);
				break;
			case ClientServerConst.EXECUTE_UPDATE: // executeUpdate
				updateCount = pstmt.executeUpdate(parameters);
				break;
			}
		} catch (SQLException sqlex) {
			handleSQLException(sqlex, true);
			return;
		} catch (IOException ioe) {
			handleFileIOException(ioe, true);
			return;
		}

		if (msgType == ClientServerConst.EXECUTE_QUERY)
			sendResultSet(resultSet);
		else
			m_sendStream.sendInteger(updateCount);
	}

	/**
	 * Always reads the next long from the stream as the reference and stores it in
	 * m_currObjectRef. A missing entry, or a savepoint under that reference, raises
	 * RC_UNKNOWN_OBJECT.
	 */
	private PrepStmtHandler getPreparedStmt(String callerCtx) throws IOException, SQLException {

		m_currObjectRef = new Long(m_receiveStream.readLong());

		if (m_isActionMsg && callerCtx != null)
			setActionMsg(callerCtx + STATEMENT_PREFIX + m_currObjectRef);

		Object val = m_databaseObjMap.get(m_currObjectRef);

		if (val == null || !(val instanceof PrepStmtHandler))
			throw ErrorMsg.newSQLException("Undefined statement", ErrorMsg.RC_UNKNOWN_OBJECT);

		return (PrepStmtHandler) val;
	}

	/**
	 * Fails with RC_UNKNOWN_OBJECT when the referenced statement currently has no result set.
	 */
	private ResultSetImpl getResultSet(String ctxMsg) throws IOException, SQLException {

		ResultSetImpl rs = getPreparedStmt(ctxMsg).getCurrentResultSet();

		if (rs == null)
			throw ErrorMsg.newSQLException("Undefined result set", ErrorMsg.RC_UNKNOWN_OBJECT);

		return rs;
	}

	/**
	 * Same lookup as getPreparedStmt but for savepoints; a statement under the reference counts as
	 * unknown.
	 */
	private SavepointImpl getSavepoint(String callerCtx) throws IOException, SQLException {
		m_currObjectRef = new Long(m_receiveStream.readLong());

		if (m_isActionMsg && callerCtx != null)
			setActionMsg(callerCtx + SAVEPOINT_PREFIX + m_currObjectRef);

		Object val = m_databaseObjMap.get(m_currObjectRef);

		if (val == null || !(val instanceof SavepointImpl))
			throw ErrorMsg.newSQLException("Unknown Savepoint", ErrorMsg.RC_UNKNOWN_OBJECT);

		return (SavepointImpl) val;
	}

	/**
	 * Builds "<time> Connection-3, <user>: msg"; the user part appears only after a successful
	 * connect.
	 */
	String getThreadPrefixLine(String msg) {

		String prefix = m_cons.getTime() + " " + super.getName();

		if (m_connectedUser != null)
			prefix += ", " + m_connectedUser;

		return prefix + ": " + msg;
	}

	/**
	 * Error replies for file IO problems always carry RC_FILE_IO_ERROR, whatever the exception.
	 */
	private void handleFileIOException(IOException ioe, boolean sendError) throws IOException {

		DatabaseCatalog dbCat = m_dbServer.getCatalog();

		if (dbCat.isVerboseSQLException())
			println("*** " + ioe.getMessage());

		if (dbCat.isVerboseSQLStackTrace())
			m_cons.writeStackTrace(ioe);

		if (sendError)
			m_sendStream.sendError(ioe.getMessage(), ErrorMsg.RC_FILE_IO_ERROR);
	}

	/**
	 * The reply carries the exception's own message and vendor error code, so the client sees the
	 * code set where the SQLException was created.
	 */
	private void handleSQLException(SQLException sqlex, boolean sendError) throws IOException {
		DatabaseCatalog dbCat = m_dbServer.getCatalog();

		if (dbCat.isVerboseSQLException())
			println("*** " + sqlex.getErrorCode() + ": " + sqlex.getMessage());

		if (dbCat.isVerboseSQLStackTrace())
			m_cons.writeStackTrace(sqlex);

		if (sendError)
			m_sendStream.sendError(sqlex.getMessage(), sqlex.getErrorCode());
	}

	/**
	 * Handles exactly one request per call. Requests that get no reply on success (addBatch,
	 * clearBatch, closes, setMaxRows, isolation level, release) set sendError to false, so their
	 * failures are only logged and the client receives no reply it does not expect.
	 */
	private void handleStatement() throws IOException {

		boolean sendError = true;
		boolean problemCase = false;

		try {
			int type = m_receiveStream.nextMessage();

			// Check if Fatal Error occurred in another connection
			m_dbServer.getCatalog().checkFatalError();

			switch (type) {
			case ClientServerConst.ADDITIONAL_CONNECTIONS: // add connections
				addAdditionalConnections();
				break;
			case ClientServerConst.ADD_BATCH: // addBatch
				sendError = false;
				getPreparedStmt("addBatch").addBatch(m_receiveStream.readRow());
				break;
			case ClientServerConst.CLEAR_BATCH: // clearBatch
				sendError = false;
				getPreparedStmt("clearBatch").clearBatch();
				break;
			case ClientServerConst.PREPARED_STMT_CLOSE: // close prepared statement
				sendError = false;
				closePreparedStmt();
				break;
			case ClientServerConst.RESULT_CLOSE: // close result set
				sendError = false;
				getPreparedStmt("closeResultSet").closeResultSet();
				break;
			case ClientServerConst.COMMIT: // commit
				setActionMsg("commit");
				m_connection.commit();
				m_sendStream.sendOK();
				break;
			case ClientServerConst.RELEASE_CONNECTION: // disconnect
				setActionMsg("release");
				sendError = false;
				// skipInterrupt is true because this is the connection's own thread; setting the
				// flag is enough for run's loop to end and call release.
				pleaseStop(true);
				break;
			case ClientServerConst.EXECUTE_STMT:
			case ClientServerConst.EXECUTE_QUERY:
			case ClientServerConst.EXECUTE_UPDATE:
				executePrepareStatement(type, type == ClientServerConst.EXECUTE_STMT ? "execute"
										: type == ClientServerConst.EXECUTE_QUERY ? "executeQuery"
										: "executeUpdate");
				break;
			case ClientServerConst.EXECUTE_BATCH: // executeBatch
				m_sendStream.sendBatchResult(getPreparedStmt("executeBatch").executeBatch());
				break;
			case ClientServerConst.RESULT_ABSOLUTE: {
				ResultSetImpl resultSet = getResultSet("fetchAbsolute");

				resultSet.absolute(m_receiveStream.readInt());
				m_sendStream.sendRowList(resultSet);
				break;
			}
			case ClientServerConst.RESULT_FIRST: {
				ResultSetImpl resultSet = getResultSet("fetchFirst");

				resultSet.first();
				m_sendStream.sendRowList(resultSet);
				break;
			}
			case ClientServerConst.RESULT_LAST: {
				ResultSetImpl resultSet = getResultSet("fetchLast");

				resultSet.last();
				m_sendStream.sendRowList(resultSet);
				break;
			}
			case ClientServerConst.RESULT_NEXT: {
				ResultSetImpl resultSet = getResultSet("fetchNext");
				resultSet.next();
				m_sendStream.sendRowList(resultSet);
				break;
			}
			case ClientServerConst.META_DATA_GET_CATALOGS:
			case ClientServerConst.META_DATA_GET_COLUMNS:
			case ClientServerConst.META_DATA_GET_INDEX:
			case ClientServerConst.META_DATA_GET_KEY:
			case ClientServerConst.META_DATA_GET_SCHEMAS:
			case ClientServerConst.META_DATA_GET_TABLES:
				// database meta data requests
				createMetaDataResult(type);
				break;
			case ClientServerConst.GET_RESULT_SET: // getResultSet
				sendResultSet(getPreparedStmt("getResultSet").getCurrentResultSet());
				break;
			case ClientServerConst.RESULT_GET_META_DATA: // getResultSetMetaData
				sendResultSetMetaData();
				break;
			case ClientServerConst.GET_ISOLATION_LEVEL:
				setActionMsg("getTransactionIsolation");
				m_sendStream.sendInteger(m_connection.getTransactionIsolation());
				break;
			case ClientServerConst.META_DATA_GET_VERSION:
				setActionMsg("getDatabaseVersion");
				sendMetaDataVersions();
				break;
			case ClientServerConst.PREPARE_STMT: { // prepare
				prepareStatement();
				break;
			}
			case ClientServerConst.ROLLBACK:
				setActionMsg("rollback");
				m_connection.rollback();
				m_sendStream.sendOK();
				break;
			case ClientServerConst.ROLLBACK_SAVEPOINT: // rollback to savepoint
				// The trailing space in the context yields messages such as "rollbackSavepoint
				// svpt-5".
				m_connection.rollback(getSavepoint("rollbackSavepoint "));
				m_sendStream.sendOK();
				break;
			case ClientServerConst.SET_AUTO_COMMIT: {
				boolean autoCommit = m_receiveStream.readBoolean();

				setActionMsg("setAutoCommit: " + autoCommit);
				m_connection.setAutoCommit(autoCommit);
				m_sendStream.sendOK();
				break;
			}
			case ClientServerConst.SET_MAX_ROWS: // setMaxRows
				sendError = false;
				getPreparedStmt("setMaxRows").setMaxRows(m_receiveStream.readInt());
				break;
			case ClientServerConst.SET_SAVEPOINT: { // setSavepoint
				setSavepoint();
				break;
			}
			case ClientServerConst.SET_ISOLATION_LEVEL:
				setActionMsg("setTransactionIsolation");
				sendError = false;
				m_connection.setTransactionIsolation(m_receiveStream.readInt());
				break;
			case ClientServerConst.RELEASE_SAVEPOINT: // releaseSavepoint
				releaseSavepoint();
				m_sendStream.sendOK();
				break;
			case ClientServerConst.META_DATA_USES_FILES:
				setActionMsg("usesFiles");
				// True only when the catalog has a database folder name.
				m_sendStream.sendBoolean(m_dbServer.getCatalog().getDatabaseFolderName() != null);
				break;
			// Unknown message types become a SQLException with RC_CONNECTION_ERROR, which is sent
			// to the client like any other SQL error.
			default:
				setActionMsg("running");
				throw ErrorMsg.newSQLException("Invalid message type: "
											   + ClientServerConst.messageTypeToString(type),
											   ErrorMsg.RC_CONNECTION_ERROR);
			}
		} catch (SQLException sqlex) {
			handleSQLException(sqlex, sendError);
		} catch (Exception ex) {
			DatabaseCatalog dbCat = m_dbServer.getCatalog();

			if (dbCat.isVerboseException()) {
				println("*** " + ex.toString());

				if (dbCat.isVerboseStackTrace())
					m_cons.writeStackTrace(ex);
			}
			if (sendError)
				m_sendStream.sendError("MinDB server error: " + ex.toString(), ErrorMsg.RC_SYSTEM_ERROR);
		} catch (Error err) {
			((Catalog) m_dbServer.getCatalog()).m_fatalError = err;
			problemCase = true;
			throw err;
		} finally {
			// Resets the message to "command wait" so printState shows the thread as idle between
			// requests.
			if (!problemCase)
				setActionMsg("command wait");
		}
	}

	/**
	 * Pre-increments the counter: with the counter at 4, the object is stored and returned under
	 * reference 5.
	 */
	private long insertIntoObjectMap(Object obj) {

		m_databaseObjRefCounter++;
		m_databaseObjMap.put(new Long(m_databaseObjRefCounter), obj);

		return m_databaseObjRefCounter;
	}

	/**
	 * The latency is in seconds: 3 sleeps 3000 ms. The current message is saved first and restored
	 * after waking, with the sleep prefix shown meanwhile.
	 */
	public void performSleep(int latency) throws InterruptedException {
		String m_action = m_actionMsg;

		if (m_isActionMsg)
			setActionMsg("sleeping " + latency + " sec; " + m_actionMsg);

		Thread.sleep(latency * 1000);
		setActionMsg(m_action);
	}

	/**
	 * Only the first call acts, thanks to the flag and synchronization. From another thread,
	 * interrupt plus closing the socket breaks a pending read, so run leaves its loop through an
	 * exception.
	 */
	public synchronized void pleaseStop(boolean skipInterrupt) {

		if (!m_stopFlag) {
			m_stopFlag = true;

			if (!skipInterrupt) {
				interrupt();

				// Closing the socket ends a blocking read, which an interrupt does not.
				try {
					m_socket.close();
				} catch (IOException e) {
					if (m_dbServer.getCatalog().isVerboseException())
						println("close socket:" + e.toString());
				}
			}
		}
	}

	/**
	 * The reference is reserved before the handler is built; if construction throws, that number
	 * is used up and never stored. The reply carries the reference and the statement's highest
	 * parameter count.
	 */
	private void prepareStatement() throws IOException, SQLException {

		String stmt = m_receiveStream.readString();
		String truncSQL = null;
		m_databaseObjRefCounter++;

		long statementRef = m_databaseObjRefCounter;

		if (m_isActionMsg) {
			// The display text is the first 50 characters, cut again at the first line separator:
			// "SELECT a" + separator + "FROM t" shows as "SELECT a".
			truncSQL = (stmt.length() > SQL_DISPLAY_LEN ? stmt.substring(0, SQL_DISPLAY_LEN) : stmt);

			int idx = truncSQL.indexOf(Console.LINE_SEP);

			// idx is inside the first 50 characters, so cutting stmt gives the same text as
			// cutting truncSQL.
			if (idx >= 0)
				truncSQL = stmt.substring(0, idx);

			setActionMsg("prepare" + STATEMENT_PREFIX + statementRef + ": " + truncSQL);
		}

		PrepStmtHandler pstmt = new PrepStmtHandler(m_connection, stmt, truncSQL);
		m_databaseObjMap.put(new Long(m_databaseObjRefCounter), pstmt);
		m_sendStream.sendPrepStmt(statementRef, pstmt.getMaxParam());
	}

	private void println(String string) {
		m_cons.writeLine(getThreadPrefixLine(string));
	}

	/**
	 * Copies m_connection into a local because release may set the field to null while this
	 * unsynchronized method runs.
	 */
	void printState() {
		String waitMsg = null;
		ConnectionHandle connection = m_connection;

		if (connection != null)
			waitMsg = connection.getWaitMessage();

		if (waitMsg == null)
			m_cons.writeLine("   " + getThreadPrefixLine(m_actionMsg));
		else
			m_cons.writeLine("   " + getThreadPrefixLine(waitMsg + "; " + m_actionMsg));
	}

	/**
	 * Closes the connection, then every prepared statement handler, clears the map, and closes the
	 * socket last. A SQLException during the first part is only logged, and the socket is closed
	 * regardless.
	 */
	synchronized void release() {
		try {
			if (m_connection != null) {
				m_connection.close();
				m_connection = null;
			}

			Iterator enum1 = m_databaseObjMap.values().iterator();

			while (enum1.hasNext()) {
				Object obj = enum1.next();

				if (obj instanceof PrepStmtHandler)
					((PrepStmtHandler) obj).close();
			}

			m_databaseObjMap.clear();
		} catch (SQLException sqlex) {
			if (m_dbServer.getCatalog().isVerboseSQLException())
				println("release:" + sqlex.toString());
		}
		try {
			m_socket.close();
		} catch (IOException e) {
			if (m_dbServer.getCatalog().isVerboseException())
				println("close socket:" + e.toString());
		}
		m_actionMsg = "released";

		if (m_dbServer.getCatalog().isVerboseConnect()) {
			println(m_actionMsg);
			m_cons.flush();
		}
	}

	/**
	 * The map entry is removed only after the connection has released the savepoint without error.
	 */
	private synchronized void releaseSavepoint() throws IOException, SQLException {
		SavepointImpl svpt = getSavepoint("releaseSavepoint ");

		m_connection.releaseSavepoint(svpt);
		m_databaseObjMap.remove(m_currObjectRef);
		m_currObjectRef = null;
	}

	/**
	 * Any Exception, including the SocketException caused by pleaseStop closing the socket, is
	 * logged and followed by release and removeServerThread; an Error is stored as fatal and
	 * rethrown, skipping both.
	 */
	public void run() {
		try {
			if (connect()) {
				while (!m_stopFlag)
					handleStatement();
			}
		} catch (SocketException se) {
			// We dont close the socket here, because that is
			// done by the release method.
			if (m_dbServer.getCatalog().isVerboseException())
				println(se.getMessage());
		} catch (Exception ex) {
			if (m_dbServer.getCatalog().isVerboseException()) {
				println("*** " + ex.getMessage());

				if (m_dbServer.getCatalog().isVerboseStackTrace())
					m_cons.writeStackTrace(ex);
			}
		} catch (Error err) {
			((Catalog) m_dbServer.getCatalog()).m_fatalError = err;
			throw err;
		}

		release();

		m_dbServer.removeServerThread();

	}

	/**
	 * Fills the four column slots by their protocol index constants and sends them as one row.
	 */
	private void sendMetaDataVersions() throws IOException, SQLException {
		DatabaseMetaData metaData = m_connection.getMetaData();

		Row versionInfo = new Row(2, 4);

		versionInfo.setNumericCol(ClientServerConst.COLUMN_MAJOR_VERSION, metaData.getDatabaseMajorVersion());
		versionInfo.setNumericCol(ClientServerConst.COLUMN_MINOR_VERSION, metaData.getDatabaseMinorVersion());
		versionInfo.setCharCol(ClientServerConst.COLUMN_PRODUCT_NAME, metaData.getDatabaseProductName());
		versionInfo.setCharCol(ClientServerConst.COLUMN_PRODUCT_VERSION, metaData.getDatabaseProductVersion());
		m_sendStream.sendRow(versionInfo);
	}

	/**
	 * An empty result sends only the size 0; a positive size moves onto the first row and then
	 * sends the row list.
	 */
	private void sendResultSet(ResultSetImpl resultSet) throws IOException, SQLException {
		if (resultSet == null) {
			// -2 signals that no result set is available
			m_sendStream.sendInteger(ClientServerConst.SIZE_UNDEF_RESULT);
			return;
		}

		int size = resultSet.getResultSize();
		m_sendStream.sendInteger(size);

		if (size > 0) {
			resultSet.next();
			m_sendStream.sendRowList(resultSet);
		}
	}

	/**
	 * The reply holds schema, table identifier and column description lists of the statement's
	 * current result set.
	 */
	private void sendResultSetMetaData() throws IOException, SQLException {
		ResultSetImpl resultSet = getResultSet("getResultSetMetaData");

		m_sendStream.sendResultMetaData(resultSet.getSchemaList(),
										resultSet.getTabIdentifierList(),
										resultSet.getColumnDescList());
	}

	/**
	 * The message is always stored for printState, but printed immediately only for the verbose
	 * user.
	 */
	private void setActionMsg(String msg) {
		m_actionMsg = msg;

		if (m_isVerboseUser)
			println(m_actionMsg);
	}

	/**
	 * The savepoint name is built from the reference: reference 7 creates "svpt-7", and only the
	 * reference is sent back.
	 */
	private void setSavepoint() throws IOException, SQLException {
		m_databaseObjRefCounter++;
		long generatedRef = m_databaseObjRefCounter;

		if (m_isActionMsg)
			setActionMsg("setSavepoint " + SAVEPOINT_PREFIX + generatedRef);

		m_databaseObjMap.put(new Long(generatedRef),
							 m_connection.setSavepoint(SAVEPOINT_PREFIX + generatedRef));
		m_sendStream.sendLong(generatedRef);
	}
}
