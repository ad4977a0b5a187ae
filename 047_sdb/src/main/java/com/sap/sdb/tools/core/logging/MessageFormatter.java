/*
 * Turns a LogRecord into text through a MessageFormat template, then appends any stack trace and
 * detail text on new lines. The constructor fixes the template and a start time. format() fills
 * the m-prefixed fields from the record's parameters, builds a 13-slot argument array and applies
 * the template. Those fields are overwritten on every call, so they carry values only within one
 * call.
 */
package com.sap.sdb.tools.core.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class MessageFormatter extends Formatter {

	private MessageFormat myFormat;
	
	private long myStartTime;
	
	// get values to fill into the log message template
	private String mComponent;

	private String mPlugin;

	private String mLocation;

	private String mSessionID;

	private String mMsgListID;

	private Throwable mThrown;

	private String mDetailMessage;

	public MessageFormatter (String format) {
		myFormat = new MessageFormat(format);
		Format[] formats = myFormat.getFormats();
		for (int i = 0; i < formats.length; i++) {
			// Setting date sub-formats to UTC lets the elapsed-time Date in slot 1 print with no
			// local offset: 90000 ms shows as 00:01:30 under an HH:mm:ss pattern.
			if (formats[i] instanceof DateFormat) {
				((DateFormat) formats[i]).setTimeZone(TimeZone.getTimeZone("UTC"));
			}
		}
		myFormat.setFormats(formats);
		myStartTime = System.currentTimeMillis();
	}
	
	public String format(LogRecord record) {
		 
		// Non-null parameters need at least seven entries in this order, with slot 5 a Throwable
		// or null and the others Strings, or the indexing and casts throw.
		if (record.getParameters()!=null) {
			// get the values to fill into the log message template
			mComponent	= (String)record.getParameters()[0];
			mPlugin		= (String)record.getParameters()[1];
			mLocation 	= (String)record.getParameters()[2];
			mSessionID	= (String)record.getParameters()[3];
			mMsgListID	= (String)record.getParameters()[4];
			mThrown		= (Throwable)record.getParameters()[5];
			mDetailMessage	= (String)record.getParameters()[6];
		} else {
			// if no parameters are set, then take default values
			mComponent	= "unknown";
			mPlugin		= "unknown";
			mLocation 	= "unknown";
			mSessionID	= "none";
			mMsgListID	= "none";
			mThrown		= null;
			mDetailMessage = null;
		}
		
		// Template placeholders {0} to {12} read these slots; slot 1 holds the milliseconds since
		// this formatter was built.
		Object[] args = new Object[13];
		args[0] = new Timestamp(record.getMillis()).toString();
		args[1] = new Date(record.getMillis() - myStartTime);
		args[2] = record.getLoggerName();
		args[3] = record.getLevel().getName();
		args[4] = record.getMessage();
		args[5] = record.getSourceClassName();
		args[6] = record.getSourceMethodName();
		args[7] = new Integer(record.getThreadID());
		args[8] = mComponent;
		args[9] = mPlugin;
		args[10] = mLocation;
		args[11] = mSessionID;
		args[12] = mMsgListID;
		
		String msg = myFormat.format(args, new StringBuffer(),null).toString();
		if (mThrown != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			mThrown.printStackTrace(pw);
			msg += System.getProperty("line.separator");
			msg += sw.toString();
		}
		if (mDetailMessage != null) {
			msg += System.getProperty("line.separator");
			msg += mDetailMessage;
		}
		
		return msg;
	}

}
