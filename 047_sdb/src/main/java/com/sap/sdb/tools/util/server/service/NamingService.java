/*
 * Keeps one table from names to class-name strings, shared by all connections to this service.
 * Each connection reads a single line. "bind <name> <classname>" stores the pair without replying,
 * replacing any earlier binding. "lookup <name>" prints the stored value or an error. The reply is
 * flushed and the connection is then served no further.
 */
package com.sap.sdb.tools.util.server.service;

import com.sap.sdb.tools.util.server.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** Naming service that binds names to class names and looks them up.
 *
 * XXX: This is just a TEST!
 */
public class NamingService extends Service {
	/**
	 * Hashtable's methods are synchronized, so binds and lookups from concurrent connections go
	 * into one table.
	 */
	private Hashtable myNames = new Hashtable(11);

	public NamingService(Server server) throws ServiceException {
		super(server, "NamingService(Test)");
	}

	public void open(String aConfigFile) throws ServiceException {
	}


	public void serve(InputStream i, OutputStream o) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(i));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(o));
		// Only this first line is read; any further input on the connection is ignored.
		String line = in.readLine();
		// if no input available, just close the connection.
		if (line == null) return;
		try {
			StringTokenizer t = new StringTokenizer(line);
			if (t.hasMoreTokens()) {
				String command = t.nextToken().toLowerCase();
				if (command.equals("bind")) {
					// A missing name or class name makes nextToken throw NoSuchElementException,
					// which the catch reports as "Error: ...".
					String name = t.nextToken();
					String classname = t.nextToken();
					myNames.put(name, classname);
				}
				else if (command.equals("lookup")) {
					String name = t.nextToken();
					String classname = (String)myNames.get(name);
					if (classname != null)
						out.println(classname);
					else
						out.println("Error: Name <" + name + "> not found");
				}
				else
					out.println("Error: Unknown command <" + command + ">");
			}
		}
		catch (Exception ex) {
			out.println("Error: " + ex);
		}
		out.flush();
	}


	public void close() throws ServiceException {
	}


}
