/*
 * Shows the current auto-extend state of a data area and lets the user choose to deactivate,
 * activate or restart it, with a 1 to 100 percentage scale. The constructor builds every widget
 * through createContent. fillContent then chooses the visible radio buttons from whether
 * auto-extend is on now. Selecting a radio button or moving the scale re-evaluates which start
 * options are enabled where relevant, and fires SWT.Modify on this composite so the owner can
 * re-check isCompleted and read the choices through the getters.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_AutoExtend;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.forms.FormTable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;

public class DataAreaExtensionOptions extends Composite {

	/**
	 * Supplied by the constructor and read only while the widgets are built, by
	 * createCurrentOptions and fillContent.
	 */
	private IDM_AutoExtend dmAutoExtend;
	private FormToolkitExtension toolkit;
	private FormTable tableState;
	private Button buttonHidden;
	private Button buttonDeactivate;
	private Button buttonActivate;
	private Button buttonRestart;
	private Composite currentOptions;
	private Group startOptions;
	private Scale scalePercentage;
	private Label valuePercentage;
	
	public DataAreaExtensionOptions(Composite parent, int style, IDM_AutoExtend dmAutoExtend) {
		super(parent, style);
		
		this.dmAutoExtend = dmAutoExtend;
		
		// dmAutoExtend must be assigned before this call, because building the content reads it.
		createContent();
	}
	
	public boolean isDeactivate() {
		return buttonDeactivate.getSelection();
	}
	
	public boolean isActivate() {
		return buttonActivate.getSelection();
	}

	public boolean isRestart() {
		return buttonRestart.getSelection();
	}

	/**
	 * Returns the scale value in the range 1 to 100, even when the start options are disabled.
	 */
	public String getPercentage() {
		return Integer.toString(scalePercentage.getSelection());
	}
	
	/**
	 * Always returns OK; there is no input check yet.
	 */
	public IStatus validateInput() {
		IStatus status = Status.OK_STATUS;
		return status;
	}
	
	/**
	 * When auto-extend is on, the hidden button holds the initial selection, so this is false
	 * until the user picks a visible option. When it is off, Activate is preselected, so this is
	 * true at once.
	 */
	public boolean isCompleted() {
		
		if (buttonDeactivate.getSelection() || buttonActivate.getSelection() || buttonRestart.getSelection()) {
			return true;
		}
		return false;
	}
	
	private void createContent() {
		
		// The toolkit must exist before createCurrentOptions, which passes it to FormTable.
		toolkit = new FormToolkitExtension(getDisplay());
		
		toolkit.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		
		currentOptions = new Composite(this, SWT.NONE);
		createCurrentOptions(currentOptions);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		currentOptions.setLayoutData(gd);
		
		// invisible radio button, selected so that no visible option is preselected
		buttonHidden = new Button(this, SWT.RADIO);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// exclude keeps the hidden button out of the grid, so it takes no space while still
		// joining the radio group.
		gd.exclude = true;
		buttonHidden.setLayoutData(gd);
		
		buttonDeactivate = new Button(this, SWT.RADIO);
		buttonDeactivate.setText(DBMUIMessages.getString("DataAreaExtension.Deactivate.button")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonDeactivate.setLayoutData(gd);
		
		buttonActivate = new Button(this, SWT.RADIO);
		buttonActivate.setText(DBMUIMessages.getString("DataAreaExtension.Activate.button")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonActivate.setLayoutData(gd);
		
		buttonRestart = new Button(this, SWT.RADIO);
		buttonRestart.setText(DBMUIMessages.getString("DataAreaExtension.Restart.button")); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonRestart.setLayoutData(gd);
		
		startOptions = new Group(this, SWT.NONE);
		startOptions.setText(DBMUIMessages.getString("DataAreaExtension.StartOptions.gruop")); //$NON-NLS-1$
		createStartOptions(startOptions);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		startOptions.setLayoutData(gd);
		
		buttonDeactivate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setStartOptions();
				// Modify is sent on this composite, not on the button, so a single listener on the
				// composite hears every change.
				notifyListeners(SWT.Modify, null);
			}
		});
		buttonActivate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setStartOptions();
				notifyListeners(SWT.Modify, null);
			}
		});
		buttonRestart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setStartOptions();
				notifyListeners(SWT.Modify, null);
			}
		});
		// fillContent sets the radio selection, and setStartOptions needs that selection to decide
		// enablement, so the order matters.
		fillContent();
		setStartOptions();
	}
	
	private void createCurrentOptions(Composite parent) {

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		parent.setLayout(layout);
		
		tableState = new FormTable(parent, toolkit, new String[]{null}, false);
		// A single-column table with a null header; the row shows the current percentage text with
		// " %" appended.
		tableState.setRow(DBMUIMessages.getString("DataAreaExtension.Percentage.label"), dmAutoExtend.getPercentage().getText()+" %"); //$NON-NLS-1$ //$NON-NLS-2$
		
		Label separator = new Label(parent, SWT.SEPARATOR|SWT.HORIZONTAL);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		separator.setLayoutData(gd);
	}

	private void createStartOptions(Composite parent) {

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		parent.setLayout(layout);
		
		CharsToPixels ctp = new CharsToPixels(parent);

		Label labelInfo = new Label(parent, SWT.WRAP);
		labelInfo.setText(DBMUIMessages.getString("DataAreaExtension.StartInfo.label")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// The wrapping label needs a width hint of about 64 characters, otherwise it would not
		// wrap.
		gd.widthHint = ctp.convertWidth(64);
		gd.horizontalSpan = 3;
		labelInfo.setLayoutData(gd);
		
		Label labelPercentage = new Label(parent, SWT.NONE);
		labelPercentage.setText(DBMUIMessages.getString("DataAreaExtension.Percentage.label")); //$NON-NLS-1$

		scalePercentage = new Scale(parent, SWT.HORIZONTAL);
		// The range is 1 to 100; arrow keys step by 1 and page keys step by 10.
		scalePercentage.setMinimum(1);
		scalePercentage.setMaximum(100);
		scalePercentage.setIncrement(1);
		scalePercentage.setPageIncrement(10);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = ctp.convertWidth(6);
		scalePercentage.setLayoutData(gd);
		valuePercentage = new Label(parent, SWT.NONE);
		// This placeholder is overwritten by setPercentage when fillContent runs.
		valuePercentage.setText("0"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = ctp.convertWidth(7);
		valuePercentage.setLayoutData(gd);
		scalePercentage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				valuePercentage.setText(Integer.toString(scalePercentage.getSelection())+" %"); //$NON-NLS-1$
				notifyListeners(SWT.Modify, null);
			}
		});

	}
	
	private void setStartOptions() {
		if (startOptions != null) {
			// The options are enabled only for Activate or Restart; Deactivate or the hidden
			// button disables them. Each child is switched as well as the group.
			boolean enabled = buttonActivate.getSelection() || buttonRestart.getSelection();
			startOptions.setEnabled(enabled);
			Control []control = startOptions.getChildren();
			for (int i = 0; i < control.length; i++) {
				control[i].setEnabled(enabled);
			}
		}
	}
	
	private void fillContent() {
		
		// When auto-extend is on, the current settings are shown and Deactivate and Restart are
		// offered, with Activate excluded and the hidden button selected. When it is off, the
		// current settings are hidden and only Activate is shown, already selected.
		if (dmAutoExtend.getValue().getValue()) {
			((GridData)currentOptions.getLayoutData()).exclude = false;
			buttonHidden.setSelection(true);
			buttonDeactivate.setSelection(false);
			buttonActivate.setSelection(false);
			buttonRestart.setSelection(false);
			
			((GridData)buttonDeactivate.getLayoutData()).exclude = false;
			((GridData)buttonActivate.getLayoutData()).exclude = true;
			((GridData)buttonRestart.getLayoutData()).exclude = false;

			// A known current percentage becomes the starting value; an unknown one falls back to
			// 90, which shows as scale 90 and label "90 %".
			if (!dmAutoExtend.getPercentage().isUnknown()) {
				setPercentage(dmAutoExtend.getPercentage().intValue());
			} else {
				setPercentage(90);
			}
			
		} else {
			((GridData)currentOptions.getLayoutData()).exclude = true;
			buttonHidden.setSelection(false);
			buttonDeactivate.setSelection(false);
			buttonActivate.setSelection(true);
			buttonRestart.setSelection(false);

			((GridData)buttonDeactivate.getLayoutData()).exclude = true;
			((GridData)buttonActivate.getLayoutData()).exclude = false;
			((GridData)buttonRestart.getLayoutData()).exclude = true;
			
			setPercentage(90);
		}

	}
	
	private void setPercentage(int value) {
		// Setting the scale from code does not send a selection event, so the label is updated
		// here to stay in step.
		scalePercentage.setSelection(value);
		valuePercentage.setText(Integer.toString(value)+" %"); //$NON-NLS-1$
	}

}
