package com.sap.sdb.msgServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Starts a message server in-process on free loopback ports with an in-memory store.
 */
class TestServer {
	static final String PASSWORD = "msgadmin1";
	Server server;
	int adminPort, msgPort, jndiPort;
	File config;

	TestServer(String name) throws Exception {
		adminPort = freePort();
		msgPort = freePort();
		jndiPort = freePort();
		config = File.createTempFile("msgserver", ".xml");
		FileWriter out = new FileWriter(config);
		out.write("<MsgServer><AdminPort>" + adminPort + "</AdminPort><MsgPort>" + msgPort + "</MsgPort><JndiPort>"
				+ jndiPort + "</JndiPort><AdminPassword>\"" + PASSWORD + "\"</AdminPassword>"
				+ "<JDBCDriver>org.h2.Driver</JDBCDriver><DatabaseURL>jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1</DatabaseURL>"
				+ "<User>\"sa\"</User><Password>\"\"</Password><CreateMsgSvrTables>1</CreateMsgSvrTables><Agents>1</Agents>"
				+ "<LengthSendOrderQueue>100</LengthSendOrderQueue><SendOrderPollingInMilliSec>200</SendOrderPollingInMilliSec>"
				+ "<MessageCacheSizeInKB>1024</MessageCacheSizeInKB><TopicName>T1</TopicName><QueueName>Q1</QueueName></MsgServer>");
		out.close();
		start();
	}

	void start() throws Exception {
		server = new Server(config.getPath(), null, new Hashtable());
	}

	void stop() {
		server.shutdown();
	}

	void delete() {
		stop();
		config.delete();
	}

	Context jndi() throws NamingException {
		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sap.sdb.msgServer.jndi.JndiFactory");
		env.put("jndi.host", "localhost");
		env.put("jndi.port", String.valueOf(jndiPort));
		env.put("jms.host", "localhost");
		env.put("jms.port", String.valueOf(msgPort));
		return new InitialContext(env);
	}

	static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
