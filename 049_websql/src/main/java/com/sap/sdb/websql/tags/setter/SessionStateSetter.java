package com.sap.sdb.websql.tags.setter;

import com.sap.sdb.websql.WebSqlConstants;
import com.sap.sdb.websql.state.ResultState;
import com.sap.sdb.websql.state.SessionStateImpl;

import javax.servlet.ServletRequest;

/**
 * 
 * The class allowes to update the session state with settings and commands 
 * coming from the loging, repository, dsql and result-set pages.
 * 
 */
public class SessionStateSetter implements WebSqlConstants {
	
	/**
	 * The session state is internal. External access is provided through the 
	 * SessionStateImpl class. 
	 */
	private SessionStateImpl m_state;	
	
	/**
	 * Class constructor. The session state object is supplied as the proxy class is just
	 * placeholder for the member methods.
	 * @param state session state implementation object.
	 */
	public SessionStateSetter(SessionStateImpl state){
		this.m_state = state;
	}
	
	/**
	 * The servlet passes its request parameters.
	 * @param req Servlet request parameters.
	 * @throws Exception
	 */
	public void setRequestParameters(ServletRequest req) throws Exception {

		// Absent parameters leave the matching state untouched, except where a setter below stores
		// a default.
		this.setDsqlQueryScript(req.getParameter("DsqlQueryScript"));
			
		this.setLoginServerName(req.getParameter("LoginServerName"));
		this.setLoginDatabase(req.getParameter("LogindDatabase"));
		this.setLoginUser(req.getParameter("LoginUser"));
		this.setLoginPassword(req.getParameter("LoginPassword"));
			
		this.setRepoWebDavUrl(req.getParameter("RepoWebDavUrl"));
		// The three repository requests are written on every call, so an absent parameter clears
		// the request.
		this.setRepoLocalUserRequest(req.getParameter("RequestRepoLocalUser"));
		this.setRepoLocalSharedRequest(req.getParameter("RequestRepoLocalShared"));
		this.setRepoRemoteRequest(req.getParameter("RequestRepoRemote"));
			
		// Each container id is set before its url, and both are set before the overwrite flag.
		this.setRepoSourceContainerId(req.getParameter("TreeAction1stArgContainer"));
		this.setRepoSourceUrl(req.getParameter("TreeAction1stArg"));
		this.setRepoDestinationContainerId(req.getParameter("TreeAction2ndArgContainer"));
		this.setRepoDestinationUrl(req.getParameter("TreeAction2ndArg"));
		this.setRepoDestinationOverwrite(req.getParameter("TreeActionOverwrite"));

		this.setQueryScriptCurrentTokenIndex(req.getParameter("QueryScriptCurrentTokenIndex"));
		
		this.setResultRowsPerPage(req.getParameter("ResultRowsPerPageRadio"));

		this.setAutoCommit(req.getParameter("AutoCommit"));
		this.setTransactionIsolation(req.getParameter("IsolationLevel"));
		this.setSqlMode(req.getParameter("SqlMode"));
		
		// The refresh and exception detail flags also fall back to false when the parameter is
		// absent.
		this.setRefreshWebdavsession(req.getParameter("RefreshWebdavsession"));
		this.setShowWebSqlExceptionDetails(req.getParameter("ShowWebsqlExceptionDetails"));

		this.setZoomRowIndex(req.getParameter("ResultZoomRowIndex"));
		this.setZoomColIndex(req.getParameter("ResultZoomColIndex"));

		this.setZoomTruncation(req.getParameter("ZoomTruncation"));

	}
	
	/**
	 * Server side WebSql exceptions propagate here. 
	 * @param thr The WebSqlException reference.
	 * @throws Exception
	 */
	public void setWebSqlException(Throwable thr) throws Exception {
		// The throwable is stored as given. Reset in SessionStateProcessor clears it to null.
		this.m_state.webSqlException = thr;
	}
	
	/**
	 * Exceptions related to login processing propagate up to this method.
	 * @param thr The LoginException reference.
	 * @throws Exception
	 */
	public void setLoginException(Throwable thr) throws Exception {
		this.m_state.loginException = thr;
	}
	
	/**
	 * Method sets login details visibility. When set to "true" 
	 * details of the last login attempt will be shown.
	 * @param boolLiteral
	 */
	public void setShowLoginExceptionDetails(String boolLiteral) {
		if(boolLiteral != null) {
			// An absent value, or anything other than "true", hides the details.
			this.m_state.showLoginExceptionDetails = boolLiteral.trim().equalsIgnoreCase("true");
		} else {
			this.m_state.showLoginExceptionDetails = false;
		}
	}
	
	/**
	 * Sets a new user query request in the current session state.  
	 * @param dsqlQueryScript
	 */
	private void setDsqlQueryScript(String dsqlQueryScript) {
		if(dsqlQueryScript!=null && this.m_state.dsqlState!=null) {
			// The script is trimmed before it is stored. Nothing is stored while dsqlState is
			// null, for example after logoff.
			this.m_state.dsqlState.setDsqlQueryScript(dsqlQueryScript.trim());
		}
	}
	
	/**
	 * Updates the server name in the current session state with the text edited by the user. 
	 * @param loginServerName
	 */
	private void setLoginServerName(String loginServerName) {
		if(loginServerName!=null) {
			// Login fields are stored untrimmed. An empty value overwrites the old one; only an
			// absent value keeps it.
			this.m_state.loginServerName=loginServerName;
		}
	}
	
	/**
	 * Updates the database name in the current session state with the text edited by the user.
	 * @param loginDatabase
	 */
	private void setLoginDatabase(String loginDatabase) {
		if(loginDatabase!=null) {
			this.m_state.loginDatabase=loginDatabase;
		}
	}
	
	/**
	 * Updates the user identity in the current session state with the text edited by the user.
	 * @param loginUser
	 */
	private void setLoginUser(String loginUser) {
		if(loginUser!=null) {
			this.m_state.loginUser=loginUser;
		}
	}
	
	/**
	 * Updates the user password in the current session state with the text edited by the user.
	 * @param loginPassword
	 */
	private void setLoginPassword(String loginPassword) {
		if(loginPassword!=null) {
			this.m_state.loginPassword=loginPassword;
		}
	}

	/**
	 * User API request. Set the auto commit mode for the user session
	 * @param autoCommit true or false literal
	 */
	private void setAutoCommit(String autoCommit) {
		if (autoCommit != null) {
			// A present value other than "true" turns auto commit off. An absent one keeps the
			// current setting.
			this.m_state.autoCommit=autoCommit.trim().equalsIgnoreCase("true");
		}
	}

	/**
	 * User API request. Set the transaction isolation level for the user session
	 * @param transactionIsolation numeric isolation level
	 */
	private void setTransactionIsolation(String transactionIsolation){
		if (transactionIsolation != null) {
			try {
				// An unparsable level keeps the previous value, unlike the result settings, which
				// pass -1 on.
				this.m_state.transactionIsolation=Integer.parseInt(transactionIsolation);
			} catch(NumberFormatException ex) {
			}
		}
	}

	/**
	 * User API request. Set the sql mode for the user session
	 * @param sqlmode numeric sql mode
	 */
	private void setSqlMode(String sqlmode){
		if (sqlmode != null) {
			try {
				// An unparsable mode keeps the previous value.
				this.m_state.sqlMode=Integer.parseInt(sqlmode);
			} catch(NumberFormatException ex) {
			}
		}
	}

	/**
	 * Method sets the webdav session refresh preferences. When set to true a new webdav
	 * session will be created.
	 * @param boolLiteral
	 */
	private void setRefreshWebdavsession(String boolLiteral) {
		// This flag is written on every request, so a refresh is requested only by a request that
		// carries "true".
		this.m_state.refreshWebdavsession = (boolLiteral!=null && boolLiteral.trim().equalsIgnoreCase("true"));
	}

	/**
	 * Method sets action token pointer.
	 * @param tokenIndex
	 */
	private void setQueryScriptCurrentTokenIndex(String tokenIndex) throws Exception {
		if(tokenIndex != null && this.m_state.scriptExecution != null) {
			int newidx = 0;
			try {
				// An unparsable index becomes 0.
				newidx = Integer.parseInt(tokenIndex);
			} catch(NumberFormatException ex) {
			}
			this.m_state.scriptExecution.setQueryScriptCurrentTokenIndex(newidx);
		}
	}

	/**
	 * Method sets the Result Rows per Page preference of the current result state.
	 * @param resultRowsPerPage number of rows to display per page. 
	 */
	private void setResultRowsPerPage(String resultRowsPerPage) throws Exception {
		if(resultRowsPerPage != null && this.m_state.scriptExecution!=null) {
			ResultState currentResultState = this.m_state.scriptExecution.getCurrentResultState();
			if(currentResultState!=null) {
				int newval = -1;
				try {
					// An unparsable value is passed on as -1.
					newval = Integer.parseInt(resultRowsPerPage);
				} catch(NumberFormatException ex) {
				}
				currentResultState.setResultRowsPerPage(newval);
			}
		} 
	}

	/**
	 * Method sets the current repository state configuration preference to be
	 * updated for the locally attached folder.
	 * @param boolLiteral
	 */
	void setRepoLocalUserRequest(String boolLiteral) throws Exception {
		if(this.m_state.repoState!=null) {
			// Unlike most setters, a null parameter stores false rather than keeping the old
			// value.
			this.m_state.repoState.setRepoLocalUserRequest(boolLiteral!=null && boolLiteral.trim().equalsIgnoreCase("true"));
		} 		
	}
	
	/**
	 * Method sets the current repository state configuration preference to be
	 * updated for the shared folders.
	 * @param boolLiteral
	 */
	void setRepoLocalSharedRequest(String boolLiteral) throws Exception {
		if(this.m_state.repoState!=null) {
			this.m_state.repoState.setRepoLocalSharedRequest(boolLiteral!=null && boolLiteral.trim().equalsIgnoreCase("true"));
		} 		
	}
	
	/**
	 * Method sets the current repository state configuration preference to be
	 * updated for the remote shared folders.
	 * @param boolLiteral
	 */
	void setRepoRemoteRequest(String boolLiteral) throws Exception {
		if(this.m_state.repoState!=null) {
			this.m_state.repoState.setRepoRemoteRequest(boolLiteral!=null && boolLiteral.trim().equalsIgnoreCase("true"));
		} 		
	}

	/**
	 * Method updates the repository state with the current webdav url.  
	 * @param repoWebDavUrl
	 */
	private void setRepoWebDavUrl(String repoWebDavUrl) {
		if(this.m_state.repoState!=null && repoWebDavUrl!=null) {
			String urlToSet = repoWebDavUrl.trim();
			if(urlToSet.length()>0) {
				// A blank url is ignored, so the previous url stays.
				this.m_state.repoState.setRepoWebDavUrl(urlToSet);
			}			
		}
	}
	
	/**
	 * Method assigns the source container identity as provided by the user in the currently active action trigger.
	 * @param containerId The container identifier as exposed in the Tree Action box.
	 */
	private void setRepoSourceContainerId(String containerId) {
		if(containerId!=null ) {
			String id = containerId.trim();
			if(this.m_state.repoState != null) {
				// The ids own, shared and remote map to 100, 101 and 102. Other ids keep the
				// current source container.
				if(id.equalsIgnoreCase("own")) {
					this.m_state.repoState.setCurrentSourceContainer(100);
				} else if (id.equalsIgnoreCase("shared")) {
					this.m_state.repoState.setCurrentSourceContainer(101);	
				} else if (id.equalsIgnoreCase("remote")) {
					this.m_state.repoState.setCurrentSourceContainer(102);	
				} 
			}
		} 
	}
	
	/**
	 * Updates the session state with the current selected source url coming from the user. 
	 * @param actionItem The source url as exposed in the Tree Action box.
	 */
	private void setRepoSourceUrl(String actionItem) {
		if(actionItem!=null ) {
			String item = actionItem.trim();
			if(this.m_state.repoState != null && item.length()>0)  {
				// Blank urls are ignored.
				this.m_state.repoState.setCurrentSourceUrl(item);
			}
		} 
	}
	
	/**
	 * Method assigns the destination container identity as provided by the user in the active action trigger.
	 * @param containerId The container identifier as exposed in the Tree Action box.
	 */
	private void setRepoDestinationContainerId(String containerId) {
		if(containerId!=null ) {
			String id = containerId.trim();
			if(this.m_state.repoState != null) {
				if(id.equalsIgnoreCase("own")) {
					// This uses the same mapping as the source container: own, shared and remote
					// give 100, 101 and 102.
					this.m_state.repoState.setCurrentDestinationContainer(100);
				} else if (id.equalsIgnoreCase("shared")) {
					this.m_state.repoState.setCurrentDestinationContainer(101);	
				} else if (id.equalsIgnoreCase("remote")) {
					this.m_state.repoState.setCurrentDestinationContainer(102);	
				} 
			}
		} 
	}

	/**
	 * Updates the session state with the current selected destination url coming from the user. 
	 * @param actionItem The destination url as exposed in the Tree Action box.
	 */
	private void setRepoDestinationUrl(String actionItem) {
		if(actionItem!=null ) {
			String item = actionItem.trim();
			if(this.m_state.repoState != null && item.length()>0)  {
				this.m_state.repoState.setCurrentDestinationUrl(item);
			}
		} 
	}

	/**
	 * Method sets the destination overwrite preference from the repository page state. 
	 * @param boolLiteral
	 */
	private void setRepoDestinationOverwrite(String boolLiteral) {
		if(boolLiteral!=null && this.m_state.repoState!=null) {
			this.m_state.repoState.setCurrentDestinationOverwrite(boolLiteral.trim().equalsIgnoreCase("true"));
		} 
	}

	/**
	 * Method sets details visibility. When set to "true" web sql 
	 * exception details will be shown.
	 * @param boolLiteral
	 */
	private void setShowWebSqlExceptionDetails(String boolLiteral) {
		if(boolLiteral != null) {
			this.m_state.showWebSqlExceptionDetails = boolLiteral.trim().equalsIgnoreCase("true");
		} else {
			this.m_state.showWebSqlExceptionDetails = false;
		}
	}

	/**
	 * Method sets the zoom row index. This is the row to be displayed in the zoom view.
	 * @param rowIdx
	 */
	private void setZoomRowIndex(String rowIdx) {
		if(rowIdx != null && this.m_state.scriptExecution!=null ) {
			ResultState currentResultState = this.m_state.scriptExecution.getCurrentResultState();
			if(currentResultState!=null) {
				try {
					// An unparsable index leaves the zoom row unchanged.
					currentResultState.setZoomRowIndex(Integer.parseInt(rowIdx));
				} catch(NumberFormatException nex){};
			}
		}
	}

	/**
	 * Method sets the zoom column index. This is the column to be displayed in the zoom view.
	 * @param colIdx col index
	 * @throws Exception
	 */
	private void setZoomColIndex(String colIdx) throws Exception {
		if(colIdx != null && this.m_state.scriptExecution!=null ) {
			ResultState currentResultState = this.m_state.scriptExecution.getCurrentResultState();
			if(currentResultState!=null) {
				try {
					// An unparsable index leaves the zoom column unchanged.
					currentResultState.setZoomColIndex(Integer.parseInt(colIdx));
				} catch(NumberFormatException nex){}
			}
		}
	}

	/**
	 * Method sets the zoom truncation of the current result state.
	 * @param zoomTruncation the zoom truncation value 
	 * @throws Exception
	 */
	private void setZoomTruncation(String zoomTruncation) throws Exception {
		if(zoomTruncation != null && this.m_state.scriptExecution!=null ) {
			ResultState currentResultState = this.m_state.scriptExecution.getCurrentResultState();
			if(currentResultState!=null) {
				// An unparsable value is passed on as -1.
				int newval = -1;
				try {
					newval = Integer.parseInt(zoomTruncation);
				} catch(NumberFormatException ex){
				}
				currentResultState.setZoomTruncation(newval);
			}
		}
	}

}
