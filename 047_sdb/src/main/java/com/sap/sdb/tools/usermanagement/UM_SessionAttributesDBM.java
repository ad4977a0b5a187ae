/*
 * A holder for a single optional installation path, used as a DBM session attribute.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_SessionAttributesDBM
{
    private String installationPath = null;

    public String getInstallationPath()
    {
        return installationPath;
    }

    public void setInstallationPath(String installationPath)
    {
        this.installationPath = installationPath;
    }

    public String toString()
    {
        // A null path prints as an empty string rather than "null".
        return (installationPath == null) ? "" : installationPath;
    }
}
