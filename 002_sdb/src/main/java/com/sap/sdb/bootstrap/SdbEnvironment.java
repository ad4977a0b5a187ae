/*
 * Finds a database installation's independent program and data paths by running dbmcli twice, then
 * builds and checks the paths of the sync manager directories, the JDBC and Java EE jar files and
 * two executables beneath them. All work is done in the constructor, which throws on the first
 * path that is missing or of the wrong type. The getters only return what the constructor stored;
 * the external jar directory is the one checked path that may be absent.
 */
package com.sap.sdb.bootstrap;

import java.io.File;
import java.util.Vector;

public class SdbEnvironment
{
    private File m_syncManInstallDir;
    private File m_internalJarDir;
    private File m_externalJarDir;
    private File m_jdbcJarFile;
    private File m_j2eeJarFile;
    private File m_javaeeJarFile;
    private File m_finalJavaeeJarFile;
    private File m_xServerExecutable;
    private File m_xPingExecutable;

    public SdbEnvironment() throws Exception
    {
	File indepPathFile;
	File indepDataFile;
	// Windows is recognised by a backslash file separator, and there the executable names get a
	// ".exe" suffix.
	boolean haveWindowsOS = System.getProperty("file.separator").equals("\\");
	String executableSuffix = haveWindowsOS ? ".exe" : "";

	String ccmdl = "dbmcli -s dbm_getpath INDEPPROGPATH";
	// The 3 is only an initial capacity; Proc adds as many lines as dbmcli prints.
	Vector output = new Vector(3);
	Proc proc = new Proc(ccmdl, output);
	int retcode = proc.exec();
	// dbmcli must exit with 0 and print OK, in any case, as its first line; the path is taken from
	// the second line. If fewer lines were printed, elementAt throws an unchecked exception out of
	// the constructor.
	if (retcode != 0 || !((String)output.elementAt(0)).equalsIgnoreCase("OK"))
	    throw new Exception("SdbEnvironment: Could not get Independent Program Path.");
	String indepPathString = (String)output.elementAt(1);

	ccmdl = "dbmcli -s dbm_getpath INDEPDATAPATH";
	output = new Vector(3);
	proc = new Proc(ccmdl, output);
	retcode = proc.exec();
	if (retcode != 0 || !((String)output.elementAt(0)).equalsIgnoreCase("OK"))
	    throw new Exception("SdbEnvironment: Could not get Independent Data Path.");
	String indepDataString = (String)output.elementAt(1);

	indepPathFile = new File(indepPathString);
	indepDataFile = new File(indepDataString);

	m_syncManInstallDir = new File(indepPathFile, "app/syncman");
	m_internalJarDir = new File(indepPathFile, "app/syncman/lib");
	// The external jar directory lies under the data path, unlike the other two, which lie under
	// the program path.
	m_externalJarDir = new File(indepDataFile, "app/syncman/extern");

	if (! m_syncManInstallDir.isDirectory())
	    throw new Exception("SdbEnvironment: No such Directory: \"" + m_syncManInstallDir.getCanonicalPath() + "\".");
	if (! m_internalJarDir.isDirectory())
	    throw new Exception("SdbEnvironment: No such Directory: \"" + m_internalJarDir.getCanonicalPath() + "\".");

	// The external directory may be missing, but if something of that name exists it must be a
	// directory.
	if (m_externalJarDir.exists() && ! m_externalJarDir.isDirectory())
	    throw new Exception("SdbEnvironment: \"" + m_externalJarDir.getCanonicalPath() + "\" is not a Directory.");

	m_jdbcJarFile = new File(indepPathFile, "runtime/jar/sapdbc.jar");
	if (! m_jdbcJarFile.exists() || ! m_jdbcJarFile.isFile())
	    throw new Exception("SdbEnvironment: File not Found: \"" + m_jdbcJarFile.getCanonicalPath() + "\".");

	m_j2eeJarFile = new File(m_externalJarDir, "j2ee.jar");
	m_javaeeJarFile = new File(m_externalJarDir, "javaee.jar");
	// javaee.jar is preferred; j2ee.jar is used only when javaee.jar is not an existing regular
	// file, and construction fails when neither is.
	m_finalJavaeeJarFile = m_javaeeJarFile;
	if ((! m_javaeeJarFile.exists()) || (! m_javaeeJarFile.isFile()) )
	{
	    m_finalJavaeeJarFile = m_j2eeJarFile;
	    if ((! m_j2eeJarFile.exists()) || (! m_j2eeJarFile.isFile() ) )
		throw new Exception("SdbEnvironment: neither \"" + m_javaeeJarFile.getCanonicalPath() + "\" nor \"" + m_j2eeJarFile.getCanonicalPath() + "\" exists.");
	}

	m_xServerExecutable = new File(indepPathFile, "bin/x_server" + executableSuffix);
	if (! m_xServerExecutable.exists() || ! m_xServerExecutable.isFile())
	    throw new Exception("SdbEnvironment: File not Found: \"" + m_xServerExecutable.getCanonicalPath() + "\".");

	m_xPingExecutable = new File(indepPathFile, "bin/x_ping" + executableSuffix);
	if (! m_xPingExecutable.exists() || ! m_xPingExecutable.isFile())
	    throw new Exception("SdbEnvironment: File not Found: \"" + m_xPingExecutable.getCanonicalPath() + "\".");

    }

    public File getSyncManInstallDir() { return m_syncManInstallDir; }
    public File getSyncmanInternalJarDir() { return m_internalJarDir; }
    public File getSyncmanExternalJarDir() { return m_externalJarDir; }
    public File getJDBCJarFile() { return m_jdbcJarFile; }
    /**
     * Returns whichever of javaee.jar or j2ee.jar the constructor chose.
     */
    public File getJ2EEJarFile() { return m_finalJavaeeJarFile; }
    public File getXServerExecutable() { return m_xServerExecutable; }
    public File getXPingExecutable() { return m_xPingExecutable; }

}
