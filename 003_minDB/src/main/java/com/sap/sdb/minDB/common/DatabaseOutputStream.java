package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.Console;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * Wrapper class that transforms any output stream into a simple database
 * output stream that provides writing of objects and arrays.
 */
public class DatabaseOutputStream extends DataOutputStream {
    //---------------------------------------------------------------------
    // Private members
    //---------------------------------------------------------------------

    private int m_largeObjType = LARGE_OBJ_CONTENTS_ONLY;
    private Exception m_exception = null;

    private FileDescriptor m_fileDescriptor = null;

    //---------------------------------------------------------------------
    // Private constants
    //---------------------------------------------------------------------

    //
    // Values of m_largeObjType, indicating the action to be performed
    // for writing large object files.
    //

    private static final int LARGE_OBJ_CONTENTS_ONLY  = 0;
    private static final int LARGE_OBJ_FILE_DESC_ONLY = 1;
    private static final int LARGE_OBJ_DESC_AND_CONTENTS = 2;

    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    //
    // Used to indicate that an array is null.
    //

    static final int NULL_LENGTH = -1;

    //
    // Types for serializing objects.
    //

    static final int TYPE_NULL            =  0;
    static final int TYPE_BYTE_ARRAY      =  1;
    static final int TYPE_STRING          =  2;
    static final int TYPE_BIG_DECIMAL     =  3;
    static final int TYPE_DOUBLE          =  4;
    static final int TYPE_LARGE_OBJ_FILE  =  5;
    static final int TYPE_SERIALIZE       =  6;
    static final int TYPE_NEW_JDBC_BLOB   =  7;
    static final int TYPE_NEW_JDBC_CLOB   =  8;


    //---------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------

    /**
     * Creates a new database output stream.
     *
     * @param out  the underlying output stream.
     */
    public DatabaseOutputStream(OutputStream out) {
        super(out);
    }

    //---------------------------------------------------------------------
    // Check IOException in close() and flush() calls.
    //---------------------------------------------------------------------

    //
    // Checks exception thrown by serialization and throws IOExceptions.
    // The exception variable is reset.
    //

    private void checkException() throws IOException {
        if (m_exception == null) return;

        IOException e;
        if (m_exception instanceof IOException) {
            e = (IOException)m_exception;
        } else {
            e = new IOException(m_exception.toString());
        }

        m_exception = null;

        throw e;
    }

    //---------------------------------------------------------------------
    // Override close() and flush() and wrap exceptions
    //---------------------------------------------------------------------

    /**
     * Closes the stream.
     */
    public void close() throws IOException {
        super.close();
        checkException();
    }

    /**
     * Forces all buffered results to be written.
     */
    public void flush() throws IOException {
        super.flush();
        checkException();
    }

    /**
     * Forces all buffered results to be written.  If the stream was opened
     * on a file, this method also forces all updates to be written to disk
     * before returning.
     */
    public void flushFile() throws IOException {
        super.flush();
        if (m_fileDescriptor != null) m_fileDescriptor.sync();

        checkException();
    }

    //---------------------------------------------------------------------
    // Open stream
    //---------------------------------------------------------------------

    /**
     * Creates a new <code>DatabaseOutputStream</code> that writes
     * large objects as file descriptors.
     *
     * @param destination  the underlying output stream.
     */
    public static DatabaseOutputStream newTableStream(OutputStream destination)
    {
        DatabaseOutputStream ds = new DatabaseOutputStream(destination);
        ds.m_largeObjType = LARGE_OBJ_FILE_DESC_ONLY;
        return ds;
    }

    /**
     * Opens a backup stream to a given file.  A backup stream writes
     * large objects with their file descriptors and contents.
     * See <code>writeObj</code> for details on the serialization format.
     *
     * @param file     the given file.
     * @param console  for displaying open actions.
     */
    public static DatabaseOutputStream openBackupStream(File file, Console console) throws IOException
    {
        DatabaseOutputStream ds = openStream(file, console);
        ds.m_largeObjType = LARGE_OBJ_DESC_AND_CONTENTS;
        return ds;
    }

    /**
     * Creates a new <code>DatabaseOutputStream</code> containing a
     * <code>FileOutputStream</code> that writes to the given file.
     *
     * @param file     the destination for the file output stream.
     * @param console  for displaying open actions.
     */
    public static DatabaseOutputStream openStream(File file, Console console) throws IOException
    {
        if(console != null) {
            console.writeLine("   CREATE " + file.getPath());
        }

        try {
            FileOutputStream fout = new FileOutputStream(file);

            DatabaseOutputStream dout = new DatabaseOutputStream(fout);
            // kept for syncing the file in flushFile()
            dout.m_fileDescriptor = fout.getFD();
            return dout;
        } catch(IOException e) {
            throw e;
        } catch(Exception e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Opens a stream for writing a table and returns the stream.
     */
    public static DatabaseOutputStream openTableStream(File tableFile, Console console) throws IOException
    {
        DatabaseOutputStream ds = openStream(tableFile, console);
        ds.m_largeObjType = LARGE_OBJ_FILE_DESC_ONLY;
        return ds;
    }

    //---------------------------------------------------------------------
    // Object Serialization
    //---------------------------------------------------------------------

    //
    // Serializes an object.
    //

    private void serializeObject(Object obj) throws IOException {
        // use byte buffer and default Java serialization
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);

        try {
            oos.writeObject(obj);
            oos.flush();
        } catch (Exception e) {
            m_exception = e;
            writeByte(TYPE_NULL);
            return;
        }

        writeByte(TYPE_SERIALIZE);
        writeInt(bos.size());
        bos.writeTo(this);
        oos.close();
    }

    //
    // Writes a string object. A string too long for writeUTF (more than 65535
    // encoded bytes) is written as a serialized String object.
    //

    private void writeStringObj(String str) throws IOException {
        if (utfLength(str) > 65535) {
            serializeObject(str);
            return;
        }
        writeByte(TYPE_STRING);
        writeUTF(str);
    }

    // the number of bytes writeUTF needs for str (modified UTF-8); 0 for null
    private static long utfLength(String str) {
        long utfLen = 0;
        for (int i = 0; str != null && i < str.length(); i++) {
            char c = str.charAt(i);
            utfLen += (c >= 0x0001 && c <= 0x007F) ? 1 : (c > 0x07FF ? 3 : 2);
        }
        return utfLen;
    }

    //---------------------------------------------------------------------
    // write methods for DatabaseOutputStream
    //---------------------------------------------------------------------

    /**
     * Writes a stream to the output, preceded by its column length.
     *
     * @param value  the input stream to be written.
     * @param maxLen The maximum length of the input stream.
     *               If it exceeds this length, an Exception is thrown.
     */
    public void writeBinaryStream(InputBinaryStream value,long maxLen) throws IOException {
        if (value == null) {
            writeInt(NULL_LENGTH);
            return;
        }

        if (value.hasUnknownLength()) { // the length is unknown
            byte[] ba = value.getBytes();
            if(ba.length > maxLen){
                throw new IOException(ErrorText.LOB_TOO_LARGE + maxLen + ", bytes read "  + ba.length);
            }
            writeInt(ba.length);
            write(ba,0,ba.length);
        } else {
            int length = value.getLength();
            writeInt(length);
            byte[] buf = new byte[128];
            int count;
            long count_total = 0;
            while (-1 != (count = value.read(buf))) {
                write(buf,0,count);
                count_total += count;
                if(count_total > maxLen){
                    throw new IOException(ErrorText.LOB_TOO_LARGE + maxLen);
                }
            }
            if(count_total != length){
                throw new IOException(ErrorText.INVALID_LOB_STREAM_LENGTH +
                                      length + ", bytes read "  + count_total);
            }
        }
    }

    /**
     * Writes a <code>boolean</code> array to the output.
     *
     * @param value  the <code>boolean</code> array to be written.
     */
    public void writeBooleanArray(boolean[] value) throws IOException {
        if (value == null) {
            writeInt(NULL_LENGTH);
            return;
        }

        // write number of elements
        writeInt(value.length);

        // write the elements in the array
        for (int i = 0; i < value.length; i++) {
            writeBoolean(value[i]);
        }
    }

    /**
     * Writes a <code>byte</code> array to the output.
     *
     * @param value  the <code>byte</code> array to be written.
     */
    public void writeByteArray(byte[] value) throws IOException {
        if (value == null) {
            writeInt(NULL_LENGTH);
            return;
        }

        writeInt(value.length);
        write(value, 0, value.length);
    }

    /**
     * Writes a <code>ColumnDesc</code> array to the output.
     *
     * @param value  the <code>ColumnDesc</code> array to be written.
     */
    public void writeColDescArray(ColumnDesc[] value) throws IOException {
        if (value == null) {
            writeInt(NULL_LENGTH);
            return;
        }

        writeInt(value.length);

        for (int i = 0; i < value.length; i++) {
            if (value[i] == null) {
                ColumnDesc.NIL_COL_DESC.writeToStream(this);
            } else {
                value[i].writeToStream(this);
            }
        }
    }

    /**
     * Writes a <code>int</code> array to the output.
     *
     * @param value  the <code>int</code> array to be written.
     */
    public void writeIntArray(int[] value) throws IOException {
        if (value == null) {
            writeInt(NULL_LENGTH);
            return;
        }

        // write number of elements
        writeInt(value.length);

        // write the elements in the array
        for (int i = 0; i < value.length; i++) {
            writeInt(value[i]);
        }
    }

    /**
     * Writes a <code>long</code> array to the output.
     *
     * @param value  the <code>long</code> array to be written.
     */
    public void writeLongArray(long[] value) throws IOException {
         /*
          * write number of elements 
          * write the elements in the array 
          */
        if (value == null) {
            writeInt(NULL_LENGTH);
            return;
        }

        writeInt(value.length);
        for (int i = 0; i < value.length; i++) {
            writeLong(value[i]);
        }
    }

    /**
     * Writes an object to the output stream.
     * Strings are serialized with java.io.DataInputStream conventions.
     * String and <code>byte[]</code> (byte array) are written directly:
     * <ul>
     * <li>1 byte for the type:<br>
     *    {@link DatabaseOutputStream#TYPE_NULL TYPE_NULL},
     *    {@link DatabaseOutputStream#TYPE_BYTE_ARRAY TYPE_BYTE_ARRAY}, or
     *    {@link DatabaseOutputStream#TYPE_STRING TYPE_STRING}</li>
     * <li>If not null, the object.</li>
     * </ul>
     * All other objects are written by default
     * Java object serialization: to be deserialized objects must
     * implement <code>java.io.Serializable</code>.
     *
     * @param obj  the object to be written; can be <code>null</code>,
     *             <code>String</code>, <code>byte[]</code>, or
     *             a large object file.
     */
    void writeObj(Object obj) throws IOException {
        if (obj == null) {
            writeByte(TYPE_NULL);
        } else if((obj instanceof String)) {
            writeStringObj((String)obj);
        } else if (obj instanceof byte[]) {
            writeByte(TYPE_BYTE_ARRAY);
            writeByteArray((byte[])obj);
        } else if (obj instanceof BigDecimal) {
            writeByte(TYPE_BIG_DECIMAL);
            writeUTF(((BigDecimal)obj).toString());
        } else if (obj instanceof Double) {
            writeByte(TYPE_DOUBLE);
            writeDouble((Double)obj);
        } else if (obj instanceof DatabaseLargeObjFile) {
            DatabaseLargeObjFile largeObjFile = (DatabaseLargeObjFile)obj;

            if (m_largeObjType == LARGE_OBJ_CONTENTS_ONLY) {
                Object contents = largeObjFile.getContents();
                // column type 7 holds character contents
                if(largeObjFile.getColumnType() == ColumnType.IS_CLOB ){
                    // write string
                    writeStringObj((String)contents);
                } else {
                    // write byte array
                    writeByte(TYPE_BYTE_ARRAY);
                    writeByteArray((byte [])contents);
                }
            } else {
                writeByte(TYPE_LARGE_OBJ_FILE);
                largeObjFile.writeFileDescToStream(this, (m_largeObjType == LARGE_OBJ_DESC_AND_CONTENTS));
            }
        } else if((obj instanceof BlobImpl)){
            writeByte(TYPE_NEW_JDBC_BLOB);
        } else if((obj instanceof ClobImpl)){
            writeByte(TYPE_NEW_JDBC_CLOB);
        } else {
            serializeObject(obj);
        }
    }

    /**
     * Writes a string to the output stream. A string too long for writeUTF is
     * written as a serialized String object, its type byte taking the place of
     * the non-null flag.
     *
     * @param value  the the string to be written.
     */
    public void writeString(String value) throws IOException {
        if (utfLength(value) > 65535) {
            serializeObject(value);
            return;
        }
        writeBoolean(value != null);

        if (value == null) return;
        writeUTF(value);
    }

    /**
     * Writes a <code>String</code> array to the output.
     *
     * @param value  the <code>String</code> array to be written.
     */
    public void writeStringArray(String[] value) throws IOException {
        if (value == null) {
            writeInt(NULL_LENGTH);
            return;
        }

        // write number of elements
        writeInt(value.length);

        // write the elements in the array
        for (int i = 0; i < value.length; i++) {
            writeString(value[i]);
        }

    }
}
