package com.sap.sdb.webdav.server;

/**
 * Signals HTTP 'bad request' if-header.
 */
public class IfHeaderException extends HeaderException {
  /**
   * Fixes the header name to "If", so the message reads "Error in If header: <detail>".
   */
  public IfHeaderException(String detail) {
    super("If", detail);
  }
}
