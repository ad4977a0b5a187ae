/*
 * Holds the id, table id, master flag and destination name of one outbound unit, set once in the
 * constructor; CaptureUnitSender uses the flag to choose topic or queue and the name as
 * destination.
 */
package com.sap.sdb.syncMan.capture;

/**
 * Outbound replication unit of a captured table, as read by statement SELECT_UNITS.
 */
class CaptureUnit {
    private long m_unitID;
    private long m_tableID;
    private boolean m_isMaster;
    private String m_destName;

    CaptureUnit(long unitID, long tableID, boolean isMaster, String destName) {
        m_unitID = unitID;
        m_tableID = tableID;
        m_isMaster = isMaster;
        m_destName = destName;
    }

    long getUnitID() {
        return m_unitID;
    }

    long getTableID() {
        return m_tableID;
    }

    boolean isMaster() {
        return m_isMaster;
    }

    String getDestName() {
        return m_destName;
    }
}
