package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;

/**
 * <p> This class realizes a factory for creating instances of the following classes:<br>
 * <ul>
 * <li>{@link com.sap.sdb.tools.jrs.impl.JrsDocumentContainer}</li>
 * </ul></p>
 *  
 */
public class JrsDocumentContainerFactory 
{
	/**
	 * Factory method for a stored objects container.
	 * Currently no container is created.
	 * @param user user name
	 * @return always <code>null</code>
	 */
	public static JrsDocumentContainer getStoredObjectsContainer(String user)
	{
		// Always returns null, whatever the user, so callers must handle a null container.
		JrsLog.getLogger().trace();
		
		return null;
	}
	
	/**
	 * Factory method that creates an {@link com.sap.sdb.tools.jrs.impl.JrsDocumentContainer} object for a JDBC WebDAV access.
	 * It provides a valid document container or throws an exception.
	 * @param dbhost host name of the database server that holds the document repository
	 * @param dbname name of the database instance where the document repository is located
	 * @param user user name for accessing the document repository
	 * @param password password of the user for accessing the document repository
	 * @param schemaName Schema Name associated with the document repository
	 * @param containerName name to identify the container
	 * @param defaultPath base URL of the container
	 * @return the created document container
	 * @throws JrsContainerCreationFailedException will be thrown, if the caller passes a <code>null</code> value for <code>dbname</code>, <code>dbhost</code>, <code>user</code> or <code>password</code> or the document container couldn't be created for other reasons.
	 * @throws JrsInternalException will be thrown if the document container creation fails at initialization.
	 * @throws JrsSystemException will be thrown if there's an internal system error occurred during document container creation
	 * @throws JrsMalformedURLException will be thrown if a malformed URL has been detected
	 * @throws JrsAuthorizationRequiredException will be thrown if the underlying WebDAV repository signals a "Not authorized" response.
	 */
	public static JrsDocumentContainer getJDBCWebdavContainer(String dbhost, String dbname, String user, String password, String schemaName, String containerName, String defaultPath) 
	throws JrsContainerCreationFailedException, JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException
	{
		// Writes a trace entry on every call, like every method in this package.
		JrsLog.getLogger().trace();
		
		// Only dbhost, dbname, user and password are checked here; schemaName, containerName and
		// defaultPath go through to the container unchecked and may be null. The JDBC factories
		// both pass 3 as the container type.
		if (	(dbhost != null) && 
				(dbname != null) && 
				(user != null) && 
				(password != null) )
			return new JrsDocumentContainer(containerName, defaultPath, null, IJrsRepository.CONTAINER_TYPE_JDBC, dbhost, dbname, user, password, schemaName);
		else
		{
			// This branch runs only when at least one of the four values is null. The null values
			// are written into the message as "null" so the caller can see which one was missing.
			String message = "Internal Error: Invalid parameters (dbname=" + dbname + ";dbhost=" + dbhost + ";user=" + user + ";password=";
			// never put a given password into the message
			if (password != null)
				message += "***)";
			else
				message += password + ")";
			
			throw new JrsContainerCreationFailedException(message);
		}
	}
	
	/**
	 * Factory method that creates an {@link com.sap.sdb.tools.jrs.impl.JrsDocumentContainer} object for JDBC WebDAV access.
	 * It provides a valid document container or throws an exception.
	 * @param repositoryLocation the repository location
	 * @param dbuser database user
	 * @param containerName name to identify the container
	 * @param defaultPath base URL of the container
	 * @return the created document container
	 * @throws JrsContainerCreationFailedException will be thrown, if the caller passes a <code>null</code> value for <code>repositoryLocation</code> or <code>dbuser</code> or the document container couldn't be created for other reasons
	 * @throws JrsInternalException will be thrown if the document container creation fails at initialization.
	 * @throws JrsSystemException will be thrown if there's an internal system error occurred during document container creation
	 * @throws JrsMalformedURLException will be thrown if a malformed URL has been detected
	 * @throws JrsAuthorizationRequiredException will be thrown if the underlying WebDAV repository signals a "Not authorized" response.
	 */
	public static JrsDocumentContainer getJDBCWebdavContainer(UM_RepositoryLocation repositoryLocation, String dbuser, String containerName, String defaultPath) 
	throws JrsContainerCreationFailedException, JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException
	{
		// Only the repository location and the database user are required. containerName and
		// defaultPath go through unchecked.
		JrsLog.getLogger().trace();
		
		if (	(repositoryLocation != null) && 
				(dbuser != null))
			return new JrsDocumentContainer(containerName, defaultPath, IJrsRepository.CONTAINER_TYPE_JDBC, repositoryLocation, dbuser);
		else
		{
			// repositoryLocation is turned into text by string concatenation, so a null location
			// shows as "null".
			String message = "Internal Error: Invalid parameters (repository=" + repositoryLocation + ";dbuser=" + dbuser;
			throw new JrsContainerCreationFailedException(message);
		}
	}
	
	/**
	 * Factory method that creates an {@link com.sap.sdb.tools.jrs.impl.JrsDocumentContainer} object for an HTTP WebDAV access.
	 * It provides a valid document container or throws an exception.
	 * @param repositoryLocation the repository location
	 * @param containerName name to identify the container
	 * @param defaultPath base URL of the container
	 * @return the created document container
	 * @throws JrsContainerCreationFailedException will be thrown, if the caller passes a <code>null</code> value for <code>containerName</code> or <code>defaultPath</code> or the document container couldn't be created for other reasons.
	 * @throws JrsInternalException will be thrown if the document container creation fails at initialization.
	 * @throws JrsSystemException will be thrown if there's an internal system error occurred during document container creation
	 * @throws JrsMalformedURLException will be thrown if a malformed URL has been detected
	 * @throws JrsAuthorizationRequiredException will be thrown if the underlying WebDAV repository signals a "Not authorized" response.
	 */
	public static JrsDocumentContainer getHttpWebdavContainer(UM_RepositoryLocation repositoryLocation, String containerName, String defaultPath) 
	throws JrsContainerCreationFailedException, JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException 
	{
		// repositoryLocation is not checked here and may be null. Only the alias and the base URL
		// are required. The HTTP factories pass 4 as the container type.
		JrsLog.getLogger().trace();
		
		if ((containerName != null) && 
				(defaultPath != null))
			return new JrsDocumentContainer(containerName, defaultPath, repositoryLocation, IJrsRepository.CONTAINER_TYPE_HTTP);
		else
		{
			// The message uses the names alias and baseurl for containerName and defaultPath.
			String message = "Internal Error: Invalid parameters (alias=" + containerName + ";baseurl=" + defaultPath + ")";
			throw new JrsContainerCreationFailedException(message);
		}
	}
	
	/**
	 * Factory method that creates an {@link com.sap.sdb.tools.jrs.impl.JrsDocumentContainer} object for an HTTP WebDAV access.
	 * It provides a valid document container or throws an exception.
	 * @param repositoryLocation the repository location
	 * @param containerName name to identify the container
	 * @param defaultPath base URL of the container
	 * @param user user name for accessing the document repository
	 * @param password password of the user for accessing the document repository
	 * @return the created document container
	 * @throws JrsContainerCreationFailedException will be thrown, if the caller passes a <code>null</code> value for <code>containerName</code> or <code>defaultPath</code> or the document container couldn't be created for other reasons.
	 * @throws JrsInternalException will be thrown if the document container creation fails at initialization.
	 * @throws JrsSystemException will be thrown if there's an internal system error occurred during document container creation
	 * @throws JrsMalformedURLException will be thrown if a malformed URL has been detected
	 * @throws JrsAuthorizationRequiredException will be thrown if the underlying WebDAV repository signals a "Not authorized" response.
	 */
	public static JrsDocumentContainer getHttpWebdavContainer(UM_RepositoryLocation repositoryLocation, String containerName, String defaultPath, String user, String password) 
	throws JrsContainerCreationFailedException, JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException 
	{
		// Same checks as the three-argument variant. user and password are passed on unchecked, so
		// either may be null.
		JrsLog.getLogger().trace();
		
		if ((containerName != null) && 
				(defaultPath != null))
			return new JrsDocumentContainer(containerName, defaultPath, repositoryLocation, IJrsRepository.CONTAINER_TYPE_HTTP, user, password);
		else
		{
			String message = "Internal Error: Invalid parameters (alias=" + containerName + ";baseurl=" + defaultPath + ")";
			throw new JrsContainerCreationFailedException(message);
		}
	}
	
	/**
	 * Factory method that creates an {@link com.sap.sdb.tools.jrs.impl.JrsDocumentContainer} object for a local folder access.
	 * It provides a valid document container or throws an exception.
	 * @param containerName name to identify the container
	 * @param defaultPath base URL of the container
	 * @param path path to the local folder
	 * @return the created document container
	 * @throws JrsContainerCreationFailedException will be thrown, if the caller passes a <code>null</code> value for <code>containerName</code>, <code>defaultPath</code> or <code>path</code> or the document container couldn't be created for other reasons.
	 * @throws JrsInternalException will be thrown if the document container creation fails at initialization.
	 * @throws JrsSystemException will be thrown if there's an internal system error occurred during document container creation
	 * @throws JrsMalformedURLException will be thrown if a malformed URL has been detected
	 * @throws JrsAuthorizationRequiredException will be thrown if the underlying repository signals a "Not authorized" response.
	 */
	public static JrsDocumentContainer getLocalFolderContainer(String containerName, String defaultPath, String path) 
	throws JrsContainerCreationFailedException, JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException 
	{
		// All three strings are required, and the local folder factory passes 2 as the container
		// type.
		JrsLog.getLogger().trace();
		
		if ((containerName != null) && 
				(defaultPath != null) &&
				(path != null))
			return new JrsDocumentContainer(containerName, defaultPath, path, IJrsRepository.CONTAINER_TYPE_FILE);
		else
		{
			String message = "Internal Error: Invalid parameters (alias=" + containerName + ";baseurl=" + defaultPath + ";rootPath=" + path + ")";
			throw new JrsContainerCreationFailedException(message);
		}
	}
	
	
	
	/**
	 * Factory method that creates a valid {@link com.sap.sdb.tools.jrs.impl.JrsDocumentContainer} object based on an existing document container descriptor.
	 * It provides a valid document container or throws an exception.
	 * @param desc the container descriptor with all parameter values
	 * @return the created document container
	 * @throws JrsContainerCreationFailedException will be thrown if the caller passes a <code>null</code> value for the desc parameter.
	 */
	public static JrsDocumentContainer createValidFromDocumentContainer(IJrsContainerDescriptor desc) 
	throws JrsContainerCreationFailedException
	{
		// Both descriptor factories build on desc.getCopy() and then set only the validity state
		// on the returned container.
		JrsLog.getLogger().trace();
		
		JrsDocumentContainer con = null;
		
		// Invalid parameters, tell the caller
		if (desc == null)
		{
			String message = "Internal Error: Invalid parameters (desc=" + desc + ")";
			throw new JrsContainerCreationFailedException(message);
		}
		
		// Construct the container
		con = desc.getCopy();
		// A container made valid here never carries an invalidation cause, even if the descriptor
		// had one.
		con.setValid(true);
		con.setInvalidationCause(null);
		
		return con;			
	}
	
	/**
	 * Factory method that creates an invalid {@link com.sap.sdb.tools.jrs.impl.JrsDocumentContainer} object based on an existing document container descriptor.
	 * It provides an invalid document container or throws an exception.
	 * @param desc the container descriptor with all parameter values
	 * @param exc the cause why this document container isn't working
	 * @return the created document container
	 * @throws JrsContainerCreationFailedException will be thrown if the caller passes a <code>null</code> value for <code>desc</code> or <code>exc</code>.
	 */
	public static JrsDocumentContainer createInValidFromDocumentContainer(IJrsContainerDescriptor desc, Exception exc) 
	throws JrsContainerCreationFailedException
	{
		// An invalid container always has a non-null cause, because a null exc is rejected before
		// any copy is made.
		JrsLog.getLogger().trace();
		
		JrsDocumentContainer con = null;
		
		// Invalid parameters, tell the caller
		if (	(desc == null) ||
				(exc == null) )
		{
			String message = "Internal Error: Invalid parameters (desc=" + desc + ", cause=" + exc + ")";
			throw new JrsContainerCreationFailedException(message);
		}
		
		// Construct the container
		con = desc.getCopy();
		// The order does not matter, but both fields are always set together so validity and cause
		// stay consistent.
		con.setValid(false);
		con.setInvalidationCause(exc);
		
		return con;			
	}
}
