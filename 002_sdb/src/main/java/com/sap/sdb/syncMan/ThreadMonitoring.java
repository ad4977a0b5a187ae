package com.sap.sdb.syncMan;

/**
 * Daemon that shows the state of the synchronization manager threads every display interval
 * (no output for an interval of 0 or less).
 */
class ThreadMonitoring extends Thread
{
	private SyncManThreadManager m_manager;
	private Object m_lock;
	private int m_displayIntervalSec;

	ThreadMonitoring(SyncManThreadManager manager, Object lock, int displayIntervalSec)
	{
		super("ThreadMonitoring");
		m_manager = manager;
		m_lock = lock;
		m_displayIntervalSec = displayIntervalSec;
	}

	void setDisplayInterval(int displayIntervalSec)
	{
		m_displayIntervalSec = displayIntervalSec;
	}

	public void run()
	{
		try
		{
			while (!isInterrupted())
			{
				int interval = m_displayIntervalSec;
				Thread.sleep(1000L * ((interval > 0) ? interval : 10));
				if (interval > 0)
				{
					synchronized (m_lock)
					{
						m_manager.showState();
					}
				}
			}
		}
		catch (InterruptedException ex)
		{
			// stop requested
		}
	}
}
