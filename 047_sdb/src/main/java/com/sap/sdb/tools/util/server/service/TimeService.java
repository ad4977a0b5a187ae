package com.sap.sdb.tools.util.server.service;

import com.sap.sdb.tools.util.server.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

/** A sample service to get the time on the server.
 *	This service sends the current time to the client in HTML format
 *	(it's only an example).
 *
 */
public class TimeService extends Service {

	public TimeService(Server server) throws ServiceException {
		super(server, "TimeService");
	}

	public void open(String aConfigFile) throws ServiceException {
	}


	/**
	 * Input is never read. The same page is written for every connection.
	 */
	public void serve(InputStream i, OutputStream o) throws IOException {
		PrintWriter out = new PrintWriter(new OutputStreamWriter(o));
		// Send the answer in HTML:
		out.println("<html><head></head><body><H3>");
		// Uses Date.toString, so the time appears in the server's default time zone.
		out.println(new Date());
		out.println("</H3></body></html>");
		// Flushes the buffered page. The stream itself is not closed here.
		out.flush();
	}


	public void close() throws ServiceException {
	}


}
