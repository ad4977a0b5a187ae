/*
 * Shared constants for the client/server wire protocol, used by both ends of a connection. They
 * fall into a few groups: request codes sent by the client (1 to 27), reply codes sent by the
 * server (31 to 39), metadata request codes (40 to 47), the version tag that starts every message,
 * and the stream buffer size. messageTypeToString turns any of these codes back into its constant
 * name for error and trace text. Codes it does not know come back in a generic "messageType=<n>"
 * form.
 */
package com.sap.sdb.minDB.clientServer;

/**
 * All members are static and the class is abstract, so it acts only as a namespace. Request, reply
 * and metadata codes share one int space, which is why a single switch can name them all.
 */
public abstract class ClientServerConst {

    public static final String URL_VERBOSE_PARAM = "verbose";

    public static final int MAX_ROW_LIST = 10;
    public static final int SIZE_UNDEF_RESULT = -2;
    /**
     * Buffer size used by ReceiveStream and SendStream for the buffered streams they wrap around
     * the given raw streams. It is package-private, so only classes in this package can read it.
     */
    static final int STREAM_BUFFER_SIZE = 1024;
    
    // Column indices in version rows
    public static final int COLUMN_MAJOR_VERSION    = 1;
    /**
     * The indices start at 1, matching JDBC's 1-based column numbering.
     */
    public static final int COLUMN_MINOR_VERSION    = 2;
    public static final int COLUMN_PRODUCT_NAME     = 3;
    public static final int COLUMN_PRODUCT_VERSION  = 4;

    // Version number for client/server messages
    static final int VERSION_CLIENT_SERVER_MSG = 0x7DB0DB06;   // {125 -80 -37 6}
    
    // Message types of client requests to the server.
    // 0 is used as NIL message
    public static final int NIL_MESSAGE                 =  0;
    /**
     * Request codes run without gaps from 1 to 27. ReceiveStream stores the type as a Java byte,
     * so this code and every code below must stay at or under 127. A larger value would arrive
     * negative and match no constant.
     */
    public static final int CONNECT                     =  1;
    public static final int RELEASE_CONNECTION          =  2;
    public static final int COMMIT                      =  3;
    public static final int ROLLBACK                    =  4;
    public static final int GET_ISOLATION_LEVEL         =  5;
    public static final int SET_ISOLATION_LEVEL         =  6;
    public static final int SET_AUTO_COMMIT             =  7;
    public static final int SET_SAVEPOINT               =  8;
    public static final int ROLLBACK_SAVEPOINT          =  9;
    public static final int RELEASE_SAVEPOINT           = 10;
    public static final int PREPARE_STMT                = 11;
    public static final int PREPARED_STMT_CLOSE         = 12;
    public static final int EXECUTE_STMT                = 13;
    public static final int EXECUTE_QUERY               = 14;
    public static final int EXECUTE_UPDATE              = 15;
    public static final int ADD_BATCH                   = 16;
    public static final int CLEAR_BATCH                 = 17;
    public static final int EXECUTE_BATCH               = 18;
    public static final int SET_MAX_ROWS                = 19;
    public static final int GET_RESULT_SET              = 20;
    public static final int RESULT_CLOSE                = 21;
    public static final int RESULT_FIRST                = 22;
    public static final int RESULT_LAST                 = 23;
    public static final int RESULT_NEXT                 = 24;
    public static final int RESULT_GET_META_DATA        = 25;
    public static final int RESULT_ABSOLUTE             = 26;
    public static final int ADDITIONAL_CONNECTIONS      = 27;
    
    // Definition of data messages from server to client.
    public static final int OK_MESSAGE                  =  31;
    /**
     * Reply codes start at 31, leaving 28 to 30 unused, so the reply range does not overlap the
     * request range.
     */
    public static final int ERROR_MESSAGE               =  32;
    public static final int BOOLEAN_MESSAGE             =  33;
    public static final int INTEGER_MESSAGE             =  34;
    public static final int LONG_MESSAGE                =  35;
    public static final int PREP_STMT_MESSAGE           =  36;
    public static final int BATCH_RESULT_MESSAGE        =  37;
    public static final int ROW_LIST_MESSAGE            =  38;
    public static final int RESULT_META_DATA_MESSAGE    =  39;
    
    // Message types for DatabaseMetaData methods
    public static final int META_DATA_GET_CATALOGS  = 40;
    /**
     * Metadata request codes 40 to 47 follow directly after the reply range, which ends at 39.
     */
    public static final int META_DATA_GET_COLUMNS   = 41;
    public static final int META_DATA_GET_INDEX     = 42;
    public static final int META_DATA_GET_KEY       = 43;
    public static final int META_DATA_GET_SCHEMAS   = 44;
    public static final int META_DATA_GET_TABLES    = 45;
    public static final int META_DATA_USES_FILES    = 46;
    public static final int META_DATA_GET_VERSION   = 47;

    /**
     * Converts the specified message type to its name
     * @param msgType the message type to convert
     * @return a human-readable string representing the message type
     */
    public static String messageTypeToString(int msgType) {
        // Each case returns its constant's own name; ReceiveStream, for example, uses this to name
        // the previous message in its invalid-version error. A newly defined code needs its own
        // case here, or it will print only in the fallback form.
        switch (msgType) {
            case ClientServerConst.NIL_MESSAGE:
                return "NIL_MESSAGE";
            case ClientServerConst.CONNECT:
                return "CONNECT";
            case ClientServerConst.RELEASE_CONNECTION:
                return "RELEASE_CONNECTION";
            case ClientServerConst.COMMIT:
                return "COMMIT";
            case ClientServerConst.ROLLBACK:
                return "ROLLBACK";
            case ClientServerConst.GET_ISOLATION_LEVEL:
                return "GET_ISOLATION_LEVEL";
            case ClientServerConst.SET_ISOLATION_LEVEL:
                return "SET_ISOLATION_LEVEL";
            case ClientServerConst.SET_AUTO_COMMIT:
                return "SET_AUTO_COMMIT";
            case ClientServerConst.SET_SAVEPOINT:
                return "SET_SAVEPOINT";
            case ClientServerConst.ROLLBACK_SAVEPOINT:
                return "ROLLBACK_SAVEPOINT";
            case ClientServerConst.RELEASE_SAVEPOINT:
                return "RELEASE_SAVEPOINT";
            case ClientServerConst.PREPARE_STMT:
                return "PREPARE_STMT";
            case ClientServerConst.PREPARED_STMT_CLOSE:
                return "PREPARED_STMT_CLOSE";
            case ClientServerConst.EXECUTE_STMT:
                return "EXECUTE_STMT";
            case ClientServerConst.EXECUTE_QUERY:
                return "EXECUTE_QUERY";
            case ClientServerConst.EXECUTE_UPDATE:
                return "EXECUTE_UPDATE";
            case ClientServerConst.ADD_BATCH:
                return "ADD_BATCH";
            case ClientServerConst.CLEAR_BATCH:
                return "CLEAR_BATCH";
            case ClientServerConst.EXECUTE_BATCH:
                return "EXECUTE_BATCH";
            case ClientServerConst.SET_MAX_ROWS:
                return "SET_MAX_ROWS";
            case ClientServerConst.GET_RESULT_SET:
                return "GET_RESULT_SET";
            case ClientServerConst.RESULT_CLOSE:
                return "RESULT_CLOSE";
            case ClientServerConst.RESULT_FIRST:
                return "RESULT_FIRST";
            case ClientServerConst.RESULT_LAST:
                return "RESULT_LAST";
            case ClientServerConst.RESULT_NEXT:
                return "RESULT_NEXT";
            case ClientServerConst.RESULT_GET_META_DATA:
                return "RESULT_GET_META_DATA";
            case ClientServerConst.RESULT_ABSOLUTE:
                return "RESULT_ABSOLUTE";
            case ClientServerConst.ADDITIONAL_CONNECTIONS:
                return "ADDITIONAL_CONNECTIONS";
            case ClientServerConst.OK_MESSAGE:
                return "OK_MESSAGE";
            case ClientServerConst.ERROR_MESSAGE:
                return "ERROR_MESSAGE";
            case ClientServerConst.BOOLEAN_MESSAGE:
                return "BOOLEAN_MESSAGE";
            case ClientServerConst.INTEGER_MESSAGE:
                return "INTEGER_MESSAGE";
            case ClientServerConst.LONG_MESSAGE:
                return "LONG_MESSAGE";
            case ClientServerConst.PREP_STMT_MESSAGE:
                return "PREP_STMT_MESSAGE";
            case ClientServerConst.BATCH_RESULT_MESSAGE:
                return "BATCH_RESULT_MESSAGE";
            case ClientServerConst.ROW_LIST_MESSAGE:
                return "ROW_LIST_MESSAGE";
            case ClientServerConst.RESULT_META_DATA_MESSAGE:
                return "RESULT_META_DATA_MESSAGE";
            case ClientServerConst.META_DATA_GET_CATALOGS:
                return "META_DATA_GET_CATALOGS";
            case ClientServerConst.META_DATA_GET_COLUMNS:
                return "META_DATA_GET_COLUMNS";
            case ClientServerConst.META_DATA_GET_INDEX:
                return "META_DATA_GET_INDEX";
            case ClientServerConst.META_DATA_GET_KEY:
                return "META_DATA_GET_KEY";
            case ClientServerConst.META_DATA_GET_SCHEMAS:
                return "META_DATA_GET_SCHEMAS";
            case ClientServerConst.META_DATA_GET_TABLES:
                return "META_DATA_GET_TABLES";
            case ClientServerConst.META_DATA_USES_FILES:
                return "META_DATA_USES_FILES";
            case ClientServerConst.META_DATA_GET_VERSION:
                return "META_DATA_GET_VERSION";
            default:
                // An unknown code such as 99 comes back as "messageType=99" instead of throwing,
                // so logging a corrupt type byte cannot itself fail.
                return "messageType=" + msgType;
        }
    }

}
