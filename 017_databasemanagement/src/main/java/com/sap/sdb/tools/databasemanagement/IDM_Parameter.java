/*
 * Single monitorable database parameter. It exposes its name, stored, default and active values,
 * group ID, allowed value set, description texts and int change type. It also offers refresh and
 * save, and access to its group and its history.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_Parameter extends IDM_DatabaseObject, IDM_MonitorObject {

    // change types
    public static final int DM_PARAM_CHANGE_TYPE_NO = 0;

    public static final int DM_PARAM_CHANGE_TYPE_YES = 1;

    public static final int DM_PARAM_CHANGE_TYPE_OFFLINE = 16;

    public static final int DM_PARAM_CHANGE_TYPE_RUNNING = 32;

    // properties

    public String getName();

    public String getValue();

    public String getGroupID();

    public String getDefault();

    public String getActiveValue();

    public boolean haveFullInformation();

    public int getChangeType();

    public String[] getValueSet();

    public String getDescription();

    public String getExplain();

    public boolean isChangeable();

    public boolean isChanged();

    // functions

    public void refresh(boolean noCache, boolean onlyExtended) throws DM_Exception;

    public void save(String value, String value2, int what) throws DM_Exception;

    public IDM_ParameterGroup getGroup();

    public IDM_ParameterHistory getHistory();

}
