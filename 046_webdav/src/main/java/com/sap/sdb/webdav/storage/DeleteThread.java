package com.sap.sdb.webdav.storage;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Deletes the trash of the database in a background thread.
 */
public class DeleteThread {

	private Thread myThread;
	private DatabaseHandle myHandle;
	private boolean myIsWorking;
	private Object mySemaphore;
	private boolean myShouldTerminate;
		
	
	/**
	 * Creator of the DeleteThread, getting the database handle to
	 * the database, where the deletions are addressed to, the number of
	 * loops the thread will do and the delay between two loops.
	 * 
	 * @param databaseHandle the database that will be used.
	 * @param loopCount number of times the thread will execute in a row before terminate (0 for infinite loop, negative for no loop).
	 * @param delay the time in milliseconds the thread will sleep between two deletions.
	 */
	public DeleteThread(DatabaseHandle databaseHandle, int loopCount, int delay) {
		super();
		
		myHandle = databaseHandle;
		myIsWorking = false;
		mySemaphore = new Object();
		
		// No loop if loopcount is negative
		myShouldTerminate = (loopCount < 0);

		// Creates a new thread to execute the current class.
		myThread = new Thread() {
			public void run() {
				LogRecord record = new LogRecord(Level.INFO, "");
				// The thread name carries the thread ID that log records created on this thread
				// report.
				setName("AsyncDelete-T" + record.getThreadID());
				
				try {
					myHandle.getLogger().info("Delete thread started");
					// loopCount 0 never counts down, so the loop runs until terminate. A negative
					// loopCount never enters the loop. With 3, three deletions run, each followed
					// by a wait, and then the thread stops.
					int loop = loopCount;

					// Repeats the bulk of actions in the main-loop
					while (!myShouldTerminate){ 
						// Reporting to user that we are working
						synchronized (mySemaphore) {
							myIsWorking = true;
						}

						// Try to delete the item that will be found
						try {
							myHandle.deleteTrash();
						}
						catch (SQLException e){
							myHandle.getLogger().log(Level.SEVERE, "Working error in delete thread", e);
							// A database error stops the thread for good; the finally block still
							// logs the stop.
							myShouldTerminate = true;
							synchronized (mySemaphore) {
								myIsWorking = false;
							}
							return;
						}

						// Reporting to user that we have finished working, then wait for
						// interval time to launch next deletion
						synchronized (mySemaphore) {
							myIsWorking = false;
							if (!myShouldTerminate) {
								try {
									// terminate's notifyAll cuts this wait short. A delay of 0
									// waits until notified, and a negative delay throws, which the
									// outer catch logs. An interrupt only ends the wait early.
									mySemaphore.wait(delay);
								}
								catch (InterruptedException e) {
								}
							}
						}

						// Checks if we have finished loop time
						if (loop > 0)
							if (--loop == 0)
								myShouldTerminate = true;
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


	/**
	 * This methods reports wether the thread is actually working or not. This can be used to allow 
	 * a proper timing of the position of the program.
	 * 
	 * @return a flag indicating wether the thread is working or not.
	 */
	public boolean isWorking(){
		// True only while deleteTrash is running.
		return myIsWorking;
	}
	
	
	/**
	 * Start the thread to execute all the actions between the loops, namely run.
	 */
	public void start() {
		myThread.start();
	}
		

	/**
	 * Terminates internal state so that the next time loop is passed will stop work.
	 * The current deletion, if running, will finish and the thread will terminate.
	 */
	public void terminate() {
		// The flag is set before the notify, so the woken thread leaves the loop instead of
		// starting another deletion.
		synchronized (mySemaphore) {
			myShouldTerminate = true;
			mySemaphore.notifyAll();
		}
	}
	
	
	/**
	 * This methods reports wether the thread is alive or not.
	 * 
	 * @return <code>true</code> if the thread has finished or has not started yet,
	 * 		<code>false</code> if it is still running.
	 */
	public boolean hasFinished() {
		// Also true before start() has been called.
		return !myThread.isAlive();
	}

}
