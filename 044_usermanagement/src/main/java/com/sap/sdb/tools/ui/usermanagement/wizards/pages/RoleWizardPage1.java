/*
 * Collects a role name and description, seeding both text fields with the constructor values. When
 * the page is not an edit page, leaving the name field asks the user management layer whether the
 * role already exists, and if so shows an error and blocks the page. Each edit of the name clears
 * the error, and completeness is recomputed from whether the name is non-empty. The getters read
 * the widgets, so they only work after createControl.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RoleWizardPage1 extends WizardPage {
	private Text m_TextRoleName;
	private Text m_TextRoleDescription;
	
	/**
	 * Initial values, used only to fill the text fields; SWT setText rejects null, so both must be
	 * non-null.
	 */
	private String m_RoleName;
	private String m_RoleDescription;
	private boolean m_Updateable;
	/**
	 * When true, the duplicate-name check on focus loss is skipped, since the role being edited
	 * already exists.
	 */
	private boolean m_EditPage;
        
	/**
	 * Create the wizard page.
	 */
	public RoleWizardPage1(String pageName, String title, String roleName, String roleDescription, boolean updateable, boolean editPage) {
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");
		
		m_RoleName = roleName;
		m_RoleDescription = roleDescription;
		m_Updateable = updateable;
		m_EditPage = editPage;

	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gl_container = new GridLayout();
		gl_container.marginTop = 10;
		gl_container.marginBottom = 10;
		gl_container.verticalSpacing = 10;
		gl_container.numColumns = 2;
		container.setLayout(gl_container);

		setControl(container);
		
		Label rolenameLabel = new Label(container, SWT.NONE);
		rolenameLabel.setText("Role name:");
		rolenameLabel.setBounds(10, 20, 62, 15);
		
		m_TextRoleName = new Text(container, SWT.BORDER);
		m_TextRoleName.setEnabled(m_Updateable);
		m_TextRoleName.setText(m_RoleName);
		m_TextRoleName.setLayoutData(new GridData(320, SWT.DEFAULT));
		m_TextRoleName.setBounds(80, 15, 325, 20);
		m_TextRoleName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// make sure the entered role does not exist
				if (!m_EditPage)
				{
                    // Any role returned for the typed name counts as existing.
                    UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                    try {
						if (um.getRoles(m_TextRoleName.getText()).getSize() > 0)
						{
							setErrorMessage("Role already exist");
							setPageComplete(false);
						}
					} catch (UM_Exception ex) {
						// On failure the error is only logged, and the page keeps its current
						// error and completeness.
						Log.getLogger().error(ex.getMessage(),ex);
					} 
                    
				}
			}
		});
		m_TextRoleName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Typing clears the duplicate error right away. For example, "R1" exists, so
				// leaving the field shows an error; typing "R12" then makes the page complete
				// again until focus leaves.
				setErrorMessage(null);
				setPageComplete(isComplete());
			}
		});
		
		Label descriptionLabel = new Label(container, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		descriptionLabel.setText("Description:");
		
		m_TextRoleDescription = new Text(container, SWT.BORDER);
		GridData gd_m_TextDescription = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_m_TextDescription.heightHint = 85;
		m_TextRoleDescription.setLayoutData(gd_m_TextDescription);
		m_TextRoleDescription.setEnabled(m_Updateable);
		m_TextRoleDescription.setText(m_RoleDescription);
		m_TextRoleDescription.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The description never affects isComplete; this only keeps the state refreshed.
				setPageComplete(isComplete());
			}
		});

		// Sets the starting state, so an edit page with a prefilled name is complete at once.
		setPageComplete(isComplete());
	}
	
	/**
	 * Complete means a non-empty name, and whitespace counts as non-empty.
	 */
	private boolean isComplete() {
		if (m_TextRoleName.getText().length() > 0)
			return true;
		return false;
	}
	
	/**
	 * Reads the current widget text, not m_RoleName.
	 */
	public String getRoleName() {
		Log.getLogger().trace();
		return m_TextRoleName.getText();
	}
	
	public String getRoleDescription() {
		Log.getLogger().trace();
		return m_TextRoleDescription.getText();
	}
}
