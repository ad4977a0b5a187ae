package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket for remote connection, based on TCP/IP
 *
 */
public class SocketRemote  implements SocketInterface {
  /**
   * The field is null after close(). From then on the getters return null, -1 or 0 instead of
   * throwing.
   */
  private Socket m_socket;
  
  /**
   * instantiates a Socket for accepting an incoming conenction
   */
  SocketRemote(Socket socket) {
    // Wraps a socket that ServerSocketRemote has already accepted.
    m_socket = socket;
  }

  /**
   * instantiates a Socket to open a connection to a serversocket
   * 
   * @param useSSL flag whether SSL should be used
   * @param host host of serversocket
   * @param port service port number
   * @throws IOException on error
   */
  public SocketRemote(boolean useSSL, String host, int port) throws IOException {
    if (useSSL) {
      // The TCP connection is opened here. The SSL handshake starts on the first read or write.
      SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
      SSLParameters sslParams = sslSocket.getSSLParameters();
      sslParams.setEndpointIdentificationAlgorithm("HTTPS");
      sslSocket.setSSLParameters(sslParams);
      m_socket = sslSocket;
    } else {
      // Connects at once and throws if the host cannot be reached.
      m_socket = new Socket(host, port);
    }
  }
  
  /** 
   * closes the socket
   * 
   * @throws IOException  on error
   */
  public void close() throws IOException {  
    if (m_socket != null) {
      m_socket.close();
      // Clearing the field makes a second close a no-op.
      m_socket = null;
    }
  }
  
  /**
   * Gets the InetAddress of the other machine of the socket.
   *
   * @return the InetAddress of the other machine
   */
  public InetAddress getInetAddress() {
    return (m_socket != null) ? m_socket.getInetAddress() : null;
  }
  
  /**
   * Gets the inputstream to the other machine.
   *
   * @return the InputStream of the other machine
   * @throws IOException on error
   */
  public InputStream getInputStream() throws IOException {
    // After close() this returns null rather than throwing, unlike SocketEmbedded.
    return (m_socket != null) ?  m_socket.getInputStream() : null;
  }
  
  /**
   * Gets the local address of the socket.
   *
   * @return the local InetAddress
   */
  public InetAddress getLocalAddress() {
    return (m_socket != null) ? m_socket.getLocalAddress() : null;
  }
  
  /**
   * Gets the local port.
   *
   * @return the localPort
   */
  public int getLocalPort() {
    return (m_socket != null) ? m_socket.getLocalPort() : -1;
  }
    
  /**
   * Gets the outputstream to the other machine.
   *
   * @return the OutputStream to the other machine
   * @throws IOException on error
   */
  public OutputStream getOutputStream() throws IOException {
    return (m_socket != null) ? m_socket.getOutputStream() : null;
  }
  
  /**
   * Gets the port to the other machine.
   *
   * @return the port of the other machine
   */
  public int getPort() {
    // After close() this returns 0, whereas getLocalPort returns -1.
    return (m_socket != null) ? m_socket.getPort() : 0;
  }
  
  public void setKeepAlive(boolean on) throws SocketException {
    if (m_socket != null) {
      m_socket.setKeepAlive(on);
    }
  }
}
