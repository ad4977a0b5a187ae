package com.sap.sdb.minDB.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilities
{
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * SimpleDateFormat is not thread-safe, hence getTimeString is synchronized on each instance.
     */
    private SimpleDateFormat    m_dateTimeFormat = new SimpleDateFormat( DATE_TIME_FORMAT);

    /**
     * Copies a file
     * @param source      	original file	
     * @param target	    copy of file
     * @throws IOException  if a file could not be opened, read or written
     */
    public static void copyFile( final File source, final File target) throws IOException
    {
        FileInputStream input = null;
        FileOutputStream output = null;
        try
        {
            input = new FileInputStream( source);
            output = new FileOutputStream( target);

            int sizeRead;
            final byte[] bytes = new byte[256];

            // Loop until read returns -1; zero-byte reads are skipped.
            do
            {
                sizeRead = input.read( bytes);

                if ( sizeRead > 0)
                {
                    output.write( bytes, 0, sizeRead);
                }
            }
            while (sizeRead >= 0);

            input.close();
            output.close();
        }
        catch ( IOException IOEx)
        {
            throw IOEx;
        }
        catch ( Exception ex)
        {
            // Failures other than IO, such as a SecurityException, are rethrown as IOException
            // carrying their text.
            throw new IOException( ex.toString());
        }
        finally
        {
            try
            {
                if ( output != null)
                {
                    output.close();
                }
            }
            finally
            {
                if ( input != null)
                {
                    input.close();
                }
            }
        }
    }

    /**
     * Formats byte array as a string of hexadecimal digits.
     * @param bytes	   byte array specifying an object
     * @return         hexadecimal digits or "null"
     */
    public static String getHex( byte[] bytes)
    {
        return getHex( bytes, 0, (bytes == null) ? 0 : bytes.length);
    }

    /**
     * Formats a sub-array of a byte array as a string of hexadecimal digits.
     * @param bytes	  byte array specifying an object
     * @param offset  offset of the first element in the sub-array
     * @param length  length of the sub-array
     * @return        hexadecimal digits or "null"
     */
    public static String getHex( 
            byte[] bytes, 
            int offset, 
            int length)
    {
        if ( bytes == null) 
        {
            return "null";
        }

        String data = "";

        int ind = 0;

        // Stops at the end of the array even if length reaches past it; offset must not be
        // negative. Example: {0x0A, 0xFF, 0x01, 0x02, 0x03} gives "0AFF0102 03", and an empty
        // array gives "".
        while ((offset + ind) < bytes.length && ind < length)
        {
            // The mask makes negative bytes print as 80 to FF instead of being sign-extended.
            int b = (bytes[offset + ind] & 0x00ff);
            if (b < 16) {
                data += "0";
            }
            data += Integer.toHexString( b).toUpperCase();
            ++ind;

            if ( (ind % 4) == 0)
            {
                data += " ";
            }
        }

        return data;
    }

    public static String getPercentage( long value, long total)
    {
      // Zero or negative arguments give "0%".
      long percentage = 0;

      if ( value > 0 && total > 0)
      {
          // avoid long overflow
          if ( total > 9223372036854775L)
          {
            value /= 1000;
            total /= 1000;
          }
          // Rounds to the nearest whole percent from tenths: total 2 and value 3 give 2000 / 3 =
          // 666, then (666 + 5) / 10 = 67.
          percentage = (total * 1000 / value + 5) / 10;
          
          // a ratio below 1 must not be rounded up to 100%
          if ( percentage == 100 && total < value)
          {
            percentage = 99;
          }
      }

       return percentage + "%";
    }

    /**
     * Returns the current date and time
     * @see Utilities#getTimeString()
     * @return date and time as a string
     */
    public static String getTime()
    {
        // Each call builds a new formatter; callers needing many timestamps can keep one Utilities
        // instead.
        return new Utilities().getTimeString();
    }

    /**
     * Returns the current date and time
     * @return date and time as a string
     * @see SimpleDateFormat
     */
    public synchronized String getTimeString()
    {
        return m_dateTimeFormat.format( new Date());
    }

	/**
	 * The used memory
	 * @return	string describing the allocated memory
	 */
	public static String getUsedMemory()
	{
		Runtime r = Runtime.getRuntime();
		  
		long usedBytes = r.totalMemory() - r.freeMemory();
		  
		// Integer division truncates: 1,572,864 bytes give 1536 KB and 1 MB.
		long usedKB = usedBytes / 1024;
		long usedMB = usedKB / 1024; 
		  
		return usedMB + " MB  (" + usedKB + " KB, " + usedBytes + " bytes)";
	}
}
