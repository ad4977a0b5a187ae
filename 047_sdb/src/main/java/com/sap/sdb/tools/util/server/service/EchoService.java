package com.sap.sdb.tools.util.server.service;

import com.sap.sdb.tools.util.server.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/** Simple service for testing.
 *	This service serves a user connection by sending back all characters
 *	that are sent to this service.
 *
 */
public class EchoService extends Service {

	public EchoService(Server server) throws ServiceException {
		super(server, "EchoService");
	}

	public void open(String aConfigFile) throws ServiceException {
	}


	public void serve(InputStream i, OutputStream o) throws IOException {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(o));
		// Echoes bytes as they arrive until the client closes the connection.
		int c;
		while ((c = i.read()) != -1) {
			out.write(c);
			out.flush();
		}
	}



	public void close() throws ServiceException {
	}


}
