/*
 * Hands out slots for open transactions from a free list kept inside an int array, giving each new
 * transaction the next ID and a reusable index. getTransaction looks a transaction up by both
 * index and ID, and returns null when the slot is empty or its transaction no longer matches that
 * ID. removeTrans puts the index back at the head of the free list for the next newTrans.
 */
package com.sap.sdb.minDB.dataAccess;

/**
 * Class managing all open transactions and providing access to the
 * corresponding class Transaction when passed the respective ID.
 */
class TransList
{
	private long m_newTransID;
	private Transaction[] m_transList;
	private int[] m_freeList;
	private int m_firstFree;
	private Object m_endTransLockObj = new Object();

	private static final int LIST_SIZE = 100;
	
	static final int NIL_TRANS_LIST_INDEX = -1;



	TransList()
	{
		m_newTransID				= 1;
		m_transList					= new Transaction[LIST_SIZE];
		m_freeList					= new int[LIST_SIZE];
		m_firstFree       			= 0;
		// Each slot points to the next one and the last slot to NIL, so slots are first handed out
		// as 0, 1, 2 and so on.
		for(int i=0; i < LIST_SIZE-1; i++) 
			m_freeList[i]	= i+1;
		m_freeList[LIST_SIZE-1]		= NIL_TRANS_LIST_INDEX;
	}

	Object getEndTransLockObject()
	{
		return m_endTransLockObj;
	}

	synchronized long getLastTransID()
	{
		return m_newTransID;
	}

	synchronized Transaction getTransaction(int transListIndex,
											long transID)
	{
		Transaction trans = m_transList[transListIndex];
		return ((trans!=null) && trans.matches(transID)) ? trans : null;
	}

	synchronized Transaction newTrans(String userName)
	{
		// The ID is raised before use, so the first transaction after construction gets ID 2.
		m_newTransID++;
		if (m_firstFree < 0)
		{
			// no free slot left: grow both lists by LIST_SIZE
			int newfreeListLen = m_freeList.length + LIST_SIZE;
			int[] newFreeList = new int[newfreeListLen];
			Transaction[] newTransList = new Transaction[newfreeListLen];
			System.arraycopy(m_transList, 0, newTransList, 0, m_transList.length);
			System.arraycopy(m_freeList, 0, newFreeList, 0, m_freeList.length);
			// With 100 slots all in use, the new arrays hold 200, and the free slots 100 to 199
			// are chained with 100 first.
			m_firstFree = m_freeList.length;
			for (int i=m_freeList.length; i<newFreeList.length - 1; i++)
				newFreeList[i] = i + 1;
			newFreeList[newFreeList.length - 1] = NIL_TRANS_LIST_INDEX;
			m_transList = newTransList;
			m_freeList = newFreeList;
		}
		int newElemIdx = m_firstFree;
		// Pop the head of the free list; setting the taken slot to NIL takes it off the chain.
		m_firstFree = m_freeList[newElemIdx];
		m_freeList[newElemIdx] = NIL_TRANS_LIST_INDEX;
		m_transList[newElemIdx] = new Transaction(m_newTransID,
												  newElemIdx, userName);
		return m_transList[newElemIdx];
	}

	// take over the given transaction ID if it is newer than the current one
	synchronized void refreshTransID(long transID)
	{
		if (transID > m_newTransID)
			m_newTransID = transID;
	}

	synchronized void removeTrans(int transListIndex)
	{
		m_transList[transListIndex] = null;
		// The freed slot becomes the new head, so the next newTrans reuses it first.
		m_freeList[transListIndex] = m_firstFree;
		m_firstFree = transListIndex;
	}

	synchronized void setInitialTransID(long transID)
	{
		m_newTransID = transID;
	}
}
