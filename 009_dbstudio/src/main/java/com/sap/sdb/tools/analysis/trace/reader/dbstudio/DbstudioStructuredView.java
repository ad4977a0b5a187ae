/*
 * Presents the top-level messages of one trace as a flat list, read from the
 * TM_INDEX_DBSTUDIO.MESSAGE table over the trace reader's database connection. The list lookups
 * and the single-element lookup each build an SQL string with buildQuery and run it through
 * getMessages or getMessage, with the trace id bound as the first parameter. Each row's ten
 * columns become a DbstudioMessage whose parent properties carry the trace id. Only rows with
 * LEVEL 0 are returned, newest timestamp first. The single-filter and no-filter overloads funnel
 * into the array form, and a null single filter means no filter.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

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
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.PlatformObject;

/**
 * This implementation of IStructuredView represents the "default" view of a
 * trace directly next to the trace
 * 
 */
public class DbstudioStructuredView extends PlatformObject implements
		IStructuredView {
	private DbstudioTrace mTrace;
	/**
	 * Holds this view's trace id under the parentId.trace key, and each created message receives
	 * its own copy of that one property.
	 */
	private Properties mParents;
	/**
	 * Stays null until the first listing, then is replaced by a new list on each getListElements
	 * call, so it holds only the most recent result.
	 */
	private ArrayList mChildren;

	public DbstudioStructuredView(DbstudioTrace aTrace) {
		mTrace = aTrace;
		mParents = new Properties();
		mChildren = null;
		// The trace id is stored as a decimal string, the same form in which it is bound to the
		// M.TRACE parameter.
		mParents
				.setProperty(
						"com.sap.sdb.tools.analysis.trace.reader.dbstudio.parentId.trace",
						Integer.toString(mTrace.getId()));
	}

	public String getName() {
		return mTrace.getName();
	}

	public IStructuredViewListElement[] getListElements()
			throws TMInternalException {
		return getListElements(new IStructuredViewFilter[0]);
	}

	public IStructuredViewListElement[] getListElements(
			IStructuredViewFilter aFilter) throws TMInternalException {
		// A null filter is treated as no filter rather than wrapped into an array holding null,
		// which buildQuery would dereference.
		if (aFilter == null) {
			return getListElements(new IStructuredViewFilter[0]);
		}
		return getListElements(new IStructuredViewFilter[] { aFilter });
	}

	public IStructuredViewListElement[] getListElements(
			IStructuredViewFilter[] someFilters) throws TMInternalException {
		ResultSet msgIndex = null;
		// A fresh list keeps the rows of an earlier call out of this result.
		mChildren = new ArrayList(10);

		try {
			msgIndex = getMessages(someFilters);
			while (msgIndex.next()) {
				String msglId = msgIndex.getString(1);
				String msgID = msgIndex.getString(2);
				String timestamp = msgIndex.getString(3);
				// Column 4 holds a numeric severity that is turned into its LogLevel name, and
				// column 10 holds the nesting level, which the query limits to 0.
				String severity = LogLevel.getLogLevel(msgIndex.getInt(4))
						.getName();
				String thread = msgIndex.getString(5);
				String session = msgIndex.getString(6);
				String msglist = msgIndex.getString(7);
				String component = msgIndex.getString(8);
				String shorttext = msgIndex.getString(9);
				int level = msgIndex.getInt(10);
				// set parent of message
				Properties parent = new Properties();
				// Each message gets a new Properties object, so the messages never share one
				// mutable parent map.
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.dbstudio.parentId.trace", mParents
						.getProperty("com.sap.sdb.tools.analysis.trace.reader.dbstudio.parentId.trace"));
				DbstudioMessage elem = new DbstudioMessage(mTrace, msglId,
						msgID,level, timestamp, severity, thread, session, msglist,
						component, shorttext, parent);
				mChildren.add(elem);
			}

		} catch (SQLException e) {
			// Wraps failures that occur while reading rows, since getMessages already wraps
			// failures that occur while running the query.
			throw new TMInternalException(
					"Could not retrieve data from index. [getListElements]", e);
		} finally {
			// Closes the result set whether the loop finished or a SQLException was wrapped.
			DbstudioMessage.closeResult(msgIndex);
		}

		return (IStructuredViewListElement[]) mChildren
				.toArray(new IStructuredViewListElement[mChildren.size()]);
	}

	public int getListElementCount() throws TMInternalException {
		return getListElementCount(new IStructuredViewFilter[0]);
	}

	public int getListElementCount(IStructuredViewFilter aFilter)
			throws TMInternalException {
		if (aFilter == null) {
			return getListElementCount(new IStructuredViewFilter[0]);
		}
		return getListElementCount(new IStructuredViewFilter[] { aFilter });
	}

	public int getListElementCount(IStructuredViewFilter[] someFilters)
			throws TMInternalException {
		// The count is taken by fetching and building the full element list, so it costs as much
		// as a full listing and also replaces mChildren.
		return getListElements(someFilters).length;
	}

	public IStructuredViewListElement getListElement(String id)
			throws TMInternalException {
		ResultSet msgIndex = null;

		try {
			// The query matches on both trace and MSGID and is still limited to LEVEL 0, so the id
			// of a nested message yields null.
			msgIndex = getMessage(id);
			// No row means the id is not a top-level message of this trace, and if several rows
			// match, only the first is used.
			if (!msgIndex.next()) {
				return null;
			}
			String msglId = msgIndex.getString(1);
			String msgID = msgIndex.getString(2);
			String timestamp = msgIndex.getString(3);
			String severity = LogLevel.getLogLevel(msgIndex.getInt(4))
					.getName();
			String thread = msgIndex.getString(5);
			String session = msgIndex.getString(6);
			String msglist = msgIndex.getString(7);
			String component = msgIndex.getString(8);
			String shorttext = msgIndex.getString(9);
			int level = msgIndex.getInt(10);
			// set parent of message
			Properties parent = new Properties();
			parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.dbstudio.parentId.trace", mParents
					.getProperty("com.sap.sdb.tools.analysis.trace.reader.dbstudio.parentId.trace"));
			DbstudioMessage elem = new DbstudioMessage(mTrace, msglId,
					msgID, level, timestamp, severity, thread, session, msglist,
					component, shorttext, parent);
			return elem;

		} catch (SQLException e) {
			throw new TMInternalException(
					"Could not retrieve data from index. [getListElements]", e);
		} finally {
			DbstudioMessage.closeResult(msgIndex);
		}
	}

	public IStructuredViewMetaData getMetaData() {
		// Every view shares the one lazily created metadata instance.
		return DbstudioStructuredViewMetaData.getInstance();
	}

	/**
	 * Execute the database query that retrieves the top level messages of
	 * this trace.
	 * 
	 * @param filters
	 *            The filters to be applied to the list of messages
	 * @return The result set from the database
	 * @throws TMInternalException
	 *             In case of any error
	 */
	private ResultSet getMessages(IStructuredViewFilter[] filters)
			throws TMInternalException {
		String dynamicStatement = buildQuery(filters);
		Connection con;
		PreparedStatement stmt;
		ResultSet result = null;

		// first execute the statement
		try {
			// Returns the open result set, which the caller closes through
			// DbstudioMessage.closeResult.
			con = mTrace.getTraceReader().getMinDBConnection();
			stmt = con.prepareStatement(dynamicStatement);
			// Binds the first placeholder, M.TRACE, to the trace id as a string.
			stmt.setString(1, Integer.toString(mTrace.getId()));
			result = stmt.executeQuery();
			return result;
		} catch (SQLException e) {
			throw new TMInternalException(
					"Could not retrieve data from index. [getMessageLists]", e);
		}
	}

	private ResultSet getMessage(String id) throws TMInternalException {
		String dynamicStatement = buildQuery(id);
		Connection con;
		PreparedStatement stmt;
		ResultSet result = null;

		// first execute the statement
		try {
			con = mTrace.getTraceReader().getMinDBConnection();
			stmt = con.prepareStatement(dynamicStatement);
			// Parameter 1 is M.TRACE and parameter 2 is M.MSGID, the order in which
			// buildQuery(String) writes them.
			stmt.setString(1, Integer.toString(mTrace.getId()));
			stmt.setString(2, id);
			result = stmt.executeQuery();
			return result;
		} catch (SQLException e) {
			throw new TMInternalException(
					"Could not retrieve data from index. [getMessage]", e);
		}
	}

	/**
	 * Build the sql statement to get the top level messages of the trace.
	 * 
	 * @param filters
	 *            The filters to apply
	 * @return The statement
	 */
	private String buildQuery(IStructuredViewFilter[] filters) {
		// A null array and an empty array give the same unfiltered query.
		if ((filters == null) || (filters.length == 0)) {
			StringBuffer statement = new StringBuffer(
					"SELECT M.MSGLID, M.MSGID, M.TIMESTAMP, M.SEVERITY, M.THREAD, M.SESSION, M.MSGLIST, M.COMPONENT, M.SHORTTEXT, M.LEVEL "
							+ "FROM TM_INDEX_DBSTUDIO.MESSAGE M "
							+ "WHERE " + "\tM.TRACE = ? AND M.LEVEL = 0");
			statement.append(" ORDER BY M.TIMESTAMP DESC, M.MSGID DESC");
			return statement.toString();
		}
		StringBuffer statement = new StringBuffer(
				"SELECT M.MSGLID, M.MSGID, M.TIMESTAMP, M.SEVERITY, M.THREAD, M.SESSION, M.MSGLIST, M.COMPONENT, M.SHORTTEXT, M.LEVEL "
						+ "FROM TM_INDEX_DBSTUDIO.MESSAGE M "
						+ "WHERE " + "\tM.TRACE = ? AND M.LEVEL = 0");

		// Each non-null where clause is ANDed on. For example, filters returning "M.SEVERITY = 3"
		// and null give "... M.LEVEL = 0 AND M.SEVERITY = 3  ORDER BY M.TIMESTAMP DESC, M.MSGID
		// DESC".
		for (int i = 0; i < filters.length; i++) {
			String whereClause = filters[i].getWhereClause();
			if (whereClause != null) {
				statement.append(" AND ");
				statement.append(whereClause);
				statement.append(" ");
			}
		}
		statement.append(" ORDER BY M.TIMESTAMP DESC, M.MSGID DESC");
		return statement.toString();
	}

	private String buildQuery(String id) {

		StringBuffer statement = new StringBuffer(
				"SELECT M.MSGLID, M.MSGID, M.TIMESTAMP, M.SEVERITY, M.THREAD, M.SESSION, M.MSGLIST, M.COMPONENT, M.SHORTTEXT, M.LEVEL "
						+ "FROM TM_INDEX_DBSTUDIO.MESSAGE M "
						+ "WHERE " + "\tM.TRACE = ? AND M.LEVEL = 0");

		// The id is not written into the text; getMessage binds it as the second parameter.
		statement.append(" AND M.MSGID=?");
		statement.append(" ORDER BY M.TIMESTAMP DESC, M.MSGID DESC");
		return statement.toString();
	}
}
