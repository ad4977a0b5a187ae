/*
 * Keeps a registry of mounted document containers keyed by alias, and hands out file, collection
 * and property handles that resolve against those containers. Each mount method checks its
 * arguments, replaces an empty alias with a default value, rejects an alias that is already
 * registered, and builds the container through JrsDocumentContainerFactory. Only a non-null
 * container is stored. Handle lookups find the container by alias and append the caller's path to
 * that container's base URL. The map is the only shared state, so a container can be reached only
 * between its mount and its unmount.
 */
package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsProperty;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerAliasInUseException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsContainerDeletionFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoCollectionException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoFileException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Factory or checked errors during a mount propagate out of the mount methods, and the registry is
 * left unchanged because the map is written only after a container is returned.
 */
public class JrsRepository implements IJrsRepository {

	/**
	 * Holds exactly one container per alias. Mount methods add entries, unmount methods remove
	 * them, and every handle lookup reads from this map.
	 */
	private HashMap<String, JrsDocumentContainer> mContainers;

	/**
	 * Schema name that mountJdbcWdvContainerPublic passes to the JDBC mount.
	 */
	private String cSchemaNameOpen = "SYSREPOSITORYSHARED";
	/**
	 * Schema name that mountJdbcWdvContainerPrivate passes to the JDBC mount.
	 */
	private String cSchemaNameSecure = "SYSREPOSITORYOWN";

    public JrsRepository() {
    	JrsLog.getLogger().trace();

    	mContainers = new HashMap<String, JrsDocumentContainer>();
    }
    
    public JrsRepository(SdbLogger logger) {
    	// The supplied logger is installed before the first trace call, so this constructor's own
    	// trace already goes to that logger.
    	mContainers = new HashMap<String, JrsDocumentContainer>();
    	JrsLog.setLogger(logger);
    	JrsLog.getLogger().trace();
    }

	/*
	 * Procedures for mount methods. They mount various types containers to the document container.
	 * Each type of container requires its own set of informations. 
	*/
	
	public IJrsContainerDescriptor mountHttpWdvContainer(
			UM_RepositoryLocation repository, String url, String alias,
			String httpUser, String httpPwd)
			throws JrsContainerCreationFailedException,
			JrsContainerAliasInUseException, JrsInternalException,
			JrsSystemException, JrsMalformedURLException,
			JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		
		if (url == null) {
			JrsLog.getLogger().trace("Invalid parameter: url");
			throw new JrsInternalException("Invalid parameter: url");
		}

		if (alias == null) {
			JrsLog.getLogger().trace("Invalid parameter: alias");
			throw new JrsInternalException("Invalid parameter: alias");
		}
		
		if (alias.equals("")) {
			alias = url;
		}

		// The duplicate check uses the alias after the fallback, so two mounts of the same url
		// with empty aliases collide here.
		if (mContainers.get(alias) != null) {
			JrsLog.getLogger().trace("The Alias '"+alias+"' is already in use. Please choose a different one.");
			throw new JrsContainerAliasInUseException("The Alias '"+alias+"' is already in use. Please choose a different one.");
		}
		
		JrsDocumentContainer newHttpContainer = null;
		
		// A null, empty or whitespace-only user selects the factory overload without credentials,
		// and httpPwd is then ignored.
		if (httpUser == null || httpUser.trim().equals("")) {
			newHttpContainer = JrsDocumentContainerFactory.getHttpWebdavContainer(repository, alias, url);
		} else {
			newHttpContainer = JrsDocumentContainerFactory.getHttpWebdavContainer(repository, alias, url, httpUser, httpPwd);
		}
		
		// When the factory returns null, nothing is registered and the caller receives null
		// instead of an exception.
		if (newHttpContainer != null) { 
			mContainers.put(alias, newHttpContainer);
			return newHttpContainer;
		}
		else {
			return null;
		}
		
	}

	/**
	 * Same flow as the overload above, but without a repository location. The factory always
	 * receives the credentials, even when they are null or blank.
	 */
	public IJrsContainerDescriptor mountHttpWdvContainer(String url, String alias, String httpUser, String httpPwd)
	throws JrsContainerCreationFailedException, JrsContainerAliasInUseException, JrsInternalException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		
		if (alias == null){
	    	JrsLog.getLogger().trace("Invalid parameter: alias");
			throw new JrsInternalException("Invalid parameter: alias");
    	}
		
		// An empty alias falls back to url. Unlike the overload above, url is not checked for null
		// first.
		if (alias.equals("")){
			alias = url;
		}
		
    	if (mContainers.get(alias) != null){
    		JrsLog.getLogger().trace("The Alias '"+alias+"' is already in use. Please choose a different one.");
    		throw new JrsContainerAliasInUseException("The Alias '"+alias+"' is already in use. Please choose a different one.");
    	}
    	JrsDocumentContainer newHttpContainer = JrsDocumentContainerFactory.getHttpWebdavContainer(null, alias, url, httpUser, httpPwd);

    	if (newHttpContainer != null) { 
    		mContainers.put(alias,newHttpContainer);
    		return newHttpContainer;
    	}
		else {
			return null;
		}
    }
    		
	public IJrsContainerDescriptor mountLocalFolder(String alias, String rootPath) 
	throws JrsContainerCreationFailedException, JrsContainerAliasInUseException, JrsInternalException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException { 
		JrsLog.getLogger().trace();
		
    	if (alias == null){
    		JrsLog.getLogger().trace("Invalid parameter: alias");
    		throw new JrsInternalException("Invalid parameter: alias");
    	}

    	// rootPath must be non-null here because generateBaseUrlFile calls endsWith on it.
    	if (rootPath == null){
    		JrsLog.getLogger().trace("Invalid parameter: rootPath");
    		throw new JrsInternalException("Invalid parameter: rootPath");
    	}

    	// rootPath is used as the alias as given, with any trailing separator still in place,
    	// while the base URL is built from the trimmed path.
    	if (alias.equals("")){
			alias = rootPath;
		}    	

    	if (mContainers.get(alias) != null){
    		JrsLog.getLogger().trace("The Alias '"+alias+"' is already in use. Please choose a different one.");
    		throw new JrsContainerAliasInUseException("The Alias '"+alias+"' is already in use. Please choose a different one.");
    	}
    	String baseurl = ""; 
    	baseurl =  generateBaseUrlFile(rootPath);
    	
    	JrsDocumentContainer newLocalFolderContainer = JrsDocumentContainerFactory.getLocalFolderContainer(alias, baseurl, rootPath);

		if (newLocalFolderContainer != null) { 
			mContainers.put(alias,newLocalFolderContainer);
			return newLocalFolderContainer;
		}
		else {
			return null;
		}

	}

	
	/**
	 * The base URL is built from the repository's database node, database name, connection user,
	 * the given dbuser and the schema. The alias is defaulted only after that URL exists.
	 */
	public IJrsContainerDescriptor mountJdbcWdvContainer(UM_RepositoryLocationDB repository, String dbuser, String alias) 
	throws JrsContainerCreationFailedException, JrsContainerAliasInUseException, JrsInternalException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException{
		JrsLog.getLogger().trace();

		if (repository == null){
    		JrsLog.getLogger().trace("Invalid parameter: repository");
    		throw new JrsInternalException("Invalid parameter: repository");
    	}

		if (dbuser == null){
    		JrsLog.getLogger().trace("Invalid parameter: dbuser");
    		throw new JrsInternalException("Invalid parameter: dbuser");
    	}

    	if (alias == null){
    		JrsLog.getLogger().trace("Invalid parameter: alias");
    		throw new JrsInternalException("Invalid parameter: alias");
    	}


    	String baseurl=""; 
    	
    	// Reading the repository's database and connection key can raise UM_Exception. It is
    	// rethrown as JrsInternalException with the original as its cause, before any alias check
    	// runs.
    	try {
			baseurl =  generateBaseUrlJdbc(repository.getDatabase().getNodeName(),
											repository.getDatabase().getName(),
											repository.getConnectionKey().getUserName(),
											dbuser,
											repository.getSchema());
		} catch (UM_Exception e) {
			JrsLog.getLogger().trace(e.getMessage());
			throw new JrsInternalException(e.getMessage(), e);
		}
    	
    	// An empty alias falls back to the generated URL, so mounting the same repository, dbuser
    	// and schema twice with empty aliases is rejected by the next check.
    	if (alias.equals("")){
			alias = baseurl;
		} 
    	
    	if (mContainers.get(alias) != null){
    		JrsLog.getLogger().trace("The Alias '"+alias+"' is already in use. Please choose a different one.");
    		throw new JrsContainerAliasInUseException("The Alias '"+alias+"' is already in use. Please choose a different one.");
    	}

    	JrsDocumentContainer newJdbcContainer = JrsDocumentContainerFactory.getJDBCWebdavContainer(repository,dbuser, alias, baseurl);

		if (newJdbcContainer != null) { 
			mContainers.put(alias, newJdbcContainer);
			return newJdbcContainer;
		}
		else {
			return null;
		}

	}
	
	/**
	 * All six arguments must be non-null. An empty string is accepted for every argument except
	 * that an empty alias is replaced below.
	 */
	public IJrsContainerDescriptor mountJdbcWdvContainer(String dbhost, String dbname, String user, String password, String schema, String alias) 
	throws JrsContainerCreationFailedException, JrsContainerAliasInUseException, JrsInternalException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
    	if (dbhost == null){
    		JrsLog.getLogger().trace("Invalid parameter: dbhost");
    		throw new JrsInternalException("Invalid parameter: dbhost");
    	}

    	if (dbname == null){
    		JrsLog.getLogger().trace("Invalid parameter: dbname");
    		throw new JrsInternalException("Invalid parameter: dbname");
    	}

    	if (user == null){
    		JrsLog.getLogger().trace("Invalid parameter: user");
    		throw new JrsInternalException("Invalid parameter: user");
    	}

    	if (password == null){
    		JrsLog.getLogger().trace("Invalid parameter: password");
    		throw new JrsInternalException("Invalid parameter: password");
    	}

    	if (schema == null){
    		JrsLog.getLogger().trace("Invalid parameter: schema");
    		throw new JrsInternalException("Invalid parameter: schema");
    	}

    	if (alias == null){
    		JrsLog.getLogger().trace("Invalid parameter: alias");
    		throw new JrsInternalException("Invalid parameter: alias");
    	}


    	String baseurl=""; 
    	baseurl =  generateBaseUrlJdbc(dbhost, dbname, user,
										user,
										schema);

    	if (alias.equals("")){
			alias = baseurl;
		} 
    	
    	if (mContainers.get(alias) != null){
    		JrsLog.getLogger().trace("The Alias '"+alias+"' is already in use. Please choose a different one.");
    		throw new JrsContainerAliasInUseException("The Alias '"+alias+"' is already in use. Please choose a different one.");
    	}

    	// The password goes only to the factory and is never part of the base URL or the alias.
    	JrsDocumentContainer newJdbcContainer = JrsDocumentContainerFactory.getJDBCWebdavContainer(dbhost, dbname, user, password, schema, alias, baseurl);

		if (newJdbcContainer != null) { 
			mContainers.put(alias, newJdbcContainer);
			return newJdbcContainer;
		}
		else {
			return null;
		}

	}
	
	public IJrsContainerDescriptor mountJdbcWdvContainerPrivate(String dbhost, String dbname, String user, String password, String alias)
	throws JrsContainerCreationFailedException, JrsContainerAliasInUseException, JrsInternalException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		// Delegates with the schema taken from cSchemaNameSecure, so the full validation and alias
		// rules of the six-argument mount apply.
		return mountJdbcWdvContainer(dbhost, dbname, user, password, cSchemaNameSecure, alias);
	}

	public IJrsContainerDescriptor mountJdbcWdvContainerPublic(String dbhost, String dbname, String user, String password, String alias)
	throws JrsContainerCreationFailedException, JrsContainerAliasInUseException, JrsInternalException, JrsSystemException, JrsMalformedURLException,
	JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
	    // Delegates with the schema taken from cSchemaNameOpen, so the full validation and alias
	    // rules of the six-argument mount apply.
	    return mountJdbcWdvContainer(dbhost, dbname, user, password, cSchemaNameOpen, alias);
	}

	public void unmountDocContainer(String alias)
	throws JrsContainerDeletionFailedException, JrsInternalException {
		JrsLog.getLogger().trace();

		if (alias == null){
			JrsLog.getLogger().trace("Invalid parameter: alias");
			throw new JrsInternalException("Invalid parameter: alias");
		}
		
		// An unknown alias is reported as a failed deletion rather than ignored. After removal,
		// handles already created from that container are not touched by this class.
		if (mContainers.get(alias) == null){
			JrsLog.getLogger().trace("Alias '"+alias+"' unknown.");
			throw new JrsContainerDeletionFailedException("Alias '"+alias+"' unknown.");
		}
		
		mContainers.remove(alias);

	}

	public void unmountAllDocContainer() {
		JrsLog.getLogger().trace();

		// Empties the registry without any error, even when nothing is mounted.
		mContainers.clear();
	}

	public boolean existsAlias(String alias) throws JrsInternalException {
		JrsLog.getLogger().trace();

		// Matches only the exact alias string under which a container was registered. A defaulted
		// alias therefore has to be queried by its fallback value.
		return mContainers.containsKey(alias);
	}

	public boolean existsDocContainer(IJrsContainerDescriptor container) throws JrsInternalException {
		JrsLog.getLogger().trace();
		
		JrsDocumentContainer _container = null;
		
		// The instanceof test also fails for null, so a null descriptor is rejected at this point
		// with the type message.
		if (container instanceof JrsDocumentContainer) {
			_container = (JrsDocumentContainer)container;
		}
		else {
			JrsLog.getLogger().trace("Invalid parameter: container is not of type JrsContainerDescriptor");
			throw new JrsInternalException("Invalid parameter: container is not of type JrsContainerDescriptor");
		}	

		if (container == null){
			JrsLog.getLogger().trace("Invalid parameter: container");
			throw new JrsInternalException("Invalid parameter: container");
		}
		
		// Presence is decided by the descriptor's alias alone, so any container registered under
		// that alias counts, even a different object.
		if (mContainers.get(_container.getAlias()) == null){
			return false;
		} else {
			return true;
		}

	}

	public String getLocalFolderList() {
		JrsLog.getLogger().trace();
		
		StringBuffer result = new StringBuffer();
		// Entries come out in the iteration order of the HashMap, which is not the mount order.
		Iterator keyIter = mContainers.keySet().iterator();
		while (keyIter.hasNext()){
			String key = (String) keyIter.next();
			JrsDocumentContainer container = mContainers.get(key);
			// type 2 denotes a local folder container
			if (container.getDocContainerType() == IJrsRepository.CONTAINER_TYPE_FILE &&
					!key.equals("My Local Folder")) {
				// A semicolon separates entries and a comma separates alias from root path. For
				// example, aliases "A" at "/x" and "B" at "/y" give "A,/x;B,/y" in iteration
				// order, and an empty string when none qualify.
				if (result.length() != 0) {
					result.append(";");
				}				
				result.append(key);
				result.append(",");
				result.append(container.getRootPath());
			}
		}
		return result.toString();		
	}
	
	public JrsDocumentContainer getDocContainer(IJrsContainerDescriptor container) 
	throws JrsInternalException {
		JrsLog.getLogger().trace();
		
		JrsDocumentContainer _container = null;

		// cast to _container:
		if (container instanceof JrsDocumentContainer) {
			_container = (JrsDocumentContainer)container;
		}
		else {
			JrsLog.getLogger().trace("Invalid parameter: container is not of type JrsDocumentContainer");
			throw new JrsInternalException("Invalid parameter: container is not of type JrsDocumentContainer");
		}	

		if (container == null){
			JrsLog.getLogger().trace("Invalid parameter: container");
			throw new JrsInternalException("Invalid parameter: container");
		}

		// Returns the container currently registered under the descriptor's alias, or null once
		// that alias has been unmounted.
		return mContainers.get(_container.getAlias());

	}

	public JrsDocumentContainer getDocContainer(String alias) throws JrsInternalException{
		JrsLog.getLogger().trace();

		if (alias == null){
			JrsLog.getLogger().trace("Invalid parameter: alias");
			throw new JrsInternalException("Invalid parameter: alias");
		}

		// Returns null for an alias that is not registered. Only a null alias raises an exception.
		return mContainers.get(alias);
	}

	public IJrsProperty createProperty(String namespace, String name, String value)
	throws JrsInternalException {
		JrsLog.getLogger().trace();
		
		// Namespace and value may be empty strings. Only the name has to be non-empty.
		if (namespace == null){
			JrsLog.getLogger().trace("Invalid parameter: namespace");
			throw new JrsInternalException("Invalid parameter: namespace");
		}

		if (name == null || name.length() == 0){
			JrsLog.getLogger().trace("Invalid parameter: name");
			throw new JrsInternalException("Invalid parameter: name");
		}

		if (value == null){
			JrsLog.getLogger().trace("Invalid parameter: value");
			throw new JrsInternalException("Invalid parameter: value");
		}

		// An IOException from the JrsProperty constructor is wrapped as JrsInternalException with
		// the original as its cause.
		try {
	    	return new JrsProperty(namespace, name, value);
		} catch (IOException e) {
			JrsLog.getLogger().trace("IO Exception: " + e.getMessage(), e);
			throw new JrsInternalException(e.getMessage(), e);
		}
	}


	public IJrsPropertyName createPropertyName(String namespace, String name)
	throws JrsInternalException {
		JrsLog.getLogger().trace();

		if (namespace == null){
			JrsLog.getLogger().trace("Invalid parameter: namespace");
			throw new JrsInternalException("Invalid parameter: namespace");
		}

		// Same argument rules as createProperty, without a value.
		if (name == null || name.length() == 0){
			JrsLog.getLogger().trace("Invalid parameter: name");
			throw new JrsInternalException("Invalid parameter: name");
		}

		return new JrsPropertyName(namespace, name);
	}

	public IJrsCollection getCollectionHandle(String alias, String path)
			throws JrsInternalException, JrsResourceNotFoundException,
			JrsResourceNoCollectionException, JrsMalformedURLException { 
		JrsLog.getLogger().trace();
        
        // Looks the container up directly in the map, so a null alias is treated as not found
        // instead of raising JrsInternalException.
        JrsDocumentContainer container = mContainers.get(alias);
        if (container == null){
        	JrsLog.getLogger().trace("Unknown container '"+alias+"'");
        	// The exception message is alias and path joined without a separator, for example
        	// "docs/a/b".
        	throw new JrsResourceNotFoundException(alias + path);
        }
        
        if (container.isCollection(container.getBaseUrl() + path)) {
        	try {
				return new JrsCollection(container, container.getBaseUrl()+path); 
        	} catch (MalformedURLException e) {
    			JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
    			throw new JrsMalformedURLException(e.getMessage(), e); 
        	}
        } else {
	        // Any exception that isCollection raises passes through to the caller unchanged.
	        throw new JrsResourceNoCollectionException("The resource at '"+path+"' is no folder.");
        }

	}

	// checks if there is a collection or resource at this path
	public IJrsFile getFileHandle(String alias, String path)
	throws JrsInternalException, JrsResourceNotFoundException,
	JrsResourceNoFileException, JrsMalformedURLException { 
		JrsLog.getLogger().trace();

        JrsDocumentContainer container = mContainers.get(alias);
        if (container == null){
        	JrsLog.getLogger().trace("Unknown container '"+alias+"'");
        	throw new JrsResourceNotFoundException(alias + path);
        }
        
        try {
	        // A resource that exists as a collection is refused, and that refusal is not handled
	        // by the not-found catch below.
	        if (container.isCollection(container.getBaseUrl() + path)) {
	            throw new JrsResourceNoFileException("The resource at '"+path+"' is no file.");
	    	}
	        try {
	    		return new JrsFile(container, container.getBaseUrl()+path); 
	    	} catch (MalformedURLException e) {
				JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
				throw new JrsMalformedURLException(e.getMessage(), e);
	    	}
        } catch (JrsResourceNotFoundException e) {
	        try {
				// At this point it does not matter if the resource used in the URL is a file or a collection
	    		return new JrsFile(container, container.getBaseUrl()+path); 
	    	} catch (MalformedURLException ex) {
				JrsLog.getLogger().trace("Malformed URL Exception: " + ex.getMessage(), ex);
				throw new JrsMalformedURLException(ex.getMessage(), ex);
	    	}
        }
	}
	
	// with strict set, a resource that is not found is reported instead of returning a handle
	public IJrsFile getFileHandle(String alias, String path, boolean strict) 
	throws JrsInternalException, JrsResourceNotFoundException,
	JrsResourceNoFileException, JrsMalformedURLException { 
		JrsLog.getLogger().trace();

        // Follows the same steps as the two-argument getFileHandle. It differs only in how a
        // missing resource is handled.
        JrsDocumentContainer container = mContainers.get(alias);
        if (container == null){
        	JrsLog.getLogger().trace("Unknown container '"+alias+"'");
        	throw new JrsResourceNotFoundException(alias + path);
        }
        
        try {
	        if (container.isCollection(container.getBaseUrl() + path)) {
	            throw new JrsResourceNoFileException("The resource at '"+path+"' is no file.");
	    	}
	        try {
	    		return new JrsFile(container, container.getBaseUrl()+path); 
	    	} catch (MalformedURLException e) {
				JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
				throw new JrsMalformedURLException(e.getMessage(), e);
	    	}
        } catch (JrsResourceNotFoundException e) {
        	// With strict set, the original not-found exception is rethrown as it is. Otherwise a
        	// handle for the missing resource is returned, as in the two-argument overload.
        	if (strict) {
        		throw e;
        	}
	        try {
				// At this point it does not matter if the resource used in the URL is a file or a collection
	    		return new JrsFile(container, container.getBaseUrl()+path); 
	    	} catch (MalformedURLException ex) {
				JrsLog.getLogger().trace("Malformed URL Exception: " + ex.getMessage(), ex);
				throw new JrsMalformedURLException(ex.getMessage(), ex);
	    	}
        }
	}

	// for the case when you need the file handle and do not have the file yet
	public IJrsFile getNewFileHandle(String alias, String path)
	throws JrsInternalException, JrsResourceNotFoundException,
	JrsResourceNoFileException, JrsMalformedURLException { 
		JrsLog.getLogger().trace();

        // Unlike getFileHandle, there is no isCollection check, so the handle is created even for
        // a path that holds a collection.
        JrsDocumentContainer container = mContainers.get(alias);
        if (container == null){
        	JrsLog.getLogger().trace("Unknown container '"+alias+"'");
        	throw new JrsResourceNotFoundException(alias + path);
        }
        try {
    		return new JrsFile(container, container.getBaseUrl()+path); 
    	} catch (MalformedURLException e) {
			JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsMalformedURLException(e.getMessage(), e);
    	}			
	}

	public String generateBaseUrlJdbc(String dbhost, String dbname, String user, String dbuser, String schema)
	{
		JrsLog.getLogger().trace();

		// Each argument becomes one path segment, in order, and a null argument appears as the
		// text "null".
		return new String("file://jdbc/"+dbhost+"/"+dbname+"/"+user+"/"+dbuser+"/"+schema);

	}

	public String generateBaseUrlFile(String rootPath)
	{
		JrsLog.getLogger().trace();

		// At most one trailing separator is removed. For example, "C:\\docs\\" becomes "C:\\docs",
		// and "a//" becomes "a/".
		if(rootPath.endsWith("/")){
			rootPath=rootPath.substring(0,rootPath.lastIndexOf("/"));
		} else if (rootPath.endsWith("\\")) {
			rootPath=rootPath.substring(0,rootPath.lastIndexOf("\\"));
		}
		// The trimmed path is appended as it is, so backslashes in a Windows path stay in the
		// returned URL.
		return new String("file://file/"+rootPath);

	}
	
}
