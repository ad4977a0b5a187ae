/*
 * Checks topic publish and subscribe on a per-class server. It also checks that a connection whose
 * server replies stop arriving is reported to its exception listener. The second test routes the
 * client through a local proxy socket. A shared flag can mute the server-to-client direction while
 * client-to-server traffic keeps flowing.
 */
package com.sap.sdb.msgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TopicTest {
	static TestServer s_server;

	@BeforeClass
	public static void start() throws Exception {
		s_server = new TestServer("topic");
	}

	@AfterClass
	public static void stop() {
		s_server.delete();
	}

	@Test(timeout = 20000)
	public void publishSubscribe() throws Exception {
		Context jndi = s_server.jndi();
		TopicConnectionFactory factory = (TopicConnectionFactory) jndi.lookup("jms.TopicConnectionFactory");
		Topic topic = (Topic) jndi.lookup("jms.topic.T1");
		TopicConnection connection = factory.createTopicConnection();
		TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		TopicSubscriber subscriber = session.createSubscriber(topic);
		TopicPublisher publisher = session.createPublisher(topic);
		connection.start();
		publisher.publish(session.createTextMessage("hello"));
		TextMessage received = (TextMessage) subscriber.receive(5000);
		assertEquals("hello", received.getText());
		// A non-durable subscriber gets one copy; receiveNoWait returning null shows nothing else
		// is queued.
		assertNull(subscriber.receiveNoWait());
		connection.close();
	}

	/**
	 * Copies in to out on a daemon thread until end of stream or an IOException. While silent is
	 * true, bytes are read and dropped, so the reading side keeps an open link that carries no
	 * data. Being a daemon, the thread does not keep the JVM alive.
	 */
	private static void pump(final InputStream in, final OutputStream out, final AtomicBoolean silent) {
		Thread pump = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					for (int n; (n = in.read(buf)) >= 0;)
						if (!silent.get())
							out.write(buf, 0, n);
				} catch (IOException ex) {
				}
			}
		};
		pump.setDaemon(true);
		pump.start();
	}

	/** When the server's answers stop coming over an open link, the unanswered ping ends the connection. */
	@Test(timeout = 30000)
	public void silentLinkIsReported() throws Exception {
		ServerSocket proxy = new ServerSocket(0);
		Context jndi = s_server.jndi();
		// With jms.port overridden, the factory looked up from this context connects to the proxy
		// instead of the server's message port.
		jndi.addToEnvironment("jms.port", String.valueOf(proxy.getLocalPort()));
		final AtomicBoolean silent = new AtomicBoolean();
		Thread link = new Thread() {
			public void run() {
				try {
					// Only one client connection is accepted. The upstream pump gets its own flag,
					// which is never set, so the client's traffic always reaches the server.
					Socket client = proxy.accept();
					Socket server = new Socket("localhost", s_server.msgPort);
					pump(client.getInputStream(), server.getOutputStream(), new AtomicBoolean());
					pump(server.getInputStream(), client.getOutputStream(), silent);
				} catch (IOException ex) {
				}
			}
		};
		link.start();
		TopicConnection connection = ((TopicConnectionFactory) jndi.lookup("jms.TopicConnectionFactory")).createTopicConnection();
		final BlockingQueue lost = new ArrayBlockingQueue(5);
		connection.setExceptionListener(new ExceptionListener() {
			public void onException(JMSException ex) {
				lost.offer(ex);
			}
		});
		// From here on, server replies are dropped, so the client's unanswered ping must raise an
		// exception within 20 s. offer on the five-slot queue never blocks the listener thread.
		silent.set(true);
		assertNotNull(lost.poll(20, TimeUnit.SECONDS));
		proxy.close();
	}
}
