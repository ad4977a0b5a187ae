/*
 * Holds messages by ID in an access-ordered LinkedHashMap with a running byte total, evicting the
 * least recently used entries once the total passes the limit. On a miss, get falls back to
 * MessageTable.read and caches what it finds. Hit and miss counts feed printStatistics.
 */
package com.sap.sdb.msgServer.database;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.client.MessageImpl;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Recently stored or read messages, up to the configured size, so messages sent to several
 * consumers are read from the store once.
 */
public class MessageCache {

	private static MessageCache s_instance = null;

	private long myMaxBytes;
	private long myUsedBytes = 0;
	private long myHits = 0;
	private long myMisses = 0;
	/**
	 * With access order on, each get or put moves the entry to the end, so iteration starts at the
	 * least recently used one.
	 */
	private LinkedHashMap myMessages = new LinkedHashMap(100, 0.75f, true);

	private MessageCache(long sizeInKB) {
		myMaxBytes = sizeInKB * 1024;
	}

	public static synchronized void createInstance(long sizeInKB) {
		s_instance = new MessageCache(sizeInKB);
	}

	public static void put(MessageImpl msg) {
		MessageCache cache = s_instance;
		synchronized (cache) {
			// Because of this check, the message just put, last in order, is never evicted: once
			// every older entry is gone the total equals its own size, which fits. Example: with
			// limit 1024 and 900 used, putting 300 gives 1200; evicting a 250-byte eldest entry
			// leaves 950.
			if (msg.getBytesUsed() > cache.myMaxBytes)
				return;
			// A repeated ID replaces the entry without adding its bytes again.
			if (cache.myMessages.put(new Long(msg.getMessageID()), msg) == null)
				cache.myUsedBytes += msg.getBytesUsed();
			for (Iterator it = cache.myMessages.values().iterator(); cache.myUsedBytes > cache.myMaxBytes;) {
				cache.myUsedBytes -= ((MessageImpl) it.next()).getBytesUsed();
				it.remove();
			}
		}
	}

	public static void remove(long msgID) {
		MessageCache cache = s_instance;
		synchronized (cache) {
			MessageImpl msg = (MessageImpl) cache.myMessages.remove(new Long(msgID));
			if (msg != null)
				cache.myUsedBytes -= msg.getBytesUsed();
		}
	}

	/**
	 * @return the message from the cache or the store, null if it is not stored
	 */
	public static MessageImpl get(UserConnection connection, int store, long msgID) throws SQLException {
		MessageCache cache = s_instance;
		synchronized (cache) {
			MessageImpl msg = (MessageImpl) cache.myMessages.get(new Long(msgID));
			if (msg != null) {
				cache.myHits++;
				return msg;
			}
			cache.myMisses++;
		}
		// Read outside the lock so the store access does not block other cache users. Two threads
		// missing the same ID may both read it, and the second put just replaces the first.
		MessageImpl msg = MessageTable.read(connection, store, msgID);
		if (msg != null)
			put(msg);
		return msg;
	}

	public static String printStatistics() {
		MessageCache cache = s_instance;
		synchronized (cache) {
			return "    MessageCache:       " + cache.myMessages.size() + " messages, " + cache.myUsedBytes + "/"
					+ cache.myMaxBytes + " bytes, " + cache.myHits + " hits, " + cache.myMisses + " misses"
					+ Server.lineSep;
		}
	}
}
