package com.sap.sdb.tools.util.io;

/**
 * Wraps a String whose chars each hold one UTF-8 byte (0..255), not decoded text.
 */
public class UTF8String
{
	private String myUTF8String;
	
	public UTF8String(String utf8string)
	{
		myUTF8String = utf8string;
	}
	
	public String getString()
	{
		return myUTF8String;
	}
}
