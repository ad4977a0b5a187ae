/*
 * Generates message IDs from a clock anchored to the timestamp passed once to init(). Each ID
 * combines the current millisecond timestamp, a per-millisecond counter from 0 to 999, and a
 * random number below 1000 chosen when the class loads.
 */
package com.sap.sdb.msgServer.client;

import java.util.Random;

public class ClientOID {
	/**
	 * Fixed when the class loads and filling the last three decimal digits of every ID.
	 */
	private final static long myUnique = new Random(System.currentTimeMillis()).nextInt(1000);
	private static long my_Last_Timestamp = 0;
	private static long my_Sub_Timestamp = 0;	
	private static long myTimestamp = 0;
	private static long myInitialTimestamp = 0;
	private static long myFirstTimestamp = 0;
	private static boolean myInit = false;
	
	public static void init (long timestamp){
		if (myInit)
			throw new IllegalStateException("ClientOID already initalized.");
		// init
		myInit = true;
		myInitialTimestamp = timestamp;
		myFirstTimestamp = System.currentTimeMillis();
	}
	
	// initial timestamp plus the time elapsed since init
	private static long getTimeStamp (){
		return myInitialTimestamp + System.currentTimeMillis() - myFirstTimestamp;
	}
	
	public static boolean getInit (){
		return myInit;
	}
	
	public synchronized static long getNext (){
		if (!myInit)
			throw new IllegalStateException("ClientOID not initalized. Call init(...) first!");
		// generate next object identifier
		myTimestamp = getTimeStamp();
		// Once 1000 IDs share one millisecond, this loop spins until the clock moves on. Example:
		// timestamp 5, third ID in that millisecond, myUnique 42 gives high_id 5*1000+2 = 5002 and
		// a result of 5002042.
		while (myTimestamp == my_Last_Timestamp && my_Sub_Timestamp >= 999)
			myTimestamp = getTimeStamp();
		if ( myTimestamp == my_Last_Timestamp) {
			my_Sub_Timestamp += 1;
		}
		else
			my_Sub_Timestamp = 0;
		long high_id = myTimestamp * 1000 + my_Sub_Timestamp;
		my_Last_Timestamp = myTimestamp; 
		return (high_id * 1000) + myUnique;
	}
}
