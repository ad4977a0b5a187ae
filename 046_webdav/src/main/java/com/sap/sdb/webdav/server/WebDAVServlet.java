/*
 * Serves WebDAV requests from a servlet container by turning each HTTP method into a WebDAVMethod
 * that runs against a database-backed repository. init reads the init parameters, looks up the
 * JNDI data source, creates the repository if asked to, and caches the repository version plus the
 * last-modified and ETag values of the root and deleted-items collections. service then builds a
 * new DatabaseRepository on its own connection for each request, seeds it with those cached
 * values, dispatches through createMethod and closes the connection. With the delayed delete
 * option, one background delete thread with its own connection is shared by all requests,
 * restarted when it has finished, and stopped by destroy.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.webdav.sql.ServletLogger;
import com.sap.sdb.webdav.storage.DatabaseRepository;
import com.sap.sdb.webdav.storage.DatabaseResource;
import com.sap.sdb.webdav.storage.DeleteThread;
import com.sap.sdb.webdav.storage.Repository;
import com.sap.sdb.webdav.storage.Version;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.eclipse.webdav.IResponse;

public class WebDAVServlet extends HttpServlet  {


	private DataSource myDataSource;
    private String mySchemaName;
    /**
     * Read once in init and handed to every per-request repository through the constructor,
     * setRoot and setDeletedItems; nothing in this class refreshes them after init.
     */
    private Version myRepositoryVersion;
    private Repository myFixedRepository;
    private Logger myLogger;
    private String myRootLastModified;
    private String myRootETag;
    private String myDeletedItemsLastModified;
    private String myDeletedItemsETag;
    /**
     * Mapped from the delete-option init parameter: 0 for immediately, 1 for delayed, 2 for
     * recycle; only 1 makes setUpDeleteThread start a background thread.
     */
    private int myDeleteOption;
    /**
     * Owned by the servlet rather than by any request: replaced under myRestoreDeleteThreadMutex
     * when the thread has finished, and terminated and closed in destroy.
     */
    private Connection myDeleteConnection = null;
    private DeleteThread myDeleteThread = null;
    /**
     * Incremented only by requests that reach the end of service without an exception.
     */
    private int myRequestCounter;
    private Object myRestoreDeleteThreadMutex = new Object();

	public WebDAVServlet () {
        myFixedRepository = null;
    }

    public Logger getLogger () { return myLogger; }


	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
        myRequestCounter = 0;
        // Clears any repository set before init, so setFixedRepository only takes effect when
        // called after init.
        myFixedRepository = null;

        //Initially without handlers
        myLogger = Logger.getLogger(this.getClass().getName() + "." + getServletConfig().getServletName());

        // Handlers are added only when the logger has none; because Logger.getLogger returns the
        // same instance for the same name, a logger that already has handlers keeps them and is
        // not reset to SEVERE.
        if (myLogger.getHandlers().length == 0) {
            Formatter formatter = new MessageFormatter("[D{0, number, ############}] [T{7, number, #######}] [L{3, number, #######}] {4}");
            Handler loggingHandler = new ServletLoggingHandler(this, formatter);
            loggingHandler.setLevel(Level.ALL);
            myLogger.addHandler(loggingHandler);
            myLogger.setLevel(Level.SEVERE);
            // Records go only to the servlet handler added above and are not passed on to the
            // parent loggers' handlers.
            myLogger.setUseParentHandlers(false);
        }

        try {
            String deleteOption = getInitParameter("delete-option");
            if (deleteOption == null) {
                deleteOption = "delayed";
            }

            if (deleteOption.equalsIgnoreCase("delayed")) {
                myDeleteOption = 1;
            } else if (deleteOption.equalsIgnoreCase("immediately")) {
                myDeleteOption = 0;
            } else if (deleteOption.equalsIgnoreCase("recycle")) {
                myDeleteOption = 2;
            } else {
                throw new ServletException("Initialization failed: Illegal delete-option: " + deleteOption);
            }

            String loggingLevel = getInitParameter("logging");
            // When the parameter is absent the logger keeps its current level; any name outside
            // the six listed aborts init with a ServletException.
            if (loggingLevel != null) {
                if (loggingLevel.equalsIgnoreCase("all")) {
                    myLogger.setLevel(Level.ALL);
                } else if (loggingLevel.equalsIgnoreCase("fine")) {
                    myLogger.setLevel(Level.FINE);
                } else if (loggingLevel.equalsIgnoreCase("info")) {
                    myLogger.setLevel(Level.INFO);
                } else if (loggingLevel.equalsIgnoreCase("warning")) {
                    myLogger.setLevel(Level.WARNING);
                } else if (loggingLevel.equalsIgnoreCase("severe")) {
                    myLogger.setLevel(Level.SEVERE);
                } else if (loggingLevel.equalsIgnoreCase("off")) {
                    myLogger.setLevel(Level.OFF);
                } else {
                    throw new ServletException("Initialization failed: Illegal logging level: " + loggingLevel);
                }
            }

            myLogger.info("Initialize servlet...");

            Context initCtx = new InitialContext();
            Object obj = initCtx.lookup("java:comp/env");
            // If java:comp/env is not a Context, the whole database setup is skipped without
            // error, myDataSource stays null and no delete thread is started.
            if (obj != null && obj instanceof Context) {
            	Context envCtx = (Context)obj;

                myDataSource = (DataSource)envCtx.lookup("jdbc/WebDAVDB");
            	if (myDataSource == null) {
            		throw new Exception("No DataSource found for context 'jdbc/WebDAVDB'");
            	}
                myLogger.info("Connecting to jdbc/WebDAVDB ...");
            	Connection connection = myDataSource.getConnection();
                Repository repository;
                try {
                myLogger.finer("Active Connection: " + connection.toString());


                // isLoggable(Level.ALL) is true only when the logger level is ALL, because ALL is
                // the lowest level, so the connection is wrapped for SQL tracing only in that
                // case.
                if (myLogger.isLoggable(Level.ALL)) {
                    connection = new com.sap.sdb.webdav.sql.Connection(connection, new ServletLogger(this));
                }
                // Auto-commit is switched off for the repository's work on this connection.
                connection.setAutoCommit(false);

                mySchemaName = getInitParameter("schema");
                repository = new DatabaseRepository(connection, true, mySchemaName);
                repository.setLogger(getLogger());
            	String createRepository = getInitParameter("createRepository");
            	// Defaults to creating a missing repository; the comparison is case-sensitive, so
            	// only the exact value "true" enables creation.
            	if (createRepository == null) {
            		createRepository = "true";
            	}
            	if (createRepository.equals("true") && !repository.exists()) {
                    log("Repository does not exist. Creating new repository ...");
            		repository.create();
                    log("... Created!");
            	}

            	myRepositoryVersion = repository.getVersion();
                
                // The casts require the repository to return DatabaseResource objects; any other
                // type throws ClassCastException, which the catch below handles by closing the
                // connection.
                DatabaseResource root = (DatabaseResource)repository.getRoot();
                myRootLastModified = root.getLastModified();
                myRootETag = root.getETag();

                DatabaseResource deletedItems = (DatabaseResource)repository.getDeletedItems();
                myDeletedItemsLastModified = deletedItems.getLastModified();
                myDeletedItemsETag = deletedItems.getETag();
                } catch (Exception e) {
                    // A failure while closing is ignored so that the original exception is the one
                    // rethrown.
                    try {
                        connection.close();
                    } catch (SQLException closeException) { }
                    throw e;
                }

                connection.close();
                myLogger.finer("Connection closed");

            	// The delete thread receives its own connection from the data source, not the init
            	// connection closed just above.
            	setUpDeleteThread((DatabaseRepository)repository);
            }

            myLogger.info(".... Initialization finished");
        }
        catch (Exception e) {
            // Every failure, including the ServletExceptions thrown above for bad parameters, is
            // logged with its stack trace and rethrown with this prefix added to its text.
            String message = "Error in initialization of WebDAV-Servlet: ";
            log(message,e);
            throw new ServletException(message + e.toString());
        }
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {

        // The thread is terminated before its connection is closed.
        if (myDeleteThread != null) {
            myDeleteThread.terminate();
        }
        if (myDeleteConnection != null) {
            try {
                myDeleteConnection.close();
            } catch (SQLException e) { }
        }
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void service(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException {
        myLogger.info("--> Request: " + servletRequest.getMethod() + " " + servletRequest.getRequestURL().toString()); 
        // Headers are logged only at FINE or finer, with the Authorization value masked.
        if (myLogger.isLoggable(Level.FINE)) {
            Enumeration keys = servletRequest.getHeaderNames();
            myLogger.fine("From: " + servletRequest.getRemoteHost() + ":" + servletRequest.getRemotePort());
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = servletRequest.getHeader(key);
                // credentials are not written to the log
                if (key.equalsIgnoreCase("Authorization")) {
                    value = "***";
                }
                myLogger.fine("# " + key + ": " + value);
            }
        }

        Connection connection = null;

        try {
            // A fixed repository skips creating a connection, setting the delete option and
            // checking the delete thread.
            Repository repository = myFixedRepository;
            if (repository == null) {
            	connection = myDataSource.getConnection();
            	connection.setAutoCommit(false);
            	repository = new DatabaseRepository(myRepositoryVersion, connection, true, mySchemaName);
            	repository.setLogger(getLogger());
            	((DatabaseRepository)repository).setDeleteOption(myDeleteOption);
                // Checked on every request, so a delete thread that has finished is replaced by a
                // new one here.
                setUpDeleteThread((DatabaseRepository)repository);
                ((DatabaseRepository)repository).setRoot(myRootLastModified, myRootETag);
                ((DatabaseRepository)repository).setDeletedItems(myDeletedItemsLastModified, myDeletedItemsETag);
            }
            if (repository instanceof DatabaseRepository) {
                // The connection is reassigned from the repository's handle so that the finally
                // block closes the connection the request actually used.
                connection = ((DatabaseRepository)repository).getDatabaseHandle().getConnection();
                myLogger.finer("Active Connection: " + connection.toString());

                if (myLogger.isLoggable(Level.ALL)) {
                    ((DatabaseRepository)repository).getDatabaseHandle().enableSQLTrace(new ServletLogger(this));
                }
            }

            String baseURL = servletRequest.getRequestURL().toString();
            baseURL = baseURL.substring(0, baseURL.lastIndexOf(servletRequest.getRequestURI()));
            baseURL = baseURL + servletRequest.getContextPath();
            WebDAVService service = new WebDAVService(repository, baseURL);

            WebDAVMethod method = null;
            method = createMethod(servletRequest, servletResponse, service);

            // An unsupported HTTP method never gets here, because createMethod throws
            // WebDAVException, which the catch below turns into a ServletException.
            IResponse response = method.execute();
            int statusCode = response.getStatusCode();

            if (myLogger.isLoggable(Level.INFO)) {
                myLogger.info("<-- Response: " + statusCode + " " + response.getStatusMessage());
                if (myLogger.isLoggable(Level.FINE)) {
                    // The response context headers are listed only at FINE or finer, after the
                    // INFO status line.
                    Enumeration keys = response.getContext().keys();
                    while (keys.hasMoreElements()) {
                        String key = (String)keys.nextElement();
                        String value = response.getContext().get(key);
                        myLogger.fine("# " + key + ": " + value);
                    }
                }
            }

            servletResponse.flushBuffer();
            myRequestCounter++;
        }
        catch ( Exception e ) {
            // The content length is set to 0 before the exception is rethrown to the container.
            servletResponse.setContentLength(0);
            myLogger.severe("EXCEPTION!! " + e.toString());
            myLogger.log(Level.SEVERE, "EXCEPTION!! Last Request: " + servletRequest.getMethod() + " " + servletRequest.getRequestURL().toString() ,e);
            String error = "Error in WebDAVServlet: " + e.toString();
            // The cause of e, not e itself, is attached when present; otherwise only the message
            // text built from e survives.
            if (e.getCause() != null) {
                throw new ServletException(error, e.getCause());
            }
            throw new ServletException(error);
        }
        finally {
            try {
            	// Any failure while closing is swallowed so it does not replace the outcome of the
            	// try block.
            	if (myDataSource != null) {
            		connection.close();
                    myLogger.finer("Connection closed");
            	}
            }
            catch (Exception e) {
            }
        }
	}

    private void setUpDeleteThread(DatabaseRepository repository) throws SQLException, IOException {
        if (myDeleteOption == 1) {
            // Double-checked: the unlocked test avoids taking the mutex on most requests, and the
            // repeat inside the lock stops two requests from both starting a thread.
            if (myDeleteThread == null || myDeleteThread.hasFinished()) {
                synchronized (myRestoreDeleteThreadMutex) {
                    if (myDeleteThread == null || myDeleteThread.hasFinished()) {
                        // The previous thread's connection is closed before a new one is taken, so
                        // at most one delete connection stays open.
                        if (myDeleteConnection != null) {
                            myDeleteConnection.close();
                        }
                    	myDeleteConnection = myDataSource.getConnection();
                    	myDeleteConnection.setAutoCommit(false);
                		// The repository receives this dedicated connection, with auto-commit off,
                		// and returns the running thread kept for hasFinished checks and destroy.
                		myDeleteThread = repository.setUpDeleteThread(myDeleteConnection, 0, 10000);
                    }
                }
            }
        }

    }

	public WebDAVMethod createMethod (HttpServletRequest request, HttpServletResponse response, WebDAVService service) throws WebDAVException {

		String methodName = request.getMethod();
		WebDAVMethod method = null;

		// Method names are compared case-sensitively, so for example a lowercase "get" is rejected
		// as unsupported.
		if (methodName.equals("GET")) {
			method = new GetMethod( methodName, request, response, service ); //$NON-NLS-1$
		}
		else if (methodName.equals("HEAD")) { //$NON-NLS-1$
			method = new HeadMethod( methodName, request, response, service );
 		}
	   	else if (methodName.equals("PUT")) { //$NON-NLS-1$
			method = new PutMethod( methodName, request, response, service );
		}
		else if (methodName.equals("POST")) { //$NON-NLS-1$
			method = new PostMethod( methodName, request, response, service );
		}
		else if (methodName.equals("MKCOL")) { //$NON-NLS-1$
			method = new MkcolMethod( methodName, request, response, service );
		}
		else if (methodName.equals("DELETE")) { //$NON-NLS-1$
			method = new DeleteMethod( methodName, request, response, service );
		}
		else if (methodName.equals("OPTIONS")) { //$NON-NLS-1$
			method = new OptionsMethod( methodName, request, response, service );
		}
		else if (methodName.equals("PROPFIND")) { //$NON-NLS-1$
			method = new PropfindMethod( methodName, request, response, service );
		}
		else if (methodName.equals("PROPPATCH")) { //$NON-NLS-1$
			method = new ProppatchMethod( methodName, request, response, service );
		}
		else if (methodName.equals("COPY")) { //$NON-NLS-1$
			method = new CopyMethod( methodName, request, response, service );
		}
		else if (methodName.equals("MOVE")) { //$NON-NLS-1$
			method = new MoveMethod( methodName, request, response, service );
		}
		else if (methodName.equals("LOCK")) { //$NON-NLS-1$
			method = new LockMethod( methodName, request, response, service );
		}
		else if (methodName.equals("UNLOCK")) { //$NON-NLS-1$
			method = new UnlockMethod( methodName, request, response, service );
		}
		else {
			// Any method outside the thirteen listed ends here; the message includes the name in
			// angle brackets.
			throw new WebDAVException( "Unsupported method <" + methodName + ">"); //$NON-NLS-1$  //$NON-NLS-2$
		}

		return method;
	}

    /**
     * Replaces the per-request database repository for every later request; a call before init is
     * undone because init clears the field.
     */
    public void setFixedRepository(Repository repository) { myFixedRepository = repository; }
}
