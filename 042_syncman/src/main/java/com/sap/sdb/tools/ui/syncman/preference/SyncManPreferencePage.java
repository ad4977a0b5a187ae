/*
 * Eclipse preference page that lets the user edit the security provider class name and its library
 * jar, both held in the shared SyncMan preferences object. init fetches that object only when the
 * core user is open. createContents checks the same condition to choose between a single message
 * label and the two-field form built by createCommonPage, which takes its starting text from that
 * object. performDefaults only refills the fields; nothing is stored until performOk copies both
 * fields back, saves them, and then clears the cached jar URLs.
 */
package com.sap.sdb.tools.ui.syncman.preference;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SyncManPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Stays null until init finds an open core user; performOk skips saving while it is null.
	 */
	private SyncManPreferences m_preferences = null;
	private Text m_securityProvider;
	private Text m_securityProviderJar;

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (!CorePlugin.getCoreUser().isOpen()) {
			// With no user there are no text fields, so the Defaults and Apply buttons are
			// removed; this also keeps performDefaults from running against fields that were never
			// created.
			noDefaultAndApplyButton();
			Label l = new Label(container, SWT.NULL);
			l.setText(PluginResources.getString("SyncManPreferencePage.No_User_Error")); //$NON-NLS-1$
			return container;
		}
		createCommonPage(container);

		return container;
	}

	public void init(IWorkbench workbench) {
		if (CorePlugin.getCoreUser().isOpen()) {
			m_preferences = SyncManUIPlugin.getPreferences();
		}
	}

	@Override
	protected void performDefaults() {
		// The new instance first loads the stored values in its constructor, and setDefaultValues
		// then overwrites them, so the fields get the built-in defaults rather than the saved
		// ones.
		SyncManPreferences defaultPrefs = new SyncManPreferences();
		defaultPrefs.setDefaultValues();
		m_securityProvider.setText(defaultPrefs.getSecurityProvider());
		m_securityProviderJar.setText(defaultPrefs.getSecurityProviderJar());
	}

	@Override
	public boolean performOk() {
		if (null != m_preferences) {
			m_preferences.setSecurityProvider(m_securityProvider.getText());
			m_preferences.setSecurityProviderJar(m_securityProviderJar.getText());
			// A failed save is written to the console and the plugin log but not reported to the
			// caller; the method still returns super.performOk's result.
			try {
				m_preferences.savePreferences();
			} catch (UM_Exception ex) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_UM_Saving_Preferences")); //$NON-NLS-1$
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_UM_Saving_Preferences"), ex); //$NON-NLS-1$
			}
		}
		// This runs on every OK, including when m_preferences is null and nothing was saved.
		SyncManUIPlugin.resetJarUrls();
		return super.performOk();
	}

	private Composite createCommonPage(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// security provider
		Label l = new Label(container, SWT.NULL);
		l.setText(PluginResources.getString("SyncManPreferencePage.Security_Provider") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
		m_securityProvider = new Text(container, SWT.BORDER);
		// m_preferences must be non-null here; createContents calls this method only when the core
		// user is open, which is the same condition init used.
		m_securityProvider.setText(m_preferences.getSecurityProvider());
		m_securityProvider.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// jar file
		l = new Label(container, SWT.NULL);
		l.setText(PluginResources.getString("SyncManPreferencePage.Security_Provider_Library") + ": "); //$NON-NLS-1$ //$NON-NLS-2$
		m_securityProviderJar = new Text(container, SWT.BORDER);
		m_securityProviderJar.setTextLimit(Text.LIMIT);
		m_securityProviderJar.setText(m_preferences.getSecurityProviderJar());
		m_securityProviderJar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// blank line
		l = new Label(container, SWT.NULL);
		// some description
		l = new Label(container, SWT.NULL);
		l.setText(PluginResources.getString("SyncManPreferencePage.Extern_1")); //$NON-NLS-1$
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		l.setLayoutData(gd);

		l = new Label(container, SWT.NULL);
		l.setText(PluginResources.getString("SyncManPreferencePage.Extern_2")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		l.setLayoutData(gd);

		return container;
	}
}
