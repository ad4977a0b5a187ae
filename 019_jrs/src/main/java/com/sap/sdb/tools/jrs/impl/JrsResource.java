package com.sap.sdb.tools.jrs.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.IJrsRepository;
import com.sap.sdb.tools.jrs.api.IJrsResource;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsNotImplementedException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceExistsException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoFileException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsResourcesEqualException;
import com.sap.sdb.webdav.client.DAVCollectionHandle;
import com.sap.sdb.webdav.client.DAVFileHandle;
import com.sap.sdb.webdav.client.DAVResourceHandle;
import com.sap.sdb.webdav.util.Property;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.client.PropertyStatus;
import org.eclipse.webdav.client.ResponseInputStream;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.LockToken;
import org.eclipse.webdav.internal.kernel.MultiStatusException;
import org.eclipse.webdav.internal.kernel.QualifiedNameImpl;
import org.eclipse.webdav.internal.kernel.SystemException;
import org.eclipse.webdav.internal.kernel.WebDAVException;

/**
 *	Represents a resource (file or collection) in a document content container.  
 */

public class JrsResource implements IJrsResource{
			
	/*
	 * The base locator for this resource
	 */
	protected ILocator mResourceLocator;
	
	/*
	 * The type of the resource (1 = file, 2 = collection)
	 */
	protected int mResourceType;
	
	/*
	 * The container this resource belongs to
	 */
	protected JrsDocumentContainer mContainer;
	
	/**
	 * Constructor
	 * @param baseUrl the base URL of the resource
	 * @param type Resource type (collection or file) of the resource in the respective container
	 * @param container A JRS document container to access the repository
	 * @throws JrsInternalException Internal API error
	 * @throws MalformedURLException URL is malformed 
	 */
	public JrsResource (String baseUrl, int type, JrsDocumentContainer container) throws JrsInternalException, MalformedURLException {
		// Only the locator is kept from the handle built here. Every later operation builds a
		// fresh handle from it, so no DAV client stays borrowed between calls.
		JrsLog.getLogger().trace();
		mContainer = container;
		
		DAVResourceHandle resource = null;
		try {
			// Any type other than 2 is addressed through a file handle here, including values
			// other than 1.
			if (type == 2) {
				
				resource = new DAVCollectionHandle(container.getDavClient(), 
											  	   baseUrl);
			
			} else {
			
				resource = new DAVFileHandle(container.getDavClient(),
										 	 baseUrl);
			}
			
			mResourceLocator = resource.getLocator();
							
		} catch (JrsInternalException e) {
			throw e;
		} catch (MalformedURLException e) {
			throw e;
		} finally {
			
			// The handle's client goes back to the container even when building the handle or
			// reading its locator fails, so a failed construction does not keep a borrowed client.
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());
		}
		
		// Most methods treat any type other than 2 as a file. copy, delete, exists, the lock
		// methods, getLockTokens, getLockInfo and unlock reject or report false for values other
		// than 1 and 2.
		mResourceType = type;
	}
	
	
	/**
	 * Gets the collection (directory) at mResourceLocator
	 * @return Collection at mResourceLocator
	 * @throws JrsInternalException Internal API error 
	 * @throws JrsMalformedURLException URL is malformed
	 */
	protected DAVCollectionHandle getDavCollectionHandle() throws JrsInternalException, JrsMalformedURLException {
		// Each call borrows a DAV client from mContainer through getDavClient. The caller owns
		// that client and must hand it back with putDavClient(handle.getXDAVClient()) when done,
		// usually in a finally block.
		JrsLog.getLogger().trace();
		try {
			return new DAVCollectionHandle (mContainer.getDavClient(),
												  mResourceLocator);
		} catch (MalformedURLException e) {
			
			// The checked MalformedURLException is rewrapped so callers only deal with the Jrs
			// exception types.
			JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsMalformedURLException (e.getMessage(), e);  
		}  
	}
	
	/**
	 * Gets the file at mResourceLocator
	 * @return File at mResourceLocator
	 * @throws JrsInternalException Internal API error
	 * @throws JrsMalformedURLException URL is malformed
	 */
	protected DAVFileHandle getDavFileHandle() throws JrsInternalException, JrsMalformedURLException {
		// Same borrowing rule as getDavCollectionHandle: the caller must return the handle's
		// client to mContainer.
		JrsLog.getLogger().trace();

		try{
			
			DAVFileHandle file = new DAVFileHandle (mContainer.getDavClient(),
													  mResourceLocator);

			return file;
						
		} catch (MalformedURLException e) {
			
			JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsMalformedURLException (e.getMessage(), e);  
		}	 
	}
		
	/**
	 * Creates a copy of the resource.
	 * 
	 * @param target Target collection the resource has to be copied to. The target collection must exist!
	 * @param overwrite Indication, if target has to be overwritten in case it already exists 
	 * @param depth Indictions, by the client will be included in the copy of a collection or not. 
	 * Valid values are: "0", "1", and "infinity". "infinity" indicates that the client wants all descendant
	 * collections included in the copy. "1" indicates that the collections and subcollections are to be copied.
     * "0" indicates that the client is interested in neither collections nor subcollections.
	 * @param lockTokens A Collection object giving lock tokens required. Must contain a String
	 * object with a valid lock token for every locked resource in the DAV resource handle 
	 * @throws JrsInternalException 
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void copy(IJrsCollection target, boolean overwrite, String depth, Collection lockTokens) throws JrsInternalException, 
														   					  JrsResourceNotFoundException, 
														   					  JrsMissingParentException, 
														   					  JrsResourceLockedException,
														   					  JrsResourceExistsException,
														   					  JrsResourcesEqualException,
														   					  JrsContainerNotFoundException,
														   					  JrsMultiStatusException,
														   					  JrsAncestorLockedException,
														   					  JrsMalformedURLException,
														   					  JrsAuthorizationRequiredException{

		// The cast only selects the private overload; overwrite, depth and lock tokens pass
		// through unchanged.
		JrsLog.getLogger().trace();
		copy ((IJrsResource)target, overwrite, depth, lockTokens);
	}
	
	/**
	 * Creates a copy of the resource.
	 * 
	 * @param target Target file the resource has to be copied to. The target collection must exist.
	 * @param overwrite Indication, if target has to be overwritten in case it already exists 
	 * @param depth Indictions, by the client will be included in the copy of a collection or not. 
	 * Valid values are: "0", "1", and "infinity". "infinity" indicates that the client wants all descendant
	 * collections included in the copy. "1" indicates that the collections and subcollections are to be copied.
     * "0" indicates that the client is interested in neither collections nor subcollections.
	 * @param lockTokens A Collection object giving lock tokens required. Must contain a String
	 * object with a valid lock token for every locked resource in the DAV resource handle 
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void copy(IJrsFile target, boolean overwrite, String depth, Collection lockTokens) throws JrsInternalException, 
																  				JrsResourceNotFoundException,
																  				JrsMissingParentException,
																  				JrsResourceLockedException,
																  				JrsResourceExistsException,
																  				JrsResourcesEqualException,
																  				JrsContainerNotFoundException,
																  				JrsMultiStatusException,
																  				JrsAncestorLockedException,
																  				JrsMalformedURLException,
																  				JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
		copy ((IJrsResource)target, overwrite, depth, lockTokens);
	}
		
	/**
	 * Does the copy of the resource. Between different repositories the content (and properties)
	 * are copied manually, otherwise the copy method of the DAV resource handle is used.
	 * @param target Target specifying where to copy.
	 * @param overwrite Indication, if target has to be overwritten in case it already exists.
	 * @param depth Indictions, by the client will be included in the copy of a collection or not. 
	 * Valid values are: "0", "1", and "infinity". "infinity" indicates that the client wants all descendant
	 * collections included in the copy. "1" indicates that the collections and subcollections are to be copied.
	 * "0" indicates that the client is interested in neither collections nor subcollections. 
	 * @param lockTokens A Collection object giving lock tokens required. Must contain a String
	 * object with a valid lock token for every locked resource in the DAV resource handle
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	private void copy(IJrsResource target, boolean overwrite, String depth, Collection lockTokens) throws JrsInternalException, 
																  				 		   JrsResourceNotFoundException,
																  				 		   JrsMissingParentException,
																  				 		   JrsResourceLockedException,
																  				 		   JrsResourceExistsException,
																  				 		   JrsResourcesEqualException,
																  				 		   JrsContainerNotFoundException,
																  				 		   JrsMultiStatusException,
																  				 		   JrsAncestorLockedException,
																  				 		   JrsMalformedURLException,
																  				 		   JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
		// The flag is read only in the cross-repository branch. On the same-repository path no
		// properties are copied by this class.
		boolean doCopyProperties = false; 
			
		// Properties are not copied if either container has type 2.
		if ((this.mContainer.getDocContainerType() != IJrsRepository.CONTAINER_TYPE_FILE &&
			 ((JrsResource)target).mContainer.getDocContainerType() != IJrsRepository.CONTAINER_TYPE_FILE)) {
			
			doCopyProperties = true;
		}	
		
			
		
		if (target == null) {
			
			JrsLog.getLogger().trace("Invalid parameter: target");
			throw new JrsInternalException("Invalid param: target");
		}
		if (!(target instanceof JrsResource)) {
			
			JrsLog.getLogger().trace("Invalid parameter: target (cast error)");
			throw new JrsInternalException("Invalid param: target (cast error)"); 
		}
		
		JrsResource _target = (JrsResource)target;		
		JrsResource _sourceResource = this;
		
		
		
		// Used only by the server-side copy at the end of the same-repository branch.
		ILocator targetLocator = ((JrsResource)target).mResourceLocator;
				
				
		
		
		// if the target lives in a different repository (other container,
		// other base URL and no common container ID), the resource is copied
		// manually; otherwise the copy method of the DAV handle is used.
		if (_target.mContainer != this.mContainer && 
			!_target.mContainer.getBaseUrl().equals(this.mContainer.getBaseUrl()) &&
			(_target.mContainer.getContainerID().equals("") || !_target.mContainer.getContainerID().equals(this.mContainer.getContainerID()))) {
			
			
			// The names start empty, so an error raised before a name is known produces the
			// message variant without a name.
			DAVResourceHandle _source = null;
			DAVResourceHandle _targetResourceHandle = null;
			DAVResourceHandle _newtargetResourceHandle = null;
			String _sourceDisplayName = "";
			String _targetDisplayName = "";
					
			try {
				
				
				// The source is checked before anything in the target is deleted, so a missing
				// source never costs the caller an existing target.
				if (!this.exists()) {  
					
					if (mResourceType == 2) 
					    
						throw new JrsResourceNotFoundException("Directory '" + (_source = this.getDavCollectionHandle()).getDisplayName() + "' does not exist.");	
					else 
		
						throw new JrsResourceNotFoundException("File '" + (_source = this.getDavFileHandle()).getDisplayName() + "' does not exist.");
				}	
				
				// With overwrite set, the existing target is removed first, using the same lock
				// tokens as the copy. A failure there aborts before any content is written.
				if (_target.exists()) {
					
					if (!overwrite) {
						
						if (_target.mResourceType == 2)
						
							throw new JrsResourceExistsException ("Directory '" + (_targetResourceHandle = _target.getDavCollectionHandle()).getDisplayName() + "' already exists.");
						else
							
							throw new JrsResourceExistsException ("File '" + (_targetResourceHandle = _target.getDavFileHandle()).getDisplayName() + "' already exists.");
					}		
					else {
						
						// delete the resource of the target container.
						_target.delete(lockTokens);
					}
				}
				
				// Both target types yield the same locator. The type test only rejects targets
				// that are neither file (1) nor collection (2).
				ILocator destinationURI = null;
				
				
				
				// determine the resource locator of the target
				if (_target.mResourceType == 2) {
					
					destinationURI = _target.mResourceLocator;
					
				} else if (_target.mResourceType == 1){
				
					destinationURI = _target.mResourceLocator;
					
				} else {
					
					throw new JrsInternalException ("Invalid resource object (destination). Neither collection nor file.");
				}	
				
				// determine the resource type and thus create all required DAV Handles for operations.
				if (this.mResourceType == 1) {
					
					
					// A file is copied by reading its content type and body from the source, then
					// writing them as a new file in the target container.
					_source = getDavFileHandle();
					_sourceDisplayName = _source.getDisplayName();
					
					
					// The target is opened as a collection handle even when it is a file. Here it
					// only supplies the URL for the display name used in error messages.
					_targetResourceHandle = _target.getDavCollectionHandle();
					
					if (!_targetResourceHandle.getURL().endsWith("/"))
						
						_targetDisplayName = _targetResourceHandle.getURL().substring (_targetResourceHandle.getURL().lastIndexOf("/"));
					else
						
						_targetDisplayName = _targetResourceHandle.getURL().substring(0, _targetResourceHandle.getURL().length()-1).substring (_targetResourceHandle.getURL().lastIndexOf("/"));
					
					
					// The source's DAV:getcontenttype is passed to writeFile so the new file gets
					// the same content type. copyProperties skips that property because it counts
					// as live.
					String contenttype = _source.getProperty(new QualifiedNameImpl("DAV:", "getcontenttype")).getPropertyText();
					ResponseInputStream is = ((DAVFileHandle)_source).getContent();
						
					// The new file is bound to the target container, so the write goes to the
					// target repository.
					JrsFile newfile = new JrsFile (_target.mContainer, destinationURI.getResourceURL());
					
					newfile.writeFile(contenttype, is, lockTokens); 
					
					DAVResourceHandle _newFileHandle = newfile.getDavFileHandle();
					
					// Dead properties are copied after the write, so the target resource exists
					// when its properties are set.
					if (doCopyProperties)					
						copyProperties(_source, _newFileHandle, lockTokens);
		    		
		    		_target.mContainer.putDavClient(_newFileHandle.getXDAVClient());
		    		_newFileHandle = null;			
				
				}else if (this.mResourceType == 2){  
					
					
					// A collection is copied by creating it anew with mkdir. Its members are
					// recreated one by one through createDir, and only for depth "infinity".
					_source = getDavCollectionHandle();
					_sourceDisplayName = _source.getDisplayName();
					
					_targetResourceHandle = _target.getDavCollectionHandle();
					
					if (!_targetResourceHandle.getURL().endsWith("/"))
						
						_targetDisplayName = _targetResourceHandle.getURL().substring (_targetResourceHandle.getURL().lastIndexOf("/") + 1);
					else
						_targetDisplayName = _targetResourceHandle.getURL().substring(0, _targetResourceHandle.getURL().length()-1).substring (_targetResourceHandle.getURL().substring(0, _targetResourceHandle.getURL().length()-1).lastIndexOf("/") + 1);
					
					
					
					// A target of type 2 is created through its own handle. A file-typed target
					// gets a fresh collection handle at its URL, so a collection is still created
					// there.
					if (_target.mResourceType == 2) {
						
						((DAVCollectionHandle)_targetResourceHandle).mkdir();
						// Depth values other than "infinity", including "1", create only the
						// collection itself and its dead properties, without any members.
						if (doCopyProperties)						
							copyProperties(_source, _targetResourceHandle, lockTokens);
						
						// copy the resources children (if any)
						if ("infinity".equals(depth)) {

							// recursively create dirs
							createDir ((DAVCollectionHandle)_source, (DAVCollectionHandle)_targetResourceHandle, _target.mContainer, lockTokens, doCopyProperties);
		  	
				    	}
					}else {
						
						// This handle borrows a client from the target container; it is returned
						// in the finally block.
						_newtargetResourceHandle = new DAVCollectionHandle (_target.mContainer.getDavClient(),
																	 		_target.mResourceLocator.getResourceURL());
						
						((DAVCollectionHandle)_newtargetResourceHandle).mkdir();
						
						if (doCopyProperties)						
							copyProperties(_source, (DAVCollectionHandle)_newtargetResourceHandle, lockTokens);
						
						// copy the resources children (if any)
						if ("infinity".equals(depth)) {

							// recursively create dirs
							createDir ((DAVCollectionHandle)_source, (DAVCollectionHandle)_newtargetResourceHandle, _target.mContainer, lockTokens, doCopyProperties);
				    	}
					}		
									
				} else {
				
					throw new JrsInternalException("Invalid resource object (source). Neither collection nor file.");
				}
											
								
				
			
			}	catch (IOException e) {
				
				JrsLog.getLogger().trace("IO Exception: " + e.getMessage(), e);
				throw new JrsInternalException (e.getMessage(), e);
			
			}catch (MalformedElementException e) {
				
				JrsLog.getLogger().trace("Malformed Element Exception: " + e.getMessage(), e);
				throw new JrsInternalException (e.getMessage(), e);
			
			}catch (JrsResourceNoFileException e) {
				
				JrsLog.getLogger().trace("JRS Resource No File Exception: " + e.getMessage(), e);
				throw new JrsInternalException (e.getMessage(), e);
			
			}catch (DAVException e) {
				
				// DEBUG	
				JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
				
				// Status mapping on this path: 404 means the source is missing, 412 the target
				// exists, 401 authorization, 403 source equals destination, 409 a missing parent
				// and 423 a locked target. A 207 is swallowed and any other code becomes an
				// internal error. Messages for 404 and 403 name the source; the others name the
				// target.
				if (e instanceof WebDAVException) {
					
					if (((WebDAVException)e).getStatusCode() == 404) {
						
						if (mResourceType == 2) {
							
							if (!_sourceDisplayName.equals("")) 
								
							
								throw new JrsResourceNotFoundException("Directory '" + _sourceDisplayName + "' does not exist.", e);
							else
								
							
								throw new JrsResourceNotFoundException("Directory does not exist.", e); 
						}
						else {
							
							if (!_sourceDisplayName.equals("")) 
								
								
								throw new JrsResourceNotFoundException("File '" + _sourceDisplayName + "' does not exist.", e);
							else
								
								
								throw new JrsResourceNotFoundException("File does not exist.", e);
													
						}
						
					}else if (((WebDAVException)e).getStatusCode() == 412) {
						
						if (mResourceType == 2) {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsResourceExistsException ("Directory '" + _targetDisplayName + "' already exists.", e);
							else
								
								throw new JrsResourceExistsException ("Directory already exists.", e);
						}
						else {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsResourceExistsException ("File '" + _targetDisplayName + "' already exists.", e);
							else
								
								throw new JrsResourceExistsException ("File already exists.", e);
						}							
						
					}else if (((WebDAVException)e).getStatusCode() == 401) {
						
						if (mResourceType == 2) {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsAuthorizationRequiredException ("Authorization required for accessing directory '" + _targetDisplayName + "'", e);
							else
								
								throw new JrsAuthorizationRequiredException ("Authorization required for accessing directory", e);
						}
						else {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsAuthorizationRequiredException ("Authorization required for accessing file '" + _targetDisplayName + "'", e);
							else
								
								throw new JrsAuthorizationRequiredException ("Authorization required for accessing file", e);
						}							
							
					}else if (((WebDAVException)e).getStatusCode() == 403) {
						
						if (mResourceType == 2) {
							
							if (!_sourceDisplayName.equals("")) 
								
								throw new JrsResourcesEqualException("Cannot copy directory '" + _sourceDisplayName + "'. The destination directory is the same as the source directory.", e);
							else
								
								throw new JrsResourcesEqualException("Cannot copy directory. The destination directory is the same as the source directory.", e);
						}
						else {
							
							if (!_sourceDisplayName.equals("")) 
								
								throw new JrsResourcesEqualException("Cannot copy file '" + _sourceDisplayName + "'. The destination and source file names are the same.", e);
							else
								
								throw new JrsResourcesEqualException("Cannot copy file. The destination and source file names are the same.", e);
						}
							
						
					}else if (((WebDAVException)e).getStatusCode() == 409) {
						
						if (mResourceType == 2) {
							
							if (!_targetDisplayName.equals("")) 
							
								throw new JrsMissingParentException ("Could not copy directory '" + _targetDisplayName + "'. A parent directory is missing. Create all directories occuring in the path of the target.", e);
							else
								
								throw new JrsMissingParentException ("Could not copy directory. A parent directory is missing. Create all directories occuring in the path of the target.", e);
						}
						else {
							
							if (!_targetDisplayName.equals("")) 
								
									throw new JrsMissingParentException ("Could not copy file '" + _targetDisplayName + "'. A parent directory is missing. Create all directories occuring in the path of the target.", e);
							else
								
									throw new JrsMissingParentException ("Could not copy file. A parent directory is missing. Create all directories occuring in the path of the target.", e);
						}
							
						
					}else if (((WebDAVException)e).getStatusCode() == 423) {
						
						if (_target.mResourceType == 2) {
							
							if (!_targetDisplayName.equals("")) 
							
								throw new JrsResourceLockedException("Directory '" + _targetDisplayName + "' locked. Provide a valid lock token to lock this directory.", e);							
							else
								
								throw new JrsResourceLockedException("Directory locked. Provide a valid lock token to lock this directory.", e);
						}
						else {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsResourceLockedException("File '" + _targetDisplayName + "' locked. Provide a valid lock token to lock this file.", e);							
							else
								
								throw new JrsResourceLockedException("File locked. Provide a valid lock token to lock this file.", e);
						}						
						
					}else if (((WebDAVException)e).getStatusCode() == 207) {
						
						// a 207 reply doesnt have to be an error, so it is ignored here.
					}
					else
						
						throw new JrsInternalException (e.getMessage(), e);
				}
				else 

					throw new JrsInternalException (e.getMessage(), e);
			}
			finally {
				
				//free resources  
				if (_source != null)   
					mContainer.putDavClient(_source.getXDAVClient());
				
				// The target handle's client goes back to the target container, which lent it.
				if (_targetResourceHandle != null)
					_target.mContainer.putDavClient(_targetResourceHandle.getXDAVClient());
				
				if (_newtargetResourceHandle != null)
				    _target.mContainer.putDavClient (_newtargetResourceHandle.getXDAVClient());
			}
			
		} else {
				
			// Same-repository path: the whole copy is a single server-side COPY request issued
			// through the source handle.
			DAVResourceHandle _source = null;
			String _sourceDisplayName = "";
			String _targetDisplayName = "";
			
			
			
			
			
			
			// Reached when the containers differ both as objects and in base URL but share a
			// container ID, so they address one repository under two URLs. The source is
			// re-addressed under the target container's base URL so source and destination use the
			// same server address.
			if (_target.mContainer != this.mContainer && !_target.mContainer.getBaseUrl().equals(this.mContainer.getBaseUrl())) {
				
				// determine the resource locator of the source in the target container
				int startOfResourceUri = this.mContainer.getBaseUrl().length(); 
				String resourceUri = this.mResourceLocator.getResourceURL().substring (startOfResourceUri);	 
				String newSourceUrl = _target.mContainer.getBaseUrl();
				
				// Joins base and path with exactly one slash in all four combinations of trailing
				// and leading slash.
				if (newSourceUrl.endsWith("/")) {
					
					if (resourceUri.startsWith("/"))
						newSourceUrl = newSourceUrl + resourceUri.substring(1);
					else
						newSourceUrl = newSourceUrl + resourceUri;
				}else {
					
					if (resourceUri.startsWith("/"))
						newSourceUrl = newSourceUrl + resourceUri;
					else
						newSourceUrl = newSourceUrl + "/" + resourceUri;
				}

				try {
					// The re-addressed resource belongs to the target container, so its handles
					// borrow clients from that container.
					_sourceResource = new JrsResource (newSourceUrl, this.mResourceType, _target.mContainer);
				} catch (MalformedURLException e) {
					
					JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
					throw new JrsMalformedURLException (e.getMessage(), e);	
				} finally {
					if (_source != null)   
						mContainer.putDavClient(_source.getXDAVClient());
				}
					
			}
		
					
			try {
			
				// determine the resource type and thus create all required DAV Handles for operations.
				if (this.mResourceType == 2) {
				
					// Handles come from _sourceResource, which is this resource unless it was
					// re-addressed above. The type still comes from this resource.
					_source = _sourceResource.getDavCollectionHandle();
					_sourceDisplayName = _source.getDisplayName();
				}
				else if (this.mResourceType == 1) {
					
					_source = _sourceResource.getDavFileHandle();
					_sourceDisplayName = _source.getDisplayName();
				}
				else 
				
					throw new JrsInternalException ("Invalid resource object. Neither collection nor file.");
						
				if (!_target.mResourceLocator.getResourceURL().endsWith("/"))
					
					_targetDisplayName = _target.mResourceLocator.getResourceURL().substring (_target.mResourceLocator.getResourceURL().lastIndexOf("/") + 1);
				else
					
					_targetDisplayName = _target.mResourceLocator.getResourceURL().substring(0, _target.mResourceLocator.getResourceURL().length()-1).substring (_target.mResourceLocator.getResourceURL().substring(0, _target.mResourceLocator.getResourceURL().length()-1).lastIndexOf("/") + 1);
				
				
				// copy the resource using the davhandle's copy() method
				_source.copy(targetLocator, depth, overwrite, lockTokens);
				
			}	catch (DAVException e) {
				
				// DEBUG	
				JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
				
				// Multistatus replies are tested first and keep their per-resource status table in
				// the thrown exception.
				if (e instanceof MultiStatusException) {
					
					throw new JrsMultiStatusException ("Operation failed.",
													   ((MultiStatusException)e).getStatusTable(),
													   e); 
				} else if (e instanceof WebDAVException) {
					
					if (((WebDAVException)e).getStatusCode() == 404) {
						
						if (mResourceType == 2) {
							
							if (!_sourceDisplayName.equals("")) 
								
							
								throw new JrsResourceNotFoundException("Directory '" + _sourceDisplayName + "' does not exist.", e);
							else
								
							
								throw new JrsResourceNotFoundException("Directory does not exist.", e); 
						}
						else {
							
							if (!_sourceDisplayName.equals("")) 
								
								
								throw new JrsResourceNotFoundException("File '" + _sourceDisplayName + "' does not exist.", e);
							else
								
								
								throw new JrsResourceNotFoundException("File does not exist.", e);
													
						}
						
					}else if (((WebDAVException)e).getStatusCode() == 412) {
						
						// On this path the exists, authorization and locked messages depend on the
						// target's type. The not-found, equal and missing-parent messages depend
						// on the source's type.
						if (_target.mResourceType == 2) {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsResourceExistsException ("Directory '" + _targetDisplayName + "' already exists.", e);
							else
								
								throw new JrsResourceExistsException ("Directory already exists.", e);
						}
						else {
							
							// Fetching the target's display name can itself fail with a
							// DAVException. The message without a name is thrown then.
							DAVResourceHandle _targetFile = null;
							try {
							
							throw new JrsResourceExistsException ("File '" + (_targetFile = _target.getDavFileHandle()).getDisplayName() + "' already exists.", e);
							
							}catch(DAVException ex) {
								
								JrsLog.getLogger().trace("DAV Exception: " + ex.getMessage(), ex);
								throw new JrsResourceExistsException ("File already exists.", e);
							} finally {
								if (_targetFile != null)
									_target.mContainer.putDavClient(_targetFile.getXDAVClient());
							}
						}							
						
					}else if (((WebDAVException)e).getStatusCode() == 401) {
						
						if (_target.mResourceType == 2) {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsAuthorizationRequiredException ("Authorization required for accessing directory '" + _targetDisplayName + "'", e);
							else
								
								throw new JrsAuthorizationRequiredException ("Authorization required for accessing directory", e);
						}
						else {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsAuthorizationRequiredException ("Authorization required for accessing file '" + _targetDisplayName + "' already exists.", e);
							else
								
								throw new JrsAuthorizationRequiredException ("Authorization required for accessing file", e);
						}							
							
					}else if (((WebDAVException)e).getStatusCode() == 403) {
						
						// A 403 between two containers that differ both as objects and in base URL
						// means both aliases lead to the same physical repository, so the message
						// names both aliases.
						if (((JrsResource)target).mContainer != this.mContainer && !((JrsResource)target).mContainer.getBaseUrl().equals(this.mContainer.getBaseUrl())) {
							
							if (mResourceType == 2) {
								
								if (!_sourceDisplayName.equals("")) 
									
									throw new JrsResourcesEqualException("Cannot copy directory '" + _sourceDisplayName + "'. The destination directory is the same as the source directory.\n" +
																		 "(NOTE: Locations '" + this.mContainer.getAlias() + "' and '" + ((JrsResource)target).mContainer.getAlias() + "' address the very same physical reposiory.)", e);
								else
									
									throw new JrsResourcesEqualException("Cannot copy directory. The destination directory is the same as the source directory.\n" +
																		 "(NOTE: Locations '" + this.mContainer.getAlias() + "' and '" + ((JrsResource)target).mContainer.getAlias() + "' address the very same physical reposiory.)", e);
							}
							else {
								
								if (!_sourceDisplayName.equals("")) 
									
									throw new JrsResourcesEqualException("Cannot copy file '" + _sourceDisplayName + "'. The destination and source file names are the same.\n" +
																		 "(NOTE: Locations '" + this.mContainer.getAlias() + "' and '" + ((JrsResource)target).mContainer.getAlias() + "' address the very same physical reposiory.)", e);
								else
									
									throw new JrsResourcesEqualException("Cannot copy file. The destination and source file names are the same.\n"+
																		 "(NOTE: Locations '" + this.mContainer.getAlias() + "' and '" + ((JrsResource)target).mContainer.getAlias() + "' address the very same physical reposiory.)", e);
							}
						}else {
							
							if (mResourceType == 2) {
								
								if (!_sourceDisplayName.equals("")) 
									
									throw new JrsResourcesEqualException("Cannot copy directory '" + _sourceDisplayName + "'. The destination and source file names are the same..", e);
								else
									
									throw new JrsResourcesEqualException("Cannot copy directory. The destination and source file names are the same..", e);
							}
							else {
								
								if (!_sourceDisplayName.equals("")) 
									
									throw new JrsResourcesEqualException("Cannot copy file '" + _sourceDisplayName + "'. The destination and source file names are the same..", e);
								else
									
									throw new JrsResourcesEqualException("Cannot copy file. The destination and source file names are the same..", e);
							}
						}	
						
					}else if (((WebDAVException)e).getStatusCode() == 409) {
						
						if (mResourceType == 2) {
							
							if (!_targetDisplayName.equals("")) 
							
								throw new JrsMissingParentException ("Could not copy directory '" + _targetDisplayName + "'. A parent directory is missing. Create all directories occuring in the path of the target.", e);
							else
								
								throw new JrsMissingParentException ("Could not copy directory. A parent directory is missing. Create all directories occuring in the path of the target.", e);
						}
						else {
							
							if (!_targetDisplayName.equals("")) 
							
								throw new JrsMissingParentException ("Could not copy file '" + _targetDisplayName + "'. A parent directory is missing. Create all directories occuring in the path of the target.", e);
							else
								
								throw new JrsMissingParentException ("Could not copy file. A parent directory is missing. Create all directories occuring in the path of the target.", e);
						}
							
						
					}else if (((WebDAVException)e).getStatusCode() == 423) {
						
						if (_target.mResourceType == 2) {
							
							if (!_targetDisplayName.equals("")) 
							
								throw new JrsResourceLockedException("Directory '" + _targetDisplayName + "' locked. Provide a valid lock token or unlock this directory.", e);							
							else
								
								throw new JrsResourceLockedException("Directory locked. Provide a valid lock token or unlock this directory.", e);
						}
						else {
							
							if (!_targetDisplayName.equals("")) 
								
								throw new JrsResourceLockedException("File '" + _targetDisplayName + "' locked. Provide a valid lock token or unlock this file.", e);							
							else
								
								throw new JrsResourceLockedException("File locked. Provide a valid lock token or unlock this file.", e);
						}						
						
					}else if (((WebDAVException)e).getStatusCode() == 207) {
						
						// a 207 reply doesnt have to be an error, so it is ignored here.
					}
					else
						
						throw new JrsInternalException (e.getMessage(), e);
					
				}
				else 

					throw new JrsInternalException (e.getMessage(), e);
			} catch (MalformedURLException e) {
				
				JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
				throw new JrsMalformedURLException (e.getMessage(), e);
			}
			finally {
				
				//free resources 
				if (_source != null)   
					_sourceResource.mContainer.putDavClient(_source.getXDAVClient());
				
						
			}
		}
		
	}
	
	/**
	 * Recursively copies a directory structure (collections and files)
	 * 
	 * @param colSource Source collection
	 * @param colTarget Target collection
	 * @param targetContainer Container of the target
	 * @param lockTokens Lock tokens required
	 * @param doCopyProperties Indication, if the dead properties have to be copied as well
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMalformedURLException
	 * @throws JrsAuthorizationRequiredException
	 */
	private void createDir (DAVCollectionHandle colSource, DAVCollectionHandle colTarget, JrsDocumentContainer targetContainer, Collection lockTokens, boolean doCopyProperties) throws JrsInternalException, JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		
		// Each level walks the direct members of colSource. Subcollections are created under
		// colTarget and recursed into; files are recreated with their content type and content.
		// Dead properties follow when doCopyProperties is set.
		JrsLog.getLogger().trace();
		DAVResourceHandle source = null;
		DAVResourceHandle handle = null;
		DAVCollectionHandle col = null;
		DAVCollectionHandle newcol = null;
		DAVFileHandle file = null;
		DAVFileHandle newfile = null;
		String displayname = "";
		
		try {
			
		
		
			// This handle is for this resource, not for colSource, so error messages at every
			// recursion level name the top-level directory.
			source = getDavCollectionHandle();
			
			displayname = source.getDisplayName();

			Enumeration members = colSource.getMembers();
			

			while (members.hasMoreElements()) {

				handle = (DAVResourceHandle)members.nextElement();

				if (handle instanceof DAVCollectionHandle) {
					
					col = null;
					newcol = null;
					col = (DAVCollectionHandle)handle;					
					
	
					String newurl = colTarget.getLocator().getResourceURL();
					
					if (newurl.endsWith("/")) {
						
						if (col.getDisplayName().startsWith("/"))
							newurl = newurl + col.getDisplayName().substring(1);
						else
							newurl = newurl + col.getDisplayName();
							
					} else {
						
						if (col.getDisplayName().startsWith("/"))
							newurl = newurl + col.getDisplayName();
						else
							newurl = newurl + "/" + col.getDisplayName();	
					}	
					
					// The new handle is built on a DAV client newly borrowed from the target
					// container.
					newcol = new DAVCollectionHandle (targetContainer.getDavClient(),
															newurl);
									
					// The collection is created before recursing, so its own members have an
					// existing parent.
					newcol.mkdir();	
					
					if (doCopyProperties)
						copyProperties(col, newcol, lockTokens);
				
					//recursively create other dirs
					createDir (col, newcol, targetContainer, lockTokens, doCopyProperties);
					
					// return the DAV clients
					if (col != null)
						mContainer.putDavClient (col.getXDAVClient());
					if (newcol != null)
						targetContainer.putDavClient (newcol.getXDAVClient());	
					col = null;
					newcol = null;
					handle = null;
					
	
				} else if (handle instanceof DAVFileHandle) {
					
					newfile = null;
					file = null;
					file = (DAVFileHandle)handle;
					
					
	
					// build the target URL for the copy operation.
					String newurl = colTarget.getLocator().getResourceURL();

					if (newurl.endsWith("/")) {
						
						if (file.getDisplayName().startsWith("/"))
							newurl = newurl + file.getDisplayName().substring(1);
						else
							newurl = newurl + file.getDisplayName();
							
					} else {
						
						
						if (file.getDisplayName().startsWith("/"))
							newurl = newurl + file.getDisplayName();
						else
							newurl = newurl + "/" + file.getDisplayName();
					}	
					
					newfile = new DAVFileHandle (targetContainer.getDavClient(),
														   newurl);
	
					// Content type and body are read from the source member and written in one
					// call with the caller's lock tokens.
					newfile.setContent(file.getProperty(new QualifiedNameImpl("DAV:", "getcontenttype")).getPropertyText(), file.getContent(), lockTokens);
					
					if (doCopyProperties)					
						copyProperties(file, newfile, lockTokens);
					
					// return the DAV clients
					if (file != null)
						mContainer.putDavClient (file.getXDAVClient());
					if (newfile != null) 
						targetContainer.putDavClient (newfile.getXDAVClient());
					file = null;
					newfile = null;
					handle = null;
					
				}
			}
		}catch (DAVException e) {
			
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			// Only 404 and 401 get their own exceptions. Every other DAVException, including other
			// WebDAV status codes, falls through to the generic internal error below.
			if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 404) {
					
					if (!displayname.equals("")) 
						
					
						throw new JrsResourceNotFoundException("Directory '" + displayname + "' does not exist.", e);
					else
						
					
						throw new JrsResourceNotFoundException("Directory does not exist.", e);
					
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (!displayname.equals("")) 
						
					
						throw new JrsAuthorizationRequiredException ("Authorization required for accessing directory '" + displayname + "'", e);
					else
						
					
						throw new JrsAuthorizationRequiredException ("Authorization required for accessing directory", e); 
					
				}
			} 
			
			throw new JrsInternalException ("Failed to retrieve directory entries.", e);
						
			
		}catch (MalformedElementException e) {
			
			JrsLog.getLogger().trace("Malformed Element Exception: " + e.getMessage(), e);
			throw new JrsInternalException ("Internal error: " + e.getMessage(), e);
		
		}catch (IOException e) {
			
			JrsLog.getLogger().trace("IO Exception: " + e.getMessage(), e);
			throw new JrsInternalException ("Internal error: " + e.getMessage(), e);
		
		}finally {
			
			// free the resources
			if (handle != null && handle != col && handle != file)
				mContainer.putDavClient (handle.getXDAVClient());
			if (source != null)   
				mContainer.putDavClient(source.getXDAVClient());
			
			if (col != null)
				mContainer.putDavClient (col.getXDAVClient());
			if (newcol != null)
				targetContainer.putDavClient (newcol.getXDAVClient());
			
			if (file != null)
				mContainer.putDavClient (file.getXDAVClient());
			if (newfile != null) 
				targetContainer.putDavClient (newfile.getXDAVClient());
		}	
	}
	
	
	/**
	 * Copies the properties of a resource.
	 * 
	 * This method copies the dead properties set in source resource
	 * to the target resource by means of a depth 0 PROPFIND.
	 * 
	 * @param source Source resource
	 * @param target Taret resource
	 * @param lockTokens Lock tokens required
	 * @throws IOException
	 * @throws MalformedElementException
	 * @throws DAVException
	 */
	private void copyProperties(DAVResourceHandle source, DAVResourceHandle target, Collection lockTokens) throws DAVException, IOException, MalformedElementException{
		
		JrsLog.getLogger().trace();
		// Depth "0" limits the PROPFIND to the resource itself. The table holds a single entry,
		// and its first key is taken without checking which URL it names.
		URLTable result = source.getProperties("0");
		Hashtable properties = (Hashtable)result.get(result.keys().nextElement().toString());
		Enumeration keys = properties.keys();
		Vector props = new Vector();
				
		// Each entry goes through isLiveProperty. Live ones are dropped; the rest are wrapped as
		// Property objects for setProperties.
		while (keys.hasMoreElements()) {
			
			Object key = keys.nextElement();
			
			// Filter live props as these properties are cared
			// for by the repository itself and can also not
			// be set, most of them...			
			if (!this.isLiveProperty ((PropertyStatus)properties.get(key)))
			
				props.add (new Property(((PropertyStatus)properties.get(key)).getProperty()));
		}
		
		// Called even when no dead property remains, in which case props is empty.
		target.setProperties(props, lockTokens);		
	}
	
	/**
	 * Examines, if a property is a live property or not.
	 * Live properties are cared for by the server itself.
	 * Only dead properties can be set by the user! 
	 * 
	 * @param property PropertyStatus object holding a property and its status
	 * @return A boolean indicating, if the property treated as live or not  
	 * @throws MalformedElementException 
	 */
	private boolean isLiveProperty (PropertyStatus property) throws MalformedElementException {
		
		JrsLog.getLogger().trace();
		//Filter live props as these properties are cared
		//for by the repository itself and can also not
		//be set, most of them...
		if (property.getPropertyName().getQualifier().equals("DAV:")) {
		
			// Only the nine listed names in the DAV: namespace count as live. Any other DAV: name,
			// and any name in another namespace, is treated as dead and copied. getcontenttype is
			// in the list because copies set it together with the content.
			if (!property.getPropertyName().getLocalName().equals("creationdate") &&
				!property.getPropertyName().getLocalName().equals("getlastmodified") &&
				!property.getPropertyName().getLocalName().equals("getcontentlength") &&
				!property.getPropertyName().getLocalName().equals("getetag") &&
				!property.getPropertyName().getLocalName().equals("resourcetype") &&
				!property.getPropertyName().getLocalName().equals("supportedlock") &&
				!property.getPropertyName().getLocalName().equals("lockdiscovery") &&
				!property.getPropertyName().getLocalName().equals("getcontenttype") &&
				!property.getPropertyName().getLocalName().equals("displayname"))
				
			
				return false;	
			else
			
				return true;
		} else {
			
			return false;
		}
		
		
	}

	/**
	 * 
	 * @param alias
	 * @param targetURL
	 * @param overwrite
	 * @param depth
	 * @param lockTokens
	 * @return the copied resource
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public IJrsResource copy(String alias, String targetURL, boolean overwrite, String depth, Collection lockTokens) throws JrsInternalException, 
															  				JrsResourceNotFoundException,
															  				JrsMissingParentException,
															  				JrsResourceLockedException,
															  				JrsResourceExistsException,
															  				JrsResourcesEqualException,
															  				JrsContainerNotFoundException,
															  				JrsMultiStatusException,
															  				JrsAncestorLockedException,
															  				JrsMalformedURLException,
															  				JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
		// The alias is resolved through the repository singleton. The resolved container supplies
		// the base URL that the target path is appended to.
		JrsRepository repository = (JrsRepository)com.sap.sdb.tools.jrs.api.JrsRepositoryFactory.getInstance();
		JrsDocumentContainer container = repository.getDocContainer(alias);
				
		String url = container.getBaseUrl();
		
		if (url.endsWith("/")) {
			
            if (targetURL.startsWith("/"))
				
				url = url + targetURL.substring(1);
			else
				url = url + targetURL;
		} else {
			
			if (targetURL.startsWith("/"))
				url = url + targetURL;
			else
				url = url + "/" + targetURL;
		}
			
		
		
		JrsResource resource = null;
		
			
			try {
				// The target object always takes the same type as this resource.
				if (this.mResourceType == 2) {
				
					resource = new JrsCollection(container, url);
				
				} else {
					
					if (this.mResourceType == 1) {
					
						resource = new JrsFile (container, url);
						
					} else {
					
						throw new JrsInternalException ("Internal error: Unknown resource type.");
					}
				}
				
				
				copy (resource, overwrite, depth, lockTokens);
			} catch (MalformedURLException e) {
	
				JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
				throw new JrsMalformedURLException (e.getMessage(), e);
			}
		// Reached only when copy did not throw; the returned object describes the target built
		// above.
		return resource;
	}

	
	/**
	 * 
	 * @param container
	 * @param targetURL
	 * @param overwrite
	 * @param depth
	 * @param lockTokens
	 * @return the copied resource
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public IJrsResource copy(IJrsContainerDescriptor container, String targetURL, boolean overwrite, String depth, Collection lockTokens) throws JrsInternalException, 
														  				 JrsResourceNotFoundException,
														  				 JrsMissingParentException,
														  				 JrsResourceLockedException,
														  				 JrsResourceExistsException,
														  				 JrsResourcesEqualException,
														  				 JrsContainerNotFoundException,
														  				 JrsMultiStatusException,
														  				 JrsAncestorLockedException,
														  				 JrsMalformedURLException,
														  				 JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
		JrsDocumentContainer _container = null;
		
		// Only a JrsDocumentContainer descriptor is accepted. Its base URL builds the target path,
		// but the resource itself is bound to the container the repository returns for that
		// descriptor.
		if (container instanceof JrsDocumentContainer) {
			
			_container = (JrsDocumentContainer)container;
			String url = _container.getBaseUrl();
					
			// Same one-slash join as in copy by alias.
			if (url.endsWith("/")) {
				
				if (targetURL.startsWith("/"))
					
					url = url + targetURL.substring(1);
				else
					url = url + targetURL;
			} else {
				
				if (targetURL.startsWith("/"))
					url = url + targetURL;
				else
					url = url + "/" + targetURL;
			}
				
			
			
			JrsResource resource = null;
				try {
					if (this.mResourceType == 2) {
					
						resource = new JrsCollection(((JrsRepository)com.sap.sdb.tools.jrs.api.JrsRepositoryFactory.getInstance()).getDocContainer(_container), url);
					
					} else {
						
						if (this.mResourceType == 1) {
						
							resource = new JrsFile (((JrsRepository)com.sap.sdb.tools.jrs.api.JrsRepositoryFactory.getInstance()).getDocContainer(_container), url);
							
						} else {
						
							throw new JrsInternalException ("Internal error: Unknown resource type.");
						}
					}
					
					copy (resource, overwrite, depth, lockTokens);
				} catch (MalformedURLException e) {
		
					JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
					throw new JrsMalformedURLException (e.getMessage(), e);
				}
		
			return resource;
			
		} else {
			
			throw new JrsInternalException("Invalid param: container (cast error - wrong object type).");
		}	
	}
	
	/**
	 * 
	 * @param target
	 * @param depth
	 * @param lockTokens
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void copyNoOverwrite(IJrsCollection target, String depth, Collection lockTokens) throws JrsInternalException, 
	  														   JrsResourceNotFoundException,
	  														   JrsMissingParentException,
	  														   JrsResourceLockedException,
	  														   JrsResourceExistsException,
	  														   JrsResourcesEqualException,
	  														   JrsContainerNotFoundException,
	  														   JrsMultiStatusException,
	  														   JrsAncestorLockedException,
	  														   JrsMalformedURLException,
														   	   JrsAuthorizationRequiredException{
		
		JrsLog.getLogger().trace();
		// Overwrite is fixed to false here; copyOverwriteAll fixes it to true.
		copy ((IJrsResource)target, false, depth, lockTokens);
	}
	
	/**
	 * 
	 * @param target
	 * @param depth
	 * @param lockTokens
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void copyOverwriteAll(IJrsCollection target, String depth, Collection lockTokens) throws JrsInternalException, 
																	JrsResourceNotFoundException,
																	JrsMissingParentException,
																	JrsResourceLockedException,
																	JrsResourceExistsException,
																	JrsResourcesEqualException,
																	JrsContainerNotFoundException,
																	JrsMultiStatusException,
																	JrsAncestorLockedException,
																	JrsMalformedURLException,
																	JrsAuthorizationRequiredException{
				
		JrsLog.getLogger().trace();
		copy ((IJrsResource)target, true, depth, lockTokens);
	}
	
	/**
	 * 
	 * @param target
	 * @param depth
	 * @param lockTokens
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void copyNoOverwrite(IJrsFile target, String depth, Collection lockTokens) throws JrsInternalException, 
																		   JrsResourceNotFoundException,
																		   JrsMissingParentException,
																		   JrsResourceLockedException,
																		   JrsResourceExistsException,
																		   JrsResourcesEqualException,
																		   JrsContainerNotFoundException,
																		   JrsMultiStatusException,
																		   JrsAncestorLockedException,
																		   JrsMalformedURLException,
														   				   JrsAuthorizationRequiredException{
		
		JrsLog.getLogger().trace();
		copy ((IJrsResource)target, false, depth, lockTokens);
	}
	
	/**
	 * 
	 * @param target
	 * @param depth
	 * @param lockTokens
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void copyOverwriteAll(IJrsFile target, String depth, Collection lockTokens) throws JrsInternalException, 
		  															JrsResourceNotFoundException,
		  															JrsMissingParentException,
		  															JrsResourceLockedException,
		  															JrsResourceExistsException,
		  															JrsResourcesEqualException,
		  															JrsContainerNotFoundException,
		  															JrsMultiStatusException,
		  															JrsAncestorLockedException,
		  															JrsMalformedURLException,
		  															JrsAuthorizationRequiredException{
				
			JrsLog.getLogger().trace();
			copy ((IJrsResource)target, true, depth, lockTokens);
	}
	
	/**
	 * 
	 * @param lockTokens
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsResourceLockedException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 * @throws JrsMultiStatusException
	 */
	public void delete(Collection lockTokens) throws JrsInternalException,
											 		  JrsResourceNotFoundException,
											 		  JrsResourceLockedException,
											 		  JrsAncestorLockedException,
											 		  JrsMalformedURLException,
											 		  JrsMultiStatusException,
													  JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
		DAVResourceHandle resource = null;
		String resourceDisplayName = "";
		
		try {
			
			// An unknown type is rejected before any client is borrowed.
			if (mResourceType == 2) {
				
				resource = this.getDavCollectionHandle();
				resourceDisplayName = resource.getDisplayName();
			}
			
			else if (mResourceType == 1) {
				
				resource = this.getDavFileHandle();
				resourceDisplayName = resource.getDisplayName();
			}
			
			else {
				
				throw new JrsInternalException ("Internal Error: Unknown Resource Type");				
			}
					
			resource.delete(true, lockTokens);
			
		} catch (DAVException e) {
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			// Tested before the status codes so a multistatus failure keeps its status table. The
			// 207 branch below is reached only by other exceptions with that code.
			if (e instanceof MultiStatusException) {
				
				// the status table is passed on, so the client can
				// examine the status of the affected resources.
				throw new JrsMultiStatusException ("Operation failed.",
												   ((MultiStatusException)e).getStatusTable(),
										   		   e); 
			} else if (e instanceof WebDAVException) {
				
				if (((WebDAVException)e).getStatusCode() == 404) {
					
					if (mResourceType == 2) {
						if (!resourceDisplayName.equals("")) 
						
							throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.", e);
						
						else
												
							throw new JrsResourceNotFoundException("Directory does not exist.", e);
					}else {
						
						if (!resourceDisplayName.equals("")) 
						
						
							throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.", e);
						
						else
												
							throw new JrsResourceNotFoundException("File does not exist.", e);
					}
					
				}else if (((WebDAVException)e).getStatusCode() == 423) {
					
					if (mResourceType == 2) {
						if (!resourceDisplayName.equals("")) 
						
							throw new JrsResourceLockedException("Directory '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this directory.",e);
						else
												
							throw new JrsResourceLockedException("Directory locked. Provide a valid lock token to lock this directory.",e);
					} else {
						
						if (!resourceDisplayName.equals("")) 
						
							throw new JrsResourceLockedException("File '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this file.",e);
						else
												
							throw new JrsResourceLockedException("File locked. Provide a valid lock token to lock this file.",e);
					}
					
					
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						if (!resourceDisplayName.equals("")) 
						
							throw new JrsAuthorizationRequiredException("Authorization required for deleteting directory '" + resourceDisplayName + "'", e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for deleteting directory",e);
					} else {
						
						if (!resourceDisplayName.equals("")) 
						
							throw new JrsAuthorizationRequiredException("Authorization required for deleteting file '" + resourceDisplayName + "'", e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for deleteting file",e);
					}
					
				}else if (((WebDAVException)e).getStatusCode() == 403) {
						
					// a 403 is reported as a locked ancestor
					
					if (mResourceType == 2) {
						if (!resourceDisplayName.equals("")) 
						
							throw new JrsAncestorLockedException("An Ancestor of directory '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this directory.",e);
						else
												
							throw new JrsResourceLockedException("An Ancestor of directory locked. Provide a valid lock token to lock this directory.",e);
					} else {
						
						if (!resourceDisplayName.equals("")) 
							
							throw new JrsAncestorLockedException("An Ancestor of file '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this file.",e);
						else
							
							throw new JrsResourceLockedException("An Ancestor of file locked. Provide a valid lock token to lock this file.",e);
					}
							
				}else if (((WebDAVException)e).getStatusCode() == 207) {
					
					// A 207 on delete is reported as a locked resource.
					if (mResourceType == 2) {
						if (!resourceDisplayName.equals("")) 
						
							throw new JrsResourceLockedException("Directory '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this directory.",e);
						else
												
							throw new JrsResourceLockedException("Directory locked. Provide a valid lock token to lock this directory.",e);
					} else {
						
						if (!resourceDisplayName.equals("")) 
						
							throw new JrsResourceLockedException("File '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this file.",e);
						else
												
							throw new JrsResourceLockedException("File locked. Provide a valid lock token to lock this file.",e);
					}
					
				} else
					
					throw new JrsInternalException (e.getMessage(), e);
			
			} else {
							
					throw new JrsInternalException (e.getMessage(), e);
			}	
		}   
		finally {
			
			// return the DAV client
			if (resource != null)   
				mContainer.putDavClient(resource.getXDAVClient());
		}
	}
	

	/**
	 * Determines, if the resource exists or not
	 * @return Returns true, if the resource exists or authorization is required, false otherwise
	 * @throws JrsInternalException Internal API error
	 * @throws JrsMalformedURLException 
	 */
	public boolean exists() throws JrsInternalException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		DAVResourceHandle resource = null;
		
		JrsLog.getLogger().trace();
		
		 
		try {
				
			// determine the resource type and thus create all required DAV Handles for operations.
			
			
			if (mResourceType == 2) {
				
				resource = this.getDavCollectionHandle();
				boolean exists = resource.exists();
				
				mContainer.putDavClient (resource.getXDAVClient());			

				return exists; 
			}else if (this.mResourceType == 1) {
				
				resource = this.getDavFileHandle();
				boolean exists = resource.exists();	
				
				mContainer.putDavClient (resource.getXDAVClient());				
				
				return exists;
				
			} else {
			
				// Any type other than 1 or 2 counts as not existing.
				return false;
			}
			
		} catch (DAVException e) {
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			if (resource != null)
				mContainer.putDavClient (resource.getXDAVClient());
			if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 401) {
					
					// A 401 is reported as true rather than as an error. Callers cannot tell an
					// existing resource from one they were refused access to, and copy then
					// proceeds past its existence checks.
					return true;
				} else
			
					throw new JrsInternalException (e.getMessage(), e);
			} else {
							
					throw new JrsInternalException (e.getMessage(), e);
			}	
		}
	}
	
	public void getAllowedActions() throws JrsInternalException,
										   JrsAuthorizationRequiredException {
		JrsLog.getLogger().trace();
				
	}
	
	/**
	 * @param property The property to be retrieved
	 * @return value of a property
	 */
	public String getProperty (IJrsPropertyName property) throws JrsInternalException,
														 JrsResourceNotFoundException, 
														 JrsMalformedURLException,
														 JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
		DAVResourceHandle resource = null;
		String resourceDisplayName = "";
		
		
		
		try {
			
			PropertyStatus result = null;
			
			// determine the resource type and thus create all required DAV Handles for operations.
			if (mResourceType == 2) {
				
				 resource = this.getDavCollectionHandle();
				 resourceDisplayName = resource.getDisplayName();
				 // The property name must be a JrsPropertyName; its qualified name is what gets
				 // requested.
				 result = resource.getProperty(((JrsPropertyName)property).getQName());
				
				
			}else  {
				
				// Any type other than 2 is read through a file handle.
				resource = this.getDavFileHandle();
				resourceDisplayName = resource.getDisplayName();
				result = resource.getProperty(((JrsPropertyName)property).getQName());
	
			}
			
			
			return result.getPropertyText();
			
		}catch (DAVException e){ 
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 404) {
									
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceNotFoundException("Directory does not exist.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.",e);
						else
							throw new JrsResourceNotFoundException("File does not exist.",e);
					}
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directry '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file '" + resourceDisplayName + "'",e);
						else
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file",e);
					}
				}
				else
					
					throw new JrsInternalException (e.getMessage(), e);
			
			}
			else 
				
				throw new JrsInternalException (e.getMessage(), e);
			
		} catch (MalformedURLException e) {
			
			JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsInternalException ("Failed to retrieve directory descriptor.", e);
		
		}catch (IOException e) {
			
			JrsLog.getLogger().trace("IO Exception: " + e.getMessage(), e);
			throw new JrsInternalException ("Failed to retrieve directory descriptor.", e);
		
		} finally {
			
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());	
		}
	}
	
	/**
	 * Gets the parent collection if available
	 * @throws JrsAuthorizationRequiredException 
	 */
	public IJrsCollection getParent() throws JrsInternalException, JrsMalformedURLException,
											 JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
		DAVResourceHandle resource = null;
		DAVResourceHandle resourceParent = null;
		String resourceDisplayName = "";
				
		try {
			
			// determine the resource type and thus create all required DAV Handles for operations.
			if (mResourceType == 2) {
				
				resource = this.getDavCollectionHandle();
				resourceDisplayName = resource.getDisplayName();
				resourceParent = resource.getParent();
				
				
				// return the DAV client
				mContainer.putDavClient (resource.getXDAVClient());
				// Nulled right after the client is returned, so the finally block does not return
				// it a second time. The same pattern recurs in the methods below.
				resource = null;
				
				ILocator locator = resourceParent.getLocator();
				
				// return the DAV client
				mContainer.putDavClient (resourceParent.getXDAVClient());
				resourceParent = null;
				
				// The parent is wrapped as a new resource of type 2 in this same container.
				return (IJrsCollection)new JrsCollection (mContainer, locator.getResourceURL());
				
			}else {
				
				// A file's parent is also looked up through a collection handle built from the
				// file's own locator.
				resource = this.getDavCollectionHandle();
				resourceDisplayName = resource.getDisplayName();
				resourceParent = resource.getParent();
				
				// return the DAV client
				mContainer.putDavClient (resource.getXDAVClient());
				resource = null;
				
				ILocator locator = resourceParent.getLocator();
				
				// return the DAV client
				mContainer.putDavClient (resourceParent.getXDAVClient());
				resourceParent = null;
				
				return (IJrsCollection)new JrsCollection (mContainer, locator.getResourceURL());
			}
			
			
		}catch (DAVException e) { 
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
							throw new JrsAuthorizationRequiredException("Authorization required for accessing parent directory of '" + resourceDisplayName + "'", e);
						else
							throw new JrsAuthorizationRequiredException("Authorization required for accessing parent directory", e);
					}else {
						
						if (!resourceDisplayName.equals(""))
							throw new JrsAuthorizationRequiredException("Authorization required for accessing parent directory of '" + resourceDisplayName + "'", e);
						else
							throw new JrsAuthorizationRequiredException("Authorization required for accessing parent directory", e);
							
					}
						
				} else			
					throw new JrsInternalException (e.getMessage(), e);
			}else 
				
				throw new JrsInternalException (e.getMessage(), e);
				
		} catch (MalformedURLException e) {
			
			JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsMalformedURLException (e.getMessage(), e);
		
		} finally {
			
			// return the DAV clients of the resource(s)
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());
			if (resourceParent != null)
				mContainer.putDavClient(resourceParent.getXDAVClient());
		}
	}

	/**
	 * Gets the ETag of the resource
	 * @return ETag of the resource, or an empty string if it cannot be retrieved
	 */
	public String getEtag() throws JrsMalformedURLException,
								   JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
				
		try {
			
			// Reads DAV:getetag through getProperty, so the same error mapping applies first.
			String etag =  getProperty (JrsRepositoryFactory.getInstance().createPropertyName (WebDAVPropertyNames.DAV_GET_E_TAG.getQualifier(), WebDAVPropertyNames.DAV_GET_E_TAG.getLocalName()));
			
			if (etag != null)
				return etag;
			else
				return "";
		} catch (JrsInternalException e) {
			
			JrsLog.getLogger().trace("JRS Internal Exception: " + e.getMessage(), e);
			return "";
		}catch (JrsResourceNotFoundException e) {
		
			JrsLog.getLogger().trace("JRS Resource Not Found Exception: " + e.getMessage(), e);
			return "";
		} 
	}
	
	
	/**
	 * Gets all properties set to the resource
	 * @return Hashtable of all properties set to the resource
	 * @throws JrsInternalException 
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMalformedURLException 
	 */
	public Hashtable getProperties() throws JrsInternalException, JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		
		JrsLog.getLogger().trace();
		Hashtable proplist = new Hashtable();
		DAVResourceHandle resource = null;
		String resourceDisplayName = "";
		
		
		try {
			
			URLTable result = null;
			
			// determine the resource type and thus create all required DAV Handles for operations.
			if (mResourceType == 2) {
				
				 resource = this.getDavCollectionHandle();
				 resourceDisplayName = resource.getDisplayName();
				// Depth "0" returns the properties of this resource only.
				result = resource.getProperties("0");
				
				// return the DAV client
				mContainer.putDavClient(resource.getXDAVClient());
				// The client is given back before the result is read. The finally block then skips
				// it because the variable is null.
				resource = null;
				
				
				
			}else  {
				
				resource = this.getDavFileHandle();
				resourceDisplayName = resource.getDisplayName();
				result = resource.getProperties("0");
				
				// return the DAV client
				mContainer.putDavClient(resource.getXDAVClient());	
				resource = null;
			}
			
			
			// Same single-entry table as in copyProperties. Every property, live or dead, goes
			// into the result with its text value.
			Hashtable props = (Hashtable)result.get(result.keys().nextElement().toString());
			Enumeration keys = props.keys();
					
			while (keys.hasMoreElements()) {
				
				Object key = keys.nextElement();
				
				proplist.put(key, ((PropertyStatus)props.get(key)).getPropertyText());
			}
			
			return proplist;
			
		}catch (DAVException e) { 
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 404) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceNotFoundException("Directory does not exist.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.",e);
						else
							throw new JrsResourceNotFoundException("File does not exist.",e);
					}
					
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file '" + resourceDisplayName + "'",e);
						else
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file",e);
					}
						
				} else			
					throw new JrsInternalException (e.getMessage(), e);
			} else 
				throw new JrsInternalException (e.getMessage(), e);
		} catch (MalformedURLException e) {
		
			JrsLog.getLogger().trace("Malformed URL Exception: " + e.getMessage(), e);
			throw new JrsInternalException ("Failed to retrieve directory descriptor.", e);
			
		}catch (IOException e) {
			
			JrsLog.getLogger().trace("IO Exception: " + e.getMessage(), e);
			throw new JrsInternalException ("Failed to retrieve directory descriptor.", e);
		
		} finally {
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());	
		}
	}
	
	/**
	 * Locks the resource with depth 0
	 * @param owner Owner of the lock
	 * @return true if the resource was locked successfully
	 * @throws JrsInternalException Internal API error
	 * @throws JrsResourceNotFoundException Requested resource does not exist
	 * @throws JrsResourceLockedException Resource already locked
	 * @throws JrsMalformedURLException URL is malformed
	 * @throws JrsMultiStatusException Operation failed. Information gained from
	 * multi status. Can be retrieved by getProperties() of the exception 
	 */
	public boolean lock(String owner) throws JrsInternalException,
											 JrsResourceNotFoundException, 
										     JrsResourceLockedException,
										     JrsMalformedURLException, 
										     JrsNotImplementedException,
										     JrsMultiStatusException,
										     JrsAuthorizationRequiredException{
		
		JrsLog.getLogger().trace();
		// Depth "0" locks only this resource. lockTree passes "infinity" so a collection's members
		// are locked with it.
		return _lock ("0", owner);
	}
	 
	/**
	 * Locks the resource with depth infinity
	 * @param owner Owner of the lock
	 * @return true if the resource was locked successfully
	 * @throws JrsInternalException Internal API error
	 * @throws JrsResourceNotFoundException Requested resource does not exist
	 * @throws JrsResourceLockedException Resource already locked
	 * @throws JrsMalformedURLException URL is malformed
	 * @throws JrsMultiStatusException Operation failed. Information gained from
	 * multi status. Can be retrieved by getProperties() of the exception 
	 */
	public boolean lockTree(String owner) throws JrsInternalException,
												 JrsResourceNotFoundException,
												 JrsResourceLockedException,
												 JrsMalformedURLException, 
												 JrsNotImplementedException,
												 JrsMultiStatusException,
												 JrsAuthorizationRequiredException {	
	
		JrsLog.getLogger().trace();
		return _lock ("infinity", owner);
	}
	
	/**
	 * Locks the resource
	 * @param depth Must be "0" or "infinity"
	 * @param owner Owner of the lock
	 * @return true if the resource was locked successfully, false if the resource type is unknown
	 * @throws JrsInternalException Internal API error
	 * @throws JrsResourceNotFoundException Requested resource does not exist
	 * @throws JrsResourceLockedException Resource already locked
	 * @throws JrsMalformedURLException URL is malformed
	 * @throws JrsMultiStatusException Operation failed. Information gained from
	 * multi status. Can be retrieved by getProperties() of the exception
	 */
	 private boolean _lock(String depth, String owner) throws JrsInternalException,
																JrsResourceNotFoundException,
																JrsResourceLockedException, 
																JrsMalformedURLException, 
																JrsNotImplementedException, 
																JrsMultiStatusException,
																JrsAuthorizationRequiredException{
		 
		JrsLog.getLogger().trace();
			DAVResourceHandle resource = null;
			String resourceDisplayName = "";
		
				
			try {
				
				// An unknown type returns false before any client is borrowed.
				if (mResourceType == 2) {
					
					resource = this.getDavCollectionHandle();
					resourceDisplayName = resource.getDisplayName();
					resource.lock (false, depth, -1, owner);
					
					// return the DAV client
					mContainer.putDavClient(resource.getXDAVClient());
					resource = null;
					
					return true;
				}
				
				else if (mResourceType == 1) {
					
					resource = this.getDavFileHandle();
					resourceDisplayName = resource.getDisplayName();
					resource.lock (false, depth, -1, owner);
					
					// return the DAV client
					mContainer.putDavClient(resource.getXDAVClient());
					resource = null;
					
					return true;
				}
				
				else
					
					return false;
			
			} catch (DAVException e){
				
				// DEBUG	
				JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
				
				if (e instanceof WebDAVException) {
				
					if (((WebDAVException)e).getStatusCode() == 404) {
										
						if (mResourceType == 2) {
							
							if (!resourceDisplayName.equals(""))
							
								throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.",e);
							else
								
								throw new JrsResourceNotFoundException("Directory does not exist.",e); 
							
						}else {
							
							if (!resourceDisplayName.equals(""))
								
								throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.",e);
							else
								throw new JrsResourceNotFoundException("File does not exist.",e);
						}
					}else if (((WebDAVException)e).getStatusCode() == 423) {
						
						if (mResourceType == 2) {
							
							if (!resourceDisplayName.equals(""))
							
								throw new JrsResourceLockedException("Directory '" + resourceDisplayName + "' already locked. Provide a valid lock token to lock this directory.",e);
							else
								
								throw new JrsResourceLockedException("Directory already locked. Provide a valid lock token to lock this directory.",e); 
							
						}else {
							
							if (!resourceDisplayName.equals(""))
								
								throw new JrsResourceLockedException("File '" + resourceDisplayName + "' already locked. Provide a valid lock token to lock this file.",e);
							else
								throw new JrsResourceLockedException("File already locked. Provide a valid lock token to lock this file.",e);
						}
							
					}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
							
							if (!resourceDisplayName.equals(""))
							
								throw new JrsAuthorizationRequiredException("Authorization required for locking directory '" + resourceDisplayName + "'",e);
							else
								
								throw new JrsAuthorizationRequiredException("Authorization required for locking directory",e); 
							
						}else {
						
							if (!resourceDisplayName.equals(""))
								
								throw new JrsAuthorizationRequiredException("Authorization required for locking file '" + resourceDisplayName + "'",e);
							else
								throw new JrsAuthorizationRequiredException("Authorization required for locking file",e);
						}
															
					}else if (((WebDAVException)e).getStatusCode() == 207) {
						
						// A 207 on lock is always turned into an exception carrying the
						// per-resource status table.
						if (mResourceType == 2) {
							
							if (!resourceDisplayName.equals(""))
							
								throw new JrsMultiStatusException("Could not lock directory '" + resourceDisplayName + "'.", ((MultiStatusException)e).getStatusTable(),e );
							else
								
								throw new JrsMultiStatusException("Could not lock directory.", ((MultiStatusException)e).getStatusTable(),e);
							
						}else {
							
							if (!resourceDisplayName.equals(""))
								
								throw new JrsMultiStatusException("Could not lock file '" + resourceDisplayName + "'.", ((MultiStatusException)e).getStatusTable(),e);
							else
								throw new JrsMultiStatusException("Could not lock file.", ((MultiStatusException)e).getStatusTable(),e);
						}
						
					} else			
	
						throw new JrsInternalException (e.getMessage(), e);
					
				} else if (e instanceof SystemException) {
					
					// Recognised only by the wrapped IOException's message containing that class
					// name. Any other SystemException becomes an internal error.
					if (((SystemException)e).getWrappedException() instanceof IOException &&
										((SystemException)e).getWrappedException().getMessage().indexOf ("com.sap.sdb.webdav.storage.NotImplementedException") != -1){
						
						throw new JrsNotImplementedException (((SystemException)e).getWrappedException().getMessage(), e);
					
					} else 
					
						throw new JrsInternalException (e.getMessage(), e);					
					
				} else
				
					throw new JrsInternalException (e.getMessage(), e);
				
				
			} finally {
				
				// return the DAV client
				if (resource != null)
					mContainer.putDavClient(resource.getXDAVClient());	
			}     
	}
	
	 /**
	 * Gets the lock tokens from a resource handle
	 * @return Collection object of the lock tokens
	 * @throws JrsInternalException Internal API error
	 * @throws JrsResourceNotFoundException Requested resource does not exist
	 * @throws JrsMalformedURLException URL is malformed
	 */
	public Collection getLockTokens() throws JrsInternalException, JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		
		JrsLog.getLogger().trace();
		DAVResourceHandle resource = null;
		String resourceDisplayName = "";
		
		try{
			
			if (mResourceType == 2) {
				
				resource = this.getDavCollectionHandle();
				resourceDisplayName = resource.getDisplayName();
				Collection lockTokens = resource.getLockTokens();
				
				// return the DAV client
				mContainer.putDavClient(resource.getXDAVClient());
				resource = null;				
				
				return lockTokens;
								
			}else if (mResourceType == 1) {
				
				resource = this.getDavFileHandle();
				resourceDisplayName = resource.getDisplayName();
				Collection lockTokens = resource.getLockTokens();
				
				// return the DAV client
				mContainer.putDavClient(resource.getXDAVClient());
				resource = null;				
				
				return lockTokens;
																
			} else {
						
				// An unknown type is rejected before any client is borrowed.
				throw new JrsInternalException ("Invalid resource object. Neither collection nor file.");
			}   
		
		}catch (DAVException e) { 
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 404) {
									
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceNotFoundException("Directory does not exist.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.",e);
						else
							throw new JrsResourceNotFoundException("File does not exist.",e);
					}
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file '" + resourceDisplayName + "'",e);
						else
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file",e);
					}
						
				} else			

					throw new JrsInternalException (e.getMessage(), e);
			}
			else 
				
				throw new JrsInternalException (e.getMessage(), e);
				
		} finally {
			
			// return the DAV client
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());
		}	
	}
	
	 /**
	 * Gets the lock informations from a resource handle
	 * @return Collection object of the lock information from the resource 
	 * @throws JrsInternalException Internal API error
	 * @throws JrsResourceNotFoundException Requested resource does not exist
	 * @throws JrsMalformedURLException URL is malformed
	 */
	public Collection getLockInfo() throws JrsInternalException, JrsResourceNotFoundException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		
		JrsLog.getLogger().trace();
		DAVResourceHandle resource = null;
		String resourceDisplayName = "";
		
		try{
						
			// determine the resource type and thus create all required DAV Handles for operations.
			if (mResourceType == 2) {
				
				resource = this.getDavCollectionHandle();
				resourceDisplayName = resource.getDisplayName();
				Collection locks = resource.getLocks();
				
				// return the DAV client
				mContainer.putDavClient(resource.getXDAVClient());
				resource = null;				
				
				return locks;
								
			}else if (mResourceType == 1) {
				
				resource = this.getDavFileHandle();
				resourceDisplayName = resource.getDisplayName();
				Collection locks = resource.getLocks();
				
				// return the DAV client
				mContainer.putDavClient(resource.getXDAVClient());
				resource = null;				
				
				return locks;
																
			} else {
						
				throw new JrsInternalException ("Invalid resource object. Neither collection nor file.");
			}   
			
		} catch (DAVException e) { 
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 404) {
										
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceNotFoundException("Directory does not exist.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceNotFoundException("File does not exist.",e);
					}
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file",e);
					}
						
				} else			

					throw new JrsInternalException (e.getMessage(), e);
			}
			else 
				
				throw new JrsInternalException (e.getMessage(), e);
		
		} finally {
			
			// return the DAV client
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());	
		}
	}	
	
	/**
	 * Moves the resource (copy with depth infinity, then delete)
	 * @param target Target specifying where to move
	 * @param overwrite Indication, if target has to be overwritten in case it already exists
	 * @param lockTokensSource 
	 * @param lockTokensDestination 
	 * @throws JrsInternalException 
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void move(IJrsCollection target,
					   boolean overwrite, 
					   Collection lockTokensSource,
					   Collection lockTokensDestination) throws JrsInternalException, 
		   JrsResourceNotFoundException, 
		   JrsMissingParentException, 
		   JrsResourceLockedException,
		   JrsResourceExistsException,
		   JrsResourcesEqualException,
		   JrsContainerNotFoundException,
		   JrsMultiStatusException,
		   JrsAncestorLockedException,
		   JrsMalformedURLException,
		   JrsAuthorizationRequiredException {
	
			JrsLog.getLogger().trace();
			// The target must be a JrsResource; other implementations of the interface fail this
			// cast.
			move((JrsResource)target, overwrite, lockTokensSource, lockTokensDestination);
	}
	
	/**
	 * 
	 * @param container
	 * @param targetURL
	 * @param overwrite
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @return the moved resource
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public IJrsResource move(IJrsContainerDescriptor container,
					   String targetURL,
					   boolean overwrite, 
					   Collection lockTokensSource,
					   Collection lockTokensDestination) throws JrsInternalException, 
		   																   JrsResourceNotFoundException, 
		   																   JrsMissingParentException, 
		   																   JrsResourceLockedException,
		   																   JrsResourceExistsException,
		   																   JrsResourcesEqualException,
		   																   JrsContainerNotFoundException,
		   																   JrsMultiStatusException,
		   																   JrsAncestorLockedException,
		   																   JrsMalformedURLException,
		   																   JrsAuthorizationRequiredException{
	
			JrsLog.getLogger().trace();
			
			// Copy precedes delete, so a failed copy leaves the source untouched. If the delete
			// fails afterwards, both the copy and the source remain.
			IJrsResource result = copy (container, targetURL, overwrite, "infinity", lockTokensDestination);
			delete(lockTokensSource);
			return result;
	}	
	
	/**
	 * 
	 * @param target
	 * @param overwrite
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void move(IJrsFile target,
			   		   boolean overwrite, 
			   		   Collection lockTokensSource,
			   		   Collection lockTokensDestination) throws JrsInternalException, 
		   JrsResourceNotFoundException, 
		   JrsMissingParentException, 
		   JrsResourceLockedException,
		   JrsResourceExistsException,
		   JrsResourcesEqualException,
		   JrsContainerNotFoundException,
		   JrsMultiStatusException,
		   JrsAncestorLockedException,
		   JrsMalformedURLException,
		   JrsAuthorizationRequiredException {
	
		JrsLog.getLogger().trace();
		move((JrsResource)target, overwrite, lockTokensSource, lockTokensDestination);
	}	
		
	/**
	 * 
	 * @param alias
	 * @param targetURL
	 * @param overwrite
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @return the moved resource
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public IJrsResource move(String alias, 
							   String targetURL, 
							   boolean overwrite, 
							   Collection lockTokensSource, 
							   Collection lockTokensDestination) throws JrsInternalException, 
											   		   JrsResourceNotFoundException, 
											   		   JrsMissingParentException, 
											   		   JrsResourceLockedException,
											   		   JrsResourceExistsException,
											   		   JrsResourcesEqualException,
											   		   JrsContainerNotFoundException,
											   		   JrsMultiStatusException,
											   		   JrsAncestorLockedException,
											  		   JrsMalformedURLException,
											  		   JrsAuthorizationRequiredException {

		// Unlike in rename, a failed delete here does not remove the copy again.
		IJrsResource result = copy (alias, targetURL, overwrite, "infinity", lockTokensDestination);

		delete (lockTokensSource);
		
		return result;
	}
	
	/**
	 * 
	 * @param target
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void moveNoOverwrite (IJrsCollection target, 
							     Collection lockTokensSource,
							     Collection lockTokensDestination) throws JrsInternalException, 
		   								    JrsResourceNotFoundException, 
		   								    JrsMissingParentException, 
		   								    JrsResourceLockedException,
		   								    JrsResourceExistsException,
		   								    JrsResourcesEqualException,
		   									JrsContainerNotFoundException,
		   									JrsMultiStatusException,
		   									JrsAncestorLockedException,
		   									JrsMalformedURLException,
		   									JrsAuthorizationRequiredException {
	
		JrsLog.getLogger().trace();
		move((JrsResource)target, false, lockTokensSource, lockTokensDestination);
	}
	
	/**
	 * 
	 * @param target
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void moveNoOverwrite (IJrsFile target, 
								 Collection lockTokensSource,
								 Collection lockTokensDestination) throws JrsInternalException, 
		   								    JrsResourceNotFoundException, 
		   								    JrsMissingParentException, 
		   								    JrsResourceLockedException,
		   								    JrsResourceExistsException,
		   								    JrsResourcesEqualException,
		   								    JrsContainerNotFoundException,
		   								    JrsMultiStatusException,
		   								    JrsAncestorLockedException,
		   								    JrsMalformedURLException,
		   								    JrsAuthorizationRequiredException {

		JrsLog.getLogger().trace();
		move((JrsResource)target, false, lockTokensSource, lockTokensDestination);
	}
	
	/**
	 * 
	 * @param target
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void moveOverwriteAll (IJrsCollection target, 
								  Collection lockTokensSource,
								  Collection lockTokensDestination) throws JrsInternalException, 
		   									JrsResourceNotFoundException, 
		   									JrsMissingParentException, 
		   									JrsResourceLockedException,
		   									JrsResourceExistsException,
		   									JrsResourcesEqualException,
		   									JrsContainerNotFoundException,
		   									JrsMultiStatusException,
		   									JrsAncestorLockedException,
		   									JrsMalformedURLException,
		   									JrsAuthorizationRequiredException {

		JrsLog.getLogger().trace();
		move((JrsResource)target, true, lockTokensSource, lockTokensDestination);
	}
	
	/**
	 * 
	 * @param target
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public void moveOverwriteAll (IJrsFile target, 
									 Collection lockTokensSource,
									 Collection lockTokensDestination) throws JrsInternalException, 
										JrsResourceNotFoundException, 
										JrsMissingParentException, 
										JrsResourceLockedException,
										JrsResourceExistsException,
										JrsResourcesEqualException,
										JrsContainerNotFoundException,
										JrsMultiStatusException,
										JrsAncestorLockedException,
										JrsMalformedURLException,
										JrsAuthorizationRequiredException {

		JrsLog.getLogger().trace();
		move((JrsResource)target, true, lockTokensSource, lockTokensDestination);
	}
	
	/**
	 * 
	 * @param target
	 * @param overwrite
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	private void move(IJrsResource target, 
					  boolean overwrite, 
					  Collection lockTokensSource,
					  Collection lockTokensDestination) throws JrsInternalException, 
		   				 					   JrsResourceNotFoundException, 
		   				 					   JrsMissingParentException, 
		   				 					   JrsResourceLockedException,
		   				 					   JrsResourceExistsException,
		   				 					   JrsResourcesEqualException,
		   				 					   JrsContainerNotFoundException,
		   				 					   JrsMultiStatusException,
		   				 					   JrsAncestorLockedException,
		   				 					   JrsMalformedURLException,
		   				 					   JrsAuthorizationRequiredException {

		JrsLog.getLogger().trace();
		// Depth is always "infinity", so moving a collection carries all its members. Destination
		// tokens serve the copy; source tokens serve the delete.
		copy (target, overwrite, "infinity", lockTokensDestination);
		delete (lockTokensSource);
	}
	
	/**
	 * Renames the resource (copy, then delete; the copy is removed again if the delete fails)
	 * @param alias
	 * @param targetURL
	 * @param overwrite
	 * @param lockTokensSource
	 * @param lockTokensDestination
	 * @return the renamed resource
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException
	 * @throws JrsMissingParentException
	 * @throws JrsResourceLockedException
	 * @throws JrsResourceExistsException
	 * @throws JrsResourcesEqualException
	 * @throws JrsContainerNotFoundException
	 * @throws JrsMultiStatusException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 */
	public IJrsResource rename (String alias, 
							    String targetURL, 
							    boolean overwrite, 
							    Collection lockTokensSource,
							    Collection lockTokensDestination) throws JrsInternalException, 
		   											   JrsResourceNotFoundException, 
		   											   JrsMissingParentException, 
		   											   JrsResourceLockedException,
		   											   JrsResourceExistsException,
		   											   JrsResourcesEqualException,
		   											   JrsContainerNotFoundException,
		   											   JrsMultiStatusException,
		   											   JrsAncestorLockedException,
		   											   JrsMalformedURLException,
		   											   JrsAuthorizationRequiredException {
			
		JrsLog.getLogger().trace();
			
		// Same copy-then-delete order as move.
		IJrsResource result = copy (alias, targetURL, overwrite, "infinity", lockTokensDestination);

		try {
			
			delete (lockTokensSource);		
		} catch (Exception e) {
			
			JrsLog.getLogger().trace("Exception: " + e.getMessage(), e);
			// After a failed delete the copy is removed again, without lock tokens. If that
			// removal throws, its exception propagates instead of the original one.
			result.delete(null);
			
			if (e instanceof JrsInternalException)
				throw (JrsInternalException)e;
			if (e instanceof JrsResourceNotFoundException)
				throw (JrsResourceNotFoundException)e;
			if (e instanceof JrsMissingParentException)
				throw (JrsMissingParentException)e;
			if (e instanceof JrsResourceLockedException)
				throw (JrsResourceLockedException)e;
			if (e instanceof JrsResourceExistsException)
				throw (JrsResourceExistsException)e;
			if (e instanceof JrsResourcesEqualException)
				throw (JrsResourcesEqualException)e;
			if (e instanceof JrsContainerNotFoundException)
				throw (JrsContainerNotFoundException)e;
			if (e instanceof JrsMultiStatusException)
				throw (JrsMultiStatusException)e;
			if (e instanceof JrsAncestorLockedException)
				throw (JrsAncestorLockedException)e;
			if (e instanceof JrsMalformedURLException)
				throw (JrsMalformedURLException)e;
			if (e instanceof JrsAuthorizationRequiredException)
				throw (JrsAuthorizationRequiredException)e;
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;
		}

		return result;		
	}
	
	
	/**
	 * Removes dead properties from the resource
	 * @param properties Properties to remove
	 * @param lockTokens Lock tokens required
	 * @throws JrsInternalException Internal API error
	 * @throws JrsResourceNotFoundException Requested resource does not exist
	 * @throws JrsResourceLockedException Resource or parent is locked
	 * @throws JrsMultiStatusException 
	 * @throws JrsAuthorizationRequiredException 
	 */
	public void removeProperties(Vector properties, Collection lockTokens) throws JrsInternalException, JrsResourceNotFoundException, JrsResourceLockedException, JrsMultiStatusException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		
		JrsLog.getLogger().trace();
		
		DAVResourceHandle resource = null;
		String resourceDisplayName = "";
		
		// A null vector is rejected before any client is borrowed.
		if (properties == null) {
			
			JrsLog.getLogger().trace("Invalid parameter: properties");
			throw new JrsInternalException ("Invalid parameter: properties");
		}
		
		try {
			 
			// Since we get a Vector containing JRSPropertyNames here,
			// we have to transform these to QualifiedNames prior we
			// can use them to remove some dead properties...
			Vector props = new Vector();
			// Every element must be a JrsPropertyName. An empty vector still reaches
			// removeProperties, with an empty list.
			Iterator iter = properties.iterator();
			
			while (iter.hasNext()) {
			
				props.add(((JrsPropertyName)iter.next()).getQName());
			}
			
			// determine the resource type and thus create all required DAV Handles for operations.
			if (mResourceType == 2) {
				
				 resource = this.getDavCollectionHandle();

			}else {
				
				resource = this.getDavFileHandle();
			}
			
			resourceDisplayName = resource.getDisplayName();
			// remove properties from resource
			resource.removeProperties(props, lockTokens);
				
			// return the DAV client
			mContainer.putDavClient(resource.getXDAVClient());
			resource = null;
				
		} catch (DAVException e) {
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			if (e instanceof MultiStatusException) {
				
				throw new JrsMultiStatusException ("Removing properties failed.",
												   ((MultiStatusException)e).getStatusTable(),
										   		   e);
			} else if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 404) {
									
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceNotFoundException("Directory does not exist.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.",e);
						else
							throw new JrsResourceNotFoundException("File does not exist.",e);
					}
				}else if (((WebDAVException)e).getStatusCode() == 423) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceLockedException("Directory '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this directory.",e);
						else
							
							throw new JrsResourceLockedException("Directory locked. Provide a valid lock token to lock this directory.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceLockedException("File '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this file.",e);
						else
							throw new JrsResourceLockedException("File locked. Provide a valid lock token to lock this file.",e);
					}
						
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file",e);
					}
						
				} else			
					throw new JrsInternalException (e.getMessage(), e);
			} else 
				throw new JrsInternalException (e.getMessage(), e);
		
		} finally {
			
			// return the DAV client
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());
		}	
	}
	
	/**
	 * Sets properties of the resource
	 * @param properties Properties to set
	 * @param lockTokens Lock tokens required
	 * @throws JrsInternalException
	 * @throws JrsResourceNotFoundException Requested resource does not exist
	 * @throws JrsResourceLockedException Resource or parent is locked
	 * @throws JrsMultiStatusException 
	 * @throws JrsAuthorizationRequiredException 
	 */
	public void setProperties(Vector properties, Collection lockTokens) throws JrsInternalException, JrsResourceNotFoundException, JrsResourceLockedException, JrsMultiStatusException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		
		JrsLog.getLogger().trace();
		
		DAVResourceHandle resource = null;
		String resourceDisplayName = "";
		
		if (properties == null) {
			
			JrsLog.getLogger().trace("Invalid parameter: properties");
			throw new JrsInternalException ("Invalid parameter: properties");
		}
		
		try {
			 
			Vector props = new Vector();
			Iterator iter = properties.iterator();
			
			while (iter.hasNext()) {
			
				// Every element must be a JrsProperty; the elements are passed on as they are.
				props.add(((JrsProperty)iter.next()));
			}
			
			// determine the resource type and thus create all required DAV Handles for operations.
			if (mResourceType == 2) {
				
				 resource = this.getDavCollectionHandle();

			}else {
				
				resource = this.getDavFileHandle();
			}
			
			resourceDisplayName = resource.getDisplayName();
			// set properties on resource
			resource.setProperties(props, lockTokens);
				
			// return the DAV client
			mContainer.putDavClient(resource.getXDAVClient());
			resource = null;
				
		} catch (DAVException e) {
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			if (e instanceof MultiStatusException) {
				
				throw new JrsMultiStatusException ("Removing properties failed.",
												   ((MultiStatusException)e).getStatusTable(),
										   		   e);
			} else if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 404) {
									
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceNotFoundException("Directory does not exist.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.",e);
						else
							throw new JrsResourceNotFoundException("File does not exist.",e);
					}
				}else if (((WebDAVException)e).getStatusCode() == 423) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceLockedException("Directory '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this directory.",e);
						else
							
							throw new JrsResourceLockedException("Directory locked. Provide a valid lock token to lock this directory.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceLockedException("File '" + resourceDisplayName + "' locked. Provide a valid lock token to lock this file.",e);
						else
							throw new JrsResourceLockedException("File locked. Provide a valid lock token to lock this file.",e);
					}
						
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file",e);
					}
						
				} else			
					throw new JrsInternalException (e.getMessage(), e);
			} else 
				throw new JrsInternalException (e.getMessage(), e);
		
		} finally {
			
			// return the DAV client
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());
		}
	}
	 
	/**
	 * Unlocks all lock tokens contained in the resource handle
	 * @return true, if the resource is a collection or a file
	 * (whether or not it was locked), false if the resource type is unknown
	 * @throws JrsInternalException Internal API error
	 * @throws JrsResourceNotFoundException Requested resource does not exist
	 * @throws JrsResourceLockedException Resource or parent is locked
	 * @throws JrsAncestorLockedException Resource parent is locked
	 * @throws JrsMalformedURLException URL is malformed
	 */
	 public boolean unlock() throws JrsInternalException,
										JrsResourceNotFoundException, 
										JrsResourceLockedException,
										JrsAncestorLockedException,
										JrsMalformedURLException, 
										JrsNotImplementedException,
										JrsAuthorizationRequiredException {
		 
		JrsLog.getLogger().trace();
		DAVResourceHandle resource = null;
		String resourceDisplayName = "";
		
		try {     
			
			// determine the resource type and thus create all required DAV Handles for operations.
			if (mResourceType == 2) {
				
				resource = this.getDavCollectionHandle();
				resourceDisplayName = resource.getDisplayName();
						
			}  else if (mResourceType == 1) {
				
				resource = this.getDavFileHandle();
				resourceDisplayName = resource.getDisplayName();
						
			} else {
				
				// An unknown type returns false before any client is borrowed.
				return false;
			}
			
			// Every lock token the handle reports is released one by one. With no tokens nothing
			// is unlocked and the result is still true.
			Collection locks = resource.getLockTokens();
			Iterator iter = locks.iterator();
			
			if (iter.hasNext()) {
				
				while (iter.hasNext()) {
					
					// If one unlock fails, the tokens after it stay locked and the mapped
					// exception is thrown.
					resource.unlock ((LockToken)iter.next());
				}
				
				// return the DAV client
				if (resource != null)
					mContainer.putDavClient(resource.getXDAVClient());
				resource = null;
				
				return true;
			} else { 
				
				// return the DAV client
				if (resource != null)
					mContainer.putDavClient(resource.getXDAVClient());
				resource = null;
				
				return true;
			}   	
			
		} catch (DAVException e){
			
			// DEBUG	
			JrsLog.getLogger().trace("DAV Exception: " + e.getMessage(), e);
			
			if (e instanceof WebDAVException) {
			
				if (((WebDAVException)e).getStatusCode() == 404) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceNotFoundException("Directory '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceNotFoundException("Directory does not exist.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceNotFoundException("File '" + resourceDisplayName + "' does not exist.",e);
						else
							throw new JrsResourceNotFoundException("File does not exist.",e);
					}
				}else if (((WebDAVException)e).getStatusCode() == 423) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsResourceLockedException("Directory '" + resourceDisplayName + "' does not exist.",e);
						else
							
							throw new JrsResourceLockedException("Directory does not exist.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsResourceLockedException("File '" + resourceDisplayName + "' does not exist.",e);
						else
							throw new JrsResourceLockedException("File does not exist.",e);
					}
				}else if (((WebDAVException)e).getStatusCode() == 401) {
					
					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory '" + resourceDisplayName + "'",e);
						else
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing directory",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file '" + resourceDisplayName + "'",e);
						else
							throw new JrsAuthorizationRequiredException("Authorization required for accessing file",e);
					}
						
				}else if (((WebDAVException)e).getStatusCode() == 405){

					if (mResourceType == 2) {
						
						if (!resourceDisplayName.equals(""))
						
							throw new JrsAncestorLockedException("Directory '" + resourceDisplayName + "' could not be unlocked. An ancestor directory is locked.",e);
						else
							
							throw new JrsAncestorLockedException("Directory could not be unlocked. An ancestor directory is locked.",e); 
						
					}else {
						
						if (!resourceDisplayName.equals(""))
							
							throw new JrsAncestorLockedException("File '" + resourceDisplayName + "' could not be unlocked. An ancestor directory is locked.",e);
						else
							throw new JrsAncestorLockedException("File could not be unlocked. An ancestor directory is locked.",e);
					}
							
				} else			
					throw new JrsInternalException (e.getMessage(), e);
			} else if (e instanceof SystemException) {
					
				// Same message match as in _lock.
				if (((SystemException)e).getWrappedException() instanceof IOException &&
								((SystemException)e).getWrappedException().getMessage().indexOf ("com.sap.sdb.webdav.storage.NotImplementedException") != -1){
						
						throw new JrsNotImplementedException (((SystemException)e).getWrappedException().getMessage(), e);
						
				} else 
						
						throw new JrsInternalException (e.getMessage(), e);					
			} else
				throw new JrsInternalException (e.getMessage(), e);
		
		} finally {
			
			// return the DAV client
			if (resource != null)
				mContainer.putDavClient(resource.getXDAVClient());
		}
	}
	
	/**
	 * Gets the name from a resource url (most right in the url)
	 * @param path Resource path of the resource
	 * @return Name of the resource
	 */
	public static String getRightmostResource (String path) {
		
		JrsLog.getLogger().trace();
		// Both branches compute the same name; they differ only in which length still counts as
		// empty.
		if (path.startsWith("/")) {
			
			// A lone "/" is returned unchanged, and so is an empty string.
			if (path.length() > 1) {
				
				// A trailing slash stays on the name: "/a/b/c/" gives "c/", "/a/b/c" gives "c",
				// and "abc" without any slash gives "abc".
				if (path.endsWith("/"))				
					return path.substring ((path.substring(0, path.length() - 1).lastIndexOf("/") + 1));
				else
					return path.substring (path.lastIndexOf("/") + 1);
			}			
		} else {
			
			if (path.length() > 0) {
			
				if (path.endsWith("/")) 
					return path.substring ((path.substring(0, path.length() - 1).lastIndexOf("/") + 1));
				else
					return path.substring (path.lastIndexOf("/") + 1);
			}
		}
		
		return path;
	}

	/**
	 * Returns true if the resource is locked, otherwise false
	 * @return true if the resource is locked
	 * @throws JrsMalformedURLException 
	 * @throws JrsAuthorizationRequiredException 
	 */
	public boolean isLocked() throws JrsInternalException, DAVException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		
		JrsLog.getLogger().trace();
	 	DAVResourceHandle resource = null;
		
	 	
		// determine the resource type and thus create all required DAV Handles for operations.
		if (mResourceType == 2) {
				
			// Any type other than 2 is checked through a file handle. A DAVException propagates
			// unwrapped here, unlike in the other methods.
			resource = this.getDavCollectionHandle();
						
		}  else {
				
		 	resource = this.getDavFileHandle();
					
		} 
				
	 	boolean locked = resource.isLocked();		
	 	mContainer.putDavClient(resource.getXDAVClient());
	 	
		return locked;
	}
}
