package com.sap.sdb.minDB.common;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * A DatabaseInputStream is used to read or deserialize data or objects
 * from an input stream. Objects are stored as a sequence of 
 * [type identifier, object] to ensure correct deserialization.
 */
public class DatabaseInputStream extends DataInputStream 
{
public DatabaseInputStream(InputStream in) 
{
	super(in);
}
/** Close input stream.
	Exceptions are swallowed.
 */
public void close() 
{
	try { super.close(); } catch (IOException e) {}
}

/**
 * Read an object from a stream.
 * @return The object.
 * @throws IOException.
 */
private Object deserializeObject() throws IOException
{
    try
    {
    	byte[] object = readByteArray();
        ByteArrayInputStream bstrm = new ByteArrayInputStream(object);
        ObjectInputStream ostrm = new ObjectInputStream(bstrm);
        Object result = ostrm.readObject();
        ostrm.close();
        return result;
    }
    catch (ClassNotFoundException ex)
    {
        throw new IOException(ex.toString());
    }
}

/** Open a database input stream on a file.
 */
public static DatabaseInputStream openStream(File file)
throws IOException
{
	try
	{
	return new DatabaseInputStream(new FileInputStream(file));
	}
	catch (IOException e) { throw e; }
	catch (Exception e) { throw new IOException(e.toString()); }
}
public boolean[] readBooleanArray() throws IOException
{
    int size = super.readInt();
	if (size == -1) return null;
	boolean[] result = new boolean[size];
	for (int i = 0; i < size; i++)
		result[i] = super.readBoolean();
	return result;
}
public byte[] readByteArray() throws IOException
{
    int size = super.readInt();
    if (size == -1) return null;
    byte[] result = new byte[size];
    super.readFully(result, 0, size);    
    return result;
}
public int[] readIntArray() throws IOException
{
    int size = super.readInt();
	if (size == -1) return null;
	int[] result = new int[size];
	for (int i = 0; i < size; i++)
		result[i] = super.readInt();
	return result;
}
/**
 * Read a large object 
 * @return The object.
 * @throws IOException.
 */
public Object readLargeObjFile() throws IOException
{
throw new IOException("DatabaseInputStream.readLargeObjFile not supported");
}
public long[] readLongArray() throws IOException
{
    int size = super.readInt();
	if (size == -1) return null;
	long[] result = new long[size];
	for (int i = 0; i < size; i++)
		result[i] = super.readLong();
	return result;
}
/** Read a serializable object from a database cursor stream.
 */
public Object readObj() throws IOException
{
    byte type = super.readByte();
    switch (type)
    {
        case 0: 
            return null;
        case 1:
            return super.readUTF();
        case 2: 
            return deserializeObject();
        case 3: 
            return readByteArray();
        case 4:
        	return readLargeObjFile();
        case 5:
            return new BlobImpl();
        case 6:
    	    return new ClobImpl();
        default: 
            throw new IOException("Invalid object serialization type: " + type);
    }
}
/** Read a array of serializable objects from a common cursor stream.
*/
public Object[] readObjArray() throws IOException
{
    int size = super.readInt();
	if (size == -1) return null;
	Object[] result = new Object[size];
	for (int i = 0; i < size; i++)
		result[i] = readObj();
	return result;
}
public String readString() throws IOException
{
	if (super.readBoolean()) 
	    return readUTF();
	return null;
}
public String[] readStringArray() throws IOException
{
    int size = super.readInt();
	if (size == -1) return null;
	String[] result = new String[size];
	for (int i = 0; i < size; i++)
		result[i] = readString();
	return result;
}
}
