/*
 * Maps local ports to the embedded server sockets of this JVM, hands out client port numbers not
 * yet in use, and starts the message server on demand. getServerSocket can only find sockets
 * registered through addPort, and setMsgServerRunning stops further start attempts.
 */
package com.sap.sdb.msgServer.util;

import com.sap.sdb.msgServer.Server;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Knows the embedded server sockets of this JVM by port. An embedded client that finds no
 * server socket on its port starts the server from its embedded server configuration file.
 */
public class EmbeddedServerHandler {

  private Hashtable myServerSockets = new Hashtable();
  private HashSet myClientPorts = new HashSet();
  private int myLastClientPort = 0;
  private boolean myMsgServerRunning = false;

  synchronized void addPort(ServerSocketEmbedded serverSocket) {
    myServerSockets.put(new Integer(serverSocket.getLocalPort()), serverSocket);
  }

  synchronized void removePort(int port) {
    myServerSockets.remove(new Integer(port));
  }

  ServerSocketEmbedded getServerSocket(SocketEmbedded clientSocket) throws IOException {
    Integer port = new Integer(clientSocket.getPort());
    synchronized (this) {
      // Starts the server only if no socket is known for the port, no server is marked running and
      // the client has a configuration file; the lookup below succeeds only if a socket got
      // registered.
      if (myServerSockets.get(port) == null && !myMsgServerRunning
          && clientSocket.getEmbeddedServerConfig() != null) {
        Server.startServer(new String[] {"-f", clientSocket.getEmbeddedServerConfig()}, false);
      }
      ServerSocketEmbedded serverSocket = (ServerSocketEmbedded) myServerSockets.get(port);
      if (serverSocket == null) {
        throw new IOException("No embedded server on port " + port);
      }
      return serverSocket;
    }
  }

  synchronized int getFreetClientPort() {
    // Counts up from the last port handed out and skips ports still in use: with last port 3 and
    // ports 4 and 5 taken, it returns 6.
    do {
      myLastClientPort++;
    } while (myClientPorts.contains(new Integer(myLastClientPort)));
    myClientPorts.add(new Integer(myLastClientPort));
    return myLastClientPort;
  }

  synchronized void removeClientPort(int clientPort) {
    myClientPorts.remove(new Integer(clientPort));
  }

  synchronized void setMsgServerRunning() {
    myMsgServerRunning = true;
  }
}
