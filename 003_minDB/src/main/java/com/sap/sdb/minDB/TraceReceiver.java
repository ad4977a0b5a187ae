/*
 * Command-line server that collects trace output sent over TCP and writes it to files, to standard
 * output or to both. init parses the options into fields; main then either sends the shutdown
 * command to a running receiver or accepts connections in receiveFiles, handing each one to a
 * TraceWriter thread. The writers share the receiver's fields. The volatile m_shutdownServer flag
 * is set by the writer that reads the shutdown command; it ends the accept loop, and other writers
 * stop at their next received line.
 */
package com.sap.sdb.minDB;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceReceiver {
	public static void main(String[] args) {
		TraceReceiver oneReceiver = new TraceReceiver();
		if (oneReceiver.init(args)) {
			if (oneReceiver.m_shutdownCommand) {
				oneReceiver.shutdownRemoteServer();
			} else
				oneReceiver.receiveFiles();
		}
	}
	
	/**
	 * SimpleDateFormat is not thread-safe, but only the accepting thread uses it.
	 */
	private TraceReceiver() {
		m_timestampFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);
	}

	/**
	 * Returns false after showing help or on any bad option, in which case main does nothing more.
	 */
	private boolean init(String[] args) {
		if (args.length == 1 &&
			(args[0].equalsIgnoreCase("-h")
				|| args[0].equalsIgnoreCase("-help")
				|| args[0].equals("?")))
		{
			System.out.println(TITLE);
			System.out.println();
			System.out.println("TraceReceiver Options:");
			System.out.println("   " + PARAM_DISPLAY + "       // Writes received trace lines to standard output");
			System.out.println("   " + PARAM_NO_FILE + "        // Does not write trace output into files");
			System.out.println("   " + PARAM_PATH + "             // Root path of trace files");
			System.out.println("   " + PARAM_PORT + " <number> // Default port: " + DEFAULT_PORT);
			System.out.println("   " + PARAM_VERBOSE + "       // Displays error messages and the names of created trace files");
			System.out.println();
			System.out.println("Shutdown TraceReceiver server:");
			System.out.println("   "  + PARAM_SHUTDOWN + " [" + PARAM_HOST + " <host/IPaddr>] [" + PARAM_PORT + " <number>] [" + PARAM_VERBOSE + "]");
			return false;
		}

		int ii = 0;
		// Flag options advance by one and valued ones by two, and a valued option given as the
		// last argument is reported invalid; e.g. "-port 9000 -display" sets m_port to 9000 and
		// turns on display. "-noFile" also turns on display, so the output still goes somewhere.
		while (ii < args.length) {
			if (args[ii].equalsIgnoreCase(PARAM_DISPLAY)) {
				m_display = true;
				ii += 1;
			} else if (args[ii].equalsIgnoreCase(PARAM_NO_FILE)) {
				m_display = true;
				m_createTraceFile = false;
				ii += 1;
			} else if (args[ii].equalsIgnoreCase(PARAM_SHUTDOWN)) {
				m_shutdownCommand = true;
				ii += 1;
			} else if (args[ii].equalsIgnoreCase(PARAM_VERBOSE)) {
					m_verbose = true;
					ii += 1;
			} else if (ii + 1 >= args.length) {
				System.out.println("*** invalid option: '" + args[ii] + "'");
				return false;
			} else if (args[ii].equalsIgnoreCase(PARAM_HOST)) {
				ii += 1;
				m_host = args[ii];
				ii += 1;
			} else if (args[ii].equalsIgnoreCase(PARAM_PATH)) {
				ii += 1;
				try {
					m_outputPath = new File(args[ii]);
					// The output directory is created if missing; a path that still is not a
					// directory, such as an existing file, is rejected.
					if (!m_outputPath.exists()) {
						m_outputPath.mkdirs();
					}
					if (!m_outputPath.isDirectory()) {
						System.out.println("*** invalid output path: '" + args[ii] + "'");
						return false;
					}
				} catch(Exception e) {
					System.out.println("*** invalid option '" + args[ii - 1] + " " + args[ii] + "':" + e.toString());
					return false;
				}
				ii += 1;
			} else if (args[ii].equalsIgnoreCase(PARAM_PORT)) {
				try {
					ii += 1;
					m_port = Integer.parseInt(args[ii]);
				} catch (Exception e) {
					System.out.println("invalid port number: " + args[ii]);
					return false;
				}
				ii += 1;
			} else {
				System.out.println("*** unknown option: '" + args[ii] + "'");
				return false;
			}
		}
		return true;
	}
	
	private void shutdownRemoteServer() {
		Socket socket = null;
		try {
			// A null host, which is the case when -host was not given, makes Socket connect to the
			// loopback address. The command is sent as one writeUTF string, and the receiving
			// writer checks only the first message for it.
			socket = new Socket(m_host, m_port);
			socket.setTcpNoDelay(true);
			DataOutputStream sendDataStream = new DataOutputStream(socket.getOutputStream());
			sendDataStream.writeUTF(SHUTDOWN_COMMAND);
			sendDataStream.close();
		} catch(Exception e) {
			// Failures are reported only in verbose mode; the socket is closed either way.
			if (m_verbose) {
				System.out.println("*** Send Shutdown: " + e.toString());
			}
		}
		if (socket != null) {
			try {socket.close();} catch(Exception e3) {};
		}
	}
	
	private void receiveFiles() {
		try {
			try {
				m_serverSocket = new ServerSocket(m_port);
			} catch (BindException e) {
				// Falling back to a free port is allowed only when output goes to the console, so
				// the chosen port can be shown; otherwise the bind error ends the program through
				// the outer catch.
				if (!m_verbose && !m_display)
					throw e;
				m_serverSocket = new ServerSocket(0 /* auto-select unused port */);
				int connectedPort = m_serverSocket.getLocalPort();
				System.out.println();
				System.out.println("=== Port " + m_port + " already in use; connected to port " + connectedPort);
				System.out.println();
				m_port = connectedPort;
			}
			if (m_verbose)
				System.out.println(TITLE + " started (port " + m_port + ")");
			while (true) {
				Socket socket = m_serverSocket.accept();
				String filename = null;
				// Each accepted connection gets its own number, and the file name joins prefix,
				// timestamp, counter and extension, so two connections in the same second still
				// get different names.
				m_traceCounter += 1;
				if (m_createTraceFile) {
					filename = FILE_PREFIX + m_timestampFormat.format(new Date()) + "_" + m_traceCounter + FILE_EXTENSION;
				}
				new TraceWriter(this,socket,filename).start();
				// The writer that reads the shutdown command closes the server socket, so a
				// blocked accept throws and the catch below ends the process; this check covers
				// the case where the flag is already set after a start.
				if (m_shutdownServer)
					break;
			}
		}
		catch(Exception e) {
			// On shutdown the error is not shown; the process exits with status 0 whether it was
			// stopped or failed.
			if (m_verbose && !m_shutdownServer) {
				System.out.println("*** " + e.toString());
				System.out.println("TraceReceiver aborted");
			}
			System.exit(0);
		}
	}
	
	/**
	 * Serves one connection: each readUTF string is written out as received, with no added line
	 * separator, until the sender closes (EOFException) or the socket fails (SocketException).
	 */
	class TraceWriter extends Thread
	{
		TraceWriter(TraceReceiver receiver, Socket socket, String filename) {
			m_receiver = receiver;
			m_socket = socket;
			m_filename = filename;
		}
		
		public void run() {
			try {
				File file = null;
				PrintWriter printWriter = null;
				DataInputStream receiveDataStream = new DataInputStream(m_socket.getInputStream());
				// The file is opened before any data arrives, so a connection that sends only the
				// shutdown command leaves an empty file. A null m_outputPath places the file in
				// the current directory.
				if (m_receiver.m_createTraceFile) {
					file = new File(m_receiver.m_outputPath, m_filename);
					printWriter = new PrintWriter(new FileWriter(file));
					if (m_receiver.m_verbose) {
						System.out.println("=== creating... " + file.getAbsolutePath() + " ===");
					}
				}
				boolean completed = false;
				boolean first = true;
				while (!completed) {
					// Once any writer has set the shutdown flag, this writer drops further lines
					// and ends on its next pass.
					if (m_receiver.m_shutdownServer)
						break;
					try {
						String line = receiveDataStream.readUTF();
						// only the first message of a connection may be the shutdown command
						if (first) {
							first = false;
							if (line.equals(SHUTDOWN_COMMAND)) {
								m_receiver.m_shutdownServer = true;
								if (m_receiver.m_verbose) {
									System.out.println("=== Shutdown ===");
								}
							}
						}
						if (!m_receiver.m_shutdownServer) {
							if (printWriter != null) printWriter.print(line);
							if (m_receiver.m_display) System.out.print(line);
						}
					} catch (EOFException e) {
						completed = true;
					} catch (SocketException e) {
						completed = true;
					}
				}
				if (printWriter != null) {
					printWriter.close();
					if (m_receiver.m_verbose) {
						System.out.println("=== completed: " + file.getAbsolutePath() + " ===");
					}
				}
				if (m_receiver.m_display) System.out.flush();
				try {m_socket.close();} catch(IOException e) {};
				// Any writer that finishes after shutdown closes the server socket; closing an
				// already closed ServerSocket has no effect.
				if (m_receiver.m_shutdownServer) {
					m_receiver.m_serverSocket.close();
				}
			} catch(Exception e) {
				if (m_receiver.m_verbose && !m_receiver.m_shutdownServer) {
					System.out.println("***  " + e.toString());
					System.out.println("TraceReceiver aborted");
				}
				// Any other error in a writer ends the whole process, not just this connection.
				System.exit(0);
			}
		}
		
		private TraceReceiver m_receiver;
		private Socket m_socket;
		private String m_filename;
	}
	
	private boolean m_display = false;
	private boolean m_createTraceFile = true;
	private boolean m_shutdownCommand = false;
	/**
	 * Volatile because writer threads set it while the accepting thread and the other writers read
	 * it.
	 */
	private volatile boolean m_shutdownServer = false;
	private boolean m_verbose = false;
	/**
	 * Changed only by the accepting thread, once per accepted connection.
	 */
	private int m_traceCounter = 0;
	private int m_port = DEFAULT_PORT;
	private String m_host = null;
	private File m_outputPath = null;
	private ServerSocket m_serverSocket = null;
	private SimpleDateFormat m_timestampFormat = null;
	
	private final static String TITLE = "TraceReceiver 1.1.08.15";
	private final static String PARAM_DISPLAY = "-display";
	private final static String PARAM_HOST = "-host";
	private final static String PARAM_NO_FILE = "-noFile";
	private final static String PARAM_PATH = "-p";
	private final static String PARAM_PORT = "-port";
	private final static String PARAM_SHUTDOWN = "-shutdown";
	private final static String PARAM_VERBOSE = "-verbose";
	private final static int DEFAULT_PORT = 7206;
	private final static String FILE_PREFIX = "trace";
	private final static String FILE_EXTENSION = ".txt";
	private final static String TIMESTAMP_FORMAT = "_yyyyMMdd_HHmmss";
	/**
	 * Must match exactly, and only as the first message on a connection, to trigger shutdown.
	 */
	private final static String SHUTDOWN_COMMAND = "TraceReceiver-Shutdown-TraceReceiver";
}
