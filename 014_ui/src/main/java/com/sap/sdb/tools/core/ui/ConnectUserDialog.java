/*
 * Modal JFace title-area dialog that asks for a user name and password and returns them after OK.
 * Every edit in either field runs validateControls, which enables OK only while both fields hold
 * non-blank text. create can prefill a given user name and then moves focus to the password field.
 * When setUpperInput(true) is called before create, typed text is upper-cased unless the field
 * starts with a double quote. okPressed copies both texts into fields that getUserName and
 * getPassword return.
 */
package com.sap.sdb.tools.core.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConnectUserDialog extends TitleAreaDialog implements Listener {

	private Text	txtUsername;
	private Text	txtPassword;
	
	/**
	 * userName holds the constructor's preset until OK replaces it with the typed text; pwd stays
	 * null until OK is pressed.
	 */
	private String	userName;
	private String	pwd;
	/**
	 * Read only while createDialogArea builds the fields, so setUpperInput has an effect only when
	 * it is called before create.
	 */
	private boolean m_upperInput;
	
	
	public ConnectUserDialog(Shell parentShell) {
		this(parentShell, "");
	}
	
	/**
	 * userName must not be null, because create calls length() on it; an empty string means no
	 * prefill.
	 */
	public ConnectUserDialog(Shell parentShell, String userName)
	{
		super(parentShell);
		this.userName = userName;
		this.m_upperInput = false;
	}
	
	public String getUserName()
	{
		return userName;
	}
	
	public String getPassword()
	{
		return pwd;
	}
	
	/**
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Connect User");
		
	}
	
	/**
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Control ctl = super.createContents(parent);
		setTitle("User");
		setMessage("Enter user name and password.");
		
		return ctl;
	}
	
	/**
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	public void create()
	{
		super.create();
		
		// By now super.create has built the text fields and the button bar, so the text can be set
		// and the OK button can be found. The explicit validateControls sets OK's initial state
		// when there is no prefill.
		if(userName.length()>0)
		{
			txtUsername.setText(userName);
			txtPassword.setFocus();
		}
		validateControls();		
	}

	/**
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginBottom = 10;
		gridLayout.marginTop = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		
		Label userNameLabel = new Label(composite, SWT.NONE);
		userNameLabel.setText("User name:");
		txtUsername = new Text(composite, SWT.BORDER);
		txtUsername.setLayoutData(new GridData(300, -1));
		
		txtUsername.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateControls();
			}
		});
		
		// Verify listeners run before the text is inserted, so replacing e.text changes what lands
		// in the field.
		if(m_upperInput)
			txtUsername.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(txtUsername, e.text);				
				}
			});

		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText("Password:");
		txtPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(300, -1));
		txtPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateControls();
			}
		});
		
		if(m_upperInput)
			txtPassword.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(txtPassword, e.text);				
				}
			});
		
		txtUsername.setFocus();
		
		Control ctl = super.createDialogArea(parent);
		return ctl;
	}
	
	/**
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// The texts are read before super.okPressed closes the dialog and disposes the widgets.
		userName	= txtUsername.getText();
		pwd			= txtPassword.getText();
				
		super.okPressed();
	}

	public void handleEvent(Event event) {
		validateControls();
	}
	
	/**
	 * Set buttons enabled/disabled
	 */
	private void validateControls() {
		
		// The fields are null until createDialogArea runs, and calls made before then do nothing.
		// Both fields get the same non-blank test, so user "SMITH" with an all-space password
		// leaves OK disabled.
		if(txtUsername!=null && txtPassword!=null)
		{
			if(checkUserName(txtUsername.getText()) && checkUserName(txtPassword.getText()))
				this.getButton(IDialogConstants.OK_ID).setEnabled(true);
			else
				this.getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}
	
    /**
     * Converts the input to upper case unless the field content starts with a quote
     */
    private String checkForUpper(Text txtField, String ident)
    {
        // Upper-cases the insert when the field already has text that does not start with a double
        // quote, or when the field is empty and the insert does not start with one. In an empty
        // field, typing a gives A. Typing " and then abc keeps abc, because the field now starts
        // with a quote.
        if(ident!=null && ident.length()>0 &&
       	  ((txtField.getText()!=null && txtField.getText().length()>0 && txtField.getText().charAt(0)!='\"') ||
          ((txtField.getText()==null || txtField.getText().length() < 1) && ident.charAt(0)!='\"')))
                ident = ident.toUpperCase();
       return ident;
    }
	
    private boolean checkUserName(String name)
    {
       	// True only for non-null text with at least one non-whitespace character, so "  " gives
       	// false.
       	if(name!=null && name.length()>0 && name.trim().length()>0)
    		return true;
    	else
    		return false;    		
    }

	public void setUpperInput(boolean bUpper) {
		this.m_upperInput = bUpper;		
	}
}
