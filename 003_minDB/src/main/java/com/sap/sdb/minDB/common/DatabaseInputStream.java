package com.sap.sdb.minDB.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;

/**
 * Wrapper class for transforming any input stream into a simple database
 * input stream that provides access to constants and arrays.
 */
public class DatabaseInputStream extends DataInputStream {
    //---------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------

    /**
     * Creates a new database input stream.
     *
     * @param in  the underlying input stream.
     */
    public DatabaseInputStream(InputStream in) {
        super(in);
    }

    //---------------------------------------------------------------------
    // Override close() and wrap exceptions
    //---------------------------------------------------------------------

    //
    // Closes the operating system stream.
    //

    public void close() {
        try {
            super.close();
        } catch (IOException ignore) {
            // ignore exceptions
        }
    }

    //---------------------------------------------------------------------
    // Object Serialization
    //---------------------------------------------------------------------

    //
    // Creates a Java object by using serialization.
    //

    private Object deserializeObject() throws IOException {
        try {
            byte[] b = readByteArray();
            ByteArrayInputStream bis = new ByteArrayInputStream(b);
            ObjectInputStream ois = new ObjectInputStream(bis);
            Object result = ois.readObject();
            ois.close();
            return result;
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }

    //---------------------------------------------------------------------
    // Open stream
    //---------------------------------------------------------------------

    /**
     * Creates a new <code>DatabaseInputStream</code> containing a
     * <code>FileInputStream</code> that reads from the given file.
     *
     * @param file  the source for the file input stream.
     */
    public static DatabaseInputStream openStream(File file) throws IOException
    {
        try {
            return new DatabaseInputStream(new FileInputStream(file));
        } catch(IOException e) {
            throw e;
        } catch(Exception e) {
            throw new IOException(e.toString());
        }
    }

    //---------------------------------------------------------------------
    // read methods for DatabaseInputStream
    //---------------------------------------------------------------------

    /**
     * Reads a <code>boolean</code> array from the stream.
     *
     * @return  the array read.  It may be <code>null</code>.
     */
    public boolean[] readBooleanArray() throws IOException {
        int length = super.readInt();
        if (length == DatabaseOutputStream.NULL_LENGTH) return null;

        boolean[] array = new boolean[length];
        for (int i = 0; i < length; i++) array[i] = super.readBoolean();

        return array;
    }

    /**
     * Reads a <code>byte</code> array from the stream.
     *
     * @return  the array read.  It may be <code>null</code>.
     */
    public byte[] readByteArray() throws IOException {
        int len = super.readInt();
        if (len == DatabaseOutputStream.NULL_LENGTH) return null;

        byte[] array = new byte[len];
        super.readFully(array, 0, len);

        return array;
    }

    /**
     * Reads a <code>ColumnDesc</code> array from the stream.
     *
     * @return  the array read.  It may be <code>null</code>.
     */
    public ColumnDesc[] readColDescArray() throws IOException {
        int length = super.readInt();
        if (length == DatabaseOutputStream.NULL_LENGTH) return null;

        ColumnDesc[] array = new ColumnDesc[length];
        for (int i = 0; i < length; i++) {
            array[i] = ColumnDesc.createFromStream(this);
        }

        return array;
    }

    /**
     * Reads an <code>int</code> array from the stream.
     *
     * @return  the array read.  It may be <code>null</code>.
     */
    public int[] readIntArray() throws IOException {
        int length = super.readInt();
        if (length == DatabaseOutputStream.NULL_LENGTH) return null;

        int[] array = new int[length];
        for (int i = 0; i < length; i++) array[i] = super.readInt();

        return array;
    }

    /**
     * Reading a large object file descriptor is not supported; this method
     * always throws an <code>IOException</code>.
     */
    public Object readLargeObjFile() throws IOException
    {
        throw new IOException("DatabaseInputStream.readLargeObjFile not supported");
    }

    /**
     * Reads a <code>long</code> array from the stream.
     *
     * @return  the array read.  It may be <code>null</code>.
     */
    public long[] readLongArray() throws IOException {
        int length = super.readInt();
        if (length == DatabaseOutputStream.NULL_LENGTH) return null;

        long[] array = new long[length];
        for (int i = 0; i < length; i++) array[i] = super.readLong();

        return array;
    }

    /**
     * Reads an object from the stream.
     *
     * @return  the object read.  It may be <code>null</code>.
     */
    Object readObj() throws IOException {
        byte serializerType = super.readByte();

        switch(serializerType) {
        case DatabaseOutputStream.TYPE_NULL:
            return null;
        case DatabaseOutputStream.TYPE_BYTE_ARRAY:
            return readByteArray();
        case DatabaseOutputStream.TYPE_STRING:
            return super.readUTF();
        case DatabaseOutputStream.TYPE_BIG_DECIMAL:
            return new BigDecimal(super.readUTF());
        case DatabaseOutputStream.TYPE_DOUBLE:
            return new Double(super.readDouble());
        case DatabaseOutputStream.TYPE_LARGE_OBJ_FILE:
            return readLargeObjFile();
        case DatabaseOutputStream.TYPE_NEW_JDBC_BLOB:
            return new BlobImpl();
        case DatabaseOutputStream.TYPE_NEW_JDBC_CLOB:
            return new ClobImpl();
        case DatabaseOutputStream.TYPE_SERIALIZE:
            // serialized object
            return deserializeObject();
        default:
            throw new IOException(ErrorText.INVALID_OBJECT_TYPE + serializerType);
        }
    }

    /**
     * Reads a string from the stream.
     *
     * @return  the string read.  It may be <code>null</code>.
     */
    public String readString() throws IOException {
        byte flag = super.readByte();
        if (flag == DatabaseOutputStream.TYPE_SERIALIZE) return (String) deserializeObject();
        return (flag != 0) ? readUTF() : null;
    }

    /**
     * Reads a <code>String</code> array from the stream.
     *
     * @return  the array of strings.  It may be <code>null</code>.
     */
    public String[] readStringArray() throws IOException {
        int length = super.readInt();
        if (length == DatabaseOutputStream.NULL_LENGTH) return null;

        String[] array = new String[length];
        for (int i = 0; i < length; i++) {
            array[i] = readString();
        }

        return array;
    }
}
