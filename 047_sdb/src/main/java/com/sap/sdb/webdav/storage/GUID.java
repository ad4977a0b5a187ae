/*
 * Holds an identifier as a byte array of fixed length, compared, hashed and printed as hex by its
 * content.
 */
package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.io.IOUtils;

import java.util.Arrays;

public class GUID {
    
    private byte[] myGUID;
    
    public GUID(int size) {
        myGUID = new byte[size];
    }
    
    /**
     * Accepts only an array of exactly the constructor's size and copies it, so later changes to
     * the caller's array leave this GUID unchanged.
     */
    public void setBytes(byte[] guid) {
        if (guid.length != myGUID.length)
            throw new IndexOutOfBoundsException("Wrong length of GUID parameter in setGUID()");
        System.arraycopy(guid, 0, myGUID, 0, guid.length);
    }
    
    public byte[] getBytes() {
        // Hands out a copy so callers cannot change the stored bytes.
        byte[] returnGUID = new byte[myGUID.length];
        System.arraycopy(myGUID, 0, returnGUID, 0, myGUID.length);
        return returnGUID;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof GUID))
            return false;
        return Arrays.equals(myGUID, ((GUID)obj).myGUID);
    }


    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return Arrays.hashCode(myGUID);
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return IOUtils.toHexString(myGUID);
    }
}
