/*
 * Assigns each thread a fixed ID, counting up from 1 in the order threads first ask.
 */
package com.sap.sdb.webdav.util;

public class ThreadData {
	static private int nextSerialNum = 1;
	static private ThreadLocal serialNum =
		new ThreadLocal() {
		   // Locking keeps two threads' first calls from getting the same number.
		   protected synchronized Object initialValue() {
			return new Integer(nextSerialNum++);
		   }
	    };

	static public int getID() {
		return ((Integer)serialNum.get()).intValue();
	}

}
