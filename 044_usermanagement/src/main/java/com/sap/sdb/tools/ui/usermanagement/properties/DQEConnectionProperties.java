/*
 * Edits the connection settings of a distributed query database. createContents builds five
 * labelled text fields and fills them from the database's UM_DQE_* child objects. Every edit
 * re-runs checkPageComplete, which enables or disables the page. performOk writes driver, URL,
 * user name and password back as properties of the same UM_Object, so createContents must have set
 * that object first. The stored password is loaded into both password fields, so the page opens
 * valid when the stored values are complete.
 */
package com.sap.sdb.tools.ui.usermanagement.properties;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.impl.DistributedQueryDatabase;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class DQEConnectionProperties extends PropertyPage implements IWorkbenchPropertyPage 
{
	
	private Text txtDriver = null; 
	private Text txtURL; 
	private Text txtUserName; 
	private Text txtPassword; 
	private Text txtConfirmPassword; 
	
	/**
	 * Database object whose child objects hold the stored settings; createContents sets it, and
	 * performOk reads from and writes to it.
	 */
	private UM_Object umDQEDatabase = null;
	
	public DQEConnectionProperties()
	{
		super();
	}

	protected Control createContents(Composite parent) 
	{
		Log.getLogger().trace();
		noDefaultAndApplyButton();
		
		IResource res = (IResource) getElement();		

		// For any other element type no controls are built, the page shows nothing, and
		// umDQEDatabase stays null.
		if (!(res instanceof DistributedQueryDatabase)) return null;
		umDQEDatabase=((DistributedQueryDatabase)res).getDQEDatabase();
		
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		Label lblDQEName = new Label(composite, SWT.NONE);
		lblDQEName.setText("Driver:");
		txtDriver = new Text(composite, SWT.BORDER);
		txtDriver.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				checkPageComplete();
			}
		});
		txtDriver.setLayoutData(new GridData(478, SWT.DEFAULT));
		
		Label lblURL = new Label(composite, SWT.NONE);
		lblURL.setText("URL:");
		txtURL = new Text(composite, SWT.BORDER);
		txtURL.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				checkPageComplete();
			}
		});
		txtURL.setLayoutData(new GridData(478, SWT.DEFAULT));
		
		Label lblUserName = new Label(composite, SWT.NONE);
		lblUserName.setText("User Name:");
		txtUserName = new Text(composite, SWT.BORDER);
		txtUserName.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				checkPageComplete();
			}
		});
		txtUserName.setLayoutData(new GridData(478, SWT.DEFAULT));
		
		Label lblPassword = new Label(composite, SWT.NONE);
		lblPassword.setText("Password:");
		txtPassword = new Text(composite, SWT.BORDER);
		txtPassword.setEchoChar('*');
		txtPassword.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				checkPageComplete();
			}
		});
		txtPassword.setLayoutData(new GridData(478, SWT.DEFAULT));
		
		Label lblConfirmPassword = new Label(composite, SWT.NONE);
		lblConfirmPassword.setText("Confirm Password");
		txtConfirmPassword = new Text(composite, SWT.BORDER);
		txtConfirmPassword.setEchoChar('*');
		txtConfirmPassword.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				checkPageComplete();
			}
		});
		txtConfirmPassword.setLayoutData(new GridData(478, SWT.DEFAULT));
		
		
		// The page starts invalid. The setText calls below fire the modify listeners, so
		// checkPageComplete recomputes validity once the stored values are in. If loading fails,
		// the page stays invalid until the user fills the required fields.
		setValid(false);
		
		
		try
		{
			// Each setting is the name of the first child object under its key. An exception at
			// any key leaves that field and the later ones empty, and it is only logged.
			txtDriver.setText(umDQEDatabase.getObjects("UM_DQE_DRIVER").getFirstObject().getName());
			txtURL.setText(umDQEDatabase.getObjects("UM_DQE_URL").getFirstObject().getName());
			txtUserName.setText(umDQEDatabase.getObjects("UM_DQE_USER_NAME").getFirstObject().getName());
			txtPassword.setText(umDQEDatabase.getObjects("UM_DQE_USER_PASSWORD").getFirstObject().getName());
			// The confirm field gets the same stored password so the equality check in
			// checkPageComplete passes on open.
			txtConfirmPassword.setText(umDQEDatabase.getObjects("UM_DQE_USER_PASSWORD").getFirstObject().getName());
		}
		catch(UM_Exception ex)
		{
			Log.getLogger().error("Can not get DQE login properties", ex);
		}
		
		
		return composite;
	}
	

	public boolean performOk()
	{
		Log.getLogger().trace();
		
		// Properties are written one call at a time, so if an exception is thrown part way, the
		// earlier calls have already run.
		try
		{
			umDQEDatabase.setProperty("UM_DQE_DRIVER", txtDriver.getText());
			umDQEDatabase.setProperty("UM_DQE_URL", txtURL.getText());
			umDQEDatabase.setProperty("UM_DQE_USER_NAME", txtUserName.getText());
			// The confirm field is never stored; it is only used for validation. A failure is
			// logged and shown, and the page stays open.
			umDQEDatabase.setProperty("UM_DQE_USER_PASSWORD", txtPassword.getText());
		}
		catch (UM_Exception e) 
		{
			Log.getLogger().error("Can not set DQE login properties", e);
			UM_UIPlugin.showException("Can not set DQE login properties");
			return false;
		}
		
		return super.performOk();
	}
	
	
	/**
	 * URL is not required. Example: driver "d", user "u", password "p" and confirm "p" give a
	 * valid page. Confirm "P" or an empty password makes it invalid, which blocks OK.
	 */
	private void checkPageComplete() 
	{
		if (txtDriver.getText().length() > 0 && 
				txtUserName.getText().length() > 0 && 
				txtPassword.getText().length() > 0 && 
				txtConfirmPassword.getText().equals(txtPassword.getText()))
			setValid(true);
		else
			setValid(false);
	}
}
