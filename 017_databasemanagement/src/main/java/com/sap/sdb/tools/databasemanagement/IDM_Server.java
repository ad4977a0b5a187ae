/*
 * Declares a host that runs databases and is reached through a session. It reports its name,
 * version and operating system, lists installations and databases, checks an OS logon and creates
 * new databases. dispose ends its use, and isDisposed reports that.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_Server
{
  /**
   * The two path separator strings, one for Windows hosts and one for Unix hosts.
   */
  public static final String PATH_SEPEARTOR_WIN = "\\";
  public static final String PATH_SEPEARTOR_UNIX = "/";

  public abstract IDM_Session getSession();

  public abstract String getServerName();

  public abstract String getName();

  public abstract IDM_Version getVersion();

  public abstract IDM_Database.DM_OS_TYPE getOSType();

  public abstract String getOSName();

  public abstract boolean isOSTypeWindows();

  public abstract String getPathSeperator();

  public abstract String getIndependedDataPath();

  public abstract IDM_EnumInstallations getEnumInstallations();

  public abstract IDM_EnumDatabases getEnumDatabases();

  public abstract void checkSystemLogon(String osUser, String osPassword)
    throws DM_Exception;

  /**
   * Needs both the new database's manager credentials and an OS login for the host, plus the
   * installation path and two service flags. Failure surfaces as DM_Exception.
   */
  public abstract IDM_Database createDatabase(String databaseName, String dbmUserName, String dbmPassword, String serverLoginName, String serverPassword, String instPath, boolean autostartService, boolean serviceAccount)
    throws DM_Exception;

  public abstract void dispose();

  public abstract boolean isDisposed();
}
