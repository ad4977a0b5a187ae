/*
 * Offers a choice between replacing a recovery medium and ignoring it, through two radio buttons
 * in one two-column grid. Under Replace sits a nested row with a read-only medium name and a
 * Browse button, followed by an editable device or file field. setInput fills both fields from a
 * recovery item and enables Ignore only when allowed; callers then read the choice and the trimmed
 * names. Radio changes, device edits and Browse clicks are each reported as SWT.Modify on this
 * composite.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RecoveryReplaceGroup extends Composite {

	private Button buttonReplace;
	private Button buttonIgnore;
	private Label labelIgnore;
	private Text textMedium;
	private Text textDevice;
	private Button buttonMedium;

	public RecoveryReplaceGroup(Composite parent, int style) {
		super(parent, style);
		setBackground(parent.getBackground());
		createContent(this);
	}

	/**
	 * Disabling Ignore leaves the radio selection as it is, so a selection made before canIgnore
	 * became false remains.
	 */
	public void setInput(IDM_RecoveryItem dmRecoveryItem, boolean canIgnore) {
		textMedium.setText(dmRecoveryItem.getMediumName());
		textDevice.setText(dmRecoveryItem.getDevice());
		labelIgnore.setEnabled(canIgnore);
		buttonIgnore.setEnabled(canIgnore);
	}

	public boolean isReplace() {
		return buttonReplace.getSelection();
	}

	public boolean isIgnore() {
		return buttonIgnore.getSelection();
	}

	/**
	 * Trimmed, so text made only of spaces comes back empty.
	 */
	public String getReplaceMediumName() {
		return textMedium.getText().trim();
	}

	public String getReplaceDevice() {
		return textDevice.getText().trim();
	}

	protected void createContent(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		// Both radio buttons share this parent, so SWT lets only one be selected; Replace starts
		// selected.
		buttonReplace = new Button(parent, SWT.RADIO);
		buttonReplace.setBackground(parent.getBackground());
		buttonReplace.setSelection(true);
		Label labelReplace = new Label(parent, SWT.NONE);
		labelReplace.setBackground(parent.getBackground());
		labelReplace.setText("Replace");
		// An empty label fills the first column so that the replace fields line up under the
		// Replace label in the second column.
		new Label(parent, SWT.NONE);
		Composite compositeReplace = new Composite(parent, SWT.NONE);
		compositeReplace.setBackground(parent.getBackground());
		createReplace(compositeReplace);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		compositeReplace.setLayoutData(gd);

		buttonIgnore = new Button(parent, SWT.RADIO);
		buttonIgnore.setBackground(parent.getBackground());
		labelIgnore = new Label(parent, SWT.NONE);
		labelIgnore.setBackground(parent.getBackground());
		labelIgnore.setText("Ignore");

		// listeners

		buttonReplace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});
		// These listeners need textDevice and buttonMedium, which createReplace has already built
		// above. The medium field is read-only and has no modify listener.
		textDevice.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});
		buttonIgnore.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});
		// A Browse click is passed on as SWT.Modify like the other inputs; nothing else in this
		// class handles it.
		buttonMedium.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});
	}

	/**
	 * Three columns: a Medium label, a 120-pixel read-only text and the Browse button, then a
	 * Device/File label with a 240-pixel text spanning the last two. Zero margins keep these rows
	 * flush with the outer grid.
	 */
	private void createReplace(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		Label labelMedium = new Label(parent, SWT.NONE);
		labelMedium.setBackground(parent.getBackground());
		labelMedium.setText("Medium:");
		textMedium = new Text(parent, SWT.BORDER);
		textMedium.setBackground(parent.getBackground());
		textMedium.setEditable(false);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = 120;
		textMedium.setLayoutData(gd);
		buttonMedium = new Button(parent, SWT.NONE);
		buttonMedium.setBackground(parent.getBackground());
		buttonMedium.setText("Browse...");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		buttonMedium.setLayoutData(gd);

		Label labelDevice = new Label(parent, SWT.NONE);
		labelDevice.setBackground(parent.getBackground());
		labelDevice.setText("Device/File:");
		textDevice = new Text(parent, SWT.BORDER);
		textDevice.setBackground(parent.getBackground());
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalSpan = 2;
		gd.widthHint = 240;
		textDevice.setLayoutData(gd);
	}
}
