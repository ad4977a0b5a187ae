/*
 * JMS connection built on one ClientNetworkHandler, created from the environment table and an
 * optional user name and password. The connection kind chosen at construction decides whether
 * createSession makes queue or topic sessions. It tracks its sessions so that start and stop can
 * switch their asynchronous consumers and close can close them. It also keeps temporary
 * destinations by name and creates or drops each one on the server through a
 * DestinationAdminNotification. After close, the methods that check the closed flag throw
 * IllegalStateException.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.jndi.JndiConstants;
import com.sap.sdb.msgServer.util.DestinationAdminNotification;
import com.sap.sdb.msgServer.util.NotificationException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * A connection to the message service (environment keys jms.host, jms.port, jndi.ssl,
 * jndi.embedded, jndi.embeddedserverconfig). It owns the sessions and temporary destinations
 * created through it.
 */
public class ConnectionImpl implements Connection {

	private static final int MAX_CLIENT_QUEUE_SIZE = 1000;

	private ClientNetworkHandler myNetworkHandler;
	private boolean myIsQueueConnection;
	private boolean myIsStarted = false;
	private boolean myIsClosed = false;
	private ExceptionListener myExceptionListener = null;
	private Vector mySessions = new Vector();
	private Hashtable myTemporaryQueues = new Hashtable();
	private Hashtable myTemporaryTopics = new Hashtable();

	public ConnectionImpl(Hashtable env, boolean isQueueConnection) throws IOException, NotificationException {
		this(env, null, null, isQueueConnection);
	}

	public ConnectionImpl(Hashtable env, String userName, String password, boolean isQueueConnection)
			throws IOException, NotificationException {
		myIsQueueConnection = isQueueConnection;
		String host = (String) env.get("jms.host");
		// A missing jms.port makes parseInt throw NumberFormatException.
		int port = Integer.parseInt((String) env.get("jms.port"));
		// A flag is set only when its value is "true" in any letter case; a missing key means
		// false.
		boolean useSSL = "true".equalsIgnoreCase((String) env.get(JndiConstants.USE_SLL));
		boolean embedded = "true".equalsIgnoreCase((String) env.get(JndiConstants.EMBEDDED));
		myNetworkHandler = new ClientNetworkHandler(host, port, 0, null, MAX_CLIENT_QUEUE_SIZE, useSSL, embedded,
				false, userName, password, 0, 0, (String) env.get(JndiConstants.EMBEDDED_SERVER_CONFIG));
		// Locking the ClientOID class means only the first connection in the JVM initialises
		// ClientOID from the server time, even when several connections open at once.
		synchronized (ClientOID.class) {
			if (!ClientOID.getInit()) {
				ClientOID.init(myNetworkHandler.requestServerTime());
			}
		}
		// Registration comes last, after the handler exists and ClientOID is ready.
		myNetworkHandler.registerConnection(this);
	}

	public ClientNetworkHandler getNetworkHandler() {
		return myNetworkHandler;
	}

	public boolean isStarted() {
		return myIsStarted;
	}

	private void checkClosed() throws JMSException {
		if (myIsClosed)
			throw new javax.jms.IllegalStateException("Connection is closed");
	}

	public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
		checkClosed();
		// A queue connection gives a QueueSessionImpl, otherwise a TopicSessionImpl; the session
		// is kept for start, stop and close.
		SessionImpl session = myIsQueueConnection
				? (SessionImpl) new QueueSessionImpl(this, transacted, acknowledgeMode)
				: (SessionImpl) new TopicSessionImpl(this, transacted, acknowledgeMode);
		mySessions.add(session);
		return session;
	}

	public String getClientID() throws JMSException {
		return myNetworkHandler.getClientIDString();
	}

	public void setClientID(String clientID) throws JMSException {
		// Always throws, because the server assigns the ID, which getClientID reads from the
		// network handler.
		throw new javax.jms.IllegalStateException("The client ID is assigned by the server");
	}

	public ConnectionMetaData getMetaData() throws JMSException {
		// Throws UnsupportedOperationException, which is unchecked and not a JMSException.
		throw new UnsupportedOperationException("Method getMetaData() not supported.");
	}

	public ExceptionListener getExceptionListener() throws JMSException {
		return myExceptionListener;
	}

	public void setExceptionListener(ExceptionListener listener) throws JMSException {
		myExceptionListener = listener;
	}

	public synchronized void start() throws JMSException {
		checkClosed();
		// Starting twice does nothing, and only sessions that already exist are started here.
		if (!myIsStarted) {
			myIsStarted = true;
			for (int i = 0; i < mySessions.size(); i++) {
				((SessionImpl) mySessions.get(i)).startAsyncConsumer();
			}
		}
	}

	public synchronized void stop() throws JMSException {
		checkClosed();
		if (myIsStarted) {
			for (int i = 0; i < mySessions.size(); i++) {
				((SessionImpl) mySessions.get(i)).stopAsyncConsumer(false);
			}
			myIsStarted = false;
		}
	}

	public synchronized void close() throws JMSException {
		// A second close returns at once.
		if (myIsClosed)
			return;
		myIsStarted = false;
		try {
			for (int i = 0; i < mySessions.size(); i++) {
				SessionImpl session = (SessionImpl) mySessions.get(i);
				if (!session.getIsClosed())
					session.close();
			}
			// The values are copied to an array first because removeTemporaryQueue removes entries
			// from the table being walked.
			Object[] temporary = myTemporaryQueues.values().toArray();
			for (int i = 0; i < temporary.length; i++)
				removeTemporaryQueue((TemporaryQueueImpl) temporary[i]);
			temporary = myTemporaryTopics.values().toArray();
			for (int i = 0; i < temporary.length; i++)
				removeTemporaryTopic((TemporaryTopicImpl) temporary[i]);
		} finally {
			// Done in finally so that the connection counts as closed and the network handler is
			// stopped even if closing a session or dropping a temporary destination throws.
			myIsClosed = true;
			myNetworkHandler.unregisterConnection();
			myNetworkHandler.stop();
		}
	}

	public ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector,
			ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		throw new UnsupportedOperationException("Method createConnectionConsumer() not supported.");
	}

	public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName,
			String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
		throw new UnsupportedOperationException("Method createDurableConnectionConsumer() not supported.");
	}

	/**
	 * Creates (type 0) or drops (type 1) a temporary destination on the server.
	 */
	private void adminTemporary(int type, boolean isQueue, String name) throws JMSException {
		try {
			// A failed request and an interrupt while requesting are both turned into a
			// JMSException.
			myNetworkHandler.requestOK(new DestinationAdminNotification(type, isQueue, true, name));
		} catch (NotificationException ex) {
			throw new JMSException(ex.toString());
		} catch (InterruptedException ex) {
			throw new JMSException(ex.toString());
		}
	}

	void addTemporaryQueue(TemporaryQueueImpl queue) throws JMSException {
		// The server is asked first; if the request fails, JMSException is thrown and the queue is
		// not recorded.
		adminTemporary(0, true, queue.getQueueName());
		myTemporaryQueues.put(queue.getQueueName(), queue);
	}

	void addTemporaryTopic(TemporaryTopicImpl topic) throws JMSException {
		adminTemporary(0, false, topic.getTopicName());
		myTemporaryTopics.put(topic.getTopicName(), topic);
	}

	Queue getTemporaryQueue(Queue queue) throws JMSException {
		// Returns the temporary queue of that name only if this connection created it, otherwise
		// null.
		return (Queue) myTemporaryQueues.get(queue.getQueueName());
	}

	Topic getTemporaryTopic(Topic topic) throws JMSException {
		return (Topic) myTemporaryTopics.get(topic.getTopicName());
	}

	void removeTemporaryQueue(TemporaryQueueImpl queue) throws JMSException {
		// Only a queue still in the table is dropped on the server, so removing it twice sends one
		// request.
		if (myTemporaryQueues.remove(queue.getQueueName()) != null)
			adminTemporary(1, true, queue.getQueueName());
	}

	void removeTemporaryTopic(TemporaryTopicImpl topic) throws JMSException {
		if (myTemporaryTopics.remove(topic.getTopicName()) != null)
			adminTemporary(1, false, topic.getTopicName());
	}
}
