/*
 * Starts and runs the MinDB server process. main parses command-line options into a Catalog, opens
 * trace output, builds the server with its DriverServerMinDB, binds the listening socket and
 * optionally loads a database folder. It then loops accepting connections, handing each one to a
 * new ServerThread. The list of live server threads is guarded by the server's own monitor and is
 * also read by the optional MonitorThread, which prints state periodically. shutdown runs on a
 * server thread: it asks the others to stop, waits, closes the socket and the catalog's files, and
 * exits the JVM.
 */
package com.sap.sdb.minDB.server;

import com.sap.sdb.minDB.common.AnyDriverImpl;
import com.sap.sdb.minDB.dataAccess.Catalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCatalog;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseServer;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.Options;
import com.sap.sdb.minDB.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Iterator;
import java.util.LinkedList;

public class ServerMinDB implements DatabaseServer, Options
{
	private DatabaseCatalog			m_catalog;
	/**
	 * Holds ServerThread objects; every access goes through this object's lock.
	 */
	private LinkedList				m_serverThreadList;
	private ServerSocket			m_socket;
	/**
	 * Last thread id handed out; getThreadID cycles it through 1 to 10000.
	 */
	private int						m_threadCount	= 0;
	private boolean					m_isMonitoring	= false;
	/**
	 * Set once by shutdown; the accept loop stops on it and addServerThread rejects new threads.
	 */
	private boolean					m_shutdown		= false;
	private DriverServerMinDB		m_driver;

	/**
	 * Milliseconds slept by each shutdown wait.
	 */
	private static final int		SHUTDOWN_WAIT	= 5000;

	public static void main(String args[])
	{
		Console cons = new Console();

		try
		{
			// Help is only recognised as the first argument.
			if (args.length > 0)
			{
				if (args[0].equalsIgnoreCase("-help") || args[0].equals("-h") || args[0].equals("?"))
				{
					printHelp(cons);
					return;
				}
			}
			int				i						= 0;
			boolean			isOK					= true;
			boolean			loadPinnedTable			= true;
			boolean			syncFileOpt				= true;
			int				port					= DEFAULT_MINDB_PORT;
			int				displayInterval			= 0;
			long			maxFileLines			= -1;
			String			cacheType				= null;
			String			dba						= null;
			String			dbaPassword				= null;
			String			minDBFolder				= null;
			String			restartCopy				= null;
			String			rootPath				= null;
			String 			traceFilename			= null;
			String 			senderName				= null;
			AnyDriverImpl	remoteAccess			= null;
			Catalog			catalog					= new Catalog(null, cons);

			while (i < args.length)
			{
				// A bare word without a dash stops parsing and forces the help output.
				if (! args[i].startsWith("-"))
				{
					cons.writeLine("*** unknown option: '" + args[i] + "'");
					isOK = false;
					break;
				}
				String opt = args[i].substring(1);

				// Verbose options are claimed by the catalog first and take no value.
				if (catalog.addVerboseOption(opt))
				{
					++i;
					continue;
				}
				if (opt.equalsIgnoreCase("dqe"))
				{
					// If the DQE driver class cannot be loaded, remoteAccess stays null and -dqe
					// falls through, to be reported below as an unknown option.
					remoteAccess = getRemoteAccess();
					if (remoteAccess != null)
					{
						++i;
						continue;
					}
				}
				else if (opt.equalsIgnoreCase("noSyncFile"))
				{
					syncFileOpt = false;
					++i;
					continue;
				}
				else if (opt.equalsIgnoreCase("pinnedTables"))
				{
					loadPinnedTable = false;
					++i;
					continue;
				}
				// Every option handled below needs a value; if it is the last argument, a message
				// is printed and parsing stops.
				if (i + 1 >= args.length)
				{
					cons.writeLine("*** unknown option: '" + args[i] + "'");
					break;
				}
				try
				{
					if (opt.equalsIgnoreCase("cache"))
					{
						// args[++i] consumes the value, and the ++i at the loop end moves past it.
						// For "-port 7300", i goes 0, then 1 to read "7300", then 2.
						cacheType = args[++i];
					}
					else if (opt.equalsIgnoreCase("dba"))
					{
						dba = args[++i];
					}
					else if (opt.equalsIgnoreCase("dbaPassword"))
					{
						dbaPassword = args[++i];
					}
					else if (opt.equalsIgnoreCase("display"))
					{
						displayInterval = Integer.parseInt(args[++i]);
					}
					else if (opt.equalsIgnoreCase("minDB"))
					{
						minDBFolder = args[++i];
					}
					else if (opt.equalsIgnoreCase("minDBTrace"))
					{
						traceFilename = args[++i];
					}
					else if (opt.equalsIgnoreCase("minDBTraceLimit"))
					{
						maxFileLines = Long.parseLong(args[++i]);
					}
					else if (opt.equalsIgnoreCase("minDBTraceSend"))
					{
						senderName = args[++i];
					}
					else if (opt.equalsIgnoreCase("p"))
					{
						rootPath = args[++i];
					}
					else if (opt.equalsIgnoreCase("port"))
					{
						port = Integer.parseInt(args[++i]);
					}
					else if (opt.equalsIgnoreCase("restartCopy"))
					{
						restartCopy = args[++i];
					}
					else
					{
						cons.writeLine("*** unknown option: '" + args[i] + "'");
						isOK = false;
					}
				}
				catch (NumberFormatException e)
				{
					// i has already been advanced, so args[i-1] is the option and args[i] the bad
					// value: "-port abc" prints "-port abc".
					cons.writeLine("*** wrong option: '" + args[i - 1] + " " + args[i] + "'");
					isOK = false;
				}
				++i;
			}
			if (isOK)
			{
				try
				{
					if (traceFilename != null)
					{
						// A trace file name is taken relative to the root path when -p is given.
						if (rootPath != null)
						{
							traceFilename = rootPath + File.separator + traceFilename;
						}
						cons.openOutputFile(traceFilename);
						// The limit applies only when -minDBTraceLimit was given; -1 means it was
						// not set.
						if (maxFileLines >= 0) cons.setFileLimit(maxFileLines);
					}
					if (senderName != null)
					{
						cons.openSender(senderName);
					}
				}
				catch (Exception e)
				{
					if (catalog.isVerboseException()) cons.writeLine("Open trace: " + e.toString());
					isOK = false;
				}
			}
			if (! isOK)
			{
				printHelp(cons);
				return;
			}
			ServerMinDB server = new ServerMinDB(catalog, port, displayInterval, remoteAccess);

			// The catalog gets the server and its driver before the socket is bound. Binding comes
			// before reading the folder, so a busy port ends main before any data is loaded.
			catalog.init(server, server.m_driver, dba, dbaPassword);
			if (! server.initSocket(port)) return;
			if (minDBFolder != null)
			{
				// The cache type is checked only when a database folder is given; otherwise it is
				// ignored.
				if ((cacheType != null) && (! catalog.setCacheType(cacheType)))
				{
					cons.writeLine("*** wrong cache type: " + cacheType);
					printHelp(cons);
					return;
				}
				if (rootPath != null) minDBFolder = rootPath + File.separator + minDBFolder;
				try
				{
					catalog.readDatabaseFolder(minDBFolder, restartCopy, loadPinnedTable, syncFileOpt);
				}
				catch (Exception e)
				{
					if (catalog.isVerboseException()) cons.writeLine("*** " + e.toString());
					if (catalog.isVerboseStackTrace()) cons.writeStackTrace(e);
					return;
				}
			}
			// Blocks in the accept loop; shutdown ends the process through System.exit.
			server.runServer(displayInterval);
		}
		catch (Exception e)
		{
			cons.writeStackTrace(e);
		}
		finally
		{
			cons.close();
		}
	}

	private ServerMinDB(DatabaseCatalog catalog, int serverPort, int displayInterval, AnyDriverImpl remoteAccess)
	{
		m_serverThreadList	= new LinkedList();
		m_driver			= new DriverServerMinDB(serverPort, displayInterval, remoteAccess);
		m_catalog			= catalog;
	}

	/**
	 * Shares the lock with shutdown, so a connection accepted after shutdown began is released and
	 * never started.
	 */
	private synchronized boolean addServerThread(ServerThread serverThread)
	{
		if (m_shutdown)
		{
			serverThread.release();
			return false;
		}
		m_serverThreadList.addLast(serverThread);
		return true;
	}

	DatabaseCatalog getCatalog()
	{
		return m_catalog;
	}

	DriverServerMinDB getDriver()
	{
		return m_driver;
	}

	private static AnyDriverImpl getRemoteAccess()
	{
		try
		{
			// Loads the DQE driver by reflection; any failure, including a failed cast, yields
			// null.
			return (AnyDriverImpl) Class.forName("com.sap.sdb.minDB.DriverDQE").newInstance();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Ids wrap after 10000, so the next id after 10000 is 1 and ids can repeat over time.
	 */
	synchronized int getThreadID()
	{
		if (m_threadCount < 10000)
			++m_threadCount;
		else
			m_threadCount = 1;
		return m_threadCount;
	}

	/**
	 * Reports failure by returning false rather than throwing. A BindException prints only its
	 * message, with no stack trace.
	 */
	private boolean initSocket(int port)
	{
		try
		{
			m_socket = new ServerSocket(port);
			if (m_catalog.isVerboseServer()) m_catalog.getCons().writeLine(m_catalog.getProductInfo() + "; port: " + port);
			return true;
		}
		catch (BindException e)
		{
			if (m_catalog.isVerboseException()) m_catalog.getCons().writeLine("*** " + e.getMessage());
			return false;
		}
		catch (Exception e)
		{
			if (m_catalog.isVerboseException()) m_catalog.getCons().writeLine("*** " + e.getMessage());
			if (m_catalog.isVerboseStackTrace()) m_catalog.getCons().writeStackTrace(e);
			return false;
		}
	}

	private static void printHelp(Console cons)
	{
		String		prefix	= "   -";
		String[]	help	= new String[]
			{
				"Server Version: 1.1.08.17",
				null,
				"Server Options:",
				null,
				"cache           <cacheType>       // Data cache type: SMALL, MEDIUM(default), LARGE",
				"dba             <username>        // Database administrator (default: DBA)",
				"dbaPassword     <password>        // Default: DBA",
				"minDB           <folder>          // Specifies the folder which contains persistent data",
				"noSyncFile                        // Uses the file mode 'rw' instead of 'rws' for writing random access files",
				"p               <folder>          // Root path of all files",
				"pinnedTables                      // Database tables are kept in memory without caching",
				"port            <portNo>          // Default: 7205",
				"restartCopy     <folderPrefix>    // Creates a copy of the database folder before restarting",
				null,
				"minDBTrace      <filename>        // Creates a MinDB trace file",
				"minDBTraceLimit <maxEntries>      // Maximum number of MinDB trace entries (0 = off, default: 10000)",
				"minDBTraceSend  <host>[:<portNo>] // Maximum number of MinDB trace entries (0 = off, default: 10000)",
				null,
				"display         <sec>             // Displays the state of the threads every <sec> seconds",
				null,
				"verbose",
				"verboseAll",
				"verboseOff"
			};

		// Null entries print blank lines; every other entry is prefixed with "   -" so it reads
		// like an option.
		for (int i = 0; i < help.length; ++i)
		{
			if (help[i] == null)
			{
				cons.writeLineFeed();
			}
			else
			{
				cons.writeLine(prefix + help[i]);
			}
		}
		cons.writeLineFeed();
		// Lists the verbose options from the Options interface after the fixed help text.
		for (int i = 0; i < LIST_VERBOSE.length; ++i)
		{
			cons.writeLine(prefix + LIST_VERBOSE[i]);
		}
	}

	synchronized void removeServerThread()
	{
		// Removes the calling thread, so it has an effect only when called on the ServerThread's
		// own thread.
		m_serverThreadList.remove(Thread.currentThread());
	}

	private void runServer(int displayInterval)
	{
		// Monitoring runs only for a positive interval, and each new ServerThread is told whether
		// it is on.
		if (displayInterval > 0)
		{
			new MonitorThread(displayInterval).start();
			m_isMonitoring = true;
		}
		if (m_catalog.isVerboseServer())
		{
			m_catalog.getCons().writeLine(Utilities.getTime() + " running ...");
		}
		for (;;)
		{
			// Closing the socket in shutdown makes a pending accept throw. Once m_shutdown is set,
			// that exception is not reported.
			if (m_shutdown) return;
			try
			{
				ServerThread thread = new ServerThread(this, m_socket.accept(), m_isMonitoring);

				// A rejected thread was already released by addServerThread.
				if (addServerThread(thread))
					thread.start();
			}
			catch (IOException e)
			{
				if ((! m_shutdown) && m_catalog.isVerboseException())
				{
					m_catalog.getCons().writeLine("*** " + e.getMessage());
					if (m_catalog.isVerboseStackTrace()) m_catalog.getCons().writeStackTrace(e);
				}
			}
		}
	}

	private void showState()
	{
		Console cons = m_catalog.getCons();

		cons.writeLineFeedAndLine("   Memory.....: " + Utilities.getUsedMemory());
		// The lock keeps the list stable while the accept loop and server threads change it.
		synchronized (this)
		{
			cons.writeLine("   Connections: " + m_serverThreadList.size());
			if (m_serverThreadList.size() <= 0) return;
			for (Iterator it = m_serverThreadList.iterator(); it.hasNext();)
			{
				((ServerThread) it.next()).printState();
			}
		}
		cons.flush();
	}

	public synchronized void shutdown(String reason)
	{
		// The cast requires the caller to be a ServerThread. The lock is held for the whole
		// shutdown, including the sleeps, so removeServerThread calls from stopping threads block
		// until exit.
		ServerThread thread = (ServerThread) Thread.currentThread();

		if (m_catalog.isVerboseServer())
		{
			String msg = "SHUTDOWN";

			if (reason != null) msg += " caused by " + reason;
			m_catalog.getCons().writeLine(thread.getThreadPrefixLine(msg));
		}
		m_shutdown = true;
		// The list includes the calling thread, so a size above one means other threads exist.
		if (m_serverThreadList.size() > 1)
		{
			for (Iterator it = m_serverThreadList.iterator(); it.hasNext();)
			{
				ServerThread t = (ServerThread) it.next();

				if (t != thread) t.pleaseStop(false);
			}
		}
		// Waits once after the stop requests and again after the socket is closed. Each wait lasts
		// SHUTDOWN_WAIT and happens only while other threads are still listed.
		shutdownWaitForOtherThreads();
		try
		{
			m_socket.close();
		}
		catch (IOException e)
		{
		}
		shutdownWaitForOtherThreads();
		((Catalog) m_catalog).closeAllFilesForShutdown();
		if (m_catalog.isVerboseServer())
		{
			m_catalog.getCons().writeLine(Utilities.getTime() + " MinDB server stopped");
		}
		m_catalog.getCons().close();
		System.exit(0);
	}

	/**
	 * Reads the list size without taking the lock itself; its only caller, shutdown, already holds
	 * it.
	 */
	private void shutdownWaitForOtherThreads()
	{
		if (m_serverThreadList.size() > 1)
		{
			try
			{
				Thread.sleep(SHUTDOWN_WAIT);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private class MonitorThread extends Thread
	{
		private long m_sleepMSec;

		MonitorThread(int displayInterval)
		{
			// Converts seconds to milliseconds, so an interval of 5 gives 5000.
			m_sleepMSec = displayInterval * 1000;
		}

		/**
		 * Prints the state after every sleep until the thread is interrupted.
		 */
		public void run()
		{
			try
			{
				for (;;)
				{
					Thread.sleep(m_sleepMSec);
					showState();
				}
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
