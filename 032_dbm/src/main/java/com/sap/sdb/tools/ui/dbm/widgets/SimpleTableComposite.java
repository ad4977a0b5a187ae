/*
 * A two-column name/value table with no margins, sized in character widths through CharsToPixels;
 * addItem appends one row per call.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SimpleTableComposite extends Composite
{
	private Table	table;
	
	public SimpleTableComposite(final Composite parent, int style)
	{
		super(parent, style);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		
		table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		CharsToPixels charsToPixels = new CharsToPixels(this);
		
		TableColumn column = new TableColumn(table, SWT.NONE);
		// The name column is 30 characters wide and the value column 256, converted to pixels for
		// this composite's font.
		column.setWidth(charsToPixels.convertWidth(30));
		column = new TableColumn(table, SWT.NONE);
		column.setWidth(charsToPixels.convertWidth(256));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A small size hint keeps the wide columns from setting the preferred size; the fill and
		// grab flags then give the table its real size.
		gd.widthHint = 50;
		gd.heightHint = 50;
		table.setLayoutData(gd);
	}

	public void removeAll()
	{
		table.removeAll();
	}
	
	public TableItem addItem(final String name, final String value)
	{
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(name);
		// A null value becomes an empty cell.
		item.setText(1, value == null  ? "" : value);
		
		return item;
	}
}
