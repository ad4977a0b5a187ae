/*
 * Builds a workbench preference page for general editor settings: three check boxes, a color for
 * new items, connection parameters chosen from read-only combos and a radio pair for the default
 * table action. init loads the shared SQLStudioPreferences only when the core user is open;
 * otherwise createContents shows just a notice, with Default and Apply hidden. performDefaults
 * fills the widgets from a new SQLStudioPreferences given its default values. performOk maps each
 * combo's selection index through the static string arrays, stores everything and saves, logging a
 * failure instead of propagating it.
 */
package com.sap.sdb.tools.ui.sqlstudio.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * <code>SQLStudioPreferencePage</code> is a page for user interface.
 * 
 */
public class SQLStudioPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Stays null when no user was open during init, and performOk then returns without writing.
	 */
	private SQLStudioPreferences m_preferences;
	private Button m_stopOnError;
	private ColorFieldEditor m_colorEditor;
	private Button m_confirmSaving;
	private Button m_clearLog;
	private Combo m_autoCommit;
	private Combo m_sqlMode;
	private Combo m_isoLevel;
	private Button m_defaultTableActionContent;
	private Button m_defaultTableActionDefinition;
	
	/**
	 * These arrays are index-aligned with the combo entries added in createCommonPage. For
	 * example, display "Off" at index 1 is stored as "OFF".
	 */
	private static String[] auto_commit_items = {"ON", "OFF"};
	private static String[] sql_mode_items = {"INTERNAL", "ORACLE"};
	/**
	 * Same order as the isolation combo: index 2, "Repeatable Read", is stored as
	 * TRANSACTION_REPEATABLE_READ.
	 */
	private static String[] iso_level_items = {"TRANSACTION_READ_UNCOMMITTED", "TRANSACTION_READ_COMMITTED",
		"TRANSACTION_REPEATABLE_READ", "TRANSACTION_SERIALIZABLE"};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite container = new org.eclipse.swt.widgets.Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (!CorePlugin.getCoreUser().isOpen()) {
			noDefaultAndApplyButton();
			Label dummy = new Label(container, SWT.NULL);
			dummy.setText(Resources.getString("No_User_Connected"));
		} else {
			createCommonPage(container);
		}
		return container;
	}

	public void init(IWorkbench workbench) {
		if (CorePlugin.getCoreUser().isOpen()) {
			m_preferences = SQLStudioUIPlugin.getPreferences();
		}
	}

	@Override
	protected void performDefaults() {
		SQLStudioPreferences defaultPrefs = new SQLStudioPreferences();
		// Uses a new instance, so defaults reach the shared preferences only if performOk follows.
		defaultPrefs.setDefaultValues();
		boolean tmp = defaultPrefs.getStopOnError();
		m_stopOnError.setSelection(tmp);
		tmp = defaultPrefs.getConfirmSaving();
		m_confirmSaving.setSelection(tmp);
		tmp = defaultPrefs.getClearLog();
		m_clearLog.setSelection(tmp);
		// Only "OFF" in any case selects index 1; every other value selects On.
		if (defaultPrefs.getAutoCommitMode().equalsIgnoreCase("OFF")) {
			m_autoCommit.select(1);
		} else {
			m_autoCommit.select(0);
		}
		
		if (defaultPrefs.getSQLModeMode().equalsIgnoreCase("ORACLE")) {
			m_sqlMode.select(1);
		} else {
			m_sqlMode.select(0);
		}
		
		// Unrecognized isolation values fall through to index 0, read uncommitted.
		if (defaultPrefs.getIsolationLevelMode().equalsIgnoreCase("TRANSACTION_SERIALIZABLE")) {
			m_isoLevel.select(3);
		} else if (defaultPrefs.getIsolationLevelMode().equalsIgnoreCase("TRANSACTION_REPEATABLE_READ")) {
			m_isoLevel.select(2);
		} else if (defaultPrefs.getIsolationLevelMode().equalsIgnoreCase("TRANSACTION_READ_COMMITTED")) {
			m_isoLevel.select(1);
		} else {
			m_isoLevel.select(0);
		}
		
		// 1 = show content, 0 = show definition
		if (defaultPrefs.getDefaultTableAction() == 1) {
			m_defaultTableActionContent.setSelection(true);
			m_defaultTableActionDefinition.setSelection(false);
		} else if (defaultPrefs.getDefaultTableAction() == 0) {
			m_defaultTableActionContent.setSelection(false);
			m_defaultTableActionDefinition.setSelection(true);
		} else {
			// A stored action other than 0 or 1 leaves both radios cleared.
			m_defaultTableActionContent.setSelection(false);
			m_defaultTableActionDefinition.setSelection(false);			
		}
	}

	@Override
	public boolean performOk() {
		if (null == m_preferences) {
			return super.performOk();
		}
		// Common
		m_preferences.setConfirmSaving(m_confirmSaving.getSelection());
		m_preferences.setClearLog(m_clearLog.getSelection());
		m_preferences.setStopOnError(m_stopOnError.getSelection());
		// Reads the color straight from the editor's selector; the field editor itself never loads
		// or stores it.
		m_preferences.setNewItemColor(m_colorEditor.getColorSelector().getColorValue());
		// Connection
		m_preferences.setAutoCommitMode(auto_commit_items[m_autoCommit.getSelectionIndex()]);
		m_preferences.setSQLModeMode(sql_mode_items[m_sqlMode.getSelectionIndex()]);
		m_preferences.setIsolationLevelMode(iso_level_items[m_isoLevel.getSelectionIndex()]);
		// With neither radio selected, 0 (show definition) is stored.
		if (m_defaultTableActionContent.getSelection()) {
			m_preferences.setDefaultTableAction(1);
		} else if (m_defaultTableActionDefinition.getSelection()) {
			m_preferences.setDefaultTableAction(0);
		} else {
			m_preferences.setDefaultTableAction(0);
		}
		// A failed save is logged to the console and the logger, and the page still closes.
		try {
			m_preferences.savePreferences();
		} catch (UM_Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_2"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_2"), ex);
		}
		return super.performOk();
	}

	// ----------------------------------------------------------------------------------------------------
	// Helper
	// ----------------------------------------------------------------------------------------------------
	private Composite createCommonPage(Composite parent) {
		Composite container = new org.eclipse.swt.widgets.Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Groups stack in the container's single column; the first two have empty titles.
		Group group1 = new Group(container, SWT.NONE);
		group1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group1.setLayout(new GridLayout());
		group1.setText("");
		boolean tmp = m_preferences.getConfirmSaving();
		m_confirmSaving = new Button(group1, SWT.CHECK);
		m_confirmSaving.setText(Resources.getString("SQLStudioPreferencePage.Confirm_Saving"));
		m_confirmSaving.setSelection(tmp);

		tmp = m_preferences.getStopOnError();
		m_stopOnError = new Button(group1, SWT.CHECK);
		m_stopOnError.setText(Resources.getString("SQLStudioPreferencePage.Stop_On_Error"));
		m_stopOnError.setSelection(tmp);

		tmp = m_preferences.getClearLog();
		m_clearLog = new Button(group1, SWT.CHECK);
		m_clearLog.setText(Resources.getString("SQLStudioPreferencePage.Clear_Log"));
		m_clearLog.setSelection(tmp);

		Group group2 = new Group(container, SWT.NONE);
		group2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group2.setLayout(new GridLayout());
		group2.setText("");
		// The first argument is a preference name taken from resources; the value is pushed in
		// through getColorSelector and read back in performOk.
		m_colorEditor = new ColorFieldEditor(Resources.getString("SQLStudioPreferencePage.NewItemColor"), Resources.getString("SQLStudioPreferencePage.New_Item_Color_Label"),
			group2);
		m_colorEditor.getColorSelector().setColorValue(m_preferences.getNewItemColor());
		
		Group group3 = new Group(container, SWT.NONE);
		group3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		group3.setLayout(layout);
		group3.setText(Resources.getString("SQLStudioPreferencePage.Connection_Params"));
		
		// Labels and read-only combos alternate across group3's two columns.
		new Label(group3, SWT.NULL).setText(Resources.getString("SQLStudioPreferencePage.Auto_Commit_Mode") + " :");
		m_autoCommit = new Combo(group3, SWT.READ_ONLY);
		m_autoCommit.add("On");
		m_autoCommit.add("Off");
		m_autoCommit.setToolTipText(Resources.getString("SQLStudioPreferencePage.Auto_Commit_Mode"));
		new Label(group3, SWT.NULL).setText(Resources.getString("SQLStudioPreferencePage.SQL_Mode") + " :");
		m_sqlMode = new Combo(group3, SWT.READ_ONLY);
		m_sqlMode.add("Internal");
		m_sqlMode.add("Oracle");
		m_sqlMode.setToolTipText(Resources.getString("SQLStudioPreferencePage.SQL_Mode"));
		new Label(group3, SWT.NULL).setText(Resources.getString("SQLStudioPreferencePage.Isolation_Level") + " :");
		m_isoLevel = new Combo(group3, SWT.READ_ONLY);
		// These display entries must stay in the same order as iso_level_items, since performOk
		// maps by index.
		m_isoLevel.add("Read Uncommited");
		m_isoLevel.add("Read Committed");
		m_isoLevel.add("Repeatable Read");
		m_isoLevel.add("Serializable");
		m_isoLevel.setToolTipText(Resources.getString("SQLStudioPreferencePage.Isolation_Level"));
		
		// This applies the same value-to-index mapping as performDefaults, but from the stored
		// preferences.
		if (m_preferences.getAutoCommitMode().equalsIgnoreCase("OFF")) {
			m_autoCommit.select(1);
		} else {
			m_autoCommit.select(0);
		}
		
		if (m_preferences.getSQLModeMode().equalsIgnoreCase("ORACLE")) {
			m_sqlMode.select(1);
		} else {
			m_sqlMode.select(0);
		}
		
		if (m_preferences.getIsolationLevelMode().equalsIgnoreCase("TRANSACTION_SERIALIZABLE")) {
			m_isoLevel.select(3);
		} else if (m_preferences.getIsolationLevelMode().equalsIgnoreCase("TRANSACTION_REPEATABLE_READ")) {
			m_isoLevel.select(2);
		} else if (m_preferences.getIsolationLevelMode().equalsIgnoreCase("TRANSACTION_READ_COMMITTED")) {
			m_isoLevel.select(1);
		} else {
			m_isoLevel.select(0);
		}
		
		// Default Action
		Group group4 = new Group(container, SWT.NONE);
		group4.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		layout = new GridLayout();
		layout.numColumns = 2;
		group4.setLayout(layout);
		group4.setText(Resources.getString("SQLStudioPreferencePage.Default_Action_Tables"));
		// Both radios share group4 as parent, so choosing one clears the other.
		m_defaultTableActionContent = new Button(group4, SWT.RADIO);
		m_defaultTableActionContent.setText(Resources.getString("SQLStudioPreferencePage.Show_Content"));
		// This empty label goes into the outer container, not group4, so it sits below the group
		// while the two radios share group4's row.
		new Label(container, SWT.NULL).setText("");
		m_defaultTableActionDefinition = new Button(group4, SWT.RADIO);
		m_defaultTableActionDefinition.setText(Resources.getString("SQLStudioPreferencePage.Show_Definition"));
		
		// 1 selects show content and 0 selects show definition; any other value leaves neither
		// selected.
		if (m_preferences.getDefaultTableAction() == 1) {
			m_defaultTableActionContent.setSelection(true);
			m_defaultTableActionDefinition.setSelection(false);
		} else if (m_preferences.getDefaultTableAction() == 0) {
			m_defaultTableActionContent.setSelection(false);
			m_defaultTableActionDefinition.setSelection(true);
		} else {
			m_defaultTableActionContent.setSelection(false);
			m_defaultTableActionDefinition.setSelection(false);
		}

		return container;
	}

}
