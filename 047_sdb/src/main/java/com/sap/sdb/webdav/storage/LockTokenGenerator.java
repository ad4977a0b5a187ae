package com.sap.sdb.webdav.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

public class LockTokenGenerator {
    /**
     * Shared by all calls and created once when the class loads.
     */
    private static Random myRandom = null;
    static {
        myRandom = new SecureRandom();
    }

    /**
     * Generate a new lock token. The token is a globally unique identifier as defined in the WebDAV spec.
     * 
     * @return
     */
    public static String nextLockToken() {

        // get the local IP address
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(16);
        DataOutputStream out = new DataOutputStream(byteStream);
        byte[] iNetAddress;
        try {
            iNetAddress = InetAddress.getLocalHost().getAddress();
        }
        catch (UnknownHostException unknownHost) {
            // do some fake to avoid a problem in case something went wrong while determining the real
            // address
            iNetAddress = new byte[] {
                127,
                0,
                0,
                1
            };
        }
        try {
            // Only the first 4 address bytes are written, so an IPv6 address is cut short. The
            // token is always 16 bytes: 4 address, 8 time, 4 random.
            out.write(iNetAddress, 0, 4);

            // write the current time
            out.writeLong(System.currentTimeMillis());

            // finally add 4 bytes random, helps to avoid hash clishes
            byte[] rand = new byte[4];
            myRandom.nextBytes(rand);
            out.write(rand, 0, 4);
        }
        catch (IOException unbelievable) {
            // All writes go to an in-memory buffer, so this is not expected to happen.
            throw new RuntimeException("Unable to generate the next lock token");
        }

        // get a string representation
        StringBuffer sb = new StringBuffer(36);
        byte[] guid = byteStream.toByteArray();
        for (int i = 0; i < guid.length; i++) {
            // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 layout: 32 hex digits plus 4
            // dashes = 36 characters.
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                sb.append('-');
            }
            // make the guid-String
            int value = (int) guid[i] & 0xff;
            // Pads each byte to two digits, e.g. 0x0a becomes "0a", not "a".
            if (value < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(value));
        }

        return sb.toString();
    }

}
