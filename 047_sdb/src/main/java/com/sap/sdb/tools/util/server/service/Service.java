package com.sap.sdb.tools.util.server.service;

import com.sap.sdb.tools.util.server.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** This is the abstract base class for all services
 *
 */
public abstract class Service {
	private Server myServer;
	private String myName;
	private boolean myStopFlag;

	/** Constructor to create a new service.
	 * @param	server	the server to which this service instance is added.
	 * @param	name	the name of this service.
	 * @throws ServiceException
	 */
	public Service(Server server, String name) throws ServiceException {
		// Either null aborts construction. The server's name is used in the message when the
		// server is present.
		if (server == null || name == null)
			throw (server == null) ?
					new ServiceException("Unknown server", "Service-Constructor failed due to null parameters"):
					new ServiceException(server.getName(), "Service-Constructor failed due to null parameters");
		else {
			myServer = server;
			myName = name;
		}
	}

	/** Open the service.
	 *	This method must initialize the service and all its resources.
	 * @param	aConfigFile is the xml-filename for the service.
	 * @throws ServiceException
	 */
	public abstract void open(String aConfigFile) throws ServiceException;

	/** Perform the service.
	 *	Serve a connection on multiple-user basis.
	 *	The streams belong to an open socket connection.
	 * @param	i	is the input stream of the current socket connection.
	 * @param	o	is the output stream of the current socket connection.
	 * @throws IOException
	 */
	public abstract void serve(InputStream i, OutputStream o) throws IOException;

	/** Close the service.
	 *	This method must free the service's resources.
	 * @throws ServiceException
	 */
	public abstract void close() throws ServiceException;

	/** Perform direct service command sent from the admin service.
	 * @param	aCommand is the string that contains the command.
	 * @return the String contains the answer from the service.
	 * @throws ServiceException
	 */
	public String doServiceCommand(String aCommand) throws ServiceException {
		// Default answer. Subclasses override this to support the admin "service" command.
		return "Sorry, service commands not available (" + aCommand + ")";
	}

	/** Get the server this service belongs to.
	 */
	public Server getServer() {return myServer;}

	/** Get the name of this service.
	 */
	public String getName() {return myName;}

	/**
	 * AdminService polls this flag in its read loop. enableService clears it again.
	 */
	public boolean isStopped() {return myStopFlag;}
	public void enableService() {myStopFlag = false;}
	public void stopService() {myStopFlag = true;}

	/**
	 * Splits on whitespace, so "add EchoService 7" gives three entries. An empty or blank line
	 * gives a zero-length array.
	 */
	protected String[] tokenize(String aCommand) {
		StringTokenizer st = new StringTokenizer(aCommand);
		int count = st.countTokens();
		String[] result = new String[count];
		for (int i = 0; i < count; i++)
			result[i] = st.nextToken();
		return result;
	}

	/**
	 * Like StringTokenizer.nextToken, but a missing token becomes a ServiceException carrying
	 * errorMsg.
	 */
	protected String nextToken(StringTokenizer st, String errorMsg) throws ServiceException {
		if (st.hasMoreTokens())
			return st.nextToken();
		throw new ServiceException(this, errorMsg);
	}

	/**
	 * Reads a double-quoted argument. After "x" is consumed from `x "a b" y`, this returns "a b"
	 * and leaves "y" as the next token. The first call consumes the text before the opening quote.
	 * The last call switches delimiters back to a space and consumes the closing quote, and its
	 * failure at end of input is ignored.
	 */
	protected String nextString(StringTokenizer st, String errorMsg) throws ServiceException {
		String result = null;
		try {
			st.nextToken("\"");
			if (st.hasMoreTokens())
				result = st.nextToken();
			else
				throw new ServiceException(this, errorMsg);
		}
		catch (NoSuchElementException ex) {
			throw new ServiceException(this, errorMsg);
		}
		try {
			st.nextToken(" ");
		}
		catch (Exception e) {}
		return result;
	}
}
