/*
 * Runs a background loop that calls the handle's deleteTrash repeatedly, waiting up to delay
 * milliseconds between passes. start launches it, terminate sets the stop flag and wakes the wait,
 * and hasFinished reports when the thread has ended. A negative loopCount stops the loop before
 * any pass, a positive one limits the number of passes, and an SQL error ends the loop.
 */
package com.sap.sdb.webdav.storage;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class DeleteThread {
	
	public DeleteThread(DatabaseHandle handle, final int loopCount, final int delay) {
		myHandle = handle;
		myIsWorking = false;
		mySemaphore = new Object();
		myShouldTerminate = (loopCount < 0);
		
		myThread = new Thread() {
			public void run() {
				LogRecord rec = new LogRecord(Level.INFO, "");
				// A new LogRecord captures the running thread's ID, which is then used to name the
				// thread.
				setName("AsyncDelete-T" + rec.getThreadID());
				
				try {
					myHandle.getLogger().info("Delete thread started");
					int loop = loopCount;
					
					while (!myShouldTerminate) {
						
						synchronized (mySemaphore) {
							myIsWorking = true;
						}
						try {
							myHandle.deleteTrash();
						} catch (SQLException e) {
							myHandle.getLogger().log(Level.SEVERE, "Working error in delete thread", e);
							myShouldTerminate = true;
							synchronized (mySemaphore) {
								myIsWorking = false;
							}
							return;
						}
						synchronized (mySemaphore) {
							myIsWorking = false;
						}
						if (!myShouldTerminate) {
							synchronized (mySemaphore) {
								try {
									// Rechecking the flag under the monitor means a terminate that
									// ran just before cannot be missed, since its notifyAll takes
									// the same lock.
									if (!myShouldTerminate)
										mySemaphore.wait(delay);
								} catch (InterruptedException e) {}
							}
						}
						//count down a positive loop count and stop once it is used up; a loop count of zero runs until terminated
						if (loop > 0) {
							loop--;
							if (loop == 0) 
								myShouldTerminate = true;
						}
					}
				}
				 catch (Exception e) {
					myHandle.getLogger().log(Level.SEVERE, "Unexpected error in delete thread", e);
				}
				finally {
					myHandle.getLogger().info("Delete thread stopped");
				}
			}
			
		};
	}
	
	private Thread myThread;
	DatabaseHandle myHandle;
	Object mySemaphore;
	volatile boolean myShouldTerminate;
	boolean myIsWorking;
	
	public boolean isWorking() { 
		return myIsWorking; 
	}
	public void start() {
		myThread.start();
		
	}
	
	public void terminate() {
		myShouldTerminate = true;
		synchronized (mySemaphore) {
			mySemaphore.notifyAll();
		}
	}
	
	public boolean hasFinished() {
		return !myThread.isAlive();
	}

}
