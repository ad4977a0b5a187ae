/*
 * Builds a wizard page with two text fields for an object type's name and description, prefilled
 * from the constructor arguments and enabled only when the page is updateable. Page completion
 * depends only on the name being non-empty, and it is rechecked on every edit of either field.
 * When the page creates rather than edits a type, leaving the name field asks the core user's user
 * management for object types matching the typed name. On a match it shows an error and marks the
 * page incomplete until the next name edit clears it. The getters read the widgets, so they work
 * only after createControl has run.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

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

public class ObjectTypeWizardPage1 extends WizardPage{

	private Text m_TextObjectTypeName;
	private Text m_TextObjectTypeDescription;
	
	/**
	 * Initial values only: createControl copies them into the text widgets, and from then on the
	 * widgets hold the current values.
	 */
	private String m_ObjectTypeName = null;
	private String m_ObjectTypeDescription = null;
	
	private boolean m_Updateable = true;
	/**
	 * When true the page edits an existing type, so the duplicate-name lookup on focus loss is
	 * skipped.
	 */
	private boolean m_EditPage = true;
	
	/**
	 * Contructor.
	 * @param pageName Page name.
	 * @param title Page title.
	 * @param objectTypeName Object type name.
	 * @param objectTypeDescription Object type description.
	 * @param updateable If dialog is updateable or not.
	 * @param editPage If the page used to edit or create a object type.
	 */
	public ObjectTypeWizardPage1(String pageName, String title, String objectTypeName, String objectTypeDescription, boolean updateable, boolean editPage)
	{
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");
		
		m_ObjectTypeName = objectTypeName;
		m_ObjectTypeDescription = objectTypeDescription;
		m_Updateable = updateable;
		m_EditPage = editPage;
	}

	@Override
	public void createControl(Composite parent)
	{
		Log.getLogger().trace();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginBottom = 10;
		layout.marginTop = 10;
		layout.verticalSpacing = 10;
		
		layout.numColumns = 2;
		composite.setLayout(layout);

		Label labelName = new Label(composite, SWT.NONE);
		labelName.setText("Type name:");
		labelName.setBounds(10, 20, 62, 15);

		m_TextObjectTypeName = new Text(composite, SWT.BORDER);
		// The grid layout sizes the name field from this 320-pixel width hint.
		m_TextObjectTypeName.setLayoutData(new GridData(320, SWT.DEFAULT));
		m_TextObjectTypeName.setEnabled(m_Updateable);
		m_TextObjectTypeName.setText(m_ObjectTypeName);
		m_TextObjectTypeName.setBounds(80, 15, 325, 20);
		m_TextObjectTypeName.addFocusListener(new FocusAdapter()
			{
				@Override
				public void focusLost(FocusEvent e)
				{
					// The lookup runs once when focus leaves the field, not on every keystroke,
					// and only while creating a new type.
					if(!m_EditPage)
					{
						UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
						try {
							// Any result with at least one entry counts as a duplicate; what a
							// value filter matches is up to UM_ValueFilter.
							if(um.getObjectTypes(new UM_ValueFilter(m_TextObjectTypeName.getText())).getSize()>0)
							{
								setErrorMessage("Object type already exist");
								setPageComplete(false);
							}
						} catch (UM_Exception e1) {
							Log.getLogger().error(e1.getMessage(), e1);
						}
					}
				}
			}
		);
		m_TextObjectTypeName.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					// Any name edit removes a duplicate warning, so the name is checked again only
					// on the next focus loss.
					setErrorMessage(null);
					setPageComplete(isComplete());
				}
			}
		);

		Label labelDescription = new Label(composite, SWT.NONE);
		labelDescription.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		labelDescription.setText("Description:");

		m_TextObjectTypeDescription = new Text(composite, SWT.BORDER);
		GridData gdTextDescription = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gdTextDescription.heightHint = 85;
		m_TextObjectTypeDescription.setLayoutData(gdTextDescription);
		m_TextObjectTypeDescription.setEnabled(m_Updateable);
		m_TextObjectTypeDescription.setText(m_ObjectTypeDescription);
		m_TextObjectTypeDescription.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					// Completion is recomputed from the name only, and the error message is left
					// as it is.
					setPageComplete(isComplete());
				}
			}
		);

		setControl(composite);

		// Starts complete when a name was passed in, so a prefilled name lets the page finish
		// without being modified.
		setPageComplete(isComplete());
	}

	/**
	 * True as soon as the name has one character, so a single blank counts as complete; it reads
	 * the widget, so it needs createControl to have run.
	 */
	private boolean isComplete()
	{
		if(m_TextObjectTypeName.getText().length() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * @return Object type name.
	 */
	public String getObjectTypeName()
	{
		Log.getLogger().trace();
		// Returns the widget text as edited, not the constructor value.
		return m_TextObjectTypeName.getText();
	}
	
	/**
	 * @return Object type description.
	 */
	public String getObjectTypeDescription()
	{
		Log.getLogger().trace();
		return m_TextObjectTypeDescription.getText();
	}

}
