/*
 * Lists the message lists of one trace as structured-view elements by querying the index tables
 * through the trace reader's connection, with each filter's WHERE fragment appended to the base
 * query. For each row, the short text's $name$ placeholders are filled from a second per-row
 * query, and the row is wrapped in a KnldiagMessageList. Every result set opened here is closed
 * together with its statement in a finally block, while the connection itself is left open.
 * Counting runs the same full listing.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.logging.LogLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Implements a structured view
 */
public class KnldiagStructuredView extends PlatformObject implements IStructuredView {

	//Members
	private KnldiagTrace      mTrace;
	/**
	 * Holds the trace id under the parentId.trace key; it is bound as the query parameter and
	 * copied into each element's parent properties.
	 */
	private Properties        mParents;
	/**
	 * Stays null until the first getListElements call and is replaced on every call, so it only
	 * holds the latest result.
	 */
	private ArrayList         mChildren;
	
	/**
	 * CTOR
	 * 
	 * @param trace
	 */
	public KnldiagStructuredView(KnldiagTrace trace) {
		mTrace = trace;
		mParents = new Properties();
		mChildren = null;
		// The trace id is read once here, so the trace must be non-null; it is stored as a string
		// because it is bound with setString.
		mParents.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace", Integer.toString(mTrace.getId()));
	}
	

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getID()
	 */
	public String getID() {
		return "com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView";
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getName()
	 */
	public String getName() {
		return "XML";
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getMetaData()
	 */
	public IStructuredViewMetaData getMetaData() {
		return KnldiagStructuredViewMetaData.getInstance();
	}	

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getListElements()
	 */
	public IStructuredViewListElement[] getListElements() throws TMInternalException {
		// An empty filter array makes buildQuery take its unfiltered branch.
		return getListElements(new IStructuredViewFilter[0]);
	}	

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getListElements(IStructuredViewFilter)
	 */
	public IStructuredViewListElement[] getListElements(IStructuredViewFilter filter)
			throws TMInternalException {
		// A null filter is routed to the no-filter overload instead of being wrapped, since
		// buildQuery calls getWhereClause on every array entry.
		if ( filter == null ) {
			return getListElements();
		}
		return getListElements(new IStructuredViewFilter[] {filter});
	}	

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getListElements(IStructuredViewFilter[])
	 */
	public IStructuredViewListElement[] getListElements(IStructuredViewFilter[] filter)
			throws TMInternalException {	
		
		// A fresh list per call keeps results of earlier calls from piling up.
		mChildren = new ArrayList(10);
		ResultSet msglIndex = null;
		
		try {
			// get message list from index
			msglIndex = getMessageLists(filter);
			
			// Columns are read by position and must match the SELECT order in buildQuery: 1
			// MSGLID, 2 NUMBER, 3 TIMESTAMP, 4 SEVERITY, 5 SHORTTEXT, 6 COMPONENT, 7 MSGNUMBER, 8
			// VERSION, 9 MSGID.
			while( msglIndex.next() ) {
				String msglID        = msglIndex.getString(1);
				String msglNumber    = msglIndex.getString(2);
				String msglTimestamp = msglIndex.getString(3);
				// SEVERITY holds the integer log level, the same form KnldiagSeverityFilter writes
				// into its WHERE clause; here it is turned back into the level name for display.
				String severity      = LogLevel.getLogLevel(msglIndex.getInt(4)).getName();				
				String text          = msglIndex.getString(5);
				String component     = msglIndex.getString(6);
				String msgNumber     = msglIndex.getString(7);
				String msgVersion    = msglIndex.getString(8);
				String msgId		 = msglIndex.getString(9);
				
				// replace tags
				String replacedText  = replaceTags(Integer.toString(mTrace.getId()), msglID, component, msgNumber, msgVersion, text);
				
				// build properties
				Properties parent = new Properties();
				// Each element gets its own Properties object, so changing one element's parents
				// leaves the view's mParents and the other elements untouched.
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace", mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"));				
				KnldiagMessageList elem = new KnldiagMessageList(mTrace
																,msglID
																,msglNumber
																,msglTimestamp
																,severity
																,replacedText
																,component
																,msgNumber
																,msgVersion
																,msgId
																,KnldiagStructuredViewMetaData.getInstance().getId()
																,parent);
				mChildren.add(elem);
			}
		} catch ( SQLException e ) {
			// The SQLException is wrapped, and the finally block still closes the result set and
			// its statement.
			throw new TMInternalException("Could not retrieve data from index. [getListElements]", e);
		} finally {
			closeResultSet(msglIndex);
		}
		return (IStructuredViewListElement[])mChildren.toArray(new IStructuredViewListElement[mChildren.size()]);
	}	

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getListElementCount()
	 */
	public int getListElementCount() throws TMInternalException {
		return getListElementCount(new IStructuredViewFilter[0]);
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getListElementCount(IStructuredViewFilter)
	 */
	public int getListElementCount(IStructuredViewFilter filter)
			throws TMInternalException {
		if ( filter == null ) {
			return getListElementCount();
		}
		return getListElementCount(new IStructuredViewFilter[] {filter});
	}

	/**
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getListElementCount(IStructuredViewFilter[])
	 */
	public int getListElementCount(IStructuredViewFilter[] filter)
			throws TMInternalException {
		// Counting builds every element, including the per-row tag queries, so it costs as much as
		// a full listing.
		return getListElements(filter).length;
	}

	/**
	 * @throws TMInternalException 
	 * @see com.sap.sdb.tools.analysis.trace.model.api.IStructuredView#getListElement(String)
	 * @todo implement
	 */
	public IStructuredViewListElement getListElement(String id) throws TMInternalException {
		return null;
	}

	/**
	 * Closes a result set together with the statement that produced it
	 * @param rs
	 */
	private void closeResultSet(ResultSet rs) {
		if ( rs == null ) {
			return;
		}
		// The statement is fetched before the result set is closed, because JDBC throws on
		// getStatement for a closed result set; each close failure is ignored so the next close is
		// still tried.
		Statement stmt = null;
		try {
			stmt = rs.getStatement();
		} catch ( SQLException e ) {
			// ignore
		}
		try {
			rs.close();
		} catch ( SQLException e ) {
			// ignore
		}
		if ( stmt != null ) {
			try {
				stmt.close();
			} catch ( SQLException e ) {
				// ignore
			}
		}
	}
	
	/**
	 * Retrieve message lists from index
	 * based on filter conditions
	 * @param filters
	 * @return ResultSet 
	 * @throws TMInternalException
	 */
	private ResultSet getMessageLists(IStructuredViewFilter[] filters) throws TMInternalException {
		// The only placeholder is ML.TRACE = ?; filter fragments carry their values as literals
		// inside the SQL text.
		String dynamicStatement = buildQuery(filters);
		ResultSet result = null;
		
		try {
			// get connection 
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			
			PreparedStatement stmt = con.prepareStatement(dynamicStatement);	
			
			// bind parameters
			stmt.setString(1,mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"));
			// The returned result set keeps its statement open; callers must pass it to
			// closeResultSet.
			result = stmt.executeQuery();
		} catch ( SQLException e ) {
			throw new TMInternalException("Could not retrieve data from index. [getMessageLists]", e);
		}
		return result;
	}  
	
	/**
	 * builds the where clause according for the dynamic filters
	 * @param filters
	 * @return
	 */
	private String buildQuery(IStructuredViewFilter[] filters){
		String dynamicStatement = null;

		// Null or empty filters give the base query with no ORDER BY. Any non-empty array sorts by
		// NUMBER then TIMESTAMP descending, even when every filter returns a null clause.
		if(filters!=null && filters.length != 0){
			StringBuffer statement = new StringBuffer("SELECT ");
			statement.append("ML.MSGLID, ML.NUMBER, ML.TIMESTAMP, ML.SEVERITY, M.SHORTTEXT, ");
			statement.append("MH.COMPONENT, MH.MSGNUMBER, MH.VERSION, M.MSGID ");
			statement.append("FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH ");
			statement.append("WHERE ");
			statement.append("\tML.TRACE = ? AND ");
			statement.append("   ML.MSGLID = M.MSGLID AND ");  
			statement.append("   ML.TRACE = M.TRACE AND ");
			// Only message number 1 of each list is joined, so its short text stands for the whole
			// list.
			statement.append("   M.MSGNO = '1' AND ");
			statement.append("   M.MSGHID = MH.MSGHID ");

			for(int i=0;i<filters.length;i++){
				String whereClause = filters[i].getWhereClause();
				// A null clause, such as the one KnldiagSeverityFilter returns when set to "*",
				// adds no condition.
				if(whereClause!=null){
					statement.append(" AND ");
					statement.append(whereClause);
					statement.append(" ");
				}//if
			}//for

			statement.append(" ORDER BY ML.NUMBER DESC, ML.TIMESTAMP DESC ");
			dynamicStatement = statement.toString();
		}else{
			dynamicStatement = "SELECT " 
				+ "ML.MSGLID, ML.NUMBER, ML.TIMESTAMP, ML.SEVERITY, M.SHORTTEXT, "  
				+ "MH.COMPONENT, MH.MSGNUMBER, MH.VERSION, M.MSGID "
				+ "FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH " 
				+ "WHERE " 
				+ "\tML.TRACE = ? AND " 
				+ "   ML.MSGLID = M.MSGLID AND " 
				+ "   ML.TRACE = M.TRACE AND " 
				+ "   M.MSGNO = '1' AND " 
				+ "   M.MSGHID = MH.MSGHID ";                                                                       

		}//else
		return dynamicStatement;
	}
	
	/**
	 * Replaces tags properly
	 * 
	 * @param traceId
	 * @param msglId
	 * @param component
	 * @param msgnumber
	 * @param version
	 * @param text
	 * @return
	 * @throws TMInternalException
	 */
	private String replaceTags(String traceId, String msglId, String component, String msgnumber, String version, String text) throws TMInternalException {
		// Text without a dollar sign is returned as is, without running the tag query.
		if ( text.indexOf("$") != -1 ) {
			String result = text;
			ResultSet tags = null;
			
			try {
				tags = getTags(traceId, msglId, component, msgnumber, version);
				
				while ( tags.next() ) {
					String tagname = tags.getString(1);
					String tagval = tags.getString(2);
					// escape backslashes and dollar signs for use as a literal replacement
					String newtagval = tagval.replaceAll("\\\\","\\\\\\\\").replaceAll("\\$", "\\\\\\$");				
					// For a tag named X, the pattern matches $X$, and every occurrence of it is
					// replaced.
					String regex = "\\$"+tagname+"\\$";
					result = result.replaceAll(regex, newtagval);
				}//while
				// Replacements are applied in the order the rows are returned, each on the text
				// left by the previous one.
				return result;
			} catch ( SQLException e ) {
				throw new TMInternalException("Could not retrieve data from index. [replaceTags]", e);
			} finally {
				closeResultSet(tags);
			}
		}//if		
		return text;
	}
	
	/**
	 * Retrieve results for replacing tags properly
	 * @param traceId
	 * @param msglId
	 * @param component
	 * @param msgnumber
	 * @param version
	 * @return
	 * @throws TMInternalException 
	 */
	private ResultSet getTags(String traceId, String msglId, String component, String msgnumber,String version) throws TMInternalException{
		ResultSet result = null;
		
		try {
			// get connection
			Connection con = mTrace.getTraceReader().getMinDBConnection();

			// The argument name/value pairs are found by joining the message with its header on
			// component, number and version, and with its arguments on message id and trace.
			PreparedStatement stmt = con.prepareStatement("SELECT MA.NAME, " +
					"MA.VALUE " +
					"FROM TM_INDEX_KNLDIAG.MESSAGE M, " +
					"TM_INDEX_KNLDIAG.MESSAGE_ARGS MA, " +
					"TM_INDEX_KNLDIAG.MESSAGE_HEADER MH " +
					"WHERE M.TRACE= ? " +
					"AND M.MSGLID = ? " +
					"AND MH.COMPONENT=? " +
					"AND MH.MSGNUMBER=? " +
					"AND MH.VERSION=? " +
					"AND MH.MSGHID=M.MSGHID " +
					"AND M.MSGID = MA.MSGID " +
					"AND M.TRACE=MA.TRACE");

			// bind parameters
			stmt.setString(1, traceId);
			stmt.setString(2, msglId);
			stmt.setString(3, component);
			stmt.setString(4, msgnumber);
			stmt.setString(5, version);
			result = stmt.executeQuery();
		} catch ( SQLException e ) {
			throw new TMInternalException("Could not retrieve data from index. [getTags]", e);
		}
		return result;
	}	
}
