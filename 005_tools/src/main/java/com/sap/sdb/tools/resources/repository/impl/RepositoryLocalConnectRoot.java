/*
 * Builds the children of a repository root node in a resource tree, one WebDAV container per
 * database repository location known to the user-management landscape. The landscape is reached
 * through the grandparent node, which must be a Landscape. Both loading paths walk the repository
 * locations in the same way: for each database location they unmount any container under the
 * location's name, then mount a JDBC WebDAV container for the current core user under that name
 * and wrap it with the stored base path. loadChildren attaches the containers as children
 * directly, while fetchDeferredChildren streams them to a collector for deferred loading.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerAliasInUseException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsContainerDeletionFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalConnectRoot;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Repository;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocations;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class RepositoryLocalConnectRoot extends Resource implements
		IRepositoryLocalConnectRoot, IResourceDetailsHeaders {

	/**
	 * Base path passed to every WebDAV container this root creates; set only by the constructor
	 * and read afterwards.
	 */
	private String mRepositoryBasePath = null;
	
	public RepositoryLocalConnectRoot(String repbasepath) {
		super("MaxDB Repository");
		mRepositoryBasePath = repbasepath;
	}
	
	public String getIcon() {
		RepLog.getLogger().trace();
		return "res://obj16/db";
	}

	public String getNamespace() {
		RepLog.getLogger().trace();
		return "com.sap.sdb.tools.resources.repository";
	}

	public int getCategory() {
		return 1100;
	}

	public String getRepositoryBasePath() {
		RepLog.getLogger().trace();
		return mRepositoryBasePath;
	}
	
	public boolean canRefresh() {
		RepLog.getLogger().trace();
		return true;
	}

	/**
	 * Returning true makes the tree load children through fetchDeferredChildren and the collector
	 * rather than all at once.
	 */
	public boolean isDeferredChildren() {
		RepLog.getLogger().trace();
		return true;
	}

	public void fetchDeferredChildren(IElementCollector collector,
			IProgressMonitor monitor) {
		RepLog.getLogger().trace();
		getChildren(collector, monitor);
	}
	
	/**
	 * Rebuilds the children synchronously; when a parent exists, every existing child is dropped
	 * first so a refresh does not duplicate containers.
	 */
	public void loadChildren() {
		RepLog.getLogger().trace();

		// init children
		if (getParent() != null) {
			// we have a parent make it a new loading on children
			removeAllChildren();

			try {
				// create connectionDescriptor from Usermanagement to wdvUrl
				UM_Landscape currentLandscape = ((Landscape) getParent().getParent()).getLandscape();
				UM_Repository umMyRepository = currentLandscape.getRepository();
				UM_RepositoryLocations umDbReps = umMyRepository.getRepositoryLocations();
				UM_Iterator iter = umDbReps.iterator();

				while (iter.hasNext()) {
					UM_RepositoryLocation umRep = (UM_RepositoryLocation) iter.next();
					IRepositoryWebdavContainer webdavContainer = null;
					String alias = "<unknown>";

					try {
						// Only database locations yield a container; any other location kind is
						// skipped and the alias placeholder is never used.
						if (umRep.isLocationDB()) {
							alias = umRep.getName();
							try {
								// The alias is freed first so the following mount can reuse it; a
								// failed unmount is only warned about, and the mount is still
								// tried and may then fail with an alias-in-use error.
								JrsRepositoryFactory.getInstance().unmountDocContainer(alias);
							} catch (JrsContainerDeletionFailedException e) {
								RepLog.getLogger().warning("Could not unmount container with alias '" + alias + "'.", e);
							}
							// The mount uses the location descriptor, the logged-in core user's
							// name and the location name as alias; the factory then turns the
							// mounted container into a tree resource rooted at the base path.
							webdavContainer = RepositoryResourceFactory.createWebdavContainer(JrsRepositoryFactory.getInstance()
									.mountJdbcWdvContainer((UM_RepositoryLocationDB) umRep,
											CorePlugin.getCoreUser().getUser().getName(),
											alias),
											mRepositoryBasePath);
							// A null wrapper from the factory is skipped rather than added as an
							// empty child.
							if (webdavContainer != null) {
								addChild(webdavContainer);
							}
						}
					 } catch (JrsContainerCreationFailedException e) {
							// Each container failure is logged per location and the loop
							// continues, so one unreachable location does not hide the rest.
							RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsContainerAliasInUseException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsMalformedURLException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsAuthorizationRequiredException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsResourceNotFoundException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsSystemException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsInternalException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					}
				}
			} catch (UM_Exception e) {
				// A user-management failure while reading the landscape or iterating locations
				// ends the whole load; containers already added stay as children.
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
			}
		} else {
			// refresh only
			IResource[] resources = getChildren();
			// Without a parent no landscape can be reached, so the current children are only taken
			// off and put back unchanged.
			removeAllChildren();
			addChildren(resources);
		}
	}

	/**
	 * Three column headers, matched by getDetailsValue, which yields an empty string for every
	 * column.
	 */
	public String[] getDetailsHeaders() {
		RepLog.getLogger().trace();
		return new String[] { ">Size", "Type", "Date Modified" };
	}

	/**
	 * Each column index, including out-of-range ones, yields an empty string; the root has no
	 * size, type or date of its own.
	 */
	public String getDetailsValue(int columnIndex) {
		RepLog.getLogger().trace();
		if (columnIndex == 1)
			return "";
		else if (columnIndex == 2)
			return "";
		else if (columnIndex == 3)
			return "";
		return "";

	}

	/**
	 * Same location walk as loadChildren, but containers go to the collector with the progress
	 * monitor and existing children are neither removed nor added to.
	 */
	private void getChildren(IElementCollector collector,
			IProgressMonitor monitor) {
		RepLog.getLogger().trace();

		// init children
		if (getParent() != null) {
			// we have a parent make it a new loading on children

			try {
				// create connectionDescriptor from Usermanagement to wdvUrl
				UM_Landscape currentLandscape = ((Landscape) getParent().getParent()).getLandscape();
				UM_Repository umMyRepository = currentLandscape.getRepository();
				UM_RepositoryLocations umDbReps = umMyRepository.getRepositoryLocations();
				UM_Iterator iter = umDbReps.iterator();

				while (iter.hasNext()) {
					UM_RepositoryLocation umRep = (UM_RepositoryLocation) iter.next();
					IRepositoryWebdavContainer webdavContainer = null;
					String alias = "<unknown>";

					try {
						if (umRep.isLocationDB()) {
							alias = umRep.getName();
							try {
								JrsRepositoryFactory.getInstance().unmountDocContainer(alias);
							} catch (JrsContainerDeletionFailedException e) {
								RepLog.getLogger().warning("Could not delete container with alias '" + alias + "'.", e);
							}
							webdavContainer = RepositoryResourceFactory.createWebdavContainer(JrsRepositoryFactory.getInstance()
									.mountJdbcWdvContainer((UM_RepositoryLocationDB) umRep,
											CorePlugin.getCoreUser().getUser().getName(), alias),
											mRepositoryBasePath);
							if (webdavContainer != null) {
								collector.add(webdavContainer, monitor);
							}
						}
					} catch (JrsContainerCreationFailedException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsContainerAliasInUseException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsMalformedURLException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsAuthorizationRequiredException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsResourceNotFoundException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsSystemException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					} catch (JrsInternalException e) {
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
					}
				}
			} catch (UM_Exception e) {
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e);
			}
			// Tells the collector that no more elements follow; reached after a user-management
			// failure too, because that exception is caught just above.
			collector.done();
		}
	}
}
