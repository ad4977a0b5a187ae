package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream implementation from the diagnosis file object
 */
public class DM_DiagnosisFileStream extends InputStream
{
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /** diagnosis file */
    private DM_DiagnosisFile file;
    
    /** open flag */
    private boolean open;
    
    /** current read data */
    private String buf;
    
    /** current size */
    private int count;
    
    /** current position */
    private int pos;
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////

    /**
     * Create a new InputStream object for the specified diagnosis file
     * 
     * @param   file diagnosis file
     */
    public DM_DiagnosisFileStream(DM_DiagnosisFile file)
    {
        this.file = file;
        open = false;
        buf = null;
        count = 0;
        pos = 0;
    }
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Read next char from the file stream
     * 
     * @return  next char / -1 if no more chars
     * @throws  IOException
     */
    @Override
    public int read() throws IOException
    {
        try
        {
            // Opened lazily on the first read, so creating a stream does not disturb the file's
            // read state.
            if ( !open )
            {
                file.open();
                open = true;
            }
        
            if ( pos >= count )
            {
                // A null chunk ends the stream. Each chunk is then returned char by char.
                buf = file.read();
                if ( buf == null )
                    return -1;
                
                count = buf.length();
                pos = 0;
            }
            
            char c = buf.charAt(pos++);
            // The char value is returned directly as Latin-1; chars above 255 are returned as '?'.
            return( c > 255 ? '?' : c );
        }
        catch ( DM_Exception e )
        {
            // Only the message of the DM_Exception is kept.
            throw new IOException(e.getMessage());
        }
    }
          
    
    
    /**
     * Close the underlying diagnosis file and this stream
     */
    @Override
    public void close() throws IOException
    {
        // Resets the file's read state, which is shared with any other stream on the same file.
        file.close();
        super.close();
    }
}
