package com.sap.sdb.msgServer.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * this is an embedded equivalent to java Socket
 *
 * although some methods here are specific to the client end of a 
 * socket and some methods are specific to the server end
 * the class in instantiated pairwise. Each instantiation is a
 * a client socket for which we return the server socket at the
 * actual server side of the embedded socket
 */
public class SocketEmbedded implements SocketInterface {
  /** the well known port to connect to */
  private int m_port = -1;

  /** the embedded well known port to connect to */
  private int m_localPort = -1;

  /** true for the client side */
  private boolean m_isClient;

  /**
   * Both ends report the loopback address; there is no real network peer.
   */
  private InetAddress m_inetAddress = null;

  /** the embedded server socket this socket is connected to */
  private ServerSocketEmbedded m_serverSocket = null;

  /** the socket on the other end of the pipes */
  private SocketEmbedded m_destinSocket = null;

  /** the input pipe */
  private PipedInputStream m_inputStream = null;

  /** the output pipe */
  private PipedOutputStream m_outputStream = null;

  /** the identifier for the embedded server config identifier */
  private String m_embeddedServerConfig;

  /**
   * the pseude TCP/IP local host address
   */
  private static final String LOCALHOST_ADDR =
    "127.0.0.1";

  /**
   * Instantiate the client socket, on the client side. This is how we get the
   * process started when running in the embedded mode. This client constructor
   * builds a close coupled pair of sockets, embedded on the client's
   * end and a dummy only used to do a close when a client is done
   *
   * @param embeddedServerConfig the key to identify the embedded server
   * @param port the well known port to connect to the embedded server
   * @throws IOException in case of error
   */
  public SocketEmbedded(String embeddedServerConfig, int port)
      throws IOException {
    try {
      // create an embedded server socket, to get the pipes
      m_port = port;
      m_isClient = true;
      m_embeddedServerConfig = embeddedServerConfig;
      // A numeric literal address is resolved without any name lookup.
      m_inetAddress = InetAddress.getByName(LOCALHOST_ADDR);
      m_inputStream = new PipedInputStream();
      // The pipes must exist before the connect request, because the server-side constructor
      // attaches its crossed pipes to them during accept.
      m_outputStream = new PipedOutputStream();

      // let's "connect" ie: let's send the request to connect to the server
      m_serverSocket = ServerSocketEmbedded.getConnection(this);

      // a free port for this client, ie: for resetting this dummy socket
      m_localPort = ServerSocketEmbedded.getFreetClientPort();
    } catch (IOException ex) {
      // m_port is already set at this point, so reset() really runs and releases the pipes.
      reset();
      throw ex;
    }
  }

  /**
   * this constructor is called from the server's thread to create the
   * serverside socket in response to the client's connect request.
   * while the instantiated client side is a close coupled pair of sockets, both
   * embedded, the instantiated server side is one of the pairs
   *
   * @param    socket  the client site socket on the client's thread
   */
  SocketEmbedded(SocketEmbedded socket) throws IOException {
    try {

      // set up our side of the connection, streams are crossed
      m_isClient = false;
      m_port = socket.m_port;
      m_localPort = socket.m_localPort;
      m_inetAddress = socket.m_inetAddress;
      m_destinSocket = socket;
      m_serverSocket = socket.m_serverSocket;
      // Streams are crossed: this side reads what the client writes, and writes what the client
      // reads.
      m_inputStream = new PipedInputStream(socket.m_outputStream);
      m_outputStream = new PipedOutputStream(socket.m_inputStream);

      // update the client socket's pointer to us
      socket.m_destinSocket = this;
    } catch (IOException ex) {
      reset();
      throw ex;
    } catch (Exception ex) {
      // Any non-I/O failure is wrapped so callers only ever see IOException.
      ex.printStackTrace();
      throw new IOException(ex.toString());
    }

  }

  /**
   * this method is called only on the client's dummy side to close
   * the client - the embedded client - connection. This does nothing
   * on the server side
   *
   * @throws IOException in case of error
   */
  public void close() throws IOException {
    // free the dummy side, server will close its side when it might terminate
    // also there is no side effect to close when it is closed ...
    if ((m_isClient) && (m_port >= 0)) {
      // The client port is released first. Then the server end and this end are reset; reset() on
      // each is idempotent.
      ServerSocketEmbedded.removeClientPort(m_localPort);
      // reset the server side of the connection too
      if (m_destinSocket != null) {
        m_destinSocket.reset();
      }
      reset();
    }
  }

  public InetAddress getInetAddress() {
    return m_inetAddress;
  }

  public InputStream getInputStream() throws IOException {
    // After reset() m_port is -1, so the streams of a closed socket are refused.
    if (m_port < 0) {
      throw new IOException("Socket is closed");
    }
    return m_inputStream;
  }

  public InetAddress getLocalAddress() {
    return m_inetAddress;
  }

  /**
   * Gets the local port.
   *
   * @return the localPort
   */
  public int getLocalPort() {
    return m_localPort;
  }

  public OutputStream getOutputStream() throws IOException {
    if (m_port < 0) {
      throw new IOException("Socket is closed");
    }
    return m_outputStream;
  }

  public int getPort() {
    return m_port;
  }

  /**
   * called by the server to reset the pairs streams
   */
  void reset() {
    // The guard makes reset idempotent. It matters because close() resets both ends, and each end
    // may also be reset by the other.
    if (m_port >= 0) {
      m_port = -1;
      m_localPort = -1;
      m_inetAddress = null;
      if (m_serverSocket != null) {
        // While the server socket is closing, removeSocket leaves its table unchanged.
        m_serverSocket.removeSocket(this);
      }
      m_serverSocket = null;
      m_destinSocket = null;

      if (m_inputStream != null) {
        try {
          m_inputStream.close();
        } catch (IOException ex) {
        }
        m_inputStream = null;
      }
      if (m_outputStream != null) {
        try {
          m_outputStream.close();
        } catch (IOException ex) {
        }
        m_outputStream = null;
      }
    }
  }

  public void setKeepAlive(boolean on) throws SocketException {
    // no keep alive signals in the embedded mode
  }

  /**
   * Get the identifier for the embedded server config identifier
   *
   * @return the identifier for the embedded server config identifier
   */
  public String getEmbeddedServerConfig() {
    return m_embeddedServerConfig;
  }

}
