/*
 * Extends the connection implementation with per-connection options, sequence value tracking and
 * guards for trigger execution. The constructor first parses the query part of the URL, then an
 * optional OPTIONS.txt in the database folder, to set cache, trace, timeout and verbosity options
 * and possibly read the database folder; it then copies the verbose flags from the catalog and
 * finally initializes the base connection. While setTriggerExecution(true, ...) is in effect,
 * close, commit, rollback and setAutoCommit throw, and trigger verbosity switches on result, SQL
 * and exception tracing. Sequence values come from the catalog, and the last value per sequence
 * name is kept for currval.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.dataAccess.ConnectionImpl;
import com.sap.sdb.minDB.dataAccess.TableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.triggerInterface.TriggerConnection;
import com.sap.sdb.minDB.util.ErrorMsg;
import com.sap.sdb.minDB.util.Options;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Extension of class Connection with option fields.
 */
public class ConnectionHandle
      extends
         ConnectionImpl
      implements
      	Options,
      	TriggerConnection {
   
   // options
   
   private boolean m_verboseResult;
   
   /**
    * Copied from the catalog in the constructor; isVerboseSQL also reports true while a trigger
    * runs with trigger verbosity on.
    */
   private boolean m_verboseSQL;
   
   private boolean m_verboseSQLException;
   
   /**
    * Set only by a verboseTable token in the URL or the options file, never from the catalog.
    */
   private boolean m_verboseTable = false;
   
   private boolean m_verboseTrigger;
   
   /**
    * User type code compared against DatabaseCatalog.USER_DBA and USER_RESOURCE in the privilege
    * checks.
    */
   private int m_userType;

    /**
    * true, when trigger execution is running
    */
   private boolean m_isTriggerExecution = false;

    /**
     * Built on the first getMetaData call and reused afterwards.
     */
    private DatabaseMetaData m_metaData = null;

    /**
     * Maps a sequence TableName, with its schema already defaulted to the user name, to the last
     * Long returned by nextval on this connection.
     */
    private Hashtable m_sequenceCurrvalMap = new Hashtable();
   
   static final int APPL_QUERY_HANDLER = 0;
   
   static final int APPL_STMT_HANDLER = 1;
   
   static final int APPL_UPDATE_HANDLER = 2;

   /**
    * Delimiter characters for CommandTokenizer, so that the parser can test '=' and '&' as
    * separate tokens.
    */
   private static final String DELIMITER_LIST = "&=";


/**
 * Closes a <code>Connection</code>.
 *
 * @throws - <code> SQLException </code>

 */
   public void close() throws SQLException {
      // Transaction and lifecycle calls are refused during trigger execution with
      // RC_NOT_SUPPORTED; commit, rollback and setAutoCommit below follow the same rule.
      if (m_isTriggerExecution) {
         throw ErrorMsg.newSQLException("Close connection cannot be called from a trigger",
         									 ErrorMsg.RC_NOT_SUPPORTED);
      }

      super.close();
   }


   
   public void commit() throws SQLException  {
      if (m_isTriggerExecution) {
         throw ErrorMsg.newSQLException("Commit cannot be called from a trigger",
         									 ErrorMsg.RC_NOT_SUPPORTED);
      }
      super.commit();
   }


   
   /**
    * Returns a <code>DatabaseMetaData</code> for the ongoing connection.
    *
    * @return - returns a DatabaseMetaData for the ongoing connection. 
    * @throws - <code> SQLException </code>

    */
   public DatabaseMetaData getMetaData() throws SQLException {
      // The connection check runs on every call, including calls made after the metadata object
      // has been cached.
      checkConnection();
      if (m_metaData == null) {
         m_metaData = new MetaData(this);
      }
      
      return m_metaData;
  }

	 
	 
   /**
    * Creates a <code>PreparedStatement</code>.
    *
    * @param - String sql
    * @param - int resultSetType
    * @param - int resultSetConcurrency
    * @return - returns a PreparedStatement. 
    * @throws - <code> SQLException </code>

    */
   public PreparedStatement createPreparedStmt(String sql, int resultSetType,
				    			   				                int resultSetConcurrency) throws SQLException {
   	checkConnection();
      // A null statement is rejected before any statement object is created; otherwise the new
      // statement is registered with the base connection before it is returned.
      if (sql == null) {
         throw ErrorMsg.invalidStmt("Undefined statement");
      }
      
      PrepStmtEmbeddedMinDB prepStmt = new PrepStmtEmbeddedMinDB(this, sql, resultSetType, resultSetConcurrency);
      super.addPrepStmt(prepStmt);
      
      return prepStmt;
  	}


   public void rollback() throws SQLException {
      if (m_isTriggerExecution) {
      	throw ErrorMsg.newSQLException("Rollback cannot be called from a trigger",
      			ErrorMsg.RC_NOT_SUPPORTED);
      }
      super.rollback();
   }


   
   public void setAutoCommit(boolean autoCommit) throws SQLException {
      if (m_isTriggerExecution) {
      	throw ErrorMsg.newSQLException("Set auto commit cannot be called from a trigger",
      										ErrorMsg.RC_NOT_SUPPORTED);
      }
      super.setAutoCommit( autoCommit );
   }


   
   /**
    * Creates a new connection for the connection handle.
    *
    * @param - AnyDriverImpl theDriver
    * @param - String url
    * @param - String username
    * @param - int usertype
    * @param - DatabaseCatalog dbCatalog
    * @param - boolean readPermFile
    * @param - boolean isExternalConnection
    * @throws - <code> SQLException </code>

    */
   public ConnectionHandle(AnyDriverImpl theDriver, String url,
				    				  	   String username, int usertype, DatabaseCatalog dbCatalog,
				    				  		boolean readPermFile, boolean isExternalConnection) throws SQLException {
      // readPermFile is passed as scanUrlParameters' checkOnlyProtocol flag; when it is true,
      // trace values, minDB, noSyncFile, pinnedTables and restartCopy are skipped.
      super(theDriver, url, username);
      m_userType = usertype;
      scanUrlParameters( dbCatalog, url, readPermFile, isExternalConnection );
      // The flags are read only after scanning, so verbose settings the scan applies to the
      // catalog are already in place; super.init comes last, after the database folder may have
      // been read.
      m_verboseResult    = dbCatalog.isVerboseResult();
      m_verboseSQL       = dbCatalog.isVerboseSQL();
      m_verboseSQLException = dbCatalog.isVerboseSQLException();
      m_verboseTrigger = dbCatalog.isVerboseTrigger();
      super.init( dbCatalog );
   }

	
	
   /**
    * Add the actual jdbc connection.
    *
    * @param - <code> java.util.Properties </code> prop
    * @throws - <code> SQLException </code>

    */
   	public void addAdditionalJDBCConnections(Properties prop) throws SQLException{
   	    // Remote connection creation is delegated to the driver, which receives this connection
   	    // and the properties.
   	    getDriver().createRemoteConnections(this,prop);
   	}


    
   public long getSequenceCurrval(String sequenceName, String schemaOrNull) throws SQLException{
       checkConnection();
       // A null schema is replaced by the user name inside the TableName overload.
       return getSequenceCurrval(new TableName(schemaOrNull, sequenceName));
   }


   
   long getSequenceCurrval(TableName sequenceName) throws SQLException{
      checkConnection();
       sequenceName.setSchemaWhenUndefined(getUsername());

       // If nextval was never called for this sequence on this connection, currval falls back to
       // nextval and so advances the sequence. For example, the first currval returns 1 and caches
       // it, a second currval returns 1 again, and the next nextval returns 2.
       Long currval = (Long)m_sequenceCurrvalMap.get(sequenceName);

       if(currval == null){
           return getSequenceNextval(sequenceName);
       } else {
           return currval.longValue();
       }

   }


    
   //----------------------------------------------------------------------
   // sequences
   //-----------------------------------------------------------------------------

   public long getSequenceNextval(String sequenceName, String schemaOrNull) throws SQLException{
       checkConnection();
       return getSequenceNextval(new TableName(schemaOrNull, sequenceName));
   }


   
   long getSequenceNextval(TableName sequenceName) throws SQLException{
       checkConnection();
       sequenceName.setSchemaWhenUndefined(getUsername());
       // The catalog produces the value, and it is cached under the name so that later currval
       // calls on this connection return it.
       long nextValue = getDatabaseCatalog().getNextSequence(sequenceName);
       m_sequenceCurrvalMap.put(sequenceName, new Long(nextValue));
       return nextValue;
   }


    
   
	 // Util
   
   
   /**
    * Checks if a user is an administrator.
    *
    * @return - the true, if user is an administrator, false otherwise.
    */
   	public boolean isAdministrator() {
      	return m_userType == DatabaseCatalog.USER_DBA;
   	}


   	
    /**
    * Checks if a user is a resource user.
    *
    * @return - the true, if user is a resource user, false otherwise.
    */
   public boolean isResourceUser() {
      // A DBA also counts as a resource user, so checks for resource privilege admit both user
      // types.
      return m_userType == DatabaseCatalog.USER_RESOURCE  ||
      		   m_userType == DatabaseCatalog.USER_DBA;
   }


	/**
	 * Returns the verboseResult parameter
	 * 
	 * @return - the verboseResult parameter
	 */
	boolean isVerboseResult() {
		// && binds tighter than ||, so the result is the flag itself, or trigger verbosity while a
		// trigger is running; the two methods below use the same rule.
		return m_verboseResult ||
			m_isTriggerExecution && m_verboseTrigger;
	}


	
	/**
	 * Returns the verboseSQL parameter.
	 * 
	 * @return - the verboseSQL parameter
	 */
	public boolean isVerboseSQL() {
		return m_verboseSQL ||
			m_isTriggerExecution && m_verboseTrigger;
	}


	
		/**
	 * Returns the verboseSQLException parameter.
	 * 
	 * @return - the verboseSQLException parameter
	 */
	boolean isVerboseSQLException() {
		return m_verboseSQLException ||
			m_isTriggerExecution && m_verboseTrigger;
	}


	
	/**
	 * Returns the verboseTable parameter.
	 * 
	 * @return - the verboseTable parameter
	 */
	public boolean isVerboseTable() {
		return m_verboseTable;
	}


	
	/**
	 * Returns the verboseTrigger parameter.
	 * 
	 * @return - the verboseTrigger parameter
	 */
	public boolean isVerboseTrigger() {
		return m_verboseTrigger;
	}


	
   /**
    * Write a line into console output.
    *
    * @param - String msg
    */
   public void println(String msg) {
      super.getDatabaseCatalog().getCons().writeLine(msg);
   }


   
   public void printStackTrace(Exception exc) {
      super.getDatabaseCatalog().getCons().writeStackTrace(exc);
   }


    /**
     * Reads options from File
     * @param - DatabaseCatalog dbCatalog
     * @param - String folder
     * @return - String
     * @throws - <code> IOException </code>
     */
    private String readOptionsFromFile(DatabaseCatalog dbCatalog, String folder) throws IOException {
        File optionsFile;
        String options = null;
        try {
            // Whether OPTIONS.txt exists is recorded in the catalog, and scanUrlParameters
            // consults that flag on later scans.
            optionsFile = new File(folder, "OPTIONS.txt");
            boolean checkForOptions = optionsFile.exists();
            dbCatalog.setCheckOptionsFile(checkForOptions);
            if (checkForOptions) {
                BufferedReader br = new BufferedReader(new FileReader(optionsFile));
                String line = null;
                do {
                    line = br.readLine();
                    if (line != null) {
                        // Lines are joined with '&' so the file reads like URL parameters: lines
                        // "cache=x" and "verboseTable" become "cache=x&verboseTable". A missing or
                        // empty file leaves the result null.
                        options = (options == null ? line : options.concat("&" + line));
                    }
                } while (line != null);
                br.close();
            }
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any non-IO failure is rethrown as an IOException that carries the original
            // exception's text.
            throw new IOException(ex.toString());
        }
        return options;
    }


   
	 /**
    * Scans the JDBC URL.
    *
    * @param - DatabaseCatalog dbCatalog
    * @param - String url
    * @param - boolean checkOnlyProtocol
    * @param - boolean isExternalConnection
    * @throws - <code> SQLException </code>

    */
   private void scanUrlParameters(DatabaseCatalog dbCatalog, String url, boolean checkOnlyProtocol, boolean isExternalConnection) throws SQLException {
      int pos = url.indexOf("?");

      // Both flags default to true; the noSyncFile and pinnedTables tokens switch them off.
      boolean pinnedTables = true;
      boolean syncFile =  true;
      // -1 means no limit was given; the limit is applied only when it is zero or more and a trace
      // file is set.
      long traceLimit = -1;
      String dbName = null;
      String restartCopy = null;
      String traceFile = null;
      String traceSend = null;
      String token;
      String dbFolder = null;
      
      try {
         // first pass: URL parameters, second pass: options file
         for (int i = 0; i < 2; i++) {
            CommandTokenizer tok = null;
            boolean optionsFromFile = false;
            if (i == 0) {
               // The tokenizer is created only when a '?' is present and at least one character
               // follows it.
               if (pos >= 0  &&  pos + 1 < url.length()) {
                  tok = new CommandTokenizer(url.substring(pos + 1), DELIMITER_LIST);
               }
            } else {
                // The folder is the catalog's own folder, but only if the catalog's options-file
                // flag is set; without a catalog folder, the minDB name from the first pass is
                // used. For example, "...?minDB=db1" with no catalog folder reads db1/OPTIONS.txt.
                dbFolder = dbCatalog.getDatabaseFolderName();
                if(dbFolder == null){
                    dbFolder = dbName; 
                }else{
                    if (!dbCatalog.isCheckOptionsFile()) {
                        dbFolder = null;
                    }
                }
               if (dbFolder != null) {
	                  String options = readOptionsFromFile(dbCatalog, dbFolder);
	                  if (options != null) {
                          optionsFromFile = true;
		                  tok = new CommandTokenizer(options, DELIMITER_LIST);
	                  }
               }
            }
            while (tok != null  &&  tok.hasMore()) {
               // The cache, minDBTrace, minDBTraceLimit and minDBTraceSend settings, along with
               // verbose option names, are honoured only for external connections or options read
               // from the file.
               if ((isExternalConnection || optionsFromFile) && tok.tokenEqualsIgnoreCase("cache") && tok.tokenEquals("=")) {
                  token = tok.getToken();
                  if ( ! dbCatalog.setCacheType(token)) {
                     throw ErrorMsg.invalidStmt("Invalid parameter: cache=" + token);
                  }
               }
               else if (tok.tokenEqualsIgnoreCase("trace")  &&  tok.tokenEquals("=")) {
                  // In check-only mode the value token is consumed and discarded, so parsing stays
                  // aligned with the next parameter.
                  if (checkOnlyProtocol) {
                     tok.getToken();
                  }
                  else {
                     traceFile = tok.getTokenMixedCase();
                     dbCatalog.setVerboseEmbeddedJDBC();
                  }
               }
               else if (tok.tokenEqualsIgnoreCase("traceLimit")  &&  tok.tokenEquals("=")) {
                  if (checkOnlyProtocol) {
                     tok.getToken();
                  }
                  else {
                     traceLimit = tok.getNumber();
                  }
               }
               else if (tok.tokenEqualsIgnoreCase("traceSend")  &&  tok.tokenEquals("=")) {
                  if (checkOnlyProtocol) {
                     tok.getToken();
                  }
                  else {
                     traceSend = tok.getTokenMixedCase();
                     dbCatalog.setVerboseEmbeddedJDBC();
                  }
               }
               else if ( ! checkOnlyProtocol  &&  tok.tokenEqualsIgnoreCase("minDB")  &&  tok.tokenEquals("=")) {
                  dbName = tok.getTokenMixedCase();
               }
               else if ((isExternalConnection || optionsFromFile) && tok.tokenEqualsIgnoreCase("minDBTrace")  &&  tok.tokenEquals("=")) {
                  traceFile = tok.getTokenMixedCase();
               }
               else if ((isExternalConnection || optionsFromFile) && tok.tokenEqualsIgnoreCase("minDBTraceLimit")  &&  tok.tokenEquals("=")) {
                  traceLimit = tok.getNumber();
               }
               else if ((isExternalConnection || optionsFromFile) && tok.tokenEqualsIgnoreCase("minDBTraceSend")  &&  tok.tokenEquals("=")) {
                  traceSend = tok.getTokenMixedCase();
               }
               else if ( ! checkOnlyProtocol  &&  tok.tokenEqualsIgnoreCase("noSyncFile")) {
                  syncFile = false;
               }
               else if ( ! checkOnlyProtocol  &&  tok.tokenEqualsIgnoreCase("pinnedTables")) {
                  pinnedTables = false;
               }
               else if ( ! checkOnlyProtocol  &&  tok.tokenEqualsIgnoreCase("restartCopy")  &&  tok.tokenEquals("=")) {
                  restartCopy = tok.getTokenMixedCase();
               }
               else if (tok.tokenEqualsIgnoreCase("timeout")  &&  tok.tokenEquals("=")) {
                  super.setTimeout(tok.getNumber());
               }
               else if (tok.tokenEqualsIgnoreCase("verboseTable")) {
                  m_verboseTable = true;
               }
               
               // Any token left before the next '&' counts as a verbose option name. It must be
               // allowed in the current context and accepted by the catalog; otherwise the URL is
               // rejected, which also catches unknown parameter names.
               if (tok.hasMore()  &&  ! tok.tokenEquals("&")) {  // verbose parameter specified?
                  token = tok.getTokenMixedCase();
                  if ( (isExternalConnection || optionsFromFile) && dbCatalog.addVerboseOption(token)) {
                  	   if ( tok.hasMore() ) {
	                  	    tok.checkToken( "&" );
	                  	}
                  }
                  else {
                  	  throw ErrorMsg.invalidStmt("Invalid parameter: " + token);
                  }
               }
            }
         }
         // The trace file is opened only after both passes, so it uses the final trace file and
         // limit values.
         if (traceFile != null) {
            dbCatalog.getCons().openOutputFile(traceFile);
            if (traceLimit >= 0) dbCatalog.getCons().setFileLimit(traceLimit);
         }
      }
      catch (Exception exc) {
         // Every failure inside the scan, including invalidStmt errors raised above, is rewrapped
         // with the prefix "Invalid database URL: ".
         throw ErrorMsg.invalidStmt("Invalid database URL: " + exc.getMessage());
      }
      // The trace sender is opened outside the main try block, so its failure gets its own message
      // naming the receiver.
      if (traceSend != null) {
         try {
            dbCatalog.getCons().openSender(traceSend);
         } catch (Exception exc) {
            throw ErrorMsg.invalidStmt("Invalid database URL: Trace receiver (" + traceSend + "): " + exc.getMessage());
         }
      }
      // The database folder is read last, using restartCopy, pinnedTables and syncFile as
      // collected from both passes.
      if (dbName != null) {
         dbCatalog.readDatabaseFolder(dbName, restartCopy, pinnedTables, syncFile);
      }
   }


   // Trigger handling
   
   
    /**
     * @param state specifies whether a trigger execution starts or ends
     * @param name is the name of the trigger
     */
    void setTriggerExecution(boolean state, String name) {
      // The flag guards close, commit, rollback and setAutoCommit. With trigger verbosity on,
      // banner lines such as "=== trigger T ===" and "=== end of trigger T ===" are written.
      m_isTriggerExecution = state;
      if (m_verboseTrigger) {
         String indication;
         if (state) {
           indication = "===";
         } else {
           indication = "=== end of";
         }
         super.getDatabaseCatalog().getCons().writeLineFeedAndLine(indication + " trigger " + name + " ===");
      }
   }

}
