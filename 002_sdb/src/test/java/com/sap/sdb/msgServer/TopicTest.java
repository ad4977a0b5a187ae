package com.sap.sdb.msgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
		assertNull(subscriber.receiveNoWait());
		connection.close();
	}
}
