package com.sap.sdb.tools.ui.dbm.widgets;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * Converts a number of characters into pixels by the average character width of a control's font.
 */
public class CharsToPixels {

	private int averageCharWidth;

	public CharsToPixels(Control control) {
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		averageCharWidth = (int)Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		gc.dispose();
	}

	public int convertWidth(int chars) {
		return chars * averageCharWidth;
	}
}
