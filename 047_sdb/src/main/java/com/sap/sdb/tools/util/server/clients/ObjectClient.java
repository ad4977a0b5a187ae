/*
 * Connects to the host and port given as the two arguments and sends ten strings as serialized
 * objects. A background thread prints each reply it reads, and the reply stream accepts only
 * String class descriptors. The main thread writes all messages, waits one second, then closes
 * both streams. Any exception in the reader thread, including the one caused by that close, ends
 * the whole program through System.exit.
 */
package com.sap.sdb.tools.util.server.clients;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/** A sample client for ObjectService.
 */
public class ObjectClient {

	public static void main(String[] args) throws IOException {
		final PrintWriter toConsole = new PrintWriter(new OutputStreamWriter(System.out));
		try {
			if (args.length != 2)
				throw new IllegalArgumentException("Wrong number of arguments");
			String host = args[0];
			int port = Integer.parseInt(args[1]);
			Socket s = new Socket(host, port);
			final ObjectOutputStream toServer = new ObjectOutputStream(s.getOutputStream());
			// The ObjectInputStream constructor blocks until it has read the server's stream
			// header.
			final ObjectInputStream fromServer = new ObjectInputStream(s.getInputStream()) {
				// Any class descriptor whose name is not java.lang.String is rejected with
				// InvalidClassException before it is loaded, so such a reply ends the reader
				// thread.
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "only strings are accepted");
					return super.resolveClass(desc);
				}
			};
			// start an own thread for reading answers from the server.
			Thread t = new Thread() {
				public void run() {
					try {
						// The loop has no exit condition; it ends only through an exception, for
						// example EOFException when the server closes.
						while (true) {
							Object obj = fromServer.readObject();
							toConsole.println("received: " + obj);
							toConsole.flush();
						}
					}
					catch (Exception e) {
						(toConsole).println(e);
						(toConsole).println("Connection closed by server.");
						(toConsole).flush();
						// XXX: think about a better way to exit the application
						System.exit(0);
					}
				}
			};
			// If the current priority is already Thread.MAX_PRIORITY, this throws
			// IllegalArgumentException, which the outer catch prints.
			t.setPriority(Thread.currentThread().getPriority() + 1);
			t.start();

			// Sends "Hello server 0" through "Hello server 9".
			for (int i = 0; i < 10; i++) {
				String msg = "Hello server " + i;
				toServer.writeObject(msg);
				toServer.flush();
				toConsole.println("send: " + msg);
				toConsole.flush();
			}
			Thread.sleep(1000);
			// Closing the socket's input stream also closes the socket, so the reader's pending
			// readObject fails and its catch exits the program.
			fromServer.close();
			toServer.close();
		}
		catch (Exception ex) {
			ex.printStackTrace(toConsole);
		}
	}

}
