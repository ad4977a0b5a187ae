/*
 * Represents one document container (a remote WebDAV server over HTTP, a database repository over
 * JDBC, or a file system directory) and hands out WebDAV clients for it. Every constructor stores
 * the connection settings, then calls getRootCollection, which builds the root JrsCollection from
 * the base URL and probes it to set the valid flag and invalidation cause. getDavClient picks a
 * client by container type. HTTP and file clients are cached in static per-thread tables, while
 * each JDBC call builds a new local client whose pooled session is parked in a static table until
 * putDavClient returns it. Callers should pair every getDavClient call with putDavClient, as
 * isCollection does in its finally block.
 */
package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.tools.usermanagement.UM_SessionRepository;
import com.sap.sdb.webdav.client.BasicAuthenticator;
import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.LocalXDAVClient;
import com.sap.sdb.webdav.client.RemoteXDAVClient;
import com.sap.sdb.webdav.client.XDAVClient;
import com.sap.sdb.webdav.server.WebDAVService;
import com.sap.sdb.webdav.storage.DatabaseRepository;
import com.sap.sdb.webdav.storage.FileSystemRepository;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import org.eclipse.webdav.client.WebDAVFactory;
import org.eclipse.webdav.http.client.HttpClient;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.WebDAVException;

/**
 * Root collection, connection settings and validity state are all per instance; only the client
 * caches and the session table are shared across instances.
 */
public class JrsDocumentContainer implements IJrsContainerDescriptor {

    /**
     * Built lazily by getRootCollection and shared by reference with copies made by getCopy; stays
     * null while the container cannot be reached.
     */
    private IJrsCollection mRootCollection = null;

    private String mAlias = null;
    private int mContainerType = IJrsRepository.CONTAINER_TYPE_UNKNOWN;
    private UM_RepositoryLocation mUmRepository = null;
    
    private String mBaseUrl = null;
    private String mDbUser = null;
    private String mDbHost = null;
    private String mDbName = null;
    private String mDbPwd = null;
    
    private String mDbSchema = null;
    
    private String mRootPath = null;
    
    /**
     * Holds the root collection's ETag once the container is valid, and stays "0" when
     * construction ends with the container invalid.
     */
    private String mContainerID = "0";
    
    private String mHttpUser = null;
    private String mHttpPwd = null;
    /**
     * Set only by the HTTP constructor; getDavClient installs a Basic authenticator on the HTTP
     * client only when this is true.
     */
    private boolean mBasicAuth = false;
    
    /**
     * Keyed by Thread; no shown method reads or writes this table.
     */
    private static Hashtable mLocalDavClients = new Hashtable();
    private static Hashtable mRemoteDavClients = new Hashtable();
    /**
     * Maps Thread to a table of base URL to client, so each thread reuses one client per file
     * container URL.
     */
    private static Hashtable mFileDavClients = new Hashtable();
    /**
     * Keys are the LocalXDAVClient instances created for JDBC containers, and values are the
     * sessions they took; putDavClient removes an entry and returns its session to the pool.
     */
    private static Hashtable mSessionList = new Hashtable();       // Hashtable containing the session usage
                                                            // important for later puting back to pool
    
    private boolean mValid = true;
    /**
     * Holds the exception from the last failed probe; getRootCollection clears it back to null on
     * success.
     */
    private Exception mInvalidationCause = null;
    
    /**
     * Used only by getCopy, which fills in every field itself and does not probe the server again.
     */
    private JrsDocumentContainer () {}
    
    public JrsDocumentContainer(String alias, String baseUrl, UM_RepositoryLocation umRep, int type) throws JrsInternalException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
        // Any exception from the root probe is caught below, so this constructor always yields an
        // object, and callers check isValid and getInvalidationCause instead of catching.
        JrsLog.getLogger().trace();
        mAlias = alias;
        mBaseUrl = baseUrl;
        mContainerType = type;
        mUmRepository = umRep;
        
        // Get the root collection
        try {
            mRootCollection = getRootCollection();
            // getRootCollection can return null with mValid false, so the ETag is read only when
            // the probe succeeded.
            if (mValid) mContainerID = mRootCollection.getEtag();
        } catch (Exception ex) {
            mRootCollection = null;
            mContainerID = "<unknown>";
            mValid = false;
            mInvalidationCause = ex;
        }
    }
    
    // Constructor for HTTP container
    public JrsDocumentContainer(String alias, String baseUrl, UM_RepositoryLocation umRep, int type, String httpUser, String httpPwd) throws JrsInternalException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
        // Only an authorization failure is absorbed here; other failures from getRootCollection
        // propagate to the caller.
        JrsLog.getLogger().trace();
        
        mAlias = alias;
        mBaseUrl = baseUrl;
        mContainerType = type;
        mUmRepository = umRep;
        mHttpUser = httpUser;
        mHttpPwd = httpPwd;
        // Must be set before getRootCollection, because the probe inside it calls getDavClient,
        // which reads this flag to attach credentials.
        mBasicAuth = true;
        
        // Get the root collection
        try {
            mRootCollection = getRootCollection();
            if (mValid) mContainerID = mRootCollection.getEtag();
        } catch (JrsAuthorizationRequiredException ex) {
            mRootCollection = null;
            mContainerID = "<unknown>";
        }
    }
    
    // Constructor for files basecontainer
    public JrsDocumentContainer(String alias, String baseUrl, String rootPath, int type) throws JrsInternalException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
        // No try block here, so any exception from the root probe propagates and no object is
        // created.
        JrsLog.getLogger().trace();
        
        mAlias = alias;
        if (baseUrl.startsWith("file://file/"))
            mBaseUrl = baseUrl.replaceAll("\\\\","/");
        else
            mBaseUrl = baseUrl;
        
        mRootPath = rootPath;
        mContainerType = type;
        
        // Get the root collection
        mRootCollection = getRootCollection();
        // mRootPath and mContainerType must be assigned first, because the probe builds a
        // FileSystemRepository from mRootPath in getDavClient.
        if (mValid) mContainerID = mRootCollection.getEtag();
    }
    
    public JrsDocumentContainer(String alias, String baseUrl, int type, UM_RepositoryLocation umRep, String dbuser) throws JrsInternalException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
        JrsLog.getLogger().trace();
        mAlias = alias;
        if (baseUrl.startsWith("file://file/"))
            mBaseUrl = baseUrl.replaceAll("\\\\","/");
        else
            mBaseUrl = baseUrl;
        mContainerType = type;
        mUmRepository = umRep;
        mDbUser = dbuser;
        
        try {
            // The schema is taken from the user-management location only when it is a database
            // location; otherwise mDbSchema stays null.
            if(mUmRepository instanceof UM_RepositoryLocationDB)
           	{
                mDbSchema = ((UM_RepositoryLocationDB)mUmRepository).getSchema();
            }
        } catch (UM_Exception e) {
                JrsLog.getLogger().trace("UM Exception: " + e.getMessage(), e);
                // A failure to read the schema aborts construction before any connection attempt.
                throw new JrsInternalException(e.getMessage(), e);
        } 
        
        // Get the root collection
        mRootCollection = getRootCollection();
        if (mValid) mContainerID = mRootCollection.getEtag();
    }
    
    public JrsDocumentContainer(String alias, String baseUrl, UM_RepositoryLocation umRep, int type, String dbhost, String dbname,  String user, String password, String schema) throws JrsInternalException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
        JrsLog.getLogger().trace();
        mAlias = alias;
        if (baseUrl.startsWith("file://file/"))
            mBaseUrl = baseUrl.replaceAll("\\\\","/");
        else
            mBaseUrl = baseUrl;
        mUmRepository = umRep;
        mContainerType = type;
 
        // With no user-management location, getDavClient uses these explicit host, database and
        // credential values to open its own connection pool.
        mDbHost = dbhost;
        mDbName = dbname;
        mDbUser = user;
        mDbPwd = password;
        mDbSchema = schema;
        
        // Get the root collection
        mRootCollection = getRootCollection();
        if (mValid) mContainerID = mRootCollection.getEtag();
    }
    
    public JrsDocumentContainer getCopy() {
        JrsDocumentContainer copy = new JrsDocumentContainer();
        // The root collection is shared, not cloned, so work done through the copy's root affects
        // the original as well.
        copy.mRootCollection = mRootCollection;
        copy.mAlias= mAlias;
        copy.mContainerType = mContainerType;
        copy.mUmRepository = mUmRepository;
        copy.mBaseUrl = mBaseUrl;
        copy.mDbUser = mDbUser;
        copy.mDbHost = mDbHost;
        copy.mDbName = mDbName;
        copy.mDbPwd = mDbPwd;
        copy.mDbSchema = mDbSchema;
        copy.mRootPath = mRootPath;
        copy.mContainerID  = mContainerID;
        copy.mHttpUser = mHttpUser;
        copy.mHttpPwd = mHttpPwd;
        copy.mBasicAuth = mBasicAuth;
        copy.mValid = mValid;
        copy.mInvalidationCause = mInvalidationCause;
        return copy;
    }
    
    
    public String getBaseUrl() {
        JrsLog.getLogger().trace();
        return mBaseUrl;
    }
    
    public String getContainerID() {
        JrsLog.getLogger().trace();
        return mContainerID;
    }
    
    
    /* Sets the HTTP user and password used for authentication */
    public void setAuthentication (String user, String pwd) {
        JrsLog.getLogger().trace();
        // A null user is stored as "" because getDavClient uses the user name as a Hashtable key,
        // and Hashtable rejects null keys.
        if (user != null)
            mHttpUser = user;
        else
            mHttpUser = "";
        
        mHttpPwd = pwd;
    }
    
    
    /* Set the invalidation cause 
     * @param Exception invalidationCause New invalidation cause.
     */
    public void setInvalidationCause (Exception invalidationCause)    {
        // No trace call here, unlike the getters; the flag and cause are usually set together by
        // the caller through setValid.
        mInvalidationCause = invalidationCause;
    }
    
    
    /* Set the valid flag 
     * @param boolean valid New valid value.
     */
    public void setValid (boolean valid) {
        mValid = valid;
    }
    
    
    /* Check whether the connection is valid
     * @return true, if connection is valid, otherwise false
     */
    public boolean isValid () {
        JrsLog.getLogger().trace();
        return mValid;
    }
    
    
    /* Get the invalidation cause 
     * @return Exception, if connection broken , otherwise null
     */
    public Exception getInvalidationCause () {
        JrsLog.getLogger().trace();
        return mInvalidationCause;
    }
    
    /* Retrieves the root collection of this container
     * @returns Root IJrsCollection Object
    */
    public IJrsCollection getRootCollection() throws JrsInternalException, JrsContainerCreationFailedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
        // Besides returning the root, every call re-probes the server and resets mValid and
        // mInvalidationCause from the outcome.
        JrsLog.getLogger().trace();
        // The collection is built only once; later calls reuse it and just repeat the descriptor
        // check below.
        if (mRootCollection == null) {
            try {
                if (mBaseUrl.endsWith("/"))
                    mRootCollection = new JrsCollection(this, mBaseUrl);
                else
                    mRootCollection = new JrsCollection(this, mBaseUrl + "/");
                
            } catch (JrsInternalException ex) {
                // Only an internal exception whose message begins with "Connect failed" counts as
                // an unreachable server and turns into an invalid container with a null result.
                // Any other internal exception propagates unchanged.
                if (ex.getMessage().startsWith("Connect failed")) {
                    JrsLog.getLogger().trace("JRS System Exception: " + ex.getMessage(), ex);
                    mValid = false;
                    mInvalidationCause = ex;
                    return null;
                } else {
                throw ex;
                }
            } catch (Exception ex) {
                JrsLog.getLogger().trace("Exception: " + ex.getMessage(), ex);
                // Any other failure is wrapped with this object and the base URL added to the
                // message to help diagnosis.
                throw new JrsInternalException("This: " + this + ", mBaseUrl: " + mBaseUrl + ", " + ex.getMessage(), ex);
            }
            
        }
        // Get the collectiondescription to be on the sure side
        try {
            // Fetching the descriptor makes a real round trip, which is what detects bad
            // credentials, unreachable servers and missing resources. A null descriptor means the
            // endpoint did not answer as WebDAV.
            if (mRootCollection.getDescriptor(true) == null)
                throw new JrsContainerCreationFailedException("Server appears to be no WebDAV server.\nConnect failed.");
            
            // The flag is set back to true on success, so an earlier failure no longer marks the
            // container invalid once a probe works.
            mValid = true;
            mInvalidationCause = null;
            return mRootCollection;
            
        } catch (JrsAuthorizationRequiredException ex){
            // User not authorized
            JrsLog.getLogger().trace("JRS Authorization Required Exception: " + ex.getMessage(), ex);
            // Unlike the two cases below, the existing root is still returned, so a caller can
            // keep the object and retry after new credentials are set.
            mValid = false;
            mInvalidationCause = ex;
            return mRootCollection;
                
        } catch (JrsSystemException ex){
            // Some error while connecting
            JrsLog.getLogger().trace("JRS System Exception: " + ex.getMessage(), ex);
            // A system or not-found failure returns null, and constructors then skip reading the
            // ETag because mValid is false.
            mValid = false;
            mInvalidationCause = ex;
            return null;
        } catch (JrsResourceNotFoundException ex){
            JrsLog.getLogger().trace("JRS Resource Not Found Exception: " + ex.getMessage(), ex);
            mValid = false;
            mInvalidationCause = ex;
            return null;
        }
    }
    /**
     * Replaces the cached root without probing; validity flags are left as they are.
     */
    public void setRootCollection(JrsCollection root){
        JrsLog.getLogger().trace();
        mRootCollection = root;
    }
    
    /**
     * Retrieves the DAV client that is associated with this container
     */
    public XDAVClient getDavClient() throws JrsInternalException {
        // When the type matches none of the three branches, the method falls through and returns
        // null.
        JrsLog.getLogger().trace();
        
        // Remote WebDAV server
        if (mContainerType == IJrsRepository.CONTAINER_TYPE_HTTP) {

            // Replace a null user by ""
            if (mHttpUser == null)
                mHttpUser = "";
            
            // Cache lookup path is current thread, then base URL, then HTTP user, so different
            // users of the same server on one thread get separate clients.
            if (mRemoteDavClients.get(Thread.currentThread()) == null ||
                  ((Hashtable)mRemoteDavClients.get(Thread.currentThread())).get(mBaseUrl) == null ||
                  ((Hashtable)((Hashtable)mRemoteDavClients.get(Thread.currentThread())).get(mBaseUrl)).get(mHttpUser) == null) {
                
                // Each new remote client gets its own HttpClient, so the authenticator set below
                // applies only to this client.
                HttpClient httpclient = new HttpClient();
                XDAVClient davClient = new RemoteXDAVClient(new WebDAVFactory(), httpclient);
                
                
                // Without Basic authentication the client is cached with no authenticator at all.
                if (mBasicAuth) {
                    // Basic authentication
                    BasicAuthenticator auth = new BasicAuthenticator();
                    Hashtable info = new Hashtable();
                    info.put("username", mHttpUser);
                    info.put("password", mHttpPwd);
                    
                    try {
                        String server = mBaseUrl;
                        if (server.endsWith("/")) {
                            String temp = mBaseUrl.substring(0, mBaseUrl.length() - 1  );
                            server = (temp.substring(0, temp.substring(0, temp.length()-1).lastIndexOf("/")+1));
                        } else {
                            server = (mBaseUrl.substring(0, mBaseUrl.substring(0,mBaseUrl.length()-1).lastIndexOf("/")+1));
                        }
                        auth.addAuthenticationInfo(new java.net.URL(server), "", "Basic",info);
                    } catch (java.net.MalformedURLException ex) {
                        JrsLog.getLogger().trace("Malformed URL Exception: " + ex.getMessage(), ex);
                        throw new JrsInternalException("BaseUrl '" + mBaseUrl + "' is malformed.", ex);
                    }
                    httpclient.setAuthenticator(auth);
                }
                
                // put client connection to the repository. This will be refetched on alle operation on this container
                if (mRemoteDavClients.get(Thread.currentThread()) == null)
                    mRemoteDavClients.put(Thread.currentThread(), new Hashtable());
                
                // Intermediate tables are created only when missing, so clients already cached for
                // other URLs or users on this thread are kept.
                if (((Hashtable)mRemoteDavClients.get(Thread.currentThread())).get(mBaseUrl) == null)
                    ((Hashtable)mRemoteDavClients.get(Thread.currentThread())).put(mBaseUrl, new Hashtable());
                
                // The new client is stored only if no client exists yet for this user.
                if (((Hashtable)((Hashtable)mRemoteDavClients.get(Thread.currentThread())).get(mBaseUrl)).get(mHttpUser) == null) {
                    ((Hashtable)((Hashtable)mRemoteDavClients.get(Thread.currentThread())).get(mBaseUrl)).put(mHttpUser, davClient);
                }
            } else {
                // Renew the authentication of the cached client
                RemoteXDAVClient davclient = (RemoteXDAVClient)((Hashtable)((Hashtable)mRemoteDavClients.get(Thread.currentThread())).get(mBaseUrl)).get(mHttpUser);
                // For a cached client, a fresh authenticator is built from the current mHttpUser
                // and mHttpPwd. This lets credentials changed through setAuthentication take
                // effect on the next call.
                HttpClient httpclient = davclient.getHttpClient();
                
                if (mBasicAuth) {
                    // Basic authentication
                    BasicAuthenticator auth = new BasicAuthenticator();
                    Hashtable info = new Hashtable();
                    info.put("username", mHttpUser);
                    info.put("password", mHttpPwd);
                    
                    try {
                        String server = mBaseUrl;
                        if (server.endsWith("/")) {
                            String temp = mBaseUrl.substring(0, mBaseUrl.length() - 1  );
                            server = (temp.substring(0, temp.substring(0, temp.length()-1).lastIndexOf("/")+1));
                        } else {
                            server = (mBaseUrl.substring(0, mBaseUrl.substring(0,mBaseUrl.length()-1).lastIndexOf("/")+1));
                        }
                        auth.addAuthenticationInfo(new java.net.URL(server), "", "Basic",info);
                    } catch (java.net.MalformedURLException ex) {
                        JrsLog.getLogger().trace("Malformed URL Exception: " + ex.getMessage(), ex);
                        throw new JrsInternalException("BaseUrl '" + mBaseUrl + "' is malformed.", ex);
                    }
                    httpclient.setAuthenticator(auth);
                }
            }
            // Reads back from the cache instead of returning davClient, so both the new and the
            // cached paths return the same stored instance.
            return (XDAVClient)((Hashtable)((Hashtable)mRemoteDavClients.get(Thread.currentThread())).get(mBaseUrl)).get(mHttpUser);
        }
            
        // Database repository
        if (mContainerType == IJrsRepository.CONTAINER_TYPE_JDBC) {
            // Declared outside the try so the finally block can see a session that was taken but
            // not yet attached to a client.
            UM_SessionRepository session = null;
            try {
                Connection con = null;
                String schema = "";
                
                // With a user-management location, a session is borrowed from its pool; otherwise
                // a connection comes from a pool built from the explicit host, database and
                // credentials.
                if(mUmRepository != null)
                      {
                      session = ((UM_RepositoryLocationDB)mUmRepository).getSessionRepository();
                      con = session.getConnection();
                      schema = ((UM_RepositoryLocationDB)mUmRepository).getSchema();  
                }
                else {
                     // A new pool object is built on every call in this branch, using a JDBC URL
                     // made from host and database name, with timeout 0 and autocommit off.
                     DBConnectionPool connectionPool = new DBConnectionPool("com.sap.dbtech.jdbc.DriverSapDB", "jdbc:sapdb://" + mDbHost + "/" + mDbName + "?timeout=0&autocommit=off", mDbUser, mDbPwd);
                     con = connectionPool.useConnection();
                     schema = mDbSchema;
                }

                // The repository object is built for each call on the chosen connection and
                // schema, and it is created in the database if it does not exist yet.
                DatabaseRepository repository = new DatabaseRepository(con, true, schema);
            	
                // Failing to create the repository is reported as missing rights of the database
                // user.
                if (repository.exists() == false) {
                    try {
						repository.create();
                    } catch (Exception ex) {
                        JrsLog.getLogger().trace("Exception: " + ex.getMessage(), ex);
                        throw new JrsInternalException("Repository does not yet exist. User '" + mDbUser + "' is not allowed to create Repository." ,ex );
                    }
                }
                WebDAVService server = new WebDAVService(repository, mBaseUrl);
                XDAVClient davClient = new LocalXDAVClient(new WebDAVFactory(), server);
                                
                // Storing the session under the client, then nulling the local, hands ownership to
                // mSessionList. The finally block therefore does not return a session still in
                // use, and putDavClient returns it later.
                if (session != null) {
                    mSessionList.put(davClient, session);
                    session = null;
                }
                return davClient;
            } catch (UM_Exception ex) {
                JrsLog.getLogger().trace("UM Exception: " + ex.getMessage(), ex);
                // The new exception keeps the message but not the original exception as its cause,
                // unlike the repository-creation case above.
                JrsInternalException jrsEx = new JrsInternalException(ex.getMessage());
                throw jrsEx;
            } catch (SQLException sqlex) {
                JrsLog.getLogger().trace("SQL Exception: " + sqlex.getMessage(), sqlex);
                JrsInternalException jrsEx = new JrsInternalException(sqlex.getMessage());
                throw jrsEx;
            } catch (IOException ioEx) {
                JrsLog.getLogger().trace("IO Exception: " + ioEx.getMessage(), ioEx);
                JrsInternalException jrsEx = new JrsInternalException(ioEx.getMessage());
                throw jrsEx;
            } finally {
                // A pooled session that was not handed out with a client goes back to the pool
                if (session != null) {
                    // A failure to return the session is only traced, so it does not hide the
                    // exception already being thrown.
                    try {
                        ((UM_RepositoryLocationDB)mUmRepository).putSession(session);
                    } catch (UM_Exception umex) {
                        JrsLog.getLogger().trace("UM Exception: " + umex.getMessage(), umex);
                    }
                }
            }
        }
        
        // File system repository
        if (mContainerType == IJrsRepository.CONTAINER_TYPE_FILE) {
            try {
                // File clients are cached per thread and base URL only; the user plays no part.
                if (mFileDavClients.get(Thread.currentThread()) == null || ((Hashtable)mFileDavClients.get(Thread.currentThread())).get(mBaseUrl) == null) {
                    // Repository and service are built only on a cache miss, so the exists check
                    // and create call run once per thread and URL.
                    FileSystemRepository repository = new FileSystemRepository(mRootPath);
                    if (repository.exists() == false) {
                        try {
                                repository.create();
                        } catch (Exception ex) {
                            JrsLog.getLogger().trace("Exception: " + ex.getMessage(), ex);
                            throw new JrsInternalException("Repository does not yet exist. User '" + mDbUser + "' is not allowed to create Repository." ,ex );
                        }
                    }
                    WebDAVService server = new WebDAVService(repository, mBaseUrl);
                    XDAVClient davClient = new LocalXDAVClient(new WebDAVFactory(), server);
                    
                    // The put is guarded so a client already present for this URL is not
                    // overwritten.
                    if (mFileDavClients.get(Thread.currentThread()) == null)
                        mFileDavClients.put(Thread.currentThread(), new Hashtable());
                    if (((Hashtable) mFileDavClients.get(Thread.currentThread())).get(mBaseUrl) == null)
                        ((Hashtable)mFileDavClients.get(Thread.currentThread())).put(mBaseUrl, davClient);
                }
                // Returns the cached instance, which is the one just stored on a miss.
                return ((XDAVClient)((Hashtable)mFileDavClients.get(Thread.currentThread())).get(mBaseUrl));
                
            } catch (IOException ioEx) {
                JrsLog.getLogger().trace("IO Exception: " + ioEx.getMessage(), ioEx);
                JrsInternalException jrsEx = new JrsInternalException(ioEx.getMessage());
                throw jrsEx;
            }
        }
                
        // Reached only for a container type that none of the three branches handles.
        return null;
    }
    
    /**
     * Must be called with each client obtained from getDavClient; for non-JDBC containers it does
     * nothing, since their clients stay cached.
     */
    public void putDavClient(XDAVClient davclient) throws JrsInternalException {
        // Remote clients are never LocalXDAVClient, so they skip the pool logic entirely.
        if (davclient instanceof LocalXDAVClient) {
            LocalXDAVClient local = ((LocalXDAVClient)davclient);
            // Den Session-Pool frei geben
            try {
                // The entry is removed as its session goes back to the pool, so a second call with
                // the same client does nothing.
                if (mContainerType == IJrsRepository.CONTAINER_TYPE_JDBC && (UM_SessionRepository)mSessionList.get(local) != null) 
                    ((UM_RepositoryLocationDB)mUmRepository).putSession((UM_SessionRepository)mSessionList.remove(local));            
            } catch (UM_Exception umex) {
                throw new JrsInternalException("Error while puting session back into session pool. [" + umex.getMessage() + "]", umex);
            }
        }        
    }
    
    public int getDocContainerType () {
        JrsLog.getLogger().trace();
        return mContainerType;
    }
    
	/**
	 * Any 404 from the server becomes JrsResourceNotFoundException, and every other DAV failure
	 * becomes JrsInternalException with the original exception kept as cause.
	 */
	boolean isCollection(String url) throws JrsInternalException, JrsResourceNotFoundException, JrsMalformedURLException {
        JrsLog.getLogger().trace();
        DAVCollectionHandle resource = null;
        try {
            // If getDavClient throws, resource stays null and the finally block has no client to
            // hand back.
            resource = new DAVCollectionHandle(getDavClient(), url);
            return resource.isCollection();
        } catch (DAVException e) {
            if (e instanceof WebDAVException) {
                // Only a WebDAVException carries an HTTP status, so the 404 check applies to that
                // subtype alone.
                if (((WebDAVException)e).getStatusCode() == 404)
                    throw new JrsResourceNotFoundException("Resource '" + url + "' does not exist." , e);
                else {
                    JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
                    throw new JrsInternalException ("Internal error: " + e.getMessage(), e );
                }
            } else {
                JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
                throw new JrsInternalException ("Internal error: " + e.getMessage(), e );
            }
        } catch (java.net.MalformedURLException e) {
            JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
            throw new JrsMalformedURLException(e.getMessage(), e );
        } finally {
            // hand the DAV client back to the container
            if (resource != null)
                putDavClient(resource.getXDAVClient());
        }
    }
    
    public String getAlias() {
        JrsLog.getLogger().trace();
        return mAlias;
    }
    
    public void setAlias(String alias) {
        JrsLog.getLogger().trace();
        mAlias=alias;
    }
    /**
     * Set only by the file-system constructor and by getCopy; null for the other container types.
     */
    public String getRootPath() {
        JrsLog.getLogger().trace();
        return mRootPath;
    }
    /**
     * May be null for containers built from a base path or from explicit database settings.
     */
    public UM_RepositoryLocation getUMRepository(){
        JrsLog.getLogger().trace();
        return mUmRepository;
    }
}
