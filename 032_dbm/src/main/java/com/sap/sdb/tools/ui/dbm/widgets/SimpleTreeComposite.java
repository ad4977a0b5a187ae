/*
 * A two-column name/value tree with no margins; column widths are given in characters and
 * converted to pixels for the composite's font. Rows are added as root items or as children of an
 * existing item, and each row gets the same item icon.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SimpleTreeComposite extends Composite
{
	private Tree	tree;
	
	public SimpleTreeComposite(final Composite parent, int style)
	{
		// The default widths are 46 characters for names and 256 for values.
		this(parent, style, 46, 256);
	}
	
	public SimpleTreeComposite(final Composite parent, int style, int widthName, int widthValue)
	{
		super(parent, style);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		
		tree = new Tree(this, SWT.FULL_SELECTION | SWT.BORDER);
		CharsToPixels charsToPixels = new CharsToPixels(this);
		
		TreeColumn column = new TreeColumn(tree, SWT.NONE);
		column.setWidth(charsToPixels.convertWidth(widthName));
		column = new TreeColumn(tree, SWT.NONE);
		column.setWidth(charsToPixels.convertWidth(widthValue));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 50;
		gd.heightHint = 50;
		// The 50-pixel hint keeps the preferred size small, so the wide columns do not force the
		// parent to grow; fill and grab set the real size.
		tree.setLayoutData(gd);
	}

	public Tree getTree()
	{
		return tree;
	}
	
	/**
	 * The width is converted again with the current font and applied to the name column.
	 * setValueWidth does the same for the value column.
	 */
	public void setNameWidth(int chars)
	{
		CharsToPixels charsToPixels = new CharsToPixels(this);
		tree.getColumn(0).setWidth(charsToPixels.convertWidth(chars));
	}

	public void setValueWidth(int chars)
	{
		CharsToPixels charsToPixels = new CharsToPixels(this);
		tree.getColumn(1).setWidth(charsToPixels.convertWidth(chars));
	}

	public void removeAll()
	{
		tree.removeAll();
	}
	
	/**
	 * Adds a row at the top level. A null value shows as an empty second column.
	 */
	public TreeItem addRootItem(final String name, final String value)
	{
		TreeItem item = new TreeItem(tree, SWT.NONE);
		item.setText(name);
		item.setText(1, value == null  ? "" : value);
		item.setImage(ResourceImages.getImage("obj16/item"));
		
		return item;
	}
	
	/**
	 * Adds a row under the given item, with the same text and icon handling as addRootItem.
	 */
	public TreeItem addItem(final TreeItem parent, final String name, final String value)
	{
		TreeItem item = new TreeItem(parent, SWT.NONE);
		item.setText(name);
		item.setText(1, value == null  ? "" : value);
		item.setImage(ResourceImages.getImage("obj16/item"));
		
		return item;
	}
}
