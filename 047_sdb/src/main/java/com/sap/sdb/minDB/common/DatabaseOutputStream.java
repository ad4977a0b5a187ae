package com.sap.sdb.minDB.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * This class provides the methods to write database-specific data
 * into an output stream.
 */
public class DatabaseOutputStream extends DataOutputStream {

    /**
     *  Controls how method <code>writeObj</code> writes
     *  <code>DatabaseLargeObjFile</code>s to the stream.
     */
    private int m_largeObjType = LARGE_OBJ_CONTENTS_ONLY;

    /**
     * Stores exception thrown while serializing objects
     */
    private Exception m_exception = null;
    
    /**
     * Associated file descriptor, needed in <code>flushFile</code>
     */
    private FileDescriptor m_fileDescriptor = null;
    
    /**
     * Value of <code>m_largeObjType</code> for method
     * <code>writeObj</code>: the referenced large objects will be written
     * as <code>String</code>s or <code>byte</code> arrays to the stream.
     */
    private static final int LARGE_OBJ_CONTENTS_ONLY      = 0;

    /**
     * Value of <code>m_largeObjType</code> for method
     * <code>writeObj</code>: the referenced large objects will be written
     * as file descriptors to the stream.
     */
    private static final int LARGE_OBJ_FILE_DESC_ONLY     = 1;


    /**
     * Value of <code>m_largeObjType</code> for method
     * <code>writeObj</code>: the referenced large objects will be written
     * as file descriptors, and <code>writeFileDescToStream</code> is asked
     * to include the contents.
     */
    private static final int LARGE_OBJ_DESC_AND_CONTENTS  = 2;

    /**
     * Length specification for NULL strings (<code>null</code>
     * or arrays). 
     */
    final static int NULL_LENGTH = -1;

    /**
     *  Object is <code>null</code>
     */
    final static int TYPE_NULL = 0;

    /**
     *  Object is a <code>String</code>
     */
    final static int TYPE_STRING = 1;
    

    /**
     *  Any object
     */
    final static int TYPE_ANY_OBJECT = 2;
    

    /**
     *  Object is a byte array
     */
    final static int TYPE_BYTE_ARRAY = 3;
    

    /**
     *  Object is a large object file descriptor
     */
    final static int TYPE_LARGE_OBJ_FILE = 4;
    

    /**
     *  Object is a BLOB
     */
    final static int TYPE_NEW_JDBC_BLOB = 5;
    

    /**
     *  Object is a CLOB
     */
    final static int TYPE_NEW_JDBC_CLOB = 6;
    

/**
 * Constructor associating an output stream.
 */
    public DatabaseOutputStream(OutputStream out)
        throws IOException {
        super(out);
    }

    /**
     * Throws a new <code>IOException</code> if <code>Exception</code>
     * <code>m_exception</code> is not <code>null</code>.
     * The <code>m_exception</code> is set to <code>null</code>.
     */
    private void checkException()
        throws IOException {
        // Called at the end of flush, flushFile and close so that a failure recorded by
        // serializeObject is reported at the next one of these calls.
        if (m_exception == null) {
            return;
        }
        // Non-IO exceptions become an IOException carrying only their toString text, since the
        // callers declare IOException alone.
        IOException exc = m_exception instanceof IOException
            ? (IOException)m_exception
            : new IOException(m_exception.toString());
        // Cleared before throwing, so the same failure is reported once and later flushes succeed.
        m_exception = null;
        throw exc;
    }

    /**
     * Closes this stream and the associated stream.
     */
    @Override
    public void close()
        throws IOException {
        // The stream is closed first, so it is closed even when a stored failure is then thrown.
        super.close();
        checkException();
    }

    /**
     * Flushes output of this stream and the associated stream.
     */
    @Override
    public void flush()
        throws IOException {
        super.flush();
        checkException();
    }

    /**
     * Flushes output of this stream and the associated file disk image.
     * Naturally, this method should be used only if the underlying
     * stream is a file stream.
     */
    public void flushFile()
        throws IOException {
        super.flush();
        if (m_fileDescriptor != null) {
            // Forces buffered file data to the device. Only streams made by openStream have a
            // descriptor; others just flush.
            m_fileDescriptor.sync();
        }
        checkException();
    }

    /**
     * Opens a database stream for backup to an output stream.
     */
    public static DatabaseOutputStream openBackupStream(File file)
        throws IOException {
        DatabaseOutputStream dbOutput = openStream(file);
        // Backup streams write large objects as descriptors and ask writeFileDescToStream to add
        // their contents.
        dbOutput.m_largeObjType = LARGE_OBJ_DESC_AND_CONTENTS;
        return dbOutput;
    }

    /**
     * Opens a database stream to an output stream.
     */
    public static DatabaseOutputStream openStream(File file)
        throws IOException {
        try {
            FileOutputStream fileOut = new FileOutputStream(file);
            DatabaseOutputStream dbOutput = new DatabaseOutputStream(fileOut);
            // Kept so that flushFile can sync the file.
            dbOutput.m_fileDescriptor = fileOut.getFD();
            return dbOutput;
        } catch (IOException exc) {
            // IOExceptions pass through unchanged; any other exception, such as a
            // SecurityException from FileOutputStream, is wrapped.
            throw exc;
        } catch (Exception exc) {
            throw new IOException(exc.toString());
        }
    }
    
    /**
     * Opens a database stream for a table to an output stream.
     */
    public static DatabaseOutputStream openTableStream(File file)
        throws IOException {
        DatabaseOutputStream dbOutput = openStream(file);
        // Table streams write large objects as descriptors only, without contents.
        dbOutput.m_largeObjType = LARGE_OBJ_FILE_DESC_ONLY;
        return dbOutput;
    }

    /**
     * Writes an <code>Object</code> to the output stream. The type
     * of the serialized object is written first.
     *
     * @param value Object to be serialized
     */
    private void serializeObject(Object value)
        throws IOException {
        // The object is serialized into memory first, so its length can precede it and a failed
        // serialization leaves no partial bytes in this stream.
        final ByteArrayOutputStream mem = new ByteArrayOutputStream();
        final ObjectOutputStream objOut = new ObjectOutputStream(mem);
        try {
            objOut.writeObject(value);
            objOut.flush();
        } catch (Exception exc) {
            // we must accept some objects to be non-serializable;
            // the exception is reported by the next flush or close
            m_exception = exc;
            // A TYPE_NULL marker keeps the stream readable, so the reader gets null in its place.
            // If several objects fail before a flush, only the last failure is kept.
            this.writeByte(TYPE_NULL);
            return;
        }
        // The layout is a type byte, an int length, then the bytes. For example, 120 serialized
        // bytes take 1 + 4 + 120 = 125 bytes.
        this.writeByte(TYPE_ANY_OBJECT);
        this.writeInt(mem.size());
        mem.writeTo(this);
        objOut.close();
    }

    /**
     * Returns the number of bytes <code>writeUTF</code> needs to encode
     * the given string.
     */
    private static long utfLength(String str) {
        long len = 0;
        for (int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            len += (c >= 0x0001 && c <= 0x007F) ? 1 : (c > 0x07FF ? 3 : 2);
        }
        return len;
    }

    /**
     * Writes an array of <code>boolean</code> to the stream.
     * Zero to <code>value.length</code> <code>boolean</code>
     * values are written.
     *
     * @param values  values to be written
     */
    public void writeBooleanArray(boolean[] values)
        throws IOException {
        if (values == null) {
            // Arrays are written as an int count followed by the elements. A count of -1 marks
            // null, which keeps it apart from an empty array (count 0).
            this.writeInt(NULL_LENGTH);
            return;
        }
        this.writeInt(values.length);
        for (int i = 0; i < values.length; ++i) {
            this.writeBoolean(values[i]);
        }
    }

    /**
     * Writes an array of bytes to the stream.
     * Zero to <code>buf.length</code> bytes are written.
     *
     * @param buf   buffer containing the data to be written
     */
    public void writeByteArray(byte[] buf)
        throws IOException {
        if (buf == null) {
            this.writeInt(NULL_LENGTH);
            return;
        }
        this.writeInt(buf.length);
        // For example, a 3-byte array takes 4 + 3 = 7 bytes.
        this.write(buf, 0, buf.length);
    }

    /**
     * Writes an array of <code>int</code> to the stream.
     * Zero to <code>value.length</code> <code>int</code>
     * values are written.
     *
     * @param values  values to be written
     */
    public void writeIntArray(int[] values)
        throws IOException {
        if (values == null) {
            this.writeInt(NULL_LENGTH);
            return;
        }
        this.writeInt(values.length);
        for (int i = 0; i < values.length; ++i) {
            this.writeInt(values[i]);
        }
    }

    /**
     * Writes an array of <code>long</code> to the stream.
     * Zero to <code>value.length</code> <code>long</code>
     * values are written.
     *
     * @param values  values to be written
     */
    public void writeLongArray(long[] values)
        throws IOException {
        if (values == null) {
            this.writeInt(NULL_LENGTH);
            return;
        }
        this.writeInt(values.length);
        for (int i = 0; i < values.length; ++i) {
            this.writeLong(values[i]);
        }
    }

    /**
     * Writes an <code>String</code>, <code>byte</code> array, or any other
     * <code>object</code> to the output stream. The type
     * of the object is written first. If the object is a
     * <code>DatabaseLargeObjFile</code>, its contents are written
     * if <code>m_largeObjType</code> is <code>LARGE_OBJ_CONTENTS_ONLY</code>
     * and its file descriptor otherwise.
     * Non-serializable objects are written as <code>null</code>
     * objects.
     *
     * @param value Object to be written
     */
    public void writeObj(Object value)
        throws IOException {
        if (value == null) {
            this.writeByte(TYPE_NULL);
        } else if (value instanceof String) {
            if (utfLength((String)value) > 65535) {
                // too long for writeUTF: written as a serialized String object
                serializeObject(value);
            } else {
                this.writeByte(TYPE_STRING);
                this.writeUTF((String)value);
            }
        } else if (value instanceof byte[]) {
            this.writeByte(TYPE_BYTE_ARRAY);
            this.writeByteArray((byte[])value);
        } else if (value instanceof DatabaseLargeObjFile) {
            DatabaseLargeObjFile lobFile = (DatabaseLargeObjFile)value;
            if (m_largeObjType == LARGE_OBJ_CONTENTS_ONLY) {
                // The contents are cast by column type, so contents that do not match the column
                // type throw ClassCastException.
                Object contents = lobFile.getContents();
                // character column: contents is a String
                if (lobFile.getColumnType() == 6) {
                    String text = (String)contents;
                    if (text != null && utfLength(text) > 65535) {
                        // too long for writeUTF: written as a serialized String object
                        serializeObject(text);
                    } else {
                        this.writeByte(TYPE_STRING);
                        this.writeUTF(text);
                    }
                } else {
                    this.writeByte(TYPE_BYTE_ARRAY);
                    this.writeByteArray((byte[])contents);
                }
            } else {
                this.writeByte(TYPE_LARGE_OBJ_FILE);
                // The boolean is true only for streams opened by openBackupStream.
                lobFile.writeFileDescToStream(this, m_largeObjType == LARGE_OBJ_DESC_AND_CONTENTS);
            }
        } else if (value instanceof BlobImpl) {
            // For BLOBs and CLOBs only the type byte is written; no contents follow.
            this.writeByte(TYPE_NEW_JDBC_BLOB);
        } else if (value instanceof ClobImpl) {
            this.writeByte(TYPE_NEW_JDBC_CLOB);
        } else {
            serializeObject(value);
        }
    }

    /**
     * Writes an array of <code>Object</code> to the stream.
     * Zero to <code>value.length</code> <code>Object</code>
     * values are written.
     *
     * @param values  values to be written
     */
    public void writeObjArray(Object[] values)
        throws IOException {
        if (values == null) {
            this.writeInt(NULL_LENGTH);
            return;
        }
        this.writeInt(values.length);
        for (int i = 0; i < values.length; ++i) {
            // Each element carries its own type byte, so arrays may mix types and hold nulls.
            this.writeObj(values[i]);
        }
    }

    /**
     * Writes an <code>String</code> to the stream.
     * A flag telling whether the string is not <code>null</code>
     * is written first.
     *
     * @param str  value to be written
     */
    public void writeString(String str)
        throws IOException {
        // Unlike arrays, a string's null state is a boolean flag rather than NULL_LENGTH: null
        // takes one byte, and a non-null string takes 1 byte plus the writeUTF data.
        this.writeBoolean(str != null);
        if (str != null) {
            this.writeUTF(str);
        }
    }

    /**
     * Writes an array of <code>String</code> to the stream.
     * Zero to <code>values.length</code> <code>String</code>
     * values are written.
     *
     * @param values  values to be written
     */
    public void writeStringArray(String[] values)
        throws IOException {
        if (values == null) {
            this.writeInt(NULL_LENGTH);
            return;
        }
        this.writeInt(values.length);
        for (int i = 0; i < values.length; ++i) {
            this.writeString(values[i]);
        }
    }

}
