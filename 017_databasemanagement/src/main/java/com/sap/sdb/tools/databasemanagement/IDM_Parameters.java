/*
 * Object map for parameters. It opens a parameter session and looks up parameters by name, groups
 * by ID and named sets by name. It can also check for or remove a parameter file, and both file
 * calls may throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.ArrayList;

public interface IDM_Parameters extends IDM_DatabaseObjectMap {

	/* default parameter groups */
    public static final String DM_PARAM_GROUP_ID_UNKNOWN = "UNKNOWN"; //$NON-NLS-1$

	public static final String DM_PARAM_GROUP_ID_GEN = "GENERAL"; //$NON-NLS-1$

	public static final String DM_PARAM_GROUP_ID_EXT = "EXTENDED"; //$NON-NLS-1$

	public static final String DM_PARAM_GROUP_ID_SUP = "SUPPORT"; //$NON-NLS-1$

	public static final String DM_PARAM_GROUP_ID_ALL = "ALL"; //$NON-NLS-1$

    public IDM_ParameterSession getParameterSession();

    public IDM_Parameter getParameter(String name);

    public ArrayList<IDM_Parameter> getParameters(String[] names);

    public IDM_ParameterGroup getParameterGroup(String groupID);

    /**
     * addParameterSet returns an IDM_ParameterSet built from a name and parameter names;
     * getParameterSet and removeParameterSet address sets by that name.
     */
    public IDM_ParameterSet addParameterSet(String name, String[] parameterNames);

    public IDM_ParameterSet getParameterSet(String name);

    public void removeParameterSet(String name);

    public boolean isFileExists() throws DM_Exception;

    public void removeFile() throws DM_Exception;
    
}
