/*
 * Builds a three-column form for one database parameter, with a read-only name and current value.
 * In edit mode, for a changeable parameter only, it adds a new-value field, optional durability
 * checkboxes and a comment field. A scrollable description is added when the parameter has an
 * explanation text. Which controls exist is fixed in createContents, so the getters and isValid
 * test for null to follow the same branches. Edits to the new value, durability and comment are
 * re-fired as SWT.Modify on the composite, so an owner can re-check isValid and then read
 * getNewValue, getComment and getChangeTypeMask.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.ui.UIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite to show details of a given database parameter.
 */
public class ParameterProperties extends Composite {

	/**
	 * Passed as the mode argument. Only EDIT creates the input controls; any other value shows the
	 * read-only rows alone.
	 */
	public static final int PARAMETER_PROPERTIES_MODE_EDIT = 0x0000;
	public static final int PARAMETER_PROPERTIES_MODE_VIEW = 0x0001;

	private IDM_Parameter dmParameter;
	private int mode;

	private Text textName;
	private Text textValue;
	private Text textNewValue;
	private Combo comboNewValue;
	private Button buttonPermanent;
	private Button buttonRunning;
	private Text textComment;
	private Text textDescription;

	public ParameterProperties(Composite parent, int style, IDM_Parameter dmParameter, int mode) {
		super(parent, style);
		this.dmParameter = dmParameter;
		this.mode = mode;
		createContents();
	}

	/**
	 * Returns the combo when the parameter has a value set, otherwise the text field, which is
	 * null when no input controls were created.
	 */
	public Control getNewValueControl() {
		if (comboNewValue != null) {
			return comboNewValue;
		}
		return textNewValue;
	}

	@Override
	public boolean setFocus() {
		if (this.mode == PARAMETER_PROPERTIES_MODE_EDIT) {
			if (comboNewValue != null) {
				return comboNewValue.setFocus();
			} else if (textNewValue != null) {
				return textNewValue.setFocus();
			}
		}
		return super.setFocus();
	}

	/**
	 * The form counts as changed if the new value differs from the stored value ignoring case, the
	 * comment is not empty, or durability differs from the default of Permanent only. Example:
	 * stored "YES", combo "yes", empty comment, Permanent checked and Running not, so every test
	 * fails and the result is false; checking Running makes it true. An unchangeable parameter
	 * always gives false.
	 */
	public boolean isValid() {
		boolean valid = false;
		if (dmParameter.isChangeable()) {
			if (comboNewValue != null) {
				valid = !comboNewValue.getText().equalsIgnoreCase(dmParameter.getValue());
			} else {
				valid = !textNewValue.getText().equalsIgnoreCase(dmParameter.getValue());
			}
			if (!valid) {
				valid = textComment.getText().length() > 0;
			}
			if (!valid) {
				if (buttonPermanent != null && buttonRunning != null) {
					valid = !buttonPermanent.getSelection() || buttonRunning.getSelection();
				}
			}
		}
		return valid;
	}

	/**
	 * Resets the inputs to the parameter's default value, Permanent only and an empty comment; the
	 * current-value row is left as it is.
	 */
	public void performDefaults() {
		textName.setText(dmParameter.getName());
		if (comboNewValue != null) {
			comboNewValue.setText(dmParameter.getDefault());
		} else {
			textNewValue.setText(dmParameter.getDefault());
		}
		if (buttonPermanent != null) {
			buttonPermanent.setSelection(true);
		}
		if (buttonRunning != null) {
			buttonRunning.setSelection(false);
		}
		textComment.setText("");
	}

	public String getNewValue() {
		if (comboNewValue != null) {
			return comboNewValue.getText();
		} else if (textNewValue != null) {
			return textNewValue.getText();
		}
		return null;
	}

	public String getComment() {
		if (textComment != null) {
			return textComment.getText();
		}
		return null;
	}

	/**
	 * Permanent adds 16 and Running adds 32, so both checked give 48; without the checkboxes the
	 * mask is 0.
	 */
	public int getChangeTypeMask() {
		int mask = 0;
		if (buttonPermanent != null && buttonRunning != null) {
			if (buttonPermanent.getSelection()) {
				mask += 16;
			}
			if (buttonRunning.getSelection()) {
				mask += 32;
			}
		}
		return mask;
	}

	// private

	private void createContents() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 3;
		this.setLayout(layout);

		CLabel labelName = new CLabel(this, SWT.NONE);
		labelName.setImage(UIPlugin.getLabelProvider().getImage(dmParameter));
		labelName.setText("Name:");
		textName = new Text(this, SWT.NONE);
		textName.setEditable(false);
		textName.setText(dmParameter.getName());
		GridData gd = new GridData(SWT.NONE, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		textName.setLayoutData(gd);

		Label labelValue = new Label(this, SWT.NONE);
		// The label depends on whether the database is online, but the field shows getActiveValue
		// in both cases.
		if (dmParameter.getDatabase().getState().isOnline()) {
			labelValue.setText("Active Value:");
		} else {
			labelValue.setText("Value:");
		}
		textValue = new Text(this, SWT.NONE);
		textValue.setEditable(false);
		textValue.setText(dmParameter.getActiveValue());
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		textValue.setLayoutData(gd);

		if (this.mode == PARAMETER_PROPERTIES_MODE_EDIT) {
			if (dmParameter.isChangeable()) {
				Label labelNewValue = new Label(this, SWT.NONE);
				labelNewValue.setText("New Value:");
				String[] valueSet = dmParameter.getValueSet();
				// A non-null value set limits input to the listed values through a read-only
				// combo; otherwise any text can be typed.
				if (valueSet != null) {
					comboNewValue = new Combo(this, SWT.READ_ONLY | SWT.BORDER);
					comboNewValue.setItems(valueSet);
					comboNewValue.setText(dmParameter.getValue());
					gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
					gd.horizontalSpan = 2;
					comboNewValue.setLayoutData(gd);
				} else {
					textNewValue = new Text(this, SWT.BORDER);
					textNewValue.setText(dmParameter.getValue());
					gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
					gd.horizontalSpan = 2;
					textNewValue.setLayoutData(gd);
				}
				// Durability choices appear only for an online database and a parameter whose
				// change type is 32. The label and the two checkboxes fill the row's three
				// columns.
				if (dmParameter.getDatabase().getState().isOnline() && dmParameter.getChangeType() == 32) {
					Label labelDurability = new Label(this, SWT.NONE);
					labelDurability.setText("Durability:");
					buttonPermanent = new Button(this, SWT.CHECK);
					buttonPermanent.setText("Permanent");
					buttonPermanent.setSelection(true);
					buttonRunning = new Button(this, SWT.CHECK);
					buttonRunning.setText("Running");
				}
			}
		}

		if (this.mode == PARAMETER_PROPERTIES_MODE_EDIT) {
			if (dmParameter.isChangeable()) {
				Label labelComment = new Label(this, SWT.NONE);
				labelComment.setText("Comment:");
				textComment = new Text(this, SWT.BORDER);
				textComment.setText("");
				gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
				gd.horizontalSpan = 2;
				textComment.setLayoutData(gd);
			}
		}

		// The description spans all three columns and is the only control that grabs extra
		// vertical space.
		if (dmParameter.getExplain() != null && dmParameter.getExplain().length() > 0) {
			textDescription = new Text(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			textDescription.setEditable(false);
			textDescription.setText(dmParameter.getExplain());
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd.horizontalSpan = 3;
			textDescription.setLayoutData(gd);
		}

		textValue.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				Text t = (Text) e.getSource();
				t.selectAll();
			}

			public void focusLost(FocusEvent e) {
			}
		});
		if (textNewValue != null) {
			textNewValue.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					Text t = (Text) e.getSource();
					t.selectAll();
				}

				public void focusLost(FocusEvent e) {
				}
			});
		}

		if (comboNewValue != null) {
			comboNewValue.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					notifyListeners(SWT.Modify, null);
				}
			});
		}
		if (textNewValue != null) {
			textNewValue.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					notifyListeners(SWT.Modify, null);
				}
			});
		}
		if (buttonPermanent != null) {
			buttonPermanent.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Keeps at least one checkbox ticked: clearing the last one re-checks
					// Permanent before listeners are told, so while the checkboxes exist the mask
					// is 16, 32 or 48.
					if (!buttonPermanent.getSelection() && !buttonRunning.getSelection()) {
						buttonPermanent.setSelection(true);
					}
					notifyListeners(SWT.Modify, null);
				}
			});
		}
		if (buttonRunning != null) {
			buttonRunning.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Same rule as for Permanent: unticking Running while Permanent is already
					// clear re-checks Permanent, leaving a mask of 16.
					if (!buttonPermanent.getSelection() && !buttonRunning.getSelection()) {
						buttonPermanent.setSelection(true);
					}
					notifyListeners(SWT.Modify, null);
				}
			});
		}
		if (textComment != null) {
			textComment.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					Text t = (Text) e.getSource();
					t.selectAll();
				}

				public void focusLost(FocusEvent e) {
				}
			});
			textComment.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					notifyListeners(SWT.Modify, null);
				}
			});
		}
	}
}
