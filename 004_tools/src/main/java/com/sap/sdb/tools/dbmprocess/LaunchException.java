package com.sap.sdb.tools.dbmprocess;

import java.util.Vector;

/**
 * This exception is thrown if a launch fails in any way.
 * The exception holds an error code which can be evaluated
 * by the caller.
 */
public class LaunchException extends Exception
{
	static final long serialVersionUID = -9223372036854775808L;
	/**
	 * Unknown error occured.
	 */
	 public static final int ERR_UNKNOWN 		= 0;

	/**
	 * Required databse software file not found. E.g. server executable.
	 */
	 public static final int ERR_FILE_NOT_FOUND = 1;

	/**
	 * The path for the independend data files could not be found.
	 */
	 public static final int ERR_INDEPPATH_NOT_FOUND = 2; 

	 /**
	 * The Xserver did not start to work
	 */
	 public static final int ERR_XSERVER_NOSTART = 3; 

	 /**
	 * The database already exists
	 */
	 public static final int ERR_DB_EXISTS = 4; 

	 /**
	 * The version of the database is not installed
	 */
	 public static final int ERR_VERSION_NOT_INSTALLED = 5; 

	 /**
	 * The database does not exist
	 */
	 public static final int ERR_DB_DOES_NOT_EXIST = 6; 

	 /**
	 * The creation of the database failed
	 */
	 public static final int ERR_CREATE_DB_FAILED = 7; 

	/**
	 * Set by every constructor from its errorCode argument; the ERR_* constants give the known
	 * values.
	 */
	private int m_errorCode;

	/**
	 * Constructs a LaunchException with a detailed message, a wrapped exception and a specific error code.
	 */
	public LaunchException(Exception ex, String msg, int errorCode) {
		// initCause works here because super(String) leaves the cause unset; a second call would
		// throw IllegalStateException.
		super(addOutput("Launch execption occured\n" + msg, null));
		m_errorCode = errorCode;
		this.initCause(ex);
	}

	/**
	 * Constructs a LaunchException with a detailed message and a specific error code.
	 */
	public LaunchException(String msg, int errorCode) {
		super(msg);
		m_errorCode = errorCode;
	}

	/**
	 * Constructs a LaunchException with a detailed message, additional output and a specific error code.
	 */
	public LaunchException(String msg, Vector output, int errorCode) {
		super(addOutput(msg, output));
		m_errorCode = errorCode;
	}
	
	/**
	 * Constructs a LaunchException with a specific error code and a wrapped exception.
	 */
	public LaunchException(Exception ex, int errorCode) {
		super(addOutput("Launch execption occured", null));
		m_errorCode = errorCode;
		this.initCause(ex);
	}
	
	/**
	 * Constructs a LaunchException with additional output, a wrapped exception and a specific error code.
	 */
	public LaunchException(Exception ex, Vector output, int errorCode) {
		// With a null msg the message is only the output lines, or empty when output is null or
		// empty.
		super(addOutput(null, output));
		m_errorCode = errorCode;
		this.initCause(ex);
	}

	/**
	 * Returns the error code of this LaunchException.
	 * @return the specific error code
	 */
	public int getErrorCode() {
		return m_errorCode;
	}
	
	/**
	 * Joins msg and each output line with newlines, e.g. "x" with "a","b" gives "x\na\nb". With no
	 * msg the first line gets no leading newline. Elements must be Strings or the cast fails.
	 */
	private static String addOutput(String msg, Vector output) {
		String message = "";
		if (msg != null)
			message = msg;

		if (output != null) {
			for (int idx = 0; idx < output.size(); ++idx)
				if (message.length() > 0)
					message += "\n" + (String)output.get(idx);
				else
					message = (String)output.get(idx);
		}
		
		return message;
	}
}
