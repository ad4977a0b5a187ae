/*
 * Wizard page offering three radio choices, MaxDB, MinDB and Other, and reporting the chosen one
 * as one of the three int constants below. MaxDB is preselected and the page is marked complete as
 * soon as its controls exist, so the user can move on without touching it.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.ui.explorer.ExplorerUIMessages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RegistrationTypeWizardPage extends WizardPage
{
	public final static int REGISTRATION_TYPE_MAXDB = 1;
	public final static int REGISTRATION_TYPE_MINDB = 2;
	public final static int REGISTRATION_TYPE_OTHER = 3;
	private Button maxdbButton;
	private Button mindbButton;
	private Button otherButton;
	
	public RegistrationTypeWizardPage(String pageName, String title)
	{		
		super(pageName, title, null);		
		setDescription(ExplorerUIMessages.getString("RegistrationTypeWizardPage.subtitle"));
	}
	
	/**
	 * Reads the radio buttons, so createControl must have run first. Any state where neither of
	 * the first two buttons is selected maps to REGISTRATION_TYPE_OTHER.
	 */
	public int getRegistrationType()
	{
		if(maxdbButton.getSelection())
			return REGISTRATION_TYPE_MAXDB;
		else if(mindbButton.getSelection())
			return REGISTRATION_TYPE_MINDB;
		else
			return REGISTRATION_TYPE_OTHER;				
	}
	
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();		
		composite.setLayout(layout);
								
		setPageComplete(true);
		setControl(composite);
			
		// create buttons 
		maxdbButton = new Button(composite, SWT.RADIO);
		// The preselection guarantees one radio is always selected, which is why the page can be
		// complete from the start.
		maxdbButton.setSelection(true);
		maxdbButton.setText("MaxDB");
		
		mindbButton = new Button(composite, SWT.RADIO);
		mindbButton.setText("MinDB");
		
		otherButton = new Button(composite, SWT.RADIO);
		otherButton.setText("Other");
	}	

}
