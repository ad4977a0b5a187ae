/*
 * Keeps the server's consumers in one in-memory table behind static, synchronized methods on a
 * single instance, which createInstance must set up first. Durable subscriptions are also written
 * to the persistent store by add, deleted by remove and reloaded by recover; other consumers exist
 * only in memory. Each ConsumerEntity tracks whether a client holds it and where its next message
 * may go: a pending synchronous receive or its session queue. When a client connection ends,
 * tryUnregisterActiveConsumers detaches or removes that client's consumers, releases their send
 * orders and wakes the send order polling.
 */
package com.sap.sdb.msgServer.database;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.agents.SendOrderPolling;
import com.sap.sdb.msgServer.msgselector.MsgSelector;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.StreamString;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.InvalidSelectorException;

/**
 * The consumers known to the server. Durable subscriptions are stored and stay while no client
 * holds them; the other consumers live as long as their client connection.
 */
public class ConsumerList {

	private static ConsumerList s_instance = null;
	private static boolean s_verbose = false;

	/**
	 * Maps the consumer ID, as a Long, to its ConsumerEntity.
	 */
	private Hashtable myConsumers = new Hashtable();
	/**
	 * Starting from the clock in milliseconds times 1000 gives each run a fresh range: with the
	 * clock at 5 ms the first ID handed out is 5001. A later run starts higher unless more than
	 * 1000 IDs were taken per elapsed millisecond.
	 */
	private long myLastConsumerID = System.currentTimeMillis() * 1000;

	/**
	 * One consumer. It is active while a client holds it; messages go to its session queue while
	 * it is registered for a listener, or to a pending synchronous receive.
	 */
	public static class ConsumerEntity {
		private long myConsumerID;
		private String myDestName;
		private boolean myIsQueue;
		private boolean myIsDurable;
		private boolean myNoLocal;
		private String mySubscription;
		private String mySelectorString;
		private MsgSelector mySelector;
		private StreamString myClientID = null;
		private String mySessionQueueID = null;
		private Integer myListenerID = null;
		/**
		 * While true the session queue is skipped, so only a pending synchronous receive gets
		 * messages; connect with a session queue clears it.
		 */
		private boolean myIsRetarded = false;
		private Notification.Address mySyncAddress = null;
		/**
		 * Meaningful only while mySyncAddress is set.
		 */
		private long mySyncDeadline = 0;

		public ConsumerEntity(long consumerID, String destName, boolean isQueue, boolean isDurable,
				String subscription, String selector, boolean noLocal) throws InvalidSelectorException {
			myConsumerID = consumerID;
			myDestName = destName;
			myIsQueue = isQueue;
			myIsDurable = isDurable;
			mySubscription = subscription;
			mySelectorString = selector;
			mySelector = new MsgSelector(selector);
			myNoLocal = noLocal;
		}

		public long getConsumerID() {
			return myConsumerID;
		}

		public String getDestName() {
			return myDestName;
		}

		public boolean isQueue() {
			return myIsQueue;
		}

		public boolean isDurable() {
			return myIsDurable;
		}

		public boolean getNoLocal() {
			return myNoLocal;
		}

		public MsgSelector getSelector() {
			return mySelector;
		}

		/**
		 * @return 0 queue receiver, 1 topic subscriber, 2 durable topic subscriber
		 */
		public int getType() {
			// For a queue the durable flag plays no part.
			return myIsQueue ? 0 : (myIsDurable ? 2 : 1);
		}

		public synchronized StreamString getClientID() {
			return myClientID;
		}

		public synchronized Integer getListenerID() {
			return myListenerID;
		}

		public synchronized boolean isActive() {
			return myClientID != null;
		}

		/**
		 * Hands the consumer to a client; a session queue ID registers it for its listener.
		 */
		public synchronized void connect(StreamString clientID, String sessionQueueID, Integer listenerID) {
			myClientID = clientID;
			// A null session queue ID only sets the client and leaves the session queue, listener
			// ID and retarded flag as they were. After disconnect that means there is no session
			// queue, so messages reach the client only through a synchronous receive.
			if (sessionQueueID != null) {
				mySessionQueueID = sessionQueueID;
				myListenerID = listenerID;
				myIsRetarded = false;
			}
		}

		public synchronized void disconnect() {
			// The listener ID and retarded flag are kept; the next connect with a session queue
			// overwrites them.
			myClientID = null;
			mySessionQueueID = null;
			mySyncAddress = null;
		}

		public synchronized void setRetarded(boolean retarded) {
			myIsRetarded = retarded;
		}

		public synchronized void setSyncReceive(Notification.Address address, long deadline) {
			mySyncAddress = address;
			mySyncDeadline = deadline;
		}

		public synchronized long getSyncDeadline() {
			// 0 means no synchronous receive is pending, whatever deadline was set last.
			return (mySyncAddress == null) ? 0 : mySyncDeadline;
		}

		/**
		 * @return the address the next message goes to, null if none can be sent now
		 */
		public synchronized Notification.Address getDeliveryAddress() {
			// Order matters: an inactive consumer gets nothing, a pending synchronous receive
			// comes before the session queue, and the session queue is used only when not
			// retarded. Example: active, no sync receive, session queue set and retarded true
			// gives null.
			if (myClientID == null)
				return null;
			if (mySyncAddress != null)
				return mySyncAddress;
			if (mySessionQueueID != null && !myIsRetarded)
				return new Notification.Address(myClientID, mySessionQueueID);
			return null;
		}

		/**
		 * Ends a pending synchronous receive if address is its address.
		 *
		 * @return true if it was pending
		 */
		public synchronized boolean takeSyncReceive(Notification.Address address) {
			// Compares by identity, so only the same Address object passed to setSyncReceive ends
			// the receive; an equal but distinct object leaves it pending.
			if (mySyncAddress != null && mySyncAddress == address) {
				mySyncAddress = null;
				return true;
			}
			return false;
		}

		public synchronized String toString() {
			return "ConsumerID=" + myConsumerID + ",Subscription=" + mySubscription + ",State="
					+ (isActive() ? "active" : "inactive") + ",Durable=" + myIsDurable + ",Selector=" + mySelectorString;
		}
	}

	/**
	 * Replaces any previous instance with an empty table; recover fills in the stored durables and
	 * needs this instance.
	 */
	public static synchronized void createInstance(UserConnection connection) {
		s_instance = new ConsumerList();
	}

	public static synchronized void destroyInstance() {
		s_instance = null;
	}

	public static void setVerbose(boolean verbose) {
		s_verbose = verbose;
	}

	/**
	 * Needs createInstance to have run; being synchronized, concurrent callers each get a distinct
	 * ID.
	 */
	public static synchronized long newConsumerID() {
		return ++s_instance.myLastConsumerID;
	}

	/**
	 * Loads the stored durable subscriptions; they are inactive until a client subscribes again.
	 */
	public static synchronized void recover(UserConnection connection) throws SQLException, InvalidSelectorException {
		// Every row becomes an inactive durable topic consumer. Its five columns map in order to
		// ID, destination name, subscription, selector and noLocal, where 1 means true. A selector
		// that does not parse stops loading with InvalidSelectorException, keeping the rows loaded
		// before it.
		ResultSet result = connection.getPersistentPreparedStmt(22).executeQuery();
		while (result.next()) {
			ConsumerEntity consumer = new ConsumerEntity(result.getLong(1), result.getString(2), false, true,
					result.getString(3), result.getString(4), result.getInt(5) == 1);
			s_instance.myConsumers.put(new Long(consumer.getConsumerID()), consumer);
		}
		result.close();
	}

	public static synchronized ConsumerEntity getConsumer(long consumerID) {
		return (ConsumerEntity) s_instance.myConsumers.get(new Long(consumerID));
	}

	public static synchronized ConsumerEntity findDurable(String destName, String subscription) {
		for (Enumeration e = s_instance.myConsumers.elements(); e.hasMoreElements();) {
			ConsumerEntity consumer = (ConsumerEntity) e.nextElement();
			// Linear scan over all consumers; the first durable one with equal destination and
			// subscription wins.
			if (consumer.isDurable() && consumer.getDestName().equals(destName)
					&& consumer.mySubscription.equals(subscription))
				return consumer;
		}
		return null;
	}

	public static synchronized void add(UserConnection connection, ConsumerEntity consumer) throws SQLException {
		// The store row is written before the consumer enters the table, so a failing insert
		// leaves the table unchanged; the caller commits.
		if (consumer.isDurable()) {
			DeliveryPreparedStmt stmt = connection.getPersistentPreparedStmt(20);
			stmt.setLong(1, consumer.getConsumerID());
			stmt.setString(2, consumer.getDestName());
			stmt.setString(3, consumer.mySubscription);
			stmt.setString(4, consumer.mySelectorString);
			stmt.setInt(5, consumer.getNoLocal() ? 1 : 0);
			stmt.executeUpdate();
		}
		s_instance.myConsumers.put(new Long(consumer.getConsumerID()), consumer);
		if (s_verbose)
			Server.log("consumer added: " + consumer);
	}

	/**
	 * Deletes the consumer; its topic send orders go, its queue send orders are free again.
	 */
	public static synchronized void remove(UserConnection connection, ConsumerEntity consumer) throws SQLException {
		// Taken out of the table and detached first, so getDeliveryAddress returns null for it
		// even if the store update below fails.
		s_instance.myConsumers.remove(new Long(consumer.getConsumerID()));
		consumer.disconnect();
		if (consumer.isDurable()) {
			DeliveryPreparedStmt stmt = connection.getPersistentPreparedStmt(21);
			stmt.setLong(1, consumer.getConsumerID());
			stmt.executeUpdate();
		}
		// Passes true here, unlike the false used when a durable consumer only goes inactive.
		SendOrderTable.releaseConsumer(connection, consumer.getConsumerID(), true);
		if (s_verbose)
			Server.log("consumer removed: " + consumer);
	}

	/**
	 * Matches on the queue flag as well as the name, so a queue and a topic with the same name
	 * keep separate consumers.
	 */
	public static synchronized Vector getConsumers(String destName, boolean isQueue) {
		Vector consumers = new Vector();
		for (Enumeration e = s_instance.myConsumers.elements(); e.hasMoreElements();) {
			ConsumerEntity consumer = (ConsumerEntity) e.nextElement();
			if (consumer.isQueue() == isQueue && consumer.getDestName().equals(destName))
				consumers.add(consumer);
		}
		return consumers;
	}

	public static synchronized Vector getAllConsumers() {
		// Returns a copy, so callers can walk it without holding the lock; it is empty when no
		// instance exists.
		return (s_instance == null) ? new Vector() : new Vector(s_instance.myConsumers.values());
	}

	public static synchronized Vector listSubscriptions(String destName, boolean isQueue) {
		Vector lines = new Vector();
		Vector consumers = getConsumers(destName, isQueue);
		for (int i = 0; i < consumers.size(); i++)
			lines.add(consumers.get(i).toString());
		return lines;
	}

	/**
	 * Called when a client connection ends: its durable subscriptions become inactive and get
	 * their unacknowledged messages again, its other consumers are removed.
	 */
	public static void tryUnregisterActiveConsumers(StreamString clientID, JmsService service) {
		// Works on a snapshot and without the class lock, which is taken only inside the calls
		// that need it.
		Vector consumers = getAllConsumers();
		UserConnection connection = null;
		try {
			connection = DBConnectionPool.useConnection();
			for (int i = 0; i < consumers.size(); i++) {
				ConsumerEntity consumer = (ConsumerEntity) consumers.get(i);
				if (!clientID.equals(consumer.getClientID()))
					continue;
				// Notifications already queued for sending to this consumer are dropped first.
				service.getSendingQueue().removeAllNotificationsForConsumer(consumer.getConsumerID());
				// A durable consumer is detached and its send orders released with false, so the
				// subscription stays for a later client; any other consumer is removed entirely.
				if (consumer.isDurable()) {
					consumer.disconnect();
					SendOrderTable.releaseConsumer(connection, consumer.getConsumerID(), false);
				} else {
					remove(connection, consumer);
				}
			}
			// One commit covers all consumers. On an exception the error is logged and
			// returnConnection rolls back the store work; consumers already handled in memory stay
			// changed.
			connection.commit();
		} catch (Exception ex) {
			JmsService.logException(ex);
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
		// Wakes the send order polling after the loop, also when the loop failed.
		SendOrderPolling.wakeUp();
	}

	public static int getNumberOfActiveConsumers() {
		Vector consumers = getAllConsumers();
		int count = 0;
		for (int i = 0; i < consumers.size(); i++)
			if (((ConsumerEntity) consumers.get(i)).isActive())
				count++;
		return count;
	}

	public static int getNumberOfInActiveConsumers() {
		// Inactive is all minus active: for example, 7 consumers with 3 active gives 4.
		return getAllConsumers().size() - getNumberOfActiveConsumers();
	}
}
