package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures;

import org.eclipse.draw2d.MarginBorder;

/**
 * Space around a column label, so each column row is as high as the table's label row the join
 * anchors are placed by.
 */
public class ColumnBorder extends MarginBorder {

	public ColumnBorder() {
		super(TableFigure.TABLE_CHILD_INSETS);
	}
}
