package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.service.JmsService;

import java.util.Vector;

/**
 * Thread of the message server. Waits go through performWait, so the status output can show
 * how often and on what a thread waited. Threads that live only for one client connection
 * register themselves as temporary threads.
 */
public class JmsThread extends Thread {

	private static Vector s_temporaryThreads = new Vector();

	private boolean myStopFlag = false;
	private long myWaitCount = 0;
	private long myNotificationCount = 0;
	private String myAction = "initialized";

	public JmsThread(String name) {
		super(name);
		setDaemon(true);
	}

	/**
	 * Waits on obj, whose monitor the caller holds; a timeout of 0 waits without limit.
	 */
	public static void performWait(Object obj, long timeout, String objName) throws InterruptedException {
		Thread ownThread = Thread.currentThread();
		if (ownThread instanceof JmsThread) {
			JmsThread thread = (JmsThread) ownThread;
			thread.myAction = "waiting for " + objName;
			thread.myWaitCount++;
			if (JmsService.getVerboseWait())
				Server.log(thread.getName() + ": " + thread.myAction);
			obj.wait(timeout);
			thread.myAction = "running";
		} else {
			obj.wait(timeout);
		}
	}

	public static JmsThread[] getTemporaryThreads() {
		return (JmsThread[]) s_temporaryThreads.toArray(new JmsThread[0]);
	}

	protected void registerThisThread() {
		s_temporaryThreads.add(this);
	}

	protected void unregisterThisThread() {
		s_temporaryThreads.remove(this);
	}

	public synchronized void pleaseStop() {
		if (!myStopFlag) {
			myStopFlag = true;
			interrupt();
		}
	}

	public boolean isStopWanted() {
		return myStopFlag;
	}

	public long getWaitCount() {
		return myWaitCount;
	}

	public long getNotificationCount() {
		return myNotificationCount;
	}

	protected void incNotificationCount() {
		myNotificationCount++;
	}

	public String getAction() {
		return myAction;
	}

	protected void setAction(String action) {
		myAction = action;
	}
}
