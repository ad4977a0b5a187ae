package com.sap.sdb.msgServer.util;

import com.sap.sdb.msgServer.Server;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * embedded server socket id the embedded case an embedded socket a notional
 * server socket so that we simulate things as if for the embedded case,
 * we had a server socket and a client socket waiting to connect
 */
public class ServerSocketEmbedded implements ServerSocketInterface {

  /**
   * the server handle to the embedded server
   */
  private static EmbeddedServerHandler s_serverHandler = null;
  static {
    // A single handler is shared by every embedded server socket, and each instance registers with
    // it in its constructor.
    s_serverHandler = new EmbeddedServerHandler();
  }

  /**
   * embedded serversocket port number (we do need that)
   */
  private int m_port;

  /**
   * timeout in connect/accept
   */
  private long m_timeout;

  /**
   * semaphore for waiting
   */
  private Object m_waitForAccepted;

  /**
   * semaphore for waiting
   */
  private Object m_waitForRequest;

  /**
   * semaphore for processing requests
   */
  private Object m_connectSemaphore;

  /**
   * landing place for newly incoming SocketEmbedded socket via connect from
   * the client's end
   */
  private SocketEmbedded m_requestSocket;

  /**
   * the connected socket
   */
  private Hashtable m_connectedSockets;

  /**
   * Instantiate the embedded server socket
   *
   * @param port the well known port to connect to the embedded server
   * @throws IOException on error
   */
  public ServerSocketEmbedded(int port) throws IOException {
    // the embedded server socket (available and on the server side
    m_port = port;
    // A timeout of 0 makes Object.wait in accept block without limit.
    m_timeout = 0;
    m_requestSocket = null;

    m_waitForAccepted = new Object();
    m_waitForRequest = new Object();
    m_connectSemaphore = new Object();
    m_connectedSockets = new Hashtable();
    s_serverHandler.addPort(this);
    Server.log("embedded server socket created: port " + port);
  }

  /**
   * Accepts a connection from the configured port, ie. from the clients end
   * returns a server socket side connection back to the client
   *
   * @return the server's SocketEmbedded connection
   * @throws IOException
   */
  public SocketInterface accept() throws IOException {
    SocketEmbedded socketServerSite;

    synchronized (m_waitForRequest) {
      // A port below 0 marks this server socket as closed.
      if (m_port < 0) {
        throw new IOException("ServerSocket is closed");
      }

      // The wait happens only once, so the request is checked again below. A close or a spurious
      // wakeup can leave it null.
      if (m_requestSocket == null) {
        try {
          m_waitForRequest.wait(m_timeout);
        } catch (InterruptedException ex) {
          // An interrupt is reported as a socket timeout.
          throw new java.net.SocketTimeoutException();
        }
      }

      checkClosed();
      if (m_requestSocket == null) {
        throw new java.net.SocketTimeoutException();
      }

      // set up the new connected return socket on the server's end
      socketServerSite = new SocketEmbedded(m_requestSocket);
      // The accepted socket is tracked so that close() can close it later.
      m_connectedSockets.put(socketServerSite, socketServerSite);

      // The lock order is m_waitForRequest, then m_waitForAccepted, the same order close() uses.
      // Clearing the request frees the connecting thread waiting in connectSocket.
      synchronized (m_waitForAccepted) {
        // another connect request
        m_requestSocket = null;
        m_waitForAccepted.notify();
      }
    }
    return socketServerSite;
  }

  /**
   * checks if this server socket is already closed
   *
   * @throws IOException on error
   */
  private void checkClosed() throws IOException {
    if (m_port < 0) {
      throw new IOException("ServerSocket is closed");
    }
  }

  /**
   * closes the serversocket
   * @throws IOException on error
   */
  public synchronized void close() throws IOException {
    // A second close returns at once.
    if (m_port < 0) {
      return; // already closed
    }

    s_serverHandler.removePort(m_port);
    // The port is set to -1 before the notifyAll calls so that woken waiters fail in checkClosed.
    m_port = -1; // flag this as closed
    synchronized (m_waitForRequest) {
      synchronized (m_waitForAccepted) {
        if (m_requestSocket != null) { // reset connecting socket
          m_requestSocket.reset();
          m_requestSocket = null;
        }

        // wake up anybody waiting on this object
        m_waitForAccepted.notifyAll();
        m_waitForRequest.notifyAll();
      }
    }

    // reset any other connected socket too
    Enumeration socketIter = m_connectedSockets.keys();
    // Closing a socket calls back into removeSocket, which leaves the table alone once m_port is
    // negative. Because of that, the enumeration is not disturbed.
    while (socketIter.hasMoreElements()) {
      SocketEmbedded currSocket = (SocketEmbedded)socketIter.nextElement();

      // do not remove socket, we are throwing Hashtable here !!!
      currSocket.close();
    }
  }

  /**
   * Set the request socket and wait for its acceptance
   *
   * @param clientSocket the client side SocketEmbedded connection
   * @throws IOException on error
   */
  private void connectSocket(SocketEmbedded clientSocket) throws IOException {
    // Serializes connecting clients, so at most one request socket is pending at a time.
    synchronized (m_connectSemaphore) {
      checkClosed();

      synchronized (m_waitForRequest) {
        // lock until we set the request connection
        // this is how the listener thread determines that we wish to connect
        m_requestSocket = clientSocket;

        // and notify to wake up the listener thread on the server side listening
        // to this embedded socket, then wait for it to get connected
        m_waitForRequest.notify();
      }

      m_connectedSockets.put(clientSocket, clientSocket);

      // wait for the listener to accept this request
      synchronized (m_waitForAccepted) {
        // If accept already took the request, it was cleared under this lock and the wait is
        // skipped. Without this check the thread would wait for a notify that has already been
        // sent.
        if (m_requestSocket != null) {
          try {
            m_waitForAccepted.wait();
          } catch (InterruptedException ex) {
            throw new IOException(ex.toString());
          }
        }
      }

      // close() can be what woke the wait, so the connection is reported as failed here.
      checkClosed();
      Server.log("embedded socket connected: port " + m_port);
    }
  }

  /**
   * gets the embedded serversocket for this clientsocket and sets up the
   * client socket on this server socket.
   * When the call returns the embedded connection is already accepted, and
   * we set up streams to be ready for accepting.
   * Our connection returned is still the un-accepted "dummy" from the clients
   * end. This the dummy will be used to close the client socket on the client
   * side
   *
   * @param  clientSocket  requesting client socket
   * @return client server socket
   * @throws IOException on error
   */
  static ServerSocketEmbedded getConnection(SocketEmbedded clientSocket)
      throws IOException {
    ServerSocketEmbedded svrSocket = s_serverHandler.getServerSocket(clientSocket);

    // set up our connection
    // this method returns only when the listener thread has accepted the
    // connection, ie. the socket is set up on the servers end
    svrSocket.connectSocket(clientSocket);
    return svrSocket;
  }

  /**
   * Get a free port for the embedded sockets
   *
   * @return the clinet port number
   */
  static int getFreetClientPort() {
    return s_serverHandler.getFreetClientPort();
  }

  /**
   * Gets the local port.
   *
   * @return the localPort
   */
  public int getLocalPort() {
    return m_port;
  }

  /**
   * Remove the client port
   *
   * @param clientPort the client port to remove
   */
  static void removeClientPort(int clientPort) {
    s_serverHandler.removeClientPort(clientPort);
  }

  /**
   * Called from SocketEmbedded reset,
   *
   * @param        socket  the socket to remove
   */
  synchronized void removeSocket(SocketEmbedded socket) {
    // The table is left unchanged while close() is enumerating it.
    if (m_port >= 0) {
      m_connectedSockets.remove(socket);
    }
  }

  /**
   * we ignore time out
   *
   * @param timeout ignore timeout
   * @throws SocketException
   */
  public void setSoTimeout(int timeout) throws SocketException {
    m_timeout = timeout >= 0 ? timeout : 0;
    // The argument is overridden, so accept always waits without limit.
    m_timeout = 0; // ignore
  }

  /**
   * Signals that the MsgServer has been started
   */
  public static void signalServerStarted() {
    s_serverHandler.setMsgServerRunning();
  }

}
