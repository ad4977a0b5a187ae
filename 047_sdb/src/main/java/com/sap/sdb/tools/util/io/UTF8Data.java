/*
 * Holds text that is given either as UTF-8 bytes or as a Java string, and builds the other form
 * only when it is first asked for, caching it in the empty field. It also converts to and from
 * UTF8String, where each byte travels as one char valued 0 to 255. Hex, stream and comparison
 * views all work on the byte form.
 */
package com.sap.sdb.tools.util.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class UTF8Data
{
	/**
	 * Each constructor fills one of these two fields and leaves the other null until getBytes or
	 * getString derives it.
	 */
	private byte[] myUTF8Data;
	private String myString;
	
	public UTF8Data(byte[] utf8Data)
	{
		myUTF8Data = utf8Data;
		myString = null;
	}

	public UTF8Data(String string)
	{
		myUTF8Data = null;
		myString = string;
	}
	
	public UTF8Data(UTF8String utf8string)
	{
		myString = null;
	
		// The string represents a sequence of UTF8 bytes that are
		// each encoded as a char
		char[] c = utf8string.getString().toCharArray();
		myUTF8Data = new byte[c.length];
		// Each char is taken as one byte, so char 0xC3 becomes byte 0xC3, which is -61 as a signed
		// byte.
		for (int i=0;i<c.length;i++)
			myUTF8Data[i] = (byte) c[i];
	}
	
	public int byteLength()
	{
		return getBytes().length;
	}

	public int stringLength()
	{
		return getString().length();
	}
	
	public byte[] getBytes()
	{
		if (myUTF8Data == null)
		{
			try
			{
				myUTF8Data = myString.getBytes("utf8");
			}
			catch (UnsupportedEncodingException e)
			{
				throw new RuntimeException("Missing 'UTF-8' encoding schema");
			}
		}
		
		return myUTF8Data;
	}

	public String getString()
	{
		if (myString == null)
		{
			try
			{
				myString = new String(myUTF8Data, "utf8");
			}
			catch (UnsupportedEncodingException e)
			{
				throw new RuntimeException("Missing 'UTF-8' encoding schema");
			}
		}
		
		return myString;
	}
	
	public UTF8String getUTF8String()
	{
		byte[] b = getBytes();
		char[] c = new char[b.length];
		for (int i=0;i<b.length;i++)
			c[i] = (char) (b[i] & 0xFF);
		return new UTF8String(new String(c));
	}

	public UTF8String getUTF8String(int offset, int length)
	{
		byte[] b = getBytes();
		
		if (length < 0)
			throw new StringIndexOutOfBoundsException(length);
		if (offset < 0)
			throw new StringIndexOutOfBoundsException(offset);
		// Comparing offset with the byte count minus length avoids overflowing offset+length; with
		// 10 bytes, offset 7 and length 4, the check fails because 7 > 6.
		if (offset > (b.length - length))
			throw new StringIndexOutOfBoundsException(offset+length);

		char[] c = new char[length];
		for (int i=0;i<c.length;i++)
			c[i] = (char) (b[offset+i] & 0xFF);
			
		return new UTF8String(new String(c));
	}

	
	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(getBytes());
	}
	
	public InputStream getInputStream(int offset, int length)
	{
		return new ByteArrayInputStream(getBytes(), offset, length);
	}
	
	public String toString()
	{
		return getString();
	}

	public String toHexString()
	{
		StringBuffer result = new StringBuffer();
		byte[] a = getBytes();
		for (int i=0;i<a.length;i++)
		{
			int ubyte = a[i] & 0xff;
			if (ubyte < 0x10)
				result.append('0');
			result.append(Integer.toHexString(ubyte));
		}
		return result.toString();
	}

	/**
	 * A String is compared by text and a byte array by content, so either side may first be
	 * encoded or decoded.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof UTF8Data)
			return getString().equals(((UTF8Data)o).getString());
		if (o instanceof String)
			return getString().equals((String)o);
		if (o instanceof byte[])
			return Arrays.equals(getBytes(), (byte[])o);
			
		return false;
	}	
}
