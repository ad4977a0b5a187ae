package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.SyncManThread;
import com.sap.sdb.syncMan.SyncManThreadManager;
import com.sap.sdb.syncMan.message.RowSendMessage;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.TableName;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import javax.jms.JMSException;

abstract class CaptureHandler extends SyncManThread {
  /**
      Are any threads waiting for m_msgToSendQueue?
   */
  private boolean m_isAnyoneWaitingForSpace = false;

  /**
      Is the capture handler thread waiting for m_msgToSendQueue?
   */
  private boolean m_isHandlerWaitingForMsg = false;

  /** Number of assignable capture tables. */
  private int m_numberOfCaptureTables = 0;

  /** Number of JMS messages sent. */
  private long m_msgSentCount = 0;

  /** Count of source row version entries created by the table handlers. */
  private long m_createdVersionCount = 0;

  /** Map with all assigned unit senders, by their unit IDs. */
  private HashMap m_unitSenderMap;

  /** Message senders enlisted in the current JMS transaction.
      Identical to m_unitSenderMap for BC, subset for TC. */
  private HashMap m_transSendMap;

  /** Assigned capture tables, by table names. */
  private HashMap m_captureTabMap;

  /** Messages filled by table handlers, ready to be sent by this thread. */
  private LinkedList m_msgToSendQueue;

  /** Capture tables waiting for table handling. */
  private LinkedList m_captureTableQueue;

  /** Exception thrown in table handler. */
  private Exception m_tableHandlerException = null;

  /** Prepapred statement cache. */
  private CapturePrepStmtCache m_prepStmtCache;

  /** Queue size above which table handlers wait for space. */
  private static final int MSG_TO_SEND_LIMIT = 100;

  /** Queue size at or below which waiting table handlers are notified. */
  private static final int MSG_TO_SEND_NOTIFY = 20;

  /** Create a capture handler instance.
      The table handlers are started.
   @param roleName      name of this thread: bc or tc
   @param maxTableHandlers  maximum number of capture table handlers
   @param unitnames     known unit names
   */
  CaptureHandler(String roleName, int maxTableHandlers, String[] unitnames) {
    super(roleName);

    m_unitSenderMap = new HashMap();
    m_transSendMap = new HashMap();
    m_captureTabMap = new HashMap();
    m_msgToSendQueue = new LinkedList();
    m_captureTableQueue = new LinkedList();
    m_prepStmtCache = new CapturePrepStmtCache(
        ConnectionPool.getSchema(), unitnames);

    // At least one table handler is always started. Each one blocks in getNextCaptureTable() until
    // tables are queued.
    if (maxTableHandlers < 1)
      maxTableHandlers = 1;
    for (int i = 0; i < maxTableHandlers; ++i) {
      CaptureTableHandler tableHandler = new CaptureTableHandler(this, unitnames); // handler gets quitted
      tableHandler.start();
    }
  }

  /** Should RowApply messages for units be sent as accumulated updates?
   */
  boolean accumulatedUpdWanted() {
    return false;
  }

  /** Add to the count of source row version entries created by table handlers. */
  synchronized void addCreatedVersionCount(long versionCount) {
    m_createdVersionCount += versionCount;
  }

  /** The table handler requests the sending of a message to the receiver side.
   @param msg       text message to be sent to replication queue
   @param unit      replication unit
   */
  void addReplicationMessage(CaptureUnit unit, RowSendMessage msg)
    throws JMSException
  {
    // if I am the messages sender:
    if (Thread.currentThread() == (Thread) this) {
      getUnitSender(unit).addDataMessage(msg);
      // counting sent messages
      if (m_msgSentCount < Long.MAX_VALUE)
        m_msgSentCount++;
    }
    // normal: request message sending from sender
    else {
      MessageToSend msgToSend =
        new MessageToSend(unit, msg);
      SyncManThread client;
      synchronized (m_msgToSendQueue) {
        // wait for message queue space
        while (  m_msgToSendQueue.size() > MSG_TO_SEND_LIMIT
	      || m_isAnyoneWaitingForSpace && m_msgToSendQueue.size() > MSG_TO_SEND_NOTIFY)
        {
          m_isAnyoneWaitingForSpace = true;
          client = (SyncManThread) Thread.currentThread();
          try {
            // Interrupts are ignored here because the loop re-checks the queue size and the table
            // handler error after every wake-up.
            client.waitSemaphore(m_msgToSendQueue, 0, "message queue space");
          }
          catch (InterruptedException ex) {}
          // abort requested?
          if (m_tableHandlerException != null)
            throw new JMSException("table handler error: "
                                       + m_tableHandlerException.toString());
        }

        m_msgToSendQueue.add(msgToSend);
        // The handler is notified only while it waits for a message, so producers do not wake it
        // when it is busy sending.
        if (m_isHandlerWaitingForMsg) {
          m_isHandlerWaitingForMsg = false;
          m_msgToSendQueue.notifyAll();
        }
      } // end-synchronized
    }
  }

  /** Check for an exception of a table handler during message ending and commit
      of the JMS transaction. */
  void checkTableHandleException() throws Exception {
    if (m_tableHandlerException != null)
      throw m_tableHandlerException;
  }

  /** Has the unit sender map not been removed?
   */
  boolean existsUnitSenderMap() {
    return (m_unitSenderMap != null);
  }

  /** Mark the end of the JMS transaction in all enlisted capture unit
      senders and commit the JMS transaction.
   @exception JMSException    JMS error - transaction not finished
   */
  void finishJMSTransaction() throws JMSException {
    CaptureUnitSender senderList[] = null;
    // Senders are copied under the lock and sent outside it. The transaction enlistment is cleared
    // even after the unit senders were removed, and the JMS session is committed in either case.
    synchronized(this) {
      if (m_unitSenderMap != null)
        senderList = (CaptureUnitSender[]) m_transSendMap.values().toArray(
	    new CaptureUnitSender[0]);
      m_transSendMap.clear();
    }

    if (senderList != null) {
      for (int i = 0; i < senderList.length; i++) {
        senderList[i].sendLastMessage();
      }
    }

    CaptureManager.commitJMSSession();
  }

  /** Get a capture table descriptor for an table to be processed.
      If the table has already a descriptor, the existing descriptor
      is returned.
      Otherwise, table meata data is gathered and stored in a new descriptor.
   @param con               database connection
   @param tabname           table name object
   @return instance of capture table descriptor
   @exception SQLException  SQL error
   */
  CaptureTable getCaptureTable(Connection con, TableName tabname)
    throws SQLException
  {
    CaptureTable captureTab = (CaptureTable) m_captureTabMap.get(tabname);
    if (captureTab == null) {
      // Shadow tables are built anew on every call and never cached. Only source tables are kept
      // in m_captureTabMap by name.
      if (this instanceof CaptureTransHandler)
        captureTab = new CaptureShadowTable(this, con, tabname);
      else {
        captureTab = new CaptureSourceTable(this, con, tabname);
        m_captureTabMap.put(tabname, captureTab);
      }
    }
    return captureTab;
  }

  /** Get the count of source row version entries created by the table handlers. */
  synchronized long getCreatedVersionCount() {
    return m_createdVersionCount;
  }

  /** Get the current transaction ID for a trans capture table handler.
   @return transaction ID, null for base capture
   */
  abstract String getCurrentTransID();

  /** Get the number of messages sent.
   @return message count
   */
  long getMsgSentCount() {
    return m_msgSentCount;
  }

  /** Get the next table to be processed by an assignable table handler.
      The method waits for the next entry in the capture table queue.
      The capture table queue was filled in method triggerAndWaitForTableHandlers().
   @return next capture table descriptor
   @exception InterruptedException  thread interrupted: terminate request
   */
  CaptureTable getNextCaptureTable() throws InterruptedException
  {
    CaptureTable table;
    synchronized(m_captureTableQueue) {
      // Idle table handlers wait here. Each queued table is taken by exactly one handler.
      while (m_captureTableQueue.size() <= 0)
        SyncManThread.performWait(m_captureTableQueue, 0, "table");

      table = (CaptureTable) m_captureTableQueue.removeFirst();
    }
    return table;
  }

  /** Get the prepared statement cache.
      @return prepared statement cache
   */
  CapturePrepStmtCache getPrepStmtCache() {
    return m_prepStmtCache;
  }

  /** Get the ID of the receiver of a trans capture.
   @return receiver ID, -1 by default
   */
  long getSingleRecieverID() {
    return -1L;
  }

  /** Get the number of unfinished tables.
   @return number of unfinished tables
   */
  int getUnfinishedTables() {
    return m_numberOfCaptureTables;
  }

  /** Get the message sender to the receiver
      of a replication unit accoding to the sending method configured.
      The sender is enlisted in the map of active senders
	  and the current JMS transaction.
   @param unit concerned replication unit
   @return message sender
   @exception JMSException    format error in message
   */
  private synchronized CaptureUnitSender getUnitSender(CaptureUnit unit)
    throws JMSException
  {
    CaptureUnitSender sender = null;
    Long keyUnitId = null;
    // Once removeAllUnitSenders() has set the map to null, every lookup fails with a JMSException
    // until a new map exists.
    if (m_unitSenderMap != null) {
      keyUnitId = new Long(unit.getUnitID());
      sender = (CaptureUnitSender) m_unitSenderMap.get(keyUnitId);
      if (sender == null) {
        sender = new CaptureUnitSender(unit);
        m_unitSenderMap.put(keyUnitId, sender);
      }
    }

    if (sender == null)
      throw new JMSException("sender of replication unit not available");

    // enlist sender in current JMS transaction
    m_transSendMap.put(keyUnitId, sender);

    return sender;
  }

  /** Remove all capture unit senders because of a JMS error in the
      database session. */
  synchronized void removeAllUnitSenders() {
    // Setting the map to null marks the senders as unavailable, and existsUnitSenderMap() reports
    // this.
    m_unitSenderMap = null;
    m_transSendMap.clear();
  }

  /** Reset the handler for a new capture cycle (BC) or a new
      capture transaction (TC).
      The table handler activation flags are reseted.
   */
  synchronized void reset() {
    // Lock order is this, then each queue. Queued tables and messages from an earlier cycle are
    // discarded.
    m_numberOfCaptureTables = 0;
    m_tableHandlerException = null;
    synchronized (m_captureTableQueue) {
      m_captureTableQueue.clear();
    }
    synchronized (m_msgToSendQueue) {
      m_msgToSendQueue.clear();
    }
  }

  /** Send the JMS messages filled by the table handlers.
      This is performed by the message sender thread.
      Through the communication valve, JMS messages to the replication queue
      and capture errors are allowed to be sent.
      Returns when all tables have been finished.
   @param con  capture connection
   @exception InterruptedException  thread interrupted: terminate request
   @exception JMSException          JMS exception
   @exception SQLException          SQL exception
   */
  private void sendMessagesAndFinishTables(Connection con)
    throws InterruptedException, JMSException, SQLException
  {
    Object obj;
    while (!super.isStopWanted()) {
      synchronized(m_msgToSendQueue) {
        while (m_msgToSendQueue.size() <= 0) {
          // The loop returns only when the queue is empty and every assigned table has reported
          // finished. Both are checked under the m_msgToSendQueue lock, so a finish report cannot
          // slip in between the two checks.
          if (m_numberOfCaptureTables <= 0) { // all tables finished ?
            return;
          }
          m_isHandlerWaitingForMsg = true;
          super.waitSemaphore(m_msgToSendQueue, 0,
	      "message (" + m_msgSentCount + " sent)");
          // Waking up because of a table handler error or a stop request ends sending with an
          // InterruptedException.
          if (m_tableHandlerException != null || super.isStopWanted())
            throw new InterruptedException();
          super.setCustomMsg(m_msgSentCount + " messages sent");
        }

        obj = m_msgToSendQueue.removeFirst();
	// Crossing down to MSG_TO_SEND_NOTIFY clears the waiting flag and wakes every producer blocked
	// in addReplicationMessage().
	if (m_msgToSendQueue.size() <= MSG_TO_SEND_NOTIFY) {
          m_isAnyoneWaitingForSpace = false;
	  m_msgToSendQueue.notifyAll();
	}
      }

      if (obj instanceof MessageToSend) {
        ((MessageToSend) obj).send();
        // counting sent messages
        if (m_msgSentCount < Long.MAX_VALUE) {
          m_msgSentCount++;
          // The status text is refreshed only every 100 messages.
          if (m_msgSentCount % 100 == 0)
            super.setCustomMsg(m_msgSentCount + " messages sent");
        }
      }
      else if (obj instanceof CaptureShadowTable) // capture shadow table, transaction completely replicated
        ((CaptureShadowTable) obj).deleteTransEntries(con,
	    ((CaptureTransHandler)this).getCurrentTransIDBytes());
    }

    // termination in sending messages
    throw new InterruptedException();
  }

  /** Set the number of assignable capture tables.
   @param tabCount    number of capture tables
   */
  void setNumberOfCaptureTables(int tabCount) {
    synchronized(m_msgToSendQueue) {
      // The count is set under the same lock that the sender uses to test it for completion.
      m_numberOfCaptureTables = tabCount;
    }
  }

  /** Signal an error occured in a table handler.
   @param ex          exception with an error message
   */
  void signalTableHandlerError(Exception ex) {
    synchronized (m_msgToSendQueue) {
      // Only the first error is kept. Later ones are dropped so that the original cause is
      // reported.
      if (m_tableHandlerException == null)
        m_tableHandlerException = ex;
      // wake up handler sending messages
      m_msgToSendQueue.notifyAll();
    }
    // After the sender is woken, all other threads are aborted with the same exception.
    super.setFinished();

    // notify the table handlers
    SyncManThreadManager.abortAllThreads(ex);
  }

  /** Signal the termination of a table handler.
      Decrements the unfinished table counter and notifies a waiting
      thread sending messages.
   @param captureTab        capture table descriptor
   */
  void signalTableHandlerFinished(CaptureTable captureTab) {
    synchronized(m_msgToSendQueue) {
      // A finished shadow table is queued behind the messages already queued for it, so its
      // transaction entries are deleted only after those messages have been sent.
      m_numberOfCaptureTables--;
      if (captureTab instanceof CaptureShadowTable)
        m_msgToSendQueue.add(captureTab);
      m_msgToSendQueue.notify();
    }
  }

  /** Assign tables to capture to the assignable table handler threads
      and wait for the message sending and the
      termination of all table handlers for all tables to be captured.
      At first, the capture table queue is filled by the assigning thread.
      The tables are then processed by the available table handlers.
      Function sendMessagesAndFinishTables() is called to send the
      messages filled by the table handlers.

      For trans capture, after synchronizing the emptied transaction
      shadow tables with the receiver,
      the shadow table entries are also deleted by sendMessagesAndFinishTables().

   @param con               capture connection
   @param tabIter           iterator of capture table names
   @exception  JMSException  JMS error
   @exception  SQLException  SQL error
   */
  void triggerAndWaitForTableHandlers(Connection con, Iterator tabIter)
    throws Exception
  {
    CaptureTable captureTab;
    TableName tabname;
    while (tabIter.hasNext()) {
      tabname = (TableName) tabIter.next();
      captureTab = this.getCaptureTable(con, tabname);
      synchronized (m_captureTableQueue) {
        // One handler is woken per queued table.
        m_captureTableQueue.add(captureTab);
        // notify one of the waiting handlers
        m_captureTableQueue.notify();
      }
    }

    // send filled queue entries and wait until all processing has finished
    this.sendMessagesAndFinishTables(con);
  }

  // MessageToSend ----------------------------------------------------[private]

  /** Inner class for output messages filled by table handlers
	and sent by this thread.
   */
  private class MessageToSend {
  	/** Unit of the message to send */
    private CaptureUnit m_unit;
  	/** Message to send */
    private RowSendMessage m_msg;

    /** Constructor.
        @param unit    capture unit for the message
	@param msg     message to send
	*/
    MessageToSend(CaptureUnit unit, RowSendMessage msg) {
      m_unit = unit;
      m_msg = msg;
    }

    /** Send the message through the capture unit sender. */
    void send() throws JMSException {
      // The sender is looked up at send time, so a message fails if the unit senders were removed
      // after it was queued.
      getUnitSender(m_unit).addDataMessage(m_msg);
    }
  }

}
