/*
 * Wizard page that collects the database administrator's user name and password, with a
 * confirmation field, and lets the user pick a server installation. The first time the page is
 * shown, initPage prefills the user name and fills the combo with the server's installations,
 * highest version number first. Every edit runs setPage, which shows at most one error and decides
 * whether the page is complete. Each text field holds a VALIDATE data flag that is switched on by
 * its first edit, so "empty" errors appear only for fields the user has touched. On Next,
 * prepareForNextPage writes the values into the create-database properties and then asks the
 * wizard to apply its easy defaults.
 */
package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.IDM_EnumInstallation;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.TextInput;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CreateDatabaseEasyDBAPage extends CreateDatabasePage {

	/** Data Key Server side flag value. */
	private static final String KEY_SERVER			= "SERVER";		//$NON-NLS-1$

	/** Data Key Validate flag value. */
	private static final String KEY_VALIDATE		= "VALIDATE";	//$NON-NLS-1$
	
	/** Data Value Off flag value. */
	private static final String VAL_OFF				= "0";			//$NON-NLS-1$

	/** Data Value On flag value. */
	private static final String VAL_ON				= "1";			//$NON-NLS-1$
	
	/**
	 * True while initPage writes into the controls, so that the modify events fired by setText
	 * neither mark fields as validated nor run setPage.
	 */
	private boolean				noEvents;
	
	private TextInput			textDBAUser;
	private TextInput			textDBAPassword;
	private TextInput			textDBAConfirm;
	private Label				labelInstallation;
	private Combo				comboInstallation;

	/**
	 * Kept in the same order as the combo entries, because prepareForNextPage uses the combo's
	 * selection index as an index into this array.
	 */
	private IDM_EnumInstallation[] dmEnumInstallations;
	
	/**
	 * Constructor for {@link CreateDatabaseEasyDBAPage}.
	 */
	public CreateDatabaseEasyDBAPage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("CreateDatabase.Easy.DBA.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("CreateDatabase.Easy.DBA.Description.text")); //$NON-NLS-1$
	}

	/*
	 * See super.
	 */
	@Override
	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		// Two columns, one for the label and one for the input; the heading and spacer rows span
		// both.
		layout.numColumns = 2;
		parent.setLayout(layout);
						
		Label labelDBA = new Label(parent, SWT.NONE);
		labelDBA.setText("Database System Administrator"); //$NON-NLS-1$
		GridData gd = new GridData(SWT.FILL,SWT.NONE,true,false);
		gd.horizontalSpan = 2;
		labelDBA.setLayoutData(gd);
		
		Label labelDBAUser = new Label(parent, SWT.NONE);
		labelDBAUser.setText("User Name:"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		// A 16 pixel indent places the field labels under the spanning heading.
		gd.horizontalIndent = 16;
		labelDBAUser.setLayoutData(gd);
		
		textDBAUser = new TextInput(parent, SWT.BORDER, ""); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		gd.widthHint = 144;
		textDBAUser.setLayoutData(gd);
		// The first edit of a field switches on its validation, and each edit re-runs setPage; the
		// two password fields are wired the same way.
		textDBAUser.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(textDBAUser);
			}			
		});

		Label labelDBAPassword = new Label(parent, SWT.NONE);
		labelDBAPassword.setText("Password:"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		gd.horizontalIndent = 16;
		labelDBAPassword.setLayoutData(gd);
		
		textDBAPassword = new TextInput(parent, SWT.BORDER | SWT.PASSWORD, ""); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		gd.widthHint = 144;
		textDBAPassword.setLayoutData(gd);
		textDBAPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(textDBAPassword);
			}			
		});

		Label labelDBAConfirm = new Label(parent, SWT.NONE);
		labelDBAConfirm.setText("Confirm Password:"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		gd.horizontalIndent = 16;
		labelDBAConfirm.setLayoutData(gd);
		
		textDBAConfirm = new TextInput(parent, SWT.BORDER | SWT.PASSWORD, ""); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		gd.widthHint = 144;
		textDBAConfirm.setLayoutData(gd);
		textDBAConfirm.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(textDBAConfirm);
			}			
		});
		
		// An empty label spanning both columns leaves a gap before the installation row.
		Label labelSeperator = new Label(parent, SWT.NONE);
		gd = new GridData(SWT.FILL,SWT.NONE,true,false);
		gd.horizontalSpan = 2;
		labelSeperator.setLayoutData(gd);
		
		labelInstallation = new Label(parent, SWT.NONE);
		labelInstallation.setText("Installation:"); //$NON-NLS-1$

		comboInstallation = new Combo(parent, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		comboInstallation.setData(KEY_SERVER,"");
		gd = new GridData(SWT.FILL,SWT.NONE,true,false);
		comboInstallation.setLayoutData(gd);
		
		// The page starts incomplete, and only setPage can complete it.
		setPageComplete(false);
	}

	/*
	 * See super.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible == true) {
			// pageInitialized is set at the end of initPage, so the prefill runs once, and the
			// user's edits survive a return via Back.
			if (!pageInitialized) initPage();
			// asyncExec sets focus after the page has become visible; the password field gets
			// focus because the user name is already prefilled.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					 textDBAPassword.setFocus();
				}
			});
			// Completion is re-evaluated each time the page is shown.
			setPage();
		}
		super.setVisible(visible);
	}

	/*
	 * See super.
	 */
	@Override
	public boolean handelBackPressed() {
		return true;
	}

	/*
	 * See super.
	 */
	@Override
	public boolean handelNextPressed() {
		// The values are stored before returning true.
		prepareForNextPage();
		return true;
	}
	
	/**
	 * Fills the controls with the initial values and the installations, newest version first.
	 */
	private void initPage() {
		noEvents = true;
		
		// The stored DBA user name is passed through CorePlugin.getHostLabel before it is shown.
		textDBAUser.setText(CorePlugin.getHostLabel(getDMCreateDatabaseProperties().getDBAUserName()));
		
		comboInstallation.removeAll();
		dmEnumInstallations = getDMCreateDatabaseAction().getServer().getEnumInstallations().getInstallations();
		// Sorts descending: with o1 at 7500 and o2 at 7600, compare returns 100, which is
		// positive, so o2 comes first.
		Arrays.sort(dmEnumInstallations, new Comparator<IDM_EnumInstallation>() {
			@Override
			public int compare(IDM_EnumInstallation o1, IDM_EnumInstallation o2) {
				return o2.getVersion().getNumber() - o1.getVersion().getNumber();
			}
		});
		for (int i = 0; i < dmEnumInstallations.length; i++) {
			// Each entry shows the version text, a space, and the installation path.
			StringBuffer s = new StringBuffer();
			s.append(dmEnumInstallations[i].getVersion().getText());
			s.append(" ");
			s.append(dmEnumInstallations[i].getInstPath());
			comboInstallation.add(s.toString());
		}
		// Preselects the first entry, which is the highest version.
		comboInstallation.select(0);

		noEvents = false;

		pageInitialized = true;
	}

	/**
	 * Validates the input and updates the error message and the page completion.
	 */
	private void setPage() {
		// Skipped while initPage is filling the controls.
		if (noEvents) return;
		
		String dbaUser = textDBAUser.getText().trim();
		String dbaPassword = textDBAPassword.getText().trim();
		String dbaConfirm = textDBAConfirm.getText().trim();
		
		// The checks run in the order user, password, confirmation; the first failure sets its
		// message and returns, so only one error is shown at a time.
		if (isValidate(textDBAUser)) {
			if (dbaUser.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.DBA.NoUser.error")); //$NON-NLS-1$			
				setPageComplete(false);
				return;
			}
		}
		if (isValidate(textDBAPassword)) {
			if (dbaPassword.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.DBA.NoPassword.error")); //$NON-NLS-1$			
				setPageComplete(false);
				return;
			}
		}
		if (isValidate(textDBAConfirm)) {
			if (dbaConfirm.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.DBA.NoConfirm.error")); //$NON-NLS-1$			
				setPageComplete(false);
				return;
			}
		}

		// The mismatch check runs only once both password fields have been edited, and it compares
		// the trimmed texts.
		if (isValidate(textDBAPassword) && isValidate(textDBAConfirm)) {
			if (!dbaPassword.equals(dbaConfirm)) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.DBA.WrongConfirm.error")); //$NON-NLS-1$			
				setPageComplete(false);
				return;
			}
		}
		
		// No error is shown, but the page is complete only if all three fields are non-empty, so
		// untouched empty fields keep it incomplete without a message.
		setErrorMessage(null);
		boolean pageComplete = false;
		if (dbaUser.length() > 0 && dbaPassword.length() > 0 && dbaConfirm.length() > 0) pageComplete = true;
		setPageComplete(pageComplete);
	}

	/**
	 * @param control The control to ask.
	 * @return True for status ON otherwise false.
	 */
	private boolean isValidate(Control control) {
		// A control that has never been edited has no flag and counts as not validated.
		String validate = (String)control.getData(KEY_VALIDATE);
		if (validate != null) {
			return validate.equalsIgnoreCase(VAL_ON);
		}
		return false;
	}

	/**
	 * @param control The control to set.
	 * @param validate Set the status ON or OFF.
	 */
	private void setValidate(Control control, boolean validate) {
		if (validate) {
			control.setData(KEY_VALIDATE,VAL_ON);
		} else {
			control.setData(KEY_VALIDATE,VAL_OFF);
		}
	}

	/**
	 * @param control The control to modify.
	 */
	private void handleModifyControl(Control control) {
		// Ignored while noEvents is set.
		if (noEvents) return;
		
		setValidate(control,true);
		setPage();
	}

	private void prepareForNextPage() {
		String dbaUser = textDBAUser.getText().trim();
		String dbaPassword = textDBAPassword.getText().trim();
		getDMCreateDatabaseProperties().setDBAUserName(dbaUser);
		getDMCreateDatabaseProperties().setDBAPassword(dbaPassword);
		// The same trimmed password is stored as both the DBA password and the DBM password.
		getDMCreateDatabaseProperties().setDBMPassword(dbaPassword);
		getDMCreateDatabaseProperties().setVersion(dmEnumInstallations[comboInstallation.getSelectionIndex()].getVersion());
		getDMCreateDatabaseProperties().setInstPath(dmEnumInstallations[comboInstallation.getSelectionIndex()].getInstPath());

		// Called last, after the user, passwords, version and installation path have been stored.
		getCreateDatabaseWizard().setEasyDefaults();
	}

}
