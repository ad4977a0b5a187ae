package com.sap.sdb.syncMan;

import com.sap.sdb.syncMan.util.DebugOutput;

import java.util.Date;

/**
 * SyncManThread represents a synchronization manager thread. There are
 * different types of threads, for example, capturing threads or consumption
 * threads. All of them should be inherited from this class.
 * <p>
 * {@link SyncManThreadManager} starts and stops all synchronization manager
 * threads. Synchronization manager threads should use
 * {@link SyncManThread#performWait(Object, long, String)} when they want to
 * wait for an event.
 */
public abstract class SyncManThread extends Thread
{

	private boolean m_verboseWait;

	private volatile boolean m_stopFlag = false;

	/**
	 * Starts true, so a thread that is never started, or is refused by the manager, counts as
	 * stopped for the manager's stop wait.
	 */
	private volatile boolean m_stopped = true;

	private long m_waitCount;

	private String m_actionMsg;

	private String m_customMsg;

	private static int s_threadCount = 0;

	/**
	 * Constructor of inherited classes has to call this constructor.
	 * 
	 * @param name
	 *            thread name
	 */
	public SyncManThread (String name)
	{
		// The static counter gives each thread a unique suffix across all subclasses, e.g.
		// "Capture-0", "Capture-1". It is never reset.
		super(new StringBuffer().append(name).append("-").append(s_threadCount++).toString());

		m_verboseWait = DebugOutput.isVerboseWait();

		m_waitCount = 0;
		m_actionMsg = "initialized";
		m_customMsg = "";

		// only daemon threads are allowed, because a deadlock in an ordinary
		// thread stops the process from terminating.
		super.setDaemon(true);
	}

	/**
	 * This method has to be overwritten by inherited classes.
	 * 
	 * @throws Exception
	 */
	public abstract void doWork () throws Exception;

	/**
	 * Polled by SyncManThreadManager.stopThreads to decide whether every registered thread has
	 * left run().
	 */
	boolean hasStopped ()
	{
		return m_stopped;
	}

	/**
	 * Returns flag that shows if thread should be stopped.
	 * 
	 * @return stop flag
	 */
	public boolean isStopWanted ()
	{
		return m_stopFlag;
	}

	/**
	 * Sleeps for the given amount of time.
	 * 
	 * @param seconds
	 *            number of seconds for sleep
	 * @exception InterruptedException
	 */
	public void performSleep (int seconds) throws InterruptedException
	{
		// update action message
		setActionMsg(new StringBuffer().append("sleeping ").append(seconds).append(" sec").toString()); // NLS-1
		// seconds is multiplied as an int, so values must stay below about 2,147,483. If the sleep
		// is interrupted, the action message keeps saying "sleeping".
		Thread.sleep(1000 * seconds);
		resetActionMsg();
	}

	/**
	 * Waits on a semaphore.
	 * <p>
	 * The current implementation checks whether the current thread is of
	 * instance SyncManThread. If so, SyncManThread#waitSemaphore is called.
	 * Otherwise, the semaphore is called without updating the action message of
	 * the current thread.
	 * <p>
	 * This method is typically used to wait for events within the replication
	 * server program.
	 * 
	 * @param obj
	 *            semaphore object to wait for
	 * @param timeout
	 *            maximum time to wait, in milliseconds
	 * @param objName
	 *            description of content of semaphore (for trace output). Use an
	 *            empty string if there is nothing to trace.
	 * @exception InterruptedException
	 */
	public static void performWait (Object obj, long timeout, String objName) throws InterruptedException
	{
		// The caller must hold obj's monitor, as Object.wait requires, in both branches.
		Thread ownThread = Thread.currentThread();
		if (ownThread instanceof SyncManThread)
		{
			((SyncManThread) ownThread).waitSemaphore(obj, timeout, objName);
		}
		else
		{
			obj.wait(timeout);
		}
	}

	/**
	 * Requests from the thread that it stop itself. This is done by setting the
	 * stop flag and calling {@link Thread#interrupt()} method.
	 */
	public synchronized void pleaseStop ()
	{
		// update stop flag
		if (!m_stopFlag)
		{
			// Only the first request interrupts the thread. Later calls do nothing.
			m_stopFlag = true;
			// interrupt the thread which could be running
			interrupt();
		}
	}

	/**
	 * Thread could output debug messages by using this method. The messages are
	 * outputted to {@link com.sap.sdb.syncMan.util.DebugOutput} if allowed.
	 * 
	 * @param line
	 *            message to be outputted
	 */
	public void println (String line)
	{
		DebugOutput.println(new StringBuffer().append("[").append(new Date()).append(" ").append(super.getName())
			.append("] ").append(line).toString());
	}

	/**
	 * Print own thread activity
	 */
	public void printOwnAction ()
	{
		println(m_actionMsg);
		if (m_customMsg != null && m_customMsg.trim().length() != 0)
		{
			println(m_customMsg);
		}
	}

	/**
	 * Print wait count and own thread activity.
	 */
	void printState ()
	{
		// Produces e.g. "3 wait calls; running; copying table", or "1 wait call; running" when the
		// custom message is null or blank.
		String stateMsg = (m_customMsg != null && m_customMsg.trim().length() > 0) ? new StringBuffer().append("; ")
			.append(m_customMsg.trim()).toString() : "";
		if (m_waitCount == 1)
		{
			// singular
			println(new StringBuffer().append("1 wait call; ").append(m_actionMsg).append(stateMsg).toString()); // NLS-1
		}
		else
		{
			// plural
			println(new StringBuffer().append(m_waitCount).append(" wait calls; ").append(m_actionMsg).append(stateMsg)
				.toString()); // NLS-1
		}

	}

	/**
	 * Outputs only in verbose mode.
	 * 
	 * @param line
	 *            message to be output
	 * 
	 */
	public void printTraceLine (String line)
	{
		if (DebugOutput.isVerbose())
		{
			println(line);
		}
	}

	/**
	 * Sets the action message back to "running", e.g. after
	 * {@link #waitSemaphore} has returned.
	 */
	public void resetActionMsg ()
	{
		m_actionMsg = "running";
	}

	/**
	 * Indicates that there is no custom message. This state message, which can
	 * be set by threads, will be ignored and the object will be displayed
	 * without it.
	 */
	public void resetCustomMsg ()
	{
		m_customMsg = null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void run ()
	{
		// Registration is done from the new thread itself. If there is no manager, or a stop was
		// already requested, the thread ends without calling doWork and m_stopped stays true.
		if (!m_stopFlag)
		{
			boolean isOK = SyncManThreadManager.addThread();
			if (!isOK)
			{
				m_stopFlag = true;
			}
			else
			{
				printTraceLine("started");
				resetActionMsg();
				m_stopped = false;
			}
		}

		// doWork is called again and again until the stop flag is set. An interrupt without a stop
		// request just starts the next round.
		while (!m_stopFlag)
		{
			try
			{
				doWork(); // don't synchronize because this could lead to
				// deadlock
			}
			catch (InterruptedException ex)
			{
				// interrupted by stop request
			}
			catch (Exception ex)
			{
				// stop all other threads because of unexpected exception
				SyncManThreadManager.abortAllThreads(ex);

				// show exception
				DebugOutput.printExceptionUnconditionally(ex);
				// Any exception other than an interrupt ends this thread and asks all others to
				// stop. The manager keeps only the first such error.
				m_stopFlag = true;
			}
		}

		printTraceLine("stopped");
		m_actionMsg = "stopped";
		m_stopped = true;
	}

	/**
	 * Thread can call this method to write a message about their current
	 * activity. That can be useful for debugging.
	 * 
	 * @param actionMsg
	 *            action message or null if there is no action message
	 */
	public void setActionMsg (String actionMsg)
	{
		m_actionMsg = actionMsg;
	}

	/**
	 * Thread can call this method to write a message about their current
	 * activity. This is more detailed as action message.
	 * 
	 * @param customMsg
	 *            custom message or null if there is no custom message
	 * 
	 */
	public void setCustomMsg (String customMsg)
	{
		m_customMsg = customMsg;
	}

	/**
	 * Thread stops after finishing its work.
	 */
	public synchronized void setFinished ()
	{
		m_stopFlag = true;
		m_actionMsg = "finished";
	}

	/**
	 * Replacement for (<code>Object</code>).<code>wait()</code> method. Logs
	 * waiting threads for debug output.
	 * 
	 * @param obj
	 *            semaphore object to wait for
	 * @param timeout
	 *            maximum time to wait, in milliseconds
	 * @param objName
	 *            description of content of semaphore (for trace output). Use an
	 *            empty string if there is nothing to trace.
	 * @exception InterruptedException
	 */
	public void waitSemaphore (Object obj, long timeout, String objName) throws InterruptedException
	{
		// Set before waiting so that monitor output shows what the thread is blocked on.
		m_actionMsg = new StringBuffer().append("waiting for ").append(objName).toString();
		if (m_verboseWait)
		{
			printOwnAction();
		}

		// Wraps to 0 instead of overflowing to a negative count.
		if (m_waitCount < Long.MAX_VALUE)
		{
			m_waitCount++;
		}
		else
		{
			m_waitCount = 0;
		}

		// does the real wait
		obj.wait(timeout);

		resetActionMsg();

		if (m_verboseWait)
		{
			printOwnAction();
		}
	}

}
