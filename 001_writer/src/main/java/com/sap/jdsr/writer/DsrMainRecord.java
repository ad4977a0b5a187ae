/*
 * Holds one accounting record of an activity (a start time, twelve integer timings and counters,
 * and four strings) and serializes it into a caller's byte buffer. Setters store each string
 * together with its default-charset bytes, and clear() resets all of them so one instance can be
 * reused. The constructor builds a per-instance hex prefix from the local IP address (or a random
 * number) and the record's hash code. setNewTransId combines that prefix with the clock and values
 * from DsrAdmin's shared static generator into a 32-character id. getData writes a 16-byte header,
 * then only nonzero numbers and non-null strings as tagged entries, and finally patches the total
 * length into the header.
 */
package com.sap.jdsr.writer;

import java.net.InetAddress;

public class DsrMainRecord extends DsrRecordAbstract implements DsrIMainRecordEx {

    // Contains Start Time of the Application Activity, i.e. the Time of the
    // Call to the DSR Module.
    // This is Milliseconds since January 1st, 1970
    private long  startTime = 0;                 // 8 Bytes

    /**
     * Like every int field below, this is serialized by getData only when nonzero, as a six-byte
     * tagged entry.
     */
    private int  service = 0;                  // 4 Bytes

    private int  actionType = 0;                // 4 Bytes

    // Time of the Accounting Activity in Milliseconds
    private int  cpuTime = 0;                  // 4 Bytes

    // Time of Queueing before Activity Startup in Milliseconds
    private int  queueTime = 0;                // 4 Bytes

    // Loadtime of the Activity in Milliseconds
    private int  loadTime = 0;                 // 4 Bytes

    // Generation Time of the Activity in Milliseconds
    private int  genTime = 0;                  // 4 Bytes

    // Net Wait Time of the Activity in Milliseconds
    private int  netTime = 0;                  // 4 Bytes

    // Wait Time of the Activity in Milliseconds
    private int  waitTime = 0;                 // 4 Bytes

    // Response Time of the Activity in Milliseconds
    private int  respTime = 0;                 // 4 Bytes

    // Maximum of memory used by the Activity
    private int  maxMem = 0;                   // 4 Bytes

    // Flag to describe, whether this Activity starts or Ends a LUW
    //      1 = Begin of LUW.
    //      2 = End of LUW.
    private int  luwInfo = 0;                  // 4 Bytes

    // DB Time of the Activity
    private int  dbTime = 0;                   // 4 Bytes

    /**
     * Each of these four strings is kept together with its byte form in the matching array field;
     * getData writes a string only when it is non-null.
     */
    private String transId = null;    // TransactionId
    private String action = null;     // Action
    private String userId = null;     // User Id
    private String addInfo = null;	// Additional Information

    // Intermediate Buffer to hold the ASCII-Representation of
    // the TransactionId
    private StringBuffer transIdStringBuffer = null;

    // Intermediate Byte-Array to hold the Bytes of the Strings.
    private byte[] transIdBytes = null;
    /**
     * Cached default-charset encodings, set by the string setters. getData recomputes one if it is
     * null while its string is set, and its length is what goes on the wire, which may exceed the
     * character count.
     */
    private byte[] actionBytes = null;
    private byte[] userIdBytes = null;
    private byte[] addInfoBytes = null;

    private static final int l1 = 16;

    // Constant TransactionIdPrefix
    private String guidPrefix;

    // ____________________________________________________________________________

    // Constructor
    DsrMainRecord() {
        InetAddress adr = null;
        byte[] ipAdr = null;
        int ipAddress = 0;
        int hashCode = 0;

        // Reused by every setNewTransId call; a capacity of 32 matches the id length it builds.
        transIdStringBuffer = new StringBuffer(32);

        // The instance's hash code becomes the second half of the id prefix, so records on the
        // same host get different prefixes whenever their hash codes differ.
        hashCode = this.hashCode();
        hashCode &= 0xFFFFFFFF;

        // Any failure to resolve the local host leaves adr null and falls through to the random
        // branch below.
        try {
            adr = InetAddress.getLocalHost();
        }
        catch (Exception e) {
            adr = null;
        }

        if (null == adr) {
            // If we do not get our local IP, we take random().
            ipAddress = DsrAdmin.randomSeed.nextInt();
            ipAddress &= 0xFFFFFFFF;
        }
        else {
            ipAdr = adr.getAddress();
            int j = 1;
            for (int i = 0; i < ipAdr.length; i++) {
                ipAddress += (int)ipAdr[i] * j;
                j = j * 256;
            }
            ipAddress &= 0xFFFFFFFF;
        }
        // Both parts are unpadded hex, so the prefix is 2 to 16 characters long. It is fixed for
        // the life of the instance, and clear() does not touch it.
        guidPrefix = new String(
            new StringBuffer().append(Integer.toHexString(ipAddress).toUpperCase()).
                               append(Integer.toHexString(hashCode).toUpperCase()).toString());
    }
    // ____________________________________________________________________________

    // empty all fields.
    public void clear() {
        // guidPrefix and transIdStringBuffer are kept; only record data is reset. After this,
        // isValid() is false until a start time and an action are set again.
        startTime = 0;
        service = 0;
        actionType = 0;
        cpuTime = 0;
        queueTime = 0;
        loadTime = 0;
        genTime = 0;
        netTime = 0;
        waitTime = 0;
        respTime = 0;
        maxMem = 0;
        luwInfo = 0;
        dbTime = 0;
        transId = null;
        action = null;
        userId = null;
        addInfo = null;
        transIdBytes = null;
        actionBytes = null;
        userIdBytes = null;
        addInfoBytes = null;
    }
    // ____________________________________________________________________________

    // true, if the record got at least Start Time and Action set,
    // so that we could expect to be able to generate some data.
    public boolean  isValid() {
    	// A start time of 0 counts as unset, so setStartTime(0) also makes the record invalid.
    	if (0 == startTime) {
    		return false;
    	}
    	if (null == action) {
    		return false;
    	}
        return true;
    }
    // ____________________________________________________________________________

    public long  getStartTime() {
        return startTime;
    }
    // ____________________________________________________________________________

    public void  setStartTime() {
        // Wall-clock milliseconds since the epoch; getData later splits this into seconds and a
        // millisecond remainder.
        startTime = System.currentTimeMillis();
    }
    // ____________________________________________________________________________

    public void  setStartTime(long s) {
        // Must be in epoch milliseconds like the no-argument variant, because getData divides it
        // by 1000.
        startTime = s;
    }
    // ____________________________________________________________________________

    public int  getService() {
        return service;
    }
    // ____________________________________________________________________________

    public void  setService(int srv) {
        service = srv;
    }
    // ____________________________________________________________________________

    public int  getActionType() {
        return actionType;
    }
    // ____________________________________________________________________________

    public void  setActionType(int acttiontype) {
        actionType = acttiontype;
    }
    // ____________________________________________________________________________

    public int  getCpuTime() {
        return cpuTime;
    }
    // ____________________________________________________________________________

    public void  setCpuTime(int cputime) {
        cpuTime = cputime;
    }
    // ____________________________________________________________________________

    public int  getQueueTime() {
        return queueTime;
    }
    // ____________________________________________________________________________

    public void  setQueueTime(int queuetime) {
        queueTime = queuetime;
    }
    // ____________________________________________________________________________

    public int  getLoadTime() {
        return loadTime;
    }
    // ____________________________________________________________________________

    public void  setLoadTime(int loadtime) {
        loadTime = loadtime;
    }
    // ____________________________________________________________________________

    public int  getGenTime() {
        return genTime;
    }
    // ____________________________________________________________________________

    public void  setGenTime(int gentime) {
        genTime = gentime;
    }
    // ____________________________________________________________________________

    public int  getNetTime() {
        return netTime;
    }
    // ____________________________________________________________________________

    public void  setNetTime(int nettime) {
        netTime = nettime;
    }
    // ____________________________________________________________________________

    public int  getWaitTime() {
        return waitTime;
    }
    // ____________________________________________________________________________

    public void  setWaitTime(int waittime) {
        waitTime = waittime;
    }
    // ____________________________________________________________________________

    public int  getRespTime() {
         return respTime;
    }
    // ____________________________________________________________________________

    public void  setRespTime(int resptime) {
        respTime = resptime;
    }
    // ____________________________________________________________________________

    public int  getMaxMem() {
        return maxMem;
    }
    // ____________________________________________________________________________

    public void  setMaxMem(int maxmem) {
        maxMem = maxmem;
    }
    // ____________________________________________________________________________

    public int  getDbTime() {
        return dbTime;
    }
    // ____________________________________________________________________________

    public void  setDbTime(int dbTime) {
        this.dbTime = dbTime;
    }
    // ____________________________________________________________________________

    public int  getLuwInfo() {
        return luwInfo;
    }
    // ____________________________________________________________________________

    public void  setLuwInfoStart() {
        // getData writes luwInfo only when nonzero, so a record whose LUW flag was never set
        // carries no LUW entry.
        this.luwInfo = 1;  // Begin of LUW
    }
    // ____________________________________________________________________________

    public void  setLuwInfoEnd() {
        this.luwInfo = 2;  // End of LUW
    }
    // ____________________________________________________________________________

    public String getTransId() {
        return transId;
    }
    // ____________________________________________________________________________

    public boolean  setTransId(String transid) {
    	// A null argument changes nothing and returns false; otherwise the string and its bytes
    	// are replaced together.
    	if (null == transid) {
    		return false;
    	}
        transId = transid;
        // getBytes() uses the platform default charset, so the same id can yield different bytes
        // on differently configured JVMs.
        transIdBytes = transid.getBytes();
        return true;
    }
    // ____________________________________________________________________________

    public boolean setTransId(DsrIPassport passport) {
    	// Returns false when there is no passport or the passport supplies no transaction id.
    	if (null == passport) {
    		return false;
    	}
    	transId = passport.getTransId();
    	if (null == transId) {
    		return false;
    	}
        transIdBytes = transId.getBytes();
        return true;
    }
    // ____________________________________________________________________________

    // Builds a new TransactionId of 32 characters from the prefix, the current
    // time and random values, padded with random digits.
    public void  setNewTransId() {
    	int i,j,l;

    	// Empties the reused buffer so the previous id does not remain in front of the new one.
    	if (0 < transIdStringBuffer.length()) {
    		transIdStringBuffer.delete(0,transIdStringBuffer.length());
    	}

    	transIdStringBuffer.append(guidPrefix);
    	// The int cast keeps only the low 32 bits of the millisecond clock, so this part is at
    	// most 8 hex characters.
    	transIdStringBuffer.append(
    		Integer.toHexString((int)(System.currentTimeMillis() & 0xFFFFFFFFFFFFFFFFL)).toUpperCase());
    	// A random int from DsrAdmin's shared generator adds up to 8 more hex characters.
    	transIdStringBuffer.append(Integer.toHexString(DsrAdmin.randomSeed.nextInt()).toUpperCase());
    	// The prefix (at most 16) plus time (8) plus random (8) is at most 32, so l is never
    	// negative. For example, a 14-character prefix, 8 time characters and 8 random characters
    	// give 30, so l = 2 digits are appended.
    	l = 32 - transIdStringBuffer.length();
    	if (0 != l) {
    		for (i = 0; i < l; i++) {
    			// Java's % keeps the dividend's sign, so nextInt() % 10 lies between -9 and 9; the
    			// sign flip below turns it into a digit from 0 to 9.
    			j = DsrAdmin.randomSeed.nextInt() % 10;
    			if (0 > j) {
    				j = j * -1;
    			}
    			transIdStringBuffer.append(j);
    		}
    	}
        // The string and its cached bytes are replaced together, so getData writes the new id.
        transId = transIdStringBuffer.toString();
        transIdBytes = transId.getBytes();
    }
    // ____________________________________________________________________________

    public String getAction() {
        return action;
    }
    // ____________________________________________________________________________

    public boolean  setAction(String act) {
    	// isValid() depends on a non-null action, so a rejected null here leaves the record
    	// invalid if no action was set before.
    	if (null == act) {
    		return false;
    	}
        action = act;
        actionBytes = act.getBytes();
        return true;
    }
    // ____________________________________________________________________________

    public String getUserId() {
        return userId;
    }
    // ____________________________________________________________________________

    public boolean  setUserId(String userid) {
    	if (null == userid) {
    		return false;
    	}
        userId = userid;
        userIdBytes = userid.getBytes();
        return true;
    }
    // ____________________________________________________________________________

    public String getAddInfo() {
        return addInfo;
    }
    // ____________________________________________________________________________

    public boolean  setAddInfo(String addinfo) {
    	if (null == addinfo) {
    		return false;
    	}
        addInfo = addinfo;
        addInfoBytes = addinfo.getBytes();
        return true;
    }
    // ____________________________________________________________________________

    // access to the record data.
    // returns number of bytes, or 0 on failure.
    protected int  getData(byte[] buf, int offset) {
    	// Precondition: buf must have room from offset on. The fixed part is at most 16 header +
    	// 14 start-time + 12*6 int bytes = 102, and each string adds 4 bytes plus its encoded
    	// length.
    	int pos = offset;

    	try {
            // The constant is written at offset, and the following 16 bytes form the header. Only
            // these four bytes and the length at offset+4 are written by this method; the rest of
            // the header keeps whatever the caller's buffer held.
            DsrAdmin.int2FourByte(123454321,buf,pos);
            pos = pos + 16;
            // Every entry starts with a tag byte and a second byte that is 0 before a four-byte
            // int, 1 before the eight-byte long and 2 before a two-byte length plus string bytes.
            // Start time becomes two entries: for startTime = 1234567 the long holds 1234 seconds
            // and the int holds 567 milliseconds.
            if (0 != startTime) {
                buf[pos] = 12;
                pos++;
                buf[pos] = 1;
                pos++;
                DsrAdmin.long2EightByte(startTime / 1000, buf, pos);
                pos = pos + 8;
                buf[pos] = 28;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte((int)(startTime % 1000), buf, pos);
                pos = pos + 4;
            }
            // Zero and unset are the same here: a field equal to 0 produces no entry at all, so
            // readers cannot tell the two apart.
            if (0 != service) {
                buf[pos] = 11;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(service,buf,pos);
                pos = pos + 4;
            }
            if (0 != actionType) {
                buf[pos] = 1;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(actionType,buf,pos);
                pos = pos + 4;
            }
            if (0 != cpuTime) {
                buf[pos] = 3;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(cpuTime,buf,pos);
                pos = pos + 4;
            }
            if (0 != queueTime) {
                buf[pos] = 9;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(queueTime,buf,pos);
                pos = pos + 4;
            }
            if (0 != loadTime) {
                buf[pos] = 5;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(loadTime,buf,pos);
                pos = pos + 4;
            }
            if (0 != genTime) {
                buf[pos] = 4;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(genTime,buf,pos);
                pos = pos + 4;
            }
            if (0 != netTime) {
                buf[pos] = 8;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(netTime,buf,pos);
                pos = pos + 4;
            }
            if (0 != waitTime) {
                buf[pos] = 15;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(waitTime,buf,pos);
                pos = pos + 4;
            }
            if (0 != respTime) {
                buf[pos] = 10;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(respTime,buf,pos);
                pos = pos + 4;
            }
            if (0 != maxMem) {
                buf[pos] = 7;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(maxMem,buf,pos);
                pos = pos + 4;
            }
            if (0 != luwInfo) {
                buf[pos] = 6;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(luwInfo,buf,pos);
                pos = pos + 4;
            }
            // write the dbTime into the buffer
            if (0 != dbTime) {
                buf[pos] = 31;
                pos++;
                buf[pos] = 0;
                pos++;
                DsrAdmin.int2FourByte(dbTime,buf,pos);
                pos = pos + 4;
            }

            // The cached bytes are recomputed if absent, so the length written always matches the
            // bytes copied right after it.
            if (null != transId) {
            	if (null == transIdBytes) {
            		transIdBytes = transId.getBytes();
            	}
                buf[pos] = 13;
                pos++;
                buf[pos] = 2;
                pos++;
                DsrAdmin.int2TwoByte(transIdBytes.length, buf, pos);
                pos = pos + 2;
                System.arraycopy(transIdBytes,0,buf,pos,transIdBytes.length);
                pos = pos + transIdBytes.length;
            }
            if (null != action) {
            	if (null == actionBytes) {
            		actionBytes = action.getBytes();
            	}
                // The action entry uses tag 0. Unlike the others, it is present in every record
                // that passes isValid().
                buf[pos] = 0;
                pos++;
                buf[pos] = 2;
                pos++;
                DsrAdmin.int2TwoByte(actionBytes.length, buf, pos);
                pos = pos + 2;
                System.arraycopy(actionBytes,0,buf,pos, actionBytes.length);
                pos = pos + actionBytes.length;
            }
            if (null != userId) {
            	if (null == userIdBytes) {
            		userIdBytes = userId.getBytes();
            	}
                buf[pos] = 14;
                pos++;
                buf[pos] = 2;
                pos++;
                DsrAdmin.int2TwoByte(userIdBytes.length, buf, pos);
                pos = pos + 2;
                System.arraycopy(userIdBytes,0,buf,pos, userIdBytes.length);
                pos = pos + userIdBytes.length;
            }
            if (null != addInfo) {
            	if (null == addInfoBytes) {
            		addInfoBytes = addInfo.getBytes();
            	}
                buf[pos] = 2;
                pos++;
                buf[pos] = 2;
                pos++;
                DsrAdmin.int2TwoByte(addInfoBytes.length, buf, pos);
                pos = pos + 2;
                System.arraycopy(addInfoBytes,0,buf,pos,addInfoBytes.length);
                pos = pos + addInfoBytes.length;
            }

            // total record length behind the eyecatcher
            DsrAdmin.int2TwoByte(pos - offset, buf, offset + 4);

    	}
    	catch (Exception e) {
    		// Any exception, for example an index beyond the end of a too-small buffer, yields 0.
    		// Bytes written before the failure stay in buf and the header length is not patched.
    		return 0;
    	}

        // This count equals the value just stored at offset+4, and it includes the 16-byte header.
        return (pos - offset);
    }
    // ____________________________________________________________________________

}
