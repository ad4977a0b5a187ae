/*
 * Lays out a grid of labels in its own composite: one column for row captions, one per named
 * column, and an optional header line. addRow and addRowHyperlink create rows in order. Each row
 * builds its caption control and one value label per column when created, using the table's
 * current columns, body and width hint. A cursor, numRow, lets callers fill rows one after another
 * with setRow or getRow, and reset moves it back to the first row for the next refresh.
 */
package com.sap.sdb.tools.ui.dbm.forms;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_PercentageValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;
import com.sap.sdb.tools.ui.testhelper.ControlConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class FormTable {

	/**
	 * Holds the header text and the SWT alignment style that every value label in this column
	 * gets.
	 */
	private class FormTableColumn {
		private String name;
		private int style;
		public FormTableColumn(String name, int style) {
			this.name = name;
			this.style = style;
		}
	}

	/**
	 * One grid line: a caption control, label or hyperlink, followed by one value label per
	 * column, all created directly in the table body.
	 */
	public class FormTableRow {
		private Control rowName;
		private Label[] label;
		private String name;
		private int id;
		private boolean hyperlink;

		public FormTableRow(String labelName, int id) {
			this(labelName, id, null, null, null);
		}
		
		/**
		 * labelName must not be null. One trailing colon is removed for the stored name and one is
		 * added back for display, so "Size" and "Size:" both show "Size:".
		 */
		public FormTableRow(String labelName, int id, String href, IHyperlinkListener listener, String hyperlinkWidgetName) {
			this.label = new Label[columns.size()];
			if (labelName.endsWith(":")){
				this.name = labelName.substring(0, labelName.length()-1);
			}else{				
				this.name = labelName;
			}
			this.id = id;
			this.hyperlink = false;
			// A row is a hyperlink row exactly when href is non-null; the listener is optional and
			// only attached in that case.
			if (href!=null) this.hyperlink = true;
			if (hyperlink){
				this.rowName = toolkit.createHyperlink(body, name + ":", SWT.NONE);
				((Hyperlink)this.rowName).setHref(href);
				ControlConstants.setControlName(rowName, hyperlinkWidgetName);
				if (listener!=null)((Hyperlink)this.rowName).addHyperlinkListener(listener);
			}else{
				this.rowName = toolkit.createLabel(body, name + ":", SWT.NONE);
			}
			this.rowName.setForeground(toolkit.getColors().getColor(FormColors.TITLE));
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			// The hint is read when the row is built, so setLabelWidthHint affects only rows added
			// afterwards.
			if (labelWidthHint != SWT.DEFAULT)
				gd.widthHint = labelWidthHint;
			this.rowName.setLayoutData(gd);

			// The value labels are sized from the column count at creation; clearValues and
			// setValues loop over columns.size() again.
			for (int i = 0; i < columns.size(); i++) {
				FormTableColumn column = columns.get(i);
				this.label[i] = toolkit.createLabel(body, null, column.style);
				gd = new GridData(SWT.FILL, SWT.NONE, false, false);
				this.label[i].setLayoutData(gd);
			}
		}

		/**
		 * Null becomes an empty caption, and a colon is appended unless one is already there; the
		 * stored name returned by getName is not changed.
		 */
		public void setName(String name) {
			String labelName = name;
			if (labelName != null) {
				if (!labelName.endsWith(":"))
					labelName += ":";
			} else {
				labelName = "";
			}
			if (this.rowName instanceof Hyperlink) {
				((Hyperlink)this.rowName).setText(labelName);
			}else{
				((Label)this.rowName).setText(labelName);
			}
		}

		public void clearValues() {
			for (int i = 0; i < columns.size(); i++) {
				this.label[i].setText("");
			}
		}

		/**
		 * Writes only the first column; the other columns keep their text.
		 */
		public void setValue(String value) {
			this.label[0].setText(value != null ? value : "");
		}

		/**
		 * values needs at least one entry per column; null entries show as empty.
		 */
		public void setValues(String[] values) {
			for (int i = 0; i < columns.size(); i++) {
				this.label[i].setText(values[i] != null ? values[i] : "");
			}
		}
		
		/**
		 * Only the first value label gets the colour.
		 */
		public void setBackground(Color c) {
			this.label[0].setBackground(c);
		}
		
		public Hyperlink getHyperlink(){
			if(this.rowName instanceof Hyperlink)
				return (Hyperlink)this.rowName;
			else
				return null;
		}

		public String getName() {
			return this.name;
		}

		public int getID() {
			return this.id;
		}

		public String getLabelText() {
			if (this.rowName instanceof Hyperlink) {
				return ((Hyperlink)this.rowName).getText();
			}else{
				return ((Label)this.rowName).getText();
			}
		}

		public String[] getValues() {
			ArrayList<String> values = new ArrayList<>();
			for (int i = 0; i < this.label.length; i++) {
				values.add(this.label[i].getText());
			}
			return values.toArray(new String[values.size()]);
		}

		/**
		 * Hiding also sets exclude on each cell's GridData so the grid leaves no gap; the change
		 * shows on the next layout of the body.
		 */
		public void setVisible(boolean visible) {
			rowName.setVisible(visible);
			((GridData)rowName.getLayoutData()).exclude = !visible;
			for (int i = 0; i < label.length; i++) {
				label[i].setVisible(visible);
				((GridData)label[i].getLayoutData()).exclude = !visible;
			}
		}
	}

	private FormToolkit toolkit;
	private Composite body;
	private Vector<FormTableColumn> columns = new Vector<FormTableColumn>();
	/**
	 * Grows only through addRow and addRowHyperlink, in the order the rows appear in the grid.
	 */
	private Vector<FormTableRow> rows = new Vector<FormTableRow>();
	private int labelWidthHint;
	/**
	 * Index of the row the next setRow or getRow() call uses; only reset sets it back to 0.
	 */
	private int numRow;

	public FormTable(Composite parent, FormToolkit toolkit, String[] columns, boolean showColumnHeader) {
		this.toolkit = toolkit;
		this.numRow = 0;

		this.body = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// The extra grid column holds the row captions.
		layout.numColumns = columns.length + 1;
		this.body.setLayout(layout);

		this.labelWidthHint = SWT.DEFAULT;

		for (int i = 0; i < columns.length; i++) {
			int style = SWT.NONE;
			String columnName = columns[i];
			// A leading '>' right-aligns the column and is dropped from the header, e.g. ">Used"
			// gives header "Used" with SWT.RIGHT.
			if (columnName != null && columnName.startsWith(">")) {
				// align right
				style = SWT.RIGHT;
				columnName = columnName.substring(1);
			}
			this.columns.add(new FormTableColumn(columnName, style));
		}

		if (showColumnHeader) {
			// An empty label fills the caption column so the headers line up over the value
			// columns.
			Label label = toolkit.createLabel(body, null, SWT.NONE);
			for (Iterator<FormTableColumn> i = this.columns.iterator(); i.hasNext();) {
				FormTableColumn column = i.next();
				label = toolkit.createLabel(body, column.name, column.style);
				label.setForeground(toolkit.getColors().getColor(FormColors.TITLE));
				GridData gd = new GridData(SWT.FILL, SWT.NONE, false, false);
				label.setLayoutData(gd);
			}
		}
	}

	/**
	 * Rewinds the cursor only; rows and their texts stay until they are overwritten or cleared.
	 */
	public void reset() {
		this.numRow = 0;
	}

	public Composite getBody() {
		return this.body;
	}

	public void setLabelWidthHint(int widthHint) {
		this.labelWidthHint = widthHint;
	}

	public FormTableRow addRow(String labelName) {
		return this.addRow(labelName, 0);
	}

	public FormTableRow addRow(String labelName, int id) {
		FormTableRow row = new FormTableRow(labelName, id);
		rows.add(row);
		return row;
	}
	
	public FormTableRow addRowHyperlink(String labelName,String href,IHyperlinkListener listener, String hyperlinkWidgetName) {
		FormTableRow row = new FormTableRow(labelName,0,href,listener, hyperlinkWidgetName);
		rows.add(row);
		return row;
	}

	public void clearValues() {
		for (Iterator<FormTableRow> i = this.rows.iterator(); i.hasNext();) {
			FormTableRow row = i.next();
			row.clearValues();
		}
	}

	/**
	 * A row must already exist at the cursor; past the end, Vector.get throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRow(String value) {
		FormTableRow row = rows.get(this.numRow);
		row.setValue(value);
		this.numRow++;
	}

	public void setRow(String labelName, String value) {
		FormTableRow row;
		// Unlike the value-only overloads, this one adds a row once the cursor has run past the
		// end. E.g. with two rows and numRow 2, it adds a third row and leaves numRow at 3.
		if (this.numRow < rows.size()) {
			row = rows.get(this.numRow);
		} else {
			row = addRow(labelName);
		}
		row.setName(labelName);
		row.setValue(value);
		this.numRow++;
	}

	public void setRow(String[] values) {
		FormTableRow row = rows.get(this.numRow);
		row.setValues(values);
		this.numRow++;
	}

	public void setRow(String labelName, String[] values) {
		FormTableRow row;
		if (this.numRow < rows.size()) {
			row = rows.get(this.numRow);
		} else {
			row = addRow(labelName);
		}
		row.setName(labelName);
		row.setValues(values);
		this.numRow++;
	}

	/**
	 * Unknown values still advance the cursor by writing an empty text, so later rows stay
	 * aligned.
	 */
	public void setRow(IDM_BooleanValue bValue, int flags) {
		if (!bValue.isUnknown()) {
			setRow(bValue.getText(flags));
		} else {
			setRow("");
		}
	}

	public void setRow(IDM_SizeValue sizeValue) {
		if (!sizeValue.isUnknown()) {
			setRow(sizeValue.getText(DBMUIConfiguration.getPreferredUnit()));
		} else {
			setRow("");
		}
	}

	public void setRow(IDM_PercentageValue percentageValue) {
		if (!percentageValue.isUnknown()) {
			setRow(percentageValue.getText());
		} else {
			setRow("");
		}
	}

	/**
	 * Returns the row at the cursor and advances it, for callers that fill a row themselves.
	 */
	public FormTableRow getRow() {
		FormTableRow row = getRow(this.numRow);
		this.numRow++;
		return row;
	}

	public FormTableRow getRow(int nr) {
		FormTableRow row = rows.get(nr);
		return row;
	}

	public Collection<FormTableRow> getRows() {
		return rows;
	}

	/**
	 * After this call no row can be added, since rows are built with the now-null toolkit.
	 */
	public void dispose() {
		this.toolkit = null;
		columns.clear();
		rows.clear();
	}
}
