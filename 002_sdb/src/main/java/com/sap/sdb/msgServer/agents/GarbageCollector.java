/*
 * Runs until a stop is wanted. It sleeps for the interval, then takes a pooled connection, deletes
 * expired messages by the current timestamp and then messages without send orders, commits, and
 * counts one pass.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.MessageTable;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.service.JmsService;

/**
 * Deletes expired messages and messages without send orders at a fixed interval.
 */
public class GarbageCollector extends JmsThread {

	private long myGarbageTimeInSec;

	public GarbageCollector(JmsService service, long garbageTimeInSec) {
		super("GarbageCollector");
		myGarbageTimeInSec = garbageTimeInSec;
	}

	/**
	 * The interrupt ends a running sleep, and the loop's continue starts a new sleep with the new
	 * interval instead of collecting: changing the interval from 3600 to 60 gives the next pass 60
	 * seconds after the change.
	 */
	public void setGarbageCollectingTime(long garbageTimeInSec) {
		myGarbageTimeInSec = garbageTimeInSec;
		interrupt();
	}

	public void run() {
		while (!isStopWanted()) {
			try {
				setAction("sleeping");
				// The interval is kept in seconds and converted to milliseconds for sleep.
				Thread.sleep(myGarbageTimeInSec * 1000);
			} catch (InterruptedException ex) {
				continue;
			}
			setAction("collecting");
			UserConnection connection = null;
			try {
				connection = DBConnectionPool.useConnection();
				MessageTable.deleteExpiredMessages(connection, JmsService.getTimeStamp());
				MessageTable.deleteAllMessagesWithoutSendOrder(connection);
				connection.commit();
				incNotificationCount();
			} catch (Exception ex) {
				Server.log("GarbageCollector: " + ex);
			} finally {
				DBConnectionPool.returnConnection(connection);
			}
		}
	}
}
