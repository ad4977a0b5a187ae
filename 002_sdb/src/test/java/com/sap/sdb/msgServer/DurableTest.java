/*
 * Tests durable and selector-filtered topic subscriptions against one in-process message server,
 * which the class starts before its tests and deletes after all of them. Each test gets a fresh
 * JNDI context from that server and looks up the connection factory and topic T1. It opens its own
 * connections and closes them itself, so the tests share only the server and that topic.
 */
package com.sap.sdb.msgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DurableTest {
	/**
	 * Set once in start and deleted in stop, so no single test may delete or stop it.
	 */
	static TestServer s_server;

	@BeforeClass
	public static void start() throws Exception {
		s_server = new TestServer("durable");
	}

	@AfterClass
	public static void stop() {
		s_server.delete();
	}

	/**
	 * Each call returns a new connection that is not yet started. The caller must call start
	 * before receive or a listener gets anything, and must close the connection itself.
	 */
	private TopicConnection connect(Context jndi) throws Exception {
		return ((TopicConnectionFactory) jndi.lookup("jms.TopicConnectionFactory")).createTopicConnection();
	}

	/** Messages published while the durable subscriber is away wait for it; unsubscribe ends that. */
	@Test(timeout = 20000)
	public void durableSubscriptionSurvivesReconnect() throws Exception {
		Context jndi = s_server.jndi();
		Topic topic = (Topic) jndi.lookup("jms.topic.T1");
		TopicConnection first = connect(jndi);
		TopicSession session = first.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		// Creating the subscriber and closing it at once leaves the durable subscription SUB on
		// the server with no active consumer. The message published next must therefore be stored
		// for it.
		session.createDurableSubscriber(topic, "SUB").close();
		first.close();

		TopicConnection publisher = connect(jndi);
		TopicSession pubSession = publisher.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		pubSession.createPublisher(topic).publish(pubSession.createTextMessage("while away"));

		TopicConnection second = connect(jndi);
		TopicSession session2 = second.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		// Reopening under the same name on another connection attaches to the stored subscription,
		// so the message published while it was away is delivered once start runs.
		TopicSubscriber subscriber = session2.createDurableSubscriber(topic, "SUB");
		second.start();
		assertEquals("while away", ((TextMessage) subscriber.receive(5000)).getText());
		// unsubscribe removes SUB, so "after" has no durable consumer to be kept for. The final
		// assertion then expects the server's count of inactive consumers to be zero.
		session2.unsubscribe("SUB");
		pubSession.createPublisher(topic).publish(pubSession.createTextMessage("after"));
		second.close();
		publisher.close();
		assertEquals(0, com.sap.sdb.msgServer.database.ConsumerList.getNumberOfInActiveConsumers());
	}

	/** A message listener gets the messages of its subscriber, and only those its selector selects. */
	@Test(timeout = 20000)
	public void listenerWithSelector() throws Exception {
		Context jndi = s_server.jndi();
		Topic topic = (Topic) jndi.lookup("jms.topic.T1");
		TopicConnection connection = connect(jndi);
		TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		final BlockingQueue received = new ArrayBlockingQueue(10);
		// The selector passes only messages whose color property is 'red'. The listener adds each
		// one to a queue that holds at most 10.
		session.createSubscriber(topic, "color = 'red'", false).setMessageListener(new MessageListener() {
			public void onMessage(Message msg) {
				received.add(msg);
			}
		});
		connection.start();
		TopicConnection publisher = connect(jndi);
		TopicSession pubSession = publisher.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		for (String color : new String[] {"blue", "red"}) {
			TextMessage msg = pubSession.createTextMessage(color);
			msg.setStringProperty("color", color);
			pubSession.createPublisher(topic).publish(msg);
		}
		// Blue is published first, so red arriving first shows blue was filtered out. The 500 ms
		// poll then checks that nothing else came.
		assertEquals("red", ((TextMessage) received.poll(5, TimeUnit.SECONDS)).getText());
		assertNull(received.poll(500, TimeUnit.MILLISECONDS));
		publisher.close();
		connection.close();
	}

	/** A session refuses a second durable subscriber under a name its open one holds; once that is closed, the name is free. */
	@Test(timeout = 20000)
	public void durableNameInUseIsRefused() throws Exception {
		Context jndi = s_server.jndi();
		Topic topic = (Topic) jndi.lookup("jms.topic.T1");
		TopicConnection connection = connect(jndi);
		TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		TopicSubscriber first = session.createDurableSubscriber(topic, "TWICE");
		try {
			// The first subscriber is still open under TWICE on this session, so this call must
			// throw JMSException. Reaching fail means the name was accepted twice.
			session.createDurableSubscriber(topic, "TWICE");
			fail("second durable subscriber TWICE");
		} catch (JMSException expected) {
		}
		first.close();
		// Once the first subscriber is closed, the same name must be accepted again.
		session.createDurableSubscriber(topic, "TWICE");
		session.unsubscribe("TWICE");
		connection.close();
	}
}
