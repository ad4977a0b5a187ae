/*
 * Turns the parameters of one HTTP request into changes on a shared SessionStateImpl, whose fields
 * it reads and replaces directly. setRequestParameters passes each known parameter to a handler;
 * most act only on a trimmed, case-insensitive "true" or a known keyword, and do nothing when the
 * parameter is absent or the state part they need is null. Connect, logoff, script execution and
 * repository configuration replace or close the connection handler, script execution, DSQL state
 * and repository state, so later handlers see what earlier ones left. reset clears working state
 * but keeps the login fields.
 */
package com.sap.sdb.websql.tags.setter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.state.DsqlState;
import com.sap.sdb.websql.state.QueryScriptExecution;
import com.sap.sdb.websql.state.RepositoryState;
import com.sap.sdb.websql.state.ResultState;
import com.sap.sdb.websql.state.SessionStateImpl;
import com.sap.sdb.websql.util.DbSessionParams;
import com.sap.sdb.websql.util.DbUserConnectionHandler;
import com.sap.sdb.websql.util.MaxDbSessionParams;
import com.sap.sdb.websql.util.MinDbSessionParams;

import javax.servlet.ServletRequest;

public class SessionStateProcessor implements WebSqlConstants {
	
	//-------------------------------------------------------------------------
	// Private attributes
	//-------------------------------------------------------------------------
	private SessionStateImpl m_state;
	
	
	//=========================================================================
	// Public methods
	//=========================================================================

	//------------------------------------------------------------------------
	// Constructor 
	//------------------------------------------------------------------------
	
	public SessionStateProcessor(SessionStateImpl state) {
		// The state is held, not copied, so every change below lands in the object stored in the
		// session.
		m_state = state;
	}
	

	//-------------------------------------------------------------------------
	// Important methods
	//-------------------------------------------------------------------------
	
    //Updates all request parameters from the http request
    public void setRequestParameters(ServletRequest req) throws Exception {
        // Order matters: DSQL navigation acts on the old DsqlState before a connect replaces it,
        // and result navigation follows execution, so it moves through the new script's results.
        this.setDsqlNavigationAction(req.getParameter("DsqlNavigationAction"));
        this.setExtendedLogonRequest(req.getParameter("RequestExtendedLogon"));
        // If both RequestConnect and RequestLogoff are "true", the connect runs first and the
        // logoff then clears everything it built.
        this.setConnectRequest(req.getParameter("RequestConnect"));
        this.setLogoffRequest(req.getParameter("RequestLogoff"));
        this.setDsqlExecuteRequest(req.getParameter("DsqlRequestExecute"));
        this.setResultNavigationAction(req.getParameter("ResultNavigationAction"));
        this.setRepoConfigurationRequest(req.getParameter("RequestRepoConfiguration"));
        this.setTreeTreeAction(req.getParameter("TreeAction"));
        this.setRepoSaveRequest(req.getParameter("DsqlRequestSave"));
        // DbType is applied after connect and repository configuration, so session parameters
        // built in the same request still use the previous database type.
        this.setDatabaseType(req.getParameter("DbType"));
        this.setZoomReset(req.getParameter("ResultZoomReset"));
        this.setZoomRepresentation(req.getParameter("ZoomRepresentation"));
        this.setZoomOffset(req.getParameter("ZoomOffset"));
        this.setRepoAuthentificationRequest(req.getParameter("RequestRepoAuth"));
        this.setRepoAuthentificationCancelRequest(req.getParameter("RequestRepoAuthCancel"));
    }
    
    //Resets the SessionStateImpl, but keeps the loginparameters
    public void reset() throws Exception {
        // Result sets are closed before the execution is dropped; the user connection handler and
        // login fields are not touched, so the session stays logged in.
        m_state.haveExtendedLogon = false;
        if (m_state.scriptExecution != null) {
            m_state.scriptExecution.closeAllResultSets();
            m_state.scriptExecution = null;
        }
        m_state.dsqlState = new DsqlState();
        if (m_state.repoState != null) m_state.repoState.closeContainers();
        m_state.repoState = new RepositoryState();
        // The three repository flags are set to "false" on the brand-new RepositoryState, and the
        // configuration request below always runs because repoState was just made non-null.
        m_state.getSetter().setRepoLocalUserRequest("false");
        m_state.getSetter().setRepoLocalSharedRequest("false");
        m_state.getSetter().setRepoRemoteRequest("false");
        this.setRepoConfigurationRequest("true");
        m_state.webSqlException = null;
        m_state.refreshWebdavsession = true;
        //Left untouched to keep login parameters
    }

    
    
    //-------------------------------------------------------------------------
    // internal methods
    //--------------------------------------------------------------------------
    
    /* internal */ private void setExtendedLogonRequest(String boolLiteral) {
        // A value other than "true", such as "yes", sets the flag to false; only a missing
        // parameter leaves it as it was.
        if (boolLiteral != null) m_state.haveExtendedLogon = boolLiteral.trim().equalsIgnoreCase("true");
    }

    /* internal */ private void setConnectRequest(String boolLiteral) throws Exception {
        if (boolLiteral != null) {
            if (boolLiteral.trim().equalsIgnoreCase("true")) {
                //first start over with reconnecting the databases
                this.setReconnectRequest("true");
                //the local repository user and shared session are only recreated
                // in case of a login. So it has to be forced to recreate it here.
                if (m_state.repoState != null) m_state.repoState.closeContainers();
                // The new RepositoryState is needed before setRepoConfigurationRequest, which
                // skips its work when repoState is null, as it is after a logoff.
                m_state.repoState = new RepositoryState();
                m_state.getSetter().setRepoLocalUserRequest("true");
                m_state.getSetter().setRepoLocalSharedRequest("true");
                this.setRepoConfigurationRequest("true");
                //create the DsqlState
                m_state.dsqlState = new DsqlState();
            }
        }
    }

 
    /* internal */ void setLogoffRequest(String boolLiteral) throws Exception {
        // Package-private so tags in this package can force a logoff; other requests pass the
        // RequestLogoff parameter.
        if (boolLiteral != null) {
            if (boolLiteral.trim().equalsIgnoreCase("true")) {
                if (m_state.scriptExecution != null) {
                    m_state.scriptExecution.closeAllResultSets();
                    m_state.scriptExecution = null;
                }
                if (m_state.uConnHandler != null) m_state.uConnHandler.closeDBConnection();
                m_state.uConnHandler = null;
                if (m_state.repoState != null) m_state.repoState.closeContainers();
                // With repoState and dsqlState null, the later repository, DSQL and tree handlers
                // in the same request find nothing to act on and return.
                m_state.repoState = null;
                m_state.dsqlState = null;
                //login data
                m_state.loginServerName = null;
                m_state.loginDatabase = null;
                m_state.loginUser = null;
                m_state.loginPassword = null;
            }
        }
    }

    /* internal */ private void setReconnectRequest(String boolLiteral) throws Exception {
        if (boolLiteral != null) {
            if (boolLiteral.trim().equalsIgnoreCase("true")) {
                DbSessionParams uSessionParams;
                // "MinDB", in any letter case, selects MinDbSessionParams; every other type,
                // including unknown ones, gets MaxDbSessionParams.
                if (m_state.dbType.equalsIgnoreCase("MinDB")) {
                    uSessionParams = new MinDbSessionParams(m_state.loginServerName,
                                                             m_state.loginDatabase,
                                                             m_state.loginUser,
                                                             m_state.loginPassword,
                                                             m_state.autoCommit,
                                                             m_state.transactionIsolation,
                                                             m_state.sqlMode);
                } else {
                    uSessionParams = new MaxDbSessionParams(m_state.loginServerName,
                                                             m_state.loginDatabase,
                                                             m_state.loginUser,
                                                             m_state.loginPassword,
                                                             m_state.autoCommit,
                                                             m_state.transactionIsolation,
                                                             m_state.sqlMode);
                }
                // Open result sets are closed and the execution dropped before the old connection
                // is closed and replaced.
                if (m_state.scriptExecution != null) {
                    m_state.scriptExecution.closeAllResultSets();
                    m_state.scriptExecution = null;
                }
                if (m_state.uConnHandler != null) m_state.uConnHandler.closeDBConnection();
                // The handler is always replaced, even when none existed before, so a connect
                // works right after a logoff.
                m_state.uConnHandler = new DbUserConnectionHandler(uSessionParams);
            }
        }
    }

    /* internal */ private void setDsqlExecuteRequest(String boolLiteral) throws Exception {
        if (boolLiteral != null) {
            // Execution needs a DSQL state, a non-empty script and a live connection; otherwise
            // the request is ignored and the previous results stay.
            if (boolLiteral.trim().equalsIgnoreCase("true") && m_state.dsqlState != null) {
                String queryScript = m_state.dsqlState.getDsqlQueryScript();
                if (queryScript != null && !queryScript.equals("") && m_state.uConnHandler != null) {
                    m_state.dsqlState.setDsqlScriptExecuted();//update desired program status
                    // Only the previous execution's result sets are closed; the connection handler
                    // is shared and stays open.
                    if (m_state.scriptExecution != null) m_state.scriptExecution.closeAllResultSets();
                    m_state.scriptExecution = new QueryScriptExecution(m_state.uConnHandler, queryScript);
                }
            }
        }
    }

    /* internal */ private void setRepoConfigurationRequest(String boolLiteral) throws Exception {
        // Uses the same login fields as the user connection but the repository's own autocommit,
        // isolation and SQL mode settings.
        if (boolLiteral != null && m_state.repoState != null) {
            if (boolLiteral.trim().equalsIgnoreCase("true")) {
                DbSessionParams rSessionParams;
                if (m_state.dbType.equalsIgnoreCase("MinDB")) {
                	rSessionParams = new MinDbSessionParams(m_state.loginServerName,
                                                            m_state.loginDatabase,
                                                            m_state.loginUser,
                                                            m_state.loginPassword,
                                                            m_state.repoAutocomit,
                                                            m_state.repoTransactionIsolation,
                                                            m_state.repoSqlMode);
                } else {
                	rSessionParams = new MaxDbSessionParams(m_state.loginServerName,
                                                            m_state.loginDatabase,
                                                            m_state.loginUser,
                                                            m_state.loginPassword,
                                                            m_state.repoAutocomit,
                                                            m_state.repoTransactionIsolation,
                                                            m_state.repoSqlMode);
                }
                // The parameters are set before the configuration request so the repository state
                // can use them when it handles that request.
                m_state.repoState.setSessionParams(rSessionParams);
                m_state.repoState.setRepoConfigurationRequest();
            }
        }
    }

    /* internal */ private void setRepoAuthentificationRequest(String boolLiteral) throws Exception{
    	// Acts only when a repository state exists; after a logoff the request is ignored.
    	if (boolLiteral != null && m_state.repoState != null) {
    		if (boolLiteral.trim().equalsIgnoreCase("true")) {
    			m_state.repoState.setRepoAuthentificationRequest();
    		}
    	}
    }
    
    /* internal */ private void setRepoAuthentificationCancelRequest(String boolLiteral) throws Exception {
    	if (boolLiteral != null && m_state.repoState!= null) {
    		if (boolLiteral.trim().equalsIgnoreCase("true")) {
    			m_state.repoState.setRepoAuthentificationCancelRequest();
    		}
    	}
    }
    
    /* internal */ private void setResultNavigationAction(String resultNavigationAction) throws Exception {
        // Navigation applies to the current result of the current script execution; no execution
        // or no current result means nothing happens.
        if (resultNavigationAction != null && m_state.scriptExecution != null) {
            ResultState currentResultState = m_state.scriptExecution.getCurrentResultState();
            if (currentResultState != null) {
                String rNavAction = resultNavigationAction.trim();
                if (rNavAction.equalsIgnoreCase("First")) {
                    // First, Next, Previous and Last map to 0, 1, 2 and 3; any other word is
                    // ignored without error.
                    currentResultState.setResultNavigationAction(0);
                } else if (rNavAction.equalsIgnoreCase("Next")) {
                    currentResultState.setResultNavigationAction(1);
                } else if (rNavAction.equalsIgnoreCase("Previous")) {
                	currentResultState.setResultNavigationAction(2);
                } else if (rNavAction.equalsIgnoreCase("Last")) {
                    currentResultState.setResultNavigationAction(3);
                }
            }
        }
    }

    /* internal */ private void setRepoSaveRequest(String boolLiteral) throws Exception {
        if (boolLiteral != null) {
            if (boolLiteral.trim().equalsIgnoreCase("true") && m_state.repoState != null && m_state.dsqlState != null) {
                // Saving copies the current DSQL script into the repository's current destination.
                m_state.repoState.setCurrentDestinationContent(m_state.dsqlState.getDsqlQueryScript());
            }
        }
    }
    
    /* internal */ private void setDsqlNavigationAction(String dsqlNavigationAction) {
        // Uses the same 0 to 3 mapping as result navigation, but on the DSQL state.
        if (dsqlNavigationAction != null && m_state.dsqlState != null) {
            String dNavAction = dsqlNavigationAction.trim();
            if (dNavAction.equalsIgnoreCase("First")) {
                m_state.dsqlState.setDsqlNavigationAction(0);
            } else if (dNavAction.equalsIgnoreCase("Next")) {
                m_state.dsqlState.setDsqlNavigationAction(1);
            } else if (dNavAction.equalsIgnoreCase("Previous")) {
                m_state.dsqlState.setDsqlNavigationAction(2);
            } else if (dNavAction.equalsIgnoreCase("Last")) {
                m_state.dsqlState.setDsqlNavigationAction(3);
            }
        }
    }

    /* internal */ private void setTreeTreeAction(String actionToTake) throws Exception {
        if (actionToTake != null) {
            String action = actionToTake.trim();
            // The checks are independent, but the keywords differ, so one action matches at most
            // one branch; unknown actions do nothing.
            if (action.equalsIgnoreCase("refreshDsql")) {
                if (m_state.dsqlState != null && m_state.repoState != null) {
                    // Loads the repository's current source content into the DSQL editor as the
                    // new query script.
                    m_state.dsqlState.setDsqlQueryScript(m_state.repoState.getCurrentSourceContent());
                }
            }
            if (action.equalsIgnoreCase("cutPasteResource")) {
            	if (m_state.repoState != null) {
            		m_state.repoState.cutpasteCurrent();
            	}
            }
            if (action.equalsIgnoreCase("renameResource")) {
            	if (m_state.repoState != null) {
            		m_state.repoState.renameCurrent();
            	}
            }
            if (action.equalsIgnoreCase("deleteResource")) {
            	if (m_state.repoState != null) {
            		m_state.repoState.deleteCurrentSource();
            	}
            }
            if (action.equalsIgnoreCase("copyPasteResource")) {
            	if (m_state.repoState != null) {
            		m_state.repoState.copypasteCurrent();
            	}
            }
            if (action.equalsIgnoreCase("createFolder")) {
            	if (m_state.repoState != null) {
            		m_state.repoState.createFolderFromCurrentDestination();
            	}
            }
        }
    }

    /* internal */ private void setDatabaseType(String dbType) {
        if (dbType != null) {
            // The type is stored as given; only later connect or configuration requests read it.
            m_state.setDbType(dbType);
        }
    }

    /* internal */ private void setZoomReset(String boolLiteral) throws Exception {
        if (boolLiteral != null) {
            if (boolLiteral.trim().equalsIgnoreCase("true")) {
                // Resetting the zoom window needs both a script execution and a current result;
                // otherwise the request does nothing.
                QueryScriptExecution qe = m_state.scriptExecution;
                if (qe != null) {
                    ResultState rs = qe.getCurrentResultState();
                    if (rs != null) {
                        rs.resetZoomWindow();
                    }
                }
            }
        }
    }

    /* internal */ private void setZoomRepresentation(String zoomRepresentation) throws Exception {
        if (zoomRepresentation != null && m_state.scriptExecution != null) {
            ResultState currentResultState = m_state.scriptExecution.getCurrentResultState();
            if (currentResultState != null) {
            	int newval = -1;
            	// A non-numeric value, for example "abc", leaves newval at -1, and -1 is still
            	// passed on.
            	try { newval = Integer.parseInt(zoomRepresentation); } catch (NumberFormatException ex) {};
            	currentResultState.setZoomRepresentation(newval);
            }
        }
    }

    /* internal */ private void setZoomOffset(String offset) {
        if (offset != null && m_state.scriptExecution != null) {
            ResultState currentResultState = m_state.scriptExecution.getCurrentResultState();
            if (currentResultState != null) {
                int base = 10;
                // Prefix decides the base: "0x1F", "x'1F'" and "X1F" each strip to "1F" and parse
                // as 31. Nothing is trimmed, so " 5" fails to parse.
                if (offset.startsWith("0x") || offset.startsWith("0X")) {
                    base = 16; offset = offset.substring(2);
                } else if (offset.startsWith("x'") || offset.startsWith("X'")) {
                    // The closing quote is cut off; for "x'" alone, Math.max keeps the end at 2,
                    // giving an empty string that fails to parse.
                    base = 16; offset = offset.substring(2, Math.max(2, offset.length()-1));
                } else if (offset.startsWith("x") || offset.startsWith("X")) {
                    base = 16; offset = offset.substring(1);
                } else {
                    //hex representation implies hex offsets
                    int repr = currentResultState.getZoomRepresentation();
                    // With no prefix, zoom representation 2 makes "20" parse as 32; under any
                    // other representation it is 20.
                    if (repr == 2) base = 16;
                }
                try {
                	// An unparsable offset is ignored and the previous offset is kept.
                	currentResultState.setZoomOffset(Integer.parseInt(offset, base));
                } catch (NumberFormatException nex) {
                }
            }
        }
    }

}
