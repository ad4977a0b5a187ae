/*
 * Wraps a string in which each char holds one byte of UTF-8 data, built either from such a string
 * directly or by widening a byte range with a 0xFF mask.
 */
package com.sap.sdb.tools.util.io;

public class UTF8String
{
	private String myUTF8String;
	
	public UTF8String(String utf8string)
	{
		myUTF8String = utf8string;
	}
	
	/**
	 * One char per byte of the data, the inverse of UTF8Data(UTF8String).
	 */
	public UTF8String(UTF8Data utf8data)
	{
		this(utf8data.getBytes(), 0, utf8data.byteLength());
	}

	public UTF8String(byte[] utf8data, int offset, int length)
	{
		char[] c = new char[length];
		for (int i=0;i<length;i++)
			c[i] = (char) (utf8data[offset+i] & 0xFF);
		myUTF8String = new String(c);
	}
	
	public String getString()
	{
		return myUTF8String;
	}
}
