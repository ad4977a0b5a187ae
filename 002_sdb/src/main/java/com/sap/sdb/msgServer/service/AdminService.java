/*
 * Runs one interactive administration session at a time over a client's streams. serve claims the
 * session under a lock on myConnectedFlag, then reads command lines from an AdminConnection and
 * passes each to handleCommandLine until the inherited stop flag is set by quit, shutdown, a
 * failed read or a null line. The password command sets myAuthorizedFlag, which gates max, status,
 * shutdown and every unrecognized command, and unrecognized lines go to the JMS service's
 * doCommand. open must run first, since it loads the configured password that the password command
 * compares against.
 */
package com.sap.sdb.msgServer.service;

import com.sap.sdb.msgServer.Server;
import com.sap.sdb.msgServer.agents.SocketListener;
import com.sap.sdb.msgServer.client.AdminConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class AdminService extends Service {

  String mPassWord;
  /**
   * Both flags belong to the single live session; serve clears them together when it ends, so a
   * new session always starts unauthorized.
   */
  boolean myAuthorizedFlag = false, myConnectedFlag = false;

  private static final int ADMIN_PW_MIN = 8; // at least 8 characters
  private static final int ADMIN_PW_MAX = 512; // at most 512 characters
	
  public AdminService(Server server) throws ServiceException {
    super(server, "AdminService");
  }

  public void serve(InputStream input, OutputStream output) throws IOException {
	String commandLine = null;
    AdminConnection clientConnect = new AdminConnection();
    clientConnect.open(input, output);
    // Checking and setting the flag under one lock lets only one caller win; a second concurrent
    // client gets a message and is closed before any command is read.
    synchronized (this) {
      if (myConnectedFlag) {
        clientConnect.println("ONLY ONE ADMIN CONNECTION ALLOWED AT A TIME.");
        clientConnect.close();
        return;
      } else {
        myConnectedFlag = true; // this flag is reset after a client connection is closed
      }
    }
    try {
      while (isStopped() == false) {
        // Skipped before the first read because commandLine starts null; afterwards it runs once
        // after each line that was received.
        if (commandLine != null)
          clientConnect.sendLines();
        try {
          commandLine = clientConnect.receivedMessage();
        } catch( Exception e ) {
          clientConnect.println(e.toString());
          commandLine = null;
          stopService();
        }
        if( commandLine != null ) {
          try {
            handleCommandLine(clientConnect, commandLine);
          } catch( Exception e ) {
            clientConnect.println("EXCEPTION WHILE PARSING OR EXECUTING COMMAND:");
            clientConnect.println(e.toString());
          }
        } else {
          stopService();
        }
      }
    } finally {
      // Runs on every exit from the loop, so the next client can connect even when an exception
      // leaves serve.
      clientConnect.close();
      synchronized (this) {
        myConnectedFlag = false;
        myAuthorizedFlag = false;
      }
    }
  }

  private void handleCommandLine(AdminConnection clientConnect,
                                 String commandLine) throws ServiceException {
    // tokenize
    String[] tokens = tokenize(commandLine);
    if (tokens.length == 0) {
      return;
    }
    String command = tokens[0].toLowerCase();
    if (command.equals("password")) {
      // With no password after the command, tokens[1] throws ArrayIndexOutOfBoundsException, which
      // serve catches and reports; if open never ran, mPassWord is null and the comparison fails.
      String p = tokens[1];
      if (p.equals(mPassWord)) {
        clientConnect.println("OK");
        myAuthorizedFlag = true;
      } else {
        clientConnect.println("INVALID PASSWORD");
      }
    } else if (command.equals("help")) {
      // The fixed command list is followed by whatever the JMS service returns for its own help
      // command.
      clientConnect.println(new StringBuffer("COMMANDS:")
                            .append(Server.lineSep).append("General:")
							.append(Server.lineSep).append("\tpassword <password>")
                            .append(Server.lineSep).append("\tversion")
                            .append(Server.lineSep).append("\thelp")
                            .append(Server.lineSep).append("\tquit")
                            .append(Server.lineSep).append("\tping")
							.append(Server.lineSep).append(Server.lineSep).append("Password protected:")
							.append(Server.lineSep).append("---------------------")
                            .append(Server.lineSep).append("\tmax <max-connections>")
                            .append(Server.lineSep).append("\tstatus [debug]")
                            .append(Server.lineSep).append("\tshutdown")
                            .append(Server.lineSep).append(this.myServer.getJMSService().doCommand("help"))
                            .toString());
    } else if (command.equals("quit")) {
      stopService();
    } else if (command.equals("version")) {
      clientConnect.println(Server.getVersion());
    } else if (command.equals("ping")) {
      clientConnect.println(new StringBuffer("Server is alive. Version: ")
                            .append(Server.getVersion())
                            .toString());
    } else if (command.equals("max")) {
      if (isAuthorized(clientConnect) == false){
        return;
      }
      // For "max 50" this sets the limit to 50; a non-numeric value throws NumberFormatException
      // before the limit changes.
      int max = Integer.parseInt(tokens[1]);
      getServer().getConnectionManager().setMaxConnections(max);
      clientConnect.println("MAX CONNECTIONS CHANGED");
    } else if (command.equals("status")) {
      if (isAuthorized(clientConnect) == false){
        return;
      }
      clientConnect.println(new StringBuffer(
          "Message Server Version: ").append(Server.getVersion()).toString());
      // Each key of the listener table is an Integer port, and the listener for that port is
      // fetched again to name the class of the service it runs.
      for (Enumeration keys = getServer().getListeners().keys();
                keys.hasMoreElements(); ) {
        Integer port = (Integer)keys.nextElement();
        SocketListener listener =
          (SocketListener) getServer().getListeners().get(port);
        clientConnect.println(new StringBuffer("SERVICE ")
                              .append(listener.getService().getClass().getName())
                              .append(" ON PORT ").append(port)
                              .toString());
      }
      getServer().getConnectionManager().printConnections(clientConnect);
      clientConnect.println(new StringBuffer("MAX CONNECTIONS: ")
                            .append(getServer().getConnectionManager()
                                    .getMaxConnections())
                            .toString());
      // The whole original line, including an optional debug argument, is forwarded so the JMS
      // service can add its own status.
      String answer = myServer.getJMSService().doCommand(commandLine);
      clientConnect.println(answer);
    } else if (command.equals("shutdown")) {
      if (isAuthorized(clientConnect) == false){
        return;
      }
      getServer().shutdown();
      stopService();
    } else {
        // Any other command needs authorization and is passed unchanged to the JMS service, whose
        // answer is printed.
        if (isAuthorized(clientConnect) == false ){
            return;
        } else {
            String answer = myServer.getJMSService().doCommand(commandLine);
            clientConnect.println(answer);
        }
    }    
  }

  /**
   * Prints the refusal itself, so callers only need to return when it gives false.
   */
  private boolean isAuthorized(AdminConnection con){
    if ( !myAuthorizedFlag ){
        con.println("PASSWORD REQUIRED");
        return false;
    } else {
      return true;
    }
  }

  public void close() {
    // nothing to do
  }

  public void open(Hashtable global_commandline_options)
      throws ServiceException {
    String password = "";
    password = myServer.getServerConfig().getAdminPassword();
    // A null or 7-character password fails here; 8 through 512 characters are accepted, and 513 or
    // more fails in the next branch; on either failure mPassWord keeps its previous value.
    if((password == null) || (password.length() < ADMIN_PW_MIN)) {
      throw new ServiceException(this, "Administration password must have at least " + ADMIN_PW_MIN + " characters.");
    } else if((password != null) && (password.length() > ADMIN_PW_MAX)) {
      throw new ServiceException(this, "Administration password too long.");
    } else {
      mPassWord = password;
    }
  }
}
