/*
 * Builds a workbench preference page for query-result settings: the limits for long columns and
 * zoom, the text shown for null values, the export separator and a set of check boxes. init
 * fetches the shared SQLStudioPreferences only when the core user is open. createContents then
 * either shows a "no user connected" label with Default and Apply hidden, or builds the widgets
 * from those preferences. performDefaults refills the widgets from a freshly reset
 * SQLStudioPreferences, and performOk copies the widget state back and saves it. The two limit
 * fields keep themselves numeric through modify listeners.
 */
package com.sap.sdb.tools.ui.sqlstudio.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * <code>ResultPreferencePage</code> is a page for user interface.
 * 
 */
public class ResultPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Stored as the export separator when the tab check box is selected, and compared
	 * case-insensitively against the stored separator to decide whether that box starts checked.
	 */
	private String TAB = "\t";
	/**
	 * Upper bound the long-column field is clamped to; typing 40000 turns the text into 32768.
	 */
	private long MAX_LIMIT_FOR_LONG = 32768;
	/**
	 * Upper bound for the zoom field; the entry is parsed as a long, so 3000000000 is clamped to
	 * 2147483647.
	 */
	private long MAX_LIMIT_FOR_ZOOM = Integer.MAX_VALUE;
	/**
	 * Stays null when no user was open during init; performOk uses that to skip saving.
	 */
	private SQLStudioPreferences m_preferences;
	private Text m_txtRepresentationOfNullValue;
	private Text m_txtLimitForLongColumns;
	private Text m_txtLimitForZoom;
	private Text m_txtSeperatorExportData;
	private Button m_replaceNonCharsInLongColumns;
	private Button m_copyResultWithColumnheader;
	private Button m_appendExportedDataToFile;
	private Button m_displayCharByteValueAsHex;
	private Button m_tabSeparated;
	private Button m_copyOnlyCell;
	private Button m_determineLastRow;
	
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
		// Without an open user the page has no editable widgets, so the Default and Apply buttons
		// are removed along with them.
		if (!CorePlugin.getCoreUser().isOpen()) {
			noDefaultAndApplyButton();
			Label dummy = new Label(container, SWT.NULL);
			dummy.setText(Resources.getString("No_User_Connected"));
		} else {
			createResultPage(container);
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
		// Works on a new instance rather than m_preferences, so the shared preferences change only
		// when performOk runs.
		SQLStudioPreferences defaultPrefs = new SQLStudioPreferences();
		defaultPrefs.resetQueryResultValues();
		m_txtLimitForLongColumns.setText(String.valueOf(defaultPrefs.getLimitForLongColumns()));
		m_txtLimitForZoom.setText(String.valueOf(defaultPrefs.getLimitForZoom()));
		m_txtRepresentationOfNullValue.setText(defaultPrefs.getRepresentationOfNullValue());
		String sep = defaultPrefs.getSeperatorExportData();
		// A tab separator is shown as the checked box with an empty text field, because the
		// one-character field cannot display it usefully.
		if (sep.equalsIgnoreCase(TAB)) {
			m_tabSeparated.setSelection(true);
			m_txtSeperatorExportData.setText("");
		} else {
			m_tabSeparated.setSelection(false);
			m_txtSeperatorExportData.setText(sep);
		}
		boolean tmp = defaultPrefs.getReplaceNonCharsInLongColumns();
		m_replaceNonCharsInLongColumns.setSelection(tmp);
		tmp = defaultPrefs.getCopyResultWithColumnheader();
		m_copyResultWithColumnheader.setSelection(tmp);
		tmp = defaultPrefs.getAppendExportedDataToFile();
		m_appendExportedDataToFile.setSelection(tmp);
		tmp = defaultPrefs.getDisplayCharByteValueAsHex();
		m_displayCharByteValueAsHex.setSelection(tmp);
		tmp = defaultPrefs.getCopyCell();
		m_copyOnlyCell.setSelection(tmp);
		tmp = defaultPrefs.getDetermineLastRow();
		m_determineLastRow.setSelection(tmp);
	}

	@Override
	public boolean performOk() {
		// No user was open at init, so there is nothing to write back.
		if (null == m_preferences) {
			return super.performOk();
		}
		
		m_preferences.setRepresentationOfNullValue(m_txtRepresentationOfNullValue.getText().trim());
		// The modify listener keeps this field between 1 and 32768, so the value fits an int.
		m_preferences.setLimitForLongColumns(Integer.valueOf(m_txtLimitForLongColumns.getText()));
		m_preferences.setLimitForZoom(Long.valueOf(m_txtLimitForZoom.getText()));
		// The check box wins over whatever the separator field still holds.
		if (m_tabSeparated.getSelection()) {
			m_preferences.setSeperatorExportData(TAB);
		} else {
			m_preferences.setSeperatorExportData(m_txtSeperatorExportData.getText().trim());
		}
		m_preferences.setReplaceNonCharsInLongColumns(m_replaceNonCharsInLongColumns.getSelection());
		m_preferences.setCopyResultWithColumnheader(m_copyResultWithColumnheader
				.getSelection());
		m_preferences
				.setAppendExportedDataToFile(m_appendExportedDataToFile.getSelection());
		m_preferences
				.setDisplayCharByteValueAsHex(m_displayCharByteValueAsHex.getSelection());
		m_preferences.setCopyCell(m_copyOnlyCell.getSelection());
		m_preferences.setDetermineLastRow(m_determineLastRow.getSelection());
		// A failed save is reported on the console and in the log but not rethrown, so the page
		// still closes normally.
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
	private Composite createResultPage(Composite parent) {
		// Two equal-width columns hold a label on the left and its control on the right. After the
		// tab row, the six remaining check boxes fill three rows of two cells.
		Composite container = new org.eclipse.swt.widgets.Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label dummy = new Label(container, SWT.NULL);
		dummy.setText(Resources.getString("ResultPreferencePage.Limit_Longs"));
		m_txtLimitForLongColumns = new Text(container, SWT.BORDER);
		m_txtLimitForLongColumns.setText(String.valueOf(m_preferences.getLimitForLongColumns()));
		m_txtLimitForLongColumns
		.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Ten digits are enough for any value the listener accepts.
		m_txtLimitForLongColumns.setTextLimit(10);
		final Text fTxt = m_txtLimitForLongColumns;

		// Clamp to the maximum, restore the last valid value on invalid or non-positive input
		m_txtLimitForLongColumns.addModifyListener(new ModifyListener() {
			// Seeded with the stored preference set just above, so the first invalid edit reverts
			// to it.
			private String lastGoodEntry = m_txtLimitForLongColumns
					.getText();

			// Calling setText from inside this method fires the listener again, and the nested
			// call records the corrected text. For example, with "40000" the text becomes "32768"
			// and that becomes lastGoodEntry. With "0", or with empty or non-numeric text, the
			// last good value is restored, so the field can never be left empty.
			public void modifyText(ModifyEvent e) {
				long tmp = 0;
				try {
					tmp = Long.valueOf(m_txtLimitForLongColumns.getText());
					if (tmp > MAX_LIMIT_FOR_LONG) {
						m_txtLimitForLongColumns.setText(String
								.valueOf(MAX_LIMIT_FOR_LONG));
					}
					if (tmp < 1) {
						fTxt.setText(lastGoodEntry);
					}
					lastGoodEntry = m_txtLimitForLongColumns.getText();

				} catch (NumberFormatException ex) {
					fTxt.setText(lastGoodEntry);
					return;
				}
			}
		});
		
		dummy = new Label(container, SWT.NULL);
		dummy.setText(Resources.getString("ResultPreferencePage.Limit_Zoom"));
		// Has no text limit; over-long digit strings fail the long parse and are reverted by the
		// listener.
		m_txtLimitForZoom = new Text(container, SWT.BORDER);
		m_txtLimitForZoom.setText(String.valueOf(m_preferences.getLimitForZoom()));
		m_txtLimitForZoom
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Text fTxtZoom = m_txtLimitForZoom;
		// Follows the same clamp-and-revert pattern as the long-column listener, but with
		// MAX_LIMIT_FOR_ZOOM as the bound.
		m_txtLimitForZoom.addModifyListener(new ModifyListener() {
			private String lastGoodEntry = m_txtLimitForZoom.getText();

			public void modifyText(ModifyEvent e) {
				long tmp = 0;
				try {
					tmp = Long.valueOf(m_txtLimitForZoom.getText());
					if (tmp > MAX_LIMIT_FOR_ZOOM) {
						m_txtLimitForZoom.setText(String
								.valueOf(MAX_LIMIT_FOR_ZOOM));
					}
					if (tmp < 1) {
						fTxtZoom.setText(lastGoodEntry);
					}
					lastGoodEntry = m_txtLimitForZoom.getText();

				} catch (NumberFormatException ex) {
					fTxtZoom.setText(lastGoodEntry);
					return;
				}
			}
		});
		
		dummy = new Label(container, SWT.NULL);
		dummy.setText(Resources.getString("ResultPreferencePage.Representation_Null_Value"));
		m_txtRepresentationOfNullValue = new Text(container, SWT.BORDER);
		// The null representation is at most four characters and is trimmed when saved.
		m_txtRepresentationOfNullValue.setTextLimit(4);
		m_txtRepresentationOfNullValue.setText(m_preferences
				.getRepresentationOfNullValue());
		m_txtRepresentationOfNullValue.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		
		dummy = new Label(container, SWT.NULL);
		dummy.setText(Resources.getString("ResultPreferencePage.Export_Separator"));
		
		m_txtSeperatorExportData = new Text(container, SWT.BORDER);
		// The export separator is a single character.
		m_txtSeperatorExportData.setTextLimit(1);
		m_txtSeperatorExportData.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The empty label fills the left cell so the tab check box lines up under the separator
		// field.
		dummy = new Label(container, SWT.NULL);
		dummy.setText("");
		m_tabSeparated = new Button(container, SWT.CHECK);
		m_tabSeparated.setText(Resources.getString("ResultPreferencePage.Tab_Separate"));
		m_tabSeparated.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// While tab is selected, the separator text cannot be edited; both callbacks apply the
		// same rule.
		m_tabSeparated.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (m_tabSeparated.getSelection()) {
					m_txtSeperatorExportData.setEditable(false);
				} else {
					m_txtSeperatorExportData.setEditable(true);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				if (m_tabSeparated.getSelection()) {
					m_txtSeperatorExportData.setEditable(false);
				} else {
					m_txtSeperatorExportData.setEditable(true);
				}
			}
		});
		
		// Sets the initial check state and editability from the stored separator, using the same
		// tab test as performDefaults.
		String sep = m_preferences.getSeperatorExportData();
		if (sep.equalsIgnoreCase(TAB)) {
			m_tabSeparated.setSelection(true);
			m_txtSeperatorExportData.setText("");
			m_txtSeperatorExportData.setEditable(false);
		} else {
			m_tabSeparated.setSelection(false);
			m_txtSeperatorExportData.setText(sep);
			m_txtSeperatorExportData.setEditable(true);
		}
		
		// Each check box reads its stored value first, then is created and set. The boxes are
		// placed pairwise across the two columns.
		boolean tmp = m_preferences.getReplaceNonCharsInLongColumns();
		m_replaceNonCharsInLongColumns = new Button(container, SWT.CHECK);
		m_replaceNonCharsInLongColumns.setText(Resources.getString("ResultPreferencePage.Replace_Non_Chars"));
		m_replaceNonCharsInLongColumns.setSelection(tmp);
		tmp = m_preferences.getCopyCell();
		m_copyOnlyCell = new Button(container, SWT.CHECK);
		m_copyOnlyCell.setText(Resources.getString("ResultPreferencePage.Copy_Only_Cell"));
		m_copyOnlyCell.setSelection(tmp);
		tmp = m_preferences.getCopyResultWithColumnheader();
		m_copyResultWithColumnheader = new Button(container, SWT.CHECK);
		m_copyResultWithColumnheader.setText(Resources.getString("ResultPreferencePage.Copy_Header"));
		m_copyResultWithColumnheader.setSelection(tmp);
		tmp = m_preferences.getAppendExportedDataToFile();
		m_appendExportedDataToFile = new Button(container, SWT.CHECK);
		m_appendExportedDataToFile.setText(Resources.getString("ResultPreferencePage.Append_Data"));
		m_appendExportedDataToFile.setSelection(tmp);
		tmp = m_preferences.getDisplayCharByteValueAsHex();
		m_displayCharByteValueAsHex = new Button(container, SWT.CHECK);
		m_displayCharByteValueAsHex.setText(Resources.getString("ResultPreferencePage.Display_As_Hex"));
		m_displayCharByteValueAsHex.setSelection(tmp);
		tmp = m_preferences.getDetermineLastRow();
		m_determineLastRow = new Button(container, SWT.CHECK);
		m_determineLastRow.setText(Resources.getString("ResultPreferencePage.Determine_Last_Row"));
		m_determineLastRow.setSelection(tmp);
		return container;
	}
}
