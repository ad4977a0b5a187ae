package com.sap.sdb.syncMan;

import com.sap.sdb.syncMan.capture.CaptureManager;
import com.sap.sdb.syncMan.consumption.ConsumptionManager;
import com.sap.sdb.syncMan.definition.ReplicationSchema;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.DebugOutput;

import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * SyncService is started and then runs, capturing changes that have happened
 * to the data in the database and consuming changes into the database.
 * <p>
 * The various threads that work on different synchronization tasks are started
 * from here and their parameters are processed.
 * <p>
 * When a fatal error occurs, this class stops all other threads and
 * terminates, or retries after a network failure if failover is enabled.
 */
public class SyncService
{

	/**
	 * Read by keepAlive from other threads. It stays null until main has built the service.
	 */
	private static SyncService s_agent;

	private static final String RUNTIME_VERSION_MAJOR = "7"; // NLS-1
	private static final String RUNTIME_VERSION_MINOR = "6"; // NLS-1
	private static final String DESIGN_VERSION_MAJOR = "7"; // NLS-1
	private static final String DESIGN_VERSION_MINOR = "7"; // NLS-1

	private SyncServiceOptions m_options;

	private SyncServiceAdminThread m_adminThread;

	private boolean m_noConsumption;

	private boolean m_noCapture;

	private int m_exitTimeoutSec;

	private volatile boolean m_keepAlive;

	private SyncService (String[] argv)
	{
		m_options = new SyncServiceOptions(argv);
		m_adminThread = null;
		m_noConsumption = m_options.getNoConsumption();
		m_noCapture = m_options.getNoCapture();
		m_exitTimeoutSec = m_options.getExitTimeoutSec();
		m_keepAlive = true;
	}

	/**
	 * Starts SyncService
	 * 
	 * @param argv
	 *            program arguments
	 */
	public static void main (String[] argv)
	{
		s_agent = new SyncService(argv);
		s_agent.doReplication();
	}

	private void doReplication ()
	{
		DebugOutput.println("INFO: starting administration thread at port " + m_options.getAdminPort() + " ..."); // NLS-1
		// A non-numeric admin port throws NumberFormatException here, before any replication
		// starts.
		m_adminThread = new SyncServiceAdminThread(this, Integer.parseInt(m_options.getAdminPort()), m_options
			.getAdminSSL(), ConnectionPool.getReplicationUserPassword());
		m_adminThread.setDaemon(true);
		m_adminThread.start();
		DebugOutput.println("INFO: ... done."); // NLS-1

		// Each round gets a fresh thread manager. A new round starts only if failover is enabled
		// and the round ended with a JMSException or NamingException.
		boolean failover = !m_options.getNoNetworkFailover();
		do
		{
			SyncManThreadManager.createInstance();

			try
			{
				ReplicationSchema schema = new ReplicationSchema(m_options.getUnits(), m_noConsumption, m_options
					.getJndiProps());

				if (!m_noConsumption)
				{
					ConsumptionManager.createInstance(schema, m_options.getConsumptionUpdateHandlers(), m_options
						.getAuditTables(), m_options.getConflictTables());
					
					ConsumptionManager.startConsumption();
				}
				if (!m_noCapture && schema.getOutUnitCount() > 0)
				{
					if (m_options.getInitialCopy())
					{
						CaptureManager.startInitialClientCopy(m_options.getJndiProps(), m_options.getInitialClient(),
							m_options.getUnits(), m_options.getSendTransient(), m_options.getMaxCaptureTableHandlers());
					}
					else
					{
						CaptureManager.startCaptureTransacted(m_options.getJndiProps(), m_options
							.getAccumulatedUpdates(), m_exitTimeoutSec * 1000, m_options.getSendTransient(), m_options
							.getMaxCaptureTableHandlers(), m_options.getCaptureLabel());
					}
				}

				SyncManThreadManager.startMonitoring(m_options.getDisplayIntervalSec());
				// SyncManThreadManager.startMonitoring should be after all
				// Capture Managers are started

				if (!m_noCapture && schema.getOutUnitCount() > 0)
					CaptureManager.waitForTablesCaptured();

				if (!m_options.getInitialCopy())
					waitForInactivityTimeout();

				// In a round that ends normally, the retry depends on the fatal error recorded by
				// the threads. In a round that throws, it depends on the thrown exception.
				failover = failover && SyncManThreadManager.networkFailover();
			}
			catch (Exception ex)
			{
				failover = failover && ((ex instanceof JMSException) || (ex instanceof NamingException));
				DebugOutput.printExceptionUnconditionally(ex);
			}

			try
			{
				// true keeps the admin thread and the connection pool alive for the next round.
				// Both are closed after the loop.
				shutdownServer(true);
			}
			catch (Exception ex)
			{
				failover = failover && ((ex instanceof JMSException) || (ex instanceof NamingException));
				DebugOutput.printExceptionUnconditionally(ex);
			}

			if (failover)
				DebugOutput.println("-- Network Failover --"); // NLS-1

			try
			{
				// The retry pause also runs after the last round, which delays the exit by that
				// interval.
				Thread.sleep(m_options.getNetworkFailoverRetryMillis());
				// retry to connect
			}
			catch (InterruptedException iex)
			{
			}
		}
		while (failover);

		ConnectionPool.destroyInstance();
		m_adminThread.pleaseStop();
	}

	protected void shutdownServer (boolean forFailover)
	{
		try
		{
			if (m_adminThread != null && !forFailover)
				m_adminThread.pleaseStop();
			// Blocks up to about 150 s for threads to stop before capture and consumption are
			// destroyed.
			SyncManThreadManager.stopAllThreads();
			if (!m_noCapture)
				CaptureManager.destroyInstance();
			if (!m_noConsumption)
				ConsumptionManager.destroyInstance();

			// If a fatal error was set, rethrow it so that it is printed.
			Exception fatalError = SyncManThreadManager.getFatalError();
			if (fatalError != null)
			{
				// Thrown only so that the catch below prints it.
				throw fatalError;
			}
		}
		catch (Exception ex)
		{
			// show exception
			DebugOutput.printExceptionUnconditionally(ex);
		}
		finally
		{
			// Always destroyed, so the next createInstance starts without the previous fatal
			// error.
			SyncManThreadManager.destroyInstance();
			if (!forFailover)
				ConnectionPool.destroyInstance();
		}
	}

	private void waitForInactivityTimeout ()
	{
		// Every round sleeps the full timeout, and the loop ends after a round with no keepAlive
		// call. With 60 s, the exit comes 60 to 120 s after the last activity.
		if (m_exitTimeoutSec > 0)
		{
			// Waits until there has been no activity for m_exitTimeoutSec,
			// which ends the replication. Other threads signal activity via
			// keepAlive(), which makes the loop run another round.
			m_keepAlive = true;
			while (m_keepAlive)
			{
				// Resets the flag for the next iteration.
				m_keepAlive = false;
				try
				{
					// Sleeps for the inactivity time with a simple Thread.sleep.
					Thread.sleep(m_exitTimeoutSec * 1000);
				}
				catch (InterruptedException iex)
				{
					// An interrupt ends the wait at once.
					return;
				}
				if (SyncManThreadManager.getFatalError() != null)
					return;
			}
		}
		else
		{
			// Without a timeout, runs until a thread records a fatal error, checking at least
			// every 10 s.
			while (SyncManThreadManager.getFatalError() == null)
			{
				try
				{
					synchronized (this)
					{
						wait(10000); // periodically check for a fatal error
					}
				}
				catch (InterruptedException iex)
				{
					return;
				}
			}
		}
	}

	/**
	 * This method is called from other threads to prevent the SyncService from
	 * being automatically stopped when it was started with a timeout (m_exitTimeoutSec > 0).
	 */
	public static void keepAlive ()
	{
		if (s_agent != null)
		{
			// Only sets the flag, which the inactivity loop reads after its current sleep.
			s_agent.m_keepAlive = true;
		}
	}

	/**
	 * Informs about the runtime software version
	 * 
	 * @return runtime version
	 */
	public static String getRuntimeVersion ()
	{
		// Adding the char '.' to a String yields e.g. "7.6".
		return RUNTIME_VERSION_MAJOR + '.' + RUNTIME_VERSION_MINOR;
	}

	/**
	 * Informs about the compatible (to replication/export) design version
	 * 
	 * @return design version
	 */
	public static String getDesignVersion ()
	{
		return DESIGN_VERSION_MAJOR + '.' + DESIGN_VERSION_MINOR;
	}
}
