/*
 * Caches one SWT Color per RGB value so the editors share colours; getColor creates a colour on
 * the current display the first time an RGB is asked for, and dispose releases them all and
 * empties the cache.
 */
package com.sap.sdb.tools.ui.editors.toolseditor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colors of the tools editors, created on first use.
 */
public class ColorProvider implements ISharedTextColors {

	public static final RGB MULTI_LINE_COMMENT = new RGB(63, 127, 95);
	/**
	 * RGB compares by value, so both comment kinds map to one key and share a single Color object.
	 */
	public static final RGB SINGLE_LINE_COMMENT = new RGB(63, 127, 95);
	public static final RGB KEYWORD = new RGB(127, 0, 85);
	public static final RGB TYPE = new RGB(0, 0, 192);
	public static final RGB STRING = new RGB(42, 0, 255);
	public static final RGB DEFAULT = new RGB(0, 0, 0);

	private Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		for (Iterator<Color> i = colors.values().iterator(); i.hasNext();)
			i.next().dispose();
		colors.clear();
	}
}
