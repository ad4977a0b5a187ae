/*
 * Checks the naming service of an in-process message server through the JNDI context that
 * TestServer builds. It covers lookup of a configured topic, bind, rebind and unbind, and the
 * error text for duplicate and unknown names. The server is created once per class and deleted
 * after all tests.
 */
package com.sap.sdb.msgServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.NamingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JndiTest {
	static TestServer s_server;

	@BeforeClass
	public static void start() throws Exception {
		s_server = new TestServer("jndi");
	}

	@AfterClass
	public static void stop() {
		s_server.delete();
	}

	/** bind stores a new name only, rebind replaces; configured topics are bound at start. */
	@Test(timeout = 20000)
	public void lookupBindRebind() throws Exception {
		Context jndi = s_server.jndi();
		// T1 comes from the TopicName entry that TestServer writes into the config, so it is bound
		// before any test runs.
		assertEquals("T1", ((Topic) jndi.lookup("jms.topic.T1")).getTopicName());
		jndi.bind("my.value", "one");
		assertEquals("one", jndi.lookup("my.value"));
		try {
			jndi.bind("my.value", "two");
			fail();
		} catch (NamingException ex) {
			// The assertion message is the exception text itself, so a failure shows what the
			// server actually reported.
			assertTrue(ex.getMessage(), ex.getMessage().contains("already bound"));
		}
		jndi.rebind("my.value", "two");
		assertEquals("two", jndi.lookup("my.value"));
		try {
			jndi.lookup("no.such.name");
			fail();
		} catch (NamingException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("not found"));
		}
	}

	/** unbind removes a bound name; a later lookup does not find it. */
	@Test(timeout = 20000)
	public void unbind() throws Exception {
		Context jndi = s_server.jndi();
		jndi.bind("my.gone", "value");
		jndi.unbind("my.gone");
		try {
			jndi.lookup("my.gone");
			fail();
		} catch (NamingException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("not found"));
		}
	}
}
