package com.sap.sdb.tools.usermanagement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Random;

/**
 * A 24-byte identifier compared and printed by content; instances copy the bytes in and out.
 */
public class UM_GUID
{
    // fields
    private static int              GUID_LENGTH     = 24;
    public static UM_GUID           NULL_GUID       = new UM_GUID();
    private static GUIDGenerator    m_GUIDGenerator = new GUIDGenerator();
    
    private byte[]  myGUID;

    /**
     * Field initializers run in textual order, so NULL_GUID already exists when this block runs.
     */
    static
    {
        Arrays.fill(NULL_GUID.myGUID, (byte) 0);
    }
    
    /* ---------------------
     * methods
     * --------------------- */
    
    /**
     * 
     * Returns a new GUID
     * 
     * @param   none
     * @return  new GUID for objects and users etc.
     * 
     */
    public static UM_GUID getNew()
    	throws UM_Exception
    {
        return m_GUIDGenerator.nextGUID();
    }

    /**
     * 
     * Default constructor of the GUID class
     * 
     * @param   none
     * @return  none
     * 
     */
    public UM_GUID()
    {
        // A new instance starts with all bytes zero, equal to NULL_GUID.
        this.myGUID = new byte[UM_GUID.GUID_LENGTH];
    }
    
    /**
     * 
     * Constructor of the GUID class, sets myGUID to the given value
     * 
     * @param byte [] = value of myGUID
     * @return none
     * 
     */
    public UM_GUID(byte[] guid)
    {
        this();
        // Copies the bytes, so later changes to the caller's array do not affect this GUID;
        // lengths other than 24 throw.
        this.setBytes(guid);
    }
    
    /**
     * 
     * Initializes the instance with a NULL_GUID
     * 
     * @param none
     * @return none
     * 
     */
    public void init()
    {
        System.arraycopy(NULL_GUID.myGUID, 0, this.myGUID, 0, GUID_LENGTH);
    }
    
    /**
     * 
     * Sets the binary / byte array value of this GUID instance
     * 
     * @param guid = the byte array of the GUID
     * @return none
     * 
     */
    public void setBytes(final byte[] guid)
    {
        // A null array throws NullPointerException here.
        if (guid.length != GUID_LENGTH)
        {
            throw new IndexOutOfBoundsException("Wrong length of GUID parameter in setGUID()");
        }
        else
        {
            System.arraycopy(guid, 0, this.myGUID, 0, GUID_LENGTH);
        }
    }
    
    /**
     * 
     * Returns the binary / byte array value of this GUID instance
     * 
     * @param none
     * @return the byte array of the GUID
     * 
     */
    public byte[] getBytes()
    {
        // Returns a copy so callers cannot alter this GUID's bytes.
        byte returnGUID[] = new byte[GUID_LENGTH];
        
        System.arraycopy(this.myGUID, 0, returnGUID, 0, GUID_LENGTH);
        return returnGUID;
    }
    
    /**
     * 
     * Returns the equality of an object
     * 
     * @param Object = the compare object
     * @return true, if object is equal with this GUID
     * 
     */
    @Override
    public boolean equals(Object obj)
    {
        // null or no UM_GUID object, return false
        if (obj == null || obj.getClass() != UM_GUID.class)
            return false;
        
        // The getClass check above means a subclass instance never equals a UM_GUID.
        return Arrays.equals(this.myGUID, ((UM_GUID)obj).myGUID);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(this.myGUID);
    }

    /**
     * 
     * Checks the equality 
     * 
     * @param UM_GUID = first guid
     * @param UM_GUID = second guid
     * @return true, if GUIDs are equal
     * 
     */
    public static boolean checkEquality(UM_GUID id1, UM_GUID id2)
    {
        // Two nulls count as equal; one null and one non-null do not.
        if (id1 != null && id2 != null)
        {
            // guid1 and guid2 are not null, check the equality of the GUID's
            if (!id1.equals(id2))
                return false;
        }
        else if ((id1 == null && id2 != null) || (id1 != null && id2 == null))
            // guid1 or guid2 are null, return false;
            return false;
            
        return true;
    }
    
    /**
     * 
     * The string representation of the guid (hex digits)
     * 
     * @param none
     * @return string representation of GUID
     * 
     */
    @Override
    public String toString()
    {
        StringBuffer        sb = new StringBuffer();
        
        for (int j = 0; j < this.myGUID.length; ++j)
        {
            // Masking maps the signed byte to 0..255, e.g. -1 becomes 255 ("ff").
            int b = this.myGUID[j] & 0xFF;
            
            // Pads to two digits, e.g. 0x0A gives "0a", so the result is always 48 hex characters.
            if (b < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        
        return sb.toString();
    }
    
    /**
     * 
     * Creates a clone of this GUID
     * 
     * @param none
     * @return a clone of this GUID
     * 
     */
    public UM_GUID cloneId()
    {
        return new UM_GUID(this.myGUID);
    }
    
    
	/**
	 * The class GUIDGenerator can generate instances of GUID.
	 * The GUID's are based on
	 * - ip address:	4 bytes
	 * - unix time:		8 bytes (current time in milliseconds)
	 * - randomizer:	12 bytes (based on a random number) 
	 */
	private static class GUIDGenerator
	{
		// fields
	    private Random  myRandom;

		/* ---------------------
	     * methods
	     * --------------------- */
	    
	    /**
	     * 
	     * Default constructor of the GUIDGenerator class, initializes the instance
	     * 
	     * @param none
	     * @return none
	     * 
	     */
	    public GUIDGenerator()
	    {	    	
	        // Seeded with the clock, so generators created in the same millisecond produce the
	        // same random bytes.
	        this.myRandom = new Random(System.currentTimeMillis());
	    }

	    /**
	     * 
	     * Returns the next GUID
	     * 
	     * @param	none
	     * @return	the next guid
	     * 
	     */
	    public UM_GUID nextGUID()
	    	throws UM_Exception
	    {
	        // 4 address bytes + 8 time bytes + 12 random bytes = 24, matching GUID_LENGTH.
	        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream(24);
	        final DataOutputStream      out = new DataOutputStream(byteStream);
	        byte[]                      iNetAddress;

	        try
	        {
	            iNetAddress = InetAddress.getLocalHost().getAddress();
	        }
	        catch(final UnknownHostException uhe)
	        {
	            // Falls back to the loopback address when the local host cannot be resolved.
	            iNetAddress = new byte[] {127, 0, 0, 1};
	        }
			
			try
			{
				// Only the first 4 bytes are written, so an IPv6 address contributes its leading 4
				// bytes only.
				out.write(iNetAddress, 0, 4);
				out.writeLong(System.currentTimeMillis());

				final byte[]	rand = new byte[12];
				
				this.myRandom.nextBytes(rand);
		        out.write(rand, 0, 12);
			}
			catch (final Exception ex)
			{
			    // Any other exception becomes ERR_UM_INTERNAL_ERROR, without the original attached
			    // as cause.
			    if (ex.getClass() != UM_Exception.class)
			    {
			        UM_Exception umException = new UM_Exception(UM_Exception.ERR_UM_INTERNAL_ERROR); 
					throw umException;
			    }
			    throw (UM_Exception) ex;
			}
			UM_GUID guid = new UM_GUID();
			// setBytes throws if the stream did not produce exactly 24 bytes.
			guid.setBytes(byteStream.toByteArray());
			return guid;
	    }
	}
}
