package com.sap.sdb.minDB.triggerInterface;

import java.sql.SQLException;

/**
 * Row images of the statement that fired the trigger. Each column has a new value and an old
 * value, read by column index.
 */
public interface TriggerImageSet
{
    // get the name of the table which caused the trigger
    public String getTableName();
    
    // get the name of the table schema which caused the trigger
    public String getSchemaName();
    
    // true, if trigger by INSERT
    public boolean isInsert();

    // true, if trigger by DELETE
    public boolean isDelete();
    
    // true, if a column is updated or inserted
    public boolean isUpdated( int index) throws SQLException;
    
    // true, if a column value is null
    public boolean isNewNull( int index) throws SQLException;
    
    // the number of columns the row of record has
    public int getColumnCount();
    
    // find the column index by name
    public int findColumn( String columnName) throws SQLException;
    
    // get the names of columns
    public String getColumnName( int index) throws SQLException;
    
    // get the types of columns
    public int getColumnType( int index) throws SQLException;

    // functionality similar to ResultSets
    public Object getNewObject( int index) throws SQLException;
    public String getNewString( int index) throws SQLException;
    /**
     * The long and double getters return primitives, which cannot carry SQL NULL; check isNewNull
     * before trusting them.
     */
    public long getNewLong( int index) throws SQLException;
    public double getNewDouble( int index) throws SQLException;
    public byte[] getNewBytes( int index) throws SQLException ;
    
    // true, if a column value is null
    public boolean isOldNull( int index) throws SQLException;    
    // functionality similar to ResultSets
    public Object getOldObject( int index) throws SQLException;
    public String getOldString( int index) throws SQLException;
    /**
     * Same for old values: check isOldNull before relying on getOldLong or getOldDouble.
     */
    public long getOldLong( int index) throws SQLException;
    public double getOldDouble( int index) throws SQLException;
    public byte[] getOldBytes( int index) throws SQLException ;
  
}
