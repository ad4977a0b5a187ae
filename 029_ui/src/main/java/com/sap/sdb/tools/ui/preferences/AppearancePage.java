/*
 * Builds a preference page with two checkboxes, one that puts the database name into editor titles
 * and one for upper-case identifiers, backed by the shared AppearancePreferences from UIPlugin.
 * createContents creates the buttons and then fills them from the store through setValues.
 * performOk turns the title checkbox into one of two fixed title templates, writes the upper-case
 * flag and saves. When the core user is not open, only a not-connected notice is shown, the
 * Defaults and Apply buttons are removed, and the checkbox fields stay null.
 */
package com.sap.sdb.tools.ui.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.util.TitleUtil;
import com.sap.sdb.tools.ui.widgets.UserNotConnectedComposite;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AppearancePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	
	
	/**
	 * The two title templates are the only values the checkbox can write. A stored title that
	 * matches neither shows as unchecked and is replaced by this plain title on OK.
	 */
	private static final String DEFAULT_EDITOR_TITLE = TitleUtil.REPLACEMENT.TITLE.getReplacement();
	/**
	 * Database placeholder, then " - ", then the title placeholder. It is at least three
	 * characters longer than the plain title, so the two never compare equal.
	 */
	private static final String DATABASE_EDITOR_TITLE = TitleUtil.REPLACEMENT.DATABASE.getReplacement()+" - "+TitleUtil.REPLACEMENT.TITLE.getReplacement();

	private Button buttonDatabase;
	private Button m_identifierUpperCase;

	public AppearancePage() {
		super();
	}

	public AppearancePage(String title) {
		super(title);
	}

	public AppearancePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	public void init(IWorkbench workbench) {
	}
	
	@Override
	protected Control createContents(Composite parent) {
		GridData gd = null;
		// Without an open core user there is no preference store to edit, so the page shows only a
		// notice.
		if (!CorePlugin.getCoreUser().isOpen()) {
			noDefaultAndApplyButton();
			UserNotConnectedComposite notConnected = new UserNotConnectedComposite(parent);
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.horizontalSpan = 2;
			notConnected.setLayoutData(gd);
			return notConnected;
		}
		
		Composite container = new Composite(parent, SWT.NULL);
		container.setFont(parent.getFont());
		// One column stacks the checkboxes vertically.
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		
		buttonDatabase = new Button(container, SWT.CHECK);
		buttonDatabase.setText("Show name of database in editor title");
		
		m_identifierUpperCase = new Button(container, SWT.CHECK);
		m_identifierUpperCase.setText("Identifier upper case");
		
		// Must come after both buttons exist, because setValues dereferences them.
		setValues();
		
		return container;
	}
	
	@Override
	protected void performDefaults() {
		// This shows the defaults in the checkboxes only. They reach the preference store and are
		// persisted by performOk.
		buttonDatabase.setSelection(DEFAULT_EDITOR_TITLE.equals(DATABASE_EDITOR_TITLE));
		// Takes the default from the constant in AppearancePreferences rather than from the store,
		// so the current stored value is not changed here.
		m_identifierUpperCase.setSelection(getPreferences().getDefaultIdentifierUpperCase());
		
		super.performDefaults();
	}
	
	@Override
	public boolean performOk() {
		
		// The buttons are null when createContents took the not-connected branch; then nothing is
		// written and nothing is saved.
		if (buttonDatabase == null) {
			return super.performOk();
		}
		if (buttonDatabase.getSelection()){
			getPreferences().setEditorTitle(DATABASE_EDITOR_TITLE);
		} else {
			getPreferences().setEditorTitle(DEFAULT_EDITOR_TITLE);
		}
		getPreferences().setIdentifierUpperCase(m_identifierUpperCase.getSelection());
		// Writes to storage only when the store reports unsaved changes; a save failure is logged
		// there and OK still proceeds.
		getPreferences().save();
		
		return super.performOk();
	}
	
	/**
	 * Looked up on each call rather than cached in a field.
	 */
	private AppearancePreferences getPreferences() {
		return UIPlugin.getAppearancePreferences();
	}
	
	private void setValues() {
		// Exact string comparison: the box is checked only if the stored title equals the database
		// template character for character.
		buttonDatabase.setSelection(getPreferences().getEditorTitle().equals(DATABASE_EDITOR_TITLE));
		m_identifierUpperCase.setSelection(getPreferences().getIdentifierUpperCase());
	}

}
