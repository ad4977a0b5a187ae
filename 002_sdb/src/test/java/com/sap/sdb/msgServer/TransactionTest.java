/*
 * Checks transacted and client-acknowledge sessions on queue Q1 of a per-class server. Each test
 * gets a new connection in connect and creates its sessions itself; close ends the connection
 * after the test. A non-transacted AUTO_ACKNOWLEDGE session sends or receives outside the session
 * under test. The connection is stopped around rollback or session close and started again before
 * the next receive.
 */
package com.sap.sdb.msgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransactionTest {
	static TestServer s_server;
	QueueConnection connection;
	Queue queue;

	@BeforeClass
	public static void start() throws Exception {
		s_server = new TestServer("transaction");
	}

	@AfterClass
	public static void stop() {
		s_server.delete();
	}

	@Before
	public void connect() throws Exception {
		Context jndi = s_server.jndi();
		queue = (Queue) jndi.lookup("jms.queue.Q1");
		connection = ((QueueConnectionFactory) jndi.lookup("jms.QueueConnectionFactory")).createQueueConnection();
	}

	@After
	public void close() throws Exception {
		connection.close();
	}

	/** Sent messages are delivered only after commit; a rollback drops them. */
	@Test(timeout = 20000)
	public void sentMessagesWaitForCommit() throws Exception {
		QueueSession tx = connection.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
		QueueSession plain = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		QueueReceiver receiver = plain.createReceiver(queue);
		QueueSender sender = tx.createSender(queue);
		connection.start();
		sender.send(tx.createTextMessage("dropped"));
		// After the rollback, "dropped" is discarded and "kept" waits in a new transaction that is
		// not yet committed. So the 700 ms receive on the plain session gets nothing.
		tx.rollback();
		sender.send(tx.createTextMessage("kept"));
		assertNull(receiver.receive(700));
		tx.commit();
		assertEquals("kept", ((TextMessage) receiver.receive(5000)).getText());
		// After the commit only "kept" arrives; this second empty receive shows "dropped" was
		// discarded, not just delayed.
		assertNull(receiver.receive(700));
	}

	/** A message received in a rolled back transaction comes again, marked redelivered. */
	@Test(timeout = 20000)
	public void rollbackRedeliversReceived() throws Exception {
		QueueSession plain = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		plain.createSender(queue).send(plain.createTextMessage("again"));
		QueueSession tx = connection.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
		QueueReceiver receiver = tx.createReceiver(queue);
		connection.start();
		TextMessage first = (TextMessage) receiver.receive(5000);
		assertFalse(first.getJMSRedelivered());
		connection.stop();
		// The message was received in transaction tx, so rollback returns it to the queue. The
		// next receive must get it again with its redelivered flag set.
		tx.rollback();
		connection.start();
		TextMessage second = (TextMessage) receiver.receive(5000);
		assertEquals("again", second.getText());
		assertTrue(second.getJMSRedelivered());
		// The commit settles the redelivered message, so the next receive finds Q1 empty.
		tx.commit();
		assertNull(receiver.receive(700));
	}

	/** With client acknowledge, an unacknowledged message comes again after its session is closed. */
	@Test(timeout = 20000)
	public void clientAcknowledge() throws Exception {
		QueueSession plain = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		plain.createSender(queue).send(plain.createTextMessage("ack me"));
		QueueSession ack = connection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
		QueueReceiver receiver = ack.createReceiver(queue);
		connection.start();
		// The message is received but not acknowledged, so closing the CLIENT_ACKNOWLEDGE session
		// returns it to the queue for the new session.
		assertEquals("ack me", ((TextMessage) receiver.receive(5000)).getText());
		connection.stop();
		ack.close();
		QueueSession ack2 = connection.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
		QueueReceiver receiver2 = ack2.createReceiver(queue);
		connection.start();
		TextMessage msg = (TextMessage) receiver2.receive(5000);
		assertEquals("ack me", msg.getText());
		// acknowledge settles the message, so the receive that follows finds Q1 empty.
		msg.acknowledge();
		assertNull(receiver2.receive(700));
	}
}
