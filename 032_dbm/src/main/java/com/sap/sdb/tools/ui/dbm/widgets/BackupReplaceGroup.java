package com.sap.sdb.tools.ui.dbm.widgets;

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

/**
 * Radio choice between replacing with a device or file and ignoring. Any change fires SWT.Modify
 * on this composite, so owners register with addListener(SWT.Modify, ...).
 */
public class BackupReplaceGroup extends Composite {

	private Button buttonReplace;
	private Button buttonIgnore;
	private Label labelIgnore;
	private Text textDevice;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 */
	public BackupReplaceGroup(Composite parent, int style) {
		super(parent,style);
		setBackground(parent.getBackground());
		createContent(this);
	}

	/**
	 * Sets the input
	 * 
	 * @param device
	 * @param canIgnore
	 */
	public void setInput(String device, boolean canIgnore) {
		// canIgnore only enables or disables the ignore option. It does not change which radio
		// button is selected.
		textDevice.setText(device);
		labelIgnore.setEnabled(canIgnore);
		buttonIgnore.setEnabled(canIgnore);
	}

	/**
	 * return TRUE if replace button is selected
	 * 
	 * @return
	 */
	public boolean isReplace() {
		return buttonReplace.getSelection();
	}

	/**
	 * return TRUE if ignore button is selected
	 * 
	 * @return
	 */
	public boolean isIgnore() {
		return buttonIgnore.getSelection();
	}

	/**
	 * returns the replce device
	 * 
	 * @return
	 */
	public String getReplaceDevice() {
		// Surrounding blanks are removed.
		return textDevice.getText().trim();
	}
	
	

	protected void createContent(Composite parent) {

		// layout for all elements
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);

		// create the reaplce radio button
		buttonReplace = new Button(parent,SWT.RADIO);
		buttonReplace.setBackground(parent.getBackground());
		buttonReplace.setSelection(true);

		// create the replace label
		Label labelReplace = new Label(parent,SWT.NONE);
		labelReplace.setBackground(parent.getBackground());
		labelReplace.setText("Replace");

		// create empty label as place holder for radio button
		new Label(parent,SWT.NONE);

		// create the device elements as a group
		Composite compositeReplace = new Composite(parent,SWT.NONE);
		compositeReplace.setBackground(parent.getBackground());
		createReplace(compositeReplace);

		// place the devices group
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// The empty label before this fills the radio column, so the device row lines up under the
		// Replace label.
		compositeReplace.setLayoutData( gd);

		// create the ignore radio buttons
		buttonIgnore = new Button(parent,SWT.RADIO);
		buttonIgnore.setBackground(parent.getBackground());

		// crate the ignore label
		labelIgnore = new Label(parent,SWT.NONE);
		labelIgnore.setBackground(parent.getBackground());
		labelIgnore.setText("Ignore");

		// add observers
		buttonReplace.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons also report deselection, so switching between the two options can
				// notify twice.
				notifyListeners(SWT.Modify, null);
			}
		});
		// textDevice exists only after createReplace has run above.
		textDevice.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				notifyListeners(SWT.Modify, null);
			}});
		buttonIgnore.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				notifyListeners(SWT.Modify, null);
			}
		});
	}

	private void createReplace(Composite parent) {

		// layout for composite
		GridLayout layout = new GridLayout();
		// Three columns: the label, plus the text field spanning two.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		parent.setLayout(layout);

		Label labelDevice = new Label(parent,SWT.NONE);
		labelDevice.setBackground(parent.getBackground());
		labelDevice.setText("Device/File:");

		textDevice = new Text(parent, SWT.BORDER);
		textDevice.setBackground(parent.getBackground());
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.horizontalSpan = 2;
		gd.widthHint = 240;
		textDevice.setLayoutData(gd);
	}
}
