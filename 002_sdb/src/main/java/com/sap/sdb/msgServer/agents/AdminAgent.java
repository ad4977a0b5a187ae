/*
 * Administrative requests are handled one at a time, because process is synchronized, and this
 * covers doCommand calls from other threads as well. Server time, browser registration and list
 * requests are answered without a database connection. Every other request takes a pooled
 * connection, is dispatched by its notification class, is committed, and then wakes
 * SendOrderPolling. An AdminException becomes an ErrorNotification answer; any other exception
 * leaves process, and the connection is returned in finally on every path.
 */
package com.sap.sdb.msgServer.agents;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.client.QueueImpl;
import com.sap.sdb.msgServer.client.TopicImpl;
import com.sap.sdb.msgServer.database.ConsumerList;
import com.sap.sdb.msgServer.database.DBConnectionPool;
import com.sap.sdb.msgServer.database.DestinationList;
import com.sap.sdb.msgServer.database.SendOrderTable;
import com.sap.sdb.msgServer.database.UserConnection;
import com.sap.sdb.msgServer.jndi.JndiService;
import com.sap.sdb.msgServer.msgselector.MsgSelector;
import com.sap.sdb.msgServer.service.JmsService;
import com.sap.sdb.msgServer.util.ActivateAdminNotification;
import com.sap.sdb.msgServer.util.BrowserRegNotification;
import com.sap.sdb.msgServer.util.DeactivateAdminNotification;
import com.sap.sdb.msgServer.util.DestinationAdminNotification;
import com.sap.sdb.msgServer.util.ErrorNotification;
import com.sap.sdb.msgServer.util.IDNotification;
import com.sap.sdb.msgServer.util.ListDestAdminNotification;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.NotificationChannel;
import com.sap.sdb.msgServer.util.NotificationQueue;
import com.sap.sdb.msgServer.util.RequestServerTimeAdminNotification;
import com.sap.sdb.msgServer.util.ResetAdminNotification;
import com.sap.sdb.msgServer.util.ServerTimeNotification;
import com.sap.sdb.msgServer.util.VectorNotification;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Administration: destinations (create, drop, list, send order count), consumers (register,
 * unregister, unsubscribe, hold back, reactivate, list subscriptions), send order reset,
 * browser registration and the server time. Created destinations are bound in JNDI as
 * jms.topic.&lt;name&gt; and jms.queue.&lt;name&gt;.
 */
public class AdminAgent extends Agent {

	public AdminAgent(JmsService service, NotificationQueue queue) {
		super(service, queue, "AdminAgent");
	}

	/**
	 * synchronized also covers the database work: only one administrative change runs at any time.
	 */
	protected synchronized Notification process(Notification notification) throws Exception {
		if (JmsService.getVerboseAdmin())
			Server.log("AdminAgent: " + notification);
		// The time request is answered at once, without touching the database.
		if (notification instanceof RequestServerTimeAdminNotification)
			return new ServerTimeNotification(JmsService.getTimeStamp());
		if (notification instanceof BrowserRegNotification) {
			BrowserRegNotification reg = (BrowserRegNotification) notification;
			if (reg.getRegister())
				myService.addBrowserSelector(new Long(reg.getID()), new MsgSelector(reg.getMsgSelector()));
			else
				myService.removeBrowserSelector(new Long(reg.getID()));
			return FreeLists.getOkNotification();
		}
		if (notification instanceof ListDestAdminNotification) {
			ListDestAdminNotification list = (ListDestAdminNotification) notification;
			// Type 0 lists destinations; any other type lists subscriptions. The two calls take
			// name and isQueue in opposite order.
			return new VectorNotification((list.getType() == 0)
					? DestinationList.listDestinations(list.getIsQueue(), list.getName())
					: ConsumerList.listSubscriptions(list.getName(), list.getIsQueue()));
		}
		// From here on, the requests change the database, so they share one connection and one
		// commit.
		UserConnection connection = DBConnectionPool.useConnection();
		try {
			Notification answer;
			if (notification instanceof ActivateAdminNotification)
				answer = activate(connection, (ActivateAdminNotification) notification);
			else if (notification instanceof DeactivateAdminNotification)
				answer = deactivate(connection, (DeactivateAdminNotification) notification);
			else if (notification instanceof DestinationAdminNotification)
				answer = destination(connection, (DestinationAdminNotification) notification);
			else if (notification instanceof ResetAdminNotification)
				answer = reset(connection, (ResetAdminNotification) notification);
			else
				answer = new ErrorNotification("AdminAgent: unexpected " + notification);
			// The commit and the wakeUp happen only when no exception was thrown; an
			// AdminException skips both.
			connection.commit();
			SendOrderPolling.wakeUp();
			return answer;
		} catch (AdminException ex) {
			return new ErrorNotification(ex);
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
	}

	/**
	 * Registers a consumer, or hands an existing one (known by ID, or a durable subscription by
	 * name) to the client.
	 */
	private Notification activate(UserConnection connection, ActivateAdminNotification request) throws Exception {
		// A consumer already known by its ID skips all of the checks below and is only connected
		// again.
		ConsumerList.ConsumerEntity consumer = ConsumerList.getConsumer(request.getConsumerID());
		if (consumer == null) {
			String name = request.getDestinationName();
			if (!DestinationList.exists(name, request.getIsQueue()))
				throw new AdminException((request.getIsQueue() ? "Queue " : "Topic ") + name + " does not exist");
			// A client without a channel passes a null password to the access check.
			NotificationChannel channel = JmsOutputManager.getNotificationChannel(request.getClientID());
			if (!DestinationList.isAllowed(name, request.getIsQueue(), (channel == null) ? null : channel.getPassword(), true))
				throw new AdminException("No read access to " + name);
			// A durable request first looks for an existing subscription with the same destination
			// and subscription name; a non-durable one always gets a new consumer.
			if (request.getIsDurable())
				consumer = ConsumerList.findDurable(name, request.getSubscriptionName());
			if (consumer == null) {
				// A new consumer gets a fresh ID and is added through the shared connection, so
				// its row is committed together with the rest of the request in process.
				consumer = new ConsumerList.ConsumerEntity(ConsumerList.newConsumerID(), name, request.getIsQueue(),
						request.getIsDurable(), request.getSubscriptionName(), request.getMessageSelector(),
						request.getNoLocal());
				ConsumerList.add(connection, consumer);
			}
		}
		// On both paths, the consumer is attached to the requesting client's session queue and
		// listener.
		consumer.connect(request.getClientID(), request.getSessionQueueID(), request.getSessionListenerID());
		// The client uses the returned consumer ID in later deactivate and reset requests.
		return new IDNotification(consumer.getConsumerID());
	}

	private Notification deactivate(UserConnection connection, DeactivateAdminNotification request) throws Exception {
		ConsumerList.ConsumerEntity consumer = ConsumerList.getConsumer(request.getConsumerID());
		if (consumer == null)
			throw new AdminException("Consumer " + request.getConsumerID() + " does not exist");
		// Types 0 and 1 are handled alike: the consumer's queued notifications are dropped first,
		// and then it is either removed or disconnected, depending on getRemove. Type 2 sets the
		// retarded flag; any other type clears it.
		switch (request.getType()) {
			case 0:
			case 1:
				myService.getSendingQueue().removeAllNotificationsForConsumer(consumer.getConsumerID());
				if (request.getRemove())
					ConsumerList.remove(connection, consumer);
				else
					consumer.disconnect();
				break;
			case 2:
				consumer.setRetarded(true);
				break;
			default:
				consumer.setRetarded(false);
		}
		return FreeLists.getOkNotification();
	}

	private Notification destination(UserConnection connection, DestinationAdminNotification request)
			throws Exception {
		String name = request.getName();
		boolean isQueue = request.getIsQueue();
		// The count is taken with a connection of its own inside getSendorderCount, and it returns
		// before the JNDI name is built.
		if (request.getType() == 2)
			return getSendorderCount(name, isQueue);
		// For example, a queue named "orders" is bound as "jms.queue.orders".
		String jndiName = (isQueue ? "jms.queue." : "jms.topic.") + name;
		// Type 0 creates the destination, and any type other than 0 or 2 drops it.
		if (request.getType() == 0) {
			DestinationList.create(connection, name, isQueue, request.getIsTemporary(), request.getDestinationAuths());
			// Temporary destinations are never bound, so dropping one skips the unbind as well.
			if (!request.getIsTemporary())
				JndiService.rebind(jndiName, isQueue ? (Object) new QueueImpl(name) : new TopicImpl(name));
		} else {
			// The destination, its consumers and its send orders are deleted on the same
			// connection and committed together in process.
			DestinationList.drop(connection, name, isQueue);
			Vector consumers = ConsumerList.getConsumers(name, isQueue);
			for (int i = 0; i < consumers.size(); i++)
				ConsumerList.remove(connection, (ConsumerList.ConsumerEntity) consumers.get(i));
			SendOrderTable.deleteForDestination(connection, name, isQueue);
			if (!request.getIsTemporary())
				JndiService.unbind(jndiName);
		}
		return FreeLists.getOkNotification();
	}

	private Notification reset(UserConnection connection, ResetAdminNotification request) throws SQLException {
		// The loop covers every store value from TRANSIENT to PERSISTENT inclusive.
		for (int store = UserConnection.TRANSIENT; store <= UserConnection.PERSISTENT; store++)
			SendOrderTable.reset(connection, store, request.getMessageID(), request.getConsumerID(), request.getIsQueue());
		return FreeLists.getOkNotification();
	}

	/**
	 * Existence is checked before a connection is taken, and an SQLException reaches the caller as
	 * an AdminException that carries only its text.
	 */
	public VectorNotification getSendorderCount(String name, boolean isQueue) throws AdminException {
		if (!DestinationList.exists(name, isQueue))
			throw new AdminException((isQueue ? "Queue " : "Topic ") + name + " does not exist");
		UserConnection connection = null;
		try {
			connection = DBConnectionPool.useConnection();
			return new VectorNotification(SendOrderTable.count(connection, name, isQueue));
		} catch (SQLException ex) {
			throw new AdminException(ex.toString());
		} finally {
			DBConnectionPool.returnConnection(connection);
		}
	}
}
