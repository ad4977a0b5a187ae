package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DiagnosisFiles;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Properties;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetFirstCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetListCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_FileGetNextCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

/**
 * Diagnosis files object.
 * This object represents the diagnosis files of a database, either of the root
 * folder or of a specified folder.
 * 
 * <p>
 * All content of the {@link DM_DiagnosisFiles} object represents a snapshot of the files. 
 * You have to use {@link #refresh(boolean)} method to get current data.
 * </p>
 *
 */
public class DM_DiagnosisFiles extends DM_DatabaseMonitorObjectMap implements IDM_DiagnosisFiles
{
    private static final long serialVersionUID = -492998866163824697L;

    /** predefined trace id of LC trace directory */
    public static final String LC_TRACE_ID = "LCTRC";       //$NON-NLS-1$
    
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////

    /** folder id */
    private String folderID;
    
    
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Create a new diagnosis files object for the root folder
     *
     * @param   database database object
     */
    public DM_DiagnosisFiles(IDM_Database database)
    {
        this(database, null);
    }
    
    
    
    
    /**
     * Create a new diagnosis files object for the specified folder
     *
     * @param   database database object
     * @param   folderID directory identifier
     */
    public DM_DiagnosisFiles(IDM_Database database, String folderID)
    {
        super(database);
        
        this.folderID = folderID;
    }
    
    
    
    





    ///////////////////////////////////////////////////////////////////////////////////
    //  IDM_DiagnosisFiles
    //
    
    /**
     * Refresh all files
     *
     * @param   event flag if events should be triggered during call
     * @throws  DM_Exception
     */ 
	@Override
	public synchronized void refresh(boolean event) throws DM_Exception
	{
	    DM_Logging.logAction("DiagnosisFiles.refresh()");       //$NON-NLS-1$

	    try
	    {
	        // A null or empty folder id lists the root folder, at the level set in the properties.
	        if ( folderID == null || folderID.length() == 0 )
    	    {
            	DM_FileGetListCommand command = new DM_FileGetListCommand(database, 
            	                DM_Properties.getValueS(IDM_Properties.DM_PROPERTY.FILE_GET_LIST_LEVEL));
            	command.execute();
            	        
            	// The command fills this collection itself.
            	command.getFiles(this);
    	    }
    	    else if ( !folderID.equals(LC_TRACE_ID) )
    	    {
    	        // The LC trace folder matches neither branch, so refresh loads nothing for it.
    	        StringBuffer buffer = new StringBuffer();
    	        
    	        try
    	        {
    	            DM_FileGetFirstCommand commandFirst = new DM_FileGetFirstCommand(database, folderID);
                    commandFirst.execute();
                    buffer.append(commandFirst.getData());

                    if ( commandFirst.hasMore() )
                    {
                        DM_FileGetNextCommand commandNext = new DM_FileGetNextCommand(database, folderID, commandFirst.getFileHandle());
                        boolean hasMore = true;
                        while ( hasMore )
                        {
                            commandNext.execute();
                            buffer.append(commandNext.getData());
                            
                            hasMore = commandNext.hasMore();
                        }
                    }
    	        }
    	        catch ( DM_Exception e )
    	        {
    	            // RTE error 1 ends reading without failing. Whatever was buffered up to then
    	            // is still parsed. Other errors propagate.
    	            if ( !e.isRTEError(1) )
    	                throw e;
    	        }
    	        
    	        IDM_Result result = new DM_Result(buffer.toString());
    	        // The first line of the result is skipped.
    	        result.skipLine();
    	        
    	        String line = null;
    	        while ( (line = result.readLine()) != null )
    	        {
    	            // The prefix cut from the line moves into the parent id, so getPathID rebuilds
    	            // the full line prefix. Example: folder "F" and line "F#/x\t..." give parent
    	            // "F#/" and id "x". Lines without the prefix keep the bare folder id.
    	            String parentFolderID = folderID;
    	            
    	            //
    	            //  line starts with [drivename]#(\+/)path(\+/)fileid
    	            //
    	            if ( line.startsWith(folderID + "#") )                  //$NON-NLS-1$
    	            {
    	                parentFolderID += "#";                              //$NON-NLS-1$
    	                line = line.substring(folderID.length() + 1);
    	                
    	                if ( line.startsWith("\\") )                        //$NON-NLS-1$
    	                {
    	                    parentFolderID += "\\";                         //$NON-NLS-1$
    	                    line = line.substring(1);
    	                }
    	                else if ( line.startsWith("/") )                    //$NON-NLS-1$
    	                {
    	                    parentFolderID += "/";                          //$NON-NLS-1$
    	                    line = line.substring(1);
    	                }
    	            }
    	            
    	            //
    	            //  line starts with (\+/)path(\+/)fileid
    	            //
    	            else if ( line.startsWith(folderID + "\\") )            //$NON-NLS-1$
    	            {
    	                parentFolderID += "\\";                             //$NON-NLS-1$
    	                line = line.substring(folderID.length() + 1);
    	            }
    	            else if ( line.startsWith(folderID + "/") )             //$NON-NLS-1$
    	            {
    	                parentFolderID += "/";                              //$NON-NLS-1$
    	                line = line.substring(folderID.length() + 1);
    	            }
    	            
        	        DM_DiagnosisFileInfo info = new DM_DiagnosisFileInfo(line, parentFolderID, false);
        	        
        	        // Entries are keyed by file id. Existing objects are updated in place, so
        	        // references held elsewhere stay valid. Entries missing from the new listing
        	        // are not removed.
        	        DM_DiagnosisFile file = (DM_DiagnosisFile)getDMObject(info.getFileID());
        	        if ( file == null )
        	            putDMObject(new DM_DiagnosisFile(database, info));
        	        else
        	            file.setInfo(info);
    	        }
    	    }
	    }
	    finally
	    {
	        // Runs in finally, so the base refresh also happens after a failed read.
	        super.refresh(event);
	    }
	}

	
	
	

    /**
     * Get the event type for the collection containing the database objects
     * 
     * @return event type of the collection
     */
    public int getEventType()
    {
        return IDM_Event.DM_EVENT_DIAGNOSISFILES_REFRESHED;
    }
}
