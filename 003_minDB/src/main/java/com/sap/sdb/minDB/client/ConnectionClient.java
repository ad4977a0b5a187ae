/*
 * A JDBC connection that talks to a database server over one TCP socket. The constructor reads
 * host, port and trace options from the URL, opens the socket, wraps its streams in a send stream
 * and a receive stream, and does a connect handshake. Request methods send one command and usually
 * read the reply before returning. They lock this object, as MetaDataClient and PreparedStmtClient
 * do, so each request stays paired with its own reply across threads. Closing sets the socket and
 * stream fields to null: isClosed tests the socket, and the stream accessors throw once the
 * streams are gone.
 */
package com.sap.sdb.minDB.client;

import com.sap.sdb.minDB.clientServer.ClientServerConst;
import com.sap.sdb.minDB.common.AnyConnectionImpl;
import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;
import com.sap.sdb.minDB.util.Options;

import java.io.InputStream;
import java.net.Socket;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.Properties;
import java.util.StringTokenizer;

public class ConnectionClient extends AnyConnectionImpl {
   public synchronized void close() throws SQLException {
      // A second close, or a close after a shutdown, returns without error.
      if ( m_sendStream == null || isClosed() )
         return;
      // The release request is best effort, and a send failure is swallowed.
      try {
         m_sendStream.send( ClientServerConst.RELEASE_CONNECTION );
      } catch ( SQLException se ) {}
      // m_socket is still set here, so closeAfterShutdown does the local cleanup.
      closeAfterShutdown();
   }

   public synchronized void commit() throws SQLException {
      getSendStream().send( ClientServerConst.COMMIT );
      // The trace is flushed only after the server's acknowledgement, so it holds the complete
      // exchange.
      m_receiveStream.receiveOK();
      if ( m_trace != null ) m_trace.flush();
   }

   public boolean getAutoCommit() throws SQLException {
      // Answered from the cached flag with no round trip; the flag starts true and only
      // setAutoCommit changes it.
      return m_autoCommit;
   }

   public DatabaseMetaData getMetaData() throws SQLException {
      return new MetaDataClient( this );
   }

   public synchronized int getTransactionIsolation() throws SQLException {
      getSendStream().send( ClientServerConst.GET_ISOLATION_LEVEL );
      // The level is not cached, so each call is a round trip.
      return m_receiveStream.receiveInteger();
   }

   public boolean isClosed() throws SQLException {
      // The closed state depends only on m_socket, which the constructor sets and
      // closeAfterShutdown clears.
      return m_socket == null;
   }

   public synchronized void releaseSavepoint( Savepoint savepoint ) throws SQLException {
      // The cast accepts only savepoints made by setSavepoint here; only the server reference is
      // sent.
      getSendStream().sendLong( ClientServerConst.RELEASE_SAVEPOINT, ((SavepointClient)savepoint).getSavepointRef() );
      m_receiveStream.receiveOK();
   }

   public synchronized void rollback() throws SQLException {
      // Unlike commit, which throws from getSendStream, rollback on a closed connection silently
      // does nothing.
      if ( m_sendStream == null || isClosed() )
         return;
      m_sendStream.send( ClientServerConst.ROLLBACK );
      m_receiveStream.receiveOK();
      if ( m_trace != null ) m_trace.flush();
   }

   public synchronized void rollback( Savepoint savepoint ) throws SQLException {
      getSendStream().sendLong( ClientServerConst.ROLLBACK_SAVEPOINT, ((SavepointClient)savepoint).getSavepointRef() );
      m_receiveStream.receiveOK();
   }

   public synchronized void setAutoCommit( boolean autoCommit ) throws SQLException {
      if ( autoCommit == m_autoCommit ) return;
      getSendStream().sendBoolean( ClientServerConst.SET_AUTO_COMMIT, autoCommit );
      m_receiveStream.receiveOK();
      // The cached flag changes only after acknowledgement, so a failed request leaves the
      // previous value.
      m_autoCommit = autoCommit;
   }

   public Savepoint setSavepoint() throws SQLException {
      return setSavepoint( null );
   }

   public synchronized Savepoint setSavepoint( String name ) throws SQLException {
      getSendStream().send( ClientServerConst.SET_SAVEPOINT );
      // The server reference is the value that releaseSavepoint and rollback send back later.
      long savepointRef = getReceiveStream().receiveLong();
      // The local counter runs 1..Integer.MAX_VALUE; after 2147483647 the next savepoint gets 1
      // again.
      if ( m_counter < Integer.MAX_VALUE ) m_counter++;
      else m_counter = 1;
      return new SavepointClient( savepointRef, m_counter, name );
   }

   public synchronized void setTransactionIsolation( int level ) throws SQLException {
      getSendStream().sendInteger( ClientServerConst.SET_ISOLATION_LEVEL, level );
   }

   public boolean supportsBatchUpdates() {
      return true;
   }

   public ConnectionClient( AnyDriverImpl driver, String url, String userName, String password ) throws SQLException {
      super( driver, url, userName );
      try {
         // The prefix itself is not checked; only its length is skipped. For a remainder
         // "db1:5000?trace=t.log" the host is db1, the port is 5000 and the options are
         // "trace=t.log".
         int protocolLen = "jdbc:MinDB://".length();
         int hostStartPos = protocolLen;
         int portDelimPos = url.indexOf( ":", hostStartPos );
         int optionsStart = url.indexOf( "?", hostStartPos );
         // A colon after '?' belongs to the options: for "db1?trace=c:x" no port is taken.
         if ( optionsStart >= 0 && portDelimPos > optionsStart )
            portDelimPos = -1;
         int hostEndPos = portDelimPos >= 0? portDelimPos : optionsStart >= 0? optionsStart : url.length();
         // An empty host, as in a remainder of ":5000", falls back to the loopback address.
         String hostName = hostStartPos < hostEndPos? url.substring( hostStartPos, hostEndPos ) : "127.0.0.1";
         int portNumber = Options.DEFAULT_MINDB_PORT; // default port number
         if ( portDelimPos > 0 ) {
            String portNumberStr = optionsStart >= 0? url.substring( portDelimPos + 1, optionsStart ) : url.substring( portDelimPos + 1 );
            // An empty or non-numeric port, as in "db1:?x", throws NumberFormatException, which
            // the catch turns into a connection error.
            portNumber = Integer.parseInt( portNumberStr );
         }
         if ( optionsStart >= 0 )
            getTraceFromURL( url.substring(optionsStart + 1) );

         m_socket = new Socket( hostName, portNumber );
         // Disables Nagle's algorithm so each small request leaves at once.
         m_socket.setTcpNoDelay( true ); // No buffering delay
         InputStream inStream = m_socket.getInputStream();
         m_receiveStream = new ReceiveFromServerStream( inStream, m_trace );
         m_sendStream = new SendToServerStream( m_socket.getOutputStream(), m_trace );
         // The handshake sends the URL, user and password and waits for OK; a rejection lands in
         // the catch below.
         m_sendStream.sendConnect( url, userName, password );
         m_receiveStream.receiveOK();
      } catch ( Exception e ) {
         // A failure in parsing, connecting or the handshake closes the socket and trace and is
         // rethrown as a connection error.
         try {
            if ( m_socket != null ) m_socket.close();
         } catch ( java.io.IOException ie ) {}
         if ( m_trace != null ) m_trace.close();
         throw ErrorMsg.connectionError( e );
      }
   }

   public synchronized void addAdditionalJDBCConnections( Properties info ) throws SQLException {
      try {
         // m_sendStream is used directly, so on a closed connection the NullPointerException is
         // wrapped as a connection error.
         m_sendStream.sendAdditionalConnections( info );
         m_receiveStream.receiveOK();
      } catch ( Exception e ) {
         throw ErrorMsg.connectionError( e );
      }
   }

   /**
    * Used after SHUTDOWN. Nothing is sent to the server; like close this closes m_trace.
    */
   public synchronized void closeAfterShutdown() throws SQLException {
      if ( m_socket == null || isClosed() )
         return;
      try {
         m_socket.close();
      } catch ( java.io.IOException ie ) {}
      // The inherited closePrepStatements runs while the stream fields still hold the closed
      // socket's streams.
      closePrepStatements();
      m_receiveStream = null;
      m_sendStream = null;
      // After this, isClosed is true and both stream accessors throw "connection broken".
      m_socket = null;
      if ( m_trace != null ) m_trace.close();
   }

   synchronized ReceiveFromServerStream getReceiveStream() throws SQLException {
      if ( m_receiveStream == null )
         throw ErrorMsg.invalidStmt( "Client/server connection broken" );
      return m_receiveStream;
   }

   /**
       * Provides access to the send stream
    */
   synchronized SendToServerStream getSendStream() throws SQLException {
      if ( m_sendStream == null )
         throw ErrorMsg.invalidStmt( "Client/server connection broken" );
      return m_sendStream;
   }

   private void getTraceFromURL( String optionsStr ) throws Exception {
      boolean traceRunning = false;
      String  traceFile = null;
      String traceSendFile = null;
      long max_trace = -1;
      // Delimiters are returned as tokens, so '=' can be checked; "trace=t.log&traceLimit=1000"
      // gives trace file t.log and limit 1000.
      StringTokenizer stringTokens = new StringTokenizer( optionsStr, URL_DELIMITER_LIST, true );
      while ( stringTokens.hasMoreTokens() ) {
         String token = stringTokens.nextToken();
         if ( token.equalsIgnoreCase( "trace" ) ) {
            traceRunning = true;
            // Both trace and traceSend turn tracing on; if a key repeats, the last value wins.
            traceFile = getURLParamValue( stringTokens, token );
         }
         else if ( token.equalsIgnoreCase( "traceLimit" ) ) {
            // A non-numeric limit throws NumberFormatException, which the constructor turns into a
            // connection error.
            max_trace = Long.parseLong( getURLParamValue( stringTokens, token ) );
         }
         else if ( token.equalsIgnoreCase( "traceSend" ) ) {
            traceRunning = true;
            traceSendFile = getURLParamValue( stringTokens, token );
         }
      }
      if ( traceRunning ) {
         m_trace = new Console( false, traceFile, traceSendFile );
         // The default of -1 means no limit; traceLimit alone does not turn tracing on.
         if ( max_trace >= 0 )
            m_trace.setFileLimit( max_trace );
      }
   }

   private String getURLParamValue( StringTokenizer stringTokens, String param ) throws Exception {
      // The token after the key must be "=" followed by a value, so "trace" at the end or
      // "trace&x" throws with the key name.
      if ( !stringTokens.hasMoreTokens() || !stringTokens.nextToken().equals( "=" ) || !stringTokens.hasMoreTokens() )
         throw new Exception("Invalid parameter: " + param );
      return stringTokens.nextToken();
   }

   private boolean m_autoCommit = true;
   private int m_counter = 0;
   /**
    * Null means closed, both before connecting and after closeAfterShutdown.
    */
   private Socket m_socket;
   private ReceiveFromServerStream m_receiveStream;
   private SendToServerStream m_sendStream;
   private Console m_trace = null;
   private final static String URL_DELIMITER_LIST = "&=";
}
// class ConnectionClient
