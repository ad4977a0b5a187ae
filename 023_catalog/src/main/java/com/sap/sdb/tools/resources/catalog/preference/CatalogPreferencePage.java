/*
 * Preference page with three check boxes for the catalog options. init fetches the plugin's
 * CatalogPreferences only when the core user is open, and createContents seeds the boxes from
 * them. performDefaults resets just the boxes, and performOk copies the boxes back and saves to
 * the user manager. Without a preferences object the page still shows, but OK stores nothing. A
 * bold hint label asks for a manual refresh; the page owns its font and disposes it.
 */
package com.sap.sdb.tools.resources.catalog.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.CatalogLog;
import com.sap.sdb.tools.resources.catalog.CatalogResourcesPlugin;
import com.sap.sdb.tools.resources.catalog.Resources;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. It edits the catalog preferences, which are
 * stored in the user manager.
 */

public class CatalogPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The check boxes mirror the three boolean preferences. They exist only after createContents,
	 * which performDefaults and performOk rely on.
	 */
	private Button m_loadCompleteCatalogObjects;

	private Button m_showOnlyOwnCatalogObjects;

	private Button m_showCatalogSortedBySchemas;
	
	/**
	 * Created in createContents and disposed in dispose, since an SWT font built with new must be
	 * freed by its creator.
	 */
	private Font m_boldFont;
	
	/**
	 * Null when the core user was not open at init.
	 */
	private CatalogPreferences m_preferences;

	/**
	 * Constructor for CatalogPreferencePage.
	 */
	public CatalogPreferencePage() {
		super();
	}

	/**
	 * Constructor for CatalogPreferencePage.
	 * 
	 * @param title
	 */
	public CatalogPreferencePage(String title) {
		super(title);
	}

	/**
	 * Constructor for CatalogPreferencePage.
	 * 
	 * @param title
	 * @param image
	 */
	public CatalogPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}
	
	/**
	 * The bold font is null if the contents were never created, hence the check.
	 */
	public void dispose() {
		if (m_boldFont != null) {
			m_boldFont.dispose();
		}
		super.dispose();
	}
	
	/**
	 * Reads m_preferences only when it is set. init sets it only when the core user is open.
	 */
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		container.setLayout(layout);

		m_loadCompleteCatalogObjects = new Button(container, SWT.CHECK);
		if (m_preferences != null) {
			m_loadCompleteCatalogObjects.setSelection(m_preferences.getLoadCompleteCatalogObjects());
		}
		m_loadCompleteCatalogObjects.setText(Resources.getString("LoadCompleteCatalogObjects"));
		m_loadCompleteCatalogObjects.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		m_showOnlyOwnCatalogObjects = new Button(container, SWT.CHECK);
		if (m_preferences != null) {
			m_showOnlyOwnCatalogObjects.setSelection(m_preferences.getShowOnlyOwnCatalogObjects());
		}
		m_showOnlyOwnCatalogObjects.setText(Resources.getString("ShowOnlyOwnCatalogObjects"));
		m_showOnlyOwnCatalogObjects.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		m_showCatalogSortedBySchemas = new Button(container, SWT.CHECK);
		if (m_preferences != null) {
			m_showCatalogSortedBySchemas.setSelection(m_preferences.getShowCatalogSortedBySchemas());
		}
		m_showCatalogSortedBySchemas.setText(Resources.getString("ShowCatalogSortedBySchemas"));
		m_showCatalogSortedBySchemas.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// empty spacer line
		new Label(container, SWT.NONE);
		// The bold font is derived from the label's current font by changing only the style of its
		// first FontData entry.
		Label hint = new Label(container, SWT.NONE);
		Display disp = hint.getDisplay();
		Font font = hint.getFont();
		FontData fontData[] = font.getFontData();
		fontData[0].setStyle(SWT.BOLD);
		m_boldFont = new Font(disp, fontData[0]);
		hint.setText("Please Refresh Catalog Trees Manually.");
		hint.setFont(m_boldFont);
		
		return container;
	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		if (CorePlugin.getCoreUser().isOpen()) {
			m_preferences = CatalogResourcesPlugin.getPreferences();
		}
	}

	/**
	 * 
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// The constructor looks up, and may create, the user manager entry and reads stored
		// values. setDefaultValues then resets to load complete off, own objects only on, and
		// sorted by schemas on. Only the boxes change; nothing is stored until OK.
		CatalogPreferences defaultPrefs = new CatalogPreferences();
		defaultPrefs.setDefaultValues();
		m_loadCompleteCatalogObjects.setSelection(defaultPrefs.getLoadCompleteCatalogObjects());
		m_showCatalogSortedBySchemas.setSelection(defaultPrefs.getShowCatalogSortedBySchemas());
		m_showOnlyOwnCatalogObjects.setSelection(defaultPrefs.getShowOnlyOwnCatalogObjects());
	}

	/**
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		// With no preferences object, nothing is written and the page closes through the base
		// result.
		if (m_preferences == null) {
			return super.performOk();
		}
		m_preferences.setLoadCompleteCatalogObjects(m_loadCompleteCatalogObjects.getSelection());
		m_preferences.setShowOnlyOwnCatalogObjects(m_showOnlyOwnCatalogObjects.getSelection());
		m_preferences.setShowCatalogSortedBySchemas(m_showCatalogSortedBySchemas.getSelection());
		// A save failure is only logged and the page still returns the base result. The setters
		// above have already changed the in-memory values.
		try {
			m_preferences.savePreferences();
		} catch (UM_Exception ex) {
			CorePlugin.logConsoleError(Resources.getString("ErrorText_UM_Preferences_Save"));
			CatalogLog.getLogger().error(Resources.getString("ErrorText_UM_Preferences_Save"), ex);
		}
		return super.performOk();
	}
}
