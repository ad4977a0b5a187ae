/*
 * Holds the message texts placed in exceptions. Texts ending in ": " or a space are prefixes, and
 * callers append the offending value. For example, DatabaseInputStream.readObj builds
 * INVALID_OBJECT_TYPE plus the unknown type byte, so a byte of 9 gives "Invalid object
 * serialization type: 9". Texts with no trailing separator are complete messages. The class is
 * abstract and holds only constants, so it is never instantiated.
 */
package com.sap.sdb.minDB.common;

/**
 * Constants for error texts.
 */
public abstract class ErrorText {
    public final static String CANNOT_ACCESS_LOB_CONTENTS      = "Cannot access LOB contents (output stream exists)";
    public final static String CANNOT_ASSIGN                   = "Cannot assign: ";
    public final static String CANNOT_CONVERT                  = "Cannot convert: ";
    public final static String CANNOT_CONVERT_INTO_BINARY      = "Cannot convert into binary value: ";
    public final static String CANNOT_CONVERT_INTO_CHAR        = "Cannot convert into char value: ";
    public final static String CANNOT_CONVERT_INTO_DECIMAL     = "Cannot convert into decimal value: ";
    public final static String CANNOT_CONVERT_INTO_DOUBLE      = "Cannot convert into double value: ";
    public final static String CANNOT_CONVERT_INTO_INT         = "Cannot convert into integer: ";
    public final static String CANNOT_CONVERT_INTO_NUM         = "Cannot convert into numeric value: ";
    public final static String CONNECTION_BROKEN               = "Client/server connection broken";
    public final static String CONNECTION_CLOSED               = "Connection is closed";
    public final static String DUPLICATE_KEY                   = "Duplicate key: ";
    public final static String INVALID_COLUMN_NUMBER           = "Invalid column number: ";
    public final static String INVALID_COLUMN_TYPE             = "Invalid column type: ";
    public final static String INVALID_LENGTH                  = "Invalid length: ";
    /**
     * Ends in a space rather than a colon. DatabaseOutputStream.writeBinaryStream appends the
     * declared length, then ", bytes read " and the actual count. A stream that declares 50 bytes
     * and delivers 40 yields "Invalid large object stream length 50, bytes read 40".
     */
    public final static String INVALID_LOB_STREAM_LENGTH       = "Invalid large object stream length ";
    public final static String INVALID_MESSAGE_TYPE            = "Invalid message type: ";
    public final static String INVALID_MESSAGE_VERSION         = "Invalid message version: ";
    /**
     * readObj appends the type byte it could not match to any TYPE_ constant.
     */
    public final static String INVALID_OBJECT_TYPE             = "Invalid object serialization type: ";
    public final static String INVALID_PARAMETER               = "Invalid parameter: ";
    public final static String INVALID_POSITION                = "Invalid position: ";
    public final static String LOB_IS_READ_ONLY                = "Large object is read only";
    /**
     * Followed by the limit, and for streams of unknown length also by ", bytes read " and the
     * byte count. A limit of 100 with 120 bytes gives "Large object exceeds maximum length 100,
     * bytes read 120".
     */
    public final static String LOB_TOO_LARGE                   = "Large object exceeds maximum length ";
    public final static String NOT_COMPARABLE                  = "Object not comparable";
    public final static String NOT_NULL                        = "Null value not allowed: "; // Constraint violation
    public final static String NOT_PERSISTENT                  = "Database is not persistent";
    public final static String NOT_SERIALIZABLE                = "Object not serializable";
    public final static String RESULT_SET_CLOSED               = "Result set is closed";
    public final static String SERVER_ERROR                    = "MinDB server error: ";
    public final static String STATEMENT_CLOSED                = "Statement is closed";
    public final static String UNDEFINED_RESULT_ROW            = "Undefined result row";
    public final static String UNDEFINED_RESULT_SET            = "Undefined result set";
    public final static String UNDEFINED_STATEMENT             = "Undefined statement";
    public final static String UNKNOWN_COLUMN_NAME             = "Unknown column name: ";
    public final static String UNKNOWN_RESULT_COLUMN           = "Unknown result column name: ";
    public final static String UNKNOWN_SAVEPOINT               = "Unknown Savepoint";
    public final static String UNKNOWN_TABLE_NAME              = "Unknown table name: ";
    public final static String UNNAMED_SAVEPOINT               = "Unnamed savepoint";
    public final static String VALUE_TOO_LARGE                 = "Value is too large, column: "; // Constraint violation
}
