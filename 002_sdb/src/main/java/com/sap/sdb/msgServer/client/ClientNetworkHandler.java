/*
 * Manages one client connection to a message server. The constructor opens a remote or embedded
 * socket and runs a handshake that yields the client ID and the send stream, then starts a daemon
 * receiving thread and, for remote sockets only, a daemon ping thread. request() registers a
 * NotificationContainer under its own queue ID, stamps the outgoing notification with the client
 * ID and that queue ID, sends it and waits on the container for the reply. The receiving thread
 * reads each incoming notification, answers server pings itself, and pushes everything else into
 * the registered queue whose ID the notification carries. Send failures and shutdown are reported
 * to the exception listener of the single registered connection, and most public methods refuse to
 * run until createInstance has finished.
 */
package com.sap.sdb.msgServer.client;

import com.sap.sdb.msgServer.util.ConnectionTransfer;
import com.sap.sdb.msgServer.util.DeactivateAdminNotification;
import com.sap.sdb.msgServer.util.ErrorNotification;
import com.sap.sdb.msgServer.util.IDNotification;
import com.sap.sdb.msgServer.util.MessageNotification;
import com.sap.sdb.msgServer.util.Notification;
import com.sap.sdb.msgServer.util.NotificationContainer;
import com.sap.sdb.msgServer.util.NotificationException;
import com.sap.sdb.msgServer.util.NotificationQueue;
import com.sap.sdb.msgServer.util.OkNotification;
import com.sap.sdb.msgServer.util.PingNotification;
import com.sap.sdb.msgServer.util.PingReplyNotification;
import com.sap.sdb.msgServer.util.ReceiveStream;
import com.sap.sdb.msgServer.util.RequestServerTimeAdminNotification;
import com.sap.sdb.msgServer.util.ResetAdminNotification;
import com.sap.sdb.msgServer.util.SendStream;
import com.sap.sdb.msgServer.util.ServerTimeNotification;
import com.sap.sdb.msgServer.util.SocketEmbedded;
import com.sap.sdb.msgServer.util.SocketInterface;
import com.sap.sdb.msgServer.util.SocketRemote;
import com.sap.sdb.msgServer.util.StreamString;
import com.sap.sdb.msgServer.util.SyncReceiveNotification;
import com.sap.sdb.msgServer.util.TimeOutNotification;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

public class ClientNetworkHandler {
	/**
	 * Used when the constructor is given a ping timeout of 0; the ping thread waits this long for
	 * a reply before it treats the socket as lost.
	 */
	private static  final long CLIENT_PING_TIMEOUT_DEFAULT = 5*1000;//ms =  5 sec.
	/**
	 * Used when the constructor is given a ping interval of 0; the ping thread sleeps this long
	 * between successful pings.
	 */
	private static  final long CLIENT_PING_INTERVAL_DEFAULT = 5*1000; // ms = 5 sec.
	
	private long myClientPingInterval;
	private long myClientPingTimeout;
	
    private boolean            myVerbose = false;
	/**
	 * Set to true only at the end of createInstance, once the receiving thread is running;
	 * throw_if_not_initialized checks it.
	 */
	private boolean 		   we_are_initialized = false;
	/**
	 * Wait limit handed to the reply container's pop in request().
	 */
	private int 			   myTimeOut = 0;
	private PrintWriter        myLogStream;
	/**
	 * Reply and consumer queues keyed by queue ID. The receiving thread looks up each incoming
	 * notification here, while caller threads add and remove entries; Hashtable's synchronized
	 * methods let both happen at once.
	 */
	private Hashtable          myNotificationQueues;
	/**
	 * Entries here only mark replies that may be dropped. When a notification arrives for an ID
	 * that is here but not in myNotificationQueues, the receiving thread removes the entry and
	 * discards the notification without a warning.
	 */
	private Hashtable          myTempNotificationQueues;
	/**
	 * The single registered connection, whose exception listener hears send failures and
	 * termination notices. While it is null, stop() also closes the socket.
	 */
	private ConnectionImpl     myConnection; 
	/**
	 * Serializes calls into the connection's exception listener, which can come from caller
	 * threads and from both worker threads.
	 */
	private Object             myExceptionlistenerLockObj;
	private StreamString       myID;
	private SocketInterface    mySocket;    
	private SendStream         myToServer;
	private ReceiveStream      myFromServer;
	private ReceivingThread    myReceivingThread;
	/**
	 * Queue size above which the receiving thread asks the server to deactivate the consumers
	 * feeding that client queue.
	 */
	private int myMaxClientQueueSize;
	
	private boolean            myUseSSL;
	private boolean            myEmbedded;
	private String             _user;
	private String             _password;
	
	/**
	 * Stays null for embedded sockets, which are not pinged.
	 */
	private PingThread         myPingThread = null;
	/**
	 * True only when the constructor opened a log file; the close calls are guarded by it, so
	 * System.out is never closed.
	 */
	private boolean            myLogToFile = false;
	
	// configuration of the embedded server
	private String m_embeddedServerConfig;
	
	public ClientNetworkHandler(String host, int port, int timeOut, 
		String logFilename, int maxClientQueueSize, boolean useSSL, boolean embedded,
		boolean verbose, String user, String password, long clientPingInterval, long clientPingTimeout,
		String embeddedServerConfig)
		throws IOException {
		
		// A value of 0 selects the default: a clientPingInterval of 0 gives 5000 ms, while 2000
		// stays 2000.
		myClientPingInterval = (clientPingInterval == 0) ?  CLIENT_PING_INTERVAL_DEFAULT : clientPingInterval;
		myClientPingTimeout = (clientPingTimeout == 0) ? CLIENT_PING_TIMEOUT_DEFAULT : clientPingTimeout;
		myTimeOut = timeOut;
		myMaxClientQueueSize = maxClientQueueSize;
		myUseSSL = useSSL;
		myEmbedded = embedded;
		OutputStream out;
		// A null or empty file name logs to standard output; otherwise the file is opened in
		// append mode, so earlier log content is kept.
		if (logFilename != null && logFilename.length() >= 1){
			out = new FileOutputStream(logFilename, true);
			myLogToFile = true;
		}
		else {
			out = System.out;
		}
		setLogStream(out);

		myVerbose = verbose;
		_user     = user;
		_password = password;
		myConnection = null;
		myExceptionlistenerLockObj = new Object();
		m_embeddedServerConfig = embeddedServerConfig;
		try {
			createInstance(host, port);
		} catch (IOException ex) {
			// No handler is returned when construction fails, so stop() cannot close the log file
			// later and it is closed here before rethrowing.
			if (myLogToFile)
				myLogStream.close();
			throw ex;
		}
	}

	/**
	 * Opens the socket, runs the handshake and then starts the worker threads. Ping replies can
	 * only arrive through the receiving thread, so that thread starts first.
	 */
	private synchronized void createInstance(String host, int port) throws IOException {
		myNotificationQueues     = new Hashtable(100);
		myTempNotificationQueues = new Hashtable(100);
		ConnectionTransfer connect = null;
		
		if (myEmbedded)
			mySocket = new SocketEmbedded(m_embeddedServerConfig, port);
		else
			mySocket = new SocketRemote(myUseSSL, host, port);
		try {
			myFromServer     = new ReceiveStream(mySocket.getInputStream(), 2048);
			connect          = new ConnectionTransfer(mySocket, _user, _password);
			myID             = new StreamString(connect.getClientID());
			myToServer       = connect.getClientSendStream();
		} catch (IOException ex) {
			// The close error is ignored so the original handshake or stream exception reaches the
			// caller.
			try {
				mySocket.close();
			} catch (IOException cex) {
			}
			throw ex;
		}
		connect          = null;

		myReceivingThread = new ReceivingThread();
		myReceivingThread.setDaemon(true);
		myReceivingThread.start();
		// Must be set before the ping thread starts, because its register and send calls check
		// initialization.
		we_are_initialized = true;
		if (!myEmbedded)
		{
			myPingThread = new PingThread();
			myPingThread.setDaemon(true);
			myPingThread.start();
		}

	}

	public boolean isEstablished() {
		return we_are_initialized;
	}

	protected void finalize() {
		stop();
	}

	/**
	 * Access client ID.
	 * @return client ID.
	 */
	public StreamString getClientID() {
		throw_if_not_initialized();
		return myID;
	}

	public long getMaxClientQueueSize() {
		return myMaxClientQueueSize;
	}

	/**
	 * Access client ID.
	 * @return client ID as string.
	 */
	public String getClientIDString() {
		throw_if_not_initialized();
		return StreamString.getString(myID);
	}

	/**
	 * Entries are keyed by the queue's own ID, so a second queue with the same ID replaces the
	 * first and only the latest one receives notifications.
	 */
	public void register(NotificationQueue queue) {
		throw_if_not_initialized();
		myNotificationQueues.put(queue.getID(), queue);
	}

	public void unregister(NotificationQueue queue) {
		throw_if_not_initialized();
		myNotificationQueues.remove(queue.getID());
	}

	public void registerTemporaryQueue(NotificationQueue queue) {
		throw_if_not_initialized();
		myTempNotificationQueues.put(queue.getID(), queue);
	}

	/**
	 * Returns true only if an entry was present; the receiving thread uses this to tell an
	 * expected fire-and-forget reply from a stray notification.
	 */
	public boolean unregisterTemporaryQueue(String queueId) {
		throw_if_not_initialized();
		Object removedQueue = myTempNotificationQueues.remove(queueId); 
		return removedQueue != null;
	}

	/**
	 * Synchronized so that callers, the receiving thread answering pings and the ping thread never
	 * interleave bytes on the shared send stream. On an IOException or Error, the listener is told
	 * first and the same throwable is then rethrown.
	 */
	private synchronized void send(Notification notification)
		throws IOException {
		throw_if_not_initialized(); 
		try {
			notification.sendToServer(myToServer);
		} catch (IOException ex) {
			notifyAllExceptionListeners(new JMSException("Exception while sending to server: " + ex.toString()));
			throw ex;
		} catch (Error er) {
			notifyAllExceptionListeners(new JMSException("Exception while sending to server: " + er.toString()));
			throw er;
		}
	}

	/**
	 * An OkNotification ends the call, a TimeOutNotification triggers exactly one resend through
	 * requestAgain, and an ErrorNotification or any other reply, including null, becomes a
	 * NotificationException. After an OK, an error or an unknown reply, a message notification's
	 * message gets a new ID from ClientOID, which throws IllegalStateException if init was never
	 * called. After a time-out, the message keeps its ID for the resend.
	 */
	public void requestOK(Notification notification)
		throws NotificationException, InterruptedException {
		throw_if_not_initialized();
		Notification answer;

		try {
			answer = request(notification, true);
		} catch (IOException ex) {
			throw new NotificationException(ex.toString());
		}

		if (answer instanceof OkNotification) {
			if (notification instanceof MessageNotification)
				((MessageNotification) notification).getMessage().setMessageID(ClientOID.getNext());
			return;
		}

		if (answer instanceof TimeOutNotification) {
			answer = requestAgain(notification); 
			return;
		}

		if (answer instanceof ErrorNotification) {
			if (notification instanceof MessageNotification)
				((MessageNotification) notification).getMessage().setMessageID(ClientOID.getNext());
			throw new NotificationException(((ErrorNotification) answer).toString());
		}

		if (notification instanceof MessageNotification)
			((MessageNotification) notification).getMessage().setMessageID(ClientOID.getNext());
		throw new NotificationException("requestOK: Unknown answer notification type: " + (answer == null ? "null" : answer.getClass().getName()));
	}

	/**
	 * Allows a single resend only: a second TimeOutNotification, an error or an unknown reply all
	 * end in a NotificationException.
	 */
	private Notification requestAgain(Notification notification)
		throws NotificationException, InterruptedException {
		throw_if_not_initialized();
		Notification answer;
		
		if (notification instanceof MessageNotification)
			log("\nResend message <" + ((MessageNotification) notification).getMessage().getMessageID() + ">");
				
		try {
			answer = request(notification, true);
		} catch (IOException ex) {
			throw new NotificationException(ex.toString());
		}
			
		if (answer instanceof OkNotification) {
			return answer;
		}

		if (answer instanceof TimeOutNotification) {
			throw new NotificationException("\nResend of notification <" + notification.toString() + ">" +
									 		" failed due to " + ((TimeOutNotification) answer).getMessage());
		}

		if (answer instanceof ErrorNotification) {
			throw new NotificationException(((ErrorNotification) answer).toString());
		}

		throw new NotificationException("requestAgain: Unknown answer notification type: " + (answer == null ? "null" : answer.getClass().getName()));
	}


	/**
	 * Every exception from request(), including interruption, is wrapped in a
	 * NotificationException; only an IDNotification produces a value.
	 */
	public long requestID(Notification notification)
		throws NotificationException {
		throw_if_not_initialized();
		Notification answer;

		try {
			answer = request(notification, true);
		} catch (Exception ex) {
			throw new NotificationException(ex.toString());
		}

		if (answer instanceof IDNotification) {
			return ((IDNotification) answer).getID();
		}

		if (answer instanceof ErrorNotification) {
			throw new NotificationException(((ErrorNotification) answer).toString());
		}

		throw new NotificationException("requestID: Unknown answer notification type: " + (answer == null ? "null" : answer.getClass().getName()));
	}

	public long requestServerTime() 
		throws NotificationException {
		RequestServerTimeAdminNotification notServerTime = 
			new RequestServerTimeAdminNotification();			
		throw_if_not_initialized();
		Notification answer;

		try {
			answer = request(notServerTime, true);
		} catch (Exception ex) {
			throw new NotificationException(ex.toString());
		}

		// The server time is carried in the getID field of the ServerTimeNotification.
		if (answer instanceof ServerTimeNotification) {
			return ((ServerTimeNotification)answer).getID();
		}

		if (answer instanceof ErrorNotification) {
			throw new NotificationException(((ErrorNotification) answer).toString());
		}
		
		throw new NotificationException("requestServerTime: Unknown answer notification type: " + (answer == null ? "null" : answer.getClass().getName()));
	}

	/**
	 * Requests a message for a QueueBrowser.
	 */
	public MessageImpl requestMessageForBrowser(Notification notification)
		throws NotificationException {
		Notification answer = null;
		throw_if_not_initialized();
		
		try {
			answer = request(notification, true);
		} catch (Exception ex) {
			throw new NotificationException(ex.toString());
		}

		// A MessageNotification that carries no message yields null; otherwise the message is
		// prepared for client use before it is returned.
		if (answer instanceof MessageNotification) {
			MessageImpl msg = ((MessageNotification) answer).getMessage();
			try {
				if (msg != null)
					msg.prepareForClient(); 
				return msg;
			} catch (JMSException ex) {
				throw new NotificationException(ex.toString());
			}
		}

		if (answer instanceof ErrorNotification) {
			throw new NotificationException(((ErrorNotification) answer).toString());
		}
		else {
			throw new NotificationException("requestMessageForBrowser: Unknown answer notification type: " + (answer == null ? "null" : answer.getClass().getName()));
		}
	}
	
	/**
	 * Synchronous receive that registers its own container, sends a SyncReceiveNotification
	 * addressed back to it and waits with pop(0L) rather than the configured myTimeOut. Any reply
	 * that is not a MessageNotification, including null, gives a null result. Because the
	 * container is unregistered in finally, a later reply finds no queue; the receiving thread
	 * then logs it and, for a message, asks the server to reset its send order.
	 */
	public MessageNotification getAMessage(String destName, int destType,
			long timeOut, boolean noWait, long consumerID) throws JMSException {
		SyncReceiveNotification command = new SyncReceiveNotification(destName, destType, timeOut, noWait, consumerID);
		Notification reply = null;
		MessageNotification retval = null;
		NotificationContainer receiver = new NotificationContainer();

		register(receiver);
		try {
			command.setClientSessionAddress(myID, receiver.getID());
			send(command);
			reply = receiver.pop(0L);
		} catch (IOException ex) {
			throw new JMSException("i/o problem while polling for message : " + ex);
		} catch (InterruptedException ex) {
			throw new JMSException("interrupted while waiting for time out : " + ex);
		} finally {
			unregister(receiver);
		}
		if (reply instanceof MessageNotification) {
			retval = (MessageNotification)reply;
		}
		return retval;
	}

	/**
	 * register a connection at message server - only one connection per ClientNetworkHandler allowed !
	 */
	public void registerConnection(ConnectionImpl conn) {
		throw_if_not_initialized();
		// Replaces any connection registered earlier, because only one reference is kept.
		myConnection = conn;
	}

	/**
	 * unregister connection at message server
	 */
	public void unregisterConnection() {
		throw_if_not_initialized();
		myConnection = null;
	}

	/**
	 * Check for a registered connection
	 * @return number of registered connections
	 */
	 public int getConnectionCount() {
	 	throw_if_not_initialized();
	 	return (myConnection == null) ? 0 : 1;
	 }

	/**
	 * This method stops the threads, closes the streams and, if no connection
	 * is registered, closes the socket. 
	 */
	public void stop() {
		// Stopping the receiving thread first reports the termination to the connection's
		// exception listener. The socket is kept open while a connection is still registered, and
		// stream close errors are ignored so every later step still runs.
		throw_if_not_initialized();
		myReceivingThread.stopIt("Terminating Connection.");
		if (myPingThread != null)
			myPingThread.stopIt();
		try {
			myToServer.close();
		} catch (Exception ex) {
		}

		try {
			myFromServer.close();
		} catch (Exception ex) {
		}
		if (getConnectionCount() == 0) {
			try {
				mySocket.close();
			} catch (IOException ex) {
			}
		}
		// The log file is closed last so the verbose log line written by stopIt above still
		// reaches it.
		if (myLogToFile)
			myLogStream.close();
	}

	
	/**
	 * request method
	 * when 'waitForAnswer' is false the call of 'request' is returned 
	 * without waiting the result.
	 */
	protected Notification request(Notification notification,
	boolean waitForAnswer) throws IOException, InterruptedException {
		Notification retValue = null; 
		// A new container for each call gives each request its own queue ID, so replies to
		// concurrent requests are routed apart.
		NotificationContainer receiver = new NotificationContainer();
		// A request that does not wait goes into the temporary table instead. That container is
		// never popped; the receiving thread drops the matching reply and removes the entry.
		if (waitForAnswer) 
			register(receiver);
		else
			registerTemporaryQueue(receiver);
		// Message notifications are stamped with the socket's local port before sending.
		if (notification instanceof MessageNotification) {
			int lp = 0;
			lp = mySocket.getLocalPort();
			((MessageNotification)notification).setPort(lp);
		}
		try {
			notification.setClientSessionAddress(myID, receiver.getID());
			send(notification);
			// retValue is whatever pop returns, and callers treat null as an unknown answer. The
			// finally block removes the container whether the send succeeded, failed or was
			// interrupted, so a late reply finds no queue.
			if (waitForAnswer)
				retValue = receiver.pop(this.myTimeOut);
		} finally {
			if (waitForAnswer) 
				unregister(receiver);
		}
		return retValue;
	}


	/**
	 * Exceptions from the listener are logged rather than thrown, so a failing listener cannot
	 * kill the receiving thread or hide the send error being reported.
	 */
	private void notifyAllExceptionListeners(JMSException ex) {

		synchronized (myExceptionlistenerLockObj) {
			if (myConnection != null) {
				try {
					ExceptionListener el = myConnection.getExceptionListener();
					if (el != null)
						el.onException(ex);
				} catch (Exception e) {
					log("notifyAllExceptionListeners:" + e.toString());
				}
			}
		}
	}

	/**
	 * Called by the receiving thread for a message that arrived for a queue that is no longer
	 * registered. Without waiting, it sends the server the message ID, the consumer ID, whether
	 * the consumer is a queue receiver, and whether the consumer info type equals 2.
	 */
	private void resetSendOrder(MessageNotification not)
		throws JMSException, InterruptedException {
		
		throw_if_not_initialized();
		ResetAdminNotification command = new ResetAdminNotification(not.getMessage().getMessageID(),
			not.getMessageConsumerInfo().getConsumerID(),
			not.getMessageConsumerInfo().isQueueReceiver(),
			not.getMessageConsumerInfo().getType() == 2); 
			try {	 
				request(command, false);
			} catch (IOException ex) {
				throw new JMSException(ex.toString());
			}		
	}

	/**
	 * Sent without waiting when a client queue grows past myMaxClientQueueSize. The command
	 * matches the one in reactivateSessionConsumers, with the same session address and consumer
	 * ID, except for the first argument.
	 */
	private void retardSessionConsumers(MessageNotification not)
		throws JMSException, InterruptedException {

		throw_if_not_initialized();
		DeactivateAdminNotification command = new DeactivateAdminNotification(
										2, 
										not.getClientSessionAddress().toString(), 
										false, not.getMessageConsumerInfo().getConsumerID());
		try {
			request(command, false);
		} catch (IOException ex) {
			throw new JMSException(ex.toString());
		}
	}
	
	/**
	 * This class does not clear the queue's deactivated flag here; only the receiving thread sets
	 * that flag.
	 */
	public void reactivateSessionConsumers(MessageNotification not)
		throws JMSException, InterruptedException {
		
		throw_if_not_initialized();		
		DeactivateAdminNotification command = new DeactivateAdminNotification(
			3, 
			not.getClientSessionAddress().toString(), 
			false, not.getMessageConsumerInfo().getConsumerID());
		try {
			request(command, false);
		} catch (IOException ex) {
			throw new JMSException(ex.toString());
		}
	}

	

	public void throw_if_not_initialized() {
		if (!we_are_initialized) {
			throw new IllegalStateException("ClientNetworkHandler not initialized !");
		}		
	}
	
	/**
	 * Set the output stream for this ClientNetworkHandler which will be used
	 * by this ClientNetworkHandler to type debug information.
	 * @param out Log stream.
	 */
	private void setLogStream(OutputStream out) {
		// The stream is wrapped with the platform default charset, and log() flushes after every
		// line.
		myLogStream = new PrintWriter(new OutputStreamWriter(out));
	}

	/**
	 * Writes a log message into the log stream.
	 * @param s String for output to log stream.
	 */
	public void log(String s) {
		// Each line is prefixed with the current time in Date.toString form.
		myLogStream.println("[" + new Date() + "]" + s);
		myLogStream.flush();
	}

	/**
	 * Converts stack trace to string.
	 * @param ex Exception.
	 * @return Stack trace as string.
	 */
	public String getStackTraceAsString(Throwable ex) {
		// Captures the printed stack trace in memory; the receiving thread appends it to its
		// termination message for unexpected exceptions.
		ByteArrayOutputStream byteStream = null;
		PrintWriter printWriter = null;
		String stackTrace = null;
		byteStream = new ByteArrayOutputStream();
		printWriter = new PrintWriter(byteStream, true);
		ex.printStackTrace(printWriter);
		printWriter.flush();
		stackTrace = byteStream.toString();
		printWriter.close();
		return stackTrace;
	}


	/**
	 * Loops reading one notification at a time until stopIt sets m_stopMe. Every exception is
	 * routed to stopIt, so the first failure ends the loop.
	 */
	private class ReceivingThread extends Thread {
		private boolean m_stopMe = false;

		ReceivingThread() {
			super("ClientNetworkHandlerReceivingThread");
		}

		/**
		 * Called by the thread itself, by stop() and by the ping thread. Each call notifies the
		 * exception listener, so a listener can receive more than one termination notice.
		 */
		public void stopIt(String notificationText) {
			if (myVerbose) { 
				log(notificationText);
			}
			notifyAllExceptionListeners(new JMSException(notificationText));
			m_stopMe = true;
			interrupt();
		}

		public void run() {

			NotificationQueue notQueue = null;
			while (m_stopMe == false) {
				try {
					Notification not = Notification.getFromServer(myFromServer);
					// Server pings are answered right here and never reach a queue.
					if (not instanceof PingNotification){
						PingReplyNotification pingReply = new PingReplyNotification();
						send(pingReply);
						continue;
					}

					// The queue ID in the notification's session address selects the waiting
					// container or consumer queue.
					notQueue = (NotificationQueue)myNotificationQueues.get(not.getClientSessionAddress().getQueueID());
					if (notQueue != null) {
						notQueue.push(not);
						// Back-pressure: the push happens before the size check, so with a limit
						// of 100 the 101st queued message triggers it. The server is asked once to
						// deactivate that session's consumers, and the flag stops later messages
						// from repeating the request.
						if (not instanceof MessageNotification && notQueue.getQueueSize() > myMaxClientQueueSize &&
							!notQueue.isDeactivated()) {
							if (myVerbose) {
								log("WARNING: Queue <" + notQueue.getID() + "> reached size limit.\r\n" +
									"Consumers of client queue will temporarily be unregistered.");
							}
							retardSessionConsumers((MessageNotification)not);
							notQueue.setIsDeactivated(true);
						}
					}
					else {
						// A known temporary entry marks a fire-and-forget reply, which is dropped
						// without a message. Anything else is logged, and a stray message also
						// makes the server reset its send order for that consumer.
						if (!unregisterTemporaryQueue(not.getClientSessionAddress().getQueueID())) {
							log("WARNING: ClientNetworkHandler no notQueue for Notification "
								+ "id<" + not.getClientSessionAddress().getQueueID() + "> " + not.toString());
							if (not instanceof MessageNotification) {
								resetSendOrder((MessageNotification)not);
							}
						}
					}
				} catch (IOException ex) {
					stopIt("Terminating connection: Exception while receiving from server: " +
							ex.toString());
				} catch (InterruptedException ex) {
					stopIt("Terminating connection: ClientNetworkHandlerReceivingThread interrupted :"
							+ ex.toString());
				} catch (Throwable ex) {
					stopIt( "Terminating connection: Unexpected exception " + ex.toString() + " in class: " + 
								"Queue Size:" + (notQueue == null ? "-" : String.valueOf(notQueue.getQueueSize())) + "\n" +
								getStackTraceAsString(ex) );
				}
			}
		}
	}
	
	/**
	 * Pings through one container that stays registered for the thread's whole life. Each round
	 * waits up to myClientPingTimeout for the reply and then sleeps myClientPingInterval, so with
	 * the defaults a ping goes out every 5 to 10 seconds.
	 */
	private class PingThread extends Thread {

		private boolean m_stopMe = false;

		PingThread() {
			super("ClientNetworkHandlerPingThread");
		}

		public void stopIt() {
			m_stopMe = true;
			interrupt();
		}


		public void run() {
			PingNotification ping = new PingNotification();
			Notification reply = null;
			boolean socketLost = false;
			NotificationContainer receiver = new NotificationContainer();

			register(receiver);
			while (m_stopMe == false) {
				reply = null;
				try {
					ping.setClientSessionAddress(myID, receiver.getID());
					// Clearing drops any late reply from the previous round, so a stale
					// PingReplyNotification cannot satisfy this one.
					receiver.clear();
					send(ping);
					// A null reply, meaning a time-out, counts as a lost socket, as do an
					// IOException and a reply of another type. Interrupts come only from stopIt,
					// which has set m_stopMe already.
					reply = receiver.pop(myClientPingTimeout);
				} catch (InterruptedException ex) {
				} catch (IOException ex) {
					socketLost = true;
				}
				if (!(reply instanceof PingReplyNotification))
					socketLost = true;
				if (socketLost) {
					m_stopMe = true;
					continue;
				}
				try {
					sleep(myClientPingInterval);
				} catch (InterruptedException iex) {
				}
			}
			// Reached both after a lost socket and after stopIt, so stop() also leads to this
			// second termination notice.
			myReceivingThread.stopIt("Terminating connection: ping timeout, socket lost.");
		}
	}
}
