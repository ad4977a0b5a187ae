package com.sap.sdb.minDB.triggerInterface;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * Connection handed to a trigger. It offers statements, metadata, savepoints, sequence values and
 * trace output.
 */
public interface TriggerConnection
{
    // triggers can create their own statements
    public Statement createStatement() throws SQLException;
    
    // triggers can create their own prepared statements
    public PreparedStatement prepareStatement(String sQL) throws SQLException;

    // trigger can read metadata information like primary keys
    public DatabaseMetaData getMetaData() throws SQLException;
    
    // trigger can set savepoints
    public Savepoint setSavepoint() throws SQLException;

    // trigger can set savepoints
    public Savepoint setSavepoint( String name) throws SQLException;

    // trigger can remove a savepoint
    public void releaseSavepoint( Savepoint savepoint) throws SQLException;
    
    // trigger can roll back to a savepoint
    public void rollback( Savepoint savepoint) throws SQLException;
 
    // use of sequences
    public long getSequenceCurrval( String sequenceName, String schemaName) throws SQLException;
    /**
     * Both sequence methods take the sequence name first and the schema name second; swapping them
     * looks up a different object.
     */
    public long getSequenceNextval( String sequenceName, String schemaName) throws SQLException;
    
    // get client data for current transactions
    public String getUsername();
    
    /*
     * console methods for trigger traces
     * 
     * isVerboseTrigger: trace is available or not
     */
    public void printStackTrace( Exception exception);
    public void println( String do_out);
    public boolean isVerboseTrigger();
    
    // unique ID of transaction (for debugging)
    public long getTransactionID();
    
}
