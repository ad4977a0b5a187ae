package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.io.IOUtils;

import java.util.Arrays;

/**
 * A fixed-length byte identifier. The length is set at construction and never changes.
 */
public class GUID {
    private byte[] myGUID;
    
    public GUID(int size) {
        myGUID = new byte[size];
    }

    /**
    * Set the globally unique identifier.
    */
    public void setBytes( byte[] guid ) {

        // Only a byte array of exactly the constructed length is accepted.
        if ( guid.length != myGUID.length )
            throw new IndexOutOfBoundsException("Wrong length of GUID parameter in setGUID()");
        
        // Copies in, and getBytes copies out, so callers never share the internal array.
        System.arraycopy( guid, 0, myGUID, 0, guid.length );
    }

    /**
    * Get the globally unique identifier.
    */
    public byte[] getBytes() {

        byte[] returnGUID = new byte[myGUID.length];
        System.arraycopy( myGUID, 0, returnGUID, 0, myGUID.length );
        return returnGUID;
    }

    /**
    * Overwrites the <code>Object</code> equals method. To evaluate equality
    * the globally unique identifiers of the <code>GUID</code> objects are
    * compared.
    * @param o The object to compare.
    * @return <code>true</code> if they have the same GUID.
    */
    public boolean equals( Object o ) {
        if ( !(o instanceof GUID) )
            return false;

        // Equal when the lengths and all bytes match.
        return Arrays.equals( myGUID, ((GUID)o).myGUID );
    }

    public int hashCode() {
        return Arrays.hashCode( myGUID );
    }

    public String toString() {
        return IOUtils.toHexString( myGUID );
    }
}
