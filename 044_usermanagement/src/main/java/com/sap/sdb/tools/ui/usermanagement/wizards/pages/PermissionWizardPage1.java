/*
 * Builds a wizard page for a permission's name and description, prefilled from the constructor and
 * editable only when the page is updateable. The page counts as complete while the name field is
 * non-empty, and this is rechecked on every edit of either field. When creating a new permission,
 * leaving the name field asks the core user's user management for permissions with the typed name.
 * Any result marks the name as taken until the name is edited again. The getters return the live
 * widget texts, so callers must read them after createControl.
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

public class PermissionWizardPage1 extends WizardPage{
	
	private Text m_TextPermissionName;
	private Text m_TextPermissionDescription;
	
	/**
	 * Initial values from the constructor, used only to fill the text widgets in createControl.
	 */
	private String m_PermissionName = null;
	private String m_PermissionDescription = null;
	
	private boolean m_Updateable = true;
	/**
	 * True means an existing permission is edited, which turns off the duplicate check on focus
	 * loss.
	 */
	private boolean m_EditPage = true;

	/**
	 * Contructor.
	 * @param pageName Page name.
	 * @param title Page title.
	 * @param permissionName Permission name.
	 * @param permissionDescription Permission description.
	 * @param updateable If dialog is updateable or not.
	 * @param editPage If the page used to edit or create a permission.
	 */
	public PermissionWizardPage1(String pageName, String title, String permissionName, String permissionDescription, boolean updateable, boolean editPage)
	{
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");
		
		m_PermissionName = permissionName;
		m_PermissionDescription = permissionDescription;
		m_Updateable = updateable;
		m_EditPage = editPage;
	}

	@Override
	public void createControl(Composite parent)
	{
		Log.getLogger().trace();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.verticalSpacing = 10;
		layout.numColumns = 2;
		composite.setLayout(layout);

		Label labelName = new Label(composite, SWT.NONE);
		labelName.setLayoutData(new GridData());
		labelName.setText("Permission name:");
		labelName.setBounds(10, 20, 62, 15);

		m_TextPermissionName = new Text(composite, SWT.BORDER);
		// The grid layout sizes the name field from this width hint of 320 pixels.
		GridData gdTextName = new GridData(320, SWT.DEFAULT);
		m_TextPermissionName.setLayoutData(gdTextName);
		m_TextPermissionName.setEnabled(m_Updateable);
		m_TextPermissionName.setText(m_PermissionName);
		m_TextPermissionName.setBounds(80, 15, 325, 20);
		m_TextPermissionName.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// Only a page that creates a permission checks for duplicates, and only when focus
				// leaves the name field.
				if(!m_EditPage)
				{
					UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
					try {
						// The typed text is passed unchanged, and a non-empty result of any size
						// is treated as "already exists".
						if(um.getPermissions(m_TextPermissionName.getText()).getSize()>0)
						{
							setErrorMessage("Permission already exist");
							setPageComplete(false);
						}
					} catch (UM_Exception e1) {
						// If the lookup fails, the error is only logged and the page state is left
						// as it was.
						Log.getLogger().error(e1.getMessage(), e1);
					}
				}
			}
		}
	);
		m_TextPermissionName.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					// Editing the name drops any duplicate warning, and the name is checked again
					// on the next focus loss.
					setErrorMessage(null);
					setPageComplete(isComplete());
				}
			}
		);

		// The page control is the composite itself, so the description widgets added to it below
		// still appear on the page.
		setControl(composite);

		Label labelDescription = new Label(composite, SWT.NONE);
		labelDescription.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		labelDescription.setText("Description:");

		m_TextPermissionDescription = new Text(composite, SWT.BORDER);
		GridData gdTextDescription = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gdTextDescription.heightHint = 85;
		m_TextPermissionDescription.setLayoutData(gdTextDescription);
		m_TextPermissionDescription.setEnabled(m_Updateable);
		m_TextPermissionDescription.setText(m_PermissionDescription);
		m_TextPermissionDescription.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					// A description edit only recomputes completion from the name and does not
					// clear a shown error message.
					setPageComplete(isComplete());
				}
			}
		);

		setPageComplete(isComplete());
	}

	private boolean isComplete()
	{
		// Any non-empty name, even one blank, makes the page complete; the check reads the widget,
		// so createControl must have run.
		if(m_TextPermissionName.getText().length()>0)
			return true;
		else
			return false;
	}
	
	/**
	 * @return Permission name.
	 */
	public String getPermissionName()
	{
		Log.getLogger().trace();
		// Returns whatever the widget holds now, not the constructor argument.
		return m_TextPermissionName.getText();
	}
	
	/**
	 * @return Permission description.
	 */
	public String getPermissionDescription()
	{
		Log.getLogger().trace();
		return m_TextPermissionDescription.getText();
	}

}
