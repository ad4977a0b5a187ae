package com.sap.sdb.msgServer.util;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opening handshake of a JMS connection: the client sends user and password, the server answers
 * with the client ID it assigns to the connection.
 */
public class ConnectionTransfer {

	private static long s_lastClientID = 0;
	private static final long s_startTime = System.currentTimeMillis();

	private SocketInterface mySocket;
	private String myClientID;
	private String myUser;
	private String myPassword;

	/**
	 * client side: sends user and password and reads the client ID.
	 */
	public ConnectionTransfer(SocketInterface socket, String user, String password) throws IOException {
		mySocket = socket;
		myUser = user;
		myPassword = password;
		SendStream out = getClientSendStream();
		out.writeString(user);
		out.writeString(password);
		out.flush();
		myClientID = new DataInputStream(socket.getInputStream()).readUTF();
	}

	/**
	 * server side: reads user and password.
	 */
	public ConnectionTransfer(ReceiveStream fromClient) throws IOException {
		myUser = fromClient.readString();
		myPassword = fromClient.readString();
		synchronized (ConnectionTransfer.class) {
			myClientID = "ID:" + s_startTime + "-" + (++s_lastClientID);
		}
	}

	public String getClientID() {
		return myClientID;
	}

	public String getUser() {
		return myUser;
	}

	public String getPassword() {
		return myPassword;
	}

	public SendStream getClientSendStream() throws IOException {
		return new SendStream(new BufferedOutputStream(mySocket.getOutputStream(), 2048));
	}

	/**
	 * server side: sends the client ID and returns the stream to the client.
	 */
	public SendStream getSendStream(OutputStream out) throws IOException {
		SendStream toClient = new SendStream(new BufferedOutputStream(out, 2048));
		toClient.writeUTF(myClientID);
		toClient.flush();
		return toClient;
	}
}
