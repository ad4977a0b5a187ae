package com.sap.sdb.tools.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils
{
	/**
	 * Reads the content of the specified InputStream and returns
	 * it as a string. The content is interpreted as UTF8 data.
	 * 
	 * @param in InputStream to data stream for reading
	 * @return	String representation of UTF8 data
	 * @throws	IOException Failure while reading data
	 */
	public static String readContentAsString(InputStream in) throws IOException
	{
		return new String(readContentAsBytes(in), "utf8");
	}
	
	/**
	 * Reads the content of the specified InputStream and returns
	 * it as a byte array. 
	 * 
	 * @param in InputStream to data stream for reading
	 * @return	byte[] content of the data stream
	 * @throws	IOException Failure while reading data
	 */
	public static byte[] readContentAsBytes(InputStream in) throws IOException
	{
		// Uses a default chunk size of 4096 bytes.
		return readContentAsBytes(in, 4096);
	}
	
	/**
	 * Reads the content of the specified InputStream and returns
	 * it as a byte array.
	 * 
	 * @param in InputStream to data stream for reading
	 * @param packageSize Size of chunks for reading from InputStream
	 * @return	byte[] content of the data stream
	 * @throws	IOException Failure while reading data
	 */
	public static byte[] readContentAsBytes(InputStream in, int packageSize) throws IOException
	{
		// packageSize must be greater than zero. The stream is read to its end but is not closed
		// here.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[packageSize];
		int l;
		while (true)
		{
			// A read may return fewer bytes than the buffer holds, so only the first l bytes are
			// copied. -1 marks the end of the stream.
			l = in.read(buffer);
			if (l == -1)
				break;
			bout.write(buffer, 0, l);
		}
		
		return bout.toByteArray();
	}
	
	/**
	 * Writes two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff". The & 0xff undoes
	 * sign extension, which turns byte -1 into 255.
	 */
	public static String toHexString(byte[] a)
	{
		StringBuffer result = new StringBuffer();
		for (int i=0;i<a.length;i++)
		{
			int ubyte = a[i] & 0xff;
			if (ubyte < 0x10)
				result.append('0');
			result.append(Integer.toHexString(ubyte));
		}
		return result.toString();
	}

	public static String toHexString(String a) 
	{ 
		StringBuffer result = new StringBuffer();

		for (int i=0;i<a.length();i++) 
		{ 
			char avalue = a.charAt(i);

			int high = (avalue & 0xff00) >> 8;
			if (high < 0x10) 
				result.append('0');  
			result.append(Integer.toHexString(high));

			int low = avalue & 0xff;
			if (low < 0x10) 
				result.append('0');  
			result.append(Integer.toHexString(low));
		}
	  
		return result.toString(); 
	}	
}
