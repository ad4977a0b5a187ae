package com.sap.sdb.tools.util.jface;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * NewDatabaseDialog is a dialog for entering
 * information about a database (System,
 * Database, Name, Password). The strings are configured
 * in a bundle with prefix "NewDatabaseDialog".
 * 
 * @see NewDatabaseWizard
 * @see NewDatabaseWizardPage
 * @see NewDatabaseControl
 */
public class NewDatabaseDialog extends Dialog
{
	/**
	 * Also serves as the property-key prefix: "NewDatabaseDialog.Icon", ".Title", ".Image", and
	 * the NewDatabaseControl keys.
	 */
	private static final String DIALOG_NAME = "NewDatabaseDialog";
	
	private IProperties myProperties;
	private NewDatabaseControl myDatabaseControl;
	
	/**
	 * Creates a NewDatabaseDialog dialog
	 * 
	 * @param parentShell	Reference to the parent shell
	 * @param properties	Property settings for configuring the (human language dependent) texts
	 */ 
	public NewDatabaseDialog(Shell parentShell,	IProperties properties)
	{
		super(parentShell);
		
		myProperties = properties;
	}
	
	public void configureShell(Shell shell)
	{
		super.configureShell(shell);							
		// The shell icon and title are read when the shell is configured, before the dialog area
		// is built.
		final Image icon = Utilities.newImageDescriptor(myProperties.getString(DIALOG_NAME+".Icon")).createImage();
		shell.setImage(icon);
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e)
			{
				icon.dispose();
			}
		});
		shell.setText(myProperties.getString(DIALOG_NAME+".Title"));
	}

	/**
	 * Only delegates; the standard button bar is kept.
	 */
	protected Control createButtonBar(Composite parent)
	{
		return super.createButtonBar(parent);
	}

	/**
	 * The image label is centered above the connection fields. Both sit in a one-column grid.
	 */
	protected Control createDialogArea(Composite parent)
	{
		// Create image and description
		ImageDescriptor logonImageDesriptor = Utilities.newImageDescriptor(myProperties.getString(DIALOG_NAME+".Image"));

		Composite page1 = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		page1.setLayout(gridLayout);

		Label label;
		GridData gridData;

		// The Image
		label = new Label(page1, SWT.NONE);
		final Image logonImage = logonImageDesriptor.createImage();
		label.setImage(logonImage);
		label.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e)
			{
				logonImage.dispose();
			}
		});
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		label.setLayoutData(gridData);

		// Rest of the dialog
		myDatabaseControl = new NewDatabaseControl(page1, myProperties, DIALOG_NAME);

		return page1;
	}

	protected void okPressed()
	{
		// Only delegates. The values survive closing because NewDatabaseControl keeps them as
		// strings.
		super.okPressed();
	}

	/**
	 * Returns the database that has been entered
	 * by the user of the dialog.
	 * Do not invoke this method before NewDatabaseDialog
	 * has returned.
	 * 
	 * @return	Database which has been entered in the dialog
	 */
	public String getDatabase()
	{
		// Reads the control's cached string, which stays valid after the dialog closes.
		return myDatabaseControl.getDatabase();
	}

	/**
	 * Returns the host that has been entered
	 * by the user of the dialog.
	 * Do not invoke this method before NewDatabaseDialog
	 * has returned.
	 * 
	 * @return	host which has been entered in the dialog
	 */
	public String getHost()
	{
		return myDatabaseControl.getHost();
	}
	
	/**
	 * Returns the password that has been entered
	 * by the user of the dialog.
	 * Do not invoke this method before NewDatabaseDialog
	 * has returned.
	 * 
	 * @return	Password which has been entered in the dialog
	 */		
	public String getPassword()
	{
		return myDatabaseControl.getPassword();
	}
	
	/**
	 * Returns the user name that has been entered in the dialog.
	 * Do not invoke this method before NewDatabaseDialog
	 * has returned.
	 * 
	 * @return	User name that has been entered in the dialog
	 */
	public String getUser()
	{
		return myDatabaseControl.getUser();
	}
}
