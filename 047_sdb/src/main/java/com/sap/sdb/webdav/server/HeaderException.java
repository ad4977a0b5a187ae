package com.sap.sdb.webdav.server;

/**
 * Signals HTTP 'bad request' header.
 */
public class HeaderException extends WebDAVException {
  /**
   * Message format: for example, header "If" with detail "bad token" gives "Error in If header:
   * bad token".
   */
  public HeaderException(String header, String detail) {
    super("Error in " + header + " header: " + detail);
  }
}
