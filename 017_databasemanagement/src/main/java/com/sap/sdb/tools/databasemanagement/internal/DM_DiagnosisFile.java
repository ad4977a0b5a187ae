package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetFirstCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetNextCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileReadCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

import java.io.InputStream;
import java.util.Date;

/**
 * Anonymous diagnosis file object.
 * This object is a helper object to access the diagnosis files from predefined groups.
 */
public class DM_DiagnosisFile extends DM_DatabaseMonitorObject implements IDM_DiagnosisFile
{

    ///////////////////////////////////////////////////////////////////////////////////

    /** file information */
    private DM_DiagnosisFileInfo info;
    
    /** collection of subfiles */
    private DM_DiagnosisFiles diagnosisFiles = null;
    
    /** helper object for reading diagnosis data */
    private DM_FileReadCommand readCommand = null;
    
    /** buffer for all data */
    private StringBuffer buffer = null;
    
    /** total size */
    private int total = -1;
    
    /** current read data */
    private int readed = 0;
    
    /** all read */
    private int worked = 0;


    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a new diagnosis file object
     * 
     * @param database database
     * @param info diagnosis file info
     */
    public DM_DiagnosisFile(IDM_Database database, DM_DiagnosisFileInfo info)
    {
        super(database);
        this.info = info;
        
        // Needs an info that carries a size. An info built from fewer than three columns has none,
        // and this line then throws.
        total = getSize().getValue(IDM_SizeValue.DM_SIZE_UNIT_BYTE).intValue();
    }

    



    ///////////////////////////////////////////////////////////////////////////////////
    //  IDM_DiagnosisFile
    //
    
    /**
     * Get the used key to identify an object
     * 
     * @return  key
     */
    @Override
    public String getKey()
    {
        return info.getFileID();
    }
    
    
    /**
     * Get the diagnosis folder identifier
     * 
     * @return diagnosis folder identifier
     */
    public String getFolderID()
    {
        return info.getFolderID();
    }
    
    
    /**
     * Get the diagnosis file identifier
     * 
     * @return diagnosis file identifier
     */
    public String getFileID()
    {
        return info.getFileID();
    }



    /**
     * Get the diagnosis file path identifier (punched folder id and file id)
     *
     * @return  diagnosis file path identifier
     */
    public String getPathID()
    {
        return info.getPathID();
    }



    /**
     * Get the diagnosis file name
     *
     * @return diagnosis file name
     */
    public String getName()
    {
        return info.getName();
    }



    /**
     * Get the diagnosis file type (text, xml, binary, directory, etc.)
     * 
     * @return type
     * @see     DM_DiagnosisFileInfo#getType()
     */
    public int getType()
    {
        return info.getType();
    }



    /**
     * Get the diagnosis file size
     *
     * @return  diagnosis file size
     */
    public IDM_SizeValue getSize()
    {
        return info.getSize();
    }





    /**
     * Get the diagnosis file date
     * 
     * @return diagnosis file date
     */
    public Date getDate()
    {
        return info.getDate();
    }





    
    /**
     * Get the diagnosis file content
     * 
     * @return content of the file / empty string if not read
     */
    public String getText()
    {
        // Stays empty until refresh has loaded data into the buffer.
        if ( buffer == null )
            return "";      //$NON-NLS-1$
        
        return buffer.toString();
    }

    


    
    /**
     * Get diagnosis files if the file is a diagnosis folder
     *
     * @return diagnosis files / null
     */
    public IDM_DiagnosisFiles getDiagnosisFiles()
    {
        // type 3 is a directory
        if ( diagnosisFiles == null )
            if ( getType() == DM_DIAGNOSIS_FILE_TYPE_FLD )
                diagnosisFiles = new DM_DiagnosisFiles(database, getPathID());

        // Built once and cached. Non-directories get null. Unlike getFiles, this uses the full
        // path id.
        return diagnosisFiles;
    }

    

    /**
     * Get the event type of this object
     * 
     * @return event type of this object
     */
    public int getEventType()
    {
        return IDM_Event.DM_EVENT_DIAGNOSISFILE_REFRESHED;
    }





    ///////////////////////////////////////////////////////////////////////////////////
    //  IDM_DatabaseMonitorObject
    //
    
    /**
     * Refresh this object
     *
     * @param   event flag if events should be triggered during call
     * @throws  DM_Exception
     */ 
	@Override
	public synchronized void refresh(boolean event) throws DM_Exception
	{
	    DM_Logging.logAction("DiagnosisFiles.refresh() " + getName());      //$NON-NLS-1$
	    
	    try
	    {
    	    // The first command returns the first chunk, the announced total and the file handle
    	    // used by the following commands.
    	    DM_FileGetFirstCommand commandFirst = new DM_FileGetFirstCommand(database, getPathID());
    	    commandFirst.execute();
    	    
    	    total = commandFirst.getTotal();
    	    readed = commandFirst.getReaded();
    	    worked = readed;
    	    
    	    String data = commandFirst.getData();
    	    // Without first data the previous buffer is left untouched and no further chunks are
    	    // fetched.
    	    if ( data != null )
    	    {
    	        buffer = new StringBuffer(data);
    	        
        	    if ( commandFirst.hasMore() )
        	    {
        	        // One next-command object is reused and executed again for every further chunk
        	        // of the same handle.
        	        DM_FileGetNextCommand commandNext = new DM_FileGetNextCommand(database, getPathID(), commandFirst.getFileHandle());
        	        boolean hasMore = true;
        	        while ( hasMore )
        	        {
            	        commandNext.execute();
            	        
            	        readed = commandNext.getReaded();
            	        // worked sums the chunk sizes, while readed holds only the last chunk.
            	        worked += readed;
            	        
            	        data = commandNext.getData();
            	        if ( data != null )
            	            buffer.append(data);
            	        
            	        hasMore = commandNext.hasMore();
        	        }

        	        // After several chunks, total is set to the amount actually read, so
        	        // isCompleted is true.
        	        total = worked;
        	    }
    	    }
	    }
	    finally
	    {
	        // Runs in finally, so the base refresh also happens when a command throws.
	        super.refresh(event);
	    }
	}







    ///////////////////////////////////////////////////////////////////////////////////
    //  IDM_DiagnosisFile
    //
    
    /**
     * Open this diagnosis file for read handling
     *
     * @throws  DM_Exception
     * @see     #read()
     * @see     #close()
     */
    public void open() throws DM_Exception
    {
        DM_Logging.logAction("DiagnosisFiles.open() " + getName());     //$NON-NLS-1$

        // Only resets the read state, so the next read starts again at the first chunk. No command
        // is sent here.
        readCommand = null;
    }





    /**
     * Read next block of the diagnosis file
     *
     * @return  data / null if no more data
     * @throws  DM_Exception 
     * @see     #open()
     * @see     #close()
     */
    public String read() throws DM_Exception
    {
        DM_Logging.logAction("DiagnosisFiles.read() " + getName());     //$NON-NLS-1$
        
        // First call, or the first call after open or close: fetch the first chunk and the total.
        if ( readCommand == null )
        {
            //
            //  first call
            //
    	    readCommand = new DM_FileGetFirstCommand(database, getPathID());
    	    readCommand.execute();

            total = ((DM_FileGetFirstCommand)readCommand).getTotal();
    	    readed = ((DM_FileGetFirstCommand)readCommand).getReaded();
    	    worked = readed;
        }
        else
        {
            //
            //  next call
            //
            if ( !readCommand.hasMore() )
            {
                //
                //  no more data
                //
                total = worked;     // return 100%
                // End of data: total is set to worked so isCompleted reports true, and callers see
                // null.
                return null;
            }
            else
            {
    	        // Each further chunk uses a new command built on the handle of the previous one.
    	        readCommand = new DM_FileGetNextCommand(database, getPathID(), readCommand.getFileHandle());
                readCommand.execute();
    	        
                readed = ((DM_FileGetNextCommand)readCommand).getReaded();
    	        worked += readed;
            }
        }
        
        String data = null;
        // readCommand is always set at this point. The returned data may still be null.
        if ( readCommand != null )
            data = readCommand.getData();
        
        return data;
    }

    




    /**
     * Close the diagnosis file
     *
     * @see     #open()
     * @see     #read()
     */
    public void close()
    {
        // Drops the read state only. No command is sent to the server.
        readCommand = null;
    }
    
    
    
    


    /**
     * Get total size of the diagnosis file
     *
     * @return  total size
     * @see     #getReaded()
     * @see     #getWorked()
     */
    public int getTotal()
    {
        return total;
    }
    
    
    
    
    /** 
     * Get the read size (current read block)
     *
     * @return  read size
     * @see     #getTotal()
     * @see     #getWorked()
     */
    public int getReaded()
    {
        return readed;
    }
    
    
    
    
    /**
     * Get the all read size for this diagnosis file
     *
     * @return  all read size
     * @see     #getTotal()
     * @see     #getReaded()
     */
    public int getWorked()
    {
        return worked;
    }
    
    
    
    
    /**
     * Flag if file ist complectely read
     *
     * @return complectely read
     * @see     #getTotal()
     * @see     #getWorked()
     */
    public boolean isCompleted()
    {
        // Exact equality. Before any read, worked is 0, so this is true only when total is also 0.
        return total == worked;
    }
    
    
    
    /**
     * Get data buffer
     * 
     * @return StringBuffer containing all data / null
     */
    public StringBuffer getBuffer()
    {
        // The live buffer is returned, so callers see and cause later changes.
        return( buffer );
    }
    
    
    
    /**
     * Get stream to the diagnosis file
     *
     * @return stream to the diagnosis file
     * @see     #open()
     * @see     #read()
     * @see     #close()
     */
    public InputStream getInputStream()
    {
        // Every stream shares this object's read state. Opening a second stream resets the first
        // one's position.
        return new DM_DiagnosisFileStream(this);
    }

    
    
    
    /**
     * Get files of the diagnosis file path
     * 
     * @return files of the diagnosis file path / null
     */
    public IDM_DiagnosisFiles getFiles()
    {
        // type 3 is a directory
        if ( getType() == DM_DIAGNOSIS_FILE_TYPE_FLD )
            return new DM_DiagnosisFiles(database, getPathID());
            
        // Returns a new collection on every call, based on the path id.
        return null;
    }    
    
    
    /**
     * Set file information
     * 
     * @param   info file information
     */
    public void setInfo(DM_DiagnosisFileInfo info)
    {
        // total is not recomputed from the new info's size.
        this.info = info;
    }
}
