/*
 * Runs a line-based admin console over a connection. serve reads each line, lowercases the first
 * token and dispatches through a chain of checks, writing replies back to the client. Two instance
 * flags are shared across connections. myConnectedFlag, checked and set under the object lock,
 * turns away a second concurrent connection. myAuthorizedFlag, set by a matching password command,
 * gates add, remove, max, status, shutdown and service through isAuthorized. The loop runs until
 * the service's stop flag is set by quit, shutdown or end of input. The finally block then clears
 * both flags, so the next connection starts unauthorized.
 */
package com.sap.sdb.tools.util.server.service;

import com.sap.sdb.tools.util.server.Server;
import com.sap.sdb.tools.util.server.SocketListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/** Administration service for the server.
 *	Only one admin connection is allowed at a time; most commands
 *	require the password to be given first.
 */
public class AdminService extends Service {
	String myPassword;
	boolean myAuthorizedFlag = false;
	boolean myConnectedFlag = false;

	public AdminService(Server server, String password) throws ServiceException {
		super(server, "AdminService");
		myPassword = password;
	}


	public void open(String aConfigFile) throws ServiceException {
	}


	public void serve(InputStream i, OutputStream o) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(i));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(o));
		// The check and the set happen under one lock, so two simultaneous connections cannot both
		// get past it.
		synchronized (this) {
			if (myConnectedFlag) {
				out.println("ONLY ONE ADMIN CONNECTION ALLOWED AT A TIME.");
				out.close();
				return;
			}
			myConnectedFlag = true;
		}
		try {
			while (!isStopped()) {
				out.print("> ");
				out.flush();
				String line = in.readLine();
				// A null line means the client closed the connection; setting the stop flag ends
				// the while loop.
				if (line == null) {
					stopService();
					continue;
				}
				try {
					String[] tokens = tokenize(line);

					if (tokens.length == 0) continue;

					String command = tokens[0].toLowerCase();
					if (command.equals("password")) {
						// If the password is missing, tokens[1] throws
						// ArrayIndexOutOfBoundsException, which is reported by the catch below.
						String p = tokens[1];
						if (p.equals(myPassword)) {
							out.println("OK");
							myAuthorizedFlag = true;
						}
						else
							out.println("INVALID PASSWORD");
						continue;
					}
					if (command.equals("help")) {
						out.println("COMMANDS:\nGeneral:\n\tpassword <password>\n\thelp\n\tquit\n\tping\nPassword protected:\n\tadd <service> <port> [<xml-file>]\n\tremove <port>\n\tmax <max-connections>\n\tstatus\n\tshutdown\n\tservice <port> <command>\n");
						continue;
					}
					if (command.equals("quit")) {
						stopService();
						continue;
					}
					if (command.equals("ping")) {
						out.println("Server is alive");
						continue;
					}
					if (command.equals("add")) {
						if (!isAuthorized(out)) continue;
						String serviceName = tokens[1];
						int port = Integer.parseInt(tokens[2]);
						String xmlFile = null;
						// For example, "add EchoService 7000 cfg.xml" passes "cfg.xml"; without a
						// fourth token, null is passed.
						if (tokens.length > 3) xmlFile = tokens[3];
						getServer().loadService(serviceName, port, xmlFile);
						out.println("SERVICE ADDED");
						continue;
					}
					if (command.equals("remove")) {
						if (!isAuthorized(out)) continue;
						int port = Integer.parseInt(tokens[1]);
						if (getServer().removeService(port))
							out.println("SERVICE REMOVED");
						else
							out.println("NO SERVICE ON PORT " + tokens[1]);
						continue;
					}
					if (command.equals("max")) {
						if (!isAuthorized(out)) continue;
						int max = Integer.parseInt(tokens[1]);
						getServer().getConnectionManager().setMaxConnections(max);
						out.println("MAX CONNECTIONS CHANGED");
						continue;
					}
					if (command.equals("status")) {
						if (!isAuthorized(out)) continue;
						Enumeration keys = getServer().getListeners().keys();
						while (keys.hasMoreElements()) {
							Integer port = (Integer)keys.nextElement();
							SocketListener listener = (SocketListener)getServer().getListeners().get(port);
							out.println("SERVICE " + listener.getService().getClass().getName() + " ON PORT " + port);
						}
						getServer().getConnectionManager().printConnections(out);
						out.println("MAX CONNECTIONS: " + getServer().getConnectionManager().getMaxConnections());
						continue;
					}
					if (command.equals("shutdown")) {
						if (!isAuthorized(out)) continue;
						getServer().shutdown();
						stopService();
						continue;
					}
					if (command.equals("service")) {
						if (!isAuthorized(out)) continue;
						// If no listener is registered on this port, listener is null and the call
						// below throws NullPointerException, which the catch reports.
						Integer port = new Integer(tokens[1]);
						SocketListener listener = (SocketListener)getServer().getListeners().get(port);
						// The rest of the line after the port is forwarded verbatim. For "service
						// 7000 reload now", pos is 8 and the substring starts at 8+4+1=13, giving
						// "reload now". For "service 7000" the start index 13 exceeds the length
						// 12 and throws StringIndexOutOfBoundsException.
						int pos = line.indexOf(tokens[1]);
						command = line.substring(pos + tokens[1].length() + 1, line.length());
						String answer = listener.getService().doServiceCommand(command);
						out.println(answer);
						continue;
					}

					// Don't recognize the command:
					out.println("UNRECOGNIZED COMMAND");
				}
				catch (Exception e) {
					// Any parsing or execution failure is reported here, and the loop goes on to
					// the next prompt.
					out.println("EXCEPTION WHILE PARSING OR EXECUTING COMMAND:");
					out.println(e);
				}
			}
		}
		finally {
			myConnectedFlag = false;
			myAuthorizedFlag = false;
		}

	}

	/**
	 * Prints the refusal itself, so each caller only needs to skip to the next command.
	 */
	private boolean isAuthorized(PrintWriter out) {
		if (!myAuthorizedFlag) {
			out.println("PASSWORD REQUIRED");
			return false;
		}
		return true;
	}


	public void close() throws ServiceException {
	}


}
