/*
 * Tags SWT controls with string names and reads them back, so a named control can be found later.
 * The name is kept in the control's keyed data under one fixed key, and the constants are
 * ready-made names for tree views and dashboard hyperlinks.
 */
package com.sap.sdb.tools.ui.testhelper;

import org.eclipse.swt.widgets.Control;

public class ControlConstants {


    /**
     * Only static members are used, so the private constructor keeps instances from being made.
     */
    private ControlConstants() {}

    /**
     * Each constant is a dotted string that setControlName can attach to a control and
     * getControlName can return.
     */
    public static final String EXPLOREREASYVIEW_MYREPOSITORY_TREE="com.sap.sdb.tools.ui.explorer.easyview.repository";
    public static final String EXPLOREREASYVIEW_MYCURRENTWORK_TREE="com.sap.sdb.tools.ui.explorer.easyview.currentwork";
    public static final String EXPLOREREASYVIEW_MAIN_TREE="com.sap.sdb.tools.ui.explorer.easyview.maintree";
    public static final String EXPLORERSUBTREEVIEW_MAIN_TREE ="com.sap.sdb.tools.ui.explorer.subtreeview.maintree";

    public static final String HYPERLINK_OVERVIEW_AUTOLOG="com.sap.sdb.tools.ui.dbm.hyperlink.overview.autolog";

    public static final String HYPERLINK_OVERVIEW_DATABASETRACE="com.sap.sdb.tools.ui.dbm.hyperlink.overview.databasetrace";

    public static final String HYPERLINK_OVERVIEW_DATABASEANALYZER="com.sap.sdb.tools.ui.dbm.hyperlink.overview.databaseanalyzer";

    public static final String HYPERLINK_OVERVIEW_DATAAREAEXTENSION="com.sap.sdb.tools.ui.dbm.hyperlink.overview.dataareaextension";

    public static final String HYPERLINK_OVERVIEW_AUTOUPDSTATS="com.sap.sdb.tools.ui.dbm.hyperlink.overview.autoupdstats";

    public static final String HYPERLINK_LOGAREA_LOGMODE="com.sap.sdb.tools.ui.dbm.hyperlink.logarea.logmode";
    public static final String HYPERLINK_LOGAREA_LOGOWERITE="com.sap.sdb.tools.ui.dbm.hyperlink.logarea.logoverwrite";
    public static final String HYPERLINK_LOGAREA_LOGWRITER="com.sap.sdb.tools.ui.dbm.hyperlink.logarea.logwriter";
    public static final String HYPERLINK_LOGAREA_AUTOLOG="com.sap.sdb.tools.ui.dbm.hyperlink.logarea.autolog";


    public static final String HYPERLINK_ANALYZER_DATABASEANALYZER="com.sap.sdb.tools.ui.dbm.hyperlink.analyzer.databaseanalyzer";

    /**
     * Both methods share this key, so a name stored by setControlName is the one getControlName
     * reads.
     */
    public static final String CNT_DATA_KEY = "name";

    public static String getControlName(Control c) {
        // Returns null if no name was stored, and the cast fails if another class's object sits
        // under this key.
        return (String) c.getData(CNT_DATA_KEY);
    }

    public static void setControlName(Control c, String name) {
        // Any name stored earlier under the same key is replaced.
        c.setData(CNT_DATA_KEY, name);
    }
}
