package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Typed accessors over tags of the configuration file. Several getters replace values below 1 with
 * a default.
 */
public class ServerConfig extends ConfigurationParam {
  public static final String VERBOSE_ADMIN =
    "VerboseAdmin";
  public static final String VERBOSE_CONSUMER =
    "VerboseConsumer";
  public static final String VERBOSE_EXCEPTION =
    "VerboseException";
  public static final String VERBOSE_MSG_BUILDER =
    "VerboseMessageBuilder";
  public static final String VERBOSE_SENDING_QUEUES =
    "VerboseSendingQueues";
  public static final String VERBOSE_SENDORDER_STAT =
    "VerboseSendOrderStat";
  public static final String VERBOSE_SEND_RECEIVE =
    "VerboseSendReceive";
  public static final String VERBOSE_SQL_CONNECTION =
    "VerboseSQLConnection";
  public static final String VERBOSE_TRACE_BACK =
    "VerboseTraceBack";
  public static final String VERBOSE_WAIT =
    "VerboseWait";
  public static final String DISPLAY_SERVER_STATE =
    "DisplayServerStateInSec";

  public static final String CREATE_MSGSVR_TABLES =
    "CreateMsgSvrTables";
  public static final String PING_TIMEOUT_MILLIS =
    "PingTimeoutMillis";

  /**
   * The cursors start at -1 so that the first getNext call reads index 0.
   */
  private int myTopicCount = -1;
  private NodeList myTopicsNames = null;
  private int myQueueCount = -1;
  private NodeList myQueuesNames = null;

  /**
   * the garbage clean up interval in sec
   */
  private static final int GARBAGE_TIME_DEFAULT =
    10 * 60;

  /**
   * the timeout for inactive clients aftert thei ack-interval in sec
   */
  private static final int CLIENT_TIMEOUT_DEFAULT =
    60 * 60;

  /**
   * the timeout for Ping in Milliseconds
   */
  private static final int PING_TIMEOUT_MILLIS_DEFAULT = 4000;

  /**
   * Constructor for the msg server configuration
   *
   * @param configFileName the name of the configuration file
   * @param globalCommandlineOptions options to override parameters of the
   *   configuration file
   * @throws IOException on error
   * @throws ParserConfigurationException  on error new DOM parser
   * @throws SAXException on error parsing configuration
   */
  public ServerConfig(String configFileName, Hashtable globalCommandlineOptions)
          throws IOException, ParserConfigurationException, SAXException {
    super(configFileName, globalCommandlineOptions);
    // The name lists are read once, when the configuration is constructed.
    myTopicsNames = myConfigFile.getElementsByTagName("TopicName");
    myQueuesNames = myConfigFile.getElementsByTagName("QueueName");
  }

  public int getAgents() {
    return getIntByTagName("Agents");
  }

  public String getDatabaseURL() {
    return getStringByTagName("DatabaseURL");
  }

  /**
   * the interval in milliseconds to trace the server state
   *
   * @return interval for tracing in millis, 0 ifnot supported
   */
  public long getDisplayServerTime() {
    long interval = getIntByTagName(DISPLAY_SERVER_STATE);
    // The setting is in seconds; for example 30 gives 30000 ms. Any value below 1 returns 0, which
    // disables the trace. The product is computed as a long.
    return (interval < 1) ? 0 : interval * 1000;
  }

  /**
   * the timeout for Ping interval in milliseconds
   * 
   * @return timeout for Ping in millis
   */
  public long getPingTimeoutMillis() {
    long timeout = getLongByTagName(PING_TIMEOUT_MILLIS);
    // A value below 1 falls back to 4000 ms.
    return (timeout < 1) ? PING_TIMEOUT_MILLIS_DEFAULT : timeout;
  }

  /**
   * is the verbose admin required
   *
   * @return true if verbose admin is required
   */
  public boolean getVerboseAdmin() {
    // Only the exact value 1 turns the flag on. Any other number, such as 2, leaves it off. The
    // same holds for every verbose getter below.
    return (getIntByTagName(VERBOSE_ADMIN) == 1);
  }

  /**
   * is the verbose consumer required
   *
   * @return true if verbose consumer is required
   */
  public boolean getVerboseConsumer() {
    return (getIntByTagName(VERBOSE_CONSUMER) == 1);
  }

  /**
   * is the verbose exception required
   *
   * @return true if verbose exception is required
   */
  public boolean getVerboseException() {
    return (getIntByTagName(VERBOSE_EXCEPTION) == 1);
  }

  /**
   * is the verbose message builder required
   *
   * @return true if verbose message builder is required
   */
  public boolean getVerboseMessageBuilder() {
    return (getIntByTagName(VERBOSE_MSG_BUILDER) == 1);
  }

  /**
   * is the verbose sending queues required
   *
   * @return true if verbose sending queues is required
   */
  public boolean getVerboseSendingQueues() {
    return (getIntByTagName(VERBOSE_SENDING_QUEUES) == 1);
  }

  /**
   * is the verbose send order statistic required
   *
   * @return true if verbose send order statistic is required
   */
  public boolean getVerboseSendOrderStat() {
    return (getIntByTagName(VERBOSE_SENDORDER_STAT) == 1);
  }

  /**
   * is the verbose send receive required
   *
   * @return true if verbose send receive is required
   */
  public boolean getVerboseSendReceive() {
    return (getIntByTagName(VERBOSE_SEND_RECEIVE) == 1);
  }

  /**
   * is the verbose sql connection required
   *
   * @return true if verbose sql connection is required
   */
  public boolean getVerboseSQLConnection() {
    return (getIntByTagName(VERBOSE_SQL_CONNECTION) == 1);
  }

  /**
   * is the verbose trace back required
   *
   * @return true if verbose trace back is required
   */
  public boolean getVerboseTraceBack() {
    return (getIntByTagName(VERBOSE_TRACE_BACK) == 1);
  }

  /**
   * is the verbose wait required
   *
   * @return true if verbose wait is required
   */
  public boolean getVerboseWait() {
    return (getIntByTagName(VERBOSE_WAIT) == 1);
  }

  /**
   * Resets the shared cursor, so a running iteration over queue names restarts from the first
   * entry.
   */
  public String getFirstQueueName() {
    myQueueCount = -1;
    return getNextQueueName();
  }

  /**
   * Resets the shared cursor, so a running iteration over topic names restarts from the first
   * entry.
   */
  public String getFirstTopicName() {
    myTopicCount = -1;
    return getNextTopicName();
  }

  public int getGarbageCollectingTimeInSec() {
    int value = getIntByTagName("GarbageCollectingTimeInSec");
    // A value below 1 falls back to 600 s, which is 10 minutes.
    return (value < 1) ? GARBAGE_TIME_DEFAULT : value;
  }

  public long getClientTimeOutInSec() {
    long value = getLongByTagName("ClientTimeOutInSec");
    // A value below 1 falls back to 3600 s, which is one hour.
    return (value < 1) ? CLIENT_TIMEOUT_DEFAULT : value;
  }

  public int getInitialDBConnections() {
    return getIntByTagName("InitialDBConnections");
  }

  public String getJDBCDriver() {
    return getStringByTagName("JDBCDriver");
  }

  public int getLengthSendOrderQueue() {
    return getIntByTagName("LengthSendOrderQueue");
  }

  public long getMessageCacheSize() {
    return getLongByTagName("MessageCacheSizeInKB");
  }

  /**
   * Each call advances the cursor by one, even when it is already past the end of the list.
   */
  public String getNextQueueName() {
    myQueueCount++;
    return getNodeListValue(myQueuesNames, myQueueCount);
  }

  public String getNextTopicName() {
    myTopicCount++;
    return getNodeListValue(myTopicsNames, myTopicCount);
  }

  public String getPassword() {
    String password = getStringByTagName("Password");
    if (password != null) {
      // A value wrapped in double quotes is returned without the quotes and with its case kept, so
      // "abc" in quotes gives abc. An unquoted value is upper-cased, so abc gives ABC.
      if (password.startsWith("\"") && password.endsWith("\"")) {
        // password is case sensitive
        password = password.substring(1, password.length() - 1);
      } else {
        // database object names are upper case sensitive
        password = password.toUpperCase();
      }
    }
    return password;
  }

  public int getSendOrderPollingInMilliSec() {
    return getIntByTagName("SendOrderPollingInMilliSec");
  }

  public int getPushSizeForSendOrderQueue() {
    return getIntByTagName("PushSizeForSendOrderQueue");
  }

  public String getTransientDatabaseURL() {
    return getStringByTagName("TransientDatabaseURL");
  }

  public String getTransientJDBCDriver() {
    return getStringByTagName("TransientJDBCDriver");
  }

  public int getTransientMaxSendOrders() {
    return getIntByTagName("TransientMaxSendOrders");
  }

  public long getTransientMaxMessageSpace() {
    return getLongByTagName("TransientMaxMessageSpaceInKB");
  }

  public String getTransientPassword() {
    // Uses the same quoting rule as getPassword.
    String password = getStringByTagName("TransientPassword");
    if (password != null) {
      if (password.startsWith("\"") && password.endsWith("\"")) {
        // password is case sensitive
        password = password.substring(1, password.length() - 1);
      } else {
        // database object names are upper case sensitive
        password = password.toUpperCase();
      }
    }
    return password;
  }

  public int getTransientPushSizeForSendOrderQueue() {
    return getIntByTagName("TransientPushSizeForSendOrderQueue");
  }

  public String getTransientUser() {
    // Uses the same quoting rule as getPassword.
    String user = getStringByTagName("TransientUser");
    if (user != null) {
      if (user.startsWith("\"") && user.endsWith("\"")) {
        // user is case sensitive
        user = user.substring(1, user.length() - 1);
      } else {
        // database object names are upper case sensitive
        user = user.toUpperCase();
      }
    }
    return user;
  }

  public String getUser() {
    String user = getStringByTagName("User");
    if (user != null) {
      // Uses the same quoting rule as getPassword.
      if (user.startsWith("\"") && user.endsWith("\"")) {
        // user is case sensitive
        user = user.substring(1, user.length() - 1);
      } else {
        // database object names are upper case sensitive
        user = user.toUpperCase();
      }
    }
    return user;
  }

  /**
   * schema identifier
   *
   * @return schema identifier
   */
  public String getSchema() {
    String schema = getStringByTagName("Schema");
    if (schema != null) {
      // Uses the same quoting rule as getPassword.
      if (schema.startsWith("\"") && schema.endsWith("\"")) {
        // schema is case sensitive
        schema = schema.substring(1, schema.length() - 1);
      } else {
        // database object names are upper case sensitive
        schema = schema.toUpperCase();
      }
    }
    return schema;
  }

  /**
   * pre-check for database tables is required
   *
   * @return table pre-check requirement
   */
  public boolean getCreateMsgSvrTables() {
    // Only the value 1 enables the table pre-check.
    return ((getIntByTagName(CREATE_MSGSVR_TABLES) == 1) ? true : false);
  }
  
  public int getMaxConnections() {
    return getIntByTagName("MaxConnections");
  }
  
  public String getAdminPassword() {
    String password = getStringByTagName("AdminPassword");
    if (password != null) {
      // Uses the same quoting rule as getPassword.
      if (password.startsWith("\"") && password.endsWith("\"")) {
        // password is case sensitive
        password = password.substring(1, password.length() - 1);
      } else {
        // database object names are upper case sensitive
        password = password.toUpperCase();
      }
    }
    return password;
  }
  
  /**
   * AdminPort identifier
   *
   * @return Admin port identifier
   */
  public int getAdminPort() {
    return getIntByTagName("AdminPort");
  }
  
  /**
   * MsgPort identifier
   *
   * @return MsgPort identifier
   */
  public int getMsgPort() {
    return getIntByTagName("MsgPort");
  }
  
  /**
   * JndiPort identifier
   *
   * @return JndiPort identifier
   */
  public int getJndiPort() {
    return getIntByTagName("JndiPort");
  }
  
  /** 
   * LogFile 
   * 
   * @return name of logfile
   */
  public String getLogFile() {
    return getStringByTagName("LogFilename"); 
  }
    
  /**
   * SSL socket
   * 
   * @return ssl socket
   */
  public int getSSLSocket() {
	    return getIntByTagName("SSLConnection");
  }
	 
  /**
   * Embedded
   * 
   * @return embedded 
   */
  public int getEmbedded() {
	    return getIntByTagName("Embedded");
  }

}
