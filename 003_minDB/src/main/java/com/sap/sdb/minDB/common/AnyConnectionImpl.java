/*
 * Common base for driver connections: it creates plain statements itself, asks the owning driver
 * for prepared statements, and keeps track of every prepared statement it hands out.
 * createPreparedStmt registers each new statement in m_prepStmtMap and removePrepStmt unregisters
 * it. closePrepStatements clears the references of every registered statement and detaches the
 * driver; after that, getDriver throws and addPrepStmt refuses new statements.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public abstract class AnyConnectionImpl extends ConnectionDummy {

    // Abstract method

    public abstract void addAdditionalJDBCConnections(Properties info) throws SQLException;

    // Overwritten methods //

    public boolean supportsBatchUpdates() { return false; }
    
    public boolean isReadOnly() throws SQLException { return false; }

    protected AnyConnectionImpl(AnyDriverImpl driver, String url, String username) {
        m_driver       = driver;
        m_url          = url;
        m_username     = username;
        // Used as a set: the keys are the statements, and addPrepStmt stores null as every value.
        m_prepStmtMap  = new HashMap();
    }

    public void addPrepStmt(PreparedStatement prepStmt) throws SQLException {
        synchronized(m_prepStmtMap) {
            // Once closing has started, a new statement would be neither cleared nor removed, so
            // it is refused.
            if (m_isClosingPrepStmts) {
                throw ErrorMsg.invalidStmt("Connection is closed");
            }
            m_prepStmtMap.put(prepStmt, null);
        }
    }

    public void closePrepStatements() throws SQLException {
        synchronized(m_prepStmtMap) {
            if (m_isClosingPrepStmts) {
                return;
            }
            // The flag is set under the lock and makes any second call return at once. The loop
            // below then runs outside the lock; this works because addPrepStmt and removePrepStmt
            // no longer change the map once the flag is set.
            m_isClosingPrepStmts = true;
        }
        Iterator it = m_prepStmtMap.keySet().iterator();
        while (it.hasNext()) {
            // The cast requires every registered statement to be a PreparedStatementDummy.
            PreparedStatementDummy stmt = (PreparedStatementDummy)it.next();
            stmt.clearReferences();
        }
        m_prepStmtMap.clear();
        // Dropping the driver makes later getDriver calls, and therefore createPreparedStmt, fail
        // with "Client/server connection broken".
        m_driver = null;
    }

    public Statement createStatement() throws SQLException {
        return new StatementImpl(this);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        ResultSetDummy.checkType(resultSetType);
        ResultSetDummy.checkConcurrency(resultSetConcurrency);
        return new StatementImpl(this, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement createPreparedStmt(String sql,
                                                int resultSetType,
                                                int resultSetConcurrency) throws SQLException {
        PreparedStatement prepStmt = getDriver().newPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
        addPrepStmt(prepStmt);
        return prepStmt;
    }
            
    public AnyDriverImpl getDriver() throws SQLException {
        if (m_driver == null) {
            throw ErrorMsg.invalidStmt("Client/server connection broken");
        }
        return m_driver;
    }

    public String getUsername() { return m_username; }

    String getURL() { return m_url; }

    public void removePrepStmt(PreparedStatement prepStmt) {
        synchronized(m_prepStmtMap) {
            // While closing, the map is being iterated, so removals are ignored; this keeps the
            // loop in closePrepStatements undisturbed.
            if (!m_isClosingPrepStmts) {
                m_prepStmtMap.remove(prepStmt);
            }
        }
    }
    

    // DATA //

    private boolean m_isClosingPrepStmts  = false;     
    private AnyDriverImpl m_driver;
    
    private String        m_url;
    private String        m_username;
    private HashMap m_prepStmtMap;

}
