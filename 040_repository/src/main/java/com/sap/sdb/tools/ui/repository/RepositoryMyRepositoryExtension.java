/*
 * Acts as the 'My Repository' node of a resource tree. It fills itself with repository containers
 * for the current user, keeps a clipboard of selected resources, and tears everything down on
 * close or on a type 2 core event. open registers the node for core events and loads properties.
 * The child-building path (loadChildren, getChildren, fetchDeferredChildren) mounts 'My Objects',
 * 'Shared Objects' and any local folders through JrsRepositoryFactory, and wraps each one with
 * RepositoryResourceFactory. The last constructed instance is reachable through getInstance, and
 * the open flag is static, so every instance shares it.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICoreUser;
import com.sap.sdb.tools.jrs.api.IJrsContainerDescriptor;
import com.sap.sdb.tools.jrs.api.JrsAuthorizationRequiredException;
import com.sap.sdb.tools.jrs.api.JrsContainerAliasInUseException;
import com.sap.sdb.tools.jrs.api.JrsContainerCreationFailedException;
import com.sap.sdb.tools.jrs.api.JrsInternalException;
import com.sap.sdb.tools.jrs.api.JrsMalformedURLException;
import com.sap.sdb.tools.jrs.api.JrsRepositoryFactory;
import com.sap.sdb.tools.jrs.api.JrsSystemException;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.repository.IRepositoryLocalFolderContainer;
import com.sap.sdb.tools.resources.repository.IRepositoryMyObjectsContainer;
import com.sap.sdb.tools.resources.repository.IRepositorySharedObjectsContainer;
import com.sap.sdb.tools.resources.repository.RepositoryResourceFactory;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.ui.repository.util.RepositoryUtil;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Repository;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocation;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationDB;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocationHTTP;
import com.sap.sdb.tools.usermanagement.UM_RepositoryLocations;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class RepositoryMyRepositoryExtension extends ResourceExtension implements ICoreEventListener,IResourceEventListener, IResourceCategory
{
	/**
	 * Set by each constructor call, so getInstance returns the most recently constructed node, or
	 * null before any is built; the container-creation code also takes its parent path from it.
	 */
	private static RepositoryMyRepositoryExtension instance= null;

	/**
	 * Values stored in mClipboardAction by addResourcesToClipboard; the class only stores and
	 * returns them and never interprets them itself.
	 */
	public final static int CLIPBOARD_ACTION_NONE = 0;

	public final static int CLIPBOARD_ACTION_COPY = 1;

	public final static int CLIPBOARD_ACTION_MOVE = 2;

	/**
	 * Static, so it is shared by all instances; the constructor resets it, and close and a type 2
	 * core event do their teardown only while it is true.
	 */
	private static boolean mOpened = false;

	private ICoreUser mUser = null;

	/**
	 * Guards saveLocalFolderProperties in close and coreEvent; local folder properties are saved
	 * only while this is true.
	 */
	private boolean mMyRepositoryLoaded = false;

	/**
	 * Null until the first addResourcesToClipboard and again after clearClipboard; callers of
	 * getResourcesFromClipboard must handle null.
	 */
	private java.util.List mClipboard = null;

	private int mClipboardAction = CLIPBOARD_ACTION_NONE;

	public RepositoryMyRepositoryExtension()
	{
		RepLog.getLogger().trace();
		// Registers this node as the shared instance before anything else uses getInstance.
		instance=this;
		mOpened = false;
	}

	public static RepositoryMyRepositoryExtension getInstance()
	{
		RepLog.getLogger().trace();
		return instance;
	}

	/**
	 * Reports that children are delivered through the deferred path, which fetchDeferredChildren
	 * serves.
	 */
	public boolean isDeferredChildren()
	{
		RepLog.getLogger().trace();
		return true;
	}

	/**
	 * close my repository and navigator
	 */
	public void close()
	{
		RepLog.getLogger().trace();
		// A second close, or a close before open, does nothing, so the properties are not saved
		// twice and the containers are not unmounted twice.
		if (mOpened)
		{
			mOpened = false;
			mUser = CorePlugin.getCoreUser();
			// Other code can read this system property as a global flag; it is set to "false" here
			// and in coreEvent.
			System.setProperty("com.sap.sdb.tools.ui.repository.RepositoryConnected", "false");
			// The children are removed and the view refreshed before the properties are saved and
			// the containers unmounted, so the tree no longer shows nodes whose containers are
			// about to go away.
			this.removeAllChildren();
			refresh();
			RepositoryUIPlugin.getDefault().saveProperties();
			if (mMyRepositoryLoaded)
			{
				RepositoryUIPlugin.getDefault().saveLocalFolderProperties();
			}
			// Unmounting comes after both property saves.
			JrsRepositoryFactory.getInstance().unmountAllDocContainer();
			mUser = null;
			// The listener is removed last, so no core event reaches this node once the teardown
			// has finished.
			CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		}
	}

	/**
	 * opens my repository for the current user and registers for core events
	 */
	public void open()
	{
		RepLog.getLogger().trace();
		// The user is captured before mOpened is set, so getUser returns that user once the node
		// counts as open.
		mUser = CorePlugin.getCoreUser();
		mOpened = true;
		RepositoryUIPlugin.getDefault().loadProperties();
		// Pairs with removeListener in close; after this call, coreEvent receives the core events
		// of type 1 and type 2 that are handled below.
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
	}
	
	public ICoreUser getUser() {
		RepLog.getLogger().trace();
		return mUser;
	}

	public void coreEvent(ICoreEvent event)
	{
		RepLog.getLogger().trace();
		// Type 1 reopens the node for the event's user without registering again, since this
		// listener is already registered.
		if ( event.getType() == 1)
		{
			mUser = (ICoreUser)event.getSource();
			mOpened = true;
			RepositoryUIPlugin.getDefault().loadProperties();
		}
		else if (event.getType() == 2)
		{
			mUser = (ICoreUser)event.getSource();
			System.setProperty("com.sap.sdb.tools.ui.repository.RepositoryConnected", "false");
			this.removeAllChildren();
			refresh();
			if (mOpened)
			{
				mOpened = false;
				RepositoryUIPlugin.getDefault().saveProperties();
				if (mMyRepositoryLoaded)
				{
					RepositoryUIPlugin.getDefault().saveLocalFolderProperties();
				}
				JrsRepositoryFactory.getInstance().unmountAllDocContainer();
			}
			mUser = null;
			delete();
		}
	}

	/**
	 * Resource events are accepted for the listener interface but are ignored.
	 */
	public void resourceEvent(IResourceEvent event)
	{
	}
	
	/*
	 * repository / config management
	 */
	
	public UM_RepositoryLocations getUMRepositoryLocations() throws UM_Exception
	{
		RepLog.getLogger().trace();
		// Only the first landscape of the current core user is consulted. The user comes from
		// CorePlugin and not from mUser, so this works even while the node is closed.
		UM_Repository mUMRepository = CorePlugin.getCoreUser().getUser().getLandscapes().getFirstLandscape().getRepository();
		return mUMRepository.getRepositoryLocations();
	}

	/**
	 * Always returns an empty result.
	 */
	public Vector existsContainerID(String alias, String id) throws JrsInternalException
	{
		RepLog.getLogger().trace();	
		Vector result = new Vector();
		return result;
	}
	
	/**
	 * The selection is copied into a new ArrayList, so later changes to the caller's list do not
	 * change the clipboard; a null selection makes the ArrayList constructor throw
	 * NullPointerException. The system property lets other code see that the clipboard holds
	 * resources.
	 */
	public void addResourcesToClipboard(int action, List selection)
	{
		RepLog.getLogger().trace();
		mClipboard = new ArrayList(selection);
		mClipboardAction = action;
		System.setProperty("com.sap.sdb.tools.ui.repository.ClipboardFilled", "true");
	}

	public List getResourcesFromClipboard()
	{
		RepLog.getLogger().trace();
		// Returns the stored list itself and not a copy, or null when the clipboard is empty.
		return mClipboard;
	}

	public int getClipboardAction()
	{
		RepLog.getLogger().trace();
		return mClipboardAction;
	}

	/**
	 * Only the list and the property are reset; getClipboardAction keeps returning the last action
	 * until the next add.
	 */
	public void clearClipboard()
	{
		RepLog.getLogger().trace();
		mClipboard = null;
		System.setProperty("com.sap.sdb.tools.ui.repository.ClipboardFilled", "false");
	}

	public int getCategory()
	{
		RepLog.getLogger().trace();
		return 1100;
	}

	public void loadChildren()
	{
		RepLog.getLogger().trace();
		// Same work as getChildren; createBasicContainersAndFolders skips children that already
		// exist, so calling it again is harmless.
		createBasicContainersAndFolders();
	}

	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		RepLog.getLogger().trace();
		// Builds the containers first so that the base implementation finds them among the
		// children when it delivers them.
		getChildren(collector, monitor);
		super.fetchDeferredChildren(collector, monitor);
	}

	public IResource[] getChildren(IElementCollector collector, IProgressMonitor monitor)
	{
		RepLog.getLogger().trace();
		// collector and monitor are not used; the method only makes sure the basic containers
		// exist and returns the current children.
		createBasicContainersAndFolders();
		return super.getChildren();
	}

	/**
	 * Builds the fixed children of this node: 'My Objects', then 'Shared Objects', then one
	 * container per configured local folder, then 'Local Folders'. Each is created only when it
	 * is not yet among the children, so the repeated calls from loadChildren, getChildren and
	 * fetchDeferredChildren do not add duplicates. Nothing is built while the node has no parent.
	 */
	public void createBasicContainersAndFolders()
	{
		RepLog.getLogger().trace();
		if (this.getParent() != null)
		{
			RepositoryMyRepositoryExtension extension = this;

			// Each container kind has its own try block, so a failure mounting 'My Objects' is
			// logged and the code still goes on to 'Shared Objects' and the local folders.
			try
			{
				if (extension.getChild("My Objects") == null)
				{
					UM_RepositoryLocation repOwn = CorePlugin.getCoreUser().getMyRepository().getRepositoryLocationOwn();
					if (repOwn != null) // user can call My Objects - use it for mounting
					{
						// The container is mounted under the fixed alias 'My Objects' for the
						// current user's name, and that same name is used by getChild above to
						// find it.
						IJrsContainerDescriptor container = JrsRepositoryFactory.getInstance().mountJdbcWdvContainer((UM_RepositoryLocationDB) repOwn, CorePlugin.getCoreUser().getUser().getName(), "My Objects");
						IRepositoryMyObjectsContainer myObjectsContainer = null;
						try
						{
							myObjectsContainer = RepositoryResourceFactory.createMyObjectsContainer(container, RepositoryMyRepositoryExtension.getInstance().getPath());
						}
						catch (Exception e)
						{
							// If wrapping fails, the error is logged and nothing is added, so the
							// next call tries again because getChild still returns null.
							RepLog.getLogger().error("Could not create 'My Objects' repository.", e);
							CorePlugin.logConsole("Could not create 'My Objects' repository. See log for details.");
						}
						if (myObjectsContainer != null)
						{
							extension.addChild(myObjectsContainer);
						}
					}
				}
			}
			catch (JrsContainerAliasInUseException exc)
			{
				RepLog.getLogger().error("Could not create 'My Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'My Objects' repository. See log for details.");
			}
			catch (JrsContainerCreationFailedException exc)
			{
				RepLog.getLogger().error("Could not create 'My Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'My Objects' repository. See log for details.");
			}
			catch (JrsInternalException exc)
			{
				RepLog.getLogger().error("Could not create 'My Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'My Objects' repository. See log for details.");
			}
			catch (JrsMalformedURLException exc)
			{
				RepLog.getLogger().error("Could not create 'My Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'My Objects' repository. See log for details.");
			}
			catch (JrsAuthorizationRequiredException exc)
			{
				RepLog.getLogger().error("Could not create 'My Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'My Objects' repository. See log for details.");
			}
			catch (JrsSystemException exc)
			{
				RepLog.getLogger().error("Could not create 'My Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'My Objects' repository. See log for details.");
			}
			catch (UM_Exception exc)
			{
				RepLog.getLogger().error("Could not create 'My Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'My Objects' repository. See log for details.");
			}

			try
			{
				if (extension.getChild("Shared Objects") == null) 
				{
					UM_RepositoryLocation repShared = CorePlugin.getCoreUser().getMyRepository().getRepositoryLocationShared();
					if (repShared != null) // user can call Shared Objects - use it for mounting
					{
						String user = null;
						String pwd = null;

						// HTTP locations mount by URL with the basic-auth user and password read
						// from the location's properties; database locations mount like 'My
						// Objects'; any other kind is logged and skipped.
						if (repShared.isLocationHTTP())
						{
							user = repShared.getProperty("REP_BASIC_AUTH_USER").getValue().toString();
							pwd = repShared.getProperty("REP_BASIC_AUTH_PWD").getValue().toString();

							IJrsContainerDescriptor container = JrsRepositoryFactory.getInstance().mountHttpWdvContainer(
									repShared,  		 
									((UM_RepositoryLocationHTTP) repShared).getURL(), 
									"Shared Objects", 
									user, 
									pwd);
							IRepositorySharedObjectsContainer sharedObjectsContainer = null;
							try
							{
								sharedObjectsContainer = RepositoryResourceFactory.createSharedObjectsContainer(container, RepositoryMyRepositoryExtension.getInstance().getPath());
							}
							catch (Exception e)
							{
								RepLog.getLogger().error("Could not create 'Shared Objects' repository.", e);
								CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
							}
							if (sharedObjectsContainer != null)
							{
								extension.addChild(sharedObjectsContainer);
							}
						}
						else if (repShared.isLocationDB())
						{
							IJrsContainerDescriptor container = JrsRepositoryFactory.getInstance().mountJdbcWdvContainer((UM_RepositoryLocationDB) repShared, CorePlugin.getCoreUser().getUser().getName(), "Shared Objects");
							IRepositorySharedObjectsContainer sharedObjectsContainer = null;
							try
							{
								sharedObjectsContainer = RepositoryResourceFactory.createSharedObjectsContainer(container, RepositoryMyRepositoryExtension.getInstance().getPath());
							}
							catch (Exception e)
							{
								RepLog.getLogger().error("Could not create 'Shared Objects' repository.", e);
								CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
							}
							if (sharedObjectsContainer != null)
							{
								extension.addChild(sharedObjectsContainer);
							}
						}
						else
						{
							RepLog.getLogger().error("Create 'Shared Objects' failed. Unknown repository type.");
							CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
						}
					}
				}
			}
			catch (JrsContainerAliasInUseException exc)
			{
				RepLog.getLogger().error("Could not create 'Shared Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
			}
			catch (JrsContainerCreationFailedException exc)
			{
				RepLog.getLogger().error("Could not create 'Shared Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
			}
			catch (JrsInternalException exc)
			{
				RepLog.getLogger().error("Could not create 'Shared Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
			}
			catch (JrsMalformedURLException exc)
			{
				RepLog.getLogger().error("Could not create 'Shared Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
			}
			catch (JrsAuthorizationRequiredException exc)
			{
				RepLog.getLogger().error("Could not create 'Shared Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
			}
			catch (JrsSystemException exc)
			{
				RepLog.getLogger().error("Could not create 'Shared Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
			}
			catch (UM_Exception exc)
			{
				RepLog.getLogger().error("Could not create 'Shared Objects' repository.", exc);
				CorePlugin.logConsole("Could not create 'Shared Objects' repository. See log for details.");
			}

			// Local user folder repositories (alias,path;alias,path;...)
			if (!hasLocalFolderChild()) 
			{
				String folderList = RepositoryUIPlugin.getPropertyLocalFolder();
				if (folderList != null && folderList.length() > 0)
				{
					// Example: "A,/x;B,/y" gives two entries. An empty entry in the middle, as in
					// "A,/x;;B,/y", splits into one part and is logged as invalid, and so is an
					// entry with a second comma.
					String[] folders = folderList.split(";");
					for (int i = 0; i < folders.length; i++)
					{
						String[] folder = folders[i].split(",");
						if (folder.length == 2)
						{
							String alias = folder[0]; 
							String path = folder[1]; 
							try
							{
								// Finds a free alias by appending a counter. If "Docs" is taken,
								// it tries "Docs (2)", then "Docs (3)", and so on until
								// existsAlias returns false.
								if (RepositoryUIPlugin.getDefault().getRepsoitory().existsAlias(alias))
								{
									int count = 2;
									String newalias = alias;
									while(RepositoryUIPlugin.getDefault().getRepsoitory().existsAlias(newalias))
									{
										newalias = alias + " (" + count + ")";
										count++;
									}
									alias = newalias;
								}
								IRepositoryLocalFolderContainer webdavContainer = null;
								// Uses the possibly renamed alias, while the log messages below
								// show the alias as configured in folder[0].
								IJrsContainerDescriptor container = JrsRepositoryFactory.getInstance().mountLocalFolder(alias, path);
								try
								{
									webdavContainer = RepositoryResourceFactory.createLocalFolderContainer(container, RepositoryMyRepositoryExtension.getInstance().getPath());
								}
								catch (Exception e)
								{
									RepLog.getLogger().error("Error while registering 'Local Folders' repository. " + folder[1] + "(" + folder[0] + ")", e);
									CorePlugin.logConsole("Could not create 'Local Folders' repository. See log for details. " + folder[1] + "(" + folder[0] + ")");
								}
								if (webdavContainer != null)
								{
									extension.addChild(webdavContainer);
								}
							}
							catch (JrsInternalException e)
							{
								RepLog.getLogger().error("Error while registering 'Local Folders' repository. " + folder[1] + "(" + folder[0] + ")", e);
								CorePlugin.logConsole("Could not create 'Local Folders' repository. See log for details. " + folder[1] + "(" + folder[0] + ")");
							}
							catch (JrsContainerAliasInUseException e)
							{
								RepLog.getLogger().error("Error while registering 'Local Folders' repository. " + folder[1] + "(" + folder[0] + ")", e);
								CorePlugin.logConsole("Could not create 'Local Folders' repository. See log for details. " + folder[1] + "(" + folder[0] + ")");
							}
							catch (JrsContainerCreationFailedException e)
							{
								RepLog.getLogger().error("Error while registering 'Local Folders' repository. " + folder[1] + "(" + folder[0] + ")", e);
								CorePlugin.logConsole("Could not create 'Local Folders' repository. See log for details. " + folder[1] + "(" + folder[0] + ")");
							}
							catch (JrsMalformedURLException e)
							{
								RepLog.getLogger().error("Error while registering 'Local Folders' repository. " + folder[1] + "(" + folder[0] + ")", e);
								CorePlugin.logConsole("Could not create 'Local Folders' repository. See log for details. " + folder[1] + "(" + folder[0] + ")");
							}
							catch (JrsAuthorizationRequiredException e)
							{
								RepLog.getLogger().error("Error while registering 'Local Folders' repository. " + folder[1] + "(" + folder[0] + ")", e);
								CorePlugin.logConsole("Could not create 'Local Folders' repository. See log for details. " + folder[1] + "(" + folder[0] + ")");
							}
							catch (JrsSystemException e)
							{
								RepLog.getLogger().error("Error while registering 'Local Folders' repository. " + folder[1] + "(" + folder[0] + ")", e);
								CorePlugin.logConsole("Could not create 'Local Folders' repository. See log for details. " + folder[1] + "(" + folder[0] + ")");
							}
						}
						else
						{
							RepLog.getLogger().error("Invalid entry in local folder property: " + folders[i]);
							CorePlugin.logConsole("Could not create 'Local Folders' repository. ");
						}
					}
				}
			}
			// Runs on every call while the node has a parent, whatever the outcome of the steps
			// above.
			RepositoryUtil.createLocalFolders();
		}
	}

	/**
	 * Returns true as soon as any child is a local folder container; it returns false when there
	 * are no children or getChildren returns null.
	 */
	private boolean hasLocalFolderChild()
	{
		IResource[] children = getChildren();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				if (children[i] instanceof IRepositoryLocalFolderContainer)
				{
					return true;
				}
			}
		}
		return false;
	}
}
