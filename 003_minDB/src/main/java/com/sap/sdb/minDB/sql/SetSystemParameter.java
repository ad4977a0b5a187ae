/*
 * Parses an administrator statement that names a system cache and one of its properties, then
 * applies that setting to the cache on execution. parseSQL resolves the cache, checks the property
 * name and reads and scales any numeric value into shared fields. executeSQL then calls the
 * matching cache method, so it must run only after a successful parseSQL.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseCache;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;

class SetSystemParameter implements SQLStatement {

	/**
	 * Holds the parsed number already multiplied by the optional KB or MB unit.
	 */
	private long m_value = 0;
	private DatabaseCache m_cache = null;
	private String m_property = null;
	
	private static final String DEFAULT          = "DEFAULT";
	private static final String MAX_CACHE_SIZE   = "MAX_CACHE_SIZE";
	private static final String MAX_ENTRIES      = "MAX_ENTRIES";
	private static final String MAX_ENTRY_SIZE   = "MAX_ENTRY_SIZE";
	private static final String RESET_STATISTICS = "RESET";
	
	
	/* (non-Javadoc)
	 * @see com.sap.sdb.minDB.sql.SQLStatement#executeSQL(com.sap.sdb.minDB.sql.ConnectionHandle, com.sap.sdb.minDB.common.DatabaseRow)
	 */
	public int executeSQL(ConnectionHandle conHandle, DatabaseRow row) throws SQLException {
		if (m_property.equals(MAX_CACHE_SIZE))
			m_cache.setMaxCacheSize(m_value);
		
		else if (m_property.equals(MAX_ENTRIES))
			m_cache.setMaxEntries((int)m_value);
		
		else if (m_property.equals(MAX_ENTRY_SIZE))
			m_cache.setMaxEntrySize(m_value);
		
		else if (m_property.equals(RESET_STATISTICS))
			m_cache.resetStatistics();
		
		else if (m_property.equals(DEFAULT))
			m_cache.setDefaultSize();
		
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.minDB.sql.SQLStatement#parseSQL(com.sap.sdb.minDB.sql.PrepStmtHandler, com.sap.sdb.minDB.sql.CommandTokenizer)
	 */
	public int parseSQL(PrepStmtHandler stmtHandle, CommandTokenizer tokenizer) throws SQLException {
		stmtHandle.checkAdminPrivilege();
		
		// An optional DOMAIN prefix must be followed by a dot before SYSTEM.
		if (tokenizer.tokenEquals("DOMAIN"))
			tokenizer.checkDotSymbol();
		
		tokenizer.checkToken("SYSTEM");
		tokenizer.checkDotSymbol();
		String cacheName = tokenizer.getIdentifier("cacheName");
		m_property = tokenizer.getIdentifier("cacheProperty");
		m_cache = stmtHandle.getCatalog().getCache(cacheName);
		
		if (m_cache == null)
			throw ErrorMsg.newSQLException("Invalid identifier: " + cacheName, ErrorMsg.RC_UNKNOWN_OBJECT);
		
		// Only these three properties take "= number"; RESET must be followed by STATISTICS, and
		// DEFAULT takes nothing.
		if (m_property.equals(MAX_CACHE_SIZE) || m_property.equals(MAX_ENTRY_SIZE) || m_property.equals(MAX_ENTRIES)) {
			tokenizer.checkToken("=");
			m_value = tokenizer.getNumber();
			int multiplier = 1;
			
			if (tokenizer.tokenEquals("KB"))
				multiplier = 1024;
			else if (tokenizer.tokenEquals("MB"))
				multiplier = 1024*1024;
				
			// Dividing the limit by the multiplier before multiplying keeps m_value * multiplier
			// in range, so the int cast in executeSQL cannot wrap. For MAX_ENTRIES = 3 MB, the
			// limit is 2147483647 / 1048576 = 2047, so 3 passes and becomes 3145728, while 2048 MB
			// is rejected.
			long maxVal = m_property.equals(MAX_ENTRIES)? Integer.MAX_VALUE : Long.MAX_VALUE;
			if (m_value < 0 || m_value > maxVal / multiplier)
				throw ErrorMsg.invalidStmt("Invalid parameter: " + m_value);
			
			m_value *= multiplier;
		} else if (m_property.equals(RESET_STATISTICS))
			tokenizer.checkToken("STATISTICS");
		
		else if (!m_property.equals(DEFAULT))
			throw ErrorMsg.newSQLException("Invalid identifier: " + m_property, ErrorMsg.RC_UNKNOWN_OBJECT);
		
		// Any trailing tokens after the setting make the statement invalid.
		tokenizer.checkEndOfStatement();
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.minDB.sql.SQLStatement#resetTableRef(com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler)
	 */
	public void resetTableRef(DatabaseStmtHandler stmtHandle) {
		// No table reference
	}
}
