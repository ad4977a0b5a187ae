/*
 * Wraps an Eclipse message console, registered with the console manager, that has two colored
 * streams: one for plain text and one for errors. Objects passed to log are routed by type.
 * Strings go to the text stream, while exceptions (as stack traces) and ErrorString values go to
 * the error stream. Writes are posted asynchronously to the workbench display thread, and nothing
 * is written once the console is disposed or the display is gone.
 */
package com.sap.sdb.tools.ui.console;

import com.sap.sdb.tools.core.util.ErrorString;
import com.sap.sdb.tools.resources.ResourceColors;
import com.sap.sdb.tools.resources.ResourcesPlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class Console {

	private MessageConsole console;
	private MessageConsoleStream consoleTextStream;
	private MessageConsoleStream consoleErrorStream;
	private boolean disposed = false;

	/**
	 * Constructor
	 *
	 * @param name
	 */
	public Console(String name) {
		console = new MessageConsole(name, null);
		consoleTextStream = console.newMessageStream();
		consoleTextStream.setColor(ResourcesPlugin.getColors().getColor(ResourceColors.CONSOLE_TEXT));
		consoleErrorStream = console.newMessageStream();
		consoleErrorStream.setColor(ResourcesPlugin.getColors().getColor(ResourceColors.CONSOLE_EXCEPTION));
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
	}

	/**
	 * Objects of any other type, including null, are dropped without output.
	 */
	public void log(Object o) {
		if (o instanceof String) {
			log((String) o);
		} else if (o instanceof Exception) {
			logError(getStackTraceAsString((Exception) o));
		} else if (o instanceof ErrorString) {
			logError(((ErrorString) o).getString());
		}
	}

	private synchronized void log(final String text) {
		if (isDisposed()) {
			return;
		}
		// asyncExec returns at once, so the caller is not blocked and the stream is written later
		// on the UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				consoleTextStream.println(text);

			}
		});
	}

	private synchronized void logError(final String text) {
		if (isDisposed()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				// Error output also brings the console view forward so the message is visible.
				ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
				consoleErrorStream.println(text);

			}
		});
	}

	public void dispose() {
		// Only unregisters the console and sets the flag; runnables already queued with asyncExec
		// do not recheck it and may still write.
		MessageConsole console = consoleTextStream.getConsole();
		ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
		disposed = true;
	}

	public boolean isDisposed() {
		// Also reports disposed once the workbench display is disposed, so no runnables are posted
		// to a dead display.
		return disposed || PlatformUI.getWorkbench().getDisplay().isDisposed();
	}

	/**
	 * Return the stack trace message as a String
	 * 
	 * @param ex
	 * @return
	 */
	private static String getStackTraceAsString(Exception ex) {
		ByteArrayOutputStream byteStream = null;
		PrintWriter printWriter = null;
		String stackTrace = null;
		byteStream = new ByteArrayOutputStream();
		printWriter = new PrintWriter(byteStream, true);
		ex.printStackTrace(printWriter);
		printWriter.flush();
		stackTrace = byteStream.toString();
		printWriter.close();
		return stackTrace;
	}
}
