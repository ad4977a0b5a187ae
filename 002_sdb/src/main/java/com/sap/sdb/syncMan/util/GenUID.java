package com.sap.sdb.syncMan.util;

/**
 * Generates unique IDs: counts up from the time stamp (milliseconds) given to init.
 */
public class GenUID
{
	private static long s_next = 0;
	private static boolean s_init = false;

	public static synchronized void init(long timeStamp)
	{
		s_next = timeStamp;
		s_init = true;
	}

	public static synchronized boolean getInit()
	{
		return s_init;
	}

	public static synchronized long getNext()
	{
		return ++s_next;
	}
}
