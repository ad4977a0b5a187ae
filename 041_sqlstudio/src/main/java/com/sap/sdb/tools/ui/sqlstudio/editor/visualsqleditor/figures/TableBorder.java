package com.sap.sdb.tools.ui.sqlstudio.editor.visualsqleditor.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;

/**
 * The frame of a table figure: a gray line, with the table's child insets inside it.
 */
public class TableBorder extends LineBorder {

	public TableBorder() {
		super(ColorConstants.gray, 1);
	}

	public Insets getInsets(IFigure figure) {
		return TableFigure.TABLE_CHILD_INSETS;
	}
}
