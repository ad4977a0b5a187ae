/*
 * Coordinates one capture run, held in a single static instance, that reads change data through
 * pooled JDBC connections and sends it over JMS. Public entry points create the instance and,
 * except for row-version setup, open a JMS session: a topic session when the database holds a
 * master password, otherwise a queue session. They then start a capture handler, wait for it to
 * signal completion, copy its counters and tear everything down. Package-level helpers give
 * handlers senders, publishers and messages from the shared session and commit or roll it back.
 * Initial copies use non-transacted sessions, so commit and rollback do nothing for them.
 */
package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.SyncManThreadManager;
import com.sap.sdb.syncMan.message.SyncManMessage;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.DebugOutput;
import com.sap.sdb.syncMan.util.SQLBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class CaptureManager
{
	/**
	 * Set once under the class lock by destroyInstance, so a second concurrent destroy returns
	 * without closing the connections again.
	 */
	private boolean m_isShutdown       = false;
	/**
	 * When true, sessions are created non-transacted and commitJMSSession/rollbackJMSSession
	 * return without touching them.
	 */
	private boolean m_initialCopy      = true;
	/**
	 * When true, every sender and publisher created here gets NON_PERSISTENT delivery.
	 */
	private boolean m_sendTransient    = false;
	/**
	 * Decided by establishJMSConnection; selects the topic pair (master) or the queue pair
	 * (client) below.
	 */
	private boolean m_isMaster         = false;
	private boolean m_isVerboseMsg     = false;
	/**
	 * Guarded by m_captureWait; written by signalCaptureHandlerFinished and polled by
	 * waitUntilCaptured.
	 */
	private boolean m_isFinished       = false;
	/**
	 * Both counters are copied from the handler after waiting and stay 0 when no handler was
	 * created.
	 */
	private long    m_msgSentCount     = 0;
	private long    m_createdVersCnt   = 0;
	private Object  m_captureWait      = null;
	private InitialContext m_jndi      = null;
	private CaptureHandler m_captureHandler = null;

	/**
	 * Only one connection/session pair is ever opened, so the other pair stays null.
	 */
	private QueueConnection m_queueConnect = null;
	private TopicConnection m_topicConnect = null;
	private QueueSession    m_queueSession = null;
	private TopicSession    m_topicSession = null;

	private static CaptureManager s_captureManager = null;

	/**
	 * Caps each wait so the waiting thread re-checks the thread manager's error flag at least
	 * every 10 seconds.
	 */
	private static final int WAIT_TIMEOUT = 10000;  // milliseconds



	private static void checkInstance()
		throws IllegalStateException
	{
		if (s_captureManager == null)
			throw new IllegalStateException("CaptureManager singleton not created");
	}


	/**
	 * Commits the topic session, then the queue session; since only one is opened, at most one
	 * commit runs, and none before establishJMSConnection has run.
	 */
	static void commitJMSSession() throws JMSException
	{
		CaptureManager captureManager = getInstance();

		if (captureManager.m_initialCopy)
			return;

		if (captureManager.m_topicSession != null)
		{
			if (captureManager.m_isVerboseMsg)
				DebugOutput.println("CaptureManager: COMMIT TOPIC");
			captureManager.m_topicSession.commit();
		}
		if (captureManager.m_queueSession != null)
		{
			if (captureManager.m_isVerboseMsg)
				DebugOutput.println("CaptureManager: COMMIT QUEUE");
			captureManager.m_queueSession.commit();
		}
	}


	/**
	 * Holding the class lock makes the existence check and the assignment atomic, so two
	 * concurrent starts cannot both succeed.
	 */
	private static synchronized void createInstance(
			Properties jndiProperties, boolean initialCopy, boolean sendTransient)
		throws Exception
	{
		if (s_captureManager != null)
			throw new Exception("capture manager already working");

		try
		{
			s_captureManager = new CaptureManager(jndiProperties, initialCopy, sendTransient);
		}
		catch (Exception theException)
		{
			// Leaves the slot empty after a failed construction, e.g. a NamingException from
			// InitialContext, so a later start is not rejected as already working.
			s_captureManager = null;
			throw theException;
		}
	}


	/**
	 * Marks the instance under the lock, closes JMS outside it, then clears the slot; until then
	 * getInstance still returns the closing instance. A JMSException while closing is only
	 * printed, so the slot is still cleared.
	 */
	public static void destroyInstance()
	{
		CaptureManager captureManager = null;

		synchronized (CaptureManager.class)
		{
			captureManager = s_captureManager;
			if (captureManager == null)
				return;
			if (captureManager.m_isShutdown)
				return;
			captureManager.m_isShutdown = true;
		}

		try
		{
			captureManager.releaseOutstandingJMSConnection();
		}
		catch (JMSException theException)
		{
			DebugOutput.printException(theException);
		}

		synchronized (CaptureManager.class)
		{
			s_captureManager = null;
		}
	}


	/**
	 * Runs an initial copy synchronously and returns the handler's sent-message count. The thread
	 * manager and connection pool must exist before triggerInitialCopy, because
	 * establishJMSConnection takes a pooled connection.
	 */
	public static long doInitialClientCopy(
			Properties jndiProperties,
			String jdbcDriver,
			String databaseURL,
			String captureUser,
			String captureUserPassword,
			long singleReceiverID,
			String senderUnitName,
			boolean sendTransient,
			int maxTableHandlers)
		throws Exception
	{
		DebugOutput.setVerboseTraceback();
		long msgSentCount = 0;
		createInstance(jndiProperties, true, sendTransient);
		try
		{
			SyncManThreadManager.createInstance();
			ConnectionPool.createInstance(
				databaseURL, jdbcDriver, captureUser, captureUserPassword);
			try
			{
				String[] senderUnits = new String[] { senderUnitName };
				s_captureManager.triggerInitialCopy(singleReceiverID, senderUnits, maxTableHandlers);
				// Also destroys the capture instance, so the destroyInstance in the outer finally
				// returns at once.
				msgSentCount = CaptureManager.waitForTablesCaptured();
			}
			catch (Exception theException)
			{
				DebugOutput.printException(theException);
				throw theException;
			}
			finally
			{
				SyncManThreadManager.stopAllThreads();
				// A fatal error recorded by a worker thread is thrown from the finally and
				// replaces any exception from the try block.
				Exception fatalError = SyncManThreadManager.getFatalError();
				if (fatalError != null)
				{
					DebugOutput.printException(fatalError);
					throw fatalError;
				}
			}
		}
		finally
		{
			// Teardown runs on every path, including failures in the nested finally.
			CaptureManager.destroyInstance();
			SyncManThreadManager.destroyInstance();
			ConnectionPool.destroyInstance();
		}
		return msgSentCount;
	}


	private static synchronized CaptureManager getInstance()
	{
		CaptureManager.checkInstance();
		return s_captureManager;
	}


	/**
	 * Returns null when no queue session exists, i.e. in master mode or before a connection is
	 * established.
	 */
	static Message getJMSQueueMessage() throws JMSException
	{
		CaptureManager captureManager = getInstance();
		if (captureManager.m_queueSession == null)
			return null;

		Message msg = SyncManMessage.getQueueMessage(captureManager.m_queueSession);
		return msg;
	}


	/**
	 * Looks up the destination as "jms.queue." plus the name, e.g. "orders" becomes
	 * "jms.queue.orders". Any failure, including a lookup or cast error, is rethrown as a
	 * JMSException carrying only the original's text.
	 */
	static QueueSender getJMSQueueSender(String queueName) throws JMSException
	{
		try
		{
			CaptureManager captureManager = getInstance();
			if (captureManager.m_queueSession == null)
				return null;

			if (captureManager.m_isVerboseMsg)
				DebugOutput.println(
					"CaptureManager: CREATE QUEUE SENDER: jms.queue." + queueName);
			Queue myQueue =
				(Queue) captureManager.m_jndi.lookup("jms.queue." + queueName);
			QueueSender sender = captureManager.m_queueSession.createSender(myQueue);
			if (captureManager.m_sendTransient)
				sender.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

			return sender;
		}
		catch (Exception theException)
		{
			throw new JMSException(theException.toString());
		}
	}


	static Message getJMSTopicMessage() throws JMSException
	{
		CaptureManager captureManager = getInstance();
		if (captureManager.m_topicSession == null)
			return null;

		Message msg = SyncManMessage.getTopicMessage(captureManager.m_topicSession);
		return msg;
	}


	/**
	 * Same pattern as getJMSQueueSender, with the JNDI prefix "jms.topic." and the topic session.
	 */
	static TopicPublisher getJMSTopicPublisher(String topicName) throws JMSException
	{
		try
		{
			CaptureManager captureManager = getInstance();
			if (captureManager.m_topicSession == null)
				return null;

			if (captureManager.m_isVerboseMsg)
				DebugOutput.println(
					"CaptureManager: CREATE TOPIC PUBLISHER: jms.topic." + topicName);
			Topic myTopic = (Topic) captureManager.m_jndi.lookup("jms.topic." + topicName);
			TopicPublisher publisher =
				captureManager.m_topicSession.createPublisher(myTopic);
			if (captureManager.m_sendTransient)
				publisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			return publisher;
		}
		catch (Exception theException)
		{
			throw new JMSException(theException.toString());
		}
	}


	/**
	 * Runs a copy handler without any JMS connection and returns the number of row versions it
	 * created.
	 */
	public static long initRowVersions(
			String jdbcDriver, String databaseURL,
			String captureUser, String captureUserPassword,
			String senderUnitName, int maxTableHandlers)
		throws Exception
	{
		DebugOutput.setVerboseTraceback();
		DebugOutput.setVerboseCapture();
		long createdVersionCount = 0;

		if (s_captureManager != null)
		{
			throw new Exception("capture manager already working");
		}
		// The no-argument constructor builds no JNDI context, and establishJMSConnection is never
		// called on this path, so no JMS session is ever opened.
		s_captureManager = new CaptureManager();

		CaptureManager captureManager = getInstance();

		try
		{
			SyncManThreadManager.createInstance();
			ConnectionPool.createInstance(
				databaseURL, jdbcDriver, captureUser, captureUserPassword);
			try
			{
				String[] senderUnits = new String[] { senderUnitName };
				captureManager.m_captureHandler =
					new CaptureCopyHandler(senderUnits, maxTableHandlers);
				captureManager.m_captureHandler.start();
				captureManager.waitUntilCaptured();
				createdVersionCount = captureManager.m_createdVersCnt;
				CaptureManager.destroyInstance();
			}
			catch (Exception theException)
			{
				DebugOutput.printException(theException);
				throw theException;
			}
			finally
			{
				SyncManThreadManager.stopAllThreads();
				Exception fatalError = SyncManThreadManager.getFatalError();
				if (fatalError != null)
				{
					DebugOutput.printException(fatalError);
					throw fatalError;
				}
			}
		}
		finally
		{
			CaptureManager.destroyInstance();
			SyncManThreadManager.destroyInstance();
			ConnectionPool.destroyInstance();
		}

		return createdVersionCount;
	}


	/**
	 * Unlike the other helpers, reports false instead of throwing when no instance exists.
	 */
	static boolean isMaster()
	{
		boolean isMaster;
		if (s_captureManager == null)
			isMaster = false;
		else
			isMaster = s_captureManager.m_isMaster;
		return isMaster;
	}


	/**
	 * Mirrors commitJMSSession: skipped for initial copies and applied only to the session that
	 * exists.
	 */
	static void rollbackJMSSession() throws JMSException
	{
		CaptureManager captureManager = getInstance();

		if (captureManager.m_initialCopy)
			return;

		if (captureManager.m_topicSession != null)
		{
			if (captureManager.m_isVerboseMsg)
				DebugOutput.println("CaptureManager: ROLLBACK TOPIC");
			captureManager.m_topicSession.rollback();
		}
		if (captureManager.m_queueSession != null)
		{
			if (captureManager.m_isVerboseMsg)
				DebugOutput.println("CaptureManager: ROLLBACK QUEUE");
			captureManager.m_queueSession.rollback();
		}
	}


	/**
	 * The flag is set while holding the monitor, so a waiter that has not yet reached wait() still
	 * sees it in its loop test instead of missing the notify.
	 */
	static void signalCaptureHandlerFinished()
	{
		CaptureManager captureManager = getInstance();

		synchronized (captureManager.m_captureWait)
		{
			captureManager.m_isFinished = true;
			captureManager.m_captureWait.notify();
		}
	}


	/**
	 * Starts transacted capture and returns as soon as the handler thread runs. The connection
	 * pool must already exist, since this method uses it but does not create it.
	 */
	public static void startCaptureTransacted(
			Properties jndiProperties,
			boolean accumulatedUpdates,
			long captureTimeoutMsec,
			boolean sendTransient,
			int maxTableHandlers,
			String captureLabel)
		throws Exception
	{
		if (accumulatedUpdates)
			throw new Exception("option 'accumulated_updates' not yet implemented");

		createInstance(jndiProperties, false, sendTransient);
		s_captureManager.establishJMSConnection(null);

		byte[] maxTransId = null;
		// A null or empty label leaves maxTransId null, which the handler receives unchanged.
		if ((captureLabel != null)  &&  (captureLabel.length() > 0))
		{
			maxTransId = selectLabelTransID(captureLabel);
		}

		s_captureManager.m_captureHandler =
			new CaptureTransHandler(
				accumulatedUpdates, maxTableHandlers, captureTimeoutMsec, maxTransId);
		s_captureManager.m_captureHandler.start();
	}


	/**
	 * Returns the bytes of the first row's first column from statement 12, or null when the label
	 * has no row; the pooled connection is returned in every case.
	 */
	private static byte[] selectLabelTransID(String captureLabel)
		throws SQLException
	{
		Connection con = ConnectionPool.getConnection();
		try
		{
			byte[] labelTransID = null;
			CapturePrepStmtCache prepStmtCache =
				new CapturePrepStmtCache(ConnectionPool.getSchema(), null);
			// statement 12: select the transaction id of a capture label
			PreparedStatement pstmt =
				prepStmtCache.getPrepStmt(con, 12);

			pstmt.setString(1, captureLabel);
			ResultSet result = pstmt.executeQuery();
			if (result.next())
			{
				labelTransID = result.getBytes(1);
			}
			result.close();

			return labelTransID;
		}
		finally
		{
			ConnectionPool.freeConnection(con);
		}
	}


	/**
	 * "allunits", in any letter case, maps to -1; any other name must parse as a long, e.g. "42"
	 * gives 42 while "abc" throws.
	 */
	public static void startInitialClientCopy(
			Properties jndiProperties,
			String singleReceiverName,
			String[] senderUnits,
			boolean sendTransient,
			int maxTableHandlers)
		throws Exception
	{
		long singleReceiverID = -1L;
		if (! singleReceiverName.equalsIgnoreCase("allunits"))
		{
			try
			{
				singleReceiverID = Long.parseLong(singleReceiverName);
			}
			catch (NumberFormatException nfe)
			{
				throw new Exception(
					"invalid initial client: '" + singleReceiverName + "'");
			}
		}

		createInstance(jndiProperties, true, sendTransient);
		s_captureManager.triggerInitialCopy(singleReceiverID, senderUnits, maxTableHandlers);
	}


	/**
	 * Reads the counter before destroyInstance clears the singleton; call only after a start
	 * method has created the instance.
	 */
	public static long waitForTablesCaptured() throws InterruptedException
	{
		CaptureManager captureManager = getInstance();
		captureManager.waitUntilCaptured();
		long msgSentCount = captureManager.m_msgSentCount;
		CaptureManager.destroyInstance();
		return msgSentCount;
	}





	private CaptureManager()
	{
		m_initialCopy = true;
		m_sendTransient = true;
		m_captureWait = new Object();
		m_jndi = null;
	}


	/**
	 * Fails with NamingException when the JNDI context cannot be built from the given properties.
	 */
	private CaptureManager(
			Properties jndiProperties, boolean initialCopy, boolean sendTransient)
		throws NamingException
	{
		m_initialCopy = initialCopy;
		m_sendTransient = sendTransient;
		m_captureWait = new Object();
		m_jndi = new InitialContext(jndiProperties);
	}


	/**
	 * Queries a master password first; if none, a client password is required, and a client cannot
	 * run an initial copy. The JDBC connection is freed before any JMS work.
	 */
	private void establishJMSConnection(String[] senderUnits) throws Exception
	{
		m_isVerboseMsg = DebugOutput.isVerboseCaptureMsg();

		Connection con = ConnectionPool.getConnection();
		String masterClientPassword = null;
		try
		{
			CapturePrepStmtCache prepStmtCache =
				new CapturePrepStmtCache(ConnectionPool.getSchema(), senderUnits);
			masterClientPassword = selectMasterClientPassword(con, prepStmtCache, true);
			m_isMaster = (masterClientPassword != null);
			if (! m_isMaster)
			{
				masterClientPassword = selectMasterClientPassword(con, prepStmtCache, false);
				if (masterClientPassword == null)
					throw new Exception("capture handling: password not found");
				if (m_initialCopy)
					throw new Exception("initial copy not supported for clients");
			}
		}
		finally
		{
			ConnectionPool.freeConnection(con);
		}

		// Initial copies get non-transacted sessions; transacted capture needs explicit commit or
		// rollback through the static helpers.
		boolean isTransacted = (! m_initialCopy);
		// The stored password is transformed by SQLBuilder with a fixed key, and the JMS
		// connection is opened with an empty user name.
		masterClientPassword =
			SQLBuilder.makeMsgSvrPassword(
				masterClientPassword, "com.sap.sdb.syncMan.util.0CAFFE");

		if (m_isMaster)
		{
			if (m_isVerboseMsg)
				DebugOutput.println(
					"CaptureManager: CREATE TOPIC SESSION (transacted=" + isTransacted + ")");
			TopicConnectionFactory topicConnectFactory =
				(TopicConnectionFactory) m_jndi.lookup("jms.TopicConnectionFactory");
			m_topicConnect = topicConnectFactory.createTopicConnection("", masterClientPassword);
			m_topicSession =
				m_topicConnect.createTopicSession(isTransacted, Session.AUTO_ACKNOWLEDGE);
		}
		else
		{
			if (m_isVerboseMsg)
				DebugOutput.println(
					"CaptureManager: CREATE QUEUE SESSION (transacted=" + isTransacted + ")");
			QueueConnectionFactory queueConnectFactory =
				(QueueConnectionFactory) m_jndi.lookup("jms.QueueConnectionFactory");
			m_queueConnect = queueConnectFactory.createQueueConnection("", masterClientPassword);
			m_queueSession =
				m_queueConnect.createQueueSession(isTransacted, Session.AUTO_ACKNOWLEDGE);
		}
	}


	/**
	 * Handler senders are removed before the connections close; closing a JMS connection also
	 * closes its sessions.
	 */
	private void releaseOutstandingJMSConnection() throws JMSException
	{
		if (m_captureHandler != null)
		{
			m_captureHandler.removeAllUnitSenders();
		}

		if (m_queueConnect != null)
		{
			if (m_isVerboseMsg)
				DebugOutput.println("CaptureManager: CLOSE QUEUE SESSION");
			m_queueConnect.close();
		}
		if (m_topicConnect != null)
		{
			if (m_isVerboseMsg)
				DebugOutput.println("CaptureManager: CLOSE TOPIC SESSION");
			m_topicConnect.close();
		}
	}


	/**
	 * Runs statement 7 with the flag bound to the first parameter and returns column 1 of the
	 * first row, or null when no row matches.
	 */
	private String selectMasterClientPassword(
			Connection con, CapturePrepStmtCache prepStmtCache, boolean masterWanted)
		throws Exception
	{
		String passwd = null;
		// statement 7: select the master or client password
		PreparedStatement pstmt =
			prepStmtCache.getPrepStmt(con, 7);
		pstmt.setBoolean(1, masterWanted);
		ResultSet result = pstmt.executeQuery();
		if (result.next())
		{
			passwd = result.getString(1);
		}
		result.close();
		return passwd;
	}


	/**
	 * The JMS session must exist before the handler thread starts, because the handler obtains its
	 * senders and publishers from it.
	 */
	private void triggerInitialCopy(
			long singleReceiverID, String[] senderUnits, int maxTableHandlers)
		throws Exception
	{
		establishJMSConnection(senderUnits);
		m_captureHandler =
			new CaptureCopyHandler(singleReceiverID, senderUnits, maxTableHandlers);
		m_captureHandler.start();
	}


	/**
	 * The loop guards against spurious wakeups and also exits early when the thread manager
	 * reports an error, even if the handler never signalled. The counters are then read from the
	 * handler in either case.
	 */
	private void waitUntilCaptured() throws InterruptedException
	{
		synchronized (m_captureWait)
		{
			while (! m_isFinished)
			{
				m_captureWait.wait(WAIT_TIMEOUT);
				if (SyncManThreadManager.isErrorOccurred())
					break;
			}
		}

		if (m_captureHandler != null)
		{
			m_msgSentCount = m_captureHandler.getMsgSentCount();
			m_createdVersCnt = m_captureHandler.getCreatedVersionCount();
		}
	}

}
