/*
 * Builds an SWT panel for choosing what to do with the database analyzer described by an
 * IDM_Analyzer: deactivate, activate or restart it, with start options for interval, number,
 * configuration file and log deletion. The constructor calls createContent, which lays out a
 * read-only state table, the action radios and the start options group. It then calls fillContent,
 * which picks the visible radios and the defaults from the analyzer's state, and setStartOptions,
 * which sets which inputs are enabled. Every radio, text or check box change is re-sent as an
 * SWT.Modify event on this composite, so an owner listening there can query validateInput,
 * isCompleted and the getters.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Analyzer;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DatabaseAnalyzerOptions extends Composite 
{
	/**
	 * Read only during construction, by createCurrentOptions and fillContent, for the shown state
	 * and the defaults.
	 */
	private IDM_Analyzer dmAnalyzer;
	private FormToolkitExtension toolkit;
	private FormTable tableState;
	/**
	 * Never shown; selecting it is how fillContent leaves all three visible radios unselected.
	 */
	private Button buttonHidden;
	private Button buttonDeactivate;
	private Button buttonActivate;
	private Button buttonRestart;
	/**
	 * Holds the state table; fillContent excludes it from layout when the analyzer is not running.
	 */
	private Composite currentOptions;
	/**
	 * Enabled only while Activate or Restart is selected; see setStartOptions.
	 */
	private Group startOptions;
	private Text textInterval;
	private Text textNumber;
	private Text textConfigFile;
	private Button buttonDeleteLogs;

	public DatabaseAnalyzerOptions(Composite parent, int style, IDM_Analyzer dmAnalyzer)
	{
		super(parent, style);
		
		// Must be set before createContent, because building the state table and the defaults both
		// read it.
		this.dmAnalyzer = dmAnalyzer;
		
		createContent();
	}

	/**
	 * The action getters read radio selection, and because the radios share one parent at most one
	 * of them is selected.
	 */
	public boolean isDeactivate()
	{
		return buttonDeactivate.getSelection();
	}
	public boolean isActivate()
	{
		return buttonActivate.getSelection();
	}
	public boolean isRestart()
	{
		return buttonRestart.getSelection();
	}
	/**
	 * Returns the raw text, which may be empty or invalid; validateInput reports whether it
	 * parses.
	 */
	public String getInterval()
	{
		return textInterval.getText();
	}
	public String getNumber()
	{
		return textNumber.getText();
	}
	public String getConfigFile()
	{
		return textConfigFile.getText();
	}
	public boolean isDeleteLogs()
	{
		return buttonDeleteLogs.getSelection();
	}
	/**
	 * Interval is checked before number, and each may be empty; otherwise it must parse as a long
	 * of zero or more. The first failure returns at once, so with both fields bad only the
	 * interval message appears, e.g. "-5" or "10s" as interval. The config file text is not
	 * checked.
	 */
	public IStatus validateInput()
	{
		IStatus status = Status.OK_STATUS;
		
		if (textInterval != null && textInterval.getText().length() > 0)
		{
			String interval = textInterval.getText();
			
			try {
				// Text beyond the long range throws NumberFormatException and gets the same
				// message as non-numeric text.
				long l = Long.parseLong(interval);
				if (l < 0)
				{
					return new Status(
							IStatus.ERROR,
							"com.sap.sdb.tools.ui.dbm",
							IStatus.OK,
							DBMUIMessages.getString("DatabaseAnalyzer.NoValidInterval.message"),
							null);
				}
			}
			catch (NumberFormatException e) 
			{
				return new Status(
						IStatus.ERROR,
						"com.sap.sdb.tools.ui.dbm",
						IStatus.OK,
						DBMUIMessages.getString("DatabaseAnalyzer.NoValidInterval.message"),
						null);
			}
		}
		if (textNumber != null && textNumber.getText().length() > 0)
		{
			String number = textNumber.getText();
			
			try {
				long l = Long.parseLong(number);
				if (l < 0)
				{
					return new Status(
							IStatus.ERROR,
							"com.sap.sdb.tools.ui.dbm",
							IStatus.OK,
							DBMUIMessages.getString("DatabaseAnalyzer.NoValidNumber.message"),
							null);
				}
			}
			catch (NumberFormatException e) 
			{
				return new Status(
						IStatus.ERROR,
						"com.sap.sdb.tools.ui.dbm",
						IStatus.OK,
						DBMUIMessages.getString("DatabaseAnalyzer.NoValidNumber.message"),
						null);
			}
		}
		
	  return status;
	}
	/**
	 * The hidden radio does not count, so with a running analyzer this starts false until the user
	 * picks an action, while with a stopped one Activate is preselected and it starts true.
	 */
	public boolean isCompleted()
	{
		if (buttonDeactivate.getSelection() || buttonActivate.getSelection() || buttonRestart.getSelection())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/*
	 * creates the content of this composite
	 */
	private void createContent()
	{	
		// Created first because createCurrentOptions passes it to the FormTable.
		toolkit = new FormToolkitExtension(getDisplay());
		toolkit.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		// set the layout manager
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		
		// Comes first so the state sits above the radios; its layout data must stay a GridData
		// because fillContent casts it to set exclude.
		currentOptions = new Composite(this, SWT.NONE);
		createCurrentOptions(currentOptions);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		currentOptions.setLayoutData(gd);
		
		// hidden radio button takes the selection so that none of the visible ones is selected
		buttonHidden = new Button(this, SWT.RADIO);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.exclude = true;
		buttonHidden.setLayoutData(gd);

		// All four radios have this composite as parent, so SWT treats them as one group where
		// choosing one clears the others.
		buttonDeactivate = new Button(this, SWT.RADIO);
		buttonDeactivate.setText(DBMUIMessages.getString("DatabaseAnalyzer.Deactivate.button"));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonDeactivate.setLayoutData(gd);
		
		buttonActivate = new Button(this, SWT.RADIO);
		buttonActivate.setText(DBMUIMessages.getString("DatabaseAnalyzer.Activate.button"));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonActivate.setLayoutData(gd);
		
		buttonRestart = new Button(this, SWT.RADIO);
		buttonRestart.setText(DBMUIMessages.getString("DatabaseAnalyzer.Restart.button"));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonRestart.setLayoutData(gd);
		
		startOptions = new Group(this, SWT.NONE);
		startOptions.setText(DBMUIMessages.getString("DatabaseAnalyzer.StartOptions.gruop"));
		createStartOptions(startOptions);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		startOptions.setLayoutData(gd);

		// Enabling is updated before Modify listeners are told of the new choice.
		buttonDeactivate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setStartOptions();
				notifyListeners(SWT.Modify, null);
			}
		});
		buttonActivate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setStartOptions();
				notifyListeners(SWT.Modify, null);
			}
		});
		buttonRestart.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setStartOptions();
				notifyListeners(SWT.Modify, null);
			}
		});

		// fill in default values
		fillContent();
		
		// enable & disable certain controls
		setStartOptions();
	}

	/*
	 * creates the current options
	 */
	private void createCurrentOptions(Composite parent)
	{
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		parent.setLayout(layout);
		
		// state
		tableState = new FormTable(parent, toolkit, new String[]{null}, false);
		tableState.setRow(DBMUIMessages.getString("DatabaseAnalyzer.Started.label"), dmAnalyzer.getStartDate().getText());
		// Shows the raw seconds plus a breakdown, e.g. 3725 gives "3725 seconds ( 1 hour 2 minutes
		// 5 seconds )". A unit is used only when the remainder is strictly above its size, so 3600
		// gives "( 60 minutes )" and 60 gives "( 60 seconds )".
		StringBuffer s = new StringBuffer();
		s.append(dmAnalyzer.getRefreshInterval());
		s.append(" seconds (");
		long seconds = dmAnalyzer.getRefreshInterval().longValue();
		if (seconds > 3600)
		{
			long hours = seconds/3600;
			s.append(" ");
			s.append(hours);
			s.append(" hour");
			if (hours > 1)
				s.append("s");
			seconds -= hours*3600;
		}
		if (seconds > 60)
		{
			long minutes = seconds/60;
			s.append(" ");
			s.append(minutes);
			s.append(" minute");
			if (minutes > 1)
				s.append("s");
			seconds -= minutes*60;
		}
		if (seconds > 0)
		{
			s.append(" ");
			s.append(seconds);
			s.append(" second");
			if (seconds > 1)
				s.append("s");
		}
		s.append(" )");
		tableState.setRow(DBMUIMessages.getString("DatabaseAnalyzer.Interval.label"), s.toString());
		tableState.setRow(DBMUIMessages.getString("DatabaseAnalyzer.ConfigFile.label"), dmAnalyzer.getConfigurationFile().getText());
		tableState.setRow(DBMUIMessages.getString("DatabaseAnalyzer.LogDir.label"), dmAnalyzer.getLogDirectory().getText());
		tableState.setRow(DBMUIMessages.getString("DatabaseAnalyzer.ProcessID.label"), dmAnalyzer.getProcessID().getText());
		tableState.setRow(DBMUIMessages.getString("DatabaseAnalyzer.SessionID.label"), dmAnalyzer.getSessionID().getText());
	
		// horizontal line
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Spans both columns of the two-column grid so the line runs under the whole table.
		gd.horizontalSpan = 2;
		separator.setLayoutData(gd);
	}
	/*
	 * creates start options
	 */
	private void createStartOptions(Composite parent)
	{
		GridLayout layout = new GridLayout();
		// Each row is label, input, then a hint label or a spanning input.
		layout.numColumns = 3;
		parent.setLayout(layout);
		
		CharsToPixels ctp = new CharsToPixels(parent);
		
		Label labelInfo = new Label(parent, SWT.WRAP);
		labelInfo.setText(DBMUIMessages.getString("DatabaseAnalyzer.StartInfo.label"));
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// A wrapping label needs a width hint, otherwise its preferred width is its whole text on
		// one line.
		gd.widthHint = ctp.convertWidth(64);
		gd.horizontalSpan = 3;
		labelInfo.setLayoutData(gd);
		
		Label labelInterval = new Label(parent, SWT.NONE);
		labelInterval.setText(DBMUIMessages.getString("DatabaseAnalyzer.Interval.label"));
		textInterval = new Text(parent, SWT.BORDER);
		gd = new GridData();
		// Interval and number get narrow fields; neither is limited to digits here, so
		// validateInput does that check.
		gd.widthHint = ctp.convertWidth(6);
		textInterval.setLayoutData(gd);
		Label labelIntervalInfo = new Label(parent, SWT.NONE);
		labelIntervalInfo.setText(DBMUIMessages.getString("DatabaseAnalyzer.IntervalInfo.label"));
		textInterval.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});
		
		Label labelNumber = new Label(parent, SWT.NONE);
		labelNumber.setText(DBMUIMessages.getString("DatabaseAnalyzer.Number.label"));
		textNumber = new Text(parent, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = ctp.convertWidth(6);
		textNumber.setLayoutData(gd);
		Label labelNumberInfo = new Label(parent, SWT.NONE);
		labelNumberInfo.setText(DBMUIMessages.getString("DatabaseAnalyzer.NumberInfo.label"));
		textNumber.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});
		
		Label labelConfigFile = new Label(parent, SWT.NONE);
		labelConfigFile.setText(DBMUIMessages.getString("DatabaseAnalyzer.ConfigFile.label"));
		textConfigFile = new Text(parent, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = ctp.convertWidth(64); 
		// Spans the last two columns because this row has no hint label.
		gd.horizontalSpan = 2;
		textConfigFile.setLayoutData(gd);
		textConfigFile.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});

		Label labelDelete = new Label(parent, SWT.NONE);
		labelDelete.setText(DBMUIMessages.getString("DatabaseAnalyzer.Delete.label"));
		buttonDeleteLogs = new Button(parent, SWT.CHECK);
		buttonDeleteLogs.setText(DBMUIMessages.getString("DatabaseAnalyzer.Delete.button"));
		gd = new GridData();
		gd.horizontalSpan = 2;
		buttonDeleteLogs.setLayoutData(gd);
		// The check box also raises Modify so owners see every start-option change.
		buttonDeleteLogs.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});

	}

	/*
	 * Enable the start options only if "Activate" or "Restart" is checked. 
	 */
	private void setStartOptions()
	{
		// Guards against use before createContent has built the group.
		if (startOptions != null)
		{
			boolean enabled = buttonActivate.getSelection() || buttonRestart.getSelection();
			startOptions.setEnabled(enabled);
			// Each child is disabled as well, since disabling only the group stops input but
			// leaves the children drawn as enabled.
			Control[] control = startOptions.getChildren();
			for (int i = 0; i < control.length; i++)
			{
				control[i].setEnabled(enabled);
			}
		}
	}

	/*
	 * fill in default values
	 */
	private void fillContent()
	{
		// Running analyzer: show its state, offer Deactivate and Restart, hide Activate, select
		// the hidden radio so the user must choose, and prefill interval and config file from the
		// current settings. Stopped: hide the state table and show only Activate, already
		// selected; the number field is never prefilled.
		if (dmAnalyzer.getState().getValue())
		{
			((GridData)currentOptions.getLayoutData()).exclude = false;
			
			buttonHidden.setSelection(true);
			buttonDeactivate.setSelection(false);
			buttonActivate.setSelection(false);
			buttonRestart.setSelection(false);
			
			((GridData)buttonDeactivate.getLayoutData()).exclude = false;
			((GridData)buttonActivate.getLayoutData()).exclude = true;
			((GridData)buttonRestart.getLayoutData()).exclude = false;
			
			// An unknown value leaves the field empty, which validateInput accepts.
			if (!dmAnalyzer.getRefreshInterval().isUnknown())
			{
				textInterval.setText(Long.toString(dmAnalyzer.getRefreshInterval().longValue()));
			}
			if (!dmAnalyzer.getConfigurationFile().isUnknown())
			{
				textConfigFile.setText(dmAnalyzer.getConfigurationFile().getText());
			}
		}
		else
		{
			((GridData)currentOptions.getLayoutData()).exclude = true;
			
			buttonHidden.setSelection(false);
			buttonDeactivate.setSelection(false);
			buttonActivate.setSelection(true);
			buttonRestart.setSelection(false);
			
			((GridData)buttonDeactivate.getLayoutData()).exclude = true;
			((GridData)buttonActivate.getLayoutData()).exclude = false;
			((GridData)buttonRestart.getLayoutData()).exclude = true;
		}
	}
}
