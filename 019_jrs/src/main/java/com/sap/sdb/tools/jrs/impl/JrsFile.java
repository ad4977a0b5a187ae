/*
 * A file resource in a WebDAV repository: it reads content as a stream, writes new content, and
 * fetches and caches its resource descriptor and display name. Each operation gets a DAV handle,
 * makes one call on it, turns a DAVException's HTTP status into one of the Jrs exceptions, and
 * hands the handle's client back to the owning container through putDavClient. The client is
 * handed back on success and also on the error paths that the code covers. Resource type 1 is the
 * only type that writeFile accepts, while readFile also accepts type 2.
 */
package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsResourceDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoFileException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.webdav.client.DAVFileHandle;
import com.sap.sdb.webdav.client.DAVResourceHandle;
import com.sap.sdb.webdav.client.InvalidHandleException;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collection;

import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.client.ResponseInputStream;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.WebDAVException;

/**
 * <p> This class abstracts a file handle that enables you to read/write a file.<br>
 * Resource type 1 denotes a file, resource type 2 a directory.
 *  
 */
public class JrsFile extends JrsResource implements IJrsFile{
	
    /**
     * Cached descriptor filled on first use by getDescriptor or getName. getName reuses it without
     * reloading, while getDescriptor(true) replaces it.
     */
    private JrsResourceDescriptor mDescriptor;

    /**
     * @param container container which this resource belongs to
     * @param locator resource URL
	 * @throws JrsInternalException will be thrown if an internal error occurred during object construction.
	 * @throws MalformedURLException will be thrown if the URL used in <code>locator</code> is malformed.
     */
    protected JrsFile(JrsDocumentContainer container, String locator) throws JrsInternalException, MalformedURLException
    {
    	// Passing 1 marks this resource as a file, and readFile and writeFile branch on that
    	// value.
    	super(locator,1,container);
    	
    	JrsLog.getLogger().trace();
    }
    
    /**
     * @param container container which this resource belongs to
     * @param locator resource locator
	 * @throws JrsInternalException will be thrown if an internal error occurred during object construction.
	 * @throws MalformedURLException will be thrown if the URL used in <code>locator</code> is malformed.
     */
    JrsFile(JrsDocumentContainer container, ILocator locator) throws JrsInternalException, MalformedURLException
    {
    	// Only the URL string is taken from the locator, and the resource type is 1, as in the
    	// string constructor.
    	super(locator.getResourceURL(),1,container);
    	
    	JrsLog.getLogger().trace();
    }
    
    /* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsFile#getInternalResourceURL()
	 */
    public String getInternalResourceURL()
    {
    	JrsLog.getLogger().trace();
    	
    	// mResourceLocator is inherited from JrsResource and holds the URL given at construction.
    	return mResourceLocator.getResourceURL();
    }

    /* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsFile#readFile()
     */
    public InputStream readFile()
    throws JrsInternalException, JrsResourceNotFoundException, JrsResourceNoFileException, JrsMalformedURLException, JrsAuthorizationRequiredException
    {
		JrsLog.getLogger().trace();
		
		ResponseInputStream content = null;
		DAVResourceHandle resource = null;
		try {
			// For type 1 the handle is opened directly as a file, and the cast is needed because
			// getContent is defined on DAVFileHandle.
			if (mResourceType == 1)
			{
				resource = getDavFileHandle();
				content = ((DAVFileHandle)resource).getContent();
			}
			else if (mResourceType == 2)
			{
				// For type 2 the resource is first opened as a collection handle, and only a
				// handle that turns out not to be a real collection is converted with asFileHandle
				// and read.
				resource = getDavCollectionHandle();
				if (resource.isCollection()) {
					throw new JrsInternalException("Invalid resource type.");
				} else {
					resource = resource.asFileHandle();
					content = ((DAVFileHandle)resource).getContent();
				}
			}
			else
			{
				throw new JrsInternalException("Invalid resource type.");
			}
		} catch (DAVException e) {
			// 404, 401 and InvalidHandleException get specific Jrs exceptions, other WebDAV statuses a
			// JrsInternalException. Any other DAVException is only traced, and the method then returns null.
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(),e);
			if (e instanceof WebDAVException)
			{
				if (((WebDAVException)e).getStatusCode() == 404)
				{
					if (mResourceType == 1)
					{
						// getDisplayName can itself throw a DAVException, so the named message is
						// built inside a try, and the fallback message without a name, chained to
						// that second exception, is thrown instead.
						try {
							throw new JrsResourceNotFoundException("File '"+resource.getDisplayName()+"' does not exist.",e);
						} catch (DAVException e1) {
							JrsLog.getLogger().trace("DAV Exception: " + e1.getMessage(),e1);
							throw new JrsResourceNotFoundException("File does not exist.",e1);
						}
					} else if (mResourceType == 2)
					{
						try {
							throw new JrsResourceNotFoundException("Directory '"+resource.getDisplayName()+"' does not exist.",e);
						} catch (DAVException e1) {
							JrsLog.getLogger().trace("DAV Exception: " + e1.getMessage(),e1);
							throw new JrsResourceNotFoundException("Directory does not exist.",e1);
						}
					}
				} else if (((WebDAVException)e).getStatusCode() == 401)
				{
					if (mResourceType == 1)
					{
						try {
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file '"+resource.getDisplayName()+"'",e);
						} catch (DAVException e1) {
							JrsLog.getLogger().trace("DAV Exception: " + e1.getMessage(),e1);
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file",e1);
						}
					} else if (mResourceType == 2)
					{
						try {
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory '"+resource.getDisplayName()+"'",e);
						} catch (DAVException e1) {
							JrsLog.getLogger().trace("DAV Exception: " + e1.getMessage(),e1);
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory",e1);
						}
					}
				} else
					throw new JrsInternalException(e.getMessage(), e);
			} else if (e instanceof InvalidHandleException)
			{
				try {
					throw new JrsResourceNoFileException("Resource '"+resource.getDisplayName()+"' is no file.",e);
				} catch (DAVException e1) {
					JrsLog.getLogger().trace("DAV Exception: " + e1.getMessage(),e1);
					throw new JrsResourceNoFileException("Resource is no file.",e1);
				}
			}
		} finally {
			// Runs on every exit, including the exceptions thrown above, so the handle's client
			// goes back to the container; a null resource means no handle was obtained.
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());
		}
		
		// The stream reaches the caller only after the finally block has already handed the client
		// back.
		return content;
    }

    /* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsFile#getDescriptor(boolean)
     */
    public IJrsResourceDescriptor getDescriptor(boolean refresh)
    throws JrsInternalException, JrsResourceNotFoundException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException
    {
		JrsLog.getLogger().trace();
		
		// The descriptor is fetched only when the caller asks for a refresh or none is cached yet;
		// otherwise no handle is opened at all.
		if (refresh || (mDescriptor == null))
		{
			DAVResourceHandle resource = getDavFileHandle();

			try {
				mDescriptor = JrsResourceDescriptor.getDescriptor(resource);
			} catch (Exception e) {
				// The client is handed back before rethrowing, because a throw skips the hand-back
				// after the try block.
				mContainer.putDavClient(resource.getXDAVClient());

				if (e instanceof JrsInternalException)
					throw (JrsInternalException)e;
				else if (e instanceof JrsResourceNotFoundException)
					throw (JrsResourceNotFoundException)e;
				else if (e instanceof JrsSystemException)
					throw (JrsSystemException)e;
				else if (e instanceof JrsMalformedURLException)
					throw (JrsMalformedURLException)e;
				else if (e instanceof JrsAuthorizationRequiredException)
					throw (JrsAuthorizationRequiredException)e;
			}
			// Normal path: the handle's client is handed back after the descriptor has been
			// cached.
			mContainer.putDavClient(resource.getXDAVClient());
		}

        return mDescriptor;
    }

    /* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsFile#getName()
     */
    public String getName()
    throws JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException
    {
    	JrsLog.getLogger().trace();
    	
    	DAVFileHandle file = null;
    	
    	try {
    		file = getDavFileHandle();
   		
    		// The cached descriptor is reused if present, so the name can be stale until
    		// getDescriptor(true) refreshes it.
    		if (mDescriptor == null)
    			mDescriptor = JrsResourceDescriptor.getDescriptor(file);
    		
    		String displayname = mDescriptor.getDisplayname();

    		mContainer.putDavClient(file.getXDAVClient());
    			// Clearing the handle after the hand-back means the catch block below does not
    			// hand the same client back a second time.
    			file = null;
    		
    		return displayname;
    	} catch (JrsResourceNotFoundException notfound)
    	{
   			if (file != null)
   				mContainer.putDavClient(file.getXDAVClient());
   			
   			// When the resource no longer exists, the name is derived from the handle's URL with
   			// getRightmostResource instead of from a descriptor.
   			return getRightmostResource(file.getLocator().getResourceURL());
    	}
    }

    /* (non-Javadoc)
	 * @see com.sap.sdb.tools.jrs.api.IJrsFile#writeFile(java.lang.String, java.io.InputStream, java.util.Collection)
     */
    public void writeFile(String contenttype, InputStream content, Collection lockTokens) 
    throws JrsInternalException, JrsResourceNotFoundException, JrsMissingParentException, JrsResourceLockedException, JrsAncestorLockedException, JrsResourceNoFileException, JrsMalformedURLException, JrsAuthorizationRequiredException
    {
    	JrsLog.getLogger().trace();
		
		// The parameters are checked before any handle is opened, so these early throws leave no
		// client to hand back.
		if (contenttype == null)
		{
			JrsLog.getLogger().trace("Invalid parameter: contenttype");
			throw new JrsInternalException("Invalid parameter: contenttype");
		}
		if (content == null)
		{
			JrsLog.getLogger().trace("Invalid parameter: content");
			throw new JrsInternalException("Invalid parameter: content");
		}
		// Writing is refused for anything other than a type 1 file, unlike readFile, which also
		// accepts type 2.
		if (mResourceType != 1)
		{
			throw new JrsInternalException("Invalid cast: Tried to treat a collection as a file.");
		}
    	
		DAVFileHandle file = null;
		// The name is set only after setContent succeeds. A failure in getDavFileHandle or
		// setContent therefore leaves it empty, and the messages below then leave out the file
		// name.
		String fileDisplayName = "";
		try {
			file = getDavFileHandle();
			file.setContent(contenttype, content, lockTokens);
			fileDisplayName = file.getDisplayName(); 
		} catch (DAVException e) {
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(),e);
			// Statuses map as follows: 404 gives not found, 403 gives a locked ancestor, 401 gives
			// authorization required, 409 gives a missing parent and 423 gives a locked resource.
			// Any other status becomes JrsInternalException.
			if (e instanceof WebDAVException)
			{
				if (((WebDAVException)e).getStatusCode() == 404)
				{
					if (!fileDisplayName.equals(""))
					{
						throw new JrsResourceNotFoundException("File '"+fileDisplayName+"' does not exist.",e);
					} else {
						throw new JrsResourceNotFoundException("File does not exist.",e);
					}
				} else if (((WebDAVException)e).getStatusCode() == 403)
				{
					if (!fileDisplayName.equals(""))
					{
						throw new JrsAncestorLockedException("Could not create file '"+fileDisplayName+"'. A parent directory is locked.",e);
					} else {
						throw new JrsAncestorLockedException("Could not create file. A parent directory is locked.",e);
					}
				} else if (((WebDAVException)e).getStatusCode() == 401)
				{
					if (!fileDisplayName.equals(""))
					{
						throw new JrsAuthorizationRequiredException("Authorization required for creating file '"+fileDisplayName+"'",e);
					} else {
						throw new JrsAuthorizationRequiredException("Authorization required for creating file",e);
					}
				} else if (((WebDAVException)e).getStatusCode() == 409)
				{
					if (!fileDisplayName.equals(""))
					{
						throw new JrsMissingParentException("Could not create file '"+fileDisplayName+"'. A parent directory is missing. Create all directories occuring in the path.",e);
					} else {
						throw new JrsMissingParentException("Could not create file. A parent directory is missing. Create all directories occuring in the path.",e);
					}
				} else if (((WebDAVException)e).getStatusCode() == 423)
				{
					if (!fileDisplayName.equals(""))
					{
						throw new JrsResourceLockedException("Could not write to file '"+fileDisplayName+"'. A lock exists.",e);
					} else {
						throw new JrsResourceLockedException("Could not write to file. A lock exists.",e);
					}
				} else
					throw new JrsInternalException(e.getMessage(), e);
			}  else if (e instanceof InvalidHandleException)
			{
				// An InvalidHandleException means the URL names something that cannot be used as a
				// file handle.
				if (!fileDisplayName.equals(""))
				{
					throw new JrsResourceNoFileException("Resource '"+fileDisplayName+"' is no file.",e);
				} else {
					throw new JrsResourceNoFileException("Resource is no file.",e);
				}
			} else
				throw new JrsInternalException(e.getMessage(), e);
		} finally {
			// Every exit, including each mapped exception, hands the handle's client back to the
			// container.
			if (file != null)
				mContainer.putDavClient(file.getXDAVClient());
		}
    }
}
