package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseLargeObjFile;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.InputBinaryStream;
import com.sap.sdb.minDB.util.Console;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/** 
 * Class LargeObjFile.
 * This class provides methods to manipulate long character columns or byte columns.
 */
class LargeObjFile implements DatabaseLargeObjFile {

    private byte m_columnType;            // string or byte column type
    private long m_fileSize = -1;         // -1 if the file size is not known
    private Long m_id;                    // unique identifier among catalog files, the same object has the same
                                          // ID in the catalog cache and in large object file
    private TableImpl m_table;            // table of the file

    static final String FILENAME_EXTENSION = ".lob";
    private static final int VERSION_LARGE_OBJ_FILE = 2108930817;
    
    
    
    /**
	 * Constructor.
     * @param table table of the file
     * @param columnType column type of the column
     * @param id unique identifier among catalog files, the same object has the same ID in the catalog cache and in large object file
	 */
	LargeObjFile(TableImpl table, byte columnType, long id) {
        m_columnType = columnType;
        m_id = new Long(id);
        m_table = table;
    }
    
   
    
    /** Creates the large object file and writes the contents.
     * @param contents contents of the large object. This can be a string, a byte array
     * or a binary stream
     * @param maxLength maximum length of the large object as string (in number of characters) or byte array (in number of bytes)
     * @throws IOException if the file cannot be written
     */
    synchronized void createFile(Object contents, long maxLength) throws IOException {
        File lobFile = getFile();
        DatabaseOutputStream dos = DatabaseOutputStream.openStream(lobFile, m_table.getFileTrace());
        boolean complete = false;
        try {
            // File layout: version marker, ID, column type, contents, version marker again.
            // readContentsFromFile checks these in the same order.
            dos.writeInt(VERSION_LARGE_OBJ_FILE);
            dos.writeLong(m_id.longValue());
            dos.writeByte(m_columnType);
            writeContentsToStream(dos, contents, maxLength);
            dos.writeInt(VERSION_LARGE_OBJ_FILE);
            complete = true;
        }
        finally {
            dos.close();
            if (!complete)
                lobFile.delete();
        }
        
        // The size is taken after close so that it covers the whole file including the trailer.
        // The cache compares it with its entry size limit.
        m_fileSize = lobFile.length();
    }
    
    

    /** Creates a large object file descriptor object from a stream. If the contents are contained
     * in the stream, the large object file is created from them.
     * @param istream input stream to read from
     * @param table table in which the large object should be located
     * @return an instance representing the large object, the contents themselves if the table is
     * temporary, or null if the contents are available but the table is null
     * @throws IOException if the large object file cannot be written
     */
    static Object createFromStream(DatabaseInputStream istream, TableImpl table) throws IOException {
        long id = istream.readLong();
        byte columnType = istream.readByte();
        boolean contentAvailable = istream.readBoolean();
        
        LargeObjFile entry = new LargeObjFile(table, columnType, id);
        
        if (contentAvailable) {
            // The contents are read before the table checks, so the stream is always left after
            // this descriptor, even when null or the bare contents are returned.
            Object contents = entry.readContentsFromStream(istream);
            
            if (table == null)      // no table to write the file for
                return null;
                
            // For a temporary table the caller gets a String or byte array rather than a
            // LargeObjFile, so the result type must be checked.
            if (table.isTemporary()) {    // temporary table: return the contents without creating a file
                return contents;
            }
            
            // No length limit applies when rebuilding from a stream.
            entry.createFile(contents, Long.MAX_VALUE);
        }
        return entry;
    }
    
    
    /** Deletes the large object file 
     * @throws IOException if the file cannot be deleted
     */
    synchronized void deleteFile() throws IOException {
        Catalog catalog = m_table.getCatalog();
        // The object is removed from the cache first, so no reader gets the contents of a deleted
        // file from the cache.
        catalog.removeLargeObjFromCache(m_id);
        DataFile.dropFile(getFile(), catalog.getIOTrace());
        // -1 marks the size as unknown again.
        m_fileSize = -1;
    }

    
    
    
    /** Gets the contents of the large object as byte array
     * @return the contents of the large byte column represented by this object or the byte array representing the long string
     * @throws SQLException if the large object file cannot be read
     */
    public byte[] getByteArray() throws SQLException {
        try {
            Object contents = getContents();
            // String contents are encoded with the platform default charset, so the bytes depend
            // on that default.
            if (m_columnType == ColumnType.IS_CLOB)    // string column
                return ((String)contents).getBytes();
            else
                return (byte[])contents;
        }
        catch (IOException e) {
            throw m_table.getCatalog().newSQLExceptionCausedByIO(e);
        }
    }
    
    
    
    /** Gets the type of the column referencing this large object object
     * @return the column type
     */
    public byte getColumnType() {
        return m_columnType;
    }
    
    
   
    /** Gets the contents of the large object. 
     * @return the contents of the large object represented by this instance
     * @throws IOException if the LOB file cannot be read
     */
    public Object getContents() throws IOException {
        return m_table.getCatalog().getLargeObj(this, true);
    }

    

    /**
     * Gets the large object file.
     *
     * @return the file with the large object
     */
    private File getFile() {
        // For a table identifier T and ID 42, the file is T_42.lob in the table folder.
        String fileName = m_table.getTableName().getIdentifier() + "_" + m_id.toString() + FILENAME_EXTENSION;
        return new File(m_table.getTableFolder(), fileName);
    }
   

    
    
    /**
     * Gets the size of the large object file.
     *
     * @return the file size in bytes
     */
    long getFileSize() {
        return m_fileSize;
    }  

    

    /** Gets the catalog-wide unique ID of the large object.
     * This is the same for objects referencing the same file 
     * @return the ID of the large object
     */
    Long getID() {
        return m_id;
    }



    /** Gets the contents of the large object as string. 
     * @return the contents of a long string object or the string representation of a byte array
     * @throws SQLException if the large object file cannot be read
     */
    public String getString() throws SQLException {
        try {
            Object contents = getContents();
            // Byte contents are decoded with the platform default charset.
            if (m_columnType == ColumnType.IS_CLOB)    // string column
                return (String)contents;
            else
                return new String((byte[])contents);    // contents is represented as byte[]
        }
        catch (IOException e) {
            throw m_table.getCatalog().newSQLExceptionCausedByIO(e);
        }
    }

    
    
    
    /** Gets the table corresponding to the large object.
     * @return the table object
     */
    TableImpl getTableImpl() {
        return m_table;
    }
    

    
    /**
     * Checks if two objects reference the same large object in the file system.
     * The check is done by comparing the IDs of the objects, their
     * column types and their table names.
     *
     * @param o object with which the comparison should be done
     * @return true if the both objects are identical, otherwise false
     */
    public boolean isEqual(Object o) {
        if (! (o instanceof LargeObjFile))
            return false;
    
        LargeObjFile comp = (LargeObjFile)o;
        // Tables are compared by name, not by object identity.
        return m_columnType == comp.m_columnType && m_id.equals(comp.m_id) && m_table.getTableName().equals(comp.m_table.getTableName());
    }


    

    /** Reads the contents of a LOB file.
     * @return the contents of the large object, or null if the file does not exist
     * @throws IOException if the large object file cannot be read
     */
    Object readContentsFromFile() throws IOException {
        File lobFile = getFile();
        Console trace = m_table.getFileTrace();
        String traceLine = trace != null ? "READ " + lobFile.getPath() : null;

        // A missing file yields null rather than an exception, and the cache then stores nothing
        // for it.
        if (! lobFile.exists()) {
            if (trace != null)
            	trace.writeThreadAndLine(traceLine + ": not found");
            return null;
        }
        
        Object contents = null;
        DatabaseInputStream dis = DatabaseInputStream.openStream(lobFile);
        try {
            DataFile.getVersionFromStream(dis, VERSION_LARGE_OBJ_FILE, "large object", lobFile);
        
            // Read LOB ID.
            long id = dis.readLong();
            // The ID and column type stored in the file must match this descriptor; otherwise
            // reading stops with an IOException.
            if (id != m_id.longValue()) {
                throw new IOException("Invalid large object ID: " + id + " in " + lobFile.getAbsolutePath() + " (excpected: " + m_id.toString() + ")");
            }

            // Read LOB column type.
            byte columnType = dis.readByte();
            if (columnType != m_columnType) {
                throw new IOException("Invalid large object column type: " + ColumnType.getTypeName(columnType) + " in " + lobFile.getAbsolutePath() + " (excpected: " + ColumnType.getTypeName(m_columnType) + ")");
            }

            // Read contents.
            contents = readContentsFromStream(dis);
            
            DataFile.getVersionFromStream(dis, VERSION_LARGE_OBJ_FILE, "end large object", lobFile);
        }
        finally {
            dis.close();
        }
        
        // The size is set only after a complete and verified read, so a failed read leaves the
        // previous size.
        m_fileSize = lobFile.length();
        
        if (trace != null)
        	trace.writeThreadAndLine(traceLine + "; len: " + m_fileSize);
        
        return contents;
    }
    
    

    /** Gets the contents of the large object as byte array or string, depending on the large object type.
     * Opening and closing the stream must be done by calling functions and is not part of this function.
     * @return the contents, either as byte array or string depending on the large object column type
     * @param dis input stream from which the the contents should be read
     * @throws IOException if the stream cannot be read
     */
    private Object readContentsFromStream(DatabaseInputStream dis) throws IOException {

        if (m_columnType == ColumnType.IS_CLOB)    // string column
            return dis.readString();
        else
            return dis.readByteArray();
    }
    
    
    /** Returns a string representation of the large object descriptor 
     * @return the string representation containing table name, column type and ID
     */
    public String toString() {
        String tableName = m_table == null ? "null table" : m_table.getTableName().toString();
        return "LargeObjFile (" + tableName + ": " + ColumnType.getTypeName(m_columnType) + " ID " + m_id.toString() + ")";
    }
    
    


    /** Writes a file descriptor into a stream
     * @param dos output stream to which the descriptor should be written
     * @param withContent true if the contents should be written
     * @throws IOException if the stream cannot be written
     */
    public void writeFileDescToStream(DatabaseOutputStream dos, boolean withContent) throws IOException {
        // The field order must match createFromStream: ID, column type, content flag, then the
        // contents if the flag is true.
        dos.writeLong(m_id.longValue());
        dos.writeByte(m_columnType);
        
        dos.writeBoolean(withContent);
        // Contents are fetched without adding them to the cache, so writing a descriptor does not
        // fill the cache.
        if (withContent)
            writeContentsToStream(dos, m_table.getCatalog().getLargeObj(this, false), Long.MAX_VALUE);
    }


    /** Writes the contents of the large object as byte array, binary stream or string, depending on the large object type.
     * Opening and closing the stream must be done by calling functions and is not part of this function.
     * @param contents contents of the large object
     * @param dos output stream to which the the contents should be written
     * @param maxLength maximum length of the large object as string (in number of characters) or byte array (in number of bytes)
     * @throws IOException if the stream cannot be written or the large object (passed in contents) is longer than the given maximum length
     */
    private void writeContentsToStream(DatabaseOutputStream dos, Object contents, long maxLength) throws IOException {
        // Length is counted in characters for strings and in bytes for byte arrays. For a stream,
        // maxLength is passed on to writeBinaryStream.
        boolean objectTooLong = false;
        if (m_columnType == ColumnType.IS_CLOB) {    // string column
            if (((String)contents).length() > maxLength)
                objectTooLong = true;
            else
                dos.writeString((String)contents);
        }
        else if (contents instanceof InputBinaryStream)
            dos.writeBinaryStream((InputBinaryStream)contents, maxLength);
        else if (((byte[])contents).length > maxLength)
            objectTooLong = true;
        else
            dos.writeByteArray((byte[])contents);
        
        if (objectTooLong)
            throw new IOException("Large object exceeds maximum length " + maxLength);
    }
}
