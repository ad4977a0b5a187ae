/*
 * Shows the database explorer tree once a core user is open, and keeps its layout and tree state
 * across sessions. Until then a blank welcome composite is shown. Core open and close events
 * arrive on another thread and are passed to the display thread, where userOpen picks the tree
 * input. It tries the command-line arguments first, then local databases found by DBM, then the
 * saved preference path. The resolved expandPath and selectPath are then applied by restoreState.
 * saveState writes pane weights, root, expanded and selected paths back to the preferences before
 * a close, a user close or a memento save.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.ICoreUser;
import com.sap.sdb.tools.core.ui.CoreUIPlugin;
import com.sap.sdb.tools.core.ui.Logger;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabase;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IPath;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.internal.Path;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.ui.actionbarcontributors.ConnectedUserStatusLineContributionItem;
import com.sap.sdb.tools.ui.dbm.base.actionbarcontributors.DatabaseStatusLineContributionItem;
import com.sap.sdb.tools.ui.treeview.TreeViewContentProvider;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Databases;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Landscapes;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Servers;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;

/**
 * Besides showing the tree, the view is a selection target for selectReveal and listens to core
 * events for user open and close.
 */
public class ExplorerEasyView extends ViewPart implements ISetSelectionTarget, ICoreEventListener
{
	
	/**
	 * Also compared with the targetID of viewContribution extensions, so that only actions
	 * contributed to this view are picked up for command-line execution.
	 */
	public final static String VIEW_ID = "com.sap.sdb.tools.ui.explorer.easyView";

	/**
	 * Used both as the landscape that registerLocalDatabases fills and as the last segment of the
	 * default subtree root built in userOpen.
	 */
	private static final String DEFAULT_NAME_LANDSCAPE_MY = "My Landscape"; //$NON-NLS-1$
	
	public static final String PREF_EXPLORERVIEW_FONT = "com.sap.sdb.tools.ui.explorerview.font"; //$NON-NLS-1$
	
	/**
	 * IDs of the two status line items that createViewer adds to the view's status line manager.
	 */
	public static final String STATUS_LINE_ITEM_EXPLORER_CONNECTED_USER = "ExplorerConnectedUser"; //$NON-NLS-1$
	public static final String STATUS_LINE_ITEM_EXPLORER_DATABASE = "ExplorerDatabase"; //$NON-NLS-1$

	/**
	 * The stack shows one child at a time: the welcome composite after createWelcome, and the
	 * viewer after userOpen.
	 */
	private StackLayout layoutContainer;
	private Composite compositeContainer;
	private Composite welcome;
	private ExplorerEasyViewer viewer = null;
	private ConnectedUserStatusLineContributionItem connectedUserStatusLineItem = null;
	private DatabaseStatusLineContributionItem databaseStatusLineItem = null;
	private ExplorerEasyViewActionGroup actionGroup = null;
	private IWorkbenchListener workbenchListener = null;
	private IPartListener partListener = null;
	
	/**
	 * Set while resolving the input (command line, local databases or a landscape file) and read
	 * by restoreState; a non-null selectPath takes priority over the saved selection.
	 */
	private String expandPath = null;
	private String selectPath = null;
	
	/**
	 * Keys accepted in a comma-separated action list, each mapped by ViewActionsExtensionReader to
	 * the contributed action with the ID below.
	 */
	private static final String ACTION_KEY_DBM = "DBM"; //$NON-NLS-1$
	private static final String ACTION_KEY_SQL = "SQL"; //$NON-NLS-1$

	private static final String ACTION_ID_DBM = "com.sap.sdb.tools.ui.dbm.openAdministrationAction"; //$NON-NLS-1$
	private static final String ACTION_ID_SQL = "com.sap.sdb.tools.ui.sqlstudio.action.SQLEditorAction"; //$NON-NLS-1$
	
	private static final String KEY_VIEW_ACTIONS = "viewActions"; //$NON-NLS-1$
	private static final String KEY_VIEW_CONTRIBUTION = "viewContribution"; //$NON-NLS-1$
	private static final String KEY_TARGET_ID = "targetID"; //$NON-NLS-1$
	private static final String KEY_ACTION = "action"; //$NON-NLS-1$
	private static final String KEY_ID = "id"; //$NON-NLS-1$
	private static final String KEY_CLASS = "class"; //$NON-NLS-1$

	/**
	 * Scans every viewActions extension of the workbench once, at construction, and keeps the
	 * action elements contributed to this view for the DBM and SQL action IDs, so that callers can
	 * instantiate them by key.
	 */
	private class ViewActionsExtensionReader
	{

		private HashMap<String, IConfigurationElement>elements = new HashMap<String, IConfigurationElement>();

		public ViewActionsExtensionReader()
		{
			// Every new reader scans the registry again, so each call of
			// handleCommandLineArguments or executeActions sees the current contributions.
			readRegistry( Platform.getExtensionRegistry(), "org.eclipse.ui", KEY_VIEW_ACTIONS); //$NON-NLS-1$
		}

		/**
		 * Gives null for an unknown key such as "XYZ", for an action that was not contributed, or
		 * when creating the class fails; the failure is only logged.
		 */
		public Object createExtension( String key)
		{
			if( elements != null)
			{
				IConfigurationElement element = elements.get( key);
				if( element != null)
				{
					try
					{
						// Builds a new instance of the element's class attribute on each call, so
						// every key in an action list gets its own delegate.
						return element.createExecutableExtension( KEY_CLASS);
					}
					catch (CoreException e)
					{
						Logger.log( e);
					}
				}
			}
			return null;
		}

		private void readRegistry(IExtensionRegistry registry, String pluginId, String extensionPoint)
		{
			IExtensionPoint point= registry.getExtensionPoint(pluginId, extensionPoint);
			// Without the extension point the map stays empty and every createExtension call gives
			// null.
			if (point == null)
				return;

			IExtension[] extensions= point.getExtensions();
			for (int i= 0; i < extensions.length; i++)
			{
				readExtension( extensions[i]);
			}
		}

		private void readExtension(IExtension extension)
		{
			readElements(extension.getConfigurationElements());
		}

		private void readElements(IConfigurationElement[] elements)
		{
			for (int i= 0; i < elements.length; i++)
				readElement(elements[i]);
		}

		private void readElement(IConfigurationElement element)
		{
			if( elements == null)
				elements = new HashMap<String, IConfigurationElement>();

			// Only viewContribution elements aimed at VIEW_ID are read; their action children with
			// other IDs are skipped, and a later element with the same ID replaces an earlier one.
			if ( element.getName().equals( KEY_VIEW_CONTRIBUTION)) 
			{
				String id = element.getAttribute( KEY_TARGET_ID);
				if (id != null 
						&& id.equals( VIEW_ID)) 
				{
					IConfigurationElement[] children = element.getChildren( KEY_ACTION);
					for (int i= 0; i < children.length; i++) 
					{
						if( children[i].getAttribute( KEY_ID).equals( ACTION_ID_DBM))
						{
							elements.put( ACTION_KEY_DBM, children[i]);
						}
						else if( children[i].getAttribute( KEY_ID).equals( ACTION_ID_SQL))
						{
							elements.put( ACTION_KEY_SQL, children[i]);
						}
					}
				}
			}
		}
	}

	
	/**
	 * Sets the input of the viewer.
	 * 
	 * @param input	the resource to show
	 */
	public void setInput(IResource input)
	{
		// Assumes createViewer has already run; userClose calls this with null to empty the tree.
		viewer.setInput(input);
	}
	
	/**
	 * Refreshes every action source for a selection: the action group gets a context built from
	 * the viewer's current item, then the viewer's own bars, then every toolbar action that
	 * listens for selections, and finally the status line.
	 */
	public void updateActionBars(IStructuredSelection selection)
	{
		if(actionGroup != null)
		{
			actionGroup.setContext( new ExplorerEasyViewActionContext( viewer.getViewer(viewer.getCurrentItem())));
			actionGroup.updateActionBars();
		}
		if(viewer != null)
		{
			viewer.updateActionBars( selection);
		}
		// Toolbar actions are not told about selections by the workbench here, so each one that
		// implements ISelectionListener is called directly with this view as the part.
		IContributionItem[] items = getViewSite().getActionBars().getToolBarManager().getItems();
		for(int i = 0; i < items.length; i++)
		{
			if (items[i] instanceof ActionContributionItem)
			{
				IAction action = ((ActionContributionItem)items[i]).getAction();
				if(action instanceof ISelectionListener)
				{
					((ISelectionListener)action).selectionChanged(this, selection);
				}
			}
		}
		updateStatusLine( selection);
	}

	public void setShowMyRepository(boolean visible)
	{
		// Hides or shows one pane of the split viewer; the matching preference is read again on
		// each userOpen.
		viewer.setVisible(ExplorerEasyViewer.VIEWER_ITEM.MYREPOSITORY, visible);
	}

	public void setShowMyCurrentWork(boolean visible)
	{
		viewer.setVisible(ExplorerEasyViewer.VIEWER_ITEM.MYCURRENTWORK, visible);
	}

	/**
	 * Create a new instance of the receiver.
	 */
	public ExplorerEasyView()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent)
	{
		// The welcome composite is created first so it stays the top control while the viewer is
		// built beneath it; only userOpen switches to the viewer.
		layoutContainer = new StackLayout ();
		parent.setLayout (layoutContainer);
		this.compositeContainer = parent;
		createWelcome ();
		createViewer();
		// Registers for core events so that coreEvent learns about user open and close.
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
		// A user opened before this view existed sends no event, so the view is filled at once.
		if(CorePlugin.getCoreUser().isOpen())
		{
			userOpen( CorePlugin.getCoreUser());
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus()
	{
		if(viewer != null)
		{
			viewer.setFocus();
		}
	}

	@Override
	public void saveState(IMemento memento)
	{
		// Preferences are written first so the state is kept even when the memento itself holds
		// nothing of this view.
		saveState();
		super.saveState(memento);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	@Override
	public void dispose()
	{
		// Undoes the registrations made in createPartControl and createViewer: core listener,
		// workbench listener, part listener and status line item.
		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
		PlatformUI.getWorkbench().removeWorkbenchListener(workbenchListener);
		if(partListener != null)
		{
			getSite().getPage().removePartListener(partListener);
		}
		databaseStatusLineItem.dispose();
		super.dispose();
	}
	
	/* (non-Javadoc)
	 * NOTE: Must be called in DisplayThread
	 * 
	 * @see org.eclipse.ui.part.ISetSelectionTarget#selectReveal(org.eclipse.jface.viewers.ISelection)
	 */
	public void selectReveal(ISelection selection)
	{
		if(viewer != null)
		{
			viewer.selectReveal(selection);
		}
	}

	protected void handleSelectionChanged(ISelection selection)
	{
		// updateActionBars also updates the status line; the connected user text is set
		// afterwards, and the status line is then updated again for the same selection.
		updateActionBars( (IStructuredSelection) selection);
		// Set the current connected user in the status bar
		if(connectedUserStatusLineItem != null)
		{
			if(CorePlugin.getCoreUser().isOpen())
			{
				// Shows the name of the open user, or an empty text once no user is open.
				connectedUserStatusLineItem.setText(CorePlugin.getCoreUser().getUser().getName());
			}
			else
			{
				connectedUserStatusLineItem.setText(""); //$NON-NLS-1$
			}
		}
		updateStatusLine( (IStructuredSelection) selection);
	}
	
	protected void editorActivated( IEditorPart editor)
	{
		viewer.editorActivated( editor);
	}
	
	protected void handlePartClosed()
	{
		closeSubTreeViews();
	}
			
	protected boolean handlePreShutdown( IWorkbench workbench, boolean forced)
	{
		// Close the sub tree views before the workbench shuts down.
		closeSubTreeViews();
		// Returning true lets the workbench continue shutting down after the subtree views are
		// hidden.
		return true;
	}
	
	/**
	 * <b>Note:</b> This method is called by the internal notification service's thread!
	 * 
	 * @see com.sap.sdb.tools.core.ICoreEventListener#coreEvent(com.sap.sdb.tools.core.ICoreEvent)
	 */
	public void coreEvent(ICoreEvent event)
	{
		// 1: user opened, 2: user closed
		if(event.getType() == 1)
		{
			// The event source is the core user, captured as final for the runnable.
			final ICoreUser user = (ICoreUser)event.getSource();
			// SWT widgets may only be touched on the display thread, so the work is queued with
			// asyncExec rather than done on the notification thread.
			getSite().getShell().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					userOpen( user);
				}
			});
		}
		else if(event.getType() == 2)
		{
			final ICoreUser user = (ICoreUser)event.getSource();
			getSite().getShell().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					userClose( user);
				}
			});
		}
	}
	
	private void userOpen(ICoreUser coreUser)
	{
		// createPartControl already builds the viewer, so it is rebuilt here only if none exists.
		if(viewer == null)
		{
			createViewer();
		}

		if(connectedUserStatusLineItem != null)
		{
			connectedUserStatusLineItem.setState();
		}

		// The array order matches the VIEWER_ITEM ordinals that saveState uses to read the weights
		// back: my repository, current work, subtree.
		viewer.setWeights(new int[] { 	
				getPreferences().getMyRepositoryBarWeight(), 
				getPreferences().getMyCurentWorkBarWeight(), 
				getPreferences().getSubTreeBarWeight()});

		viewer.setVisible(ExplorerEasyViewer.VIEWER_ITEM.MYREPOSITORY, getPreferences().isShowMyRepositoryBar());
		viewer.setVisible(ExplorerEasyViewer.VIEWER_ITEM.MYCURRENTWORK, getPreferences().isShowMyCurentWorkBar());
		// Switches the stack to the viewer; the change is shown by the layout call at the end of
		// this method.
		layoutContainer.topControl = viewer;

		// Reloading the root's children makes servers changed since the last session visible
		// before any path is walked.
		TreeViewContentProvider cp = (TreeViewContentProvider)viewer.getTreeViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).getContentProvider();
		ITree tree = BaseResourcesPlugin.getWorkspace().getDefaultTree();
		// resync servers
		cp.getChildrenSync( tree.getRoot());
		
		IResource resource = null;
		
		boolean inputIsWorld = false;
		
		// Input resolution order: a database named on the command line, then databases found on
		// the local host, then the saved preference path.
		resource = handleCommandLineArguments( coreUser, tree, cp);		
		
		if(resource == null)
		{
			resource = registerLocalDatabases( coreUser, tree, cp);
		}
		
		// A landscape description file is imported in the UI thread (fork false) as a cancelable
		// operation; import errors are logged and shown, and resolution goes on.
		String fileName = CorePlugin.getCommandLineArguments().getLandscapeDescriptionFile();
		if(fileName != null && fileName.length() > 0)
		{	
			String message = "Import of landscapes failed"; //$NON-NLS-1$
			try
			{
				IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
				ParseLandscapeDescFile parseLandscapeDesc = new ParseLandscapeDescFile(this, tree, cp, fileName);
				// Allows events to be read and dispatched while the operation runs in the UI
				// thread, so the workbench still repaints.
				ModalContext.setAllowReadAndDispatch(true);
				progressService.run(false, true, parseLandscapeDesc);
			}
			catch (InvocationTargetException e)
			{
				Logger.getLogger().error(message, e);
				CoreUIPlugin.showErrorMessage(message);
			}
			catch (InterruptedException e)
			{
				Logger.getLogger().error(message, e);
				CoreUIPlugin.showErrorMessage(message);
			}
		}
		
		if(resource == null)
		{
			// Example: an empty preference with user U1 gives "/World/U1/My Landscape"; "/World"
			// gives "/World/U1", but the input is then the World node itself.
			String path = getPreferences().getSubTreeRoot();
			if( path.length()==0)
			{
				path = "/World/"+coreUser.getUser().getName()+"/"+DEFAULT_NAME_LANDSCAPE_MY; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if( path.equalsIgnoreCase("/World")) //$NON-NLS-1$
			{
				path += "/"+ coreUser.getUser().getName(); //$NON-NLS-1$
				inputIsWorld = true;
			}
			// Walking without force stops at the first resource that cannot restore its state, so
			// the input is the deepest restorable node on the path.
			resource = fetchChildren( new Path(path), tree.getRoot(), cp, false);
		}
		else if(resource instanceof ConnectionKey)
		{
			// A connection key is not used as input itself; its parent becomes the tree's root.
			resource = resource.getParent();
		}
		
		if(inputIsWorld)
		{
			IResource world = tree.getRoot().getChild("World"); //$NON-NLS-1$
			setInput( world);
		}
		else
		{
			setInput( resource);
		}

		String[] expanded = getPreferences().getSubTreeExpanded(); 
		// With no saved expansions, only the children of the root's first child are loaded;
		// otherwise each saved path is loaded so restoreState can find its resources.
		if(expanded.length == 0)
		{
			if(tree.getRoot().hasChildren())
			{
				cp.getChildrenSync( tree.getRoot().getChildren()[0]);
			}
		}
		else
		{
			for( int i = 0; i < expanded.length; i++)
			{
				fetchChildren( new Path(expanded[i]), tree.getRoot(), cp, false);
			}
		}
		viewer.getTreeViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).refresh();

		// Runs after the refresh so the expanded and selected resources exist as tree items.
		restoreState();
		// update actions to their current enabled states
		getViewSite().getActionBars().updateActionBars();
		// Lays out the container so the stack's new top control becomes visible.
		compositeContainer.layout();

	}
	
	private IResource handleCommandLineArguments(ICoreUser coreUser, ITree tree, TreeViewContentProvider cp)
	{
		IResource resource = null;
		String path = null;
		String landscapeName = null;
		String serverName = null;
		String databaseName = null;
		String userName = null;
		String password = null;
		// NI parameter
		String sapNiKey = null;
		String sapNiRouterString = null;
		String sapNiCSNUser = null;
		String sapNiCSNPassword = null;
		
		// Nothing happens without a database name on the command line; path stays null and null is
		// returned, so userOpen falls back to local databases.
		if(CorePlugin.getCommandLineArguments().getDatabaseName() != null)
		{
			// NI routing is used only when the router string, CSN user and CSN password are all
			// present; any missing one clears sapNiKey and is logged.
			sapNiKey = CorePlugin.getCommandLineArguments().getSapNiKey();
			if (sapNiKey != null)
			{
				sapNiRouterString = CorePlugin.getCommandLineArguments().getSapNiRouterString();
				if (sapNiRouterString == null) 
				{
					sapNiKey = null;
					Logger.getLogger().error("Missing SAP NI router string");
				}
				sapNiCSNUser = CorePlugin.getCommandLineArguments().getSapNiCSNUser();
				if (sapNiCSNUser == null) 
				{
					sapNiKey = null;
					Logger.getLogger().error("Missing SAP NI CSN User");
				}
				sapNiCSNPassword = CorePlugin.getCommandLineArguments().getSapNiCSNPassword();
				if (sapNiCSNPassword == null) 
				{
					sapNiKey = null;
					Logger.getLogger().error("Missing SAP NI CSN Password");
				}
			}
			landscapeName = CorePlugin.getCommandLineArguments().getLandscapeName();
			// Default landscape: "Customer Services" for an NI connection, else "My Landscape".
			if(landscapeName == null)
			{
				if (sapNiKey != null)
				{
					landscapeName = "Customer Services"; //$NON-NLS-1$
				}
				else
				{
					landscapeName = DEFAULT_NAME_LANDSCAPE_MY;
				}
			}
			serverName = CorePlugin.getCommandLineArguments().getServerName();
			if(serverName == null)
			{
				// With no server name the local host name is used.
				serverName = CorePlugin.getHostName();
			}
			databaseName = CorePlugin.getCommandLineArguments().getDatabaseName();
			userName = null;
			password = null;
			if(CorePlugin.getCommandLineArguments().getUserName() != null)
			{
				// Example: "dba,secret" gives user "DBA" and password "secret"; "dba" gives user
				// "DBA" and no password, so no connection key is looked up or created.
				String userNameAndPassword = CorePlugin.getCommandLineArguments().getUserName();
				int index = userNameAndPassword.indexOf( ","); //$NON-NLS-1$
				if(index >= 0)
				{
					userName = userNameAndPassword.substring( 0, index).toUpperCase();
					password = userNameAndPassword.substring( index+1);
				}
				else
				{
					userName = userNameAndPassword.toUpperCase();
				}
			}
			try
			{
				UM_Landscape umLandscape = null;
				UM_Server umServer = null;
				UM_DatabaseMaxDB umDatabase = null;
				UM_ConnectionKey umConnectionKey = null;
				
				// The path grows one level per object found or added, e.g. "/World/U1/My
				// Landscape/Servers/host1/DB1/DBA".
				path = "/World/"+coreUser.getUser().getName(); //$NON-NLS-1$
				
				UM_Landscapes umLandscapes = coreUser.getUser().getLandscapes();
				UM_Iterator umIterator = umLandscapes.iterator();
				while(umIterator.hasNext())
				{
					UM_Object umObject = umIterator.next();
					// Landscape, server and database names match case-insensitively; an object not
					// found is added under its parent.
					if(umObject.getName().equalsIgnoreCase(landscapeName))
					{
						umLandscape = (UM_Landscape)umObject;
						break;
					}
				}
				if(umLandscape == null)
				{
					umLandscape = coreUser.getUser().addLandscape(new UM_Value(landscapeName));
				}
				if(umLandscape != null)
				{
					path = path + "/" + landscapeName; //$NON-NLS-1$
					UM_Servers umServers = umLandscape.getServers();
					umIterator = umServers.iterator();
					while(umIterator.hasNext())
					{
						UM_Object umObject = umIterator.next();
						if(umObject.getName().equalsIgnoreCase(serverName))
						{
							umServer = (UM_Server)umObject;
							break;
						}
					}
				}
				if(umServer == null)
				{
					umServer = umLandscape.addServer(new UM_Value(serverName));
				}
				if(umServer != null)
				{
					path = path + "/Servers/" + serverName; //$NON-NLS-1$
					if (sapNiKey != null)
					{
						umServer.setNiParameter(sapNiKey, sapNiRouterString);
						UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
						um.setSapNiCSNConnectParameter(sapNiCSNUser, sapNiCSNPassword);
					}
					UM_Databases umDatabases = umServer.getDatabases();
					umIterator = umDatabases.iterator();
					while(umIterator.hasNext())
					{
						UM_Object umObject = umIterator.next();
						if(umObject.getName().equalsIgnoreCase(databaseName))
						{
							UM_DatabaseCommon umDatabaseCommon = (UM_DatabaseCommon)umObject;
							// Only MaxDB entries match; a database of another type with the same
							// name leads to a new entry being added.
							if(umDatabaseCommon instanceof UM_DatabaseMaxDB)
							{
								umDatabase = (UM_DatabaseMaxDB)umDatabaseCommon;
								break;
							}
						}
					}
				}
				if(umDatabase == null)
				{
					umDatabase = umServer.addDatabase( new UM_Value(databaseName));
				}
				if(umDatabase != null)
				{
					path = path + "/" + databaseName; //$NON-NLS-1$ 
				}
				if(umDatabase != null && userName != null && password != null)
				{
					// An existing key for the user name is reused as it is; the password given on
					// the command line is then not stored.
					umConnectionKey = umDatabase.getConnectionKeys( new UM_ValueFilter( userName, false)).getFirstConnectionKey();
				}
				
				if(umConnectionKey == null && userName != null && password != null)
				{
					// With no existing key, a new one is created and given the command-line
					// credentials.
					umConnectionKey = umDatabase.addConnectionKey( userName);
					umConnectionKey.setConnectionParameter( userName, password);
				}
				if(umConnectionKey != null)
				{
					path = path + "/" + userName; //$NON-NLS-1$
				}
			}
			catch (UM_Exception e)
			{
				// On a user-management error the path keeps the levels built so far, so the tree
				// is still walked to that depth.
				Logger.log( e);
			}
		}
			
		if(path != null)
		{
			IPath resourcePath = new Path(path);
			// Forced walking ignores canRestoreState, so the whole given path is loaded.
			resource = fetchChildren( resourcePath, tree.getRoot(), cp, true);
			// A connection key is expanded and selected itself; any other target is selected with
			// its parent expanded.
			if(resource instanceof IConnectionKey)
			{
				expandPath = resourcePath.toString();
				selectPath = resourcePath.toString();
			}
			else
			{
				expandPath = resourcePath.removeLastSegments(1).toString();
				selectPath = resourcePath.toString();
			}
			if(CorePlugin.getCommandLineArguments().getAction() != null)
			{
				ViewActionsExtensionReader extensionReader = new ViewActionsExtensionReader();
				// Each comma-separated key (DBM or SQL) is instantiated, bound to this view and
				// given the resolved resource as selection; running is queued with asyncExec so it
				// happens after userOpen finishes.
				StringTokenizer t = new StringTokenizer( CorePlugin.getCommandLineArguments().getAction(), ","); //$NON-NLS-1$
				while(t.hasMoreTokens())
				{
					Object extension = extensionReader.createExtension( t.nextToken());
					if(extension instanceof IViewActionDelegate)
					{
						IViewActionDelegate action = (IViewActionDelegate)extension;
						action.init( this);
						action.selectionChanged( (IAction)action, new StructuredSelection( resource));
						final IViewActionDelegate a = action;
						getSite().getShell().getDisplay().asyncExec( new Runnable() {
							public void run()
							{
								a.run( (IAction)a);
							}
						});
					}
				}
			}
			if(resource != null)
			{
				// The caller receives the nearest Servers ancestor, or null if there is none, in
				// which case userOpen falls back to the preference path.
				resource = findServers( resource);
			}		
		}
		return resource;
	}
	
	private IResource registerLocalDatabases(ICoreUser coreUser, ITree tree, TreeViewContentProvider cp)
	{
		// Acts only when "My Landscape" exists and holds no servers: the local host is added as a
		// server, and each database DBM enumerates there is registered.
		IResource resource = null;
		String path = null;
		String landscapeName = DEFAULT_NAME_LANDSCAPE_MY;
		String serverName = CorePlugin.getHostName();
		String databaseName = null;
		try
		{
			UM_Landscape umLandscape = null;
			UM_Server umServer = null;
			UM_DatabaseMaxDB umDatabase = null;
			UM_Landscapes umLandscapes = coreUser.getUser().getLandscapes();
			UM_Iterator umIterator = umLandscapes.iterator();
			while(umIterator.hasNext())
			{
				UM_Object umObject = umIterator.next();
				if(umObject.getName().equalsIgnoreCase(landscapeName))
				{
					umLandscape = (UM_Landscape)umObject;
					break;
				}
			}
			if(umLandscape != null)
			{
				UM_Servers umServers = umLandscape.getServers();
				if(umServers.getSize() == 0)
				{
					umServer = umLandscape.addServer(new UM_Value(serverName));
				}
			}
			if(umServer != null)
			{
				IDM_Server dmServer = null;
				try
				{
					dmServer = DBMPlugin.getDMServer(umServer);
					dmServer.getEnumDatabases().refresh( false);
				}
				catch (DM_Exception e)
				{
					// A server that cannot be reached is removed again before the error is
					// rethrown and logged below.
					umLandscape.deleteServers(new UM_ValueFilter(serverName));
					throw e;
				}
				if(dmServer.getEnumDatabases().size() > 0)
				{
					for(Iterator i = dmServer.getEnumDatabases().values().iterator();i.hasNext();)
					{
						IDM_EnumDatabase dmEnumDatabase = (IDM_EnumDatabase)i.next();
						// Every enumerated database is added, but only the first one's name is
						// used for the path and selection.
						umDatabase = umServer.addDatabase(dmEnumDatabase.getName());
						if(databaseName == null)
						{
							databaseName = umDatabase.getName();
						}
					}
				}
				else
				{
					// A host with no databases is not kept in the landscape.
					umLandscape.deleteServers(new UM_ValueFilter(serverName));
				}
			}
			// umDatabase is set only when at least one database was added, so only then is a path
			// built.
			if(umDatabase != null)
			{
				path = "/World/"+coreUser.getUser().getName(); //$NON-NLS-1$
				path = path + "/" + landscapeName; //$NON-NLS-1$ 
				path = path + "/Servers/" +serverName; //$NON-NLS-1$
				path = path + "/" + databaseName; //$NON-NLS-1$ 
			}
		}
		catch (UM_Exception e)
		{
			Logger.log( e);
		}
		catch (DM_Exception e)
		{
			Logger.log( e);
		}
		if(path != null)
		{
			IPath resourcePath = new Path(path);
			resource = fetchChildren( resourcePath, tree.getRoot(), cp, true);
			// The local database is selected with its server expanded.
			expandPath = resourcePath.removeLastSegments(1).toString();
			selectPath = resourcePath.toString();
			if(resource != null)
			{
				resource = findServers( resource);
			}		
		}
		return resource;
	}

	/**
	 * Walks the path below the given resource, loading missing children on the way.
	 * Unless forced, stops at resources whose state cannot be restored.
	 * 
	 * @return the deepest resource reached
	 */
	private IResource fetchChildren(IPath path, IResource resource, TreeViewContentProvider cp, boolean force)
	{
		IResource currentResource = resource;
		IResource nextResource = null;
		// Each segment is looked up among the current resource's children; a missing child ends
		// the walk. Example: "/World/U1/X" with no X returns U1.
		for(int i = 0; i < path.segementCount(); i++)
		{
			nextResource = currentResource.getChild( path.segment( i));
			if(nextResource == null)
				break;
			if(!force)
			{
				if(!nextResource.canRestoreState())
					break;
			}
			// Children are loaded synchronously only when none are present yet, so later segments
			// can be found.
			if(!nextResource.hasChildren())
			{
				cp.getChildrenSync( nextResource);
			}
			currentResource = nextResource;
		}
		return currentResource;
	}

	public static Servers findServers(IResource resource)
	{
		// Gives the resource itself or its nearest Servers ancestor; null input or no such
		// ancestor gives null.
		if(resource instanceof Servers)
			return (Servers)resource;
		IResource parent = resource;
		while(parent != null)
		{
			if(parent instanceof Servers)
				return (Servers)parent;
			parent = parent.getParent();
		}
		return null;
	}
	
	private void userClose( ICoreUser user)
	{
		// An empty selection clears the actions and status line, and the user name item updates
		// its state.
		updateActionBars( StructuredSelection.EMPTY);
		// Clear the current connected user in the status bar
		if(connectedUserStatusLineItem != null)
		{
			connectedUserStatusLineItem.setState();
		}
		// State is saved before the input is cleared, so the preferences record the tree the user
		// last saw.
		saveState();
		setInput( null);
	}
	
	private void createWelcome()
	{
		// A blank composite in the list background colour fills the view until a user opens.
		welcome = new Composite( compositeContainer, SWT.NONE);
		welcome.setBackground (compositeContainer.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		layoutContainer.topControl = welcome;
	}
	
	private void createViewer()
	{
		// The viewer becomes the site's selection provider, so other parts see its selection.
		viewer = new ExplorerEasyViewer(compositeContainer, SWT.NONE, this);
		
		getViewSite().setSelectionProvider( viewer);
		
		// Add the connected user status line contribution item.
		connectedUserStatusLineItem = new ConnectedUserStatusLineContributionItem(STATUS_LINE_ITEM_EXPLORER_CONNECTED_USER);
		getViewSite().getActionBars().getStatusLineManager().add(connectedUserStatusLineItem);
		
		// Add the database status line contribution item.
		databaseStatusLineItem = new DatabaseStatusLineContributionItem
			(STATUS_LINE_ITEM_EXPLORER_DATABASE, getSite());
		getViewSite().getActionBars().getStatusLineManager().add(databaseStatusLineItem);

		// Add a selection listener on the viewer in order to update the status line.
		viewer.addSelectionChangedListener( new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				handleSelectionChanged(event.getSelection());
			}
		});
		
		// Add a part listener to the page that hosts this view in order to react
		// to activated editors and closed parts.
		getSite().getPage().addPartListener(partListener = new IPartListener()
		{
			public void partActivated(IWorkbenchPart part)
			{
				if (part instanceof IEditorPart)
				{
					editorActivated((IEditorPart)part);
				}
			}
			/**
			 * @see IPartListener#partBroughtToTop(IWorkbenchPart)
			 */
			public void partBroughtToTop(IWorkbenchPart part)
			{
			}
			/**
			 * @see IPartListener#partClosed(IWorkbenchPart)
			 */
			public void partClosed(IWorkbenchPart part)
			{
				// Closing this view hides the subtree views too.
				if( part.equals(ExplorerEasyView.this))
				{
					handlePartClosed();
				}
			}
			/**
			 * @see IPartListener#partDeactivated(IWorkbenchPart)
			 */
			public void partDeactivated(IWorkbenchPart part)
			{
			}
			/**
			 * @see IPartListener#partOpened(IWorkbenchPart)
			 */
			public void partOpened(IWorkbenchPart part)
			{
			}
		});

		// Add a shutdown listener to the workbench to close the sub tree views.
		getSite().getWorkbenchWindow().getWorkbench().addWorkbenchListener(workbenchListener = new IWorkbenchListener()
		{
			public void postShutdown(IWorkbench workbench)
			{
			}
			public boolean preShutdown(IWorkbench workbench, boolean forced)
			{
				return handlePreShutdown( workbench, forced);
			}
		});
		
		// create all actions and fill action bars
		actionGroup = new ExplorerEasyViewActionGroup(this, viewer);
		actionGroup.fillActionBars(getViewSite().getActionBars());

		// update action bars to display current actions
		updateActionBars( (IStructuredSelection) viewer.getTreeViewer(viewer.getCurrentItem()).getSelection());

	}
	
	private void restoreState()
	{
		try
		{
			// Marks restoring as running for other code; the finally block resets the flag even on
			// the early return or an exception.
			CorePlugin.getCoreUser().setViewStateRestored(false);
			
			if(!CorePlugin.getCoreUser().isOpen())
				return;
			
			ITree tree = BaseResourcesPlugin.getWorkspace().getDefaultTree();
			ArrayList<IResource> expandedElements = new ArrayList<IResource>();
			// The resolved expandPath is expanded first, then every saved expanded path; each runs
			// the subtree expand action and is marked expanded before the whole list is set on the
			// tree.
			if(expandPath != null)
			{
				IResource element = tree.findResource( expandPath);
				if(element != null)
				{
					expandedElements.add( element);
					viewer.getViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).getActionGroup().runExpandAction( element);
					element.expanded();
				}
			}
			String[] expanded = getPreferences().getSubTreeExpanded();
			for(int i = 0; i < expanded.length; i++)
			{
				IResource element = tree.findResource( expanded[i]);
				if(element != null)
				{
					expandedElements.add( element);
					viewer.getViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).getActionGroup().runExpandAction( element);
					element.expanded();
				}
			}
			if(expandedElements.toArray().length > 0)
			{
				viewer.getTreeViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).setExpandedElements( expandedElements.toArray());
			}		
	
			ArrayList<IResource> selectedElements = new ArrayList<IResource>();
			// A resolved selectPath replaces the saved selection entirely; an empty list clears
			// the selection.
			if(selectPath != null)
			{
				IResource element = tree.findResource( selectPath);
				if(element != null)
				{
					selectedElements.add( element);
				}
			}
			else
			{
				String[] selected = getPreferences().getSubTreeSelected();
				for(int i = 0; i < selected.length; i++)
				{
					IResource element = tree.findResource( selected[i]);
					if(element != null)
					{
						selectedElements.add( element);
					}
				}
			}
			viewer.getTreeViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).setSelection( new StructuredSelection( selectedElements));
			
			// The viewer's bars and then the view's bars are refreshed for the restored selection,
			// after linking to the editor is set from the preferences.
			viewer.updateActionBars( (IStructuredSelection)viewer.getTreeViewer(ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).getSelection());
			viewer.setLinkingEnabled( getPreferences().getLinkToEditor());
			updateActionBars( (IStructuredSelection) viewer.getTreeViewer(ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).getSelection());
		}
		finally
		{
			CorePlugin.getCoreUser().setViewStateRestored(true);
		}
	}
		
	private void saveState()
	{
		// Nothing is written while no user is open, so the last saved state survives.
		if(!CorePlugin.getCoreUser().isOpen())
			return;
		
		int[] weights = viewer.getWeights();
		// Weights are read by VIEWER_ITEM ordinal, the same order userOpen uses to set them.
		getPreferences().setMyRepositoryBarWeight( weights[ExplorerEasyViewer.VIEWER_ITEM.MYREPOSITORY.ordinal()]);
		getPreferences().setMyCurentWorkBarWeight( weights[ExplorerEasyViewer.VIEWER_ITEM.MYCURRENTWORK.ordinal()]);
		getPreferences().setSubTreeBarWeight( weights[ExplorerEasyViewer.VIEWER_ITEM.SUBTREE.ordinal()]);

		IResource resource = viewer.getViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).getInput();
		// Climbs to the nearest ancestor that can restore its state; with none, an empty root is
		// stored and userOpen then uses the default landscape path.
		while(resource != null && !resource.canRestoreState())
		{
			resource = resource.getParent();
		}
		if(resource != null)
		{
			getPreferences().setSubTreeRoot(resource.getPath());
		}
		else
		{
			getPreferences().setSubTreeRoot( ""); //$NON-NLS-1$
		}
		
		ArrayList<String> expanded = new ArrayList<String>();
		// Only visible expanded resources that have children and can restore their state are
		// saved.
		Object[] expandedElements = viewer.getTreeViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).getVisibleExpandedElements();
		for(int i = 0; i < expandedElements.length; i++)
		{
			if(expandedElements[i] instanceof IResource)
			{
				resource = (IResource)expandedElements[i];
				if(resource.hasChildren() && resource.canRestoreState())
				{
					expanded.add( resource.getPath());
				}
			}
		}
		getPreferences().setSubTreeExpanded(expanded.toArray( new String[expanded.size()]));
		
		ArrayList<String> selected = new ArrayList<String>();
		Object[] selectedElements = ((IStructuredSelection)viewer.getTreeViewer( ExplorerEasyViewer.VIEWER_ITEM.SUBTREE).getSelection()).toArray();
		for(int i = 0; i < selectedElements.length; i++)
		{
			if(selectedElements[i] instanceof IResource)
			{
				// A selected resource is saved only if every ancestor can restore its state; the
				// resource itself is not checked.
				boolean saveElement = true;
				resource = (IResource)selectedElements[i];
				while(resource != null)
				{
					resource = resource.getParent();
					if(resource != null)
					{
						if(!resource.canRestoreState())
						{
							saveElement = false;
							break;
						}
					}
				}
				if(saveElement)
				{
					selected.add( ((IResource)selectedElements[i]).getPath());
				}
			}
		}
		getPreferences().setSubTreeSelected(selected.toArray( new String[selected.size()]));
		getPreferences().setLinkToEditor(viewer.isLinkingEnabled());
		// Saves all values above together, after each setter.
		getPreferences().save();
	}

	private void closeSubTreeViews()
	{
		// Hides every view on this page with the subtree view ID.
		IViewReference[] viewReferences = getSite().getPage().getViewReferences();
		for(int i = 0; i< viewReferences.length; i++)
		{
			if(viewReferences[i].getId().equals("com.sap.sdb.tools.ui.explorer.subtreeView")) //$NON-NLS-1$
			{
				getSite().getPage().hideView(viewReferences[i]);
			}
		}
	}
	
	private void updateStatusLine(IStructuredSelection selection)
	// Synchronise the status line.
	{
		// The message comes from getStatusLineMessage; the database item then gets the first
		// selected resource, or null when the first element is not a resource or the selection is
		// empty.
		getViewSite().getActionBars().getStatusLineManager().setMessage(getStatusLineMessage(selection));
		
		// Update resource in the database status contribution item
		// (update in the containing action bars).
		Object element = selection.getFirstElement();
		if (element instanceof IResource)
		{
			databaseStatusLineItem.setResource((IResource)element);
		}
		else
		{
			databaseStatusLineItem.setResource(null);
		}
	}
	
	private String getStatusLineMessage(IStructuredSelection selection)
	{
		// Example: one resource shows its path, one other object shows "1 item selected", three
		// items show "3 items selected", and an empty selection shows "".
		if (selection.size() == 1)
		{
			Object element = selection.getFirstElement();
			if (element instanceof IResource)
			{
				return ((IResource)element).getPath();
			}
			return "1 item selected"; //$NON-NLS-1$
		}
		else if (selection.size() > 1)
		{
			return MessageFormat.format("{0} items selected", new Integer(selection.size())); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Get the explorer view preferences.
	 * @return	The explorer view preferences.
	 */
	private ExplorerEasyViewPreferences getPreferences()
	{
		return ExplorerUIPlugin.getExplorerEasyViewPreferences();
	}


	public void executeActions( ITree tree, TreeViewContentProvider cp, UM_Object[] actionStack,
			String actionList)
	{
		// The path joins the names of the action stack under "/World", e.g. objects named U1, L1
		// and S1 give "/World/U1/L1/S1".
		String path = "/World"; //$NON-NLS-1$
		for ( int n= 0; n<actionStack.length; n++)
		{
			path = path + "/" + actionStack[n].getName(); //$NON-NLS-1$
		}
		
		if (path != null)
		{
			IPath resourcePath = new Path(path);
			// Works like the end of handleCommandLineArguments: a forced walk, then expand and
			// select targets, then the comma-separated actions are run asynchronously on the
			// resource reached.
			IResource resource = fetchChildren(resourcePath, tree.getRoot(), cp, true);
			if (resource instanceof IConnectionKey)
			{
				expandPath = resourcePath.toString();
				selectPath = resourcePath.toString();
			}
			else
			{
				expandPath = resourcePath.removeLastSegments(1).toString();
				selectPath = resourcePath.toString();
			}
			if (actionList != null && actionList.length() > 0)
			{
				ViewActionsExtensionReader extensionReader = new ViewActionsExtensionReader();
				StringTokenizer t = new StringTokenizer(actionList, ","); //$NON-NLS-1$
				while (t.hasMoreTokens())
				{
					Object extension = extensionReader.createExtension(t.nextToken());
					if (extension instanceof IViewActionDelegate)
					{
						IViewActionDelegate action = (IViewActionDelegate) extension;
						action.init(this);
						action.selectionChanged((IAction) action, new StructuredSelection(resource));
						final IViewActionDelegate a = action;
						getSite().getShell().getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								a.run((IAction) a);
							}
						});
					}
				}
			}
			if (resource != null)
			{
				// The result of findServers is not used, and the resolved resource is not returned
				// to the caller.
				findServers(resource);
			}
		}
	}

}
