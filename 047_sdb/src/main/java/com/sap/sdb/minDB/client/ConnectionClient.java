package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.common.AnyConnectionImpl;
import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * This class implements a client connection of the MinDB JDBC driver.
 * To open a connection to the database, the getConnection
 * method of the java.sql.DriverManager is used.
 *
 */
public class ConnectionClient
    extends AnyConnectionImpl
{
    /** auto commit flag */
    private boolean m_autoCommit = true;
    /** socket variable */
    private Socket m_socket;
    /** communication infrastructure */
    private ReceiveFromServerStream m_receiveStream;
    /** communication infrastructure */
    private SendToServerStream m_sendStream;
    /** verbose mode indicator */
    private boolean m_verbose = false;
    /** savepoint counter */
    private int m_counter = 0;

    /**
     * Trace output target. close() and closeAfterShutdown() both close it.
     */
    private Console m_console = new Console();

    private final static String STANDARD_OUTPUT = "SYSTEM.OUT";
    private final static String TRACE_OPTION = "TRACE=";
    private final static String TRACE_LIMIT_OPTION = "TRACELIMIT=";
    /**
    * closes this connection
    * @throws SQLException if closing the connection fails
    */
    public synchronized void close()
        throws SQLException
    {
        // Closing twice is a no-op, because isClosed() is true once m_socket is null.
        if ( isClosed() ) {
            return;
        }
        // The server is told first, while the socket is still open. A failure here must not stop
        // the local cleanup below.
        try {
            m_sendStream.send( 2);
            // ignore the result
        } catch ( SQLException e ) {
            // nothing to do
        }
        try {
            m_socket.close();
        } catch ( IOException e ) {
            // nothing to do
        }
        super.close();
        // Nulling m_socket is what marks the connection closed for isClosed().
        m_socket = null;
        m_sendStream = null;
        m_receiveStream = null;
        m_console.close();
    }

   /**
    * gets called when explicit commiting in manual commit mode
    * @throws SQLException if no connection is currently open or communication with
    * the server causes any I/O errors are detected
    */
    public synchronized void commit()
    throws SQLException
    {
        m_sendStream.send( 3);
        m_receiveStream.receiveOK();
        // In trace mode the console is flushed at each transaction end, so the trace is complete
        // up to the last commit.
        if ( m_verbose ) {
            m_console.flush();
        }
    }
   
    /**
     * returns the current auto commit mode
     * @return flag indicating if auto commit mode is on
     */
    public boolean getAutoCommit()
        throws SQLException
    {
        return m_autoCommit;
    }
   
    /**
     * <code>getMetaData</code> returns the meta data object for the
     * database system instance.
     * @return the meta data object
	 * @throws SQLException no database connection
     */
    public DatabaseMetaData getMetaData()
    	throws SQLException
    {
        return new MetaDataClient( this);
    }
   
   /**
    * returns the current transaction isolation level
	* @throws SQLException no database connection
    * @return current transaction isolation level
    */
    public synchronized int getTransactionIsolation()
    	throws SQLException
    {
        m_sendStream.send( 5);
        return m_receiveStream.receiveInteger();
    }
    
    /**
     * <code>isClosed</code> tests if this connection is closed.
     * @return true if this connection is closed otherwise false
	 * @throws SQLException no database connection
     */
    public boolean isClosed()
    	throws SQLException
    {
        return (m_socket == null);
    }
    
    /**
     * <code>releaseSavepoint</code> releases the given savepoint.
     * @param savepoint the savepoint to release
     * @throws SQLException if the savepoint is invalid
     */
    public void releaseSavepoint (Savepoint savepoint)
    	throws SQLException
    {
        // The server reference, not the client-side id, identifies the savepoint. A savepoint not
        // created by this driver fails the cast.
        m_sendStream.sendLong( 10,
                               ((SavepointClient)savepoint).getSavepointRef());
        m_receiveStream.receiveOK();
    }

    /**
    * gets called when explicit rollback in manual commit mode
    * @throws SQLException if communication with
    * the server causes any I/O errors are detected
    */
    public synchronized void rollback()
        throws SQLException
    {
        // Rolling back a closed connection is ignored rather than raising an error.
        if ( isClosed() ) {
            return;
        }
        m_sendStream.send( 4);
        m_receiveStream.receiveOK();
        if ( m_verbose ) {
            m_console.flush();
        }
    }
   
    /**
     * <code>rollback</code> rolls back the current transaction to the specified savepoint.
     * @param savepoint a savepoint of the current transaction
     * @throws SQLException if the savepoint is invalid
     */
    public void rollback ( Savepoint savepoint)
    	throws SQLException
    {
        m_sendStream.sendLong( 9,
                               ((SavepointClient)savepoint).getSavepointRef());
        m_receiveStream.receiveOK();
    }
   
    /**
     * sets the auto commit flag.
     * @param autoCommit flag indicating whether in auto commit mode
     */
    public void setAutoCommit( boolean autoCommit)
        throws SQLException
    {
        // The server is contacted only when the mode actually changes. The flag is updated only
        // after the server confirms, so a failure leaves the old mode in place.
        if ( autoCommit != m_autoCommit ) {
            m_sendStream.sendBoolean( 7, autoCommit);
            m_receiveStream.receiveOK();
            m_autoCommit = autoCommit;
        }
    }

    /**
     * sets a savepoint in the current transaction.
     * @return the set unnamed savepoint
	 * @throws SQLException no database connection
     */
    public synchronized Savepoint setSavepoint ()
    	throws SQLException
    {
        return setSavepoint(null);
    }
    
    /**
     * sets a savepoint in the current transaction.
     * @param name savepoint name
     * @return the set named savepoint
     */
    public synchronized Savepoint setSavepoint ( String name)
    	throws SQLException
    {
        // The server reference read here is what rollback and release send back later.
        getSendStream().send( 8);
        long ref = getReceiveStream().receiveLong();
        // The client-side id wraps from Integer.MAX_VALUE back to 1, so it stays positive and
        // never becomes 0.
        if ( m_counter < Integer.MAX_VALUE ) {
            m_counter++;
        } else {
            m_counter = 1;
        }
        return new SavepointClient( ref, m_counter, name);
    }
    
    /**
     * sets the transaction isolation level
     * @param transactionIsolationLevel new transaction mode
	 * @throws SQLException no database connection
     */
    public void setTransactionIsolation( int transactionIsolationLevel)
    	throws SQLException
    {
        m_sendStream.sendInteger( 6,
                                  transactionIsolationLevel);
    }
    /**
     * <code>ConnectionClient</code> constructs a connection to the DB server that
     * is reachable at the given url.
     * @param driver the driver implementing this connection
     * @param url URL for locating the DB server
     * @param user user name for server login
     * @param pwd password for server login
     * @throws SQLException if connection establishment fails
     */
    public ConnectionClient( AnyDriverImpl driver, String url, String user, String pwd)
        throws SQLException
    {
        super( driver, url, user);
        try {
            int prefixLen = "jdbc:MinDB://".length();
            int portPos = url.indexOf(":", prefixLen);
            int optionPos = url.indexOf("?", prefixLen);
            // A colon after the '?' belongs to an option value, not to the host, so it is not
            // taken as the port separator.
            if ((optionPos >= 0) && (portPos > optionPos)) {
                portPos = -1;
            }
            int serverEndPos = (portPos >= 0 ) ? portPos : (optionPos >= 0) ? optionPos : url.length();
            String server = (prefixLen < serverEndPos) ? url.substring(prefixLen, serverEndPos) : "localhost";
            int port = 7205; // default port
            // A non-numeric port throws NumberFormatException, which the catch below turns into a
            // connection error.
            if (portPos > 0) {
                String portValue = (optionPos >= 0) ? url.substring(portPos + 1, optionPos)
                                                  : url.substring(portPos + 1);
                port = Integer.parseInt(portValue);
            }
            if (optionPos >= 0) {
                // Option names match case-insensitively because the search runs on an upper-cased
                // copy. The value is cut from the original URL, so the file name keeps its case,
                // and it runs to the next '&' or the end.
                int tracePos = url.toUpperCase().indexOf(TRACE_OPTION, optionPos);
                if ( tracePos >=0 ) {
                    int traceFileEndPos = url.indexOf("&", tracePos + TRACE_OPTION.length() );
                    if ( traceFileEndPos < 0 ) {
                        traceFileEndPos = url.length();
                    }
                    String outputFileName = url.substring( tracePos + TRACE_OPTION.length(), traceFileEndPos );
                    // SYSTEM.OUT, in any case, keeps the trace on the console instead of a file.
                    // Tracing is switched on either way.
                    if ( ! outputFileName.equalsIgnoreCase(STANDARD_OUTPUT)) {
                        m_console.openOutputFile( outputFileName );
                        m_console.setDisplay( false ); // no output to system.out
                    }
                    m_verbose = true;
                }
                int tracePosLimit = url.toUpperCase().indexOf(TRACE_LIMIT_OPTION, optionPos);
                if ( tracePosLimit >=0 ) {
                    int limitEndPos = url.indexOf("&", tracePosLimit + TRACE_LIMIT_OPTION.length() );
                    if ( limitEndPos < 0 ) {
                        limitEndPos = url.length();
                    }
                    String limitValue = url.substring( tracePosLimit + TRACE_LIMIT_OPTION.length(), limitEndPos );
                    // A non-numeric limit also ends up as a connection error.
                    long limit = Long.parseLong( limitValue );
                    m_console.setFileLimit( limit );
                }
            }
            m_socket = new Socket(server, port);
            // Disables Nagle's algorithm, so each small request goes out at once instead of being
            // held back.
            m_socket.setTcpNoDelay(true);
            InputStream inputStream = m_socket.getInputStream();
            m_receiveStream = new ReceiveFromServerStream( inputStream,
                                                           m_console,
                                                           m_verbose);
            m_sendStream = new SendToServerStream( m_socket.getOutputStream(),
                                                   m_console,
                                                   m_verbose);
            // The login handshake must succeed before the constructor returns. Any failure here or
            // above is rethrown as one connection error.
            m_sendStream.sendConnect(url, user, pwd);
            m_receiveStream.receiveOK();
        } catch (Exception e) {
            if ( m_socket != null ) {
                try {
                    m_socket.close();
                } catch ( IOException ioe ) {
                    // nothing to do
                }
            }
            m_console.close();
            throw ErrorMsg.connectionError(e);
        }
    }
   
    /**
     * <code>closeAfterShutdown</code> closes the connection after the server has
     * gone down because of a shutdown command.
     * @throws SQLException if closing the connection fails
     */
    public synchronized void closeAfterShutdown()
        throws SQLException
    {
        if ( isClosed() ) {
            return;
        }
        try {
            // No request is sent here, because the server has already dropped the connection.
            m_socket.close();
        } catch ( IOException e ) {
            // nothing to do
        }
        super.close();
        m_socket = null;
        m_sendStream = null;
        m_receiveStream = null;
        m_console.close();
    }
   
    /**
     * <code>getReceiveStream</code> returns the receive stream.
     * @return the receive stream
     */
    ReceiveFromServerStream getReceiveStream()
        throws SQLException
    {
        return m_receiveStream;
    }
   
    /**
     * <code>getSendStream</code> returns the send stream.
     * @return the send stream
     */
    SendToServerStream getSendStream()
        throws SQLException
    {
        return m_sendStream;
    }
   
    /**
     * <code>isVerbose</code> returns the verbose flag.
     * @return true if protocol is printed to console otherwise false
     */
    boolean isVerbose()
    {
        return m_verbose;
    }
   
    /**
     * <code>supportsBatchUpdates</code> tells whether the MinDB DB
     * supports transferring of single SQL operations in a combined way.
     * @return true always for MinDB
     */
    public boolean supportsBatchUpdates()
    {
        return true;
    }
   
} // ConnectionClient
