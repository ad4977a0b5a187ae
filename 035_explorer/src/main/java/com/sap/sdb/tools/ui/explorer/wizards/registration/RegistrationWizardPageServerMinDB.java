/*
 * A wizard page that asks for a server name and offers an "Embedded" checkbox as an alternative to
 * typing one. It exposes the typed text through getServerName and the checkbox state through
 * isEmbedded. The page counts as complete when the field is non-empty or the checkbox is ticked.
 * Both widget listeners keep that completion flag in step with what the user enters.
 */
package com.sap.sdb.tools.ui.explorer.wizards.registration;

import com.sap.sdb.tools.ui.explorer.ExplorerUIMessages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RegistrationWizardPageServerMinDB extends WizardPage {

	private Label serverLabel;

	private Text text;

	private Button embeddedButton;

	public RegistrationWizardPageServerMinDB(String pageName, String title) {
		super(pageName, title, null);
		setDescription(ExplorerUIMessages.getString("RegistrationWizardPageAddServerMinDB.subtitle"));
	}
	
	public String getServerName() {
		return text.getText();
	}
	
	public boolean isEmbedded() {
		return embeddedButton.getSelection();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		// The page starts incomplete because the field is empty and the checkbox is unticked until
		// the user acts.
		setPageComplete(false);
		setControl(composite);

		serverLabel = new Label(composite, SWT.NULL);
		serverLabel.setText("Server:");

		text = new Text(composite, SWT.BORDER);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// A non-empty field completes the page, and clearing it makes the page incomplete
				// again; the checkbox state is not checked here.
				if(text.getText().length() > 0) {
					setPageComplete(true);
				} else setPageComplete(false);
			}
		});
				
		// The field takes the spare width of the single-column grid, and the label sits above it.
		text.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		embeddedButton = new Button(composite, SWT.CHECK);
		embeddedButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {				
				// Ticking the checkbox completes the page even with an empty field and disables
				// the field. getServerName still returns whatever text was typed before.
				if(embeddedButton.getSelection()) {
					setPageComplete(true);
					text.setEnabled(false);
				} else {
					// Unticking re-enables the field and falls back to the same non-empty test
					// that the modify listener uses.
					text.setEnabled(true);
					if(text.getText().length() > 0) {
						setPageComplete(true);
					} else setPageComplete(false);
				}
			}					
		});
		embeddedButton.setText("Embedded");
	}
}
