package com.sap.sdb.tools.util.server.service;

import com.sap.sdb.tools.util.server.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Vector;

/** Sample service to demonstrate use of ObjectInputStreams.
 * This service reads Java Strings, and asks three worker threads to process them.
 */
public class ObjectService extends Service {
	/**
	 * The counter is static, so numbering continues across instances and reopens. A second open
	 * names its workers Worker3 to Worker5.
	 */
	private static int sNumber = 0;

	private final Vector myNotifications = new Vector();

	private static class WorkerThread extends Thread {
		private int myNumber;
		private final ObjectService owner;

		public WorkerThread(ObjectService owner) {
			super("Worker" + sNumber);
			this.owner = owner;
			myNumber = sNumber;
			sNumber++;
		}

		public void run() {
			try {
				// The stop flag is read only between messages. A worker blocked in wait() checks
				// it only after it is notified.
				while (!owner.stopAllThreads) {
					// Taking and removing happen under the producer's lock, so each string goes to
					// exactly one worker.
					synchronized (owner.myNotifications) {
						if (owner.myNotifications.size()> 0) {
							String msg = (String)owner.myNotifications.get(0);
							owner.myNotifications.remove(0);
							// do something with the message
							System.out.println("W" + myNumber + ": " + msg);
						}
						else if (!owner.stopAllThreads) {
							// wait() releases the lock. After waking, the loop checks the queue
							// again, so a wakeup with an empty queue just waits again.
							owner.myNotifications.wait();
						}
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public ObjectService(Server server) throws ServiceException {
		super(server, "ObjectService(Test)");
	}

	public void open(String aConfigFile) throws ServiceException {
		// Cleared so that workers started by a reopen after close() do run.
		stopAllThreads = false;
		for (int i = 0; i < 3; i++) {
			WorkerThread w = new WorkerThread(this);
			w.start();
		}
	}


	public void serve(InputStream in, OutputStream out) throws IOException {
		// This comes first because the input stream's constructor blocks reading the client's
		// header, matching ObjectClient's order.
		ObjectOutputStream toClient = new ObjectOutputStream(out);
		ObjectInputStream fromClient = new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "only strings are accepted");
				return super.resolveClass(desc);
			}
		};
		try {
			// Ends only by exception: end of stream, a rejected non-String class, or a write
			// failure.
			while (true) {
				String st = (String)fromClient.readObject();
				String msg = "String <" + st + "> received";
				getServer().log(msg);

				//Give the string to the WorkerThreads. Give notification to one of
				// the waiting worker threads.
				synchronized (myNotifications) {
					myNotifications.add(st);
					// Wakes one waiting worker per added string.
					myNotifications.notify();
				}

				// send an acknowledge to the client
				toClient.writeObject(msg);
			}
		}
		catch (Exception e) {
			(getServer()).log("error: " + e);
		} finally {
			try {
				getServer().log("Reading thread closed.");
			}
			catch (Exception e) {
			}
		}
	}


	public void close() throws ServiceException {
		stopAllThreads = true;
		// Wake the waiting workers, so that they see the stop flag and end.
		synchronized (myNotifications) {
			myNotifications.notifyAll();
		}
	}

	private boolean stopAllThreads;

}
