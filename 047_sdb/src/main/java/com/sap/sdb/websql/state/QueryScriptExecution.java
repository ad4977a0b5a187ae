/*
 * Runs every statement of a DSQL script once, when the object is built, and keeps the outcomes for
 * later browsing. The constructor splits the text with MaxDBStatementSplitter, executes each piece
 * through the connection handler, and appends a ResultState and the statement text to two vectors
 * in step, so index i in one matches index i in the other. A movable current index selects one
 * statement and result pair, and closeAllResultSets releases every stored result.
 */
package com.sap.sdb.websql.state;

import com.sap.sdb.websql.util.DbUserConnectionHandler;
import com.sap.sdb.websql.util.MaxDBStatementSplitter;

import java.util.Enumeration;
import java.util.Vector;

public class QueryScriptExecution
{
	private int m_currentTokenIndex;
	private final Vector m_dsqlQueryScriptTokens;
	private final Vector m_dsqlQueryScriptResults;
	private final DbUserConnectionHandler m_uConnHandler;
	private final boolean m_resultHasErrors;

	/**
	 * Passed to the statement splitter as its header and trailer arguments.
	 */
	private static final String SEP_HEADER = "//";
	private static final String SEP_TRAILER = "\n";


	// public constructor:
	// - process queryScriptText
	// - store Tokens & Results in their respective Vectors
	// - mark currentTokenIndex = first

	public QueryScriptExecution ( 
		DbUserConnectionHandler uConnHandler
		, String queryScriptText
	) throws Exception 
	{
		this.m_dsqlQueryScriptTokens = new Vector ();
		this.m_dsqlQueryScriptResults = new Vector ();
		this.m_uConnHandler = uConnHandler;

		boolean resultHasErrors = false;
		int resultInd = 0;

		/* execute all statements in the DSQL script */
		if ( queryScriptText != null &&
			 queryScriptText.trim().length() > 0 ) 
		{
			MaxDBStatementSplitter statementSplitter = new MaxDBStatementSplitter( queryScriptText, SEP_HEADER, SEP_TRAILER );
			// The loop ends when the splitter returns -2, and each pass reads the statement from
			// its sval field. A null or blank script skips the loop, leaving both vectors empty,
			// the index at 0 and the error flag false.
			while ( -2 != statementSplitter.nextTrimmedNonemptyToken() ) 
			{
				ResultState aResultState = new ResultState( this.m_uConnHandler.executeStatement( statementSplitter.sval ) );
				this.m_dsqlQueryScriptResults.add( aResultState );
				// A failed statement keeps its text but gains a "SQL ERROR: " prefix, so the token
				// list alone shows which entries failed.
				String err = aResultState.getIsSqlError() ? "SQL ERROR: " : "";
				this.m_dsqlQueryScriptTokens.add( err + statementSplitter.sval );
								
				resultHasErrors = resultHasErrors || aResultState.getIsSqlError();
				resultInd++;
			}
		}
		
		this.m_currentTokenIndex = 0;
		this.m_resultHasErrors = resultHasErrors;

	}


	// sets the index of the currently selected statement / result

	public void setQueryScriptCurrentTokenIndex ( int currentIndex ) throws Exception 
	{
		// No range check here: the getters below return null for an out-of-range index, e.g. 3
		// when only statements 0 to 2 exist.
		this.m_currentTokenIndex = currentIndex;
	}


	// get current DSQL query as string

	public String getCurrentQueryScriptToken () 
	{
		String retval = null;

		if ( 0 <= this.m_currentTokenIndex && this.m_currentTokenIndex < this.m_dsqlQueryScriptTokens.size() ) 
		{
			retval = (String)this.m_dsqlQueryScriptTokens.get( m_currentTokenIndex );
		}

		return retval;
	}


	/**
	 * Returns the vector held by this object, not a copy, so a caller's changes alter the stored
	 * tokens.
	 */
	public Vector getQueryScriptTokens () 
	{
		return this.m_dsqlQueryScriptTokens;
	}


	public Vector getQueryScriptResults ()
	{
		return this.m_dsqlQueryScriptResults;
	}

	public ResultState getCurrentResultState () 
	{
		ResultState retval = null;

		if ( 0 <= m_currentTokenIndex && m_currentTokenIndex < this.m_dsqlQueryScriptResults.size() ) 
		{
			retval = (ResultState)this.m_dsqlQueryScriptResults.get( m_currentTokenIndex );				
		}

		return retval;
	}

	public int getQueryScriptCurrentTokenIndex () 
	{
		return this.m_currentTokenIndex;
	}


	// indicates whether an error happened during the full SQL Script execution

	public boolean getResultHasErrors () 
	{
		return this.m_resultHasErrors;
	}


	// closes all Result Sets from the current script execution

	public void closeAllResultSets () throws Exception 
	{
		if ( this.m_dsqlQueryScriptResults != null ) 
		{
			Enumeration en = this.m_dsqlQueryScriptResults.elements();
			while ( en.hasMoreElements() ) 
			{
				ResultState aResultState = (ResultState)en.nextElement();
				aResultState.closeResult();
			}
		}
	}


}
