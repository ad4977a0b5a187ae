package com.sap.sdb.tools.ui.loader.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LoaderTestFilesForEncoding 
{
	
	/**
	*This method returns the type of the file which is inspected:
	*1-unknown(ANSI)
	*2-UTF16
	*3-UTF8
	*/
	public static int getEncoding(String filename) throws FileNotFoundException, IOException
	{
		// Only the first byte is examined. 0xFF or 0xFE gives 2 and 0xEF gives 3. Any other byte
		// gives 1, and so does an empty file, where read returns -1.
		int _encoding = 1;
		
		FileInputStream fis = new FileInputStream(filename);
		int c = fis.read();
		fis.close();
		fis = null;

		if (c == 255 || c == 254) {
		   _encoding = 2;    // some kind of unicode
		} else if (c == 239) {
		    _encoding = 3;    // probably utf-8
		} 

		return _encoding;
	}
	

}
