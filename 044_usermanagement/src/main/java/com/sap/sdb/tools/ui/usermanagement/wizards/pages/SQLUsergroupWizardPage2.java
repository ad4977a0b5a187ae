/*
 * Wizard page that lets the user set a database user group's class, session timeout, cost warning,
 * cost limit, condition and code attribute, starting from preset values. The constructor only
 * stores the presets; createControl builds the SWT widgets and copies the presets into radio
 * buttons and spinners. The getters read the live widget state rather than the stored presets, so
 * they only work after createControl has run, because until then the widget fields are null. Each
 * radio getter returns null when neither button of its pair is selected.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class SQLUsergroupWizardPage2 extends WizardPage
{
	//variables for preset values
	private UserClassEnum m_UserClass;
	/**
	 * The enum presets must be non-null, because createControl calls equals on each of them.
	 */
	private ConditionEnum m_Condition;
	private CodeAttributeEnum m_CodeAttribute;
	private Spinner m_SpinnerTimeout;
	private Spinner m_SpinnerCostwarning;
	private Spinner m_SpinnerCostlimit;
	/**
	 * These initial spinner values are applied only in createControl, after the spinner ranges are
	 * set.
	 */
	private int m_Timeout;
	private int m_Costwarning;
	private int m_Costlimit;	

	//UI elements
	private Button m_StandardButton;

	private Button m_ResourceButton;

	private Button m_NotExclusiveButton;

	private Button m_ExclusiveButton;

	private Button m_AsciiButton;

	private Button m_UnicodeButton;
	
	


	/**
	 * The constructor.
	 */
	public SQLUsergroupWizardPage2(String pageName,
								   String title,
								   UserClassEnum userClass,
								   int timeout,
								   int costwarning,
								   int costlimit,
								   ConditionEnum condition,
								   CodeAttributeEnum codeAttribute)
	{
		// The null image descriptor leaves the page without an image.
		super(pageName, title, null);
		Log.getLogger().trace();
		setDescription("");

		//load preset values
		m_UserClass=userClass;
		m_Condition=condition;
		m_CodeAttribute=codeAttribute;
		m_Timeout=timeout;
		m_Costwarning=costwarning;
		m_Costlimit=costlimit;

		
	}


	/**
	 * Checks Standard before Resource and returns null if neither radio button is selected.
	 */
	public UserClassEnum getUserClassSelection()
	{
		Log.getLogger().trace();
		
		if (m_StandardButton.getSelection() == true )
		{
			return UserClassEnum.STANDARD;
		}
		if (m_ResourceButton.getSelection() == true )
		{
			return UserClassEnum.RESOURCE;
		}

		return null;
	}

	/**
	 * Same pattern as the user class getter, for the Not Exclusive and Exclusive pair.
	 */
	public ConditionEnum getConditionSelection()
	{	
		Log.getLogger().trace();

		if (m_NotExclusiveButton.getSelection() == true )
		{
			return ConditionEnum.NOT_EXCLUSIVE;
		}
		if (m_ExclusiveButton.getSelection() == true )
		{
			return ConditionEnum.EXCLUSIVE;
		}

		return null;		
	}

	/**
	 * Same pattern again, for the ASCII and Unicode pair.
	 */
	public CodeAttributeEnum getCodeAttributeSelection()
	{
		Log.getLogger().trace();
		
		if (m_AsciiButton.getSelection() == true )
		{
			return CodeAttributeEnum.ASCII;
		}
		if (m_UnicodeButton.getSelection() == true )
		{
			return CodeAttributeEnum.UNICODE;
		}

		return null;		
	}

	public int getTimeout()
	{
		Log.getLogger().trace();
		
		// The spinner keeps its value inside its range, so the result lies between 30 and 32400.
		return m_SpinnerTimeout.getSelection();
	}

	public int getCostwarning()
	{
		Log.getLogger().trace();
		
		return m_SpinnerCostwarning.getSelection();
	}

	
	public int getCostlimit()
	{
		Log.getLogger().trace();

		return m_SpinnerCostlimit.getSelection();
	}	
	
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Log.getLogger().trace();
			
		// Two-column grid: a label on the left and its input on the right, with separators
		// spanning both columns.
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.verticalSpacing = 10;
		layout.numColumns = 2;

		container.setLayout(layout);
		// Registers the container as the page's control, which the wizard then shows.
		setControl(container);

		/*
		 * User class
		 */		
		//row user class
		Label label = new Label(container, SWT.NONE);
		label.setText("Database user class");
				
		// SWT treats radio buttons that share a parent as one exclusive group, so each pair gets
		// its own composite to keep the three choices independent.
		final Composite m_chkboxUserClass=new Composite(container,SWT.NONE);
		GridLayout gridLayout_Role=new GridLayout();
		gridLayout_Role.numColumns=2;
		m_chkboxUserClass.setLayout(gridLayout_Role);
		
		GridData gridData_Role=new GridData(SWT.FILL,SWT.FILL,false,false);
		gridData_Role.widthHint=265;
		m_chkboxUserClass.setLayoutData(gridData_Role);

		m_StandardButton=new Button(m_chkboxUserClass,SWT.RADIO);
		// If the preset user class matches neither constant, both buttons stay unselected and
		// getUserClassSelection returns null.
		if(m_UserClass.equals(UserClassEnum.STANDARD))
			m_StandardButton.setSelection(true);
		m_StandardButton.setText(UserClassEnum.STANDARD.toString());

		m_ResourceButton=new Button(m_chkboxUserClass,SWT.RADIO);
		m_ResourceButton.setText(UserClassEnum.RESOURCE.toString());
		if(m_UserClass.equals(UserClassEnum.RESOURCE))
			m_ResourceButton.setSelection(true);
		
		
		//Line separator
		Label lblNewLabel = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		// A horizontal span of 2 lets the separator cross both grid columns.
		GridData gd_lblNewLabel = new GridData(SWT.FILL, GridData.CENTER, false, false, 2, 1);
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		

		
		
		
		/*
		 * Session timeout
		 */
		Label lblSessionTimeout = new Label(container, SWT.NONE);
		lblSessionTimeout.setLayoutData(new GridData());
		lblSessionTimeout.setText("Session timeout");
				
		//Column Timeout
		m_SpinnerTimeout = new Spinner(container,SWT.BORDER);
		m_SpinnerTimeout.setLayoutData(new GridData());
		// The range is set before the selection, so the preset is clamped to 30 through 32400 (9 *
		// 3600); for example, a preset of 10 shows as 30.
		m_SpinnerTimeout.setMaximum(9 * 3600);
		m_SpinnerTimeout.setMinimum(30);
		m_SpinnerTimeout.setSelection(m_Timeout);
		

		/*
		 * Costwarning
		 */
		Label lblCostwarning = new Label(container, SWT.NONE);
		lblCostwarning.setText("Costwarning");	
		m_SpinnerCostwarning = new Spinner(container,SWT.BORDER);
		// The minimum stays at the Spinner default of 0, so a preset above 10000 shows as 10000.
		m_SpinnerCostwarning.setMaximum(10000);
		m_SpinnerCostwarning.setSelection(m_Costwarning);	

		/*
		 * Costlimit
		 */
		Label lblCostlimit = new Label(container, SWT.NONE);
		lblCostlimit.setText("Costlimit");	
		m_SpinnerCostlimit = new Spinner(container,SWT.BORDER);
		// Same range and clamping as the cost warning spinner.
		m_SpinnerCostlimit.setMaximum(10000);
		m_SpinnerCostlimit.setSelection(m_Costlimit);	
		
		
		/*
		 * Condition
		 */
		//Line separator
		Label lblInfo = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_lblInfo = new GridData(SWT.FILL, GridData.CENTER, false, false, 2, 1);
		gd_lblInfo.widthHint = 411;
		lblInfo.setLayoutData(gd_lblInfo);
		lblInfo.setText("label");			
		Label lblCondition = new Label(container, SWT.NONE);
		lblCondition.setText("Condition");
		
		// Holds the Condition radio pair, separate from the other radio groups.
		final Composite m_chkboxCondition=new Composite(container,SWT.NONE);
		GridLayout gridLayout_Condition=new GridLayout();
		gridLayout_Condition.numColumns=2;
		m_chkboxCondition.setLayout(gridLayout_Condition);
		m_chkboxCondition.setLayoutData(new GridData(SWT.BEGINNING,SWT.FILL,false,false));
		
		m_NotExclusiveButton=new Button(m_chkboxCondition,SWT.RADIO);
		if(m_Condition.equals(ConditionEnum.NOT_EXCLUSIVE))
			m_NotExclusiveButton.setSelection(true);
		m_NotExclusiveButton.setText(ConditionEnum.NOT_EXCLUSIVE.toString());

		m_ExclusiveButton=new Button(m_chkboxCondition,SWT.RADIO);
		if(m_Condition.equals(ConditionEnum.EXCLUSIVE))
			m_ExclusiveButton.setSelection(true);
		
		m_ExclusiveButton.setText(ConditionEnum.EXCLUSIVE.toString());		
		
		
		/*
		 * Code Attribute
		 */				
		Label lblCodeAttribute = new Label(container, SWT.NONE);
		lblCodeAttribute.setLayoutData(new GridData());
		lblCodeAttribute.setText("Code attribute");
		
		final Composite m_chkboxCode=new Composite(container,SWT.NONE);
		GridLayout gridLayout_Code=new GridLayout();
		gridLayout_Code.numColumns=2;
		m_chkboxCode.setLayout(gridLayout_Code);
		GridData gridData_Code=new GridData(SWT.BEGINNING,SWT.FILL,false,false);
		gridData_Code.widthHint=134;
		m_chkboxCode.setLayoutData(gridData_Code);
		// The ASCII and Unicode radio buttons share this composite and form their own exclusive
		// group.
		m_AsciiButton=new Button(m_chkboxCode,SWT.RADIO);
		if(m_CodeAttribute.equals(CodeAttributeEnum.ASCII))
			m_AsciiButton.setSelection(true);
		m_AsciiButton.setText(CodeAttributeEnum.ASCII.toString());

		m_UnicodeButton=new Button(m_chkboxCode,SWT.RADIO);
		if(m_CodeAttribute.equals(CodeAttributeEnum.UNICODE))
			m_UnicodeButton.setSelection(true);
		m_UnicodeButton.setText(CodeAttributeEnum.UNICODE.toString());		
		
		
		// The page counts as complete right away; it never calls setPageComplete(false), so
		// nothing on it can hold back the wizard.
		setPageComplete(true); //no error conditions specified for this page
	}
}
