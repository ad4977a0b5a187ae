/*
 * Exercises point-to-point messaging on a per-class in-process server: message body types,
 * browsing, listeners, selectors and behaviour after close. Before each test, connect opens a new
 * connection and a non-transacted AUTO_ACKNOWLEDGE session on queue Q1, and close ends the
 * connection afterwards. The connection starts stopped, so tests call start before they expect
 * delivery. Each test that uses Q1 consumes every message it sends there, which keeps the shared
 * queue empty between tests.
 */
package com.sap.sdb.msgServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.naming.Context;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueueTest {
	static TestServer s_server;
	/**
	 * Set per test in connect; closing the connection in close also closes this session and its
	 * consumers.
	 */
	QueueConnection connection;
	QueueSession session;
	Queue queue;

	@BeforeClass
	public static void start() throws Exception {
		s_server = new TestServer("queue");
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
		session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@After
	public void close() throws Exception {
		connection.close();
	}

	/** Each message type arrives with its body, properties and delivery mode; a message goes to one receiver only. */
	@Test(timeout = 20000)
	public void sendReceiveMessageTypes() throws Exception {
		QueueSender sender = session.createSender(queue);
		QueueReceiver receiver = session.createReceiver(queue);
		connection.start();

		TextMessage text = session.createTextMessage("text");
		text.setIntProperty("number", 7);
		// Sends with explicit NON_PERSISTENT mode, priority 4 and time-to-live 0, which means no
		// expiry. The other sends use the sender's defaults.
		sender.send(text, DeliveryMode.NON_PERSISTENT, 4, 0);
		StreamMessage stream = session.createStreamMessage();
		stream.writeInt(42);
		stream.writeString("s");
		sender.send(stream);
		BytesMessage bytes = session.createBytesMessage();
		bytes.writeBytes(new byte[] {1, 2, 3});
		sender.send(bytes);
		MapMessage map = session.createMapMessage();
		map.setDouble("d", 1.5);
		sender.send(map);
		ObjectMessage object = session.createObjectMessage(new java.util.Date(5));
		sender.send(object);

		// One receiver takes the messages in send order, so each receive is cast to the type sent
		// at that position. A change in order shows as a ClassCastException.
		TextMessage t = (TextMessage) receiver.receive(5000);
		assertEquals("text", t.getText());
		// The int property is read back as a String through JMS property conversion, so 7 becomes
		// "7".
		assertEquals("7", t.getStringProperty("number"));
		assertEquals(DeliveryMode.NON_PERSISTENT, t.getJMSDeliveryMode());
		StreamMessage s = (StreamMessage) receiver.receive(5000);
		// A stream message lets a written int be read as a String, so 42 reads as "42".
		assertEquals("42", s.readString());
		assertEquals("s", s.readString());
		BytesMessage b = (BytesMessage) receiver.receive(5000);
		byte[] read = new byte[3];
		assertEquals(3, b.readBytes(read));
		assertArrayEquals(new byte[] {1, 2, 3}, read);
		assertEquals(1.5, ((MapMessage) receiver.receive(5000)).getDouble("d"), 0);
		assertEquals(new java.util.Date(5), ((ObjectMessage) receiver.receive(5000)).getObject());
		assertNull(receiver.receiveNoWait());
	}

	/** A stream message sent after reset keeps its body. */
	@Test(timeout = 20000)
	public void sendStreamMessageAfterReset() throws Exception {
		QueueSender sender = session.createSender(queue);
		QueueReceiver receiver = session.createReceiver(queue);
		connection.start();
		StreamMessage stream = session.createStreamMessage();
		stream.writeString("s");
		// reset switches the body to read-only mode before the send. The receiver must still get
		// the written string.
		stream.reset();
		sender.send(stream);
		assertEquals("s", ((StreamMessage) receiver.receive(5000)).readString());
	}

	/** The browser sees the waiting messages that its selector selects and leaves them in the queue. */
	@Test(timeout = 20000)
	public void browse() throws Exception {
		QueueSender sender = session.createSender(queue);
		// The three messages are queued before start; the queue holds them until a consumer reads
		// them.
		for (int i = 0; i < 3; i++) {
			TextMessage msg = session.createTextMessage("m" + i);
			msg.setIntProperty("i", i);
			sender.send(msg);
		}
		connection.start();
		// The selector i > 0 skips m0, so the enumeration yields m1, then m2, then ends.
		QueueBrowser browser = session.createBrowser(queue, "i > 0");
		Enumeration messages = browser.getEnumeration();
		assertEquals("m1", ((TextMessage) messages.nextElement()).getText());
		assertEquals("m2", ((TextMessage) messages.nextElement()).getText());
		assertFalse(messages.hasMoreElements());
		browser.close();
		connection.stop();
		// A receiver without a selector then gets all three, starting with m0. This shows the
		// browser removed nothing.
		QueueReceiver receiver = session.createReceiver(queue);
		connection.start();
		for (int i = 0; i < 3; i++)
			assertEquals("m" + i, ((TextMessage) receiver.receive(5000)).getText());
	}

	/** @return the texts of the messages the consumer's new listener gets */
	private static BlockingQueue<String> listen(MessageConsumer consumer) throws JMSException {
		// The queue is unbounded, so add from the listener thread never fails for lack of room. If
		// getText fails, the exception text is stored instead, so the test's comparison fails and
		// shows it.
		final BlockingQueue<String> texts = new LinkedBlockingQueue<String>();
		consumer.setMessageListener(new MessageListener() {
			public void onMessage(Message message) {
				try {
					texts.add(((TextMessage) message).getText());
				} catch (JMSException ex) {
					texts.add(ex.toString());
				}
			}
		});
		return texts;
	}

	/** A listener on a consumer made by createConsumer gets the messages sent before and after start. */
	@Test(timeout = 20000)
	public void listenerOnCreateConsumer() throws Exception {
		BlockingQueue<String> texts = listen(session.createConsumer(queue));
		QueueSender sender = session.createSender(queue);
		// "before" is sent while the connection is still stopped. It must be held and then
		// delivered ahead of "after" once start runs.
		sender.send(session.createTextMessage("before"));
		connection.start();
		sender.send(session.createTextMessage("after"));
		assertEquals("before", texts.poll(5, TimeUnit.SECONDS));
		assertEquals("after", texts.poll(5, TimeUnit.SECONDS));
	}

	/**
	 * A message the listener of an AUTO_ACKNOWLEDGE session has taken is not delivered again after
	 * its connection is closed at once; each connection gets its own messages in the order sent.
	 */
	@Test(timeout = 60000)
	public void listenerMessagesNotAgainAfterClose() throws Exception {
		Queue own = (Queue) s_server.jndi().lookup("jms.queue.Q2");
		QueueSender sender = session.createSender(own);
		// Each of the six rounds puts four messages on Q2, opens a new connection with a listener,
		// takes four and closes at once. If an already taken message came again to a later
		// connection, that round would see an earlier round's text. For example, round 1 must see
		// exactly 1.0, 1.1, 1.2, 1.3.
		for (int round = 0; round < 6; round++) {
			for (int i = 0; i < 4; i++)
				sender.send(session.createTextMessage(round + "." + i));
			QueueConnection other = ((QueueConnectionFactory) s_server.jndi().lookup("jms.QueueConnectionFactory"))
					.createQueueConnection();
			QueueSession otherSession = other.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			BlockingQueue<String> texts = listen(otherSession.createConsumer(own));
			other.start();
			List<String> got = new ArrayList<String>();
			for (int i = 0; i < 4; i++)
				got.add(texts.poll(5, TimeUnit.SECONDS));
			other.close();
			assertEquals(Arrays.asList(round + ".0", round + ".1", round + ".2", round + ".3"), got);
		}
	}

	/** A synchronous receive with a selector takes the matching message waiting behind one it does not select. */
	@Test(timeout = 20000)
	public void receiveWithSelector() throws Exception {
		QueueSender sender = session.createSender(queue);
		TextMessage blue = session.createTextMessage("blue");
		blue.setStringProperty("color", "blue");
		sender.send(blue);
		TextMessage red = session.createTextMessage("red");
		red.setStringProperty("color", "red");
		sender.send(red);
		// Blue is ahead of red in the queue; the selector must skip blue without consuming it.
		QueueReceiver receiver = session.createReceiver(queue, "color='red'");
		connection.start();
		assertEquals("red", ((TextMessage) receiver.receive(3000)).getText());
		receiver.close();
		// A new receiver without a selector then gets blue, which shows the skipped message stayed
		// in the queue.
		assertEquals("blue", ((TextMessage) session.createReceiver(queue).receive(5000)).getText());
	}
}
