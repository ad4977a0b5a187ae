package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin;

/**
 * Exception signalling that the resource monitor is not available.
 */
public class PaDbaResourceMonitorNotAvailableException
   extends Exception
{
	/*
	 * declaration of member variables
	 */
	static final long serialVersionUID = 2007012904L;
	 
	/*
	 * declaration of member functions
	 */
	/**
	 * constructor for initialization without parameters 
	 */
	public PaDbaResourceMonitorNotAvailableException()
	{
	}
	
	/**
	 * constructor for initialization with exception message 
	 */
	public PaDbaResourceMonitorNotAvailableException(String msg)
	{
		// A checked exception, so callers must catch or declare it; the message is kept as given
		// and may be null.
		super(msg);
	}
	
	/**
	 * constructor for initialization with exception message
	 * and exception chaining
	 */
	public PaDbaResourceMonitorNotAvailableException( String msg,
                                       Throwable e )
	{
		// The cause is kept for getCause and printed with stack traces.
		super( msg , e );
	}
	
}
