package com.sap.sdb.syncMan.capture;

import com.sap.sdb.syncMan.SyncManThread;
import com.sap.sdb.syncMan.util.ConnectionPool;

import java.sql.Connection;

/**
 * Assignable table handler: takes the next table of its capture handler, captures its entries
 * on an own connection and reports the table finished or the error.
 */
class CaptureTableHandler extends SyncManThread {
    private CaptureHandler m_captureHandler;
    private CapturePrepStmtCache m_prepStmtCache;

    CaptureTableHandler(CaptureHandler captureHandler, String[] unitnames) {
        super("CaptureTableHandler");
        m_captureHandler = captureHandler;
        m_prepStmtCache = new CapturePrepStmtCache(ConnectionPool.getSchema(), unitnames);
    }

    public void doWork() throws Exception {
        CaptureTable table = m_captureHandler.getNextCaptureTable();
        Connection con = ConnectionPool.getConnection();
        try {
            super.setCustomMsg(table.getBaseTableName().toString());
            table.captureEntries(con, m_prepStmtCache);
            con.commit();
            m_captureHandler.signalTableHandlerFinished(table);
        } catch (InterruptedException ex) {
            throw ex;
        } catch (Exception ex) {
            m_captureHandler.signalTableHandlerError(ex);
        } finally {
            super.resetCustomMsg();
            ConnectionPool.freeConnection(con);
        }
    }
}
