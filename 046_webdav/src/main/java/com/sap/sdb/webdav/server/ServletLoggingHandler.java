/*
 * Routes java.util.logging records into the servlet container's log: each record that passes the
 * handler's level and filter is formatted with the given Formatter and written through
 * HttpServlet.log.
 */
package com.sap.sdb.webdav.server;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.servlet.http.HttpServlet;

public class ServletLoggingHandler extends Handler
{
	private HttpServlet myServlet;

	public ServletLoggingHandler(HttpServlet servlet, Formatter formatter)
	{
		this.myServlet = servlet;
		this.setFormatter(formatter);
	}

	/**
	 * Nothing is buffered or held open, so close and flush do no work.
	 */
	public void close() throws SecurityException
	{
	}

	public void flush()
	{
	}

	public void publish(LogRecord record)
	{
		if (!isLoggable(record))
		{
			return;
		}
		String msg = null;
		try
		{
			msg = getFormatter().format(record);
		}
		catch (Exception e)
		{
			myServlet.log("LogRecord formatting error", e);
		}
		// This also runs after a formatting failure, when msg is still null.
		myServlet.log(msg);
	}
}
