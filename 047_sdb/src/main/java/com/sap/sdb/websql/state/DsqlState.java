package com.sap.sdb.websql.state;

import com.sap.sdb.websql.WebSqlConstants;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Session object for keeping states of the DSQL Query Scripts.
 * It is intended to be used through setter - getter methods only.
 * 
 */

public class DsqlState implements WebSqlConstants {

	/**
	 * DSQL query execution history: first, next, previous, last executed
	 */
	public final static int NAVIGATION_ACTION_FIRST		= 0;
	public final static int NAVIGATION_ACTION_NEXT		= 1;
	public final static int NAVIGATION_ACTION_PREVIOUS	= 2;
	public final static int NAVIGATION_ACTION_LAST		= 3;

	private String dsqlQueryScript = null;
	private LinkedList dsqlHistory = new LinkedList();
	private ListIterator itrDsqlHistory = null;
	/**
	 * Starts at 2, the same value as LAST_DSQL_NAV_ACTION_OTHER, so the first navigation step
	 * builds the iterator at the end of the history.
	 */
	private int lastDsqlNavigationAction = NAVIGATION_ACTION_PREVIOUS;
	/**
	 * The private codes are 0 (last step was NEXT), 1 (last step was PREVIOUS) and 2 (anything
	 * else); they only need to differ from one another.
	 */
	private static final int LAST_DSQL_NAV_ACTION_NEXT = NAVIGATION_ACTION_NEXT - 1;
	private static final int LAST_DSQL_NAV_ACTION_PREVIOUS = NAVIGATION_ACTION_PREVIOUS - 1;
	private static final int LAST_DSQL_NAV_ACTION_OTHER = NAVIGATION_ACTION_PREVIOUS;


	public void setDsqlQueryScript( String q ) 
	{
		this.dsqlQueryScript = q;
	}


	/**
	 * update history of previously executed db script,
	 * to support forward / backward DSQL commands navigation
	 */

	public void setDsqlScriptExecuted() throws Exception 
	{
		// A script is appended only if it is not null or blank and differs from the newest entry,
		// so running the same script twice in a row keeps one entry.
		String prevScript = null;

		try 
		{
			// getLast throws NoSuchElementException on an empty history, which leaves prevScript
			// null.
			prevScript = (String)this.dsqlHistory.getLast();
		} 
		catch ( NoSuchElementException neex ) { /* intentionally ignored */ }

		if ( ( prevScript == null ) ||  
				( prevScript != null && 
				  prevScript.equals( this.dsqlQueryScript ) == false ) ) 
		{
			// add only non-empty dml statement / dsql script
			if ( this.dsqlQueryScript != null && 
				 this.dsqlQueryScript.trim().length() > 0 ) 
			{
				this.dsqlHistory.addLast( this.dsqlQueryScript );
			}
		}
		
		// Navigation restarts from the newest entry. The iterator is dropped because addLast
		// changed the list under it.
		this.lastDsqlNavigationAction = NAVIGATION_ACTION_PREVIOUS;
		this.itrDsqlHistory = null;
	}

	/**
	 *  support DSQL commands navigation: setDsqlNavigationAction( NAVIGATION_ACTION_NEXT/... )
	 *    followed by reading the current command of the history navigation
	 */
	public void setDsqlNavigationAction( int action ) 
	{
		int repNum;

		// Whenever the last action is not OTHER, an earlier call has built the iterator here, so
		// the loops below never see null.
		if ( this.lastDsqlNavigationAction == LAST_DSQL_NAV_ACTION_OTHER ) 
		{
			this.itrDsqlHistory = this.dsqlHistory.listIterator( this.dsqlHistory.size() );
		}
				
		if ( action == NAVIGATION_ACTION_NEXT ) 
		{ 
			// after a step backwards the iterator must skip the element already shown
			repNum = 1 + ( this.lastDsqlNavigationAction == LAST_DSQL_NAV_ACTION_PREVIOUS ? 1 : 0 );
			// Example with history [a, b, c]: PREVIOUS shows c, PREVIOUS shows b, then NEXT calls
			// next() twice, returning b and then c, so c is shown.
			for ( int i = 0; i < repNum; i++ ) 
			{
				// At either end nothing moves and the shown script stays as it was.
				if ( this.itrDsqlHistory.hasNext() ) 
				{
					this.dsqlQueryScript = (String)this.itrDsqlHistory.next(); 
				}
			}
			this.lastDsqlNavigationAction = LAST_DSQL_NAV_ACTION_NEXT;
		} 
		else if ( action == NAVIGATION_ACTION_PREVIOUS ) 
		{
			// after a step forwards the iterator must skip the element already shown
			repNum = 1 + ( ( this.lastDsqlNavigationAction == LAST_DSQL_NAV_ACTION_NEXT ) ? 1 : 0 );
			for ( int i = 0; i < repNum; i++ ) 
			{
				if ( this.itrDsqlHistory.hasPrevious() ) 
				{
					this.dsqlQueryScript = (String)this.itrDsqlHistory.previous();	
				}
			}
			this.lastDsqlNavigationAction = LAST_DSQL_NAV_ACTION_PREVIOUS;
		} 
		else 
		{
			// FIRST, LAST and unknown codes change no script; they only make the next step restart
			// from the end.
			this.lastDsqlNavigationAction = LAST_DSQL_NAV_ACTION_OTHER;
		}
	}


	//-------------- helpers etc.  --------------


	public String getDsqlQueryScript() 
	{
		return this.dsqlQueryScript;
	}


}
