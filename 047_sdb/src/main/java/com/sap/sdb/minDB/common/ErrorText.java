/*
 * Holds the message strings for exceptions as constants, kept in an abstract class so the texts
 * are referenced by name and no instance of this class itself can be created. Constants without a
 * modifier are visible only inside this package, while the public ones are shared with code in
 * other packages. Texts ending in a colon and a space are prefixes to which a detail such as a
 * name, number or value is appended by string concatenation.
 */
package com.sap.sdb.minDB.common;

/**
 * <code>ErrorText</code> contains all constants of error texts used in the
 * various files.
 */
public abstract class ErrorText {

    // exceptions
    static final String CANNOT_ACCESS_LOB_CONTENTS = "Cannot access LOB contents (output stream exists)";
    /**
     * Each of these prefixes ends with ": " so that the value or type that could not be handled
     * reads directly after it in the final message.
     */
    static final String CANNOT_ASSIGN = "Cannot assign: ";
    static final String CANNOT_CONVERT = "Cannot convert: ";
    static final String CANNOT_CONVERT_INTO_BINARY = "Cannot convert into binary value: ";
    static final String CANNOT_CONVERT_INTO_CHAR = "Cannot convert into char value: ";
    public static final String CANNOT_CONVERT_INTO_DOUBLE = "Cannot convert into double value: ";
    public static final String CANNOT_CONVERT_INTO_NUM = "Cannot convert into numeric value: ";
    /**
     * Public like the message, version and parameter texts below, so callers outside this package
     * can build the same messages.
     */
    public static final String INVALID_COLUMN_TYPE = "Invalid column type: ";
    public static final String CONNECTION_BROKEN = "Client/server connection broken";
    static final String INVALID_LENGTH = "Invalid length: ";
    public static final String INVALID_MESSAGE_TYPE = "Invalid message type: ";
    public static final String INVALID_MESSAGE_VERSION = "Invalid message version: ";
    static final String INVALID_OBJECT_TYPE = "Invalid object serialization type: ";
    public static final String INVALID_PARAMETER = "Invalid parameter: ";
    static final String INVALID_POSITION = "Invalid position: ";
    static final String LOB_IS_READ_ONLY = "Large object is read only";
    static final String NOT_COMPARABLE = "Object not comparable";
    /**
     * A complete message with no trailing separator, so nothing is appended to it.
     */
    public static final String NOT_SERIALIZABLE = "Object not serializable";
    public static final String PREP_STMT_CLOSED = "Prepared statement is closed";
    public static final String SERVER_ERROR = "MinDB server error: ";
    static final String UNDEFINED_RESULT_ROW = "Undefined result row";
    public static final String UNDEFINED_RESULT_SET = "Undefined result set";
    public static final String UNDEFINED_STATEMENT = "Undefined statement";
    public static final String UNKNOWN_COLUMN_NAME = "Unknown column name: ";
    public static final String UNKNOWN_COLUMN_NUMBER = "Unknown column number: ";
    static final String UNKNOWN_RESULT_COLUMN = "Unknown result column name: ";
    /**
     * The two savepoint texts are complete messages, unlike the column and table lookup prefixes
     * around them, which expect the unknown name or number to follow.
     */
    public static final String UNKNOWN_SAVEPOINT = "Unknown Savepoint";
    public static final String UNKNOWN_TABLE_NAME = "Unknown table name: ";
    public static final String UNNAMED_SAVEPOINT = "Unnamed savepoint";

}
