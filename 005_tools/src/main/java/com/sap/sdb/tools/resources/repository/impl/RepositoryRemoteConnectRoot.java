/*
 * Builds the WebDAV branch of the repository tree: a root resource whose children are WebDAV
 * containers mounted from the HTTP repository locations of the landscape found two levels up the
 * parent chain. Children are loaded either directly through loadChildren or in deferred form
 * through fetchDeferredChildren, which runs the same mount loop and then signals the collector.
 * For each HTTP location, the container under the location's name as alias is unmounted first,
 * then a new one is mounted with optional basic-auth credentials read from the location's
 * properties. A failure for one location is logged and the loop moves on to the next; a failure
 * reading the landscape ends the whole load. The base path given to the constructor is handed to
 * every created container.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerAliasInUseException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsContainerDeletionFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsResourceNotFoundException;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResourceDetailsHeaders;
import com.sap.sdb.tools.resources.base.IResourceDetailsValues;
import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.IRepositoryRemoteConnectRoot;
import com.sap.sdb.tools.resources.repository.IRepositoryWebdavContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Repository;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationHTTP;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocations;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

/**
 * <div>The container which holds the WebDAV repository containers of the landscape.</div>
 * 
 */
public class RepositoryRemoteConnectRoot extends
													Resource implements IRepositoryRemoteConnectRoot,
																		IResourceDetailsHeaders,
																		IResourceDetailsValues
{
	/**
	 * the base path of the repository
	 */
	private String mRepositoryBasePath;

	/**
	 * Constructor to set up this resource as container; this introduces a container in the whole repository
	 * 
	 * @param repbasepath is the repository base path
	 */
	public RepositoryRemoteConnectRoot(String repbasepath)
	{
		// The display name is fixed; the base path is only stored here and later passed to each
		// WebDAV container that gets mounted.
		super("WebDAV Repository"); //$NON-NLS-1$
		mRepositoryBasePath = repbasepath;
	}

	@Override
	public String getIcon()
	{
		RepLog.getLogger().trace();
		return "res://obj16/rep_remote"; //$NON-NLS-1$
	}

	@Override
	public String getNamespace()
	{
		RepLog.getLogger().trace();
		return "com.sap.sdb.tools.resources.repository"; //$NON-NLS-1$
	}

	



	public int getCategory()
	{
		// Other resources in this package use 1100 for 'My Objects' containers and 1300 for memory
		// files.
		return 1200;
	}



	//----------------- IRepositoryRemoteConnectRoot implementation -----------------------------

	public String getRepositoryBasePath()
	{
		RepLog.getLogger().trace();
		return mRepositoryBasePath;
	}

	//---------------------------- Resource implementation -----------------------------

	public boolean canRefresh()
	{
		RepLog.getLogger().trace();
		return true;
	}

	/**
	 * Returning true means children are supplied through fetchDeferredChildren and a collector.
	 */
	public boolean isDeferredChildren()
	{
		RepLog.getLogger().trace();
		return true;
	}



	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		RepLog.getLogger().trace();
		// The helper adds mounted containers as children and calls collector.done() at its end,
		// also after a caught landscape failure.
		getChildren(collector, monitor);
	}



	public void loadChildren()
	{
		RepLog.getLogger().trace();

		// Without a parent there is no landscape to read, so the current children are left
		// untouched.
		if (getParent() != null)
		{
			// Clears earlier children so that each reload starts from an empty child list before
			// the locations are mounted again.
			removeAllChildren();

			try
			{
				// The grandparent must be a Landscape; any other type throws a ClassCastException,
				// which none of the catch blocks here handle.
				UM_Landscape currentLandscape = ((Landscape)getParent().getParent()).getLandscape();
				UM_Repository umMyRepository = currentLandscape.getRepository();
				UM_RepositoryLocations umDbReps = umMyRepository.getRepositoryLocations();

				for (UM_Iterator iter = umDbReps.iterator(); iter.hasNext();)
				{
					IRepositoryWebdavContainer webdavContainer = null;
					String alias = "<unknown>"; //$NON-NLS-1$
					UM_RepositoryLocation umRep = (UM_RepositoryLocation)iter.next();


					try
					{
						// Only HTTP locations are mounted; other location kinds add no child.
						if (umRep.isLocationHTTP())
						{
							// create container element
							alias = umRep.getName();

							try
							{
								// Unmounts whatever is registered under this alias before mounting
								// again; a failed unmount is only logged as a warning and the
								// mount is still attempted.
								JrsRepositoryFactory.getInstance().unmountDocContainer(alias);
							}
							catch (JrsContainerDeletionFailedException e)
							{
								RepLog.getLogger().warning("Could not delete container for alias '" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
							}


							String user = null;
							String pwd = null;
							// Both credentials are optional properties; a missing one leaves user
							// or pwd null, and that null is passed as is to the mount call.
							if (umRep.getProperty("REP_BASIC_AUTH_USER") != null) //$NON-NLS-1$
							{
								user = umRep.getProperty("REP_BASIC_AUTH_USER").getValue().toString(); //$NON-NLS-1$
							}
							if (umRep.getProperty("REP_BASIC_AUTH_PWD") != null) //$NON-NLS-1$
							{
								pwd = umRep.getProperty("REP_BASIC_AUTH_PWD").getValue().toString(); //$NON-NLS-1$
							}

							// mount container
							webdavContainer =
									RepositoryResourceFactory.createWebdavContainer(JrsRepositoryFactory.getInstance().mountHttpWdvContainer(umRep, ((UM_RepositoryLocationHTTP)umRep).getURL(), alias, user, pwd), mRepositoryBasePath);

							// Only a non-null container becomes a child.
							if (webdavContainer != null)
							{
								addChild(webdavContainer);
							}
						}
					}
					catch (JrsContainerCreationFailedException e)
					{
						// Each Jrs failure is logged for this location only and the loop goes on,
						// so one failing repository does not stop the others from being mounted.
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (JrsContainerAliasInUseException e)
					{
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (JrsMalformedURLException e)
					{
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (JrsAuthorizationRequiredException e)
					{
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (JrsResourceNotFoundException e)
					{
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (JrsSystemException e)
					{
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (JrsInternalException e)
					{
						RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			catch (UM_Exception e)
			{
				// A user-management failure while reading the landscape or its locations ends the
				// whole load after logging; children added before it stay in place.
				RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}



	public String[] getDetailsHeaders()
	{
		RepLog.getLogger().trace();
		// Three headers, matching columns 1 to 3 of getDetailsValue.
		return new String[] { ">Size", "Type", "Date Modified" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}



	public String getDetailsValue(int columnIndex)
	{
		RepLog.getLogger().trace();
		// Every column yields an empty string, as this root has no size, type or date of its own.
		if (columnIndex == 1)
		{
			// size
			return ""; //$NON-NLS-1$
		}
		else if (columnIndex == 2)
		{
			// type
			return ""; //$NON-NLS-1$
		}
		else if (columnIndex == 3)
		{
			// date modified
			return ""; //$NON-NLS-1$
		}
		else
		{
			// name/id
			return ""; //$NON-NLS-1$
		}
	}

	//---------------------------- Helper methods --------------------------------------

	/**
	 * Mounts the HTTP repository locations of the landscape as WebDAV containers, adds them as children
	 * and tells the collector when done.
	 */
	private void getChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		RepLog.getLogger().trace();

		try
		{
			// Same lookup as in loadChildren, but with no parent null check and no clearing of
			// existing children, so both parent and grandparent must already be set.
			UM_Landscape currentLandscape = ((Landscape)getParent().getParent()).getLandscape();
			UM_Repository umMyRepository = currentLandscape.getRepository();
			UM_RepositoryLocations umDbReps = umMyRepository.getRepositoryLocations();

			for (UM_Iterator iter = umDbReps.iterator(); iter.hasNext();)
			{
				IRepositoryWebdavContainer webdavContainer = null;
				// Appears in the mount log messages below; it keeps this value until the
				// location's name is read.
				String alias = "<unknown>"; //$NON-NLS-1$
				UM_RepositoryLocation umRep = (UM_RepositoryLocation)iter.next();


				try
				{
					if (umRep.isLocationHTTP())
					{
						// create container element
						alias = umRep.getName();

						try
						{
							// As in loadChildren, a failed unmount only yields a warning that
							// names the full path and alias, and the mount goes ahead.
							JrsRepositoryFactory.getInstance().unmountDocContainer(alias);
						}
						catch (JrsContainerDeletionFailedException e)
						{
							RepLog.getLogger().warning("Could not delete container for alias '" + getPath() + "/" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
						}

						String user = null;
						String pwd = null;
						if (umRep.getProperty("REP_BASIC_AUTH_USER") != null) //$NON-NLS-1$
						{
							user = umRep.getProperty("REP_BASIC_AUTH_USER").getValue().toString(); //$NON-NLS-1$
						}
						if (umRep.getProperty("REP_BASIC_AUTH_PWD") != null) //$NON-NLS-1$
						{
							pwd = umRep.getProperty("REP_BASIC_AUTH_PWD").getValue().toString(); //$NON-NLS-1$
						}

						// mount container
						webdavContainer =
								RepositoryResourceFactory.createWebdavContainer(JrsRepositoryFactory.getInstance().mountHttpWdvContainer(umRep, ((UM_RepositoryLocationHTTP)umRep).getURL(), alias, user, pwd), mRepositoryBasePath);

						if (webdavContainer != null)
						{
							addChild(webdavContainer);
						}
					}
				}
				catch (JrsContainerCreationFailedException e)
				{
					RepLog.getLogger().error("Could not mount  '" + getPath() + "/" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (JrsContainerAliasInUseException e)
				{
					RepLog.getLogger().error("Could not mount  '" + getPath() + "/" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (JrsMalformedURLException e)
				{
					RepLog.getLogger().error("Could not mount  '" + getPath() + "/" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (JrsAuthorizationRequiredException e)
				{
					RepLog.getLogger().error("Could not mount  '" + getPath() + "/" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (JrsResourceNotFoundException e)
				{
					// A missing resource is logged as a warning while every other Jrs failure is
					// logged as an error; in all cases the loop continues with the next location.
					RepLog.getLogger().warning("Could not mount '" + getPath() + "/" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (JrsSystemException e)
				{
					RepLog.getLogger().error("Could not mount  '" + getPath() + "/" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (JrsInternalException e)
				{
					RepLog.getLogger().error("Could not mount  '" + getPath() + "/" + alias + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		catch (UM_Exception e)
		{
			RepLog.getLogger().error("Could not retrieve children for '" + getPath() + "'.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Reached after a normal run and after a caught UM_Exception, so the collector learns that
		// the fetch ended unless an uncaught runtime exception, such as the cast above failing,
		// escapes first.
		collector.done();
	}
}
