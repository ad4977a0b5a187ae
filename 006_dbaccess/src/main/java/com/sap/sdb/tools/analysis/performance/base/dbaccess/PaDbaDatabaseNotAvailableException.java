package com.sap.sdb.tools.analysis.performance.base.dbaccess;

/**
 * Exception signalling that the database is not available.
 */
public class PaDbaDatabaseNotAvailableException
   extends Exception
{
	/*
	 * declaration of member variables
	 */
	static final long serialVersionUID = 2007012901L;
	
	/*
	 * declaration of member functions
	 */
	/**
	 * constructor for initialization without parameters 
	 */
	public PaDbaDatabaseNotAvailableException()
	{
	}
	
	/**
	 * constructor for initialization with exception message 
	 */
	public PaDbaDatabaseNotAvailableException( String msg )
	{
		// A checked exception, so callers must catch or declare it; the message is kept as given
		// and may be null.
		super( msg );
	}
	
	/**
	 * constructor for initialization with exception message
	 * and exception chaining
	 */
	public PaDbaDatabaseNotAvailableException( String msg,
			                          Throwable e )
	{
		// The cause is kept for getCause and printed with stack traces.
		super( msg , e );
	}
	
}
