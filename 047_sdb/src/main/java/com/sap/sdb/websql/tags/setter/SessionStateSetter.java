/*
 * Copies the form parameters of one servlet request into a SessionStateImpl that is given at
 * construction and changed in place. setRequestParameters reads each named parameter and hands it
 * to a setter that decides whether to overwrite, skip or reset the matching field. The sub-states
 * dsqlState, repoState, scriptExecution and its current ResultState are touched only when they are
 * non-null. Most absent parameters keep the old value, but some boolean flags fall back to false,
 * and numeric fields treat unparsable text in different ways.
 */
package com.sap.sdb.websql.tags.setter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.state.ResultState;
import com.sap.sdb.websql.state.SessionStateImpl;
import com.sap.sdb.websql.util.WebSqlUtils;

import javax.servlet.ServletRequest;

public class SessionStateSetter implements WebSqlConstants {

	// the state to be set -- available in constructor
	private SessionStateImpl m_state;			
	
	/**
	 * The reference is stored, not copied, so every setter changes the same SessionStateImpl the
	 * caller holds.
	 */
	public SessionStateSetter(SessionStateImpl state) {
        m_state = state;        
    }
	
	/** Applies the parameter values in the given request to this state */		
	public void setRequestParameters(final ServletRequest req) throws Exception {		
		// Each parameter is applied on its own; a parameter missing from the request arrives as
		// null, which most setters take as "keep the current value".
		setDsqlQueryScript(req.getParameter("DsqlQueryScript"));		
		setLoginServerName(req.getParameter("LoginServerName"));
		setLoginDatabase(req.getParameter("LogindDatabase"));
		setLoginUser(req.getParameter("LoginUser"));
		setLoginPassword(req.getParameter("LoginPassword"));		
		setRepoWebDavUrl(req.getParameter("RepoWebDavUrl"));
		setRepoLocalUserRequest(req.getParameter("RequestRepoLocalUser"));
		setRepoLocalSharedRequest(req.getParameter("RequestRepoLocalShared"));
		setRepoRemoteRequest(req.getParameter("RequestRepoRemote"));
		setRepoRemoteUserName(req.getParameter("RequestRepoRemoteUserName"));
		setRepoRemotePassword(req.getParameter("RequestRepoRemotePassword"));		
		setRepoSourceContainerId(req.getParameter("TreeAction1stArgContainer"));
		setRepoSourceUrl(req.getParameter("TreeAction1stArg"));
		setRepoDestinationContainerId(req.getParameter("TreeAction2ndArgContainer"));
		setRepoDestinationUrl(req.getParameter("TreeAction2ndArg"));
		setRepoDestinationOverwrite(req.getParameter("TreeActionOverwrite"));	
		setQueryScriptCurrentTokenIndex(req.getParameter("QueryScriptCurrentTokenIndex"));
		setResultRowsPerPage(req.getParameter("ResultRowsPerPageRadio"));
		setAutoCommit(req.getParameter("AutoCommit"));
		setTransactionIsolation(req.getParameter("IsolationLevel"));
		setSqlMode(req.getParameter("SqlMode"));
		setRefreshWebdavsession(req.getParameter("RefreshWebdavsession"));
		setShowWebSqlExceptionDetails(req.getParameter("ShowWebsqlExceptionDetails"));
		setZoomRowIndex(req.getParameter("ResultZoomRowIndex"));
		setZoomColIndex(req.getParameter("ResultZoomColIndex"));
		setZoomTruncation(req.getParameter("ZoomTruncation"));
	}	
		
	/** Sets the caught exception to be reported for the query page */
	public void setWebSqlException(final Throwable thr) throws Exception {
		// The throwable is stored as given, so passing null clears an exception reported earlier.
		m_state.webSqlException=thr;
	}
	
    /** Sets the caught exception to be reported for the login */
    public void setLoginException(final Throwable thr) throws Exception {
    	m_state.loginException=thr;
    }
    
    /**
     * A missing literal resets the flag to false; otherwise only "true" counts, ignoring case and
     * surrounding whitespace, e.g. " TRUE " gives true and "yes" gives false.
     */
    public void setShowLoginExceptionDetails(String boolLiteral) {    	
    	if (boolLiteral!=null) {
    		m_state.showLoginExceptionDetails=boolLiteral.trim().equalsIgnoreCase("true");
    	} else {
    		m_state.showLoginExceptionDetails=false;
    	} 
    }
        
	//
	// private methods
	//
	
	private void setDsqlQueryScript(final String dsqlQueryScript) {
		// Needs both the parameter and an existing dsqlState; the script goes through a
		// WebSqlUtils helper and is then trimmed before it is stored.
		if (dsqlQueryScript!=null && m_state.dsqlState!=null) {
			m_state.dsqlState.setDsqlQueryScript(WebSqlUtils.obfuscateSQL(dsqlQueryScript).trim());			
		}		
	}
	
	/**
	 * The login setters accept any non-null value, even an empty string, so an empty form field
	 * overwrites a stored value with "".
	 */
	private void setLoginServerName(String loginServerName) {
		if (loginServerName!=null) {
			m_state.loginServerName = loginServerName;
		}
	}

	private void setLoginDatabase(String loginDatabase) {
		if (loginDatabase!=null) {
			m_state.loginDatabase = loginDatabase;
		}
	}

	private void setLoginUser(String loginUser) {
		if (loginUser!=null) {
			m_state.loginUser = loginUser;	
		}		
	}
	
	private void setLoginPassword(String loginPassword) {
		if (loginPassword!=null) {
			m_state.loginPassword = loginPassword;
		}		
	}
		
	/**
	 * An absent parameter keeps the previous setting, while any text other than "true" sets
	 * autocommit to false.
	 */
	private void setAutoCommit(String autoCommit) {		
		if (autoCommit!=null) {
			m_state.autoCommit=autoCommit.trim().equalsIgnoreCase("true");
		}		
	}
	
	/**
	 * Non-numeric text is swallowed and the previous isolation level stays; the parsed int is not
	 * range-checked here.
	 */
	private void setTransactionIsolation(String transactionIsolation) {
		if (transactionIsolation!=null) {
			try {
				m_state.transactionIsolation = Integer.parseInt(transactionIsolation);
			} catch (NumberFormatException ex) {
				// protect m_state
			}
		}		
	}
	
	/**
	 * Same rule as the isolation level: unparsable text keeps the old mode.
	 */
	private void setSqlMode(String sqlmode) {
		if (sqlmode!=null) {
			try {
				m_state.sqlMode = Integer.parseInt(sqlmode);
			} catch (NumberFormatException ex) {
				// protect m_state
			}
		}		
	}
	
	/**
	 * Recomputed on every request, so the flag is true only for requests that send "true".
	 */
	private void setRefreshWebdavsession(String boolLiteral) {
		m_state.refreshWebdavsession=(boolLiteral!=null && boolLiteral.trim().equalsIgnoreCase("true"));
	}
		
	/**
	 * Unparsable text becomes index 0, e.g. "abc" leads to setQueryScriptCurrentTokenIndex(0), so
	 * bad input resets the position instead of keeping it.
	 */
	private void setQueryScriptCurrentTokenIndex(String tokenIndex) throws Exception {
		if (tokenIndex!=null && m_state.scriptExecution!=null) {
			int newidx=0;
			try {
				 newidx=Integer.parseInt(tokenIndex);									
			} catch (NumberFormatException ex) {
				// invalid input falls back to index 0
			}
			m_state.scriptExecution.setQueryScriptCurrentTokenIndex(newidx);
		}	
	}
	
	/**
	 * Applies only to the current result state; unparsable text is passed on as -1 and ResultState
	 * decides what that means.
	 */
	private void setResultRowsPerPage(String resultRowsPerPage) throws Exception {
		if (resultRowsPerPage!=null && m_state.scriptExecution!=null) {
			ResultState currentResultState = m_state.scriptExecution.getCurrentResultState();
			if (currentResultState!=null) {			
				int newval=-1;
				try {
					newval=Integer.parseInt(resultRowsPerPage);									
				} catch (NumberFormatException ex) {
					// invalid input is passed on as -1
				}
				currentResultState.setResultRowsPerPage(newval);
			}
		}
	}	
	
	/**
	 * When repoState exists, a missing parameter counts as false, so each request restates these
	 * three request flags.
	 */
	void setRepoLocalUserRequest(String boolLiteral) throws Exception {
		if (m_state.repoState!=null) {
			m_state.repoState.setRepoLocalUserRequest(boolLiteral!=null && boolLiteral.trim().equalsIgnoreCase("true"));
		}		
	}
	
	void setRepoLocalSharedRequest(String boolLiteral) throws Exception {
		if (m_state.repoState!=null) {
			m_state.repoState.setRepoLocalSharedRequest(boolLiteral!=null && boolLiteral.trim().equalsIgnoreCase("true"));
		}		
	}
	
	void setRepoRemoteRequest(String boolLiteral) throws Exception {
		if (m_state.repoState!=null) {		
			m_state.repoState.setRepoRemoteRequest(boolLiteral!=null && boolLiteral.trim().equalsIgnoreCase("true"));
		}
	}
	
	/**
	 * Blank or empty values are ignored, so an empty form field never clears the stored remote
	 * user name; the stored value is trimmed.
	 */
	void setRepoRemoteUserName(String userName) throws Exception {
		if (m_state.repoState!=null && userName!=null) {
			String userNameToSet=userName.trim();
			if (userNameToSet.length()>0) {
				m_state.repoState.setRemoteRepoUserName(userNameToSet);
			}							
		}	
	}
	
	/**
	 * Same rule as the user name: a blank password leaves the stored one in place.
	 */
	void setRepoRemotePassword(String password) throws Exception {
		if (m_state.repoState!=null && password!=null) {			
			String passwordToSet=password.trim();
			if (passwordToSet.length()>0) {
				m_state.repoState.setRemoteRepoPassword(passwordToSet);
			}			
		}		
	}	
	
	/**
	 * A blank URL is ignored and the current one stays.
	 */
	private void setRepoWebDavUrl(String repoWebDavUrl) {
		if (m_state.repoState!=null && repoWebDavUrl!=null) {
			String urlToSet=repoWebDavUrl.trim();
			if (urlToSet.length()>0) {
				m_state.repoState.setRepoWebDavUrl(urlToSet);
			}
		}
	}
	
	/**
	 * Trimmed "own", "shared" and "remote", in any case, map to 100, 101 and 102; any other text
	 * leaves the source container unchanged.
	 */
	private void setRepoSourceContainerId(String containerId) {
		if (containerId!=null) {
			String id=containerId.trim();		
			if (m_state.repoState!=null) {
				if (id.equalsIgnoreCase("own")) {
					m_state.repoState.setCurrentSourceContainer(100);
				} else if (id.equalsIgnoreCase("shared")) {
					m_state.repoState.setCurrentSourceContainer(101);
				} else if (id.equalsIgnoreCase("remote")) {
					m_state.repoState.setCurrentSourceContainer(102);							
				}
			}		
		}		
	}
	
	/**
	 * A blank item is ignored, so the previous source URL remains.
	 */
	private void setRepoSourceUrl(String actionItem) {
		if (actionItem!=null) {
			String item=actionItem.trim();
			
			if (m_state.repoState!=null) {				
				if (item.length()>0) {
					m_state.repoState.setCurrentSourceUrl(item);
				}
			}		
		}		
	}	

	/**
	 * Same mapping as the source container: "own" to 100, "shared" to 101, "remote" to 102,
	 * anything else leaves it unchanged.
	 */
	private void setRepoDestinationContainerId(String containerId) {
		if (containerId!=null) {
			String id=containerId.trim();		
			if (m_state.repoState!=null) {
				if (id.equalsIgnoreCase("own")) {
					m_state.repoState.setCurrentDestinationContainer(100);
				} else if (id.equalsIgnoreCase("shared")) {
					m_state.repoState.setCurrentDestinationContainer(101);
				} else if (id.equalsIgnoreCase("remote")) {
					m_state.repoState.setCurrentDestinationContainer(102);							
				}
			}		
		}		
	}
	
	private void setRepoDestinationUrl(String actionItem) {
		if (actionItem!=null) {
			String item=actionItem.trim();
			
			if (m_state.repoState!=null) {				
				if (item.length()>0) {
					m_state.repoState.setCurrentDestinationUrl(item);
				}
			}		
		}		
	}	

	/**
	 * Applied only when the parameter is present; any text but "true" sets overwrite to false.
	 */
	private void setRepoDestinationOverwrite(String boolLiteral) {
		if (boolLiteral!=null && m_state.repoState!=null) {
			m_state.repoState.setCurrentDestinationOverwrite(boolLiteral.trim().equalsIgnoreCase("true"));
		}		
	}
	
	/**
	 * Same rule as setShowLoginExceptionDetails: an absent parameter resets the flag to false.
	 */
	private void setShowWebSqlExceptionDetails(String boolLiteral) {
		if (boolLiteral!=null) {
			m_state.showWebSqlExceptionDetails=boolLiteral.trim().equalsIgnoreCase("true");			
		} else {
			m_state.showWebSqlExceptionDetails=false;
		}
	}	
	
	/**
	 * Unlike rows per page and truncation, an invalid index is dropped rather than passed on as
	 * -1.
	 */
	private void setZoomRowIndex(String rowIdx) {
		if (rowIdx!=null && m_state.scriptExecution!=null) {
			ResultState currentResultState = m_state.scriptExecution.getCurrentResultState();
			if (currentResultState!=null) {
				try {
					currentResultState.setZoomRowIndex(Integer.parseInt(rowIdx));									
				} catch (NumberFormatException nex) {
					// invalid input leaves the zoom row unchanged
				}
			}
		}
	}
	
	/**
	 * An unparsable column index is dropped, and the current zoom column stays.
	 */
	private void setZoomColIndex(String colIdx) throws Exception {
		if (colIdx!=null && m_state.scriptExecution!=null) {
			ResultState currentResultState = m_state.scriptExecution.getCurrentResultState();
			if (currentResultState!=null) {
				try {
					currentResultState.setZoomColIndex(Integer.parseInt(colIdx));									
				} catch (NumberFormatException nex) {
					// invalid input leaves the zoom column unchanged
				}
			}
		}
	}
	
	/**
	 * Unparsable text is passed on as -1, the same as for rows per page.
	 */
	private void setZoomTruncation(String zoomTruncation) throws Exception {
		if (zoomTruncation!=null && m_state.scriptExecution!=null) {
			ResultState currentResultState = m_state.scriptExecution.getCurrentResultState();
			if (currentResultState!=null) {
				int newval=-1;
				try {
					newval=Integer.parseInt(zoomTruncation);									
				} catch (NumberFormatException ex) {
					// invalid input is passed on as -1
				}
				currentResultState.setZoomTruncation(newval);
			}
		}
		
	}	
	
	
	
}
