package com.sap.sdb.minDB.dataAccess;

/**
 * An open transaction, identified by its transaction ID and its index in the
 * transaction list.
 */
class Transaction
{
	private int m_transListIndex;
	private long m_transID;
	private String m_threadName;
	private String m_username;

	/**
	 * This marks a transaction that has ended.
	 */
	static final long NIL_ID = -1;

	Transaction(long transID, int transListIndex, String username)
	{
		m_transID       	= transID;
		m_transListIndex	= transListIndex;
		m_username			= username;
		// The name of the thread that created the transaction is recorded.
		m_threadName  		= Thread.currentThread().getName();
	}

	synchronized long getID()
	{
		return m_transID;
	}

	synchronized int getIndex()
	{
		return m_transListIndex;
	}

	String getThreadName()
	{
		return m_threadName;
	}

	String getUsername()
	{
		return m_username;
	}

	/**
	 * Check whether the specified transID matches the transID currently associated
	 * with this transaction and the transaction is still valid.
	 *
	 * @see com.sap.sdb.minDB.dataAccess.Transaction#setEndOfTrans
	 */
	synchronized boolean matches(long transID)
	{
		// An ended transaction never matches, even when asked with NIL_ID.
		return (m_transID == transID) && (m_transID != NIL_ID);
	}

	/**
	 * Set the transaction to not any more valid.
	 *
	 * @see com.sap.sdb.minDB.dataAccess.TransList#removeTrans(int)
	 * @see com.sap.sdb.minDB.dataAccess.Transaction#matches(long)
	 */
	synchronized void setEndOfTrans()
	{
		m_transID		= NIL_ID;
		m_threadName	= null;
		m_username		= null;
		// This wakes every thread waiting on this transaction's monitor.
		notifyAll();
	}
}
