/*
 * Builds identifiers of a chosen byte length from random bytes, the local host address and the
 * current time. nextGUID wraps the raw bytes from nextGUIDBytes in a GUID of the same size.
 */
package com.sap.sdb.webdav.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public class GUIDGenerator {
    
    private int mySize; 
    private Random myRandom; 
    private byte[] myINetAddress;
    
    public GUIDGenerator(int size) {
        // Twelve bytes are taken by 4 address bytes and an 8-byte timestamp, so a size of 14 still
        // leaves 2 random bytes.
        if (size < 14)
            throw new RuntimeException("Size of GUID must be >= 14");
        this.mySize = size;
        myRandom = new Random(System.currentTimeMillis());
        
        try {
            // Only the first 4 address bytes are written later; the loopback fallback also has
            // exactly 4.
            myINetAddress = InetAddress.getLocalHost().getAddress();
        } catch (UnknownHostException e) {
            myINetAddress = new byte[] { 127, 0, 0, 1 };
        }
    }    
    
    public byte[] nextGUIDBytes() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(24);
        DataOutputStream out = new DataOutputStream( byteStream );
        try {
            // random bytes, followed by 4 address bytes and the 8 byte timestamp
            byte[] rand = new byte[mySize-12];
            myRandom.nextBytes(rand);
            // For size 16 this gives 4 random, 4 address and 8 time bytes, 16 in all, the length
            // GUID.setBytes requires.
            out.write(rand, 0, mySize-12);
            out.write(myINetAddress, 0, 4);
            out.writeLong(System.currentTimeMillis());
        } catch (IOException e) {
            throw new RuntimeException("Unable to generate the next GUID");
        }
        
        return byteStream.toByteArray();
    }
    
    public GUID nextGUID() {
        GUID guid = new GUID(mySize);
        guid.setBytes(nextGUIDBytes());
        return guid;
    }
}
