/*
 * A set of five boolean flags that describe a session's kind, changed only through package-private
 * setters. setIsDBM clears every other flag. Each SQL-family setter sets the SQL and repository
 * flags and clears DBM, but leaves any flag it does not name unchanged. Because of this, SYSDBA
 * and replication can stay set together.
 */
package com.sap.sdb.tools.usermanagement;

/**
 * Class represents a session type.
 */

public class UM_SessionType {
    private boolean m_IsSQL;
    private boolean m_IsDBM;
    private boolean m_IsSYSDBA;
    private boolean m_IsReplication;
    private boolean m_IsRepository;

    public UM_SessionType() {
        super();
        m_IsSQL = false;
        m_IsDBM = false;
        m_IsSYSDBA = false;
        m_IsReplication = false;
        m_IsRepository = false;
    }

    /**
     * Clears all five flags, returning the object to its state just after construction.
     */
    void reset() {
        m_IsSQL = false;
        m_IsDBM = false;
        m_IsSYSDBA = false;
        m_IsReplication = false;
        m_IsRepository = false;
    }

    /**
     * Leaves the SYSDBA and replication flags as they were; for example, after setIsSYSDBA
     * followed by setIsSQL, isSYSDBA is still true.
     */
    void setIsSQL() {
        m_IsSQL = true;
        m_IsDBM = false;
        m_IsRepository = true;
    }

    /**
     * The only setter that clears every other flag, so a DBM session never also reports SQL,
     * SYSDBA, replication or repository.
     */
    void setIsDBM() {
        m_IsSQL = false;
        m_IsDBM = true;
        m_IsSYSDBA = false;
        m_IsReplication = false;
        m_IsRepository = false;
    }

    void setIsSYSDBA() {
        m_IsSQL = true;
        m_IsDBM = false;
        m_IsSYSDBA = true;
        m_IsRepository = true;
    }

    void setIsReplication() {
        m_IsSQL = true;
        m_IsDBM = false;
        m_IsReplication = true;
        m_IsRepository = true;
    }

    void setIsRepository() {
        m_IsSQL = true;
        m_IsDBM = false;
        m_IsRepository = true;
    }

    public boolean isSQL() {
        return m_IsSQL;
    }

    public boolean isDBM() {
        return m_IsDBM;
    }

    public boolean isSYSDBA() {
        return m_IsSYSDBA;
    }

    public boolean isReplication() {
        return m_IsReplication;
    }

    public boolean isRepository() {
        return m_IsRepository;
    }
}
