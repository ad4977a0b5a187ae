/*
 * Keeps one SWT Color per RGB on the default display and creates it on first request. dispose
 * frees every cached color and empties the map, so a later getColor call builds a new one.
 */
package com.sap.sdb.tools.resources;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared colors of the tools, created on first use and disposed with the plug-in.
 *
 */
public class ResourceColors {

	public static final RGB CONSOLE_TEXT = new RGB(0, 0, 0);
	public static final RGB CONSOLE_EXCEPTION = new RGB(255, 0, 0);
	public static final RGB RED = new RGB(255, 0, 0);
	public static final RGB COLOR_ERR_BG = new RGB(251, 145, 145);

	private Map colors = new HashMap();

	/**
	 * RGB compares by value, so equal RGB instances share one Color. A caller that disposes the
	 * returned color leaves a disposed color in the map for later requests.
	 */
	public Color getColor(RGB rgb) {
		Color color = (Color) colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		for (Iterator i = colors.values().iterator(); i.hasNext();)
			((Color) i.next()).dispose();
		colors.clear();
	}
}
