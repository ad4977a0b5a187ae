/*
 * Wraps one server-side collection as a node in the repository tree. It answers capability and
 * attribute queries for the UI and turns the collection's directory listing into child resources,
 * either through a deferred element collector or by reconciling the existing children. It forwards
 * lock, create, rename, copy, move and delete calls to the wrapped collection. Drops run as a
 * RepositoryCopyJob that copies or moves each dropped resource, retrying same-folder copies under
 * "(Copy)" names. The collection listens to its own jobs and turns the finished job's result into
 * a RepositoryDropEvent.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.IJrsDirectoryEntry;
import com.sap.sdb.tools.jrs.api.IJrsFile;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsNameInUseException;
import com.sap.sdb.tools.jrs.api.JrsNotImplementedException;
import com.sap.sdb.tools.jrs.api.JrsResourceExistsException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNoCollectionException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsResourcesEqualException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDropTargetExt;
import com.sap.sdb.tools.resources.repository.IRepositoryGenerellCollection;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.repository.RepositoryResourcesPlugin;
import com.sap.sdb.tools.resources.repository.job.RepositoryCopyJob;
import com.sap.sdb.tools.resources.repository.job.RepositoryCopyJobResult;
import com.sap.sdb.tools.ui.repository.util.RepositoryBaseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.webdav.internal.kernel.LockToken;

/**
*
* Generell Repository Collection.
*
*/
public class RepositoryGenerellCollection extends RepositoryResource implements IRepositoryGenerellCollection, IActionFilter, IResourceDropTargetExt, IJobChangeListener {

	/**
	 * Handle that every listing, lock, create and transfer call goes through. rename replaces it
	 * with the handle the rename call returns. The two listing methods check it for null before
	 * use.
	 */
	protected IJrsCollection mCollection;
	/**
	 * Handed to every child collection the factory creates here, so subcollections carry the same
	 * alias as their parent.
	 */
	protected String mAlias = null;
	/**
	 * Passed to dirByName on each listing. This class only reads it, so its value decides the
	 * listing order for both loadChildren and getChildren.
	 */
	protected boolean mSortDescending = false;
	
	/**
	 * The resource name is taken from the collection descriptor's display name, and a null
	 * collection yields the empty name. The descriptor exceptions that call may raise are passed
	 * straight to the caller.
	 */
	public RepositoryGenerellCollection(String alias, IJrsCollection collection, String repbasepath) throws JrsResourceNotFoundException, JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		super(collection != null ? collection.getDescriptor(false).getDisplayname() : "", collection, repbasepath);
		mCollection = collection;
		mAlias = alias;
	}
	
	/**
	 * resource with given name (can differ from the name of the collection) 
	 * 
	 * @param alias
	 * @param name
	 * @param collection
	 * @param repbasepath
	 * @throws JrsResourceNotFoundException
	 * @throws JrsInternalException
	 * @throws JrsAuthorizationRequiredException
	 */
	public RepositoryGenerellCollection(String alias, String name, IJrsCollection collection, String repbasepath) throws JrsResourceNotFoundException, JrsInternalException, JrsAuthorizationRequiredException{
		super(name, collection, repbasepath);
		mCollection = collection;
		try {
			// Fetches the descriptor once as a check that the collection is reachable. System and
			// malformed-URL failures abort construction as JrsInternalException. An authorization
			// failure is only logged, so the node is still built.
			mCollection.getDescriptor(true);
		} catch (JrsSystemException e) {
			RepLog.getLogger().error("Could not create resource for '" + getPath() + "'.", e);
			throw new JrsInternalException(e.getMessage());
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error("Could not create resource for '" + getPath() + "'.", e);
			throw new JrsInternalException(e.getMessage());
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error("Could not create resource for '" + getPath() + "'.", e);
		}
		mAlias = alias;
	}

	/**
	 * returns complete jrs path of this resource collection as given by the SAPJRS
	 */
	@Override
	public String getInternalPath() {
		RepLog.getLogger().trace();
		// Comes from the wrapped handle, not from the path the superclass keeps, so it reflects
		// any handle swapped in by rename.
		return this.mCollection.getInternalResourceURL();
	}
	
	/**
	 * returns if this collection can be copied
	 */
	@Override
	public boolean canCopy() {
		RepLog.getLogger().trace();
		return true;
	}

	/**
	 * returns if this collection can be cut
	 */
	@Override
	public boolean canCut() {
		RepLog.getLogger().trace();
		return true;
	}
	
	/**
	 * returns if this Collection can be dragged
	 */
	@Override
	public boolean canDrag() {
		RepLog.getLogger().trace();
		return true;
	}
	
	/**
	 * returns if this collection can be moved
	 */
	@Override
	public boolean canMove() {
		RepLog.getLogger().trace();
		// Reports false even though performDrop can still move resources when a drop operation
		// other than 1 arrives.
		return false;
	}
	
	/**
	 * returns if this object can be pasted to
	 */
	@Override
	public boolean canPaste() {
		RepLog.getLogger().trace();
		return true;
	}

	/**
	 * returns if objects of this Collection can be deleted
	 */
	@Override
	public boolean canDelete() {
		RepLog.getLogger().trace();
		return false;
	}	
	
	
	/**
	 * returns if this Collection can be refreshed
	 */	
	@Override
	public boolean canRefresh() {
		RepLog.getLogger().trace();
		return true;
	}	

	/**
	 * Returning true means children are supplied through fetchDeferredChildren below rather than
	 * requested directly.
	 */
	@Override
	public boolean isDeferredChildren(){
		RepLog.getLogger().trace();
		return true;
	}
	
	/**
	 *@return the icon
	 */
	@Override
	public String getIcon() {
		RepLog.getLogger().trace();
		return "res://obj16/folder";
	}
	
	/**
	 * returns the category of this Collection 
	 */
	@Override
	public int getCategory(){
		return 1100;
	}	
	
	/**
	 * Fetch the children deferred for this collection.
	 * 
	 * @param collector
	 * @param monitor
	 */
	public void fetchDeferredChildren(IElementCollector collector,	IProgressMonitor monitor) {
		RepLog.getLogger().trace();
		// Must run before the superclass call. getChildren clears the current children and fills
		// the collector, and the superclass then works from what the collector holds.
		getChildren(collector, monitor);
		// collector contains fetched resources - apply to model for sorted display
		super.fetchDeferredChildren(collector, monitor);
	}

	/**
	 * Fetch the children for this collection.
	 * 
	 */
	public void loadChildren() {
		// Brings the existing child list in line with the server listing without rebuilding
		// children that already match. The first pass adds or replaces a child for each entry, the
		// second pass drops children whose names are gone, and any failure marks the whole
		// container invalid.
		RepLog.getLogger().trace();
		IResource[] resArray;
		if(mCollection != null){
			try {
				// The enumeration can be walked only once, but both passes below need the entries,
				// so they are copied into a Vector first.
				Enumeration entries = mCollection.dirByName(mSortDescending);
				Vector vektor = new Vector();
				while (entries.hasMoreElements()) {
					vektor.add(entries.nextElement());
				}
				// insert new children
				Iterator iter = vektor.iterator();
				while(iter.hasNext()){
					IJrsDirectoryEntry entry = (IJrsDirectoryEntry) iter.next();
					if (entry.isCollection()) {
						// A child is kept only if a child of that name already exists with the
						// expected class. For a directory entry that class is
						// RepositoryCollection; for a file entry it is RepositoryRemoteFile. A
						// child with the same name but another class is deleted before a fresh one
						// from the factory is added.
						if (!(getChild( entry.getCollectionHandle().getName()) instanceof RepositoryCollection)){
							if(getChild( entry.getCollectionHandle().getName()) != null){
								getChild( entry.getCollectionHandle().getName()).delete();
							}
							addChild( RepositoryResourceFactory.createCollection( mAlias, entry.getCollectionHandle(), mRepositoryBasePath ) );
						}
					} else {
						if (!(getChild( entry.getFileHandle().getName()) instanceof RepositoryRemoteFile)){
							if(getChild( entry.getFileHandle().getName()) != null){
								getChild( entry.getFileHandle().getName()).delete();
							}
							addChild( RepositoryResourceFactory.createFile( entry.getFileHandle(), mRepositoryBasePath ) );
						}
					}
				}
				// delete old children
				resArray = getChildren();
				Vector toDelete = new Vector();
				for(int i = 0; i<resArray.length; i++){
					IResource res = resArray[i];
					if(res instanceof RepositoryGenerellCollection){
						Iterator iterator = vektor.iterator();
						boolean stillexists = false;
						while(iterator.hasNext()){
							IJrsDirectoryEntry entry = (IJrsDirectoryEntry) iterator.next();
							if (entry.isCollection()) {
								if(entry.getCollectionHandle().getName().equals(res.getName())){
									stillexists = true;
									break;
								}
							} else {
								if(entry.getFileHandle().getName().equals(res.getName())){
									stillexists = true;
									// The name now belongs to a file on the server while the node
									// is a collection. The node is swapped for a file node at once
									// and is not queued for deletion.
									res.delete();
									addChild( RepositoryResourceFactory.createFile( entry.getFileHandle(), mRepositoryBasePath ));
									break;
								}
							}
						}
						// For example, a child "old" with no entry of that name in the listing is
						// queued here. Removals are applied only after the whole scan has
						// finished.
						if(!stillexists){
							toDelete.add(res);
						}
					} else if(res instanceof RepositoryRemoteFile){
						Iterator iterator = vektor.iterator();
						boolean stillexists = false;
						while(iterator.hasNext()){
							IJrsDirectoryEntry entry = (IJrsDirectoryEntry) iterator.next();
							if (entry.isCollection()) {
								if(entry.getCollectionHandle().getName().equals(res.getName())){
									stillexists = true;
									res.delete();
									addChild( RepositoryResourceFactory.createCollection( mAlias, entry.getCollectionHandle(), mRepositoryBasePath ));
									break;
								}
							} else {
								if(entry.getFileHandle().getName().equals(res.getName())){
									stillexists = true;
									break;
								}
							}
						}
						if(!stillexists){
							toDelete.add(res);
						}
					}
				}
				iter = toDelete.iterator();
				while(iter.hasNext()){
					IResource res = (IResource) iter.next();
					res.delete();
				}
			} catch (Exception e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e , "URL: "+mCollection.getInternalResourceURL());
				// The invalid flag and the cause are set on the descriptor returned by getCopy,
				// not on getContainerDescriptor itself.
				IJrsContainerDescriptor conDesc = getContainerDescriptor().getCopy();
				conDesc.setValid(false);
				conDesc.setInvalidationCause(e);
				try {
					IRepositoryWebdavContainer conInvalid = RepositoryResourceFactory.createWebdavContainerInValid(
							conDesc, getRepositoryBasePath()
						);
					// The invalid container is added to the root's parent before the root is
					// deleted. The failure therefore replaces the whole container root, not just
					// this collection.
					getWebdavContainerRootResource().getParent().addChild(conInvalid);
					getWebdavContainerRootResource().delete();
				} catch (Exception ex) {
					RepLog.getLogger().error("Could not create 'invalid container' for '" + getPath() + "'.", ex , "URL: "+mCollection.getInternalResourceURL());
				}
			}
		}
	}

	/**
	 * returns the Headers of the Repository property view
	 */
	@Override
	public String[] getDetailsHeaders(){
		RepLog.getLogger().trace();
		return DETAIL_HEADER;
	}
	
	/**
	 * returns the Properties of the Repository property view
	 */
	@Override
	public String getDetailsValue(int columnIndex) {
		// Column 0 is the name, column 1 the content length, column 2 the fixed type text and
		// column 3 the last-modified time. Any other index yields the empty string. Repository
		// failures are logged and shown as a fixed error text instead of being thrown to the view.
		RepLog.getLogger().trace();
		Hashtable properties;
		try {
			switch (columnIndex){
				case 0:
					return getName();
				case 1:
					properties = getProperties();
					// The table is keyed by IJrsPropertyName objects, so the keys are scanned and
					// matched by qualifier and local part. For example, the key with qualifier
					// "DAV:" and local part "getcontentlength" returns its value. With no such key
					// the column is empty.
					Enumeration propNames = properties.keys();
					while (propNames.hasMoreElements()) {
						IJrsPropertyName propName = (IJrsPropertyName) propNames.nextElement();
						if(propName.getQualifier().equals("DAV:") && propName.getLocalPart().equals("getcontentlength")){
							return ((String) properties.get(propName));
						}
					}
					return "";
				case 2:
					return "Directory";
				case 3:
					try {
						// A missing modification date gives an empty cell. Only getProperties can
						// reach the outer not-found handler.
						return mCollection.getDescriptor(false).getLastModified().toString();
					} catch (JrsResourceNotFoundException e) {
						// no modification date available
					}
					return "";
			}
			return "";
		} catch (JrsSystemException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. ("+e.getMessage()+")", e);
			return "Error retrieving Property";	
		} catch (JrsInternalException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. ("+e.getMessage()+")", e);
			return "Error retrieving Property";	
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. ("+e.getMessage()+")", e);
			return "Error retrieving Property";	
		} catch (JrsResourceNotFoundException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. ("+e.getMessage()+")", e);
			return "Error retrieving Property";	
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger().error("Retrieving of general Properties for '" + getPath() + "' failed. ("+e.getMessage()+")", e);
			return "Error retrieving Property";	
		}
	}
	
	/**
	 * returns the name of the underlying collection
	 */
	@Override
	public String getDisplayName() throws JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		// Returns the collection's own name, which can differ from the name the second constructor
		// gave the node.
		return mCollection.getName();	
	}
	
	/**
	 * Adds the children of this collection to the collector.
	 */
	private void getChildren(IElementCollector collector, IProgressMonitor monitor) {
		// Unlike loadChildren, this path throws away all current children and creates a new
		// resource for every entry. It is the path used by fetchDeferredChildren.
		RepLog.getLogger().trace();
		if(mCollection != null){
			try {
				// The listing is requested before removeAllChildren. A dirByName failure therefore
				// jumps to the handler with the old children still in place.
				Enumeration entries = mCollection.dirByName(mSortDescending);
				// clean up children before adding
				removeAllChildren();
				while (entries.hasMoreElements()) {
					IJrsDirectoryEntry entry = (IJrsDirectoryEntry) entries.nextElement();
					if (entry.isCollection()) {
						collector.add(RepositoryResourceFactory.createCollection(mAlias, entry.getCollectionHandle(), mRepositoryBasePath), monitor);
					} else {
						collector.add(RepositoryResourceFactory.createFile(entry.getFileHandle(), mRepositoryBasePath), monitor);
					}
				}
				// Called on success and again at the end of the error path, so the collector is
				// completed either way once mCollection is non-null.
				collector.done();
			} catch (Exception e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e , "URL: "+mCollection.getInternalResourceURL());
				// create invalid container
				IJrsContainerDescriptor conDesc = getContainerDescriptor().getCopy();
				conDesc.setValid(false);
				conDesc.setInvalidationCause(e);
				try {
					IRepositoryWebdavContainer conInvalid = RepositoryResourceFactory.createWebdavContainerInValid(
							conDesc, getRepositoryBasePath()
						);
					// Same replacement as in loadChildren: the invalid container goes under the
					// root's parent, and then the root is deleted.
					getWebdavContainerRootResource().getParent().addChild(conInvalid);
					getWebdavContainerRootResource().delete();
				} catch (Exception ex) {
					RepLog.getLogger().error("Could not create 'invalid container' for '" + getPath() + "'.", e , "URL: "+mCollection.getInternalResourceURL());
				}
				collector.done();
			}
		}
	}

	public boolean performDrop(int operation, IResource[] toDrop) {
		// A plain drop never overwrites existing targets.
		return this.performDrop(operation, toDrop, false);
	}

	/**
	 * Always returns false. The transfer runs asynchronously, and its outcome arrives later
	 * through done. A null or empty array schedules nothing.
	 */
	public boolean performDrop(int operation, IResource[] toDrop, boolean overwrite) {
		if((toDrop != null)&&(toDrop.length >0)){
			// The job name is built from the first dropped resource only. For example, dropping
			// /a/x.txt on /b with operation 1 gives "Copy /a/x.txt to /b", and any other operation
			// gives "Move /a/x.txt to /b".
			String jobName = toDrop[0].getPath()+ " to "+this.getPath();
			if(operation == 1){
				jobName = "Copy "+jobName;
			} else {
				jobName = "Move "+jobName;
			}
			String alias = RepositoryBaseUtil.getAliasFromURI(RepositoryBaseUtil.clipPath(this));
			performActionAsync(operation, alias, jobName, overwrite, toDrop, this);
		}
		return false;
	}

	public boolean validateDrop(int operation, IResource[] toDrop) {
		try {
			// A drop is accepted only while this collection is not locked. A failure in the lock
			// query refuses the drop.
			return !this.isLocked();
		} catch (Exception e) {
			RepLog.getLogger().error("Severe internal error while performing paste action.", e);
			return false;
		}
	}

	/**
	 * Test the given Collection by the given testCase.
	 * 
	 * @return true if the test whereby passed.
	 */
	@Override
	public boolean testAttribute(Object target, String name, String value) {
		// Only the lock attribute is answered; every other attribute name returns false. Value
		// "true" passes when the collection is locked and getLockTokens is non-empty, and value
		// "false" passes when it is not locked. If the lock query throws, the test passes anyway.
		RepLog.getLogger().trace();
		if(name.equals("com.sap.sdb.tools.ui.repository.ResourceIsLocked")){
			try {
				if(mCollection.isLocked() && value.equals("true")&& !mCollection.getLockTokens().isEmpty()){
					return true;
				} else if(!mCollection.isLocked() && value.equals("false")){
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				RepLog.getLogger().error("Could not test attribute for '" + getPath() + "'.", e);
				return true;
			}
		}
		return false;
	}	

	/**
	 * Delete a collection
	 */
	public void deleteCollection() throws JrsResourceLockedException, JrsResourceNotFoundException, JrsInternalException, JrsAncestorLockedException, JrsMalformedURLException, JrsMultiStatusException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		// Deletes on the server only. The tree node stays until the next listing or an explicit
		// delete of the node.
		mCollection.delete(null);
	}

	/**
	 * Creates a new folder in this RepositoryCollection and returns it as
	 * a IJrsCollection object.
	 * 
	 * @param name the name of the new collection
	 * @return IJrsCollection object of the created resource
	 */
	public IJrsCollection createNewFolder(String name) throws JrsResourceNotFoundException, JrsNameInUseException, JrsContainerNotFoundException, JrsInternalException, JrsResourceLockedException, JrsMissingParentException, JrsAncestorLockedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		// Creates the directory on the server and returns its handle without adding a child node.
		// The new folder shows up at the next listing.
		IJrsCollection newcol = mCollection.createDirectory(name, null);
		return newcol;
	}

	/**
	 * Creates a new file over the interface of the IJrsCollection. 
	 * A Stream for this file handling is not returned though.
	 * 
	 * @param name the name of the new file
	 * @return the created file
 	 * @throws JrsResourceNotFoundException
	 * @throws JrsInternalException
	 * @throws JrsAncestorLockedException
	 * @throws JrsMalformedURLException
	 * @throws JrsSystemException
	 */
	public IJrsFile createNewFile(String name) throws JrsInternalException, JrsResourceNotFoundException, JrsAncestorLockedException, JrsSystemException, JrsMalformedURLException{
		RepLog.getLogger().trace();
		// As with createNewFolder, no child node is added here.
		IJrsFile newfile = mCollection.createFile(name);
		return newfile;
	}
	
	/**
	 * locks this Collection
	 * 
	 * @param owner
	 * @return the accessToken
	 */
	public String lock(String owner) throws JrsInternalException, JrsResourceNotFoundException, JrsResourceLockedException, JrsAncestorLockedException, JrsMalformedURLException, JrsNotImplementedException, JrsMultiStatusException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		// Locks the whole tree. A null return means the call left no lock tokens.
		mCollection.lockTree(owner);
		Collection lockob = mCollection.getLockTokens();
		if(lockob.isEmpty()){
			return null;
		} else {
			try {
				String restype = mCollection.getDescriptor(true).getResourceType();
				// WebDAV lets a lock create a lock-null resource on a path that does not exist. In
				// that case the lock is released again and the call fails as not found, instead of
				// returning a token.
				if(restype.equals("nullresource")){
					mCollection.unlock();
					throw new JrsResourceNotFoundException("Directory '"+mCollection.getName()+"' does not exist.");
				}
			} catch (JrsSystemException e) {
				RepLog.getLogger().error("Could not lock '" + getPath() + "'.", e);
				// The lock just taken is released before the descriptor failure is rethrown, so a
				// failed call leaves no lock behind.
				mCollection.unlock();
				throw new JrsInternalException(e.getMessage());
			}
		}
		Iterator iter = lockob.iterator();
		// Returns the first token in the collection's iteration order. The loop body never runs a
		// second time.
		while(iter.hasNext()){
			LockToken lock = (LockToken) iter.next();
			return lock.getToken();
		}
		return null;
	}
	
	/**
	 * unlocks this Collection
	 * 
	 * @param owner
	 */
	public void unlock(String owner) throws JrsInternalException, JrsResourceNotFoundException, JrsResourceLockedException, JrsAncestorLockedException, JrsMalformedURLException, JrsNotImplementedException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		// Calls mCollection.unlock once if at least one lock token is present and does nothing
		// when the list is empty. The owner argument is not used in the call.
		Iterator iter = mCollection.getLockTokens().iterator();
		while(iter.hasNext()){
			LockToken lo = (LockToken) iter.next();
			mCollection.unlock();
			break;
		}
	}
	
	/**
	 * renames this collection
	 * 
	 * @param alias
	 * @param targeturl
	 */
	public void rename(String alias, String targeturl) throws JrsResourceExistsException, JrsResourceLockedException, JrsResourcesEqualException, JrsAncestorLockedException, JrsResourceNotFoundException, JrsContainerNotFoundException, JrsMissingParentException, JrsMultiStatusException, JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		// Later calls must go to the handle the rename returns, so the field is replaced before
		// the descriptor is fetched again.
		mCollection = (IJrsCollection) mCollection.rename(alias, targeturl, false, null, null);
		mCollection.getDescriptor(true);
	}

	/**
	 * copies this collection to the given collection
	 * 
	 * @param target
	 * @param overwrite
	 */
	public void copy(RepositoryGenerellCollection target, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException, JrsResourceNotFoundException, JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		// Depth "infinity" copies the collection with all its descendants. The source descriptor
		// is fetched again afterwards.
		this.mCollection.copy(target.mCollection, overwrite, "infinity", null);
		mCollection.getDescriptor(true);
	}

   /**
	* copies this collection to the given target url
	* 
	* @param alias
	* @param targeturl
	* @param overwrite
	*/
	public void copy(String alias, String targeturl, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException, JrsResourceNotFoundException, JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		this.mCollection.copy(alias, targeturl, overwrite, "infinity", null);
		mCollection.getDescriptor(true);
	}
	
	/**
	 * moves this collection to the given collection
	 * 
	 * @param target
	 * @param overwrite
	 */
	public void move(RepositoryGenerellCollection target, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException, JrsResourceNotFoundException, JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		// Unlike copy, no descriptor is fetched again after the move.
		mCollection.move(target.mCollection, overwrite, null, null);
	}
	
   /**
	* moves this collection to the given target url
	* 
	* @param alias
	* @param targeturl
	* @param overwrite
	*/
	public void move(String alias, String targeturl, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException, JrsResourceNotFoundException, JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException{
		RepLog.getLogger().trace();
		mCollection.move(alias, targeturl, overwrite, null, null);
	}
	
////////////////////////////////////////// JOBS

	/**
	 * Perform action asynchron (in job).
	 * 
	 * @param action copy (1) or move (2)
	 * @param alias 
	 * @param jobName job name
	 * @param overwrite overwrite
	 * @param resources resources to work with
	 * @param resourcetarget where to put the resources
	 */
	private void performActionAsync(final int action, final String alias, String jobName, final boolean overwrite, final IResource[] resources, final RepositoryGenerellCollection resourcetarget) {
		RepLog.getLogger().trace();
		// The job body records, for each dropped resource, either the resource created at the
		// target or the failure with its exception. It then hands both lists to the job result.
		RepositoryCopyJob job = new RepositoryCopyJob(action, alias, resources, resourcetarget, overwrite, jobName){
			@Override
			protected void run(int action, String alias, IResource[] resources, RepositoryResource resourcetarget, boolean overwrite) throws Exception {
				RepLog.getLogger().trace();
				// Built from the first resource's name. In the same-folder branch this URL is used
				// unchanged while count is still 0.
				String copytargetUrl = RepositoryBaseUtil.getPathFromURI(RepositoryBaseUtil.buildResourceUri(RepositoryBaseUtil.clipPath(resourcetarget), resources[0].getName()));
				// Shared by all resources in the loop and never reset. After one renamed copy,
				// later same-folder copies start from the count already reached.
				int count = 0;
				boolean failed = true;
				RepositoryResource[] resultOk = null;
				RepositoryResource[] resultFailed = null;
				Throwable[] exceptions = null;
				
				// temp results
				ArrayList tempResultOk = new ArrayList();
				ArrayList tempResultFailed = new ArrayList();
				ArrayList tempResultFailedExceptions = new ArrayList();
				
				if(resources.length>0){
					for(int i = 0; i < resources.length; i++ ){
						try {
							// Only a copy (action 1) into the resource's own parent takes the
							// renaming path. Moves, and copies anywhere else, use the regular
							// branch.
							if(resourcetarget.getPath().equals(resources[i].getParent().getPath()) && action == 1){
								// handle copy in same folder
								failed = true;
								// Repeats until the copy succeeds. Only "resources equal" and
								// "resource exists" failures lead to another attempt with the next
								// name; any other exception leaves the loop and is recorded as a
								// failure.
								while(failed){
									try {
										String[] splitName = RepositoryBaseUtil.splitResourceName(resources[i].getName());
										String copyName = resources[i].getName();
										// With splitName parts p0 and p1, count 1 gives p0 + "
										// (Copy)" + p1 and count 3 gives p0 + " (Copy 3)" + p1. At
										// count 0 the resource's own name is tried.
										if(count > 1){
											copyName = splitName[0]+ " (Copy "+count+")"+splitName[1];
											copytargetUrl = RepositoryBaseUtil.getPathFromURI(RepositoryBaseUtil.buildResourceUri(RepositoryBaseUtil.clipPath(resourcetarget), copyName));
										} else if(count == 1){
											copyName = splitName[0]+ " (Copy)"+splitName[1];
											copytargetUrl = RepositoryBaseUtil.getPathFromURI(RepositoryBaseUtil.buildResourceUri(RepositoryBaseUtil.clipPath(resourcetarget), copyName));
										}
										if(resources[i] instanceof RepositoryGenerellCollection){
											if(action == 1){
												((RepositoryGenerellCollection) resources[i]).copy(alias, copytargetUrl, overwrite);
											} else if(action == 2){
												((RepositoryGenerellCollection) resources[i]).move(alias, copytargetUrl, overwrite);
											}
										} else if(resources[i] instanceof RepositoryFile){
											if(action == 1){
												((RepositoryFile) resources[i]).copy(alias, copytargetUrl, overwrite);
											} else if(action == 2){
												((RepositoryFile) resources[i]).move(alias, copytargetUrl, overwrite);
											}
										}
										// add result ok
										try{
											// The target node is first built as a collection. If
											// the server reports that the path is no collection,
											// it is built as a file instead.
											tempResultOk.add(RepositoryBaseUtil.createRepositoryCollection(resourcetarget.getContainerDescriptor().getAlias(), RepositoryBaseUtil.buildResourceUri(RepositoryBaseUtil.clipPath(resourcetarget), copyName), resourcetarget.getRepositoryBasePath()));
										} catch (JrsResourceNoCollectionException e){
											tempResultOk.add(RepositoryBaseUtil.createRepositoryFile(resourcetarget.getContainerDescriptor().getAlias(), RepositoryBaseUtil.buildResourceUri(RepositoryBaseUtil.clipPath(resourcetarget), copyName), resourcetarget.getRepositoryBasePath()));
										}
										failed = false;
									} catch (JrsResourcesEqualException e) {
										failed = true;
										count ++;
									} catch (JrsResourceExistsException e) {
										failed = true;
										count ++;
									}
								}
							} else {
								// handle copy and move outside (regular)
								String targetUrl = RepositoryBaseUtil.getPathFromURI(RepositoryBaseUtil.buildResourceUri(RepositoryBaseUtil.clipPath(resourcetarget), resources[i].getName()));
								if(resources[i] instanceof RepositoryGenerellCollection){
									// handle Collection
									if(action == 1){
										((RepositoryGenerellCollection) resources[i]).copy(alias, targetUrl, overwrite);
									} else if(action == 2){
										((RepositoryGenerellCollection) resources[i]).move(alias, targetUrl, overwrite);
									}
								} else if(resources[i] instanceof RepositoryFile){
									// handle file
									if(action == 1){
										((RepositoryFile) resources[i]).copy(alias, targetUrl, overwrite);
									} else if(action == 2){
										((RepositoryFile) resources[i]).move(alias, targetUrl, overwrite);
									}
								}
								// add result ok
								try{
									tempResultOk.add(RepositoryBaseUtil.createRepositoryCollection(resourcetarget.getContainerDescriptor().getAlias(), RepositoryBaseUtil.buildResourceUri(resourcetarget.getPath(), resources[i].getName()), resourcetarget.getRepositoryBasePath()));														
								} catch (JrsResourceNoCollectionException e){
									tempResultOk.add(RepositoryBaseUtil.createRepositoryFile(resourcetarget.getContainerDescriptor().getAlias(), RepositoryBaseUtil.buildResourceUri(resourcetarget.getPath(), resources[i].getName()), resourcetarget.getRepositoryBasePath()));														
								}
							}
						} catch (Exception e){
							// add failed to results
							tempResultFailed.add(resources[i]);
							tempResultFailedExceptions.add(e);
						}
					}
				}
				
				resultOk = (RepositoryResource[]) tempResultOk.toArray(new RepositoryResource[tempResultOk.size()]) ;
				resultFailed = (RepositoryResource[]) tempResultFailed.toArray(new RepositoryResource[tempResultFailed.size()]);
				exceptions = (Throwable[]) tempResultFailedExceptions.toArray(new Throwable[tempResultFailedExceptions.size()]);
				// The job is finished through done with a RepositoryCopyJobResult. That status is
				// what the listener's done(IJobChangeEvent) receives through event.getResult().
				this.setResult(resultOk, resultFailed, exceptions);
				this.done(new RepositoryCopyJobResult(action, resources, resourcetarget, resultOk, resultFailed, exceptions, overwrite));
			}
		};
		// The listener is added before schedule, so no state change of the job can be missed.
		job.addJobChangeListener(this);
		job.schedule();
	}

	/**
	 * Job finished -> raise a DropEvent
	 */
	public void done(IJobChangeEvent event) {
		RepLog.getLogger().trace();
		IStatus wrappedresult = event.getResult();
		// Any other job result is ignored, so only results of copy jobs raise a drop event.
		if(wrappedresult instanceof RepositoryCopyJobResult){
			RepositoryCopyJobResult result = (RepositoryCopyJobResult) wrappedresult;
			RepositoryResourcesPlugin.raiseEvent(new RepositoryDropEvent(result.getResourcesTarget(), result, 1));
		}
	}

	/**
	 * Job is running
	 */
	public void running(IJobChangeEvent event) {
		// This callback and the remaining listener callbacks below only trace. Only done reacts to
		// the job.
		RepLog.getLogger().trace();
	}

	/**
	 * Job scheduled
	 */
	public void scheduled(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	/**
	 * Job sleeping
	 */
	public void sleeping(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	/**
	 * Job aboutToRun
	 */
	public void aboutToRun(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}

	/**
	 * Job awake
	 */
	public void awake(IJobChangeEvent event) {
		RepLog.getLogger().trace();
	}
}
