/*
 * Prepares one message server per caller. It activates a database through StandInRoot under
 * target/standin, picks three free loopback ports and writes them into a temporary XML config,
 * then constructs Server from that file. jndi returns a context pointed at the JNDI and message
 * ports. delete shuts the server down, removes the config file and drops the database.
 */
package com.sap.sdb.msgServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

import com.sap.dbtech.util.StandInRoot;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Starts a message server in-process on free loopback ports; its store is a stand-in database
 * under target/standin.
 */
public class TestServer {
	public static final String PASSWORD = "msgadmin1";
	static final File ROOT = new File("target/standin");
	Server server;
	public int adminPort, msgPort, jndiPort;
	File config;
	String name;

	public TestServer(String name) throws Exception {
		// The name is upper-cased once and used for both activate and drop; for example "durable"
		// becomes DURABLE.
		this.name = name = name.toUpperCase();
		System.setProperty("sdb.standin.root", ROOT.getPath());
		StandInRoot.activateDatabase(name, "DBA", "SECRET");
		// freePort binds port 0, reads the port the system chose and closes the socket. The port
		// is only free at that moment, until Server binds it.
		adminPort = freePort();
		msgPort = freePort();
		jndiPort = freePort();
		config = File.createTempFile("msgserver", ".xml");
		FileWriter out = new FileWriter(config);
		// The TopicName and QueueName entries supply T1, Q1 and Q2, which the tests look up as
		// jms.topic.T1, jms.queue.Q1 and jms.queue.Q2.
		out.write("<MsgServer><AdminPort>" + adminPort + "</AdminPort><MsgPort>" + msgPort + "</MsgPort><JndiPort>"
				+ jndiPort + "</JndiPort><AdminPassword>\"" + PASSWORD + "\"</AdminPassword>"
				+ "<JDBCDriver>com.sap.dbtech.jdbc.DriverSapDB</JDBCDriver><DatabaseURL>jdbc:sapdb://localhost/" + name
				+ "</DatabaseURL><User>\"DBA\"</User><Password>\"SECRET\"</Password><CreateMsgSvrTables>1</CreateMsgSvrTables><Agents>1</Agents>"
				+ "<LengthSendOrderQueue>100</LengthSendOrderQueue><SendOrderPollingInMilliSec>200</SendOrderPollingInMilliSec>"
				+ "<MessageCacheSizeInKB>1024</MessageCacheSizeInKB><TopicName>T1</TopicName><QueueName>Q1</QueueName><QueueName>Q2</QueueName></MsgServer>");
		out.close();
		start();
	}

	void start() throws Exception {
		server = new Server(config.getPath(), null, new Hashtable());
	}

	void stop() {
		server.shutdown();
	}

	public void delete() {
		stop();
		config.delete();
		try {
			// A failure to drop the database is ignored, so delete still completes in AfterClass
			// and finally blocks.
			StandInRoot.dropDatabase(name);
		} catch (IOException ex) {
		}
	}

	public Context jndi() throws NamingException {
		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sap.sdb.msgServer.jndi.JndiFactory");
		env.put("jndi.host", "localhost");
		env.put("jndi.port", String.valueOf(jndiPort));
		env.put("jms.host", "localhost");
		// The message port is passed as jms.port; TopicTest replaces it in its own context to
		// route traffic through a proxy.
		env.put("jms.port", String.valueOf(msgPort));
		return new InitialContext(env);
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
