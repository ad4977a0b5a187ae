package com.sap.sdb.tools.ui.eventlog.preferences;

import com.sap.sdb.tools.core.logging.LogLevel;
import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.ui.eventlog.EvtLog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Preference page allowing to customize "com.sap.sdb.tools.core.logging".<br>
 * In this preference page, the DB Studio administrator can select the log level
 * for specific plugins.
 */
public class LoggingProperties extends PreferencePage implements
		IWorkbenchPreferencePage {
	/** scrollable container holding the complete page content */
	protected ScrolledComposite scrollComposite;

	/** Label for overallSeverity */
	protected Label severityLabel;

	/** combo for the overall log level */
	protected Combo severity;

	/**
	 * Overall level; init reads it from the defaultLogLevel property, the overall combo updates
	 * it, and saveProperties stores it separately from the per-plugin values.
	 */
	protected LogLevel overallLogLevel;

	/** the selected plugins with their log level */
	protected Hashtable pluginSeverities;

	/** the loaded logging properties */
	protected Properties loggingProperties;

	/** all loaded logging components with containing bundles */
	protected Properties loggingComponents;

	/**
	 * constructor for "LoggingProperties"
	 */
	public LoggingProperties() {
		super();
	}

	/**
	 * constructor for "LoggingProperties"
	 * 
	 * @param title
	 *            title for the dialogue
	 */
	public LoggingProperties(String title) {
		super(title);
	}

	/**
	 * constructor for "LoggingProperties"
	 * 
	 * @param title
	 *            title for the dialogue
	 * @param image
	 *            icon for the dialogue
	 */
	public LoggingProperties(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents()
	 */
	@Override
	protected Control createContents(Composite parent) {
		Font boldFont = JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT);

		// create composite for page
		scrollComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 3;
		scrollComposite.setLayout(layout);
		GridData scgd = null;
		scgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scgd.widthHint = 100;
		scgd.heightHint = 100;
		scrollComposite.setLayoutData(scgd);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);

		Composite composite = new Composite(scrollComposite, SWT.NONE);
		scrollComposite.setContent(composite);
		composite.setFont(parent.getFont());
		layout = new GridLayout(3, false);
		composite.setLayout(layout);

		GridData gd = null;
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 100;
		gd.heightHint = 400;
		composite.setLayoutData(gd);

		// label for overall severity
		severityLabel = new Label(composite, SWT.BEGINNING);
		severityLabel.setText("Overall Log Level");
		severityLabel.setFont(boldFont);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 100;
		severityLabel.setLayoutData(gd);
		Label severitySpace = new Label(composite, SWT.NONE);
		severitySpace.setText("           ");

		// create combo for overall severity
		severity = new Combo(composite, SWT.READ_ONLY);
		// Any change of the overall level resets every plugin combo to it, discarding per-plugin
		// choices made before.
		severity.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				overallLogLevel = LogLevel.getLogLevel(severity.getText());
				setToDefaults();
			}
		});
		severity.setLayoutData(gd);

		// Now add a little space before the rest of the pane is to be added
		Label space = new Label(composite, SWT.NONE);
		space.setText("           ");
		space = new Label(composite, SWT.NONE);
		space.setText("           ");
		space = new Label(composite, SWT.NONE);
		space.setText("           ");

		Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData sgd = new GridData(SWT.FILL, SWT.NONE, true, false);
		sgd.horizontalSpan = 4;
		separator.setLayoutData(sgd);

		// set default values of overall log level
		fillLogLevel(severity);
		// pluginSeverities is still null here, so if this selection triggers the listener,
		// setToDefaults does nothing.
		setLogLevel(severity, overallLogLevel);

		// Now add a little space before the rest of the pane is to be added
		space = new Label(composite, SWT.NONE);
		space.setText("           ");
		space = new Label(composite, SWT.NONE);
		space.setText("           ");
		space = new Label(composite, SWT.NONE);
		space.setText("           ");

		// all loggable plugins in an expandable composite list
		pluginSeverities = new Hashtable();
		// Requires init to have loaded loggingComponents; each key is a component whose value is a
		// Properties keyed by plugin name.
		Iterator compIter = loggingComponents.keySet().iterator();
		while (compIter.hasNext()) {
			String key = (String) compIter.next();

			ExpandableComposite compComposite = new ExpandableComposite(
					composite, SWT.NONE);
			compComposite.setFont(parent.getFont());

			layout = new GridLayout();
			layout.numColumns = 3;
			compComposite.setLayout(layout);
			compComposite.setFont(boldFont);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 3;
			compComposite.setLayoutData(gd);

			Composite client = new Composite(compComposite, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = 3;
			client.setLayout(layout);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			client.setLayoutData(gd);

			compComposite.setText(key);

			// for the plugins
			Iterator pluginIter = ((Properties) loggingComponents.get(key))
					.keySet().iterator();
			while (pluginIter.hasNext()) {
				String plugin = (String) pluginIter.next();
				// The default level key is left out of the plugin rows because the overall combo
				// already shows it.
				if (!plugin
						.equals("com.sap.sdb.tools.core.logging.defaultLogLevel")) {
					Label comboLabel = new Label(client, SWT.NONE);
					comboLabel.setText("    " + plugin);
					gd = new GridData(SWT.FILL, SWT.NONE, true, false);
					gd.widthHint = 100;
					comboLabel.setLayoutData(gd);
					space = new Label(client, SWT.NONE);
					space.setText("           ");

					// create combo
					Combo combo = new Combo(client, SWT.READ_ONLY);
					gd = new GridData(SWT.RIGHT, SWT.NONE, false, false);
					gd.widthHint = 100;
					combo.setLayoutData(gd);
					fillLogLevel(combo);
					// A plugin with no stored or an unrecognised level is shown as ERROR, the
					// fallback of setLogLevel.
					setLogLevel(combo, LogLevel
							.getLogLevel(loggingProperties.getProperty(plugin, LogLevel.ERROR.getName())));
					// The plugin name is the key that saveProperties writes back into
					// loggingProperties.
					pluginSeverities.put(plugin, combo);
				}
			}

			// recompute the scroll area when a component is expanded or collapsed
			compComposite.addExpansionListener(new ExpansionAdapter() {
				@Override
				public void expansionStateChanged(ExpansionEvent e) {
					// Recompute the minimum size from the content's preferred size so the scroll
					// bars match the expanded sections.
					scrollComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					scrollComposite.layout(true, true);
				}
			});

			compComposite.setClient(client);
			compComposite.layout(true);
		}

		composite.layout(true);
		scrollComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrollComposite.setContent(composite);
		scrollComposite.layout(true);

		return composite;
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		try {
			loggingProperties = SdbLogging.getInstance()
					.getLoggingProperties();
			loggingComponents = SdbLogging.getInstance()
					.getComponentsWithPlugin();
			// The overall level comes from the defaultLogLevel entry of the loaded properties.
			overallLogLevel = LogLevel
					.getLogLevel((String) loggingProperties
							.get("com.sap.sdb.tools.core.logging.defaultLogLevel"));
		} catch (SdbLoggingException e) {
			EvtLog.getLogger().error("Could not read logging properties", e);
			// On failure any field still unset gets an empty or ERROR value, since createContents
			// relies on them.
			if (loggingProperties == null) {
				loggingProperties = new Properties();
			}
			if (loggingComponents == null) {
				loggingComponents = new Properties();
			}
			if (overallLogLevel == null) {
				overallLogLevel = LogLevel.ERROR;
			}
			setErrorMessage("Could not read logging properties. See log for details.");
		}
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	@Override
	protected void performApply() {
		saveProperties();
		super.performApply();
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performCancel()
	 */
	@Override
	public boolean performCancel() {
		return super.performCancel();
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// Defaults are always ERROR, whatever the stored default level is.
		setLogLevel(severity, LogLevel.ERROR);
		if (pluginSeverities != null) {
			Iterator iter = pluginSeverities.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				setLogLevel((Combo) pluginSeverities.get(key), LogLevel.ERROR);
			}
		}
		super.performDefaults();
	}
	
	/**
	 * Set the log level of all components to the overall log level.
	 */
	protected void setToDefaults() {
		// Null until createContents has built the plugin combos; the overall combo's listener can
		// fire before that.
		if (pluginSeverities != null) {
			Iterator iter = pluginSeverities.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				setLogLevel((Combo) pluginSeverities.get(key), overallLogLevel);
			}
		}
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		saveProperties();
		return super.performOk();
	}

	/**
	 * save the complete properties.
	 */
	protected void saveProperties() {
		try {
			// The overall level is saved first, then each plugin combo's text, a LogLevel name
			// from fillLogLevel, is put into loggingProperties and the whole set is stored.
			SdbLogging.getInstance().setLoggingPropertiesOverall(
					overallLogLevel);
			Iterator iter = pluginSeverities.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String level = ((Combo) pluginSeverities.get(key)).getText();
				loggingProperties.setProperty(key, level);
			}
			SdbLogging.getInstance().setLoggingProperties(loggingProperties);
		} catch (SdbLoggingException e) {
			EvtLog.getLogger().error("Could not save logging properties", e);
			setErrorMessage("Could not save logging properties. See log for details.");
		}
	}

	/**
	 * set the log level of the entry in the "Combo"
	 * 
	 * @param box
	 *            the "Combo" where the log level should be set
	 * @param level
	 *            the "LogLevel" entry to be set
	 */
	protected void setLogLevel(Combo box, LogLevel level) {
		// Indexes must match the item order in fillLogLevel: ERROR 0, WARNING 1, INFO 2, TRACE 3,
		// DEBUG 4, ALL 5. Levels are compared by intValue.
		if (level.intValue() == LogLevel.ERROR.intValue()) {
			box.select(0);
		} else if (level.intValue() == LogLevel.WARNING.intValue()) {
			box.select(1);
		} else if (level.intValue() == LogLevel.INFO.intValue()) {
			box.select(2);
		} else if (level.intValue() == LogLevel.TRACE.intValue()) {
			box.select(3);
		} else if (level.intValue() == LogLevel.DEBUG.intValue()) {
			box.select(4);
		} else if (level.intValue() == LogLevel.ALL.intValue()) {
			box.select(5);
		} else {
			// unknown loglevel - set to error
			box.select(0);
		}
	}

	/**
	 * fill all entries in the "Combo"
	 * 
	 * @param box
	 *            the "Combo" to be filled
	 */
	protected void fillLogLevel(Combo box) {
		// The order of these items defines the indexes used by setLogLevel; change both together.
		box.add(LogLevel.ERROR.getName());
		box.add(LogLevel.WARNING.getName());
		box.add(LogLevel.INFO.getName());
		box.add(LogLevel.TRACE.getName());
		box.add(LogLevel.DEBUG.getName());
		box.add(LogLevel.ALL.getName());
	}
}
