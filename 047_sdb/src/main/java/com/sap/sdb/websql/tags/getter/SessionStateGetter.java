package com.sap.sdb.websql.tags.getter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.state.ResultState;
import com.sap.sdb.websql.state.SessionStateImpl;

import java.sql.ResultSet;
import java.util.Vector;

/** Allows to access the session state variables. */
public class SessionStateGetter implements WebSqlConstants
{
    /**
     * Every getter reads the shared state on each call and caches nothing. Wrapper-typed results
     * are null when the sub-state they need is absent (connection handler or its session
     * parameters, script execution or its current result state, repository state). So null means
     * "not available", which is distinct from false or 0.
     */
    private SessionStateImpl m_state;
    
    /** Constructs the SessionStateGetter and stores a reference to the SessionState */
    public SessionStateGetter(SessionStateImpl state)
    {
        // The state must be non-null; no getter checks m_state itself.
        m_state = state;
    }
    
    /** Returns the query script, if any */
    public String getDsqlQueryScript()
    {
        String retval = null;
        
        // Null when no DSQL state exists.
        if(m_state.dsqlState != null)
        {
            retval = m_state.dsqlState.getDsqlQueryScript();
        }
        
        return retval;
    }
    
    /** Returns the current WebSQL exception */
    public Throwable getWebSqlException()
    {
        return m_state.webSqlException;
    }
    
    /** Returns the current login exception */
    public Throwable getLoginException()
    {
        return m_state.loginException;
    }
    
    /** Returns the name of the database server or null */
    public String getServerName()
    {
        String retval = null;
        
        // Live connection parameters take precedence over the values entered at login. The login
        // value is used only when there is no handler or it has no parameters. If parameters exist
        // but hold a null name, null is returned without falling back.
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = m_state.uConnHandler.getSessionParams().getServerName();
        }
        else if(m_state.loginServerName != null)
        {
            retval = m_state.loginServerName;
        }
        
        return retval;
    }
    
    /** Returns the name of the database or null */
    public String getDatabase()
    {
        String retval = null;
        
        // Same precedence as getServerName: connection parameters first, the login value only
        // without them.
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = m_state.uConnHandler.getSessionParams().getDatabase();
        }
        else if(m_state.loginDatabase != null)
        {
            retval = m_state.loginDatabase;
        }
        
        return retval;
    }
    
    /** Returns the name of the database user or null */
    public String getUser()
    {
        String retval = null;
        
        // Same precedence as getServerName, so a user name is available before a connection is
        // open.
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = m_state.uConnHandler.getSessionParams().getUser();
        }
        else if(m_state.loginUser != null)
        {
            retval = m_state.loginUser;
        }
        
        return retval;
    }
    
    /** Returns the database user's password or null */
    public String getPassword()
    {
        String retval = null;
        
        // Same precedence as getServerName; null when neither source holds a password.
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = m_state.uConnHandler.getSessionParams().getPassword();
        }
        else if(m_state.loginPassword != null)
        {
            retval = m_state.loginPassword;
        }
        
        return retval;
    }
    
    /** Returns the value of the SQL mode setting or null */
    public Integer getUserConnectionSqlMode()
    {
        Integer retval = null;
        
        // No login fallback: the SQL mode exists only for an open connection. The int is boxed so
        // that null can mean "not connected".
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = new Integer(m_state.uConnHandler.getSessionParams().getSqlMode());
        }
        
        return retval;
    }
    
    /** Returns the caption of the current SQL mode setting or null */
    public String getUserConnectionSqlModeCaption()
    {
        String retval = null;
        
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = m_state.uConnHandler.getSessionParams().getSqlModeCaption();
        }
        
        return retval;
    }
    
    /** Returns the value of the isolation level setting or null */
    public Integer getUserConnectionIsolationLevel()
    {
        Integer retval = null;
        
        // Like the SQL mode, null without connection parameters and never taken from login values.
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = new Integer(m_state.uConnHandler.getSessionParams().getTransactionIsolation());
        }
        
        return retval;
    }
    
    /** Returns the caption of the current isolation level setting or null */
    public String getUserConnectionIsolationLevelCaption()
    {
        String retval = null;
        
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = m_state.uConnHandler.getSessionParams().getTransactionIsolationCaption();
        }
        
        return retval;
    }
    
    /** Returns the value of the autocommit setting */
    public Boolean getUserConnectionHasAutocommit()
    {
        Boolean retval = null;
        
        // Boxed so that null (not connected) stays distinct from false (autocommit off).
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = new Boolean(m_state.uConnHandler.getSessionParams().getAutoCommit());
        }
        
        return retval;
    }
    
    /** Returns the caption of the autocommit setting */
    public String getUserConnectionAutocommitCaption()
    {
        String retval = null;
        
        if(m_state.uConnHandler != null && m_state.uConnHandler.getSessionParams() != null)
        {
            retval = m_state.uConnHandler.getSessionParams().getAutoCommitCaption();
        }
        
        return retval;
    }    
    
    /** Returns a vector of query script tokens */
    public Vector getQueryScriptTokens()
    {
        Vector retval = null;
    	
        // Null without a script execution.
        if(m_state.scriptExecution != null)
        {
            retval = m_state.scriptExecution.getQueryScriptTokens();
        }
        
        return retval;
    }        
    
    /** Returns true, if the result frame is supposed to show a result set */
    public Boolean getResultFrameShowsResult()
    {
        Boolean retval = null;
    	
        ResultState currentResultState = null;
        
        // Null unless both a script execution and a current result state exist. The same two-step
        // check guards every result-frame getter below.
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
                retval = new Boolean(currentResultState.getIsResultSet());
            }
        }
        
        return retval;
    }       
    
    /** Returns true, if the result frame is supposed to show an update count */
    public Boolean getResultFrameShowsUpdateCount()
    {
        Boolean retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
                retval = new Boolean(currentResultState.getIsUpdateCount());
            }
        }
        
        return retval;
    }               
    
    /** Returns true, if the result frame is supposed to show an SQL exception */
    public Boolean getResultFrameShowsSqlException()
    {
        Boolean retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
                retval = new Boolean(currentResultState.getIsSqlError());
            }
        }
        
        return retval;
    }               
    
    /** Returns the current result set that is to be displayed */
    public ResultSet getCurrentResultSet()
    {
        ResultSet retval = null;
        
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
            currentResultState = m_state.scriptExecution.getCurrentResultState();
        	
            if(currentResultState != null)
            {
                retval = currentResultState.getCurrentResultSet();
            }
        }
        
        return retval;
    }       
    
    /** Returns the current update count that is to be displayed */
    public Integer getCurrentUpdateCount()
    {
        Integer retval = null;
        
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
            currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
                retval = currentResultState.getCurrentUpdateCount();
            }
        }
        
        return retval;
    }           
    
    /** Returns the current SQL error that is to be displayed */
    public Exception getCurrentSqlError()
    {
        Exception retval = null;
        
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
            currentResultState = m_state.scriptExecution.getCurrentResultState();
        	
            if(currentResultState != null)
            {
                retval = currentResultState.getCurrentSqlError();
            }
        }
        
        return retval;
    }               

    /** Returns a boolean indicating whether or not there was a SQL error in the script */
    public Boolean getResultHasErrors()
    {
        Boolean retval = null;
        
        // Depends only on the script execution, not on a current result state. It can therefore be
        // non-null while the result-frame getters return null.
        if(m_state.scriptExecution != null)
        {
            retval = new Boolean(m_state.scriptExecution.getResultHasErrors());
        }
        
        return retval;
    }

    /** Should the "last" button be enabled in the result frame?	*/
    public Boolean getResultNavButtonLastEnabled()
    {
        Boolean retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
                retval = new Boolean(currentResultState.getResultNavButtonLastEnabled());
            }
        }
        
        return retval;
    }

    /**	Query script token index of currently shown result	*/
    public Integer getQueryScriptCurrentTokenIndex()
    {
        Integer retval = null;
    	
        // Like getResultHasErrors, needs only the script execution.
        if(m_state.scriptExecution != null)
        {
        	retval = new Integer(m_state.scriptExecution.getQueryScriptCurrentTokenIndex());
        }
        
        return retval;
    }

    /**	result set pos within script token	*/
    public Integer getCurrentResultSetPos()
    {
        Integer retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
        	
            if(currentResultState != null)
            {
            	retval = 
            		retval = new Integer(currentResultState.getCurrentResultSetPos());
            }
        }
        
        return retval;
    }
    
    /** Rows per page ("result chunk")	*/
    public Integer getResultRowsPerPageNum()
    {
        Integer retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
            	retval = new Integer(currentResultState.getResultRowsPerPageNum());
            }
        }
        
        return retval;
    }
    
    /** Should the "first" button in the result frame be enabled? */
    public Boolean getResultNavButtonFirstEnabled()
    {
        Boolean retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
            	retval = new Boolean(currentResultState.getResultNavButtonFirstEnabled());
            }
        }
        
        return retval;
    }
    
    /** Should the "next" button in the result frame be enabled? */
    public Boolean getResultNavButtonNextEnabled()
    {
        Boolean retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
            	retval = new Boolean(currentResultState.getResultNavButtonNextEnabled());
            }
        }
        
        return retval;
    }
    
    /** Should the "prev" button in the result frame be enabled? */
    public Boolean getResultNavButtonPreviousEnabled()
    {
        Boolean retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
            
            if(currentResultState != null)
            {
            	retval = new Boolean(currentResultState.getResultNavButtonPreviousEnabled());
            }
        }
        
        return retval;
    }    
    
    /** Determines whether or not a local own container is defined */
    public Boolean getHaveLocalOwnContainer()
    {
        Boolean retval = null;
        
        // Null without repository state; the container flags are not defaulted to false.
        if(m_state.repoState != null)
        {
        	retval = new Boolean(m_state.repoState.getHaveLocalOwnContainer());
        }
        
        return retval;
    }
    
    /** Determines whether or not a local shared container is defined */
    public Boolean getHaveLocalSharedContainer()
    {
        Boolean retval = null;
       
        if(m_state.repoState != null)
        {
            retval = new Boolean(m_state.repoState.getHaveLocalSharedContainer());
        }
        
        return retval;
    }
    
    /** Determines whether or not the local own container already exists */
    public Boolean getLocalOwnContainerExists()
    {
        Boolean retval = null;
        
        if(m_state.repoState != null)
        {
            retval = new Boolean(m_state.repoState.getLocalOwnContainerExists());
        }
        
        return retval;
    }
        
    /** Determines whether or not the local shared container already exists */
    public Boolean getLocalSharedContainerExists()
    {
        Boolean retval = null;
        
        if(m_state.repoState != null)
        {
            retval = new Boolean(m_state.repoState.getLocalSharedContainerExists());
        }
        
        return retval;
    }
    
    /** Determines whether or not a remote container is used */
    public Boolean getHaveRemoteContainer()
    {
        Boolean retval = null;
        
        if(m_state.repoState != null)
        {
            retval = new Boolean(m_state.repoState.getHaveRemoteContainer());
        }
        
        return retval;
    }
    
    /** Returns true if repository credentials have to be specified */
    public Boolean getNeedRepositoryCredentials()
    {
        Boolean retval = null;
        
        if(m_state.repoState != null)
        {
            retval = new Boolean(m_state.repoState.getNeedRepositoryCredentials());
        }
        
        return retval;        
    }
    
    /** Returns the protected WebDAV URL */
    public String getProtectedWebDAVUrl()
    {
        String retval = null;
        
        if(m_state.repoState != null)
        {
            retval = m_state.repoState.getProtectedWebDAVUrl();
        }
        
        return retval;        
    	
    }
    
    /** Returns the currently set URL of the WebSQL repository */
    public String getRemoteContainerUrl()
    {
        String retval = null;
        
        if(m_state.repoState != null)
        {
            retval = m_state.repoState.getRemoteContainerUrl();
        }
        
        return retval;        
    }
    
    
    /** Get the tree script */
    public String getTreeScript() throws Exception
    {
        String retval = null;
        
        // Exceptions from the repository state pass through to the caller, which is why this
        // getter declares Exception.
        if(m_state.repoState != null)
        {
            retval = m_state.repoState.getTreeScript();
        }
        
        return retval;        
    }
    
    /** Returns a value indicating whether or not there is an extended logon */
    public Boolean getHaveExtendedLogon()
    {
        // Plain field values, so this and the next three flag getters never return null.
        Boolean retval = new Boolean(m_state.haveExtendedLogon);
        
        return retval;
    }
    
    /** Returns whether the WebDAV session is to be refreshed */
    public Boolean getRefreshWebdavsession()
    {
        Boolean retval = new Boolean(m_state.refreshWebdavsession);
        
        return retval;
    }
    
    
    /** Returns true, if the "More Details" link for web sql exceptions is to be shown */
    public Boolean getShowWebSqlExceptionDetails()
    {
        Boolean retval = new Boolean(m_state.showWebSqlExceptionDetails);
        
        return retval;
    }
    
    
    /** Returns true, if the "More Details" link for login exceptions is to be shown */
    public Boolean getShowLoginExceptionDetails()
    {
        Boolean retval = new Boolean(m_state.showLoginExceptionDetails);
        
        return retval;
    }
    
    /** Returns the database version or null */
    public String getDatabaseVersion()
    {
        String retval = null;
        
        // Needs only the connection handler, not its session parameters, unlike the other
        // connection getters.
        if(m_state.uConnHandler != null)
        {
            retval = m_state.uConnHandler.getDatabaseVersion();
        }
        
        return retval;
    }
    
    /** Returns the database type or null */
    public String getDbType()
    {
        // Read directly from the state, with no connection or login fallback.
        String retval = m_state.dbType;
        
        return retval;
    }
    
    /** Returns some static value admin information */
    public Vector getAutocommitValues()
    {
        // Returns the state's own Vector, not a copy. Changing it changes what every later caller
        // sees; the same holds for the five getters below.
        Vector retval = m_state.autocommitValues;
        
        return retval;
    }
    
    /** Returns some static value admin information */
    public Vector getAutocommitCaptions()
    {
        Vector retval = m_state.autocommitCaptions;
        
        return retval;
    }
    
    /** Returns some static value admin information */
    public Vector getIsolevelValues()
    {
        Vector retval = m_state.isolevelValues;
        
        return retval;
    }
    
    /** Returns some static value admin information */
    public Vector getIsolevelCaptions()
    {
        Vector retval = m_state.isolevelCaptions;
        
        return retval;
    }
    
    /** Returns some static value admin information */
    public Vector getSqlmodeValues()
    {
        Vector retval = m_state.sqlModeValues;
        
        return retval;
    }
    
    /** Returns some static value admin information */
    public Vector getSqlmodeCaptions()
    {
        Vector retval = m_state.sqlModeCaptions;
        
        return retval;
    }
    
    
    /**	Get the selected column number in zoom mode  */
    public Integer getZoomColIndex()
    {
        // Null unless a current result state exists. The zoom getters below follow the same rule.
        Integer retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
           
            if(currentResultState != null)
            {
               retval = new Integer(currentResultState.getZoomColIndex());
            }
        }
        
        return retval;     
    }
    
    /**	Get the selected line number in zoom mode */
    public Integer getZoomRowIndex()
    {
        Integer retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
           
            if(currentResultState != null)
            {
               retval = new Integer(currentResultState.getZoomRowIndex());
            }
        }
        
        return retval;
    }
    
    /**	Get the zoom offset of the current zoom field */
    public Integer getZoomOffset()
    {
        Integer retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
           
            if(currentResultState != null)
            {
               retval = new Integer(currentResultState.getZoomOffset());
            }
        }
        
        return retval;
    }
    
    /**	Get the truncation of the displayed zoom view */
    public Integer getZoomTruncation()
    {
        Integer retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
           
            if(currentResultState != null)
            {
               retval = new Integer(currentResultState.getZoomTruncation());
            }
        }
        
        return retval;
    }
    
    /**	Get the current representation of the zoom field */
    public Integer getZoomRepresentation()
    {
        Integer retval = null;
    	
        ResultState currentResultState = null;
        
        if(m_state.scriptExecution != null)
        {
        	currentResultState = m_state.scriptExecution.getCurrentResultState();
           
            if(currentResultState != null)
            {
               retval = new Integer(currentResultState.getZoomRepresentation());
            }
        }
        
        return retval;
    }
    
    /**	Get the information whether the currently displayed zoom field consists of binary data;
        true unless a current result state reports otherwise */
    public Boolean getIfZoomIsBinary() throws Exception
    {
        Boolean retval = null;
    	
        // Defaults to true, so unlike the other result getters this one never returns null. It is
        // false only when a current result state reports the field as not binary.
        retval = Boolean.TRUE;
        
        if (m_state.scriptExecution != null)
        {            
            ResultState currentResultState = m_state.scriptExecution.getCurrentResultState();

            if(currentResultState != null && ! currentResultState.getIfZoomIsBinary())
            {
                retval = Boolean.FALSE;  
            }            
        }
        
        return retval;
    }
}
