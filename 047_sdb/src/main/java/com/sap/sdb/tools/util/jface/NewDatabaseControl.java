package com.sap.sdb.tools.util.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;

/**
 * NewDatabaseControl supports entering information
 * about a database connection.
 */
public class NewDatabaseControl extends Composite implements ModifyListener
{
	/**
	 * Each field's text is also kept as a String, updated on every change. The getters therefore
	 * read no widget and still return the last values after the control is disposed.
	 */
	private Text myHostText;
	private Text myDatabaseText;
	private Text myUserText;
	private Text myPasswordText;
	
	/**
	 * Starting with empty strings means the getters never return null, even for fields the user
	 * never touched.
	 */
	private String myHost="";
	private String myDatabase="";
	private String myUser="";
	private String myPassword="";

	/**
	 * Creates a control for entering a login screen for a database
	 * connection.
	 * The control is laid out in the parent's composite. It uses
	 * property settings
	 * for prefix+".Account" (group "Account"),
	 * prefix+".Server" (group "Server"),
	 * prefix+".User" (input field "User"),
	 * prefix+".Password" (input field "Password),
	 * prefix+".Host" (input field "System"),
	 * prefix+".Database" (input field "Database").
	 * 
	 * @param parent	Reference to the parent in which this control is contained.
	 * @param prefix	Prefix of property keys
	 * @param properties	Property settings for configuring the (human language dependent) texts
	 */
	public NewDatabaseControl(Composite parent,
							 IProperties properties,
							 String prefix)
	{
		super(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		setLayout(gridLayout);
		
		createControl(properties, prefix);
	}

	/**
	 * Creates a control for entering a login screen for a database
	 * connection.
	 * The control is laid out in the parent's composite. It uses
	 * property settings
	 * for prefix+".Account" (group "Account"),
	 * prefix+".Server" (group "Server"),
	 * prefix+".User" (input field "User"),
	 * prefix+".Password" (input field "Password),
	 * prefix+".Host" (input field "System"),
	 * prefix+".Database" (input field "Database").
	 */	
	private void createControl(IProperties properties, String prefix)
	{
		GridData gridData;

		// Groups
		Group serverGroup = new Group(this, SWT.NONE);
		serverGroup.setText(properties.getString(prefix+".Server"));
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 10;
		serverGroup.setLayout(gridLayout);

		Group accountGroup = new Group(this, SWT.NONE);
		accountGroup.setText(properties.getString(prefix+".Account"));
		
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 10;
		accountGroup.setLayout(gridLayout);
		
		Label hostLabel = new Label(serverGroup, SWT.NONE);
		hostLabel.setText(properties.getString(prefix+".Host"));
		gridData = new GridData();
		gridData.widthHint = 100;
		hostLabel.setLayoutData(gridData);

		myHostText = new Text(serverGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 100;
		myHostText.setLayoutData(gridData);
		
		Label databaseLabel = new Label(serverGroup, SWT.NONE);
		databaseLabel.setText(properties.getString(prefix+".Database"));

		myDatabaseText = new Text(serverGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		myDatabaseText.setLayoutData(gridData);
		
		Label userLabel = new Label(accountGroup, SWT.NONE);
		userLabel.setText(properties.getString(prefix+".User"));
		gridData = new GridData();
		gridData.widthHint = 100;
		userLabel.setLayoutData(gridData);

		myUserText = new Text(accountGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 100;
		myUserText.setLayoutData(gridData);
		
		Label passwordLabel = new Label(accountGroup, SWT.NONE);
		passwordLabel.setText(properties.getString(prefix+".Password"));

		myPasswordText = new Text(accountGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		myPasswordText.setLayoutData(gridData);
		// Masks the password as it is typed.
		myPasswordText.setEchoChar('*');

		// Listeners are added only after all four fields exist, so modifyText can tell the fields
		// apart by widget.
		myHostText.addModifyListener(this);
		myDatabaseText.addModifyListener(this);
		myUserText.addModifyListener(this);
		myPasswordText.addModifyListener(this);

		// Focus goes to the database field, the only one NewDatabaseWizardPage requires.
		myDatabaseText.setFocus();
	}

	public String getHost()
	{
		return myHost;
	}
	
	public String getDatabase()
	{
		return myDatabase;
	}
	
	public String getUser()
	{
		return myUser;
	}
	
	public String getPassword()
	{
		return myPassword;
	}

	/**
	 * Copies the changed field into its cached string, then fires SWT.Modify on this composite.
	 * Listeners added through addModifyListener thus see one event for every change in any field.
	 * The Event carries no text, so listeners read the getters.
	 */
	public void modifyText(ModifyEvent e)
	{
		if (e.widget == myHostText)
			myHost =  myHostText.getText();
		else if (e.widget == myDatabaseText)
			myDatabase = myDatabaseText.getText();
		else if (e.widget == myUserText)
			myUser = myUserText.getText();
		else if (e.widget == myPasswordText)
			myPassword = myPasswordText.getText();
			
		notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * Wraps the listener in a TypedListener so the SWT.Modify events from modifyText reach it as a
	 * ModifyEvent. A null listener is ignored. checkWidget throws if the control is disposed or
	 * called off the UI thread.
	 */
	public void addModifyListener(ModifyListener listener)
	{
		checkWidget();
		if (listener == null) return;
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Modify, typedListener);
	}	
}
