package com.sap.sdb.webdav.server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * This class overrides the java.util.logging.Formatter class
 *
 */
public class MessageFormatter extends Formatter {

    private MessageFormat myFormat;
    /**
     * Serves as the reference for argument {1}. It is set once at construction, so elapsed time
     * counts from when the formatter was created.
     */
    private long myStartTime;

    /**
     * Create a formatter based on the passed format pattern. The format parameters for the MessageFormat class are:
     * <dt>WebDAV Server</dt>
     * <dd>{0} - Timestamp as a java.lang.Long</dd>
     * <dd>{1} - Milliseconds since startup as a java.lang.Long
     * <dd>{2} - Logger name as a java.lang.String</dd>
     * <dd>{3} - Message level as an signed integer (java.lang.Integer)</dd>
     * <dd>{4} - Logged message string</dd>
     * <dd>{5} - Source class name (may be null)</dd>
     * <dd>{6} - Source method name (may be null)</dd>
     * <dd>{7} - Java Thread ID as a signed integer (java.lang.Integer)</dd>
     */
    public MessageFormatter(String format) {
        myFormat = new MessageFormat(format);
        myStartTime = System.currentTimeMillis();
    }

    /**
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    public String format(LogRecord record) {
        // The array order must match the {0} to {7} indices documented on the constructor. For
        // example, moving the thread ID would shift argument {7}.
        Object args[] = {
                new Long(record.getMillis()),
                new Long(record.getMillis() - myStartTime),
                record.getLoggerName(),
                new Integer(record.getLevel().intValue()),
                record.getMessage(),
                record.getSourceClassName(),
                record.getSourceMethodName(),
                new Integer(record.getThreadID())
        };
        String msg = myFormat.format(args, new StringBuffer(), null).toString();
        // Every record ends with CRLF, regardless of the platform line separator.
        msg += "\r\n";
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            PrintWriter s = new PrintWriter(sw);
            // The stack trace follows the message line, so a record with a throwable spans several
            // lines.
            record.getThrown().printStackTrace(s);
            msg += sw.toString();
        }
        return msg;
    }

}
