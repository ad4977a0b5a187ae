package com.sap.sdb.minDB.clientServer;

/**
 * This class defines constants required by the client-server connection.
 * {@link ClientServerConst#messageTypeToString(int)} converts message types to
 * readable names for error messages.
 */
public abstract class ClientServerConst {
  /**
   * Name of the product/dbms.
   */
  public static final String PRODUCT_NAME = "MinDB";

  /**
   * Default host name: localhost
   */
  public static final String DEFAULT_HOST = "localhost";

  /**
   * URL prefix for DriverManager.getConnection() method.
   */
  public static final String URL_PREFIX = "jdbc:" + PRODUCT_NAME + "://";

  /**
   * Sign which initiates the URL parameter list.
   */
  public static final String URL_PARAM_LIST_SIGN = "?";

  /**
   * Sign which separates URL parameters.
   */
  public static final String URL_PARAM_DELIMITER = "&";

  /**
   * Sign which separates the port number from the host name.
   */
  public static final String URL_PORT_SIGN = ":";

  /**
   * URL parameter key to enable verbose mode.
   */
  public static final String URL_VERBOSE_PARAM = "verbose";

  /**
   * Default port for TCP/IP connection.
   */
  public static final int DEFAULT_PORT = 7205;

  /**
   * Maximum number of rows in row list messages.
   */
  public static final int MAX_ROW_LIST = 10;

  /**
   * Size for input and output buffer used in {@link ReceiveStream} and
   * {@link SendStream}.
   */
  static final int STREAM_BUFFER_SIZE = 1024;

  /**
   * Version of TCP/IP protocol for streamed messages.
   */
  static final int VERSION_CLIENT_SERVER_MSG = 0x7db0db01;

  // ***** message type values *******
  /**
   * Type of an invalid message.
   */
  public static final int NIL_MESSAGE = 0;

  /**
   * Message type: new connection established.
   */
  public static final int CONNECT = 1;
  /**
   * Request types are numbered consecutively from CONNECT: RELEASE_CONNECTION is 2, COMMIT 3,
   * ROLLBACK 4. Inserting a constant in the middle shifts every later value, so client and server
   * must be built from the same list.
   */
  public static final int RELEASE_CONNECTION = CONNECT + 1;
  public static final int COMMIT = RELEASE_CONNECTION + 1;
  public static final int ROLLBACK = COMMIT + 1;

  /**
   * Transaction and savepoint requests continue the sequence without a gap: GET_ISOLATION_LEVEL is
   * 5 and RELEASE_SAVEPOINT is 10. Swapping two lines here swaps their wire values.
   */
  public static final int GET_ISOLATION_LEVEL = ROLLBACK + 1;
  public static final int SET_ISOLATION_LEVEL = GET_ISOLATION_LEVEL + 1;
  public static final int SET_AUTO_COMMIT = SET_ISOLATION_LEVEL + 1;
  public static final int SET_SAVEPOINT = SET_AUTO_COMMIT + 1;
  public static final int ROLLBACK_SAVEPOINT = SET_SAVEPOINT + 1;
  public static final int RELEASE_SAVEPOINT = ROLLBACK_SAVEPOINT + 1;

  /**
   * Prepare statement.
   */
  public static final int PREPARE_STMT = RELEASE_SAVEPOINT + 1;
  /**
   * Statement and result requests run from 12 up to RESULT_ABSOLUTE at 26. That leaves 27 to 30
   * free before OK_MESSAGE at 31.
   */
  public static final int PREPARED_STMT_CLOSE = PREPARE_STMT + 1;
  public static final int EXECUTE_STMT = PREPARED_STMT_CLOSE + 1;
  public static final int EXECUTE_QUERY = EXECUTE_STMT + 1;
  public static final int EXECUTE_UPDATE = EXECUTE_QUERY + 1;
  public static final int ADD_BATCH = EXECUTE_UPDATE + 1;
  public static final int CLEAR_BATCH = ADD_BATCH + 1;
  public static final int EXECUTE_BATCH = CLEAR_BATCH + 1;
  public static final int SET_MAX_ROWS = EXECUTE_BATCH + 1;
  public static final int GET_RESULT_SET = SET_MAX_ROWS + 1;
  public static final int RESULT_CLOSE = GET_RESULT_SET + 1;
  public static final int RESULT_FIRST = RESULT_CLOSE + 1;
  public static final int RESULT_LAST = RESULT_FIRST + 1;
  public static final int RESULT_NEXT = RESULT_LAST + 1;
  public static final int RESULT_GET_META_DATA = RESULT_NEXT + 1;
  public static final int RESULT_ABSOLUTE = RESULT_GET_META_DATA + 1;

  /** Message type: success */
  public static final int OK_MESSAGE = 0x1f;
  /**
   * Replies follow OK_MESSAGE: ERROR_MESSAGE is 32 and RESULT_META_DATA_MESSAGE is 39. That leaves
   * no gap before META_DATA_GET_CATALOGS at 40, so a new reply type added here would take that
   * value.
   */
  public static final int ERROR_MESSAGE = OK_MESSAGE + 1;
  public static final int BOOLEAN_MESSAGE = ERROR_MESSAGE + 1;
  public static final int INTEGER_MESSAGE = BOOLEAN_MESSAGE + 1;
  public static final int LONG_MESSAGE = INTEGER_MESSAGE + 1;
  public static final int PREP_STMT_MESSAGE = LONG_MESSAGE + 1;
  public static final int BATCH_RESULT_MESSAGE = PREP_STMT_MESSAGE + 1;
  public static final int ROW_LIST_MESSAGE = BATCH_RESULT_MESSAGE + 1;
  public static final int RESULT_META_DATA_MESSAGE = ROW_LIST_MESSAGE + 1;

  /** meta data method */
  public static final int META_DATA_GET_CATALOGS = 0x28;
  /** meta data method */
  public static final int META_DATA_GET_COLUMNS = META_DATA_GET_CATALOGS + 1;
  /** meta data method */
  public static final int META_DATA_GET_INDEX = META_DATA_GET_COLUMNS + 1;
  /** meta data method */
  public static final int META_DATA_GET_KEY = META_DATA_GET_INDEX + 1;
  /** meta data method */
  public static final int META_DATA_GET_SCHEMAS = META_DATA_GET_KEY + 1;
  /** meta data method */
  public static final int META_DATA_GET_TABLES = META_DATA_GET_SCHEMAS + 1;
  /** meta data method */
  public static final int META_DATA_USES_FILES = META_DATA_GET_TABLES + 1;

  /**
   * Converts a message type to a readable string. Unknown types are returned
   * as "messageType=" followed by the number.
   * 
   * @param messageType
   *          message type.
   * @return converted string.
   */
  public static String messageTypeToString(int messageType) {
    // Case labels must be distinct, so two constants listed here with the same value stop
    // compilation. This keeps the numbered ranges from overlapping. Message types travel as one
    // signed byte, so every value must stay at or below 127. The highest now is
    // META_DATA_USES_FILES at 46.
    switch (messageType) {
      case NIL_MESSAGE:
        return "NIL_MESSAGE";
      case CONNECT:
        return "CONNECT";
      case RELEASE_CONNECTION:
        return "RELEASE_CONNECTION";
      case COMMIT:
        return "COMMIT";
      case ROLLBACK:
        return "ROLLBACK";
      case GET_ISOLATION_LEVEL:
        return "GET_ISOLATION_LEVEL";
      case SET_ISOLATION_LEVEL:
        return "SET_ISOLATION_LEVEL";
      case SET_AUTO_COMMIT:
        return "SET_AUTO_COMMIT";
      case SET_SAVEPOINT:
        return "SET_SAVEPOINT";
      case RELEASE_SAVEPOINT:
        return "RELEASE_SAVEPOINT";
      case ROLLBACK_SAVEPOINT:
        return "ROLLBACK_SAVEPOINT";

      case PREPARE_STMT:
        return "PREPARE_STMT";
      case PREPARED_STMT_CLOSE:
        return "PREPARED_STMT_CLOSE";
      case EXECUTE_STMT:
        return "EXECUTE_STMT";
      case EXECUTE_QUERY:
        return "EXECUTE_QUERY";
      case EXECUTE_UPDATE:
        return "EXECUTE_UPDATE";
      case ADD_BATCH:
        return "ADD_BATCH";
      case CLEAR_BATCH:
        return "CLEAR_BATCH";
      case EXECUTE_BATCH:
        return "EXECUTE_BATCH";
      case SET_MAX_ROWS:
        return "SET_MAX_ROWS";
      case GET_RESULT_SET:
        return "GET_RESULT_SET";
      case RESULT_CLOSE:
        return "RESULT_CLOSE";
      case RESULT_FIRST:
        return "RESULT_FIRST";
      case RESULT_LAST:
        return "RESULT_LAST";
      case RESULT_NEXT:
        return "RESULT_NEXT";
      case RESULT_GET_META_DATA:
        return "RESULT_GET_META_DATA";
      case RESULT_ABSOLUTE:
        return "RESULT_ABSOLUTE";

      case ERROR_MESSAGE:
        return "ERROR_MESSAGE";
      case OK_MESSAGE:
        return "OK_MESSAGE";
      case BOOLEAN_MESSAGE:
        return "BOOLEAN_MESSAGE";
      case INTEGER_MESSAGE:
        return "INTEGER_MESSAGE";
      case LONG_MESSAGE:
        return "LONG_MESSAGE";
      case PREP_STMT_MESSAGE:
        return "PREP_STMT_MESSAGE";
      case ROW_LIST_MESSAGE:
        return "ROW_LIST_MESSAGE";
      case BATCH_RESULT_MESSAGE:
        return "BATCH_RESULT_MESSAGE";
      case RESULT_META_DATA_MESSAGE:
        return "RESULT_META_DATA_MESSAGE";

      case META_DATA_GET_CATALOGS:
        return "META_DATA_GET_CATALOGS";
      case META_DATA_GET_COLUMNS:
        return "META_DATA_GET_COLUMNS";
      case META_DATA_GET_INDEX:
        return "META_DATA_GET_INDEX";
      case META_DATA_GET_KEY:
        return "META_DATA_GET_KEY";
      case META_DATA_GET_SCHEMAS:
        return "META_DATA_GET_SCHEMAS";
      case META_DATA_GET_TABLES:
        return "META_DATA_GET_TABLES";
      case META_DATA_USES_FILES:
        return "META_DATA_USES_FILES";
      // Unknown numbers still produce readable text, for example 99 gives "messageType=99".
      default:
        return "messageType=" + messageType;
    }
  }

}
