package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Socket for remote connection, based on TCP/IP
 *
 */
public class ServerSocketRemote implements ServerSocketInterface {
  /**
   * server socket
   */
  private ServerSocket m_serverSocket;

  /**
   * instantiates a serversocket
   *
   * @param useSSL flag whether SSL should be used
   * @param port service port number
   * @throws IOException on error
   */
  public ServerSocketRemote(boolean useSSL, int port) throws IOException {
    if (useSSL) {
      // Uses the JVM-wide default SSL server socket factory.
      m_serverSocket = SSLServerSocketFactory.getDefault()
          .createServerSocket(port);
    } else {
      m_serverSocket = new ServerSocket(port);
    }
  }
  
  /**
   * Accepts a connection from the client.
   *
   * @return the server's SocketEmbedded connection
   * @throws IOException on error
   */
  public SocketInterface accept() throws IOException {
    // The field is null after close().
    if (m_serverSocket == null) {
      throw new IOException("ServerSocket is closed");
    }
    // Blocks until a client connects, or throws SocketTimeoutException once the limit from
    // setSoTimeout has passed.
    Socket newConnectionSocket = m_serverSocket.accept();
    return new SocketRemote(newConnectionSocket);
  }

  /**
   * Closes the serversocket
   *
   * @throws IOException on error
   */
  public void close() throws IOException {
    if (m_serverSocket != null) {
      m_serverSocket.close();
      // Clearing the field makes close idempotent and makes getLocalPort return -1.
      m_serverSocket = null;
    }
  }

  /**
   * Gets the local port.
   *
   * @return the localPort
   */
  public int getLocalPort() {
    return (m_serverSocket != null) ? m_serverSocket.getLocalPort() : -1;
  }

  /**
   * Sets the socket timeout.
   *
   * @param timeout timeout in milliSeconds
   * @throws SocketException  on error
   */
  public void setSoTimeout(int timeout) throws SocketException {
    // After close() the call is silently ignored.
    if (m_serverSocket != null) {
      m_serverSocket.setSoTimeout(timeout);
    }
  }

}
