/*
 * Replicates committed transactions in sequence order. Each doWork pass reads the highest sequence
 * of the transaction list, bounded by m_maxTransID when one is given, and collects the IDs of the
 * transactions complete up to it. For each ID it lists the changed tables, lets the superclass's
 * table handlers capture them and waits, checks for a handler error, finishes the JMS transaction
 * and deletes the list entry in its own commit. Any exception rolls back both the database
 * connection and the JMS session. A pass that replicated something refreshes the last-capture
 * time; an empty pass either ends capture after the timeout or sleeps.
 */
package com.sap.sdb.syncMan.capture;

import com.sap.sdb.programmargs.Convert;
import com.sap.sdb.syncMan.SyncService;
import com.sap.sdb.syncMan.util.ConnectionPool;
import com.sap.sdb.syncMan.util.TableName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;

/**
 * Transaction capture: replicates the committed transactions of the transaction list one by one,
 * each as one JMS transaction, and then deletes their list entries. Polls once a second; ends
 * after the capture timeout (if any) without transactions.
 */
class CaptureTransHandler extends CaptureHandler {
    /**
     * Set only while one transaction is being replicated and reset to null in the finally block,
     * so getCurrentTransID returns null between passes.
     */
    private byte[] m_currTransID = null;
    private byte[] m_maxTransID;
    private long m_captureTimeoutMsec;
    /**
     * Starts at construction time, so the capture timeout also runs when no transaction was ever
     * captured.
     */
    private long m_lastCaptureMsec = System.currentTimeMillis();

    private static final int POLL_INTERVAL = 1000;  // milliseconds

    CaptureTransHandler(boolean accumulatedUpdates, int maxTableHandlers, long captureTimeoutMsec, byte[] maxTransID) {
        super("TransCapture", maxTableHandlers, null);
        m_maxTransID = maxTransID;
        m_captureTimeoutMsec = captureTimeoutMsec;
    }

    String getCurrentTransID() {
        return (m_currTransID == null) ? null : Convert.bytesToHexStr(m_currTransID);
    }

    byte[] getCurrentTransIDBytes() {
        return m_currTransID;
    }

    public void doWork() throws Exception {
        Connection con = ConnectionPool.getConnection();
        int transCount = 0;
        try {
            CapturePrepStmtCache prepStmtCache = super.getPrepStmtCache();
            // statement 6 or 11: highest sequence of the transaction list (up to the label)
            PreparedStatement pstmt;
            if (m_maxTransID != null) {
                pstmt = prepStmtCache.getPrepStmt(con, CapturePrepStmtCache.SELECT_MAX_SEQ_WITH_TRANS);
                pstmt.setBytes(1, m_maxTransID);
            } else {
                pstmt = prepStmtCache.getPrepStmt(con, CapturePrepStmtCache.SELECT_MAX_SEQ);
            }
            ResultSet result = pstmt.executeQuery();
            // An empty result gives 0, and statement 9 is then bound with 0.
            long maxSeq = result.next() ? result.getLong(1) : 0;
            result.close();
            // statement 9: transactions complete up to that sequence
            pstmt = prepStmtCache.getPrepStmt(con, CapturePrepStmtCache.SELECT_TRANS_IDS);
            // The same sequence is bound to both parameters of statement 9.
            pstmt.setLong(1, maxSeq);
            pstmt.setLong(2, maxSeq);
            result = pstmt.executeQuery();
            LinkedList transIDs = new LinkedList();
            while (result.next())
                transIDs.add(result.getBytes(1));
            result.close();
            // Commits the reads before the loop, so each transaction below is replicated and
            // committed on its own.
            con.commit();

            // A stop request is checked only between transactions; IDs not yet taken keep their
            // list entries, since only replicated ones are deleted.
            while (!transIDs.isEmpty() && !super.isStopWanted()) {
                m_currTransID = (byte[]) transIDs.removeFirst();
                super.reset();
                // statement 8: tables changed by the transaction
                pstmt = prepStmtCache.getPrepStmt(con, CapturePrepStmtCache.SELECT_TABLES);
                pstmt.setBytes(1, m_currTransID);
                result = pstmt.executeQuery();
                LinkedList tables = new LinkedList();
                while (result.next())
                    tables.add(new TableName(result.getString(1).trim(), result.getString(2).trim()));
                result.close();
                // The table count is set before the handlers are triggered, and handler errors are
                // checked before the JMS transaction is finished and the entry deleted.
                super.setNumberOfCaptureTables(tables.size());
                super.triggerAndWaitForTableHandlers(con, tables.iterator());
                super.checkTableHandleException();
                super.finishJMSTransaction();
                // statement 0: the transaction is replicated
                pstmt = prepStmtCache.getPrepStmt(con, CapturePrepStmtCache.DELETE_TRANS);
                pstmt.setBytes(1, m_currTransID);
                pstmt.executeUpdate();
                // Committing per transaction means a later failure rolls back only the transaction
                // in progress; earlier deletions stay.
                con.commit();
                transCount++;
            }
        } catch (Exception ex) {
            // Both the database and the JMS session are rolled back before rethrowing, so the
            // current transaction keeps its list entry.
            con.rollback();
            CaptureManager.rollbackJMSSession();
            throw ex;
        } finally {
            m_currTransID = null;
            ConnectionPool.freeConnection(con);
        }
        // transCount counts only transactions whose deletion was committed.
        if (transCount > 0) {
            m_lastCaptureMsec = System.currentTimeMillis();
            SyncService.keepAlive();
        } else if (m_captureTimeoutMsec > 0 && System.currentTimeMillis() - m_lastCaptureMsec >= m_captureTimeoutMsec) {
            // nothing to capture for the timeout: capture ends
            CaptureManager.signalCaptureHandlerFinished();
            super.setFinished();
        } else {
            // POLL_INTERVAL is in milliseconds, so 1000 / 1000 passes 1 to performSleep.
            super.performSleep(POLL_INTERVAL / 1000);
        }
    }
}
