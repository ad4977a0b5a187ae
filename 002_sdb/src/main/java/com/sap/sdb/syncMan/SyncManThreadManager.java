package com.sap.sdb.syncMan;

import com.sap.sdb.syncMan.util.DebugOutput;

import java.util.Iterator;
import java.util.LinkedList;

import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * To create, start, stop and monitor synchronization manager threads in one
 * process, this class has to be used. This is necessary to ensure that there is
 * only one instance of synchronization manager in one process.
 * 
 * There is only one instance of this class in one process. In addition to
 * creating and monitoring the threads, it includes a list of all running
 * threads.
 */
public class SyncManThreadManager
{

	private LinkedList m_threadList = new LinkedList();

	private boolean m_stopCalled;

	private Exception m_fatalError;

	private ThreadMonitoring m_threadMonitoring = null;

	/**
	 * Replaced with a fresh instance in each failover round via destroyInstance and
	 * createInstance.
	 */
	private static SyncManThreadManager s_manager = null;

	private static int DEFAULT_DISPLAY_INTERVAL = 10; // sec

	private static int LOOP_WAIT_FOR_STOP_THREADS = 30;

	/**
	 * 30 rounds of 5000 ms bound stopAllThreads at about 150 s.
	 */
	private static long SLEEP_WAIT_FOR_STOP_THREADS = 5000; // ms

	private SyncManThreadManager ()
	{
		m_fatalError = null;
		m_stopCalled = false;
		s_manager = this;
	}

	/**
	 * Is called from {@link SyncManThread} only.
	 * <p>
	 * This method requests all threads to stop without waiting for them.
	 * <p>
	 * The <code>fatalError</code> saves the reason for a potential failure.
	 * This exception can be retrieved using {@link #getFatalError()}.
	 * 
	 * @param fatalError
	 *            the fatal error that caused failure
	 */
	public static void abortAllThreads (Exception fatalError)
	{
		// The static is copied once, so a concurrent destroyInstance cannot null it between the
		// check and the use.
		SyncManThreadManager manager = s_manager;
		if (manager == null)
		{
			return;
		}
		synchronized (manager)
		{
			// Later errors are dropped and do not trigger another stop.
			if (manager.m_fatalError != null)
			{
				// there should only be one fatal error per session
				return;
			}
			manager.m_fatalError = fatalError;
		}
		// Called outside the lock and without waiting. The caller is itself a SyncManThread still
		// inside run(), so waiting would always run the full 150 s.
		manager.stopThreads(false);
	}

	/**
	 * Adds a thread to the internal list which contains all running
	 * threads.<br>
	 * This method is called by calling thread itself ( {@link SyncManThread})
	 * to be able to access that thread later when it needs to be stopped.
	 * 
	 * @return <code>true</code> if this method could add the thread to its
	 *         internal list; <code>false</code> if there is no manager
	 *         instance or if {@link #abortAllThreads(Exception)} or
	 *         {@link #stopAllThreads()} was called before
	 */
	static boolean addThread ()
	{
		SyncManThreadManager manager = s_manager;
		if (manager == null)
		{
			// no manager instance
			return false;
		}
		synchronized (manager)
		{
			// no new threads after a stop request
			if (manager.m_stopCalled)
			{
				return false;
			}
			else
			{
				// The caller is the SyncManThread itself. showState and stopThreads cast every
				// entry to SyncManThread.
				manager.m_threadList.addLast(Thread.currentThread());
				return true;
			}
		}
	}

	/**
	 * Creates one instance of synchronization manager thread manager for one
	 * process to handle all synchronization manager threads within this
	 * process.
	 */
	public static synchronized void createInstance ()
	{
		// Keeps an existing manager. After destroyInstance a new one starts with no fatal error
		// and an empty thread list.
		if (s_manager == null)
		{
			s_manager = new SyncManThreadManager();
		}
	}

	/**
	 * Removes the instance of synchronization manager thread manager. Call this
	 * method at the end of synchronization manager lifetime for a clean exit.
	 * 
	 * @see SyncManThreadManager#createInstance()
	 */
	public static void destroyInstance ()
	{
		SyncManThreadManager manager = s_manager;
		// Cleared first, so later static calls see no manager while the old one stops its threads
		// without blocking.
		s_manager = null;
		if (manager != null)
		{
			manager.stopThreads(false);
		}
	}

	/**
	 * Returns the fatal error object set from a <code>SyncManThread</code> when
	 * an exception was thrown that caused the threads to abort.
	 * 
	 * @see SyncManThreadManager#abortAllThreads(Exception)
	 * 
	 * @return fatal error exception
	 */
	public static Exception getFatalError ()
	{
		SyncManThreadManager manager = s_manager;
		if (manager == null)
		{
			return null;
		}
		synchronized (manager)
		{
			return manager.m_fatalError;
		}
	}

	/**
	 * Returns the exception set by one of the threads or <code>null</code> if
	 * no error was set.
	 * 
	 * @return fatal error exception or <code>null</code> if no exception has
	 *         occurred by now
	 */
	public static Exception getException ()
	{
		// Returns the same value as getFatalError.
		SyncManThreadManager manager = s_manager;
		if (manager == null)
		{
			return null;
		}
		synchronized (manager)
		{
			return manager.m_fatalError;
		}
	}

	/**
	 * Returns <code>true</code> if the fatal error is set or
	 * <code>false</code> if not.
	 * 
	 * @return <code>true</code> if an exception has occurred;
	 *         <code>false</code> otherwise
	 */
	public static boolean isErrorOccurred ()
	{
		SyncManThreadManager manager = s_manager;
		if (manager == null)
		{
			return false;
		}
		synchronized (manager)
		{
			return (manager.m_fatalError != null);
		}
	}

	/**
	 * Returns <code>true</code> if the fatal error is a network connectivity
	 * problem ({@link JMSException} or {@link NamingException}), so that a
	 * retry makes sense.
	 * 
	 * @return <code>true</code> to retry; <code>false</code> otherwise
	 */
	public static boolean networkFailover ()
	{
		SyncManThreadManager manager = s_manager;
		if (manager == null)
		{
			return false;
		}
		synchronized (manager)
		{
			// Subclasses of JMSException or NamingException also count as network problems.
			return (manager.m_fatalError != null)
				&& ((manager.m_fatalError instanceof JMSException) || (manager.m_fatalError instanceof NamingException));
		}
	}

	/**
	 * Starts {@link ThreadMonitoring} with a <code>displayInterval</code> in
	 * seconds for displaying status on console.
	 * <p>
	 * Status information includes a list of threads with wait count and last
	 * action.
	 * 
	 * @param displayIntervalSec
	 *            interval between message output in seconds
	 */
	private synchronized void runNewMonitor (int displayIntervalSec)
	{
		// No monitor is created or updated once stopping has begun.
		if (m_stopCalled)
		{
			return;
		}

		if (m_threadMonitoring != null)
		{
			// monitoring thread already exists, only update its interval
			m_threadMonitoring.setDisplayInterval(displayIntervalSec);
			return;
		}

		m_threadMonitoring = new ThreadMonitoring(this, this, displayIntervalSec);

		// only daemon threads are allowed because a deadlock in an ordinary
		// thread will stop the process from terminating.
		m_threadMonitoring.setDaemon(true);

		// start the thread
		m_threadMonitoring.start();
	}

	/**
	 * Shows the current state of all threads. This includes:
	 * <ul>
	 * <li>The number of threads working at the moment.</li>
	 * <li>A list of inforamtion about every thread. At this point, the
	 * following information is included: <br>
	 * - The number of wait calls that have been received. <br>
	 * - The last action of every thread (since the last wait call).</li>
	 * </ul>
	 * This details are helpful when analyzing the state of the threads.
	 */
	synchronized void showState ()
	{
		SyncManThread currThread;
		DebugOutput.println();
		// Runs under the manager lock, so the thread list cannot change while it is printed.
		DebugOutput.println(new StringBuffer().append("---------- ").append(m_threadList.size()).append(" threads ----------").toString()); // NLS-1
		Iterator iter = m_threadList.iterator();
		while (iter.hasNext())
		{
			currThread = (SyncManThread) iter.next();
			currThread.printState();
		}
	}

	/**
	 * Starts {@link #runNewMonitor(int)} to start a new thread for monitoring.
	 * 
	 * This method is called by {@link SyncService}.
	 * 
	 * @param displayIntervalSec
	 *            interval between two status outputs, in seconds
	 */
	static void startMonitoring (int displayIntervalSec)
	{
		SyncManThreadManager manager = s_manager;
		if (manager != null)
		{
			manager.runNewMonitor(displayIntervalSec);
		}
	}

	/**
	 * Stops all threads in one process.<br>
	 * Thread stop call is made to all threads that are found in the internal
	 * list. The method waits for the threads only for a limited time, so
	 * some threads may still be working when this method has finished.
	 */
	public static void stopAllThreads ()
	{
		SyncManThreadManager manager = s_manager;
		if (manager == null)
		{
			return;
		}
		manager.stopThreads(true);
	}

	/**
	 * Stops all threads in one process.
	 * 
	 * @param doWait
	 *            if <code>true</code> this method <b>blocks</b> until all
	 *            threads have stopped or the wait limit is reached.
	 * 
	 * Not synchronized as a whole because that could lead to a deadlock.
	 */
	private void stopThreads (boolean doWait)
	{
		Iterator iter = null;
		SyncManThread currThread = null;
		// Only the first caller sets the stop state, interrupts the monitor and asks each listed
		// thread to stop. Later callers skip straight to the optional wait.
		synchronized (this)
		{
			if (m_stopCalled == false)
			{
				m_stopCalled = true;

				if (DebugOutput.isVerbose())
				{
					DebugOutput.println();
					DebugOutput.println("---------- stopping all threads ----------"); // NLS-1
				}
				if (m_threadMonitoring != null)
				{
					m_threadMonitoring.interrupt();
					m_threadMonitoring = null;
				}

				iter = m_threadList.iterator();
				while (iter.hasNext())
				{
					currThread = (SyncManThread) iter.next();
					// this just sets a stop flag, no concurrency problem
					currThread.pleaseStop();
				}
			}
		}
		
		if (! doWait)
		{
			return;
		}

		// The lock is taken only per scan and released during the sleep, so threads can still
		// reach the manager while it waits. The method returns early once every listed thread
		// reports stopped.
		for (int i = 0; i < LOOP_WAIT_FOR_STOP_THREADS; i++)
		{
			boolean runningFound = false;
			synchronized (this)
			{
				iter = m_threadList.iterator();
				while ((!runningFound) && iter.hasNext())
				{
					currThread = (SyncManThread) iter.next();
					if (currThread.hasStopped() == false)
					{
						runningFound = true;
					}
				}
			}
			if (!runningFound)
			{
				// all threads are inactive
				return;
			}
			try
			{
				Thread.sleep(SLEEP_WAIT_FOR_STOP_THREADS);
			}
			catch (InterruptedException ex)
			{
				// ignore
			}
		}
	}

}
