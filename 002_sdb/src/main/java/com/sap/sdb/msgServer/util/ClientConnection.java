/*
 * Binds one accepted socket to the service that will handle it and runs that service on its own
 * thread. The constructor builds a host:port display name and the thread; startCommunication
 * starts it, and the thread logs the connection, registers itself, clears the service's stop flag
 * and calls serve with the socket's streams. When serve returns or throws an IOException, which is
 * logged, the connection is removed from the ConnectionManager and the socket is closed; then the
 * thread is unregistered and the close is logged.
 */
package com.sap.sdb.msgServer.util;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.agents.ConnectionManager;
import com.sap.sdb.msgServer.agents.JmsThread;
import com.sap.sdb.msgServer.service.Service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLException;

public class ClientConnection {
  private final ConnectionManager myConnectionManager;
  private final SocketInterface myClientSocket;
  private final Service myService;
  private final ClientConnection myThisClient;
  private Thread myThread;
  private String myConnectionName;
  // For display purpose: separation char. btw. host addr. and port for any connection
  public static final String PORT_SEPARATOR = ":";

  public ClientConnection(ConnectionManager manager, SocketInterface client, Service service) {
    myConnectionManager = manager;
    myClientSocket = client;
    myService = service;
    // Inside the anonymous thread class, this names the thread, so the connection keeps its own
    // reference for removeConnection.
    myThisClient = this;
    myConnectionName = new StringBuffer(
            myClientSocket.getInetAddress().getHostAddress()).
                append(PORT_SEPARATOR).
                append(myClientSocket.getPort()).
                    toString();

    myThread = new JmsThread("ClientConnection:"+myConnectionName) {
      // runs only the service until the service is stopped
      public void run() {
        printConnectedMsg();
        registerThisThread();
        try
        {
          try      {
            InputStream in = getClient().getInputStream();
            OutputStream out = getClient().getOutputStream();
            // Clearing the flag first lets a service stopped by an earlier session serve again.
            getService().enableService();
            getService().serve(in, out);
          }
          catch(SSLException ssl)         {
            Server.log(ssl.toString());
          }
          catch(IOException e)         {
            Server.log(e);
          }
          // Errors here are swallowed so the finally block still unregisters the thread and logs
          // the close.
          try  {
            myConnectionManager.removeConnection(myThisClient);
            endCommunication();
          }
          catch(Exception ex)  { //if removeConnection or endCommunication throw an exception, it should not prevent the log output
          }
        }
        finally
        {
          unregisterThisThread();
          printMsgConnectionClosed();
        }
      }
   };
  }

  public ConnectionManager getManager() {
    return myConnectionManager;
  }

  public SocketInterface getClient() {
    return myClientSocket;
  }

  public Service getService() {
    return myService;
  }

  public void startCommunication() {
    myThread.start();
  }

  public synchronized void endCommunication() {
    try {
      myClientSocket.close();
    }
    catch (IOException e) {
    }
  }

  private void printMsgConnectionClosed()    {
        Server.log( new StringBuffer("Connection ").
                append(myConnectionName).
                    append( " closed.").
                        toString());
  }
  private void printConnectedMsg()  {
        Server.log( new StringBuffer("Connected to ").
                append( getConnectionInfo()).
                    toString());
  }


  /**
   * Gives text such as host:port on port N for service, followed by the service's class name,
   * where N is the local port that accepted the connection.
   */
  public synchronized String getConnectionInfo(){
        return new StringBuffer(this.myConnectionName) .
            append(" on port ").
                append(this.myClientSocket.getLocalPort()).
                    append(" for service ").
                        append(this.myService.getClass().getName()).
                            toString();
  }

}
