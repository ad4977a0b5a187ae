package com.sap.sdb.tools.ui.dbm.widgets;

/**
 * Layout type values for DatabaseStateFilling. There, only BAR differs; every other value gives
 * the default layout.
 */
public class DatabaseStateLayout {

	/** no gauges etc. */
	public static final int LAYOUT_TYPE_NONE = 0;

	/** use default layout, 3 Textfields with guagecontrol (%) and infos */
	public static final int LAYOUT_TYPE_DEFAULT = 1;

	/** use small layout Bar */
	public static final int LAYOUT_TYPE_BAR = 2;

	private DatabaseStateLayout() {
	}
}
