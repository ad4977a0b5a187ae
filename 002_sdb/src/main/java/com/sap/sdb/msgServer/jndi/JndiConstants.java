/*
 * Holds the string keys, all under the jndi. prefix, for the port, host, ssl, embedded and
 * embedded server config properties.
 */
package com.sap.sdb.msgServer.jndi;

public interface JndiConstants {

  public static final String PORT_PROPERTY = "jndi.port";
  public static final String HOST_PROPERTY = "jndi.host";
  public static final String USE_SLL = "jndi.ssl";
  public static final String EMBEDDED = "jndi.embedded";
  public static final String EMBEDDED_SERVER_CONFIG = "jndi.embeddedserverconfig";

};
