/*
 * Checked exception for server errors, carrying only a detail message.
 */
package com.sap.sdb.msgServer.util;

public class ServerException extends Exception {
  public ServerException(String detail) {
    super(detail);
  }

}
