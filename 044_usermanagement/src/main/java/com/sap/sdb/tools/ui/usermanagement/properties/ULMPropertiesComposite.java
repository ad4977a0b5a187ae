/*
 * Builds a two-column SWT form for the node, database name, user, password, identity and max
 * sessions of a user management database, prefilled from a given configuration or from defaults.
 * Edits to the text fields run modify listeners that post a validation message and then call
 * setButtons to enable or disable Register and Check. Messages go to the hosting DialogPage once
 * setContainer has supplied one, otherwise to the bold read-only info text at the bottom. Check
 * builds a UM_Usermanagement from the entries, may restart a local database, and opens a result
 * dialog. Register finds or adds the landscape, server, database and connection key entries for
 * the entered values under the connected user.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DBManagement;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Session;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ULMPropertiesComposite extends Composite
{
	/**
	 * Shown by every field listener whose checks pass, so it replaces any earlier error message on
	 * the next clean edit.
	 */
	private static final String	INFO_TEXT_1	=	"Please enter an database node, database name, user name, password and an identity for your " +
												"default user management.\n" +
												"Restart Database Studio to make your settings active.";

	/**
	 * Null means no saved configuration; createContents then fills the fields from built-in
	 * defaults instead.
	 */
	private UM_Configuration	m_Configuration;
	/**
	 * Set only by checkUserManagementDatabase, when a local database existed but was not online
	 * and a restart was issued; never reset to false afterwards.
	 */
	private boolean				m_IsOnlineLocalUMDB	= false;

	/**
	 * Null until setContainer is called; while null, setMessage writes into txtInfo instead.
	 */
	private DialogPage			m_Container;
	/**
	 * Owned by this composite because it is created with new Font; dispose releases it.
	 */
	private Font				m_boldFont;

	/**
	 * The buttons are still null while the fields above them are built, and setText on those
	 * fields fires their modify listeners; setButtons returns early in that state instead of
	 * failing.
	 */
	private Button				cmdRegister;
	private Button				cmdCheck			= null;
	private Text				txtDatabaseNode		= null;
	private Text				txtDatabaseName		= null;
	private Text				txtUserName			= null;
	private Text				txtUserPassword		= null;
	private Text				txtMaxSessions		= null;
	private Text				txtIdentity			= null;
	private Label				lblMaxSessions;
	private Label				lblIdentity;
	private Label				lblUserPassword;
	private Label				lblUserName;
	private Label				lblDatabaseName;
	private Label				lblDatabaseNode;
	/**
	 * Created last in createContents, so every setMessage call made during construction finds it
	 * null and, with no container yet, shows nothing.
	 */
	private Text				txtInfo;

	public ULMPropertiesComposite(Composite parent, int style,UM_Configuration configuration)
	{
		super(parent, style);
		Log.getLogger().trace();
		m_Configuration = configuration;
		// Widgets are built and filled here, so the configuration must be passed to the
		// constructor; setContainer can only affect messages sent later.
		createContents();
	}

	/**
	 * Create contents of the composite.
	 */
	private void createContents()
	{
		Log.getLogger().trace();
		GridLayout layout = new GridLayout();
		// Zero margins and two columns: each label sits in the left column, its field in the
		// right.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		setLayout(layout);

		lblDatabaseNode = new Label(this, SWT.NONE);
		lblDatabaseNode.setText("Database node:");

		txtDatabaseNode = new Text(this, SWT.BORDER);
		txtDatabaseNode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtDatabaseNode.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent e)
			{
				// Fires for programmatic setText as well as typing, so the defaults assigned below
				// are validated too.
				if (txtDatabaseNode.getText().contains(" "))
				{
					setMessage("Blanks are not allowed", IMessageProvider.ERROR);
				} else
				{
					setMessage(INFO_TEXT_1);
				}
				setButtons();
			}
		});
		txtDatabaseNode.addFocusListener(new FocusAdapter()
		{
			public void focusGained(final FocusEvent e)
			{
				txtDatabaseNode.selectAll();
			}
		});
		txtDatabaseNode.setTextLimit(32);
		// Provisional value; the end of createContents always sets this field again from the
		// configuration or the defaults branch.
		txtDatabaseNode.setText("localhost");

		lblDatabaseName = new Label(this, SWT.NONE);
		lblDatabaseName.setText("Database name:");

		txtDatabaseName = new Text(this, SWT.BORDER);
		txtDatabaseName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtDatabaseName.setTopIndex(1);
		txtDatabaseName.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent e)
			{
				if (txtDatabaseName.getText().contains(" "))
				{
					setMessage("Blanks are not allowed", IMessageProvider.ERROR);
				} else
				{
					setMessage(INFO_TEXT_1);
				}
				setButtons();
			}
		});
		txtDatabaseName.addFocusListener(new FocusAdapter()
		{
			public void focusGained(final FocusEvent e)
			{
				txtDatabaseName.selectAll();
			}
		});
		txtDatabaseName.setTextLimit(32);
		txtDatabaseName.setText(".UMDB");

		lblUserName = new Label(this, SWT.NONE);
		lblUserName.setText("User name:");

		txtUserName = new Text(this, SWT.BORDER);
		txtUserName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtUserName.setTopIndex(2);
		txtUserName.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent e)
			{
				if (txtUserName.getText().contains(" "))
				{
					setMessage("Blanks are not allowed", IMessageProvider.ERROR);
				} else
				{
					setMessage(INFO_TEXT_1);
				}
				setButtons();
			}
		});
		// Rewrites the inserted text before it reaches the field, so typed or pasted names become
		// upper case unless quoted.
		txtUserName.addVerifyListener(new VerifyListener()
		{
			public void verifyText(final VerifyEvent e)
			{
				e.text = checkForUpper(txtUserName, e.text);
			}
		});
		txtUserName.addFocusListener(new FocusAdapter()
		{
			public void focusGained(final FocusEvent e)
			{
				txtUserName.selectAll();
			}
		});
		txtUserName.setTextLimit(32);
		txtUserName.setText("DBADMIN");

		lblUserPassword = new Label(this, SWT.NONE);
		lblUserPassword.setText("User password:");

		txtUserPassword = new Text(this, SWT.BORDER);
		txtUserPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtUserPassword.setTopIndex(3);
		txtUserPassword.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent e)
			{
				if (txtUserPassword.getText().contains(" "))
				{
					setMessage("Blanks are not allowed", IMessageProvider.ERROR);
				} else
				{
					setMessage(INFO_TEXT_1);
				}
				setButtons();
			}
		});
		txtUserPassword.addVerifyListener(new VerifyListener()
		{
			public void verifyText(final VerifyEvent e)
			{
				e.text = checkForUpper(txtUserPassword, e.text);
			}
		});
		txtUserPassword.addFocusListener(new FocusAdapter()
		{
			public void focusGained(final FocusEvent e)
			{
				txtUserPassword.selectAll();
			}
		});
		// Shorter limit than the other fields, which allow 32 characters.
		txtUserPassword.setTextLimit(18);
		txtUserPassword.setText("SECRET");
		// Masks the field's content with '*', including the default already assigned.
		txtUserPassword.setEchoChar('*');
		
		// Horizontal separator spanning both columns, between the login fields and identity/max
		// sessions.
		GridData newGrid = new GridData(SWT.FILL, SWT.NONE, true, false);
		newGrid.horizontalSpan = 2;
		Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(newGrid);
		
		lblIdentity = new Label(this, SWT.NONE);
		lblIdentity.setText("Identity:");

		txtIdentity = new Text(this, SWT.BORDER);
		txtIdentity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtIdentity.setTopIndex(4);
		txtIdentity.addModifyListener(new ModifyListener()
		{
			public void modifyText(final ModifyEvent e)
			{
				// The identity is rejected when it equals the user name or one of two reserved
				// names, but only at 7 or more characters: user "ADM" with identity "ADM" passes
				// because its length is 3. The comparison is case-sensitive and this field has no
				// upper-casing verify listener, so "dbadmin" is accepted. This error takes
				// precedence over the blank check.
				if (txtIdentity.getText().length() >= 7 && (txtIdentity.getText().equals(txtUserName.getText()) 
																|| txtIdentity.getText().equals("DBADMIN") 
																|| txtIdentity.getText().equals("DEFAULT")))
				{
					setMessage("Please select another user name", IMessageProvider.ERROR);
				}
				else 
				{
					if (txtIdentity.getText().contains(" "))
					{
						setMessage("Blanks are not allowed", IMessageProvider.ERROR);
					} else
					{
						setMessage(INFO_TEXT_1);
					}
				}
				setButtons();
			}
		});
		txtIdentity.addFocusListener(new FocusAdapter()
		{
			public void focusGained(final FocusEvent e)
			{
				txtIdentity.selectAll();
			}
		});
		txtIdentity.setTextLimit(32);
		txtIdentity.setText("Local");
		txtIdentity.setBounds(95, 112, 275, 19);

		lblMaxSessions = new Label(this, SWT.NONE);
		lblMaxSessions.setText("Max sessions:");

		// No modify listener, so max sessions gets no blank check and does not influence
		// setButtons.
		txtMaxSessions = new Text(this, SWT.BORDER);
		txtMaxSessions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		txtMaxSessions.setTopIndex(5);
		txtMaxSessions.setTextLimit(32);
		txtMaxSessions.addFocusListener(new FocusAdapter()
		{
			public void focusGained(final FocusEvent e)
			{
				txtMaxSessions.selectAll();
			}
		});

		cmdRegister = new Button(this, SWT.NONE);
		// Width hint of 80 pixels with default height; same for Check.
		cmdRegister.setLayoutData(new GridData(80, SWT.DEFAULT));
		cmdRegister.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				registerUserManagementDatabase();
			}
		});
		cmdRegister.setToolTipText("Add user management database to your list of registered databases in your landscape My Landscape");
		cmdRegister.setText("&Register");

		cmdCheck = new Button(this, SWT.NONE);
		cmdCheck.setText("&Check");
		cmdCheck.setLayoutData(new GridData(80, SWT.DEFAULT));
		cmdCheck.setToolTipText("Check user management database");
		cmdCheck.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(final SelectionEvent e)
			{
				checkUserManagementDatabase();
			}
		});

		// A configuration overrides every field, including the provisional defaults set above.
		if (m_Configuration != null)
		{
			txtDatabaseNode.setText(m_Configuration.getNode());
			txtDatabaseName.setText(m_Configuration.getDatabaseName());
			txtUserName.setText(m_Configuration.getUserName());
			txtUserPassword.setText(m_Configuration.getUserPassword());
			txtIdentity.setText(m_Configuration.getIdentity());
			txtMaxSessions.setText(Integer.toString(m_Configuration.getMaxSessions()));
		} else
		{
			// Portable-root installs get a different default database name.
			if (UM_Configuration.isPortableRoot())
			{
				txtDatabaseName.setText(".PRUMDB");
			} else
			{
				txtDatabaseName.setText(".UMDB");
			}
			txtDatabaseNode.setText("localhost");
			txtUserName.setText("DBADMIN");
			txtUserPassword.setText("SECRET");
			txtIdentity.setText("Local");
			txtMaxSessions.setText(Integer.toString(UM_Configuration.DEF_MAX_SESSIONS));
		}

		// Empty cell so the info text starts in the second column
		new Label(this, SWT.NULL);
		
		// Placed in the second column after the empty label; wraps and grows horizontally so long
		// messages fit.
		txtInfo = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | (1 << 23));
		txtInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Display disp = txtInfo.getDisplay();
		Font font = txtInfo.getFont();
		// Copies the first FontData entry of the current font with bold style; the resulting Font
		// must be disposed explicitly, which dispose does.
		FontData fontData = font.getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		m_boldFont = new Font(disp, fontData);
		txtInfo.setFont(m_boldFont);
	}

	/**
	 * True only after a Check found a local database existing but offline and restarted it.
	 */
	public boolean isOnlineLocalUMDB()
	{
		return m_IsOnlineLocalUMDB;
	}

	public String getDatabaseNode()
	{
		return txtDatabaseNode.getText();
	}

	public String getDatabaseName()
	{
		return txtDatabaseName.getText();
	}

	public String getUserName()
	{
		return txtUserName.getText();
	}

	public String getUserPassword()
	{
		return txtUserPassword.getText();
	}

	public String getMaxSessions()
	{
		return txtMaxSessions.getText();
	}

	public String getIdentity()
	{
		return txtIdentity.getText();
	}

	/**
	 * Uses the field's text before the edit. Returns the inserted text unchanged when it is null
	 * or empty, when the field already starts with a double quote, or when the field is empty and
	 * the insertion itself starts with one; otherwise upper-cases it. Typing "a" into "DB" yields
	 * "A"; typing "a" into "\"db" keeps "a".
	 */
	private String checkForUpper(final Text txtField, final String ident)
	{
		if (ident == null || ident.length() <= 0 || 
			(txtField.getText() != null && txtField.getText().length() > 0 && txtField.getText().charAt(0) == '\"') ||
			((txtField.getText() == null || txtField.getText().length() < 1) && ident.charAt(0) == '\"'))
		{
			return ident;
		} else
		{
			return ident.toUpperCase();
		}
	}

	private void checkUserManagementDatabase()
	{
		Log.getLogger().trace();
		UM_Usermanagement newUserManagement = null;
		try
		{
			// This first instance is built from the saved properties file only to obtain the login
			// configuration file name; it is replaced right after.
			newUserManagement = new UM_Usermanagement(CorePlugin.getDefault().getSdbLogging(), CorePlugin.getCoreUser().getUsermanagementPropertiesFile());
			UM_Configuration currentConfiguration = newUserManagement.getCurrentConfiguration();
			
			String loginConf = "";
			if (newUserManagement != null && currentConfiguration != null)
			{
				loginConf = newUserManagement.getCurrentConfiguration().getLoginConfFileName();
			}
			// Second instance built from the form; max sessions is parsed from the field text and
			// the login conf name comes from the saved configuration, or "" when none was loaded.
			newUserManagement = new UM_Usermanagement(CorePlugin.getDefault().getSdbLogging(), getDatabaseNode(), getDatabaseName(), getUserName(), getUserPassword(), Integer.parseInt(getMaxSessions()), getIdentity(), loginConf);
			currentConfiguration = newUserManagement.getCurrentConfiguration();
			// Only for a local database: the X server is started, and an existing but offline
			// database is flagged and restarted.
			if (UM_DBManagement.isLocalUMDB(currentConfiguration))
			{
				UM_DBManagement umdbManagement = newUserManagement.getUMDBManagement();
				umdbManagement.umdbStartXServer();
				if (umdbManagement.umdbExists(currentConfiguration) && !umdbManagement.umdbIsOnline(currentConfiguration))
				{
					m_IsOnlineLocalUMDB = true;
					umdbManagement.restartUMDB(currentConfiguration);
				}
			}
		} catch (final UM_Exception e)
		{
			Log.getLogger().error("Check user management failed", e); //$NON-NLS-1$
			UM_UIPlugin.showErrorMessage("Check user management failed");
		}
		// Reached on success and after a UM_Exception; the dialog reports on whatever instance is
		// passed.
		CheckUserManagementDatabaseDialog dialog = new CheckUserManagementDatabaseDialog(getShell(),newUserManagement);
		dialog.create();
		dialog.open();
	}

	/**
	 * Call before messages should reach the page; earlier messages went to txtInfo or were
	 * dropped.
	 */
	public void setContainer(DialogPage container)
	{
		m_Container = container;
	}

	/**
	 * Same routing as the two-argument overload, with IMessageProvider.NONE as the type.
	 */
	private void setMessage(final String message)
	{
		if (m_Container != null)
		{
			m_Container.setMessage(message, IMessageProvider.NONE);
		} else if (txtInfo != null)
		{
			txtInfo.setText(message);
			// Resizes the info text to its new content when there is no hosting page.
			txtInfo.pack(true);
		}
	}

	private void setMessage(final String message, final int type)
	{
		if (m_Container != null)
		{
			m_Container.setMessage(message, type);
		} else if (txtInfo != null)
		{
			txtInfo.setText(message);
			txtInfo.pack(true);
		}
	}

	/**
	 * Enables both buttons only when node, name, user and password are non-empty; identity and max
	 * sessions are ignored, and a blank inside a field shows an error but does not disable them.
	 */
	private void setButtons()
	{
		if (cmdRegister == null || cmdCheck == null || txtDatabaseNode == null || txtDatabaseName == null || txtUserName == null || txtUserPassword == null)
		{
			return;
		} else
		{
			if (txtDatabaseNode.getText().length() > 0 && txtDatabaseName.getText().length() > 0 && txtUserName.getText().length() > 0 && txtUserPassword.getText().length() > 0)
			{
				cmdCheck.setEnabled(true);
				cmdRegister.setEnabled(true);
			} else
			{
				cmdCheck.setEnabled(false);
				cmdRegister.setEnabled(false);
			}
		}
	}

	/**
	 * Register UM database to the UM landscape
	 */
	private void registerUserManagementDatabase()
	{
		//
		// Load and test new user management
		//
		UM_Usermanagement um = null;

		// Default success text; each failure path overwrites it before returning.
		String message = "User management database successfull registered.\nRefresh your <Local> server to see the user management database.";
		try
		{
			// Uses a fixed max sessions of 1 and an empty login conf name, regardless of the max
			// sessions field.
			um = new UM_Usermanagement(CorePlugin.getDefault().getSdbLogging(), txtDatabaseNode.getText(), txtDatabaseName.getText(), txtUserName.getText(),
										txtUserPassword.getText(), 1, txtIdentity.getText(), "");
	
			if (um == null)
			{
				message = "Access to user management failed";
				txtInfo.setText(message);
				return;
			}
			UM_UserConnected umUser = um.getConnectedUser();
			if (umUser == null)
			{
				message = "Access to user management failed";
				txtInfo.setText(message);
				return;
			}

			//
			// Get/Create landscape
			//
			UM_Landscape umLandscape = umUser.getLandscapes("My Landscape").getFirstLandscape();
			if (umLandscape == null)
			{
				umLandscape = umUser.addLandscape(new UM_Value("My Landscape"));
			}
	
			//
			// Get/Create server
			//
			String serverName = txtDatabaseNode.getText();
			// "localhost" in any case is replaced by the local node name so the server entry
			// carries the real node name.
			if(serverName.equalsIgnoreCase("localhost"))
			{
				serverName = UM_Session.getLocalNodeName();
			}

			UM_Server umServer = umLandscape.getServers(serverName).getFirstServer();
			if (umServer == null)
			{
				umServer = umLandscape.addServer(serverName);
			}
	
			//
			// Get/Create database
			//
			UM_DatabaseCommon firstDatabase = umServer.getDatabases(txtDatabaseName.getText()).getFirstDatabase();
			if (firstDatabase == null)
			{
				// addDatabase's result is cast to UM_DatabaseCommon for the connection key calls
				// below.
				firstDatabase = (UM_DatabaseCommon) umServer.addDatabase(txtDatabaseName.getText());
			}
	
			//
			// Get/Create login
			//
			UM_ConnectionKey umLogin = firstDatabase.getConnectionKeys(txtUserName.getText()).getFirstConnectionKey();
			// A connection key named after the user is reused when it exists; otherwise it is
			// created with the entered credentials.
			if (umLogin == null)
			{
				// If login does not exist create it
				umLogin = firstDatabase.addConnectionKey(txtUserName.getText());
				umLogin.setConnectionParameter(txtUserName.getText(), txtUserPassword.getText());
			} else
			{
				// Check if saved user name and password are the same. If not create a new one with user name UM(counter) - name
				String userName = umLogin.getUserName();
				String userPassword = umLogin.getUserPassword();
				// When the stored credentials match the entries nothing is added and the existing
				// key stays.
				if ((userName.equals(txtUserName.getText()) && userPassword.equals(txtUserPassword.getText())) == false)
				{
					// Differing credentials get a new key: "UM - <user>" if free, else the first
					// free "UM(i) - <user>". With "UM - DBADMIN" and "UM(0) - DBADMIN" taken, i
					// stops at 1 and "UM(1) - DBADMIN" is added. If 0 to 999 are all taken, the
					// loop ends with i at 1000 and that name is used.
					umLogin = firstDatabase.getConnectionKeys("UM - " + txtUserName.getText()).getFirstConnectionKey();
					if (umLogin != null)
					{
						int i = 0;
						for (i = 0; i < 1000; i++)
						{
							umLogin = firstDatabase.getConnectionKeys("UM(" + Integer.toString(i) + ") - " + txtUserName.getText()).getFirstConnectionKey();
							if (umLogin == null)
							{
								break;
							}
						}
						//
						// Get/Create login
						//
						umLogin = firstDatabase.addConnectionKey("UM(" + Integer.toString(i) + ") - " + txtUserName.getText());
						umLogin.setConnectionParameter(txtUserName.getText(), txtUserPassword.getText());
					} else
					{
						//
						// Add login
						//
						umLogin = firstDatabase.addConnectionKey("UM - " + txtUserName.getText());
						umLogin.setConnectionParameter(txtUserName.getText(), txtUserPassword.getText());
					}
				}
			}
		} catch (Exception e)
		{
			// Any exception along the chain is logged with its cause and replaces the success
			// text; entries added before the failure are not undone here.
			message = "Can not register user management database";
			Log.getLogger().error(message,e);
			
			txtInfo.setText(message);
			return;
		}		
		txtInfo.setText(message);
	}
	
	@Override
	public void dispose()
	{
		// Releases the bold font before the widgets themselves are disposed.
		if (m_boldFont != null)
		{
			m_boldFont.dispose();
		}
		super.dispose();
	}
}
