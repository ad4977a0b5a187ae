/*
 * Presents one repository collection as a tree node with a details table, a property page,
 * children, and copy and move operations, all backed by the IJrsCollection in mCollection.
 * Children are loaded in two ways. loadChildren reconciles the existing child list in place
 * against a fresh directory listing. fetchDeferredChildren clears the children and streams newly
 * built ones to a progress collector. Each child collection is created with this node's alias and
 * base path, so a whole subtree shares them. Repository failures while loading children or filling
 * the details table are logged and swallowed, while the constructors and the copy and move methods
 * pass them to the caller.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.IJrsCollection;
import com.sap.sdb.tools.jrs.api.IJrsDirectoryEntry;
import com.sap.sdb.tools.jrs.api.IJrsPropertyName;
import com.sap.sdb.tools.jrs.api.JrsAncestorLockedException;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsContainerNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsMissingParentException;
import com.sap.sdb.tools.jrs.api.JrsMultiStatusException;
import com.sap.sdb.tools.jrs.api.JrsNotImplementedException;
import com.sap.sdb.tools.jrs.api.JrsResourceExistsException;
import com.sap.sdb.tools.jrs.api.JrsResourceLockedException;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsResourcesEqualException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalCollection;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class RepositoryLocalCollection extends RepositoryGenerellCollection implements
		IRepositoryLocalCollection, IActionFilter {

	/**
	 * Backing repository collection. loadChildren and getChildren do nothing while it is null.
	 */
	protected IJrsCollection mCollection;
	/**
	 * Alias passed unchanged to every child collection the loaders create.
	 */
	protected String mAlias = null;
	/**
	 * Sort direction handed to dirByName, so it fixes the order in which children are created and
	 * added. Nothing in this class changes it from false.
	 */
	protected boolean mSortDescending = false;

	// ------------------------------------------------------------------------------------------------------------------------
	public RepositoryLocalCollection(String alias, IJrsCollection collection, String repbasepath)
			throws JrsResourceNotFoundException, JrsInternalException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		// The label is the collection's display name, read through getDescriptor(false). Its
		// exceptions propagate unchanged to the caller.
		super(collection.getDescriptor(false).getDisplayname(), collection, repbasepath);
		mCollection = collection;
		mAlias = alias;
	}

	// ------------------------------------------------------------------------------------------------------------------------
	public RepositoryLocalCollection(String alias, String name, IJrsCollection collection, String repbasepath)
			throws JrsResourceNotFoundException, JrsInternalException, JrsAuthorizationRequiredException {
		super(alias, name, collection, repbasepath);
		mCollection = collection;
		try {
			// Reads the descriptor with true and discards the result. The two exceptions caught
			// below are not in this constructor's throws clause, so each is logged and rethrown as
			// JrsInternalException carrying only its message.
			collection.getDescriptor(true);
		} catch (JrsSystemException e) {
			RepLog.getLogger()
					.error("Could not create resource for '" + collection.getInternalResourceURL() + "'.", e);
			throw new JrsInternalException(e.getMessage());
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger()
					.error("Could not create resource for '" + collection.getInternalResourceURL() + "'.", e);
			throw new JrsInternalException(e.getMessage());
		}
		mAlias = alias;
	}

	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		RepLog.getLogger().trace();
		this.getChildren(collector, monitor);
		// The broadcast runs after getChildren has returned, whether the listing succeeded or was
		// logged as failed.
		this.getWorkspace().broadcastResourceEvent(this, 8);
	}

	@Override
	public String[] getDetailsHeaders() {
		RepLog.getLogger().trace();
		return DETAIL_HEADER_LOCAL;
	}

	@Override
	public String getDetailsValue(int columnIndex) {
		RepLog.getLogger().trace();
		try {
			// Columns 0 to 4 give the name, the content length, the fixed type text, the
			// last-modified time and the location. Any other index falls through to the empty
			// string at the end of the method.
			switch (columnIndex) {
			case 0: {
				return getName();
			}
			case 1: {
				java.util.Hashtable props = this.getProperties();
				// Scans the property keys for DAV: getcontentlength and returns its value cast to
				// String. A collection without that property shows an empty cell.
				java.util.Enumeration it = props.keys();
				while (it.hasMoreElements()) {
					IJrsPropertyName prop = (IJrsPropertyName) it.nextElement();
					if (prop.getQualifier().equals("DAV:")) {
						if (prop.getLocalPart().equals("getcontentlength")) {
							return (String) props.get(prop);
						}
					}
				}
				return "";
			}
			case 2: {
				return "Directory";
			}
			case 3: {
				try {
					// If the resource is no longer found, the cell is left empty instead of
					// showing the error text used below.
					return mCollection.getDescriptor(false).getLastModified().toString();
				} catch (JrsResourceNotFoundException e) {
					return "";
				}
			}
			case 4: {
				// file based containers show the physical path below the container root
				if (getContainerDescriptor().getBaseUrl().startsWith("file://file")) {
					String physicalLocation = getContainerDescriptor().getRootPath();
					// Keeps the part of the URL after the root collection's URL, starting one
					// character early so the separating slash survives. For example, with root URL
					// "x/root/" (7 characters) and collection URL "x/root/a/b/", substring(6)
					// gives "/a/b/", which is appended to the root path.
					physicalLocation += mCollection.getInternalResourceURL().substring(
							getContainerDescriptor().getRootCollection().getInternalResourceURL().length() - 1);
					return physicalLocation;
				} else {
					return getPath();
				}
			}
			default:
				break;
			}
		} catch (JrsSystemException e) {
			RepLog.getLogger()
					.error("Retrieving of general Properties for '" + this.getPath() + "' failed. ("
							+ e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsInternalException e) {
			RepLog.getLogger()
					.error("Retrieving of general Properties for '" + this.getPath() + "' failed. ("
							+ e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsMalformedURLException e) {
			RepLog.getLogger()
					.error("Retrieving of general Properties for '" + this.getPath() + "' failed. ("
							+ e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsResourceNotFoundException e) {
			RepLog.getLogger()
					.error("Retrieving of general Properties for '" + this.getPath() + "' failed. ("
							+ e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsAuthorizationRequiredException e) {
			RepLog.getLogger()
					.error("Retrieving of general Properties for '" + this.getPath() + "' failed. ("
							+ e.getMessage() + ")", e);
			return "Error retrieving Property";
		} catch (JrsContainerCreationFailedException e) {
			RepLog.getLogger()
					.error("Retrieving of general Properties for '" + this.getPath() + "' failed. ("
							+ e.getMessage() + ")", e);
			return "Error retrieving Property";
		}
		return "";
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptorsLocal;
	}

	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean canDelete() {
		RepLog.getLogger().trace();
		// Deletion is offered for every local collection, without asking the repository first.
		return true;
	}

	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public void loadChildren() {
		RepLog.getLogger().trace();
		if (mCollection != null) {
			try {
				// The listing is copied into a Vector because an Enumeration can be walked only
				// once, and the second pass below walks all entries again for each existing child.
				Enumeration entries = mCollection.dirByName(mSortDescending);
				Vector vector = new Vector();
				while (entries.hasMoreElements()) {
					vector.add(entries.nextElement());
				}
				Iterator iter = vector.iterator();
				while (iter.hasNext()) {
					IJrsDirectoryEntry entry = (IJrsDirectoryEntry) iter.next();
					if (entry.isCollection()) {
						// A child is added only when no child has that name or the existing one is
						// of another type. A child that already has the right type is kept as the
						// same object with its state. A same-named child of another type is
						// deleted before the new one is added.
						if (!(getChild(entry.getCollectionHandle().getName()) instanceof RepositoryLocalCollection)) {
							if (this.getChild(entry.getCollectionHandle().getName()) != null) {
								this.getChild(entry.getCollectionHandle().getName()).delete();
							}
							this.addChild(RepositoryResourceFactory.createLocalCollection(mAlias,
									entry.getCollectionHandle(), mRepositoryBasePath));
						}
					} else {
						// Files follow the same rule: an existing RepositoryLocalFile with this
						// name is kept, and anything else with this name is replaced by a fresh
						// file node.
						if (!(getChild(entry.getFileHandle().getName()) instanceof RepositoryLocalFile)) {
							if (this.getChild(entry.getFileHandle().getName()) != null) {
								this.getChild(entry.getFileHandle().getName()).delete();
							}
							this.addChild(RepositoryResourceFactory.createLocalFile(entry.getFileHandle(), mRepositoryBasePath));
						}
					}
				}
				// replace children whose type changed and drop those no longer in the directory
				IResource[] resources = this.getChildren();
				// Removals are collected and carried out after the loop over the snapshot taken
				// just above, while type changes are swapped immediately. Children of any class
				// other than the two local types are left untouched by this pass.
				Vector resourcesToDelete = new Vector();
				for (int i = 0; i < resources.length; i++) {
					IResource resource = resources[i];
					// For a collection child, the first listing entry with the same name decides
					// its fate. A collection entry keeps it, a file entry replaces it with a file
					// node, and no match marks it for deletion. For example, if the listing holds
					// only file "a" and child "a" is a collection, the child is deleted and a file
					// node "a" is added.
					if (resource instanceof RepositoryLocalCollection) {
						iter = vector.iterator();
						boolean found = false;
						while (iter.hasNext()) {
							IJrsDirectoryEntry entry = (IJrsDirectoryEntry) iter.next();
							if (entry.isCollection()) {
								if (entry.getCollectionHandle().getName().equals(resource.getName())) {
									found = true;
									break;
								}
							} else {
								if (entry.getFileHandle().getName().equals(resource.getName())) {
									found = true;
									resource.delete();
									this.addChild(RepositoryResourceFactory.createLocalFile(entry.getFileHandle(), mRepositoryBasePath));
									break;
								}
							}
						}
						if (!found) {
							resourcesToDelete.add(resource);
						}
					} else {
						// File children are the mirror case: a same-named collection entry swaps
						// in a collection node, and a same-named file entry keeps the child.
						if (resource instanceof RepositoryLocalFile) {
							iter = vector.iterator();
							boolean found = false;
							while (iter.hasNext()) {
								IJrsDirectoryEntry entry = (IJrsDirectoryEntry) iter.next();
								if (entry.isCollection()) {
									if (entry.getCollectionHandle().getName().equals(resource.getName())) {
										found = true;
										resource.delete();
										this.addChild(RepositoryResourceFactory.createLocalCollection(mAlias,
												entry.getCollectionHandle(), mRepositoryBasePath));
										break;
									}
								} else {
									if (entry.getFileHandle().getName().equals(resource.getName())) {
										found = true;
										break;
									}
								}
							}
							if (!found) {
								resourcesToDelete.add(resource);
							}
						}
					}
				}
				iter = resourcesToDelete.iterator();
				while (iter.hasNext()) {
					IResource resource = (IResource) iter.next();
					resource.delete();
				}
			} catch (JrsResourceNotFoundException e) {
				// Errors are only logged here. Any child changes made before the failure stay in
				// place.
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
			} catch (JrsInternalException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
			} catch (JrsSystemException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
			} catch (JrsMalformedURLException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
			} catch (JrsAuthorizationRequiredException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
			}
		}
	}

	/**
	 * Unlike loadChildren, this rebuilds the children from scratch and hands the new nodes to the
	 * collector instead of calling addChild.
	 */
	private void getChildren(IElementCollector collector, IProgressMonitor monitor) {
		RepLog.getLogger().trace();
		if (mCollection != null) {
			try {
				Enumeration entries = mCollection.dirByName(mSortDescending);
				// This runs only after dirByName has succeeded, so a failed listing leaves the old
				// children in place.
				this.removeAllChildren();
				while (entries.hasMoreElements()) {
					IJrsDirectoryEntry entry = (IJrsDirectoryEntry) entries.nextElement();
					if (entry.isCollection()) {
						collector.add(RepositoryResourceFactory.createLocalCollection(mAlias, entry
								.getCollectionHandle(), mRepositoryBasePath), monitor);
					} else {
						collector.add(RepositoryResourceFactory.createLocalFile(entry.getFileHandle(), mRepositoryBasePath), monitor);
					}
				}
				// Each catch below also calls done(), so the collector is finished whether the
				// listing succeeds or fails with one of these exceptions.
				collector.done();
			} catch (JrsResourceNotFoundException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
				collector.done();
			} catch (JrsInternalException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
				collector.done();
			} catch (JrsSystemException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
				collector.done();
			} catch (JrsMalformedURLException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
				collector.done();
			} catch (JrsAuthorizationRequiredException e) {
				RepLog.getLogger().error("Could not retrieve children for '" + this.getPath() + "'.", e);
				collector.done();
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public String lock(String owner) throws JrsInternalException, JrsResourceNotFoundException, JrsResourceLockedException,
			JrsAncestorLockedException, JrsMalformedURLException, JrsNotImplementedException {
		RepLog.getLogger().trace();
		// No lock is requested from the repository, and null is returned.
		return null;
	}

	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public void unlock(String owner) throws JrsInternalException, JrsResourceNotFoundException, JrsResourceLockedException,
			JrsAncestorLockedException, JrsMalformedURLException, JrsNotImplementedException {
		RepLog.getLogger().trace();
	}

	// ------------------------------------------------------------------------------------------------------------------------
	public void copy(RepositoryLocalCollection target, boolean overwrite) throws JrsContainerNotFoundException,
			JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException, JrsResourceNotFoundException,
			JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException,
			JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		// Depth "infinity" copies the whole subtree under this collection into the target's
		// collection.
		mCollection.copy(target.mCollection, overwrite, "infinity", null);
		// Afterwards, this collection's descriptor is read again with true, as in the second
		// constructor.
		mCollection.getDescriptor(true);
	}

	@Override
	public void copy(String alias, String targeturl, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException,
			JrsAncestorLockedException, JrsMultiStatusException, JrsResourceNotFoundException, JrsResourcesEqualException,
			JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		mCollection.copy(alias, targeturl, overwrite, "infinity", null);
		mCollection.getDescriptor(true);
	}

	// ------------------------------------------------------------------------------------------------------------------------
	public void move(RepositoryLocalCollection target, boolean overwrite) throws JrsContainerNotFoundException,
			JrsMissingParentException, JrsAncestorLockedException, JrsMultiStatusException, JrsResourceNotFoundException,
			JrsResourcesEqualException, JrsInternalException, JrsResourceExistsException, JrsResourceLockedException,
			JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		// Passes null for the depth and the last argument and, unlike copy, does not re-read the
		// descriptor afterwards.
		mCollection.move(target.mCollection, overwrite, null, null);
	}

	@Override
	public void move(String alias, String targeturl, boolean overwrite) throws JrsContainerNotFoundException, JrsMissingParentException,
			JrsAncestorLockedException, JrsMultiStatusException, JrsResourceNotFoundException, JrsResourcesEqualException,
			JrsInternalException, JrsResourceExistsException, JrsResourceLockedException, JrsSystemException, JrsMalformedURLException, JrsAuthorizationRequiredException {
		RepLog.getLogger().trace();
		// Delegates by alias and target URL. No field of this node is updated to the new location.
		mCollection.move(alias, targeturl, overwrite, null, null);
	}
}
