package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;
import com.sap.sdb.minDB.util.Utilities;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
* Constants to specify database column types and methods to convert/compare/copy any values
*/
public abstract class ColumnType {
    /**
     * The codes 0 to 10 are stored and compared as bytes. getTypeName, getSQLType, debugObject and
     * the convert methods switch on them, so a new code needs a case in each.
     */
    public static final byte IS_NULL = 0; // nil type supporting only null value
    public static final byte IS_BINARY = 1; // supporting binary values
    public static final byte IS_CHAR = 2; //  supporting char values
    public static final byte IS_DECIMAL = 3; //    supporting decimal values
    public static final byte IS_DOUBLE = 4; //    supporting double values
    public static final byte IS_NUMERIC = 5; //  supporting numeric values
    public static final byte IS_OBJECT = 6; // supporting row objects
    public static final byte IS_CLOB = 7; // supporting char large values (streamed or object)
    public static final byte IS_BLOB = 8; // supporting binary large values (binary or object)
    public static final byte IS_BINARY_STREAM = 9; // supporting stream values (binary)
    public static final byte IS_CHARACTER_STREAM = 10; // supporting stream values (char)

    // public constants used to compare items
    public static final int COMPARE_LEFT_IS_NULL = 2;
    /**
     * The null and not-comparable results lie outside -1..1 so a caller can tell them from an
     * ordering.
     */
    public static final int COMPARE_RIGHT_IS_NULL = -2;
    public static final int NOT_COMPARABLE = -3;

    public static final int DOUBLE_PRECISION = 17;
    /**
     * A long holds every 18-digit value, since its maximum 9223372036854775807 has 19 digits.
     * Wider NUMERIC, BIGINT and DECIMAL columns are held as decimal.
     */
    public static final int NUMERIC_PRECISION = 18;
    public static final int SHORT_BLOB_LIMIT = 255;

    public static final String SYSTEM_KEY = "SYSTEMKEY";

    /**
     * Limits for debugObject: longer strings and byte arrays are shortened to their head and tail.
     */
    private static final int DEBUG_MAX_CHAR = 100;
    private static final int DEBUG_MAX_BYTES = 40;

    /**
     * Compare two byte arrays
     * @param firstVal - first byte array to compare
     * @param secondVal - second byte array to compare
     * @return
     *         -1 if first value is smaller<br>
     *         1 if first value is larger<br>
     *         0 if both values have same length and same byte values<br>
     */
    public static int compareByteArray(byte [] firstVal, byte [] secondVal) {
        // Both arrays must be non-null. Only the common prefix is scanned; if it matches, the
        // shorter array sorts first, so {1} < {1, 0}.
        int len = firstVal.length < secondVal.length ? firstVal.length : secondVal.length;
        int i;

        for (i = 0; i < len; ++i) {
            if (firstVal[i] != secondVal[i]) {
                int first = firstVal[i];
                int second = secondVal[i];

                // Negative bytes rank above every non-negative byte: -1 becomes 128 and -128
                // becomes 255, while 0 to 127 keep their value.
                if (first < 0)
                    first = 127 - first;

                if (second < 0)
                    second = 127 - second;

                return first < second ? -1 : 1;
            }
        }

        return (firstVal.length == secondVal.length) ? 0 : (firstVal.length < secondVal.length ? -1 : 1);
    }

    /**
     * Compare two typed object values
     * @param firstType - database type of firstVal value object
     * @param firstVal - first object value to compare
     * @param secondType - database type of secondVal value object
     * @param secondVal - second object value to compare
     * @return<pre>
     *         -1 if first value is smaller
     *         1 if first value is larger
     *         0 if both values are equal
     *         COMPARE_LEFT_IS_NULL if first value is null
     *         COMPARE_RIGHT_IS_NULL if second value is null
     *         NOT_COMPARABLE if value objects are not comparable
     *</pre>
     */
    public static int compareObjCol(byte firstType, Object firstVal, byte secondType, Object secondVal) throws SQLException {
        try {
            // The type is tested, not the value. A non-null type with a null object goes on to the
            // conversions below.
            if (firstType == ColumnType.IS_NULL) {
                // null values are never smaller but equal to other null value
                return secondType == ColumnType.IS_NULL ? 0 : COMPARE_LEFT_IS_NULL;
            }

            if (secondType == ColumnType.IS_NULL) {
                // all values are larger than null
                return COMPARE_RIGHT_IS_NULL;
            }

            byte type = firstType;

            // compare against a numeric second value in its numeric type where possible
            if (firstType != secondType
                    && (secondType == IS_DECIMAL || secondType == IS_DOUBLE || secondType == IS_NUMERIC)) {
                // Char and clob text is parsed in the numeric type of the other side, so "12"
                // against Long 12 compares as 0. A decimal meets a double as double, and a numeric
                // first value takes the other side's type, so Long 3 against BigDecimal 3.5
                // compares as decimal.
                switch (firstType) {
                case IS_CHAR:
                case IS_CLOB:
                    type = secondType;
                    break;
                case IS_DECIMAL:
                    if (secondType == IS_DOUBLE) {
                        type = IS_DOUBLE; // decimal to double to compare
                    }
                    break;
                case IS_NUMERIC:
                    type = secondType;
                    break;
                default:
                }
            }

            // The chosen type picks the converter for both sides. Each side is still read by its
            // own type.
            switch (type) {
            case IS_BINARY:
                return compareByteArray(convertIntoBinary(firstType, firstVal), convertIntoBinary(secondType, secondVal));

            case IS_CHAR:
                return convertIntoString(firstType, firstVal).compareTo(convertIntoString(secondType, secondVal));

            case IS_DOUBLE:
                double first = convertIntoDouble(firstType, firstVal);
                double second = convertIntoDouble(secondType, secondVal);
                return first < second ? -1 : (first > second ? 1 : 0);

            case IS_NUMERIC:
                long firstValue = convertIntoLong(firstType, firstVal);
                long secondValue = convertIntoLong(secondType, secondVal);
                return firstValue < secondValue ? -1 : (firstValue > secondValue ? 1 : 0);

            case IS_DECIMAL:
                BigDecimal firstBd = convertIntoDecimal(firstType, firstVal);
                BigDecimal secondBd = convertIntoDecimal(secondType, secondVal);
                return firstBd.compareTo(secondBd);

            default: // compare the plain objects
                return(compareObject(firstVal, secondVal));
            }
        } catch (SQLException e) {
        }

        // Only SQLException, as thrown by the converters and compareObject, becomes
        // NOT_COMPARABLE. Runtime exceptions pass to the caller.
        return NOT_COMPARABLE;
    }

    /**
     * Compare two typed object values
     * @param firstVal - first object value to compare
     * @param secondVal - second object value to compare
     * @return
     *         -1 if first value is smaller<br>
     *         1 if first value is larger<br>
     *         0 if both values are equal
     */
    public static int compareObject(Object firstVal, Object secondVal) throws SQLException {
        // Byte arrays use compareByteArray. Other values need the exact same class, so Integer 1
        // against Long 1 throws instead of comparing.
        if (firstVal instanceof byte [] && secondVal instanceof byte [])
            return compareByteArray((byte [])firstVal, (byte [])secondVal);
        else if (firstVal instanceof Comparable && firstVal.getClass().equals(secondVal.getClass()))
            return ((Comparable)firstVal).compareTo(secondVal);
        throw ErrorMsg.conversionError("Object not comparable");
    }

    /**
     * convert typed object column value o into byte array value (copy value if needed)
     *
     * @param type - one of ColumnType marker into object
     * @param o - object corresponding to 'col' column type
     * @return converted value if possible, throw exception if conversion is not possible
     * @throws SQLException if conversion of 'o' into IS_BINARY is not possible
     */
    public static byte[] convertIntoBinary(byte type, Object o) throws SQLException {
        if (type == IS_NULL) // this should not happen
            return null;

        if (o != null) {
            // A large object file answers for itself before the type is looked at, whatever type
            // is passed.
            if (o instanceof DatabaseLargeObjFile) {
                return ((DatabaseLargeObjFile)o).getByteArray();
            }

            try {
                switch (type) {
                case IS_BINARY:
                    // Copied so changes by the caller do not reach the stored array.
                    return getBinaryCopy((byte[])o);
                case IS_BLOB:
                    return (byte[])o; // managed by user, caller of this function is responsible to copy data
                case IS_BINARY_STREAM:
                    return ((InputBinaryStream)o).getBytes();
                case IS_CHAR:
                case IS_CLOB:
                    // String.getBytes() uses the platform default charset, so the bytes of
                    // non-ASCII text depend on the JVM settings.
                    return ((String)o).getBytes();
                case IS_DECIMAL:
                case IS_DOUBLE:
                case IS_NUMERIC:
                    return convertIntoString(type, o).getBytes();
                }
            } catch (Exception e) { // ClassCastException, getBytes and InputStream.read can return exceptions
            }
        }

        // Reached for a null object, for types without a case such as IS_OBJECT or
        // IS_CHARACTER_STREAM, and for any exception swallowed above.
        throw ErrorMsg.conversionError("Cannot convert into binary value: " + getTypeName(type) + " " + o);
    }

    /**
     * convert typed object column value o into binary stream value
     *
     * @param type - one of ColumnType markers into object
     * @param o - object corresponding to 'col' column type
     * @return converted binary stream if possible, throw exception if conversion is not possible
     * @throws SQLException if conversion of 'o' into ColumnType.IS_BINARY is not possible
     */
    public static InputBinaryStream convertIntoBinaryStream(byte type, Object o) throws SQLException {
        if (type == IS_NULL) // this should not happen
            return null;

        if (o != null) {
            if (o instanceof DatabaseLargeObjFile) {
                return new InputBinaryStream(((DatabaseLargeObjFile)o).getByteArray());
            }

            try {
                switch (type) {
                case IS_BINARY:
                    return new InputBinaryStream(getBinaryCopy((byte[])o));
                case IS_BLOB:
                    return new InputBinaryStream((byte[])o); // managed by user, caller of this function is responsible to copy data
                case IS_BINARY_STREAM:
                    // The stream passed in is returned itself, not a new stream over its bytes.
                    return (InputBinaryStream)o;

                case IS_CHAR:
                case IS_CLOB:
                    return new InputBinaryStream(((String)o).getBytes());
                case IS_DECIMAL:
                case IS_DOUBLE:
                case IS_NUMERIC:
                    return new InputBinaryStream(convertIntoString(type, o).getBytes());
                }
            } catch (Exception e) { // ClassCastException, getBytes and InputStream.read can return exceptions
            }
        }

        throw ErrorMsg.conversionError("Cannot convert into binary value: " + getTypeName(type) + " " + o);
    }


    /**
     * convert o into decimal value, raise exception if not possible
     *
     * @param type - one of ColumnType value markers
     * @param o - object value
     * @return converted Decimal value if possible
     * @throws SQLException - if conversion to Decimal Object is not possible
     */

    public static BigDecimal convertIntoDecimal(byte type, Object o) throws SQLException {
        if (type == IS_NULL) // this should not happen
            return null;

        if (o != null) {
            try {
                switch (type) {
                case IS_BINARY:
                case IS_NUMERIC:
                case IS_DOUBLE:
                    // These pass through their text form, so a double 0.1 becomes "0.1" and then
                    // BigDecimal 0.1, not the exact binary value of the double. NaN and infinities
                    // fail to parse and end in the conversion error.
                    return new BigDecimal(convertIntoString(type, o));
                case IS_CHAR:
                    return new BigDecimal((String)o);
                case IS_DECIMAL:
                    // BigDecimal is immutable, so the object is returned without a copy.
                    return (BigDecimal)o;
                }
            } catch (Exception e) { // StringIndexOutOfBoundsException, ClassCastException, getBytes can return exceptions
            }
        }

        // IS_CLOB, IS_BLOB, IS_OBJECT and the stream types have no case and end here.
        throw ErrorMsg.conversionError("Cannot convert into decimal value: " + getTypeName(type) + " " + o);
    }

    /**
     * convert o into double value, raise exception if not possible
     *
     * @param type - one of ColumnType value markers
     * @param o - object value
     * @return converted double value if possible
     * @throws SQLException - if conversion to double object is not possible
     */

    public static double convertIntoDouble(byte type, Object o) throws SQLException {
        // Returns 0 for IS_NULL, which a caller cannot tell from a real zero.
        if (type == IS_NULL) // this should not happen
            return 0;

        if (o != null) {
            try {
                switch (type) {
                case IS_BINARY:
                    return Double.parseDouble(convertIntoString(type, o)); // convert binary as string to double
                case IS_CHAR:
                    return Double.parseDouble((String)o);
                case IS_DECIMAL:
                    return ((BigDecimal)o).doubleValue(); // convert BigDecimal to double
                case IS_DOUBLE:
                    return ((Double)o).doubleValue();
                case IS_NUMERIC:
                    // Only Long is read as numeric. An Integer under IS_NUMERIC breaks out to the
                    // conversion error.
                    if (o instanceof Long)
                        return ((Long)o).doubleValue();
                    break;
                }
            } catch (Exception e) { // StringIndexOutOfBoundsException, ClassCastException, getBytes can return exceptions
            }
        }

        throw ErrorMsg.conversionError("Cannot convert into double value: " + getTypeName(type) + " " + o);
    }

    /**
     * convert o into long value, raise exception if not possible
     *
     * @param type - one of ColumnType markers into o value
     * @param o - object value
     * @return converted long value if possible
     * @throws SQLException - if conversion to long object is not possible
     */
    public static long convertIntoLong(byte type, Object o) throws SQLException {
        if (type == IS_NULL) // this should not happen
            return 0;

        if (o != null) {
            try {
                switch (type) {
                case IS_BINARY:
                    return Long.parseLong(convertIntoString(type, o)); // convert binary as string to long
                case IS_NUMERIC:
                    if (o instanceof Long)
                        return ((Long)o).longValue();
                    break;
                case IS_CHAR:
                    // Long.parseLong accepts no fraction or exponent, so "12.5" ends in the
                    // conversion error.
                    return Long.parseLong((String)o);
                case IS_DECIMAL:
                    // longValue drops the fraction toward zero, so 12.9 becomes 12 and -2.7
                    // becomes -2.
                    return ((BigDecimal)o).longValue(); // convert BigDecimal to long
                case IS_DOUBLE:
                    // Double.longValue also truncates. 1e20 clamps to Long.MAX_VALUE and NaN gives
                    // 0.
                    return ((Double)o).longValue();
                }
            } catch (Exception e) { // StringIndexOutOfBoundsException, ClassCastException, getBytes can return exceptions
            }
        }

        throw ErrorMsg.conversionError("Cannot convert into numeric value: " + getTypeName(type) + " " + o);
    }

    /**
     * convert o into string object, raise exception if not possible
     *
     * @param type - one of ColumnType object markers
     * @param o - object value
     * @return converted string value if possible
     * @throws SQLException - if conversion to String object is not possible
     */

    public static String convertIntoString(byte type, Object o) throws SQLException {
        if (type == IS_NULL) // this should not happen
            return null;

        if (o != null) {
            if (o instanceof DatabaseLargeObjFile) {
                return ((DatabaseLargeObjFile)o).getString();
            }
            try {
                switch (type) {
                case IS_BINARY:
                case IS_BLOB:
                case IS_BINARY_STREAM:
                    // Binary input goes through convertIntoBinary, so IS_BINARY is copied first.
                    // The bytes are decoded with the platform default charset.
                    return new String(convertIntoBinary(type,o)); // convert byte array into string
                case IS_CHAR:
                case IS_CLOB:
                    return (String)o;
                case IS_DECIMAL:
                    return ((BigDecimal)o).toString();
                case IS_DOUBLE:
                    // Double.toString may use exponent form, so ten billion gives "1.0E10".
                    return ((Double)o).toString();
                case IS_NUMERIC:
                    if (o instanceof Long)
                        return ((Long)o).toString();
                    break;
                }
            } catch (Exception e) { // StringIndexOutOfBoundsException, ClassCastException, getBytes can return exceptions
            }
        }

        throw ErrorMsg.conversionError("Cannot convert into char value: " + getTypeName(type) + " " + o);
    }

    /**
     * Convert object Obj of one SQL object type into new value of different SQL object type
     *
     * @param columnType - target storage type
     * @param valueType - current storage type for value
     * @param value to be converted
     * @return return new value object, same object if type is unchanged (e.g. for object columns and others)
     * @throws SQLException with exception if value cannot be converted into this column type
     */
    public static Object convertObject(byte columnType, byte valueType, Object value) throws SQLException {

        // Equal types return the very same object, so an IS_BINARY value is not copied on this
        // path.
        if (columnType == valueType) {
            return value; // nothing to do, return object
        }

        switch (columnType) {
        // Blob and stream targets still receive a byte array, not a stream object.
        case ColumnType.IS_BINARY:
        case ColumnType.IS_BLOB:
        case ColumnType.IS_BINARY_STREAM:
            return convertIntoBinary(valueType, value);
        case ColumnType.IS_CHAR:
        case ColumnType.IS_CLOB:
            return convertIntoString(valueType, value);
        case ColumnType.IS_DECIMAL:
            return convertIntoDecimal(valueType, value);
        case ColumnType.IS_DOUBLE:
            return new Double(convertIntoDouble(valueType, value));
        case ColumnType.IS_NUMERIC:
            return new Long(convertIntoLong(valueType, value));
        }

        // IS_OBJECT, IS_CHARACTER_STREAM and IS_NULL targets keep the value unchanged.
        return value; // default, return same object for object columns w/o subcase
    }

    /**
     * Convert object Obj of one SQL object type into new value of different SQL object type
     *
     * @param desc - ColumnDesc of target
     * @param valueType - current storage type for value
     * @param value to be converted
     * @return return new value object, same object if type is unchanged (e.g. for object columns and others)
     * @throws SQLException with exception if value cannot be converted into this column type
     */
    public static Object convertObject(ColumnDesc desc, byte valueType, Object value) throws SQLException {
        try {
            byte columnType = desc.getColumnType();
            Object newValue = ColumnType.convertObject(columnType, valueType, value);

            // Decimal values are rescaled to the column's digits.
            if (columnType == ColumnType.IS_DECIMAL) {
                BigDecimal bd = (BigDecimal)newValue;

                if (bd.scale() != desc.getDecimalDigits()) {
                    // setScale without a rounding mode accepts only exact results. 1.2 to scale 2
                    // gives 1.20, but 1.25 to scale 1 throws ArithmeticException, reported below
                    // as Cannot assign.
                    newValue = bd.setScale(desc.getDecimalDigits());
                }
            }
            return newValue;
        } catch (Exception e) {
            // Every failure, including a null result or a failed rescale, is replaced by this
            // message. The original exception is not passed on.
            throw ErrorMsg.conversionError("Cannot assign: " + value + " to " +
                                           desc.getColumnTypeName() + " column " + desc.getColumnName());
        }
    }

    /**
     * generate debug string from object value
     * @param type - type of database value
     * @param value - typed object value, should be one object returned by a ResultSet
     * @param showType - if true, shows also column type
     * @return debug string from object value
     */
    public static String debugObject(byte type, Object value, boolean showType) {
        boolean addType = showType; // whether the type name is put in front of the result
        String ret;

        // IS_NULL prints "undef" without a type name, while a null value of another type prints
        // "null".
        if (type == IS_NULL) {
            ret = "undef";
            addType = false;
        }
        else if (value == null)
            ret = "null";
        else {
            try {
                switch (type) {
                case IS_BINARY:
                case IS_BLOB: {
                    if (value instanceof DatabaseLargeObjFile) {
                        ret = value.toString();
                    }
                    else {
                        // The prefix below already carries the type name when needed, so addType
                        // is cleared to avoid printing it twice.
                        addType = false;
                        byte[] buf = (byte[])value;
                        int length = buf.length;
                        String prefix = (showType || length > DEBUG_MAX_BYTES) ? getTypeName(type) + "[" + length + "]: " : "";

                        // Arrays over 40 bytes show the first 32 and the last 8 bytes in hex, with
                        // the full length in the prefix.
                        if (length <= DEBUG_MAX_BYTES)
                            ret = prefix + Utilities.getHex(buf);
                        else
                            ret = prefix + Utilities.getHex(buf, 0, DEBUG_MAX_BYTES - 8) + "... " +
                                  Utilities.getHex(buf, buf.length - 8, 8);
                    }
                    break;
                }
                case IS_CLOB:
                case IS_CHAR: {
                    if (value instanceof DatabaseLargeObjFile) {
                        ret = value.toString();
                    }
                    else {
                        addType = false;
                        String strVal = (String)value;
                        int length = strVal.length();
                        String prefix = (showType || length > DEBUG_MAX_CHAR) ? getTypeName(type) + "[" + length + "]: '" : "'";
                        // Strings over 100 characters show the first 90 and the last 10
                        // characters. A 150-character value shows characters 0-89 and 140-149.
                        if (length <= DEBUG_MAX_CHAR)
                            ret = prefix + value.toString() + "'";
                        else
                            ret = prefix + strVal.substring(0,DEBUG_MAX_CHAR - 10 ) + "'...'" +
                                  strVal.substring(length - 10) + "'";
                    }
                    break;
                }
                case IS_BINARY_STREAM: {
                    addType = false;
                    InputBinaryStream bs = (InputBinaryStream)value;

                    // Only the stream length is shown; the stream is not read.
                    ret = getTypeName(type) + "[" + bs.getLength() + "]";
                    break;
                }
                case IS_DECIMAL:
                case IS_DOUBLE:
                case IS_NUMERIC:
                    ret = convertIntoString(type, value);
                    break;
                default:
                    ret = value.toString();
                    break;
                }
            } catch (SQLException e) { // could happen if type and value mis-match
                // A mismatched type yields the exception text as the debug string instead of
                // failing.
                ret = e.toString();
            }
        }

        return addType ? getTypeName(type) + ": " + ret : ret;
    }

    /**
     * generates a binary byte array copy of given binary value
     * @param src byte array to copy, may be null
     * @return null if src is null, otherwise a new copy of values
     */
    public static byte[] getBinaryCopy(byte[] src) {
        if (src == null)
            return null;

        byte[] copy = new byte[src.length];
        System.arraycopy(src, 0, copy, 0, src.length);
        return copy;
    }

    /**
     * returns a column type for mapping various JDBC SQL types to internal DB types and choose IS_OBJECT as default
     *
     * @param sqlType - JDBC SQL type to be converted
     * @param size - maximum length (size) of column if type is variable sized
     * @param scale - number of fractional digits of decimal columns
     *
     * @return one of internal ColumnType value with unsupported JDBC SQL types mapped to ColumnType.IS_OBJECT
     */
    public static byte getColumnTypeFromSQLType(int sqlType, int size, int scale) {
        switch(sqlType) {
        // Date, time and timestamp values are held as char text.
        case java.sql.Types.CHAR:
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.VARCHAR:
        case java.sql.Types.DATE:
        case java.sql.Types.NVARCHAR:
        case java.sql.Types.TIMESTAMP:
        case java.sql.Types.TIME:
            return IS_CHAR;
        case java.sql.Types.DECIMAL:
            // DECIMAL(10,2) becomes IS_DECIMAL, DECIMAL(10,0) becomes IS_NUMERIC and DECIMAL(20,0)
            // becomes IS_DECIMAL.
            return scale > 0 ? IS_DECIMAL :
                   size > NUMERIC_PRECISION ? IS_DECIMAL: // values with more than 18 digits are held as decimal values
                   IS_NUMERIC;
        case java.sql.Types.NUMERIC:
        case java.sql.Types.BIGINT:
            // NUMERIC(18) stays IS_NUMERIC, while NUMERIC(19) becomes IS_DECIMAL.
            return scale > 0 || size > NUMERIC_PRECISION ? IS_DECIMAL : IS_NUMERIC;
        case java.sql.Types.BIT:
        case java.sql.Types.BOOLEAN:
        case java.sql.Types.TINYINT:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.INTEGER:
            return IS_NUMERIC;
        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE:
        case java.sql.Types.REAL:
            return IS_DOUBLE;
        case java.sql.Types.VARBINARY:
        case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.BINARY:
            return IS_BINARY;
        case java.sql.Types.BLOB:
            return IS_BLOB;
        case java.sql.Types.CLOB:
            return IS_CLOB;
        case java.sql.Types.NULL:
            return IS_NULL;
        }

        // Unlisted types such as ARRAY or JAVA_OBJECT become IS_OBJECT.
        return IS_OBJECT;
    }

    /**
     * Gets object internal column type ColumnType from an object value
     *
     * @param o object value
     *
     * @return one of internal ColumnType value dependent of implementation class
     */
    public static byte getObjectColumnType(Object o) {
        // Only the exact classes listed map to a value type. Integer, Float or a Date fall through
        // to IS_OBJECT.
        if (o == null)
            return IS_NULL;
        if (o instanceof String)
            return IS_CHAR;
        if (o instanceof Long)
            return IS_NUMERIC;
        if (o instanceof BigDecimal)
            return IS_DECIMAL;
        if (o instanceof Double)
            return IS_DOUBLE;
        if (o instanceof byte [])
            return IS_BINARY;
        if (o instanceof InputBinaryStream)
            return IS_BINARY_STREAM;
        // A large object file reports its own type.
        if (o instanceof DatabaseLargeObjFile)
            return ((DatabaseLargeObjFile)o).getColumnType();

        return IS_OBJECT;
    }

    /**
     * Gets object internal JDBC SQL type index
     *
     * @param colType one of internal ColumnType values
     *
     * @return one of java.sql.Types values corresponding to internal column type
     */
    public static int getSQLType(byte colType) {
        // This is not the inverse of getColumnTypeFromSQLType. IS_BINARY_STREAM maps to BLOB and
        // IS_CHARACTER_STREAM to CLOB, which read back as IS_BLOB and IS_CLOB.
        switch(colType) {
        case IS_NULL:
            return java.sql.Types.NULL;
        case IS_BINARY:
            return java.sql.Types.BINARY;
        case IS_CHAR:
            return java.sql.Types.CHAR;
        case IS_DECIMAL:
            return java.sql.Types.DECIMAL;
        case IS_DOUBLE:
            return java.sql.Types.DOUBLE;
        case IS_NUMERIC:
            return java.sql.Types.NUMERIC;
        case IS_OBJECT:
            return java.sql.Types.JAVA_OBJECT;
        case IS_BINARY_STREAM:
            return java.sql.Types.BLOB;
        case IS_CLOB:
        case IS_CHARACTER_STREAM:
            return java.sql.Types.CLOB;
        case IS_BLOB:
            return java.sql.Types.BLOB;
        }

        // Codes outside 0 to 10 map to OTHER.
        return java.sql.Types.OTHER;
    }

    /**
     * returns name of given column type
     * @param col is one of column type
     *
     * @return name of given column type
     */
    public static String getTypeName(byte col) {
        switch(col) {
        case IS_NULL:
            return "null";
        case IS_BINARY:
            return "binary";
        case IS_CHAR:
            return "char";
        case IS_DECIMAL:
            return "decimal";
        case IS_DOUBLE:
            return "double";
        case IS_NUMERIC:
            return "numeric";
        case IS_OBJECT:
            return "object";
        case IS_CLOB:
            return "clob";
        case IS_BLOB:
            return "blob";
        case IS_BINARY_STREAM:
            return "binStream";
        case IS_CHARACTER_STREAM:
            return "charStream";
        default:
        }

        // Unknown codes print their number, so 11 gives "column type 11".
        return "column type " + col;
    }
}
