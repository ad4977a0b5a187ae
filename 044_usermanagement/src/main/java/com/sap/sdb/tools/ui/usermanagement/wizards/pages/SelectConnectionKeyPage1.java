/*
 * Shows a wizard page with a tree of landscapes, servers, databases and connection keys (logins)
 * for one connected user, and lets the user pick a login or create a new one. The tree is filled
 * one level at a time: expanding or double-clicking an item calls fillChilds, which selects that
 * item and loads its children, while the selection listener routes clicks to the setSelection
 * methods. Each level keeps a model object and its tree item in paired m_Current fields, and the
 * setSelection methods keep these in step. The m_FillingBoxes flag mutes the listeners while items
 * are built, and a "Filled" marker stops a level from loading twice. setConnection preselects a
 * path by name, and getDatabaseSession opens a session for the chosen database and login.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddConnectionKeyWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Databases;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Landscapes;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Servers;
import com.sap.sdb.tools.usermanagement.UM_Session;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class SelectConnectionKeyPage1 extends WizardPage
{
	/**
	 * Kind of each tree item, stored under the "Type" data key; the listeners and fillChilds
	 * dispatch on it with identity comparison, which works because enum constants are singletons.
	 */
	enum TreeItemType
	{
		Root,
		Landscape,
		Server,
		Database,
		Login
	}

	/**
	 * Stored under the "Filled" data key once an item's children are loaded; the fill methods
	 * return early when they see it, so re-expanding an item does not rebuild its children.
	 */
	enum TreeItemFilled
	{
		Filled,
		NotFilled
	}

	/**
	 * Owner of the landscapes shown under the root; when null, setConnection logs and returns, and
	 * fillLandscapes adds no children.
	 */
	private UM_UserConnected  		m_ConnectedUser;

	/**
	 * Model objects of the current path, each paired with the tree item field of the same level
	 * below; choosing a higher level clears every deeper pair.
	 */
	private UM_Landscape      		m_CurrentLandscape;
	private UM_Server 				m_CurrentServer;
	private UM_DatabaseCommon 		m_CurrentDatabase;
	private UM_ConnectionKey  		m_CurrentLogin;

	private Tree					m_TreeLogins;
	private TreeItem				m_CurrentLandscapeTreeItem;
	private TreeItem				m_CurrentServerTreeItem;
	private TreeItem				m_CurrentDatabaseTreeItem;
	private TreeItem				m_CurrentLoginTreeItem;
	private Button					m_ButtonNewLogin;

	/**
	 * True while a fill method is building items; the selection and expand listeners return at
	 * once while it is set.
	 */
	private boolean					m_FillingBoxes = false;

	public SelectConnectionKeyPage1(String pageName, String title, UM_UserConnected user) throws UM_Exception
	{
		// No page image is given, and the description starts empty.
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");
		m_ConnectedUser = user;
	}

	public void createControl(Composite parent)
	{
		Log.getLogger().trace();
	    Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop 	  = 10;
		gridLayout.marginBottom	  = 10;
		gridLayout.verticalSpacing= 10;
		composite.setLayout (gridLayout);
		setControl(composite);
		{
			// Landscape, server and database items each get an empty placeholder child, so the
			// tree shows an expand arrow before their real children are loaded.
			m_TreeLogins = new Tree(composite, SWT.BORDER);

			m_TreeLogins.addMouseListener(new MouseAdapter()
			{
				public void mouseDoubleClick(MouseEvent e)
				{
					TreeItem[] treeItems = m_TreeLogins.getSelection();
					if (treeItems.length > 0)
					{
						TreeItem treeItem = treeItems[0];
						// A login is a leaf, so double-clicking one finishes the wizard directly
						// instead of expanding.
						if (treeItem.getData("Type") == TreeItemType.Login)
						{
							// Login chosen, finish the wizard and close the dialog
							getWizard().performFinish();
							((WizardDialog) getContainer()).close();
						}
						else
						{
							// Other kinds toggle their expansion; fillChilds is called directly
							// once the item is open, and the "Filled" marker makes a repeat call
							// cheap.
							treeItem.setExpanded(!treeItem.getExpanded());
							if (treeItem.getExpanded())
							{
								fillChilds(treeItem);
							}
						}
					}
				}
			});

			m_TreeLogins.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					if (m_FillingBoxes) return;
					// The selected item's Type picks which setSelection method rebuilds the
					// current path from that item.
					TreeItemType type = (TreeItemType) (e.item).getData("Type");
					if (type == TreeItemType.Root)
					{
						setSelectionRoot();
					}
					else if (type == TreeItemType.Landscape)
					{
						setSelectionLandscape((TreeItem) e.item);
					}
					else if (type == TreeItemType.Server)
					{
						setSelectionServer((TreeItem) e.item);
					}
					else if (type == TreeItemType.Database)
					{
						setSelectionDatabase((TreeItem) e.item);
					}
					else if (type == TreeItemType.Login)
					{
						setSelectionLogin((TreeItem) e.item);
					}
					else
					{
						// Items with no Type, such as the placeholder children, end here and leave
						// the page incomplete.
						setPageComplete(false);
					}
				}
			});

			m_TreeLogins.addTreeListener(new TreeAdapter()
			{
				public void treeExpanded(TreeEvent e)
				{
					if (m_FillingBoxes) return;
					// Expanding an item selects it and loads its next level through fillChilds.
					fillChilds((TreeItem) e.item);
				}
			});

			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.widthHint  = SWT.DEFAULT;
			gridData.heightHint = 200;
			m_TreeLogins.setLayoutData(gridData);

			// Create root item
			TreeItem topItem = new TreeItem(m_TreeLogins, SWT.NONE);
			// The root has no placeholder child, so its landscapes appear only after setConnection
			// runs fillLandscapes.
			topItem.setData("Type", TreeItemType.Root);
			topItem.setText("Available Logins");
			topItem.setImage(ResourceImages.getImage("obj16/folder"));
			// fillLandscapes and setCurrentLandscape find this root item again through getTopItem.
			m_TreeLogins.setTopItem(topItem);
		}

		{
			m_ButtonNewLogin = new Button(composite, SWT.NONE);
			m_ButtonNewLogin.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The button is enabled only by setSelectionDatabase and setSelectionLogin,
					// and both of them set the current database item.
					if (m_CurrentDatabaseTreeItem != null)
					{
						newLogin(m_CurrentDatabaseTreeItem);
					}
				}
			});
			m_ButtonNewLogin.setText("&New Login");
			m_ButtonNewLogin.setEnabled(false);
		}

		// Dialog is not complete until a connection key has been choosen or created
		setPageComplete(false);
	}

	/**
	 * Returns null and logs an error unless both a database and a login are current; otherwise the
	 * core plugin's user management builds the session.
	 */
	public UM_DatabaseSession getDatabaseSession()
	{
		Log.getLogger().trace();
		UM_DatabaseSession databaseSession = null;
		if (m_CurrentDatabase != null && m_CurrentLogin != null)
		{
			databaseSession = CorePlugin.getCoreUser().getUserManagement().getDatabaseSession(m_CurrentDatabase, m_CurrentLogin);
		}
		else
		{
			Log.getLogger().error("Can not create database session", "No login has been selected");
		}
		return databaseSession;
	}

	/**
	 * Each fill selects the first child as a default, and the following setCurrent call swaps in
	 * the child whose text matches the given name. A name that is missing or not found keeps that
	 * first entry. For example, if landscape "X" does not exist, the first landscape stays current
	 * and its servers are filled. The fill must come before the matching setCurrent call because
	 * the search looks only at the children of the current item. Nothing happens before
	 * createControl has built the tree.
	 */
	public void setConnection(String landscape, String server, String database, String login)
	{
		Log.getLogger().trace();
		if (m_TreeLogins != null)
		{
			if (m_ConnectedUser == null)
			{
				Log.getLogger().error("Can not set login. No user has been selected");
				return;
			}
			fillLandscapes();
			setCurrentLandscape(landscape);
			fillServers();
			setCurrentServer(server);
			fillDatabases();
			setCurrentDatabase(database);
			fillLogins();
			setCurrentLogin(login);
		}
	}

	/**
	 * Clears every level of the path, so the New Login button is disabled and the page stays
	 * incomplete.
	 */
	private void setSelectionRoot()
	{
		m_ButtonNewLogin.setEnabled(false);
		setPageComplete(false);
		m_CurrentLandscapeTreeItem = null;
		m_CurrentLandscape 		   = null;
		m_CurrentServerTreeItem    = null;
		m_CurrentServer 		   = null;
		m_CurrentDatabaseTreeItem  = null;
		m_CurrentDatabase 	 	   = null;
		m_CurrentLoginTreeItem     = null;
		m_CurrentLogin    		   = null;
	}

	/**
	 * A null item, as passed when a fill found no entries, is ignored and the previous state
	 * stays. Otherwise the landscape becomes current and all deeper levels are cleared.
	 */
	private void setSelectionLandscape(TreeItem landscape)
	{
		if (landscape == null) return;
		m_ButtonNewLogin.setEnabled(false);
		setPageComplete(false);
		m_CurrentLoginTreeItem 	   = null;
		m_CurrentLogin    		   = null;
		m_CurrentDatabaseTreeItem  = null;
		m_CurrentDatabase 	 	   = null;
		m_CurrentServerTreeItem    = null;
		m_CurrentServer 		   = null;
		m_CurrentLandscapeTreeItem = landscape;
		// The "UM" data key holds the model object that the fill method attached to the item.
		m_CurrentLandscape 		   = (UM_Landscape)m_CurrentLandscapeTreeItem.getData("UM");
		m_TreeLogins.setSelection(m_CurrentLandscapeTreeItem);
	}

	private void setSelectionServer(TreeItem server)
	{
		if (server == null) return;
		m_ButtonNewLogin.setEnabled(false);
		setPageComplete(false);
		m_CurrentLoginTreeItem 	   = null;
		m_CurrentLogin    		   = null;
		m_CurrentDatabaseTreeItem  = null;
		m_CurrentDatabase 	 	   = null;
		m_CurrentServerTreeItem    = server;
		m_CurrentServer 		   = (UM_Server)m_CurrentServerTreeItem.getData("UM");
		// The ancestors are derived through getParentItem, which relies on the fixed nesting root
		// > landscape > server > database > login.
		m_CurrentLandscapeTreeItem = m_CurrentServerTreeItem.getParentItem();
		m_CurrentLandscape 		   = (UM_Landscape)m_CurrentLandscapeTreeItem.getData("UM");
		m_TreeLogins.setSelection(m_CurrentServerTreeItem);
	}

	private void setSelectionDatabase(TreeItem database)
	{
		if (database == null) return;
		setPageComplete(false);
		// A database allows creating a login, but the page stays incomplete until a login is
		// chosen.
		m_ButtonNewLogin.setEnabled(true);
		m_CurrentLoginTreeItem 	   = null;
		m_CurrentLogin    		   = null;
		m_CurrentDatabaseTreeItem  = database;
		m_CurrentDatabase 	 	   = (UM_DatabaseCommon)m_CurrentDatabaseTreeItem.getData("UM");
		m_CurrentServerTreeItem    = m_CurrentDatabaseTreeItem.getParentItem();
		m_CurrentServer 		   = (UM_Server)m_CurrentServerTreeItem.getData("UM");
		m_CurrentLandscapeTreeItem = m_CurrentServerTreeItem.getParentItem();
		m_CurrentLandscape 		   = (UM_Landscape)m_CurrentLandscapeTreeItem.getData("UM");
		m_TreeLogins.setSelection(m_CurrentDatabaseTreeItem);
	}

	private void setSelectionLogin(TreeItem login)
	{
		if (login == null) return;
		m_ButtonNewLogin.setEnabled(true);
		// A login is the only tree selection that completes the page.
		setPageComplete(true);
		m_CurrentLoginTreeItem 	   = login;
		m_CurrentLogin    		   = (UM_ConnectionKey)m_CurrentLoginTreeItem.getData("UM");
		m_CurrentDatabaseTreeItem  = m_CurrentLoginTreeItem.getParentItem();
		m_CurrentDatabase 	 	   = (UM_DatabaseCommon)m_CurrentDatabaseTreeItem.getData("UM");
		m_CurrentServerTreeItem    = m_CurrentDatabaseTreeItem.getParentItem();
		m_CurrentServer 		   = (UM_Server)m_CurrentServerTreeItem.getData("UM");
		m_CurrentLandscapeTreeItem = m_CurrentServerTreeItem.getParentItem();
		m_CurrentLandscape 		   = (UM_Landscape)m_CurrentLandscapeTreeItem.getData("UM");
		m_TreeLogins.setSelection(m_CurrentLoginTreeItem);
	}

	private void setCurrentLandscape(String landscape)
	{
		Log.getLogger().trace();
		if (landscape != null)
		{
			// findTreeItem compares displayed text, so the landscape name must match exactly.
			TreeItem foundItem = findTreeItem(m_TreeLogins.getTopItem(), TreeItemType.Landscape, landscape);
			if (foundItem != null) setSelectionLandscape(foundItem);
		}
	}

	private void setCurrentServer(String server)
	{
		Log.getLogger().trace();
		try
		{
			if (server != null)
			{
				// fillServers shows the local server as "<Local>", so a matching name is mapped to
				// that label before the text search. For example, "HOST1" for a local node named
				// "host1" becomes "<Local>". A failure to read the local node name is logged and
				// no server is selected.
				if (server.equalsIgnoreCase(UM_Session.getLocalNodeName()))
				{
					server = "<Local>";
				}
				TreeItem foundItem = findTreeItem(m_CurrentLandscapeTreeItem, TreeItemType.Server, server);
				if (foundItem != null) setSelectionServer(foundItem);
			}
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error("Can not set server:" + ((server != null) ? server : ""), e);
		}
	}

	private void setCurrentDatabase(String database)
	{
		Log.getLogger().trace();
		if (database != null)
		{
			// This searches only under the server item selected by setCurrentServer, or under the
			// default first server.
			TreeItem foundItem = findTreeItem(m_CurrentServerTreeItem, TreeItemType.Database, database);
			if (foundItem != null) setSelectionDatabase(foundItem);
		}
	}

	private void setCurrentLogin(String login)
	{
		Log.getLogger().trace();
		if (login != null)
		{
			TreeItem foundItem = findTreeItem(m_CurrentDatabaseTreeItem, TreeItemType.Login, login);
			if (foundItem != null) setSelectionLogin(foundItem);
		}
	}

	/**
	 * Landscapes are loaded only once; an existing "Filled" marker on the root makes this a no-op.
	 */
	private void fillLandscapes()
	{
		Log.getLogger().trace();
		m_FillingBoxes = true;

		TreeItem topItem = m_TreeLogins.getTopItem();
		if (topItem == null || topItem.getData("Filled") == TreeItemFilled.Filled)
		{
			m_FillingBoxes = false;
			return;
		}
		// Clears any earlier children before rebuilding the level.
		topItem.removeAll();
		try
		{
			m_CurrentLandscape = null;
			m_CurrentLandscapeTreeItem = null;

			if (m_ConnectedUser != null)
			{
				UM_Landscapes 	  umLandscape     = m_ConnectedUser.getLandscapes();
				UM_Iterator 	  iter            = umLandscape.iterator();
				while (iter.hasNext())
				{
					UM_Landscape currentLandscape = (UM_Landscape)iter.next();
					TreeItem newItem = new TreeItem(topItem, SWT.NONE);
					newItem.setText(currentLandscape.getName());
					newItem.setData("Type", TreeItemType.Landscape);
					newItem.setData("UM", currentLandscape);
					newItem.setImage(ResourceImages.getImage("obj16/landscape"));
					new TreeItem(newItem, SWT.NONE);

					// The first landscape becomes the default current one.
					if (m_CurrentLandscape == null)
					{
						m_CurrentLandscape 		   = currentLandscape;
						m_CurrentLandscapeTreeItem = newItem;
					}
				}
			}
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error("Can not get landscapes", e);
		}
		// This also runs after a failed load; with no landscapes the null item is ignored. The
		// root is marked filled either way, so later calls do not reload.
		setSelectionLandscape(m_CurrentLandscapeTreeItem);
		topItem.setData("Filled", TreeItemFilled.Filled);

		m_FillingBoxes = false;
	}

	/**
	 * Builds the servers of the current landscape in the same way; every early return resets
	 * m_FillingBoxes first.
	 */
	private void fillServers()
	{
		Log.getLogger().trace();
		m_FillingBoxes = true;

		try
		{
			if (m_CurrentLandscapeTreeItem == null)
			{
				m_FillingBoxes = false;
				return;
			}

			if (m_CurrentLandscapeTreeItem.getData("Filled") == TreeItemFilled.Filled)
			{
				m_FillingBoxes = false;
				return;
			}
			m_CurrentLandscapeTreeItem.removeAll();
			m_CurrentServer = null;
			m_CurrentServerTreeItem = null;

			if (m_CurrentLandscape != null)
			{
				UM_Servers 		  umServers 	  = m_CurrentLandscape.getServers();
				UM_Iterator 	  iter            = umServers.iterator();
				String 			  localNodeName   = UM_Session.getLocalNodeName();
				while (iter.hasNext())
				{
					UM_Server currentServer = (UM_Server)iter.next();
					TreeItem newItem = new TreeItem(m_CurrentLandscapeTreeItem, SWT.NONE);
					// The server whose name equals the local node name, ignoring case, is labelled
					// "<Local>" instead of its name.
					if (localNodeName.equalsIgnoreCase(currentServer.getName()))
					{
						newItem.setText("<Local>");
					}
					else
					{
						newItem.setText(currentServer.getName());
					}
					newItem.setData("Type", TreeItemType.Server);
					newItem.setData("UM", currentServer);
					newItem.setImage(ResourceImages.getImage("obj16/server"));
					new TreeItem(newItem, SWT.NONE);
					if (m_CurrentServer == null)
					{
						m_CurrentServer 		   = currentServer;
						m_CurrentServerTreeItem    = newItem;
					}
				}
			}
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error("Can not get servers", e);
		}
		// Selects the first server, or nothing if there is none, then marks the landscape as
		// loaded.
		setSelectionServer(m_CurrentServerTreeItem);
		m_CurrentLandscapeTreeItem.setData("Filled", TreeItemFilled.Filled);

		m_FillingBoxes = false;
	}

	/**
	 * Builds all database types of the current server, with a placeholder child under each and the
	 * first one as the default.
	 */
	private void fillDatabases()
	{
		Log.getLogger().trace();
		m_FillingBoxes = true;

		try
		{
			if (m_CurrentServerTreeItem == null)
			{
				m_FillingBoxes = false;
				return;
			}

			if (m_CurrentServerTreeItem.getData("Filled") == TreeItemFilled.Filled)
			{
				m_FillingBoxes = false;
				return;
			}
			m_CurrentServerTreeItem.removeAll();
			m_CurrentDatabase = null;
			m_CurrentDatabaseTreeItem = null;

			if (m_CurrentServer != null)
			{
				UM_Databases 	  umDatabases      = m_CurrentServer.getDatabasesAllTypes();
				UM_Iterator 	  iter             = umDatabases.iterator();
				while (iter.hasNext())
				{
					UM_DatabaseCommon currentDatabase = (UM_DatabaseCommon)iter.next();
					TreeItem newItem = new TreeItem(m_CurrentServerTreeItem, SWT.NONE);
					newItem.setText(currentDatabase.getName());
					newItem.setData("Type", TreeItemType.Database);
					newItem.setData("UM", currentDatabase);
					newItem.setImage(ResourceImages.getImage("obj16/db"));
					new TreeItem(newItem, SWT.NONE);
					if (m_CurrentDatabase == null)
					{
						m_CurrentDatabase = currentDatabase;
						m_CurrentDatabaseTreeItem = newItem;
					}
				}
			}
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error("Can not get databases", e);
		}
		// Selecting the default database enables the New Login button even though the page is
		// still incomplete.
		setSelectionDatabase(m_CurrentDatabaseTreeItem);
		m_CurrentServerTreeItem.setData("Filled", TreeItemFilled.Filled);

		m_FillingBoxes = false;
	}

	/**
	 * Logins are leaves, so they get no placeholder child.
	 */
	private void fillLogins()
	{
		Log.getLogger().trace();
		m_FillingBoxes = true;

		try
		{
			if (m_CurrentDatabaseTreeItem == null)
			{
				m_FillingBoxes = false;
				return;
			}

			if (m_CurrentDatabaseTreeItem.getData("Filled") == TreeItemFilled.Filled)
			{
				m_FillingBoxes = false;
				return;
			}
			m_CurrentDatabaseTreeItem.removeAll();
			m_CurrentLogin = null;
			m_CurrentLoginTreeItem = null;

			if (m_CurrentDatabase != null)
			{
				// Only the connection keys assigned to the current database are listed.
				UM_ConnectionKeys  umConnectionKeys  = m_CurrentDatabase.getConnectionKeysAssigned();
				UM_Iterator 	   iter              = umConnectionKeys.iterator();
				while (iter.hasNext())
				{
					UM_ConnectionKey currentConnectionKey = (UM_ConnectionKey)iter.next();
					TreeItem newItem = new TreeItem(m_CurrentDatabaseTreeItem, SWT.NONE);
					newItem.setText(currentConnectionKey.getName());
					newItem.setData("Type", TreeItemType.Login);
					newItem.setData("UM", currentConnectionKey);
					newItem.setImage(ResourceImages.getImage("obj16/key"));
					if (m_CurrentLogin == null)
					{
						m_CurrentLogin = currentConnectionKey;
						m_CurrentLoginTreeItem = newItem;
					}
				}
			}
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error("Can not get logins", e);
		}
		// The first login is selected automatically, so loading a database that has keys completes
		// the page. A database with no keys leaves the current login null.
		setSelectionLogin(m_CurrentLoginTreeItem);
		m_CurrentDatabaseTreeItem.setData("Filled", TreeItemFilled.Filled);

		m_FillingBoxes = false;
	}

	/**
	 * Each getter returns an empty string when its level has no current object.
	 */
	public String getLandscapeText()
	{
		return (m_CurrentLandscape != null) ? m_CurrentLandscape.getName() : "";
	}

	public String getServerText()
	{
		return (m_CurrentServer != null) ? m_CurrentServer.getName() : "";
	}

	public String getDatabaseText()
	{
		return (m_CurrentDatabase != null) ? m_CurrentDatabase.getName() : "";
	}

	public String getLoginText()
	{
		return (m_CurrentLogin != null) ? m_CurrentLogin.getName() : "";
	}

	/**
	 * Searches only the direct children of the given item and returns the first one whose type
	 * matches and whose text equals the search string (case-sensitive); a null item or null search
	 * returns null.
	 */
	private TreeItem findTreeItem(TreeItem treeItem, TreeItemType type, String search)
	{
		Log.getLogger().trace();
		if (treeItem == null || search == null) return null;
		TreeItem[] treeItems = treeItem.getItems();
		for (int i = 0; i < treeItems.length; ++i)
		{
			if (treeItems[i].getData("Type") == type && treeItems[i].getText().equals(search)) return treeItems[i];
		}
		return null;
	}

	/**
	 * Opens an AddConnectionKeyWizard for the given database item. If the user does not cancel,
	 * the new key is stored and shown in the tree as the current login. Any exception, including a
	 * failed cast of the item's model to UM_DatabaseMaxDB, is logged and shown as an error
	 * message.
	 */
	private void newLogin(TreeItem database)
	{
		Log.getLogger().trace();
		if (database == null) return;

		try
		{
			UM_DatabaseMaxDB umDB = (UM_DatabaseMaxDB)database.getData("UM");
			if (umDB != null)
			{
				AddConnectionKeyWizard wizard = new AddConnectionKeyWizard();
				wizard.setDatabase(umDB);
				wizard.init(PlatformUI.getWorkbench(), null);

				WizardDialog wizardDialog = new WizardDialog(getShell(), wizard);
				wizardDialog.create();
				// Only a result other than Cancel reads the alias, user name and password back
				// from the wizard.
				if (wizardDialog.open() != Window.CANCEL)
				{
					String alias 	 = wizard.getAlias();
					String userName  = wizard.getUserName();
					String password  = wizard.getPassword();

					boolean replace = true;

					// Check for existing connection keys with same name
					UM_ConnectionKey conKey = umDB.getConnectionKeysAssigned(alias).getFirstConnectionKey();
					if (conKey != null)
					{
						// An alias that already has a key asks the user first; answering yes
						// deletes the existing keys with that alias before the new one is added.
						replace = MessageDialog.openQuestion(null, "New login...", "Replace existing login?");
						if (replace)
						{
							umDB.deleteConnectionKeys(alias);
						}
					}

					if (replace)
					{
						UM_ConnectionKey newConnectionKey = umDB.addConnectionKey(alias);
						newConnectionKey.setConnectionParameter(userName, password);

						// Try to find login entry in tree
						TreeItem newLogin = findTreeItem(database, TreeItemType.Login, alias);
						if (newLogin == null)
						{
							newLogin = new TreeItem(database, SWT.NONE);
						}

						if (newLogin != null)
						{
							newLogin.setText(newConnectionKey.getName());
							newLogin.setData("Type", TreeItemType.Login);
							newLogin.setData("UM", newConnectionKey);
							newLogin.setImage(ResourceImages.getImage("obj16/key"));

							// Only the login pair is set here: the database and its ancestors are
							// already current, because the button always passes the current
							// database item.
							m_CurrentLogin 		   = newConnectionKey;
							m_CurrentLoginTreeItem = newLogin;

							m_TreeLogins.setFocus();
							m_TreeLogins.setSelection(m_CurrentLoginTreeItem);

							setPageComplete(true);
						}
					}
					// The database is refreshed even when the user declines to replace the key.
					umDB.refresh();
				}
			}
			else
			{
				Log.getLogger().warning("No database given to create new login");
				UM_UIPlugin.showErrorMessage("No database given to create new login");
			}
		}
		catch (Exception ex)
		{
			Log.getLogger().error("New login failed", ex);
			UM_UIPlugin.showErrorMessage("New login failed");
		}
	}

	/**
	 * Landscape, server and database items are selected and then get their next level filled.
	 * Anything else, such as the root, a login or an untyped placeholder, resets the whole path
	 * through setSelectionRoot.
	 */
	private void fillChilds(TreeItem treeItem)
	{
		TreeItemType type = (TreeItemType) treeItem.getData("Type");
		if (type == TreeItemType.Landscape)
		{
			setSelectionLandscape(treeItem);
			fillServers();
		}
		else if (type == TreeItemType.Server)
		{
			setSelectionServer(treeItem);
			fillDatabases();
		}
		else if (type == TreeItemType.Database)
		{
			setSelectionDatabase(treeItem);
			fillLogins();
		}
		else
		{
			setSelectionRoot();
		}
	}
}
