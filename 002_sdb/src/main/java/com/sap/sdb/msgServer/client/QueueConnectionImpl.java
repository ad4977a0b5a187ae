/*
 * Gives a Message Server connection the JMS queue connection API on top of ConnectionImpl. Both
 * constructors hand the environment table, an optional user name and password, and a fixed true
 * flag to the superclass, which may fail with IOException or NotificationException. Queue sessions
 * come from the shared createSession, and connection consumers are not offered.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.NotificationException;

import java.io.IOException;
import java.util.Hashtable;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;

/**
 * An JMS-compatible interface for an application to interface to the Message Server.<p>
 *
 */
public class QueueConnectionImpl extends ConnectionImpl implements QueueConnection {

	public QueueConnectionImpl(Hashtable env) throws IOException, NotificationException {
		super(env, true);
	}

	public QueueConnectionImpl(Hashtable env, String userName, String password) throws IOException, NotificationException {
		super(env, userName, password, true);
	}

	/**
	 * Always throws the unchecked UnsupportedOperationException rather than JMSException, with a
	 * message built from the arguments.
	 */
	public ConnectionConsumer createConnectionConsumer(Queue queue, String string, ServerSessionPool serverSessionPool, int i) throws JMSException {
		throw new UnsupportedOperationException("QueueConnectionImpl.createConnectionConsumer("+queue.toString()+
		                                        ", "+string+", "+serverSessionPool.toString()+
		                                        ", "+i+") not yet implemented.");
	}

	public ConnectionConsumer createDurableConnectionConsumer(Queue queue, String string, String string1, ServerSessionPool serverSessionPool, int i) throws JMSException {
		throw new UnsupportedOperationException("QueueConnectionImpl.createDurableConnectionConsumer("+queue.toString()+
		                                        ", "+string+", "+string1+
		                                        ", "+serverSessionPool.toString()+
		                                        ", "+i+") not yet implemented.");
	}

	/**
	 * The cast holds only if the superclass returns a QueueSession here; otherwise a
	 * ClassCastException is thrown.
	 */
	public QueueSession createQueueSession(boolean b, int i) throws JMSException {
		return (QueueSession)super.createSession(b, i);
	}
}
