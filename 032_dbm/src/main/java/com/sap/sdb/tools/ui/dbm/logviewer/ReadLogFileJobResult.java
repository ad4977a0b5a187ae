/*
 * Carries the outcome of a background log-file job as an Eclipse status. A success result holds
 * either an editor id with its input or a saved repository file, and an error result holds a
 * message and an exception. The constructor chosen fixes mCode to OK or ERROR. Each getter checks
 * that code, so success-only fields come back null on error and the message comes back null on
 * success.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.dbm.editors.BaseEditorInput;

import org.eclipse.core.runtime.IStatus;

public class ReadLogFileJobResult implements IStatus {

    // instance variables
    private int mCode;
    private Exception mException;
    private String mMessage;
    private String mEditorId;
    private BaseEditorInput mEditorInput;
    private IResource mFileResource;
    
    // constructor
    public ReadLogFileJobResult(String editorId, BaseEditorInput editorInput) {
        Logger.getLogger().trace();
        this.mEditorId = editorId;
        this.mEditorInput = editorInput;
        this.mFileResource = null;
        this.mCode = OK;
    }
    
    /**
     * Success result for a save, so getEditorId and getEditorInput return null for it.
     */
    public ReadLogFileJobResult(IResource savedFile) {
        Logger.getLogger().trace();
            this.mEditorId = null;
        this.mEditorInput = null;
        this.mFileResource = savedFile;
        this.mCode = OK;
    }

    /**
     * Error result: the editor and file fields keep their default null, and getMessage returns msg
     * only because mCode is ERROR.
     */
    public ReadLogFileJobResult(String msg, Exception ex) {
        Logger.getLogger().trace();
        this.mException = ex;
        this.mMessage = msg;
        this.mCode = ERROR;
    }
    
    // implementation of interface IStatus  
    public IStatus[] getChildren() {
        Logger.getLogger().trace();
        return null;
    }

    public int getCode() {
        Logger.getLogger().trace();
        return this.mCode;
    }

    public Throwable getException() {
        Logger.getLogger().trace();
        return this.mException;
    }

    public String getMessage() {
        Logger.getLogger().trace();
        if (this.mCode == ERROR) {
            return this.mMessage;
        }
        else return null;
    }
    
    public String getEditorId() {
        Logger.getLogger().trace();
        if (this.mCode == OK) {
            return this.mEditorId;
        }
        else return null;
    }
    
    public BaseEditorInput getEditorInput() {
        Logger.getLogger().trace();
        if (this.mCode == OK) {
            return this.mEditorInput;
        }
        else return null;
    }

    /**
     * get the saved File
     */
    public IResource getSavedFile() {
        Logger.getLogger().trace();
        if (this.mCode == OK) {
            return this.mFileResource;
        }
        else return null;
    }
    
    public String getPlugin() {
        Logger.getLogger().trace();
        return null;
    }

    /**
     * Severity is the same value as the code, so callers comparing against IStatus.OK, as the save
     * listeners do, see ERROR only for the message-and-exception constructor.
     */
    public int getSeverity() {
        Logger.getLogger().trace();
        return this.mCode;
    }

    public boolean isOK() {
        Logger.getLogger().trace();
        if (this.mCode == OK) {
            return true;
        }
        else return false;
    }

    public boolean isMultiStatus() {
        return false;
    }

    public boolean matches(int severityMask) {
        Logger.getLogger().trace();
        return false;
    }
}
