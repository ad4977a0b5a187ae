/*
 * Builds a read-only caption/value pair as two labels in a parent composite: a title-coloured
 * caption ending in a colon, and a value label that takes the spare width. Every constructor leads
 * to createControl. It creates both labels, then calls the overridable createFields so a subclass
 * can add more cells to the same row. After that, setValue and the colour and visibility setters
 * act on the value label, and write prints both texts on one line.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import java.io.PrintWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntry {
	protected Label label;
	protected Label value;

	public FormEntry(Composite parent, FormToolkit toolkit, String labelName) {
		this(parent, toolkit, labelName, SWT.NONE);
	}

	public FormEntry(Composite parent, FormToolkit toolkit, String labelName, int style) {
		this(parent, toolkit, labelName, style, null);
	}

	public FormEntry(Composite parent, FormToolkit toolkit, String labelName, int style, String defaultValue) {
		createControl(parent, toolkit, labelName, style, defaultValue);
	}

	/**
	 * Called once from the constructor after both labels exist, and returns how many extra cells
	 * it added, which is zero here. Any subclass field it assigns is set before that subclass's
	 * constructor body runs.
	 */
	public int createFields(Composite parent, FormToolkit toolkit) {
		return 0;
	}

	private void createControl(
		Composite parent, FormToolkit toolkit, String labelName, int style, String defaultValue) {
		// create a Label Control
		label = toolkit.createLabel(parent, labelName != null ? labelName + ":" : "");
		label.setForeground(toolkit.getColors().getColor(FormColors.TITLE));
		// The caption keeps its preferred width, while the value label below grabs the horizontal
		// space; both layouts assume a GridLayout parent.
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		label.setLayoutData(gd);

		// create a label value
		value = toolkit.createLabel(parent, defaultValue, style);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		value.setLayoutData(gd);

		// create further fields
		createFields(parent, toolkit);
	}

	public String getLabelText() {
		return label.getText();
	}

	public String getValue() {
		return value.getText();
	}

	public void setValue(String txt) {
		// Null is shown as an empty value.
		value.setText(txt != null ? txt : "");
	}
	
	public void setValueBackground(Color background){
		value.setBackground(background);
	}
	
	public void setValueForeground(Color foreground){
		value.setForeground(foreground);
	}
	
	public void setVisible(boolean visible) {
		label.setVisible(visible);
		value.setVisible(visible);
	}
	
	/**
	 * Caption and value are separated by one space, e.g. caption "Size:" and value "10" print the
	 * line "Size: 10".
	 */
	public void write(PrintWriter fout) {
		fout.print(label.getText());
		fout.print(" ");
		fout.print(value.getText());
		fout.println();
	}
}
