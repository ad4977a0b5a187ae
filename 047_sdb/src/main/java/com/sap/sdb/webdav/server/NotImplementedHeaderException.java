package com.sap.sdb.webdav.server;

/**
 * Signals a HTTP header that is not implemented. At least for now.
 */
public class NotImplementedHeaderException extends HeaderException {
  /**
   * The message becomes "Error in <header> header: Feature not implemented: <message>".
   */
  public NotImplementedHeaderException(String header, String message) {
    super(header, "Feature not implemented: " + message);
  }
}
