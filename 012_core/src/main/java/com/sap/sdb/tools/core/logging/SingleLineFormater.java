package com.sap.sdb.tools.core.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * This is a Formatter that outputs the record to a single line.
 * 
 */
public class SingleLineFormater extends Formatter {
	/*
	 * Method that is called to format the LogRecord into a single string.
	 */
	@Override
	public String format(final LogRecord rec) {
		// When a throwable is present, only its message is printed. The log message and the stack
		// trace are dropped.
		if (rec.getThrown() != null) {
			final StringBuilder buf = new StringBuilder();
			buf.append("[").append(rec.getThreadID()).append("] "); //$NON-NLS-1$ //$NON-NLS-2$
			buf.append("Thrown: ").append(rec.getThrown().getMessage()).append(""); //$NON-NLS-1$
			buf.append("\n"); //$NON-NLS-1$
			return buf.toString();
		} else {
			// formatMessage fills in parameters and localizes. The prefix is the numeric thread
			// ID, and each record ends with a single newline.
			return "[" + rec.getThreadID() + "] " + formatMessage(rec) + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
