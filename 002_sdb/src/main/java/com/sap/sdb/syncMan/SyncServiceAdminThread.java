/*
 * Runs a single-threaded command loop on a loopback server socket. Clients are served one at a
 * time: the first line must equal the configured password, after which "shutdown" (case and
 * surrounding blanks ignored) calls shutdownServer(false) and ends the thread. Any other line is
 * answered with an error, and the loop continues until the client closes the connection.
 * pleaseStop sets the stop flag and closes the server socket to unblock accept.
 */
package com.sap.sdb.syncMan;

import com.sap.sdb.syncMan.util.DebugOutput;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Administration port of SyncService on the loopback interface. A client sends the replication
 * user's password as its first line (answer OK), then "shutdown" stops the service.
 */
class SyncServiceAdminThread extends Thread
{
	private SyncService m_service;
	private ServerSocket m_serverSocket;
	private String m_password;
	private boolean m_stop = false;

	SyncServiceAdminThread(SyncService service, int port, boolean useSSL, String password)
	{
		super("SyncServiceAdmin");
		m_service = service;
		m_password = password;
		try
		{
			// A backlog of 5 and a bind to the loopback address, so only processes on the same
			// host can connect.
			m_serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		}
		catch (IOException ex)
		{
			// A port that is in use or not allowed surfaces as an unchecked exception from the
			// constructor.
			throw new IllegalStateException("admin port " + port + ": " + ex.getMessage());
		}
	}

	void pleaseStop()
	{
		m_stop = true;
		try
		{
			// Closing makes a blocked accept throw a SocketException, which run catches before it
			// re-checks m_stop.
			m_serverSocket.close();
		}
		catch (IOException ex)
		{
		}
	}

	public void run()
	{
		while (!m_stop)
		{
			try
			{
				Socket socket = m_serverSocket.accept();
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
					// With no configured password, every client is refused.
					if (m_password == null || !m_password.equals(in.readLine()))
					{
						out.println("ERROR wrong password");
						// continue still passes through finally, so the rejected client's socket
						// is closed.
						continue;
					}
					out.println("OK");
					String command;
					while ((command = in.readLine()) != null)
					{
						if (command.trim().equalsIgnoreCase("shutdown"))
						{
							out.println("OK");
							m_service.shutdownServer(false);
							// Returning ends the thread after shutdown starts; finally closes the
							// client socket first.
							return;
						}
						out.println("ERROR unknown command: " + command);
					}
				}
				finally
				{
					socket.close();
				}
			}
			catch (SocketException ex)
			{
				// closed by pleaseStop
			}
			catch (IOException ex)
			{
				DebugOutput.printException(ex);
			}
		}
	}
}
