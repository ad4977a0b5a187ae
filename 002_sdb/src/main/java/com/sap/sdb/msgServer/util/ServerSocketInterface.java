package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.net.SocketException;

/**
 * provides services for the server application
 *
 */
public interface ServerSocketInterface {

  /**
   * Accepts a connection from the client.
   *
   * @return the server's SocketEmbedded connection
   * @throws IOException on error
   */
  public abstract SocketInterface accept() throws IOException;

  /**
   * Closes the serversocket
   *
   * @throws IOException on error
   */
  public abstract void close() throws IOException;

  /**
   * Gets the local port.
   *
   * @return the localPort
   */
  public abstract int getLocalPort();

  /**
   * Sets the socket timeout.
   *
   * @param timeout timeout in milliSeconds
   * @throws SocketException on error
   */
  public abstract void setSoTimeout(int timeout) throws SocketException;

}
