package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;
import java.sql.Types;

public abstract class ColumnType
{
    /** A NULL column type. */ 
    public static final byte IS_NULL    = 0;

    /** A binary value. */ 
    public static final byte IS_BINARY  = 1;

    /** A string value. */ 
    public static final byte IS_CHAR    = 2;

    /** A floating point value. */ 
    public static final byte IS_DOUBLE  = 3;

    /** A fixed precision value. */ 
    public static final byte IS_NUMERIC = 4;

    /** A serializable object. */ 
    public static final byte IS_OBJECT  = 5;
    
    /** A character large object. */ 
    public static final byte IS_CLOB = 6;
    
    /** A binary large object. */ 
    public static final byte IS_BLOB = 7;

    /** The precision for DOUBLE values. */
    public static final int DOUBLE_PRECISION =  17;

    /** The precision for NUMERIC values. */
    public static final int NUMERIC_PRECISION =  18;
    
    /** The length of short binary large values. */
    public static final int SHORT_BLOB_LIMIT =  255;
    
    /** Compare two byte arrays for equality.
    	Byte arrays are compared byte by byte, and then by length.
    	@param b1 Byte array
    	@param b2 Byte array
    	@return Zero if the arrays are equal, 1 if the first argument
    		is 'bigger' than the second, -1 otherwise.
     */
    public static int compareByteArray(byte[] b1, byte[] b2)
    {
    	int len = b1.length < b2.length ? b1.length : b2.length;
        for (int i = 0; i < len; i++)
            if (b1[i] != b2[i])
            	{
            	int v1 = b1[i];
            	int v2 = b2[i];
            	// map the negative byte values (-128..-1) above
            	// all non-negative ones
            	if (v1 < 0) v1 = 256 + v1;
            	if (v2 < 0) v2 = 256 + v2;
                return v1 < v2 ? -1 : 1;
            	}
        return b1.length == b2.length ? 0 : b1.length < b2.length ? -1 : 1;
    }
    
    /** Compare two serializable objects for equality.
		If both objects are byte arrays, they are compared using
		compareByteArray. In all other cases, it is 
		checked if they are both of the same type, and that they implement
		the interface 'Comparable'.
		Otherwise, a conversion error is thrown.
		Note that this comparison is not NULL-safe.
    	@param o1 An object - must not be null.
    	@param o2 An object - must not be null.
		@return The result of the comparison.
			If the Object types can not be compared, an exception is thrown.
    */
    public static int compareObject(Object o1, Object o2)
    throws SQLException
	{
	if (o1 instanceof byte[] && o2 instanceof byte[])
		return compareByteArray((byte[])o1, (byte[])o2);
	if (o1 instanceof Comparable && o1.getClass().equals(o2.getClass()))
		return ((Comparable)o1).compareTo(o2);
	throw ErrorMsg.conversionError("Object not comparable");
	}
	
	/** Get precision for given column type.
	 	@param type Column type
		@return If &gt; 0, maximum length of a column, in characters. If == 0, column
			does not store values (NULL column). If -1, precision is unspecified (OBJECT).
   	*/
   	public static int getPrecision(byte type)
	{
	switch (type)
		{
		case IS_NULL : return 0;
		case IS_BINARY : return Integer.MAX_VALUE;
		case IS_CHAR : return Short.MAX_VALUE;
		case IS_DOUBLE : return DOUBLE_PRECISION;
		case IS_NUMERIC : return NUMERIC_PRECISION;
		case IS_OBJECT : return -1;
		case IS_CLOB : return Short.MAX_VALUE;
		case IS_BLOB : return Integer.MAX_VALUE;
		default : return 0;
		}
	}
	
	/** Get SQL data type for given column type.
	 	@param type Column type
		@return An SQL type as defined by java.sql.Types.
   	*/
   	public static int getSQLType(byte type)
	{
	switch (type)
		{
		case IS_NULL : return Types.NULL;
		case IS_BINARY : return Types.BINARY;
		case IS_CHAR : return Types.CHAR;
		case IS_DOUBLE : return Types.DOUBLE;
		case IS_NUMERIC : return Types.NUMERIC;
		case IS_OBJECT : return Types.JAVA_OBJECT;
		case IS_CLOB : return Types.CLOB;
		case IS_BLOB : return Types.BLOB;
		default : return Types.OTHER;
		}
	}
	
	public static String getTypeName(byte type)
	{
	switch (type)
		{
	case IS_NULL : return "null";
	case IS_BINARY : return "binary";
	case IS_CHAR : return "char";
	case IS_DOUBLE : return "double";
	case IS_NUMERIC : return "numeric";
	case IS_OBJECT : return "object";
	case IS_CLOB : return "clob";
	case IS_BLOB : return "blob";
		}
	return "column type " + type;
	}
}
