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

/**
 * 
 * The class allowes to process command requests coming from the page. Thereby, it 
 * takes predetermined actions on the session state and gives a chance to initialze the state.
 * Public methods provide a way to initialize and reset the state and take some actions based 
 * on the pages request parameters.
 *
 */
public class SessionStateProcessor implements WebSqlConstants {
	/**
	 * The session state is internal. External access is provided through the 
	 * SessionStateImpl class. 
	 */
	private SessionStateImpl m_state;	

	/**
	 * Class constructor. The session state object is supplied as the class is just
	 * a proxy.
	 * @param state session state object.
	 */
	public SessionStateProcessor(SessionStateImpl state){
		this.m_state = state;
	}
	/**
	 * The servlet passes its request parameters.
	 * @param req servlet request parameters.
	 * @throws Exception
	 */
	public void setRequestParameters(ServletRequest req) throws Exception {
			// Handlers run in this fixed order and some read state written by earlier ones. Dsql
			// navigation comes first, so it moves within the current script before a connect or
			// logoff can replace or clear the dsql state.
			this.setDsqlNavigationAction(req.getParameter("DsqlNavigationAction"));
			this.setExtendedLogonRequest(req.getParameter("RequestExtendedLogon"));
			// Connect runs before logoff, so a request carrying both ends logged off. It also runs
			// before the execute and repository handlers, so those use the new connection handler
			// and repository state.
			this.setConnectRequest(req.getParameter("RequestConnect"));
			this.setLogoffRequest(req.getParameter("RequestLogoff"));
			// Execute follows connect, so a new script execution is built on the current
			// connection handler. It does nothing if logoff has just cleared the dsql state.
			this.setDsqlExecuteRequest(req.getParameter("DsqlRequestExecute"));
			// Result navigation follows execution, so it acts on the current result of a script
			// started in this same request.
			this.setResultNavigationAction(req.getParameter("ResultNavigationAction"));
			this.setRepoConfigurationRequest(req.getParameter("RequestRepoConfiguration"));
			this.setTreeTreeAction(req.getParameter("TreeAction"));
			this.setRepoSaveRequest(req.getParameter("DsqlRequestSave"));
			// The database type is stored only after connect has built its session parameters, so
			// a connect uses the type sent with an earlier request.
			this.setDatabaseType(req.getParameter("DbType"));
			this.setZoomReset(req.getParameter("ResultZoomReset"));
			// Representation is set before the offset because an offset without a hex marker is
			// read in base 16 while representation 2 is current.
			this.setZoomRepresentation(req.getParameter("ZoomRepresentation"));
			this.setZoomOffset(req.getParameter("ZoomOffset"));
	}
	
	/**
	 * Method resets the extended logon, the dsql, repository and exception state.
	 * @throws Exception
	 */
	
	public void reset() throws Exception {
		// disconnect user
		this.m_state.haveExtendedLogon = false;
		// dsql state
		if (this.m_state.scriptExecution!=null) {
			// Result sets are closed before the execution is dropped. The next execute request
			// creates a new execution.
			this.m_state.scriptExecution.closeAllResultSets();
			this.m_state.scriptExecution=null;
		}
		this.m_state.dsqlState = new DsqlState();
		// repository
		if (this.m_state.repoState!=null) {
			this.m_state.repoState.closeContainers();
		}
		this.m_state.repoState = new RepositoryState();
		// All three container requests are cleared on the fresh repository state before the
		// configuration request below is issued.
		this.m_state.getSetter().setRepoLocalUserRequest("false");
		this.m_state.getSetter().setRepoLocalSharedRequest("false");
		this.m_state.getSetter().setRepoRemoteRequest("false");
		// This must follow the new RepositoryState, because the configuration request is ignored
		// while repoState is null.
		this.setRepoConfigurationRequest("true");
		// exceptions
		this.m_state.webSqlException = null;
		// refresh dav session
		this.m_state.refreshWebdavsession = true;
	}
	/**
	 * The method should be called to reflect extended user sign on.
	 * @param boolLiteral
	 */
	private void setExtendedLogonRequest(String boolLiteral) {
		if(boolLiteral != null) {
			// A present value other than "true" turns extended logon off. An absent one keeps the
			// current setting.
			this.m_state.haveExtendedLogon = boolLiteral.trim().equalsIgnoreCase("true");
		}
	}

	/**
	 * The method processes the connect request. Only the "own" root is requested here. 
	 * @param boolLiteral Connect request indicator. 
	 * @throws Exception
	 */
	private void setConnectRequest(String boolLiteral) throws Exception {
		if(boolLiteral != null && boolLiteral.trim().equalsIgnoreCase("true")) {
			// The user connection is rebuilt from the stored login data before the repository
			// state is replaced.
			this.setReconnectRequest("true");
			// repository
			if (this.m_state.repoState!=null) {
				this.m_state.repoState.closeContainers();
			}
			this.m_state.repoState = new RepositoryState();
			// Only the local user request is set here; the new state gets no shared or remote
			// request from this method.
			this.m_state.getSetter().setRepoLocalUserRequest("true");
			this.setRepoConfigurationRequest("true");
			// initialize dsql
			this.m_state.dsqlState = new DsqlState();
		}
	}

	/**
	 * Method implements log off command execution. Connection, repository, dsql state
	 * and login data are cleared here.
	 * @param boolLiteral
	 * @throws Exception
	 */
	
	void setLogoffRequest(String boolLiteral) throws Exception {
		if(boolLiteral != null && boolLiteral.trim().equalsIgnoreCase("true")) {
			// disconnect user
			if(this.m_state.scriptExecution!=null) {
				this.m_state.scriptExecution.closeAllResultSets();
				this.m_state.scriptExecution=null;
			}
			if(this.m_state.uConnHandler!=null) {
				this.m_state.uConnHandler.closeDBConnection();
			}
			this.m_state.uConnHandler = null;
			// repository
			if(this.m_state.repoState!=null) {
				this.m_state.repoState.closeContainers();
			}
			// Repository and dsql state stay null after logoff. The later handlers in this request
			// check for null and do nothing until a connect creates new state.
			this.m_state.repoState = null;
			// dsql state
			this.m_state.dsqlState = null;
			// initialize login data
			this.m_state.loginServerName = null;
			this.m_state.loginDatabase = null;
			this.m_state.loginUser = null;
			// Login data is cleared, but haveExtendedLogon, dbType and the session options are
			// kept.
			this.m_state.loginPassword = null;
		}
	}

	/**
	 * Method creates a new user connection handler from the current login data,
	 * closing the previous connection if present.
	 * @param boolLiteral
	 * @throws Exception
	 */
	private void setReconnectRequest(String boolLiteral) throws Exception {
		if(boolLiteral != null && boolLiteral.trim().equalsIgnoreCase("true")) {
			DbSessionParams uSessionParams;
			// Any type other than "MinDB", compared without case, gets MaxDB parameters.
			if(this.m_state.dbType.equalsIgnoreCase("MinDB")) {
				uSessionParams = new MinDbSessionParams(this.m_state.loginServerName,
						this.m_state.loginDatabase,
						this.m_state.loginUser,
						this.m_state.loginPassword,
						this.m_state.autoCommit,
						this.m_state.transactionIsolation,
						this.m_state.sqlMode );
			} else {
				uSessionParams = new MaxDbSessionParams(this.m_state.loginServerName,
						this.m_state.loginDatabase,
						this.m_state.loginUser,
						this.m_state.loginPassword,
						this.m_state.autoCommit,
						this.m_state.transactionIsolation,
						this.m_state.sqlMode );
			}
			// re-initialize query execution
			if(this.m_state.scriptExecution!=null){
				// The execution was created on the current handler, so its result sets are closed
				// before that connection is closed and replaced.
				this.m_state.scriptExecution.closeAllResultSets();
				this.m_state.scriptExecution = null;
			}
			// close current connection if present 
			if(this.m_state.uConnHandler != null) {
				this.m_state.uConnHandler.closeDBConnection();
			}
			// create user session
			this.m_state.uConnHandler = new DbUserConnectionHandler(uSessionParams);
		}
	}

	/**
	 * Method processes the dsql execution request from the pages command handlers
	 * Takes the sql script as provided by the page and delegates it to the query execution object.
	 * @param boolLiteral
	 * @throws Exception
	 */
	private void setDsqlExecuteRequest(String boolLiteral) throws Exception {
		if(boolLiteral != null && boolLiteral.trim().equalsIgnoreCase("true") ) {
			if (this.m_state.dsqlState!=null) {
				String queryScript = this.m_state.dsqlState.getDsqlQueryScript();
				// Nothing runs for an empty script or without a connection handler. The previous
				// execution and its results then stay in place.
				if(queryScript!=null && !queryScript.equals("") && this.m_state.uConnHandler != null) {
					this.m_state.dsqlState.setDsqlScriptExecuted();
					if(this.m_state.scriptExecution!=null) {
						// The old execution's result sets are closed before the reference is
						// replaced.
						this.m_state.scriptExecution.closeAllResultSets();				
					}
					// start execution
					this.m_state.scriptExecution = new QueryScriptExecution(this.m_state.uConnHandler, queryScript);
				}
			}
		} 
	}

	/**
	 * Method processes the repository configuration request from the pages command handlers 
	 * @param boolLiteral
	 * @throws Exception
	 */
	private void setRepoConfigurationRequest(String boolLiteral) throws Exception {
		// This does nothing while repoState is null, for example after logoff.
		if(boolLiteral != null && this.m_state.repoState != null && boolLiteral.trim().equalsIgnoreCase("true") ) {
			DbSessionParams rSessionParams;
			if(this.m_state.dbType.equalsIgnoreCase("MinDB")) {
				// The repository session uses the login credentials but its own autocommit,
				// isolation and sql mode fields, not those of the user session.
				rSessionParams = new MinDbSessionParams(this.m_state.loginServerName,
						this.m_state.loginDatabase,
						this.m_state.loginUser,
						this.m_state.loginPassword,
						this.m_state.repoAutocomit,
						this.m_state.repoTransactionIsolation,
						this.m_state.repoSqlMode );
			} else {
				rSessionParams = new MaxDbSessionParams(this.m_state.loginServerName,
						this.m_state.loginDatabase,
						this.m_state.loginUser,
						this.m_state.loginPassword,
						this.m_state.repoAutocomit,
						this.m_state.repoTransactionIsolation,
						this.m_state.repoSqlMode);
			}
			// Parameters are stored before the update is requested.
			this.m_state.repoState.setSessionParams(rSessionParams);
			// initiate repository state update 
			this.m_state.repoState.setRepoConfigurationRequest();
		} 
	}
	
	/**
	 * Method interprets the result navigation actions coming 
	 * from the results page handlers and delegates these actions to 
	 * the current result state object. 
	 * @param resultNavigationAction
	 * @throws Exception
	 */
	private void setResultNavigationAction(String resultNavigationAction) throws Exception {
		if(resultNavigationAction != null && this.m_state.scriptExecution!=null) {
			ResultState currentResultState = this.m_state.scriptExecution.getCurrentResultState();
			if(currentResultState!=null) {
				String rNavAction = resultNavigationAction.trim();
				// Names are matched after trimming and without case. First, Next, Previous and
				// Last map to 0 to 3, and any other value is ignored.
				if (rNavAction.equalsIgnoreCase("First")) {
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
	
	/**
	 * Method processes the repository resource save request from the pages command handlers.
	 * Takes the current dsql query script and delegates it to the repository object. 
	 * @param boolLiteral The repository request.
	 * @throws Exception
	 */
	private void setRepoSaveRequest(String boolLiteral) throws Exception {
		if(boolLiteral !=null && boolLiteral.trim().equalsIgnoreCase("true") && this.m_state.repoState != null && this.m_state.dsqlState != null) {
			// The script becomes the content of the current destination, whose container and url
			// come from the tree action arguments.
			this.m_state.repoState.setCurrentDestinationContent(this.m_state.dsqlState.getDsqlQueryScript());
		}
	}

	/**
	 * Method interprets the query script navigation actions coming 
	 * from the dsql page handlers and delegates these actions to 
	 * the current dsql object. 
	 * @param dsqlNavigationAction the navigation request.
	 */
	private void setDsqlNavigationAction(String dsqlNavigationAction) {
		if(dsqlNavigationAction != null && this.m_state.dsqlState != null) {
			String dNavAction = dsqlNavigationAction.trim();
			// The mapping is the same as for result navigation: First, Next, Previous and Last
			// give 0 to 3, and other values are ignored.
			if (dNavAction.equalsIgnoreCase("First")) {
				this.m_state.dsqlState.setDsqlNavigationAction(0);
			} else if (dNavAction.equalsIgnoreCase("Next")) {
				this.m_state.dsqlState.setDsqlNavigationAction(1);
			} else if (dNavAction.equalsIgnoreCase("Previous")) {
				this.m_state.dsqlState.setDsqlNavigationAction(2);	
			} else if (dNavAction.equalsIgnoreCase("Last")) {
				this.m_state.dsqlState.setDsqlNavigationAction(3);		
			} 	
		}
	}

	/**
	 * Method is called to process dsql refresh and repository editing actions.
	 * @param actionToTake repository editor action to be executed.
	 * @throws Exception
	 */
	private void setTreeTreeAction(String actionToTake) throws Exception {
		if(actionToTake != null ) {
			String action = actionToTake.trim();
			// Each action checks for a null repository state. The names differ, so at most one
			// branch runs.
			if(action.equalsIgnoreCase("refreshDsql") && this.m_state.dsqlState!=null && this.m_state.repoState!=null) {
				// The script is replaced with the content of the current source.
				this.m_state.dsqlState.setDsqlQueryScript(this.m_state.repoState.getCurrentSourceContent());
			}
			if(action.equalsIgnoreCase("cutPasteResource") && this.m_state.repoState!=null) {
				this.m_state.repoState.cutpasteCurrent();
			}
			if(action.equalsIgnoreCase("renameResource") && this.m_state.repoState!=null) {
				this.m_state.repoState.renameCurrent();
			}
			if(action.equalsIgnoreCase("deleteResource") && this.m_state.repoState!=null) {
				this.m_state.repoState.deleteCurrentSource();
			}
			if(action.equalsIgnoreCase("copyPasteResource") && this.m_state.repoState!=null) {
				this.m_state.repoState.copypasteCurrent();
			}
			if(action.equalsIgnoreCase("createFolder") && this.m_state.repoState!=null) {
				this.m_state.repoState.createFolderFromCurrentDestination();
			}
		} 
	}
	/**
	 * Method sets the connected database type ("MinDB" or another type handled as MaxDB) 
	 * @param dbType The database type as sent with the request.
	 */
	private void setDatabaseType(String dbType) {
		if(dbType != null) {
			// The value is stored as given. Only "MinDB" is treated specially when session
			// parameters are built.
			this.m_state.setDbType(dbType);
		}
	}

	/**
	 * Method reset the zoom window to the initial zoom focus 
	 * @param boolLiteral
	 */
	private void setZoomReset(String boolLiteral) throws Exception {
		if(boolLiteral != null && boolLiteral.trim().equalsIgnoreCase("true")) {
			QueryScriptExecution qe = this.m_state.scriptExecution;
			if(qe!=null) {
				ResultState rs = qe.getCurrentResultState();
				if(rs!=null) {
					rs.resetZoomWindow();
				}
			}
		}		
	}

	/**
	 * Method sets the zoom result representation type 
	 * @param zoomRepresentation
	 * @throws Exception
	 */
	private void setZoomRepresentation(String zoomRepresentation) throws Exception {
		if(zoomRepresentation != null && this.m_state.scriptExecution!=null) {
			ResultState currentResultState = this.m_state.scriptExecution.getCurrentResultState();
			if(currentResultState!=null) {
				// An unparsable value is passed on as -1 instead of keeping the old
				// representation.
				int newval = -1;
				try {
					newval = Integer.parseInt(zoomRepresentation);
				} catch(NumberFormatException ex) {
				}
				currentResultState.setZoomRepresentation(newval);
			}
		} 				
	}

	/**
	 * Method sets the zoom offset within the zoomed value. 
	 * @param offset A numeric value. May be prefixed by "0x","x", enclosed in x'...' or given without marker.
	 */
	private void setZoomOffset(String offset) {
		if (offset != null && this.m_state.scriptExecution != null) {
			ResultState currentResultState = this.m_state.scriptExecution.getCurrentResultState();
			if(currentResultState!=null) {
				int base = 10;
				// Prefixes are checked on the untrimmed value. The x' form is tested before the
				// bare x form, which would also match it. For example, "0x1F", "x'1F'" and "x1F"
				// all give 31.
				if (offset.startsWith("0x") || offset.startsWith("0X")) {
					base = 16;
					offset = offset.substring(2);
				} else if (offset.startsWith("x'") || offset.startsWith("X'")) {
					base = 16;
					offset = offset.substring(2,Math.max(2,offset.length()-1));							
				} else if (offset.startsWith("x") || offset.startsWith("X")) {
					base = 16;
					offset = offset.substring(1);							
				} else {
					// hexadecimal representation implies a hexadecimal offset
					int repr = currentResultState.getZoomRepresentation();
					// Without a marker, "1F" gives 31 under representation 2 and is ignored
					// otherwise, because it fails to parse in base 10.
					if (repr==2) {
						base = 16;
					}
				}
				try {
					// An unparsable offset leaves the stored zoom offset unchanged.
					currentResultState.setZoomOffset(Integer.parseInt(offset, base));
				} catch(NumberFormatException nex){};
			}
		} 				
	}
}
