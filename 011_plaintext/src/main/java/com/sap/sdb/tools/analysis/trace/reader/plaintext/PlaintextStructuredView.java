/*
 * Lists the file chunks of one plain-text trace as view elements by querying the chunk index table
 * for the trace's id through the reader's database connection. The constructor stores the trace id
 * as text in mParents. getFileChunks binds that value into a prepared query, and getListElements
 * walks the rows, builds one PlaintextFileChunk per row, then closes the statement. Every overload
 * of getListElements and getListElementCount funnels into the array form, and a count is the
 * length of a freshly queried list.
 */
package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.PlatformObject;

public class PlaintextStructuredView extends PlatformObject implements IStructuredView 
{
	private PlaintextTrace	mTrace						= null;

	/**
	 * Holds the trace id as a string under a fixed key; getFileChunks reads it back as the query
	 * parameter.
	 */
	private Properties		mParents					= null;
	/**
	 * Rebuilt from scratch on every getListElements call, so it reflects only the latest query.
	 */
	private ArrayList		mChildren					= null;

	public PlaintextStructuredView(PlaintextTrace trace)
	{
		mTrace 				= trace;

		mParents			= new Properties();
		mChildren 			= null;

		mParents.setProperty("com.sap.sdb.tools.analysis.trace.reader.plaintext.parentId.trace", Integer.toString(mTrace.getId()));
	}

	public String getID()
	{
		return "com.sap.sdb.tools.analysis.trace.reader.plaintext.PlaintextStructuredView";
	}

	/**
	 * Returns a String representing the name of the view.
	 * 
	 *  @return a String representing the name of the view.
	 */
	public String getName()
	{
		return "PLAINTEXT";
	}

	public IStructuredViewMetaData getMetaData()
	{
		return PlaintextStructuredViewMetaData.getInstance();
	}

	public IStructuredViewListElement[] getListElements() throws TMInternalException
	{
		return getListElements(new IStructuredViewFilter[0]);
	}

	public IStructuredViewListElement[] getListElements(IStructuredViewFilter filter) throws TMInternalException
	{
		// A null filter becomes an empty filter array rather than an array holding null.
		if(filter == null)
		{
			return getListElements(new IStructuredViewFilter[0]);
		}
		else
		{
			return getListElements(new IStructuredViewFilter[] { filter });
		}
	}

	public IStructuredViewListElement[] getListElements(IStructuredViewFilter[] filter) throws TMInternalException
	{
		mChildren 			= new ArrayList(1);

		ResultSet			fcIndex	= null;
		try
		{
			// The result set stays open after getFileChunks returns; its statement is closed in
			// the finally block below, after iteration or on error.
			fcIndex	= getFileChunks();
			while(fcIndex.next())
			{
				// Column indexes 1 to 5 follow the SELECT order: FCID, OFFSET_START, OFFSET_END,
				// LINE_START, LINE_END.
				int		id			= fcIndex.getInt(1);
				int		start		= fcIndex.getInt(2);
				int		end			= fcIndex.getInt(3);
				int		linestart	= fcIndex.getInt(4);
				int		lineend		= fcIndex.getInt(5);

				PlaintextFileChunk	elem	= new PlaintextFileChunk(mTrace, 
																		 id,
																		 start,
																		 end,
																		 linestart,
																		 lineend);

				mChildren.add(elem);
			}
		}
		catch(SQLException se)
		{
			throw new TMInternalException("Could not retrieve data from index. [getListElements]", se);		
		}
		finally
		{
			if(fcIndex != null)
			{
				try
				{
					// Closing the statement also closes its result set.
					fcIndex.getStatement().close();
				}
				catch(SQLException ce)
				{
				}
			}
		}
		return (IStructuredViewListElement[]) mChildren.toArray(new IStructuredViewListElement[mChildren.size()]);
	}

	public int getListElementCount() throws TMInternalException
	{
		return getListElementCount(new IStructuredViewFilter[0]);
	}

	public int getListElementCount(IStructuredViewFilter filter) throws TMInternalException
	{
		if(filter == null)
		{
			return getListElementCount(new IStructuredViewFilter[0]);
		}
		else
		{
			return getListElementCount(new IStructuredViewFilter[] { filter });
		}
	}

	public int getListElementCount(IStructuredViewFilter[] filter) throws TMInternalException
	{
		int		cnt	= 0;

		// Each count runs the full query and builds every element; nothing is cached between
		// calls.
		IStructuredViewListElement[]	elements	= getListElements(filter);

		cnt = elements.length;

		return cnt;
	}

	/**
	 * Lookup of a single list element by id is not supported by this view.
	 *
	 * @param id the id of the list element
	 * 
	 * @return always null.
	 * 
	 * @throws TMInternalException if an unrecoverable error occurs.
	 */
	public IStructuredViewListElement getListElement(String id) throws TMInternalException
	{
		return null;
	}

	/**
	 * Returns an open result set whose statement the caller must close. If preparing or executing
	 * fails, the statement is closed here before the exception is wrapped.
	 */
	private ResultSet getFileChunks() throws TMInternalException
	{
		ResultSet 		result		= null;
		PreparedStatement	stmt	= null;

		try
		{
			Connection 			con		= mTrace.getTraceReader().getMinDBConnection();

			// The tab characters separate the concatenated clauses. Rows come back highest FCID
			// first, so list elements appear in descending chunk order.
			stmt	= con.prepareStatement(	"SELECT FCID, OFFSET_START, OFFSET_END, LINE_START, LINE_END \t" +
																"FROM TM_INDEX_PLAINTEXT.FILECHUNKS \t" +
																"WHERE TRACE=?" +
																"\tORDER BY FCID DESC");
	
			stmt.setString(1, mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.plaintext.parentId.trace"));

			result 				= stmt.executeQuery();
		}
		catch(SQLException se)
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(SQLException ce)
				{
				}
			}
			throw new TMInternalException("Could not retrieve data from index. [getFileChunks]", se);		
		}
			
		return result;
	}
}
