/*
 * Formats java.util.logging records through a MessageFormat pattern given at construction.
 * Placeholders {0} to {7} receive, in order, the event time in milliseconds, milliseconds since
 * this formatter was created, logger name, numeric level, raw message, source class, source method
 * and thread id. Each result ends with CRLF, followed by the stack trace when the record has a
 * throwable.
 */
package com.sap.sdb.webdav.server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class MessageFormatter extends Formatter {

  private MessageFormat myFormat;
  private long myStartTime;

  public MessageFormatter(String format) {
    myFormat = new MessageFormat(format);
    myStartTime = System.currentTimeMillis();
  }

  public String format(LogRecord record) {
    Object[] args = { new Long(record.getMillis()), new Long(record.getMillis() - myStartTime), record.getLoggerName(),
        new Integer(record.getLevel().intValue()), record.getMessage(), record.getSourceClassName(), record.getSourceMethodName(),
        new Integer(record.getThreadID()) };
    String msg = myFormat.format(args, new StringBuffer(), null).toString();
    msg += "\r\n";
    if (record.getThrown() != null) {
      StringWriter sw = new StringWriter();
      PrintWriter s = new PrintWriter(sw);
      record.getThrown().printStackTrace(s);
      msg += sw.toString();
    }
    return msg;
  }
}
