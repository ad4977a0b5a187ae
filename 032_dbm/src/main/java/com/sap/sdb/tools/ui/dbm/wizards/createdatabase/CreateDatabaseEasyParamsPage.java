/*
 * Wizard page for four database parameters: cache memory size in pages, maximum user tasks,
 * maximum SQL locks and run directory path. initPage reads them once from the wizard's parameter
 * values, and prepareForNextPage writes them back on Next. Validation follows a VALIDATE data
 * flag, which a field's first edit switches on, so empty-field errors appear only after the user
 * has touched that field. Each input also stores a DESCRIPTION message key, and when the input
 * gains focus, handleFocus shows that message in the form text area below the inputs.
 */
package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;
import com.sap.sdb.tools.ui.dbm.widgets.NumberInput;
import com.sap.sdb.tools.ui.dbm.widgets.SizeInput;
import com.sap.sdb.tools.ui.dbm.widgets.TextInput;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CreateDatabaseEasyParamsPage extends CreateDatabasePage {

	/** Data Key Validate flag value. */
	private static final String KEY_VALIDATE		= "VALIDATE";	//$NON-NLS-1$
	
	/** Data Key Description text id. */
	private static final String KEY_DESCID			= "DESCRIPTION";//$NON-NLS-1$
	
	/** Data Value Off flag value. */
	private static final String VAL_OFF				= "0";			//$NON-NLS-1$

	/** Data Value On flag value. */
	private static final String VAL_ON				= "1";			//$NON-NLS-1$
	
	/**
	 * True while initPage fills the controls, so that the resulting modify events are ignored by
	 * handleModifyControl and setPage.
	 */
	private boolean				noEvents;
	
	private SizeInput 			sizeCacheSize;
	private NumberInput 		numberMaxUserTasks;
	private NumberInput 		numberMaxSQLLocks;
	private TextInput 			textRunDirectory;
	/**
	 * Help area shared by all inputs; its content is replaced whenever an input with a description
	 * key gains focus.
	 */
	private FormTextExtension	textDescription;
	
	/**
	 * Constructor for {@link CreateDatabaseEasyParamsPage}.
	 */
	public CreateDatabaseEasyParamsPage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("CreateDatabase.Easy.Params.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("CreateDatabase.Easy.Params.Description.text")); //$NON-NLS-1$
	}

	/*
	 * See super.
	 */
	@Override
	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
						
		Label labelCahceSize = new Label(parent, SWT.NONE);
		labelCahceSize.setText("Memory Cache Size:"); //$NON-NLS-1$
		
		sizeCacheSize = new SizeInput(parent, SWT.BORDER);
		// handleFocus later uses this message key to fill the help area.
		sizeCacheSize.setData(KEY_DESCID,"CreateDatabase.Easy.Params.CacheSize.text"); //$NON-NLS-1$
		sizeCacheSize.setGrouping(false);
		sizeCacheSize.setDecimals(false);
		GridData gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		sizeCacheSize.setLayoutData(gd);
		addSizeListener(sizeCacheSize);

		Label labelMaxUserTasks = new Label(parent, SWT.NONE);
		labelMaxUserTasks.setText("Max. User Tasks:"); //$NON-NLS-1$

		// The initial "0" is replaced by the wizard's value in initPage.
		numberMaxUserTasks = new NumberInput(parent, SWT.BORDER, "0"); //$NON-NLS-1$
		numberMaxUserTasks.setData(KEY_DESCID,"CreateDatabase.Easy.Params.MaxUserTasks.text"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		numberMaxUserTasks.setLayoutData(gd);
		addNumberListener(numberMaxUserTasks);

		Label labelMaxSQLLocks = new Label(parent, SWT.NONE);
		labelMaxSQLLocks.setText("Max. SQL Locks:"); //$NON-NLS-1$

		numberMaxSQLLocks = new NumberInput(parent, SWT.BORDER, "0"); //$NON-NLS-1$
		numberMaxSQLLocks.setData(KEY_DESCID,"CreateDatabase.Easy.Params.MaxSQLLocks.text"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING,SWT.NONE,false,false);
		numberMaxSQLLocks.setLayoutData(gd);
		addNumberListener(numberMaxSQLLocks);

		Label labelRunDirectory = new Label(parent, SWT.NONE);
		labelRunDirectory.setText("Run Directory Path:"); //$NON-NLS-1$

		textRunDirectory = new TextInput(parent, SWT.BORDER, ""); //$NON-NLS-1$
		textRunDirectory.setData(KEY_DESCID,"CreateDatabase.Easy.Params.RunDirectory.text"); //$NON-NLS-1$
		gd = new GridData(SWT.FILL,SWT.NONE,true,false);
		textRunDirectory.setLayoutData(gd);
		addTextListener(textRunDirectory);
		
		// The help area spans both columns and takes the remaining height; the grid data and
		// background are set on the control returned by getParent.
		textDescription = toolkit.createFormTextExtension(parent, SWT.BORDER, false, true);
		gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		gd.horizontalSpan = 2;
		textDescription.getParent().setLayoutData(gd);
		textDescription.getParent().setBackground(textDescription.getBackground());
		
		// The page starts incomplete, and only setPage can complete it.
		setPageComplete(false);
	}

	/*
	 * See super.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible == true) {
			// Runs only on the first showing, because pageInitialized is set at the end of
			// initPage; a return via Back keeps the user's edits.
			if (!pageInitialized) initPage();
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Focusing the cache size input fires its focus listener, so its description
					// appears as soon as the page opens.
					sizeCacheSize.setFocus();
				}
			});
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
		prepareForNextPage();
		return true;
	}
	
	/**
	 * @param text The text control.
	 */
	private void addTextListener(final TextInput text) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(text);
			}
		});
		text.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				handleFocus(text,true);
			}
			public void focusLost(FocusEvent e) {
			}
		});
	}

	/**
	 * @param size The size control.
	 */
	private void addSizeListener(final SizeInput size) {
		// Same wiring as addTextListener, for the size input.
		size.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(size);
			}
		});
		size.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				handleFocus(size,true);
			}
			public void focusLost(FocusEvent e) {
			}
		});
	}

	/**
	 * @param number The number control.
	 */
	private void addNumberListener(final NumberInput number) {
		// Same wiring as addTextListener, for the number inputs.
		number.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(number);
			}
		});
		number.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				handleFocus(number,true);
			}
			public void focusLost(FocusEvent e) {
			}
		});
	}

	/**
	 * Fills all four inputs from the wizard's parameter values with noEvents set, then marks the
	 * page initialized; the cache size is wrapped in a DM_SizeValue in pages.
	 */
	private void initPage() {
		noEvents = true;
		
		// Initial values come from the wizard's parameter values. The same unit is passed to
		// getTextWithoutUnit in setPage and prepareForNextPage.
		sizeCacheSize.setSizeValue(new DM_SizeValue(getCreateDatabaseWizard().getParameterValueFor(CreateDatabaseWizard.WELL_KNOWN_PARAMETER.CACHE_MEMORY_SIZE),IDM_SizeValue.DM_SIZE_UNIT_PAGES));	
		// Numbers and the run directory are set as the wizard's raw text.
		numberMaxUserTasks.setText(getCreateDatabaseWizard().getParameterValueFor(CreateDatabaseWizard.WELL_KNOWN_PARAMETER.MAX_USER_TASKS));		
		numberMaxSQLLocks.setText(getCreateDatabaseWizard().getParameterValueFor(CreateDatabaseWizard.WELL_KNOWN_PARAMETER.MAX_SQL_LOCKS));		
		textRunDirectory.setText(getCreateDatabaseWizard().getParameterValueFor(CreateDatabaseWizard.WELL_KNOWN_PARAMETER.RUN_DIRECTORY_PATH));		
		
		noEvents = false;

		pageInitialized = true;
	}

	/**
	 * Uses the same scheme as the DBA page: the checks run in field order, each applies only to a
	 * field already edited, and the first failure sets its message and returns, so one error shows
	 * at a time. The cache size is read as text in pages, and only the run directory is trimmed.
	 */
	private void setPage() {
		if (noEvents) return;
		
		String cacheSize = sizeCacheSize.getSizeValue().getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_PAGES);
		String maxUserTasks = numberMaxUserTasks.getText();
		String maxSQLLocks = numberMaxSQLLocks.getText();
		String runDirectory = textRunDirectory.getText().trim();
		
		if (isValidate(sizeCacheSize)) {
			if (cacheSize.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.Params.NoCacheSize.error")); //$NON-NLS-1$			
				setPageComplete(false);
				return;
			}
		}
		if (isValidate(numberMaxUserTasks)) {
			if (maxUserTasks.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.Params.NoMaxUserTasks.error")); //$NON-NLS-1$			
				setPageComplete(false);
				return;
			}
		}
		if (isValidate(numberMaxSQLLocks)) {
			if (maxSQLLocks.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.Params.NoMaxSQLLocks.error")); //$NON-NLS-1$			
				setPageComplete(false);
				return;
			}
		}
		if (isValidate(textRunDirectory)) {
			if (runDirectory.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.Params.NoRundirectory.error")); //$NON-NLS-1$			
				setPageComplete(false);
				return;
			}
		}
		
		// No error is shown, but completion requires all four values to be non-empty, so untouched
		// empty fields keep Next disabled silently.
		setErrorMessage(null);
		boolean pageComplete = false;
		if (cacheSize.length() > 0 && maxUserTasks.length() > 0 && maxSQLLocks.length() > 0 && runDirectory.length() > 0) pageComplete = true;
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
	
	/**
	 * Shows the description of the focused control, or clears it.
	 * @param control The control whose description is shown.
	 * @param focus True if the control gained the focus.
	 */
	protected void handleFocus(Control control, boolean focus) {
		// An input without a description key leaves the current text in place; with focus false,
		// the area is emptied.
		if (focus) {
			String descID = (String)control.getData(KEY_DESCID);
			if (descID != null) {
				textDescription.beginText();
				textDescription.append(DBMUIMessages.getString(descID));
				textDescription.finishText();
			}
		} else {
			textDescription.beginText();
			textDescription.finishText();
		}
		// The help area is reflowed after every change, so its new text is laid out.
		textDescription.reflow();
	}

	private void prepareForNextPage() {
		// The stored cache size is read with an extra "#" argument, whereas setPage only checks
		// the one-argument form for emptiness.
		String cacheSize = sizeCacheSize.getSizeValue().getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_PAGES,"#");
		String maxUserTasks = numberMaxUserTasks.getText();
		String maxSQLLocks = numberMaxSQLLocks.getText();
		String runDirectory = textRunDirectory.getText().trim();
		
		// Written under the same WELL_KNOWN_PARAMETER keys that initPage read.
		getCreateDatabaseWizard().setParameterValueFor(CreateDatabaseWizard.WELL_KNOWN_PARAMETER.CACHE_MEMORY_SIZE,cacheSize);
		getCreateDatabaseWizard().setParameterValueFor(CreateDatabaseWizard.WELL_KNOWN_PARAMETER.MAX_USER_TASKS,maxUserTasks);
		getCreateDatabaseWizard().setParameterValueFor(CreateDatabaseWizard.WELL_KNOWN_PARAMETER.MAX_SQL_LOCKS,maxSQLLocks);
		getCreateDatabaseWizard().setParameterValueFor(CreateDatabaseWizard.WELL_KNOWN_PARAMETER.RUN_DIRECTORY_PATH,runDirectory);
	}

}
