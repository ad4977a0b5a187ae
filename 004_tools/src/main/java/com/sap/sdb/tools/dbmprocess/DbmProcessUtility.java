/*
 * Finds the database tool executables (x_server, x_ping, dbmcli, dbmdrop, dbmstop) once in the
 * constructor, then runs them as external processes to check and start the x server, list
 * installed software and databases, read a database's state, and create, activate, restart, stop
 * or drop databases. The constructor fills the path fields that every other method reads, and it
 * throws if any tool is missing, so a constructed instance always has all five paths set. Most
 * methods build an argument array, run it through Proc, read the exit code and the lines collected
 * in a Vector, and turn failures into LaunchException. Creation first calls getDatabaseInfo to
 * reject an existing name and isInstalled to choose the program path. Stop, restart, activate and
 * drop operations call getDatabaseInfo to reject a missing one.
 */
package com.sap.sdb.tools.dbmprocess;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;

public class DbmProcessUtility
{
  /**
   * Canonical path of the x_server executable for the chosen independent program path; used by
   * startXServer_aux for install and start.
   */
  private String m_xServerExecutableName;
  /**
   * Canonical path of x_ping, run by pingXServer_aux.
   */
  private String m_xPingExecutableName;
  /**
   * Canonical path of dbmcli, taken from bin or, failing that, from pgm under the independent
   * path; nearly every database operation runs it.
   */
  private String m_dbmcliExecutableName;
  /**
   * Canonical path of dbmdrop, looked up under the utilities subdirectory (bin, then pgm); only
   * dropDBWithoutAuthentication runs it.
   */
  private String m_dbmdropExecutableName;
  /**
   * Canonical path of dbmstop, found the same way as dbmdrop; used by dropDBWithoutAuthentication
   * and stopLocalDB.
   */
  private String m_dbmstopExecutableName;
  /**
   * Canonical form of the candidate path that passed the constructor's checks; isInstalled returns
   * it directly in the development setup and also uses it to build the utilities directory it
   * compares against.
   */
  private String m_IndepPath;
  /**
   * True only when SAPDB_NO_INDEPPATH equals Y in any letter case; it changes the candidate order,
   * leaves the utilities path empty and makes isInstalled skip dbmcli.
   */
  private boolean m_DevEnv = false;
  /**
   * Set from the file separator; drives the executable suffix and the leading-character strip in
   * the two install-location finders.
   */
  private boolean m_HaveWindowsOS = false;
  /**
   * Appended to every executable name, so "bin/x_server" becomes "bin/x_server.exe" on Windows and
   * stays unchanged elsewhere.
   */
  private String m_executableSuffix;

	/**
	 * Runs in two phases: it tries candidate independent paths until one holds x_server, x_ping
	 * and dbmcli, then looks for dbmdrop and dbmstop under that path. debugString collects each
	 * decision and is attached to every exception so a failed lookup shows everything that was
	 * tried.
	 */
	public DbmProcessUtility() throws LaunchException
  {
    String debugString = "";

    // A backslash separator is taken as the Windows test; it must run first because the suffix and
    // both install-location finders depend on it.
    m_HaveWindowsOS = System.getProperty("file.separator").equals("\\");
    debugString += "Have Windows OS: " + (m_HaveWindowsOS ? "Yes": "No") + "\n";
    m_executableSuffix = (m_HaveWindowsOS ? ".exe" : "");

    // determine whether this is a development machine
    // (SAPDB_NO_INDEPPATH has been set to Y)
    if(System.getenv("SAPDB_NO_INDEPPATH") != null)
      m_DevEnv = (System.getenv("SAPDB_NO_INDEPPATH").equalsIgnoreCase("Y"));
    else
      m_DevEnv = false;

    debugString += "SAPDB_NO_INDEPPATH: " + (m_DevEnv ? "Yes": "No") + "\n";

    // determine the IndepProg path
    String indepPath = "";
    String[] indepPathCandidates = null;
    String dbStudioUtilitiesPath = "";
 
    // IndepPathCandidates: 
    // on a development setup:
    //   - determine the IndepPath by dbmcli
    //   - determine the IndepPath by Installation 
    //   - determine the IndepPath by the OSGI property
    // on a deployed plugin: 
    //   - determine the IndepPath by Installation 
    //   - determine the IndepPath by the OSGI property
    //   - determine the IndepPath by dbmcli
    // on a deployed plugin the UtilitiesPath = .../DatabaseStudio/utilities
    // (on a development machine the UtilitiesPath stays empty)

    if (!m_DevEnv)
    {
      // All three finder calls run while the array is built, before the loop, so dbmcli is
      // launched even when the first candidate turns out to be valid.
      indepPathCandidates = new String[]{this.findIndepPathByInstallation(), 
                                  this.findIndepPathByOsgiProperty(), 
                                  this.findIndepPathByDbmCli()};
      // Relative subdirectory joined to the independent path in the second phase; left empty on a
      // development machine, so dbmdrop and dbmstop are then looked for directly under the
      // independent path's bin and pgm.
      dbStudioUtilitiesPath = "DatabaseStudio/utilities";
    }
    else
    {
      indepPathCandidates = new String[]{this.findIndepPathByDbmCli(), 
                                  this.findIndepPathByInstallation(), 
                                  this.findIndepPathByOsgiProperty()};
    }

    // Reset at the start of each pass, so after the loop it holds only the error of the last
    // candidate tried, or null once a candidate passed.
    LaunchException lastException = null;
    for(int idx=0; idx < indepPathCandidates.length; ++idx)
    {     
      lastException = null;
      indepPath = indepPathCandidates[idx];
      // debugString grows on every pass, so a final error message lists all the candidates tried,
      // not only the last one.
      debugString += "IndepPath: " + indepPath + "\n";
      debugString += "UtilitiesPath: " + dbStudioUtilitiesPath + "\n";

      // Collect canonical paths of the xserver, x_ping and dbmcli executables
      if(indepPath != null)
      {
        // Child paths are relative to the candidate; with a candidate of "/opt/db" on Linux this
        // is "/opt/db/bin/x_server".
        File xServerExecutable = new File(indepPath, "bin/x_server" + m_executableSuffix);
        File xPingExecutable = new File(indepPath, "bin/x_ping" + m_executableSuffix);
        File dbmcliExecutable = new File(indepPath, "bin/dbmcli" + m_executableSuffix);

        try
        {
          // Canonical names are stored before the existence checks, so the fields hold the last
          // candidate's paths even when it fails, and the "File not Found" messages below quote
          // them.
          m_xServerExecutableName = xServerExecutable.getCanonicalPath();
          m_xPingExecutableName = xPingExecutable.getCanonicalPath();
          m_dbmcliExecutableName = dbmcliExecutable.getCanonicalPath();
        }
        catch(Exception ex)
        {
          lastException = new LaunchException(ex, debugString, LaunchException.ERR_INDEPPATH_NOT_FOUND);
        }

        if (lastException == null)
        {
          // Checked in the order x_server, x_ping, dbmcli, and the first missing one decides the
          // error; only dbmcli gets a second location to try.
          if (!xServerExecutable.exists() || !xServerExecutable.isFile())
          {
            lastException = new LaunchException("DbmProcessUtility: File not Found: \"" + m_xServerExecutableName + "\".\n" + debugString, LaunchException.ERR_FILE_NOT_FOUND);
          }
          else if (!xPingExecutable.exists() || !xPingExecutable.isFile())
          {
            lastException = new LaunchException("DbmProcessUtility: File not Found: \"" + m_xPingExecutableName + "\".\n" + debugString, LaunchException.ERR_FILE_NOT_FOUND);
          }
          else if (!dbmcliExecutable.exists() || !dbmcliExecutable.isFile())
          {
            // fall back to the pgm directory
            dbmcliExecutable = new File(indepPath, "pgm/dbmcli" + m_executableSuffix);
            // The pgm location replaces the bin name in m_dbmcliExecutableName, so the error
            // message below reports the pgm path.
            try
            {
              m_dbmcliExecutableName = dbmcliExecutable.getCanonicalPath();
            }
            catch(Exception ex)
            {
              lastException = new LaunchException(ex, debugString, LaunchException.ERR_INDEPPATH_NOT_FOUND);
            }
            // The canonicalisation failure from the pgm attempt is folded into the same
            // file-not-found error rather than kept as ERR_INDEPPATH_NOT_FOUND.
            if (lastException != null || !dbmcliExecutable.exists() || !dbmcliExecutable.isFile())
            {
              lastException = new LaunchException("DbmProcessUtility: File not Found: \"" + m_dbmcliExecutableName + "\".\n" + debugString, LaunchException.ERR_FILE_NOT_FOUND);
            }
          }
        }
      }
      else
      {
        // A null candidate means its finder failed; the loop moves on to the next one.
        lastException = new LaunchException("DbmProcessUtility: Could not Determine Independent Program Path.\n" + debugString, LaunchException.ERR_INDEPPATH_NOT_FOUND);
      }

      // Stops at the first candidate whose three executables all exist, so indepPath keeps that
      // candidate's value for the second phase.
      if (lastException == null) break;
    }
    // Reached with a non-null exception only when every candidate failed; the error reported is
    // the last candidate's.
    if (lastException != null) throw lastException;
    
    // Second phase: dbmdrop and dbmstop are each looked for in the utilities subdirectory's bin,
    // then its pgm.
    try
    {
      debugString += "IndepPath: " + indepPath + "\n";
      debugString += "UtilitiesPath: " + dbStudioUtilitiesPath + "\n";

      // Stored canonical form, e.g. "/opt/studio/.." becomes "/opt"; isInstalled builds its
      // utilities directory from this value.
      m_IndepPath = (new File(indepPath)).getCanonicalPath();
      debugString += "Looking for: " + indepPath + "/" + dbStudioUtilitiesPath + "/bin/dbmdrop" + "\n";
      // In a deployed setup this resolves to indepPath/DatabaseStudio/utilities/bin/dbmdrop plus
      // the suffix; in development the child is "/bin/dbmdrop", which File resolves under
      // indepPath.
      File dbmdropExecutable = new File(indepPath,  dbStudioUtilitiesPath + "/bin/dbmdrop" + m_executableSuffix);
      debugString += "Looking for: " + indepPath + "/" + dbStudioUtilitiesPath + "/bin/dbmstop" + "\n";
      File dbmstopExecutable = new File(indepPath, dbStudioUtilitiesPath + "/bin/dbmstop" + m_executableSuffix);

      m_dbmdropExecutableName = dbmdropExecutable.getCanonicalPath();
      m_dbmstopExecutableName = dbmstopExecutable.getCanonicalPath();

      // Missing from bin, so pgm is tried and the stored name is replaced before the final check.
      if (!dbmdropExecutable.exists() || !dbmdropExecutable.isFile())
      {
        debugString += "Looking for: " + indepPath + "/" + dbStudioUtilitiesPath + "/pgm/dbmdrop" + "\n";
        dbmdropExecutable = new File(indepPath,  dbStudioUtilitiesPath + "/pgm/dbmdrop"  + m_executableSuffix);
        m_dbmdropExecutableName = dbmdropExecutable.getCanonicalPath();
        if (!dbmdropExecutable.exists() || !dbmdropExecutable.isFile())
          throw new LaunchException("DbmProcessUtility: File not Found: dbmdrop\n" + debugString, LaunchException.ERR_FILE_NOT_FOUND);
      }

      // Same bin-then-pgm fallback as for dbmdrop, done independently, so the two tools may come
      // from different subdirectories.
      if (!dbmstopExecutable.exists() || !dbmstopExecutable.isFile())
      {
        debugString += "Looking for: " + indepPath + "/" + dbStudioUtilitiesPath + "/pgm/dbmstop" + "\n";
        dbmstopExecutable = new File(indepPath, dbStudioUtilitiesPath + "/pgm/dbmstop" + m_executableSuffix);
        m_dbmstopExecutableName = dbmstopExecutable.getCanonicalPath();
        if (!dbmstopExecutable.exists() || !dbmstopExecutable.isFile())
          throw new LaunchException("DbmProcessUtility: File not Found: dbmstop\n" + debugString, LaunchException.ERR_FILE_NOT_FOUND);
      }
    }
    catch(Exception ex)
    {
      // The specific LaunchExceptions thrown above are caught here too, so callers always get this
      // combined dbmdrop / dbmstop message carrying the accumulated debug text.
      throw new LaunchException("DbmProcessUtility: File not Found: dbmdrop / dbmstop\n" + debugString, LaunchException.ERR_FILE_NOT_FOUND);
    }
  }

  
  /**
   * Uses the default port: no -S option is passed to x_server and x_ping gets plain "localhost".
   */
  public void startXServer() throws LaunchException
  {
    startXServer_aux(0, false);
  }


  /**
   * Passes the port to both x_server (as "-S port") and x_ping (as "localhost:port").
   */
  public void startXServer(int portNumber) throws LaunchException
	{
    startXServer_aux(portNumber, true);
  }


	/**
	 * Does nothing when a ping already succeeds; otherwise runs x_server install, then x_server
	 * start, then pings again. With port 5000 the commands are [x_server, -S, 5000, install] and
	 * [x_server, -S, 5000, start]. The exit codes of install and start are not read: only a launch
	 * exception aborts, and the final ping alone decides success.
	 */
	private void startXServer_aux(int portNumber, boolean haveAlternativePort) throws LaunchException
	{
    if(!pingXServer_aux(portNumber, haveAlternativePort))
    {     
      // install server
      final String portOption = "-S";
      String[] installCmdl = null;
      
      if(haveAlternativePort)
      {
        installCmdl = new String[]{m_xServerExecutableName, portOption, Integer.toString(portNumber), "install"};
      }
      else
      {
        installCmdl = new String[]{m_xServerExecutableName, "install"};
      }

      try
      {
        Proc proc = new Proc(installCmdl, null, null, null);
        proc.exec();
      }
      catch(Exception ex)
      {
        throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
      }
      
      // start server
      String[] startCmdl = null;
      if(haveAlternativePort)
      {
        startCmdl = new String[]{m_xServerExecutableName, portOption, Integer.toString(portNumber), "start"};
      }
      else
      {
        startCmdl = new String[]{m_xServerExecutableName, "start"};
      }
      
      try
      {
        Proc proc = new Proc(startCmdl, null, null, null);
        proc.exec();
      }
      catch(Exception ex)
      {
        throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
      }
      
      if(!pingXServer_aux(portNumber, haveAlternativePort))
      {
        // The second ping is the only success test, so an x server that needs time before it
        // answers after start ends up here.
        throw new LaunchException("DbmProcessUtility: Could not start x server.", LaunchException.ERR_XSERVER_NOSTART);
      }
    }
	}


  public boolean pingXServer() throws LaunchException
  {
    return pingXServer_aux(0, false);
  }
  

  public boolean pingXServer(int portNumber) throws LaunchException
  {
    return pingXServer_aux(portNumber, true);
  }


  /**
   * Runs "x_ping -n localhost" or "x_ping -n localhost:port" and returns true only for exit code
   * 0; a non-zero exit gives false, while a failure to run the process becomes ERR_UNKNOWN.
   */
  private boolean pingXServer_aux(int portNumber, boolean haveAlternativePort) throws LaunchException
  {
    boolean retval = false;
    String hostSpec = (haveAlternativePort ? "localhost:"+portNumber : "localhost");
    String[] cmdl = {m_xPingExecutableName, "-n", hostSpec};
    
    try
    {
      Proc proc = new Proc(cmdl, null, null, null);    
      int retcode = proc.exec();
      retval = (retcode == 0);
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }
    
    return retval;
  }


  /**
   * Returns the canonical path of an installation whose version is at least the requested one, or
   * null if none fits. In the development setup it returns m_IndepPath at once, without running
   * dbmcli or comparing versions. Otherwise it lists installations with "dbmcli -n localhost
   * inst_enum ALL", whose first output line must be OK. When withUtilityDB is true, a matching
   * version counts only if its path equals the canonical DatabaseStudio/utilities directory under
   * m_IndepPath; other matches are skipped and the scan continues.
   */
  public String isInstalled(int versionMajor, int versionMinor, 
                            int versionServicePack, int versionBuildNumber,
                            boolean withUtilityDB) throws LaunchException
  {
    if(m_DevEnv)
    {
      return m_IndepPath;
    }
    else
    {
      String retval = null;
      boolean found = false;
      String[] ccmdl = {m_dbmcliExecutableName, "-n", "localhost", "inst_enum", "ALL"};
      
      Vector output = new Vector(10);
      
      int retcode;
      try
      {
        Proc proc = new Proc(ccmdl, output, null, null);
        retcode = proc.exec();
      }
      catch(Exception ex)
      {
        throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
      }
      
      // A non-zero exit or a first line other than OK raises ERR_UNKNOWN with that first line as
      // the message.
      if(retcode == 0 && ((String)output.elementAt(0)).equalsIgnoreCase("OK"))
      {
        // each line: major.minor.servicepack.build followed by the installation path
        for(int idx=1 ; idx<output.size() ; idx++)
        {
          String[] version = ((String)output.get(idx)).split("\\.|\\s", 5);
          found = false;
          
          // compare versions as a single comparable number
          int expectedVersion = 1000000*versionMajor + 10000*versionMinor + 100*versionServicePack + versionBuildNumber;
          int foundVersion = 1000000*Integer.parseInt(version[0]) + 10000*Integer.parseInt(version[1]) + 100*Integer.parseInt(version[2]) + Integer.parseInt(version[3]);
          
          // Lines are taken in output order, so the first installation at or above the requested
          // version wins, not the closest one.
          if (expectedVersion <= foundVersion)
          {
            found = true;
          }
          
          if (found)
          {
            retval = version[4].trim();
            try
            {
              retval = (new File(retval)).getCanonicalPath();
              
              // Without the utility requirement the first matching installation is returned.
              if (!withUtilityDB) return retval;

              String utilityDir = (new File(m_IndepPath + System.getProperty("file.separator") + "DatabaseStudio" + System.getProperty("file.separator") + "utilities")).getCanonicalPath();
              if (retval.equals(utilityDir)) return retval;
              
              // Cleared so that a version match at the wrong path does not become the result if no
              // later line qualifies.
              retval = null;
            }
            catch(IOException ioex)
            {
              throw new LaunchException(ioex, LaunchException.ERR_FILE_NOT_FOUND);
            }
          }
        }        
      }
      else
      {
        throw new LaunchException((String)output.elementAt(0), LaunchException.ERR_UNKNOWN);
      }
      
      return retval;
    }
  }

  /**
   * Same as isInstalled, but it requires the match to be the DatabaseStudio/utilities
   * installation; in the development setup it still returns m_IndepPath.
   */
  public String isUMDBSoftwareInstalled(int versionMajor, int versionMinor, 
                                        int versionServicePack, int versionBuildNumber) throws LaunchException
  {
    return isInstalled(versionMajor, versionMinor, versionServicePack, versionBuildNumber, true);
  }

	/**
	 * Runs "dbmcli -n <node> db_enum -s", using localhost when dbNode is null, and returns the
	 * first line whose name matches dbName in any case and whose fourth column is "fast". Returns
	 * null when no line matches, and throws ERR_UNKNOWN when the exit code is non-zero or the
	 * first line is not OK. The state becomes 0 for offline, 1 for admin, 2 for running or online,
	 * and 3 for anything else.
	 */
	public DatabaseInfo getDatabaseInfo(String dbNode, String dbName) throws LaunchException
	{
    DatabaseInfo retval = null;

    String[] ccmdl;
    if(dbNode == null)
    {
      ccmdl = new String[]{m_dbmcliExecutableName, "-n", "localhost", "db_enum", "-s"};
    }
    else
    {
      ccmdl = new String[]{m_dbmcliExecutableName, "-n", dbNode, "db_enum", "-s"};
    }
    
    Vector output = new Vector(30);
 
    int retcode;
    try
    {
      Proc proc = new Proc(ccmdl, output, null, null);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }
    
    if(retcode == 0 && ((String)output.elementAt(0)).equalsIgnoreCase("OK"))
    {
      // the last three columns (version, type, state) are split off from the right,
      // so the second column may contain whitespace
      String[] dbItem = new String[5];
      // Index 0 holds the OK line, so the database lines start at 1.
      int idx=1;
      while(idx<output.size())      
      {
        String outputLine = (String)output.get(idx);
        outputLine = outputLine.trim();
        outputLine = new StringBuilder(outputLine).reverse().toString();
        String[] splitOutputLine = outputLine.split("\\s+", 4);
        dbItem[4] = new StringBuilder(splitOutputLine[0]).reverse().toString();
        dbItem[3] = new StringBuilder(splitOutputLine[1]).reverse().toString();
        dbItem[2] = new StringBuilder(splitOutputLine[2]).reverse().toString();
        outputLine = new StringBuilder(splitOutputLine[3]).reverse().toString();
        // The remainder is split once, so the name is the first word and everything after it,
        // spaces included, becomes the path.
        splitOutputLine = outputLine.split("\\s+", 2);
        dbItem[0] = splitOutputLine[0];
        dbItem[1] = splitOutputLine[1];

        // On a match idx stays at that line, which the check below uses to tell found from not
        // found.
        if(dbItem[0].equalsIgnoreCase(dbName) && dbItem[3].equalsIgnoreCase("fast"))
        {
          // break while and return db information parsed
          break;
        }
        else
        {
          idx++;
        }
      }
      
      // idx equals output.size() only when the loop ran off the end without a match, in which case
      // retval stays null.
      if(idx < output.size())
      {
        String[] version = dbItem[2].split("\\.", 4);
        int dbState = 3;
        if(dbItem[4].equalsIgnoreCase("offline"))
        {
          dbState = 0;
        }
        else if(dbItem[4].equalsIgnoreCase("admin"))
        {
          dbState = 1;
        }
        else if(dbItem[4].equalsIgnoreCase("running") || dbItem[4].equalsIgnoreCase("online"))
        {
          dbState = 2;
        }        
        
        retval = new DatabaseInfo(dbItem[0], dbItem[1], version[0], version[1], version[2], version[3], dbState);
      }

      return retval;
    }
    else
    {
      throw new LaunchException((String)output.elementAt(0), LaunchException.ERR_UNKNOWN);
    }
	}


	/**
	 * Looks the database up on localhost; every existence check in this class goes through this
	 * overload.
	 */
	public DatabaseInfo getDatabaseInfo(String dbName) throws LaunchException
	{
    return getDatabaseInfo(null, dbName);
	}


	/**
	 * Runs db_state as "user,password" for the given node and database, and answers true only for
	 * exit code 0, an OK first line and ONLINE on the third line (index 2). Unlike
	 * getDatabaseInfo, a non-zero exit or error reply gives false rather than an exception.
	 */
	public boolean isDatabaseOnline(String dbNode, String dbName, String dbmUserName, String dbmUserPassword) throws LaunchException
	{
		String[] ccmdl = {m_dbmcliExecutableName, "-n", dbNode, "-d", dbName, "-u", dbmUserName + "," + dbmUserPassword, "db_state"};

	  Vector output = new Vector(30);

    int retcode;
    try
    {
      Proc proc = new Proc(ccmdl, output, null, null);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

	  if(retcode == 0 && ((String)output.elementAt(0)).equalsIgnoreCase("OK") && ((String)output.elementAt(2)).equalsIgnoreCase("ONLINE"))
	  {
	    return true;
	  }
	  else
	  {
	    return false;
	  }
	}


  /**
   * Same db_state query as isDatabaseOnline, true only when the third output line is ADMIN.
   */
  public boolean isDatabaseAdmin(String dbNode, String dbName, String dbmUserName, String dbmUserPassword) throws LaunchException
  {
    String[] ccmdl = {m_dbmcliExecutableName, "-n", dbNode, "-d", dbName, "-u", dbmUserName + "," + dbmUserPassword, "db_state"};

    Vector output = new Vector(30);

    int retcode;
    try
    {
      Proc proc = new Proc(ccmdl, output, null, null);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode == 0 && ((String)output.elementAt(0)).equalsIgnoreCase("OK") && ((String)output.elementAt(2)).equalsIgnoreCase("ADMIN"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  

  /**
   * Same db_state query as isDatabaseOnline, true only when the third output line is OFFLINE.
   */
  public boolean isDatabaseOffline(String dbNode, String dbName, String dbmUserName, String dbmUserPassword) throws LaunchException
  {
    String[] ccmdl = {m_dbmcliExecutableName, "-n", dbNode, "-d", dbName, "-u", dbmUserName + "," + dbmUserPassword, "db_state"};

    Vector output = new Vector(30);

    int retcode;
    try
    {
      Proc proc = new Proc(ccmdl, output, null, null);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode == 0 && ((String)output.elementAt(0)).equalsIgnoreCase("OK") && ((String)output.elementAt(2)).equalsIgnoreCase("OFFLINE"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  

  /**
   * Creates a local database in two dbmcli sessions. First it rejects a name that already exists
   * on localhost and asks isInstalled for a program path, failing with ERR_VERSION_NOT_INSTALLED
   * if there is none. The first session, run with -R on that path, creates the database, sets its
   * parameters, adds a log and a data volume, and activates it with the DBA credentials. The
   * second session logs on to the new database and switches on statistics, auto extend, the system
   * tables, log overwrite, and online mode.
   */
  public void createDB(int versionMajor, int versionMinor, 
                         int versionServicePack, int versionBuildNumber,
                         String dbName, 
                         String dbmUser, String dbmPassword, 
                         String dbaUser, String dbaPassword,
                         boolean withUtilityDB) throws LaunchException
	{
    // try to find database
    if (getDatabaseInfo(dbName) != null) throw new LaunchException("DbmProcessUtility: Could not Create Database: Database \"" + dbName + "\" Already Exists.", LaunchException.ERR_DB_EXISTS);

    // obtain depprog path
    String depProgPath = isInstalled(versionMajor, versionMinor, versionServicePack, versionBuildNumber, withUtilityDB);
    // A null result means no installed version is at or above the requested one, or, with
    // withUtilityDB, none at the utilities path.
    if (depProgPath == null) throw new LaunchException("DbmProcessUtility: Could not Create Database: Database Version " + versionMajor + "." + versionMinor + "." + versionServicePack + "." + versionBuildNumber + " Is not Installed.", LaunchException.ERR_VERSION_NOT_INSTALLED);

    // do the database creation job now

    String[] cmdl = {m_dbmcliExecutableName, "-R", depProgPath};

    // The commands are handed to Proc together, one dbmcli session, and run in the listed order;
    // the parameter puts sit between param_startsession and param_commitsession, and the volumes
    // are added only after the commit.
    String[] dbmcliCommands = {
       "db_create -a " + dbName + " " + dbmUser + "," + dbmPassword,
       "param_startsession",
        "param_init"
        , "param_put MAXSERVERTASKS 10"
        , "param_put MAXUSERTASKS 50"
        , "param_put SESSION_TIMEOUT 0"
        , "param_put MAXCPU 1"
        , "param_put MAXDATAVOLUMES 1"
        , "param_put MAXBACKUPDEVS 1"
        , "param_put CACHE_SIZE 1000"
        , "param_put CAT_CACHE_SUPPLY 400"
        , "param_put UseSharedSQL NO"
        , "param_put AUTO_RECREATE_BAD_INDEXES YES"
        , "param_put FORMAT_DATAVOLUME NO"
        , "param_put OmsHeapBlockSize 10"
       , "param_checkall",
       "param_commitsession",
       "param_addvolume 1 LOG  LOG_001  F 1000 ",
       "param_addvolume 1 DATA DAT_001  F 3000 ",
       "db_admin",
       "db_activate " + dbaUser + "," + dbaPassword,
       "quit"};

    Vector output = new Vector(10);

    boolean errOccured = false;
    String errText = "Error During Database Creation";

    int retcode;
    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();

      int cmdCount = 0;
      // dbmcli echoes "<executable path>>OK" or ">ERR" after each command, so these lines must use
      // the same path as the command line. Counting both kinds numbers the commands that replied;
      // on ERR the following line is added as the reason, e.g. a failure on the third reply adds
      // ", \n  [3] <next line>".
      String cmdOk = new String(m_dbmcliExecutableName + ">OK");
      String cmdErr = new String(m_dbmcliExecutableName + ">ERR");

      for(int i = 0; i < output.size(); i++)
      {
        if(((String) output.elementAt(i)).equalsIgnoreCase(cmdErr))
        {
          cmdCount++;
          errOccured = true;
          // Skips the reason line so it is not examined as a marker itself.
          i++;
          if(i < output.size())
          {
            errText += ", \n  [" + cmdCount + "] ";
            errText += (String) output.elementAt(i);
          }
        }
        else if(((String) output.elementAt(i)).equalsIgnoreCase(cmdOk))
        {
          cmdCount++;
        }
      } // for
    }
    catch(Exception ex)
    {
      // A launch failure keeps whatever output was collected so far.
      throw new LaunchException(ex, output, LaunchException.ERR_CREATE_DB_FAILED);
    }

    // ERR markers are reported ahead of the exit code, so the specific per-command text wins over
    // the generic message.
    if(errOccured)
    {
      throw new LaunchException(errText, LaunchException.ERR_CREATE_DB_FAILED);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Creation.", output, LaunchException.ERR_CREATE_DB_FAILED);
    }

    // now log on to created db and parameter settings

    cmdl = new String[]{m_dbmcliExecutableName, "-d", dbName, "-u", dbmUser + "," + dbmPassword};

    dbmcliCommands = new String[]{
       "auto_update_statistics on",
       "auto_extend on",
       "load_systab",
       "util_execute SET LOG AUTO OVERWRITE ON",
       "db_online",
       "quit"};

    // A fresh vector, so the scan below sees only the second session's output.
    output = new Vector(10);

    errOccured = false;
    errText = "Error During Database Creation";

    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();

      int cmdCount = 0;
      String cmdOk = new String(m_dbmcliExecutableName + " on " + dbName + ">OK");
      String cmdErr = new String(m_dbmcliExecutableName + " on " + dbName + ">ERR");

      for(int i = 0; i < output.size(); i++)
      {
        if(((String) output.elementAt(i)).equalsIgnoreCase(cmdErr))
        {
          cmdCount++;
          errOccured = true;
          i++;
          if(i < output.size())
          {
            errText += ", \n  [" + cmdCount + "] ";
            errText += (String) output.elementAt(i);
          }
        }
        else if(((String) output.elementAt(i)).equalsIgnoreCase(cmdOk))
        {
          cmdCount++;
        }
      } // for
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, output, LaunchException.ERR_CREATE_DB_FAILED);
    }

    if(errOccured)
    {
      throw new LaunchException(errText, LaunchException.ERR_CREATE_DB_FAILED);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Creation.", output, LaunchException.ERR_CREATE_DB_FAILED);
    }
	}
 
  
  /**
   * Calls createDB with withUtilityDB set, so creation needs the installation in the
   * DatabaseStudio/utilities directory.
   */
  public void createUMDB(int versionMajor, int versionMinor, 
                         int versionServicePack, int versionBuildNumber,
                         String dbName, 
                         String dbmUser, String dbmPassword, 
                         String dbaUser, String dbaPassword)  throws LaunchException
	{
    createDB(versionMajor, versionMinor,
              versionServicePack, versionBuildNumber,
              dbName, 
              dbmUser, dbmPassword, 
              dbaUser, dbaPassword, true);
	}

  
	/**
	 * Runs a single db_create on the given node with -R depProgPath and does no existence or
	 * version check of its own. The -a flag comes from autostartService; -u is added only when a
	 * non-empty login and password are given and serviceAccount is true, while the login pair is
	 * appended whenever both are non-empty. For example, autostart, login "svc"/"pwd" and a
	 * service account give "db_create -a -u MYDB dbm,dbmpwd svc,pwd"; with serviceAccount false
	 * the "-u" is dropped but "svc,pwd" stays.
	 */
	public void createDBService(String dbNode, String dbName, 
                                   String dbmUser, String dbmPassword, 
                                   String serverLoginName, String serverPassword,
                                   String depProgPath, boolean autostartService, boolean serviceAccount) throws LaunchException
	{
	  String[] cmdl = {m_dbmcliExecutableName, "-n", dbNode, "-R", depProgPath};

		StringBuffer sbDBCreate = new StringBuffer("db_create");
		
		if (autostartService)
		{
			sbDBCreate.append(" ");
			sbDBCreate.append("-a");
		}

		if (   (serverLoginName!=null) 
				&& (serverLoginName.length()>0) 
				&& (serverPassword!=null) 
				&& (serverPassword.length()>0)
				&& serviceAccount )
		{
			sbDBCreate.append(" ");
			sbDBCreate.append("-u");
		}
		
		sbDBCreate.append(" ");
		sbDBCreate.append(dbName);
		sbDBCreate.append(" ");
		sbDBCreate.append(dbmUser);
		sbDBCreate.append(",");
		sbDBCreate.append(dbmPassword);

		if (   (serverLoginName!=null) 
			  && (serverLoginName.length()>0) 
			  && (serverPassword!=null) 
			  && (serverPassword.length()>0) )
		{
			// append the server login
			sbDBCreate.append(" ");
			sbDBCreate.append(serverLoginName);
			sbDBCreate.append(",");
			sbDBCreate.append(serverPassword);
		}

		String[] dbmcliCommands = { sbDBCreate.toString(), "quit"};

	  Vector output = new Vector(10);

	  boolean errOccured = false;
	  String errText = "Error During Database Creation";

    int retcode;
    try
    {
      // The reply scan below works like createDB's first session: the ERR reason lines are
      // collected, and the ERR markers take precedence over a non-zero exit code.
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();

      int cmdCount = 0;
      String cmdOk = new String(m_dbmcliExecutableName+">OK");
      String cmdErr = new String(m_dbmcliExecutableName + ">ERR");

      for(int i=0 ; i<output.size() ; i++)
      {
        if(((String)output.elementAt(i)).equalsIgnoreCase(cmdErr))
        {
          cmdCount++;
          errOccured = true;
          i++;
          if(i < output.size())
          {
            errText += ", \n  [" + cmdCount + "] ";
            errText += (String)output.elementAt(i);
          }
        }
        else if(((String)output.elementAt(i)).equalsIgnoreCase(cmdOk))
        {
          cmdCount++;
        }
      } // for
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, output, LaunchException.ERR_CREATE_DB_FAILED);
    }
	  
	  if (errOccured)
	  {
	    throw new LaunchException(errText, LaunchException.ERR_CREATE_DB_FAILED);
	  }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Creation.", output, LaunchException.ERR_CREATE_DB_FAILED);
    }
	}
 
  
	/**
	 * Takes the database offline and drops it in one dbmcli session on localhost with the DBM
	 * credentials. Only the exit code is checked; the output is not scanned for ERR markers the
	 * way createDB does, and the errors thrown here do not include it.
	 */
	public void dropDB(String dbName, String dbmUser, String dbmPassword) throws LaunchException
	{
    // try to find database
    if (getDatabaseInfo(dbName) == null) throw new LaunchException("DbmProcessUtility: Could not Drop Database: Database \"" + dbName + "\" Does not Exist.", LaunchException.ERR_DB_DOES_NOT_EXIST);

    // do the database drop job now

    String[] cmdl = {m_dbmcliExecutableName, "-n", "localhost", "-u", dbmUser + "," + dbmPassword, "-d", dbName};

    String[] dbmcliCommands = {
       "db_offline",
       "db_drop",
       "quit"
    };

    Vector output = new Vector(10);

    int retcode;
    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Removal.", LaunchException.ERR_UNKNOWN);
    }
	}

	
	/**
	 * Runs dbmstop, then dbmdrop, each with only "-d dbName" and no user credentials; a non-zero
	 * exit from the stop throws before the drop is tried. Each call passes a command list holding
	 * one empty string, and both errors include the collected output.
	 */
	public void dropDBWithoutAuthentication(String dbName) throws LaunchException
	{
    // try to find database
    if (getDatabaseInfo(dbName) == null) throw new LaunchException("DbmProcessUtility: Could not Drop Database: Database \"" + dbName + "\" Does not Exist.", LaunchException.ERR_DB_DOES_NOT_EXIST);

    // do the database stop job now

    String[] cmdl = {m_dbmstopExecutableName, "-d", dbName};

    String[] dbmcliCommands = {
       ""
    };

    Vector output = new Vector(10);

    int retcode;
    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Stop.", output, LaunchException.ERR_UNKNOWN);
    }

    // do the database drop job now

    cmdl = new String[]{m_dbmdropExecutableName, "-d", dbName};

    dbmcliCommands = new String[]{
       ""
    };

    // Replaced so the drop error carries only dbmdrop's output, not the stop's.
    output = new Vector(10);

    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Removal.", output, LaunchException.ERR_UNKNOWN);
    }
  }


	/**
	 * Runs db_admin, db_activate with the DBA credentials, load_systab, and db_online in one
	 * dbmcli session on localhost, logged on as the DBM user; success is judged by the exit code
	 * alone.
	 */
	public void activateDB(String dbName, String dbmUser, String dbmPassword, String dbaUser, String dbaPassword) throws LaunchException
	{
    // try to find database
    if (getDatabaseInfo(dbName) == null) throw new LaunchException("DbmProcessUtility: Could not Activate Database: Database \"" + dbName + "\" Does not Exist.", LaunchException.ERR_DB_DOES_NOT_EXIST);

    // do the database activate job now

    String[] cmdl = {m_dbmcliExecutableName, "-n", "localhost", "-u", dbmUser + "," + dbmPassword, "-d", dbName};

    String[] dbmcliCommands = {
       "db_admin",
       "db_activate " + dbaUser + "," + dbaPassword,
       "load_systab",
       "db_online",
       "quit"
    };

    Vector output = new Vector(10);

    int retcode;
    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Activation.", LaunchException.ERR_UNKNOWN);
    }
	}

	
  /**
   * Runs db_online on dbNode logged on as the DBA user, but the existence check before it goes
   * through getDatabaseInfo on localhost, not on dbNode. Only the exit code is checked.
   */
  public void restartDB(String dbNode, String dbName, String dbaUser, String dbaPassword) throws LaunchException
	{
    // try to find database
    if (getDatabaseInfo(dbName) == null) throw new LaunchException("DbmProcessUtility: Could not Restart Database: Database \"" + dbName + "\" Does not Exist.", LaunchException.ERR_DB_DOES_NOT_EXIST);

    // do the database restart job now

    String[] cmdl = {m_dbmcliExecutableName, "-u", dbaUser + "," + dbaPassword, "-d", dbName, "-n", dbNode};

    String[] dbmcliCommands = {
       "db_online",
       "quit"
    };

    Vector output = new Vector(10);

    int retcode;
    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Restart.", LaunchException.ERR_UNKNOWN);
    }
	}


  /**
   * Runs db_offline on dbNode as the DBA user. Like restartDB, the existence check looks at
   * localhost and only the exit code is checked.
   */
  public void stopDB(String dbNode, String dbName, String dbaUser, String dbaPassword) throws LaunchException
	{
    // try to find database
    if (getDatabaseInfo(dbName) == null) throw new LaunchException("DbmProcessUtility: Could not Stop Database: Database \"" + dbName + "\" Does not Exist.", LaunchException.ERR_DB_DOES_NOT_EXIST);

    // do the database stop job now

    String[] cmdl = {m_dbmcliExecutableName, "-u", dbaUser + "," + dbaPassword, "-d", dbName, "-n", dbNode};

    String[] dbmcliCommands = {
       "db_offline",
       "quit"
    };

    Vector output = new Vector(10);

    int retcode;
    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Stop.", LaunchException.ERR_UNKNOWN);
    }
	}


	/**
	 * Stops the database with dbmstop and "-d dbName" alone, without credentials, after the
	 * localhost existence check.
	 */
	public void stopLocalDB(String dbName) throws LaunchException
	{
    // try to find database
    if (getDatabaseInfo(dbName) == null) throw new LaunchException("DbmProcessUtility: Could not Stop Database: Database \"" + dbName + "\" Does not Exist.", LaunchException.ERR_DB_DOES_NOT_EXIST);

    // do the database stop job now

    String[] cmdl = {m_dbmstopExecutableName, "-d", dbName};

    String[] dbmcliCommands = {
       ""
    };

    Vector output = new Vector(10);

    int retcode;
    try
    {
      Proc proc = new Proc(cmdl, output, null, null, dbmcliCommands);
      retcode = proc.exec();
    }
    catch(Exception ex)
    {
      throw new LaunchException(ex, LaunchException.ERR_UNKNOWN);
    }

    if(retcode != 0)
    {
      throw new LaunchException("LaunchException: Error During Database Stop.", LaunchException.ERR_UNKNOWN);
    }
	}
  

  /**
   * Runs the constructor, starts the x server on the default port, and prints the DatabaseInfo for
   * the database named in the first argument, which must be supplied.
   */
  public static void main(String[] argv) throws Exception
  {
    DbmProcessUtility dbmProc = new DbmProcessUtility();
    System.out.println("ctor: OK");
    
    dbmProc.startXServer();
    System.out.println("startXServer(): OK");
    
    System.out.println(dbmProc.getDatabaseInfo(argv[0]).toString());
  }

  
  /**
   * Builds a candidate from the osgi.install.area system property: on Windows the first character
   * is dropped, and ".." is appended so the candidate names the parent of the install area. When
   * the property is missing, length() throws on null, the exception is swallowed, and null is
   * returned, so the constructor moves on to its next candidate.
   */
  private String findIndepPathByOsgiProperty()
  {
    String retval = null;
    try
    {
      retval = System.getProperty("osgi.install.area");
      if (retval.length() > 0)
      {
        if(m_HaveWindowsOS) retval = retval.substring(1);
        retval = retval + "..";
      }
    }
    catch(Exception ex)
    {
    }
    
    return retval;
  }

  /**
   * Builds a candidate from the URL path of the Eclipse Platform install location: on Windows
   * "/C:/Studio/" loses its first character and becomes "C:/Studio/..". Any exception, such as a
   * missing install location, leaves the result null.
   */
  private String findIndepPathByInstallation()
  {
    String retval = null;
    try
    {
      retval = Platform.getInstallLocation().getURL().getPath();
      if (retval.length() > 0)
      {
        if(m_HaveWindowsOS) retval = retval.substring(1);
        retval = retval + "..";
      }
    }
    catch(Exception ex)
    {
    }
    
    return retval;
  }
  
  /**
   * Asks dbmcli for INDEPPROGPATH, using the bare executable name because the full dbmcli path is
   * what the constructor is still trying to find. The second output line is returned when the exit
   * code is 0 and the first line is OK; otherwise, or on any exception, the result is null.
   */
  private String findIndepPathByDbmCli()
  {
    String retval = null;

    String[] ccmdl = {"dbmcli"  + m_executableSuffix, "dbm_getpath", "INDEPPROGPATH"};
    
    Vector output = new Vector(3);

    try
    {
      Proc proc = new Proc(ccmdl, output, null, null);
      int retcode = proc.exec();
      
      if(retcode == 0 && ((String)output.elementAt(0)).equalsIgnoreCase("OK"))
      {
        retval = (String)output.elementAt(1);
      }
    }
    catch(Exception ex)
    {
    }

    return retval;
  }

}
