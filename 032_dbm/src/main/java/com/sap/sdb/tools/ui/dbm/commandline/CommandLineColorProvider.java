/*
 * Caches one SWT Color per RGB. Each color is made on the calling thread's display at its first
 * request and then handed out from the map.
 */
package com.sap.sdb.tools.ui.dbm.commandline;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colors of the command line viewer, created on first use.
 */
public class CommandLineColorProvider {

	public static final RGB ERROR = new RGB(255, 0, 0);
	public static final RGB PREFIX = new RGB(0, 0, 192);

	private Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			// Display.getCurrent() ties creation to the UI thread.
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
