/*
 * Represents one message of an indexed trace as a tree node for a structured view. Summary fields
 * arrive through the constructor, while the full text, location and plugin are fetched on demand.
 * getLogFragment looks up the message's start and end offsets in the index table MESSAGE over the
 * trace reader's database connection, then reads those byte ranges from the trace file. Child
 * messages are the rows of the same trace one LEVEL deeper whose MSGLID equals this message's,
 * read newest first. Each method that runs a query passes its result to closeResult, which also
 * closes the statement behind it.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.logging.LogLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.eclipse.core.runtime.PlatformObject;

public class DbstudioMessage extends PlatformObject implements IStructuredViewListElement
{
	/**
	 * Supplies the trace id used in each index query, the database connection and the file chunk
	 * reads.
	 */
	private DbstudioTrace mTrace;

	/**
	 * Matched against the MSGLID column when child messages are looked up.
	 */
	private String mMsglID;

	/**
	 * Used for offset lookups, for equality and as the parent id stored in mParents.
	 */
	private String mMsgID;

	/**
	 * Nesting depth; child messages are searched at mLevel + 1.
	 */
	private int mLevel;

	private String mMsgTimestamp;

	/**
	 * Compared by getSeverity against names padded with spaces to seven characters.
	 */
	private String mSeverity;

	private String mThread;

	private String mSession;

	private String mMsgList;

	private String mComponent;

	private String mText;

	/**
	 * Scratch text overwritten by each call to getLongText, getLocation and getPlugin.
	 */
	private String mDetail;

	private String mPlugin;

	/**
	 * Replaced by a new list on every call to getChildren.
	 */
	private ArrayList mChildren = new ArrayList();

	/**
	 * Ancestor ids; the constructor writes into the object it is given, so the caller's Properties
	 * changes as well.
	 */
	private Properties mParents;

	private String mLocation;

	private Date mTimeStamp;

	private DateFormat mDateFormatDate = SimpleDateFormat.getDateInstance();

	private DateFormat mDateFormatTime = SimpleDateFormat.getTimeInstance();

	/**
	 * Expected layout of the incoming timestamp: year-month-day, then hours:minutes:seconds in
	 * 24-hour form.
	 */
	private SimpleDateFormat mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


	/**
	 * p must not be null, since this message adds its own id to it.
	 */
	public DbstudioMessage(DbstudioTrace trace, String msglID, String msgID, int level, String timestamp, String severity, String thread, String session, String msglist, String component, String text, Properties p)
	{
		mTrace = trace;
		mMsglID = msglID;
		mMsgID = msgID;
		mLevel = level;
		mMsgTimestamp = timestamp;
		try
		{
			mTimeStamp = mDateFormatInput.parse(timestamp);
		}
		catch (ParseException e)
		{
			mTimeStamp = new Date(System.currentTimeMillis());
		}
		mSeverity = severity;
		mThread = thread;
		mSession = session;
		mMsgList = msglist;
		mComponent = component;
		mText = text;
		this.mParents = p;
		this.mParents.setProperty("com.sap.sdb.tools.analysis.trace.reader.dbstudio.parentId.msg", mMsgID);
	}

	/**
	 * Overloads rather than overrides Object.equals, because the parameter type is
	 * IStructuredViewListElement; two messages match when their traces have the same id and their
	 * message list and message id are equal.
	 */
	public boolean equals(IStructuredViewListElement item)
	{
		if (item instanceof DbstudioMessage)
		{
			DbstudioMessage msg = (DbstudioMessage)item;
			if (mTrace.getId() == msg.mTrace.getId())
			{
				if (mMsgList.equals(msg.mMsgList) && mMsgID.equals(msg.mMsgID))
				{
					return true;
				}
			}
		}
		return false;
	}

	public String getDisplayName()
	{
		// Text looks like "<timestamp>   <severity>   <text>   (<component>)".
		StringBuffer name = new StringBuffer(mMsgTimestamp);
		name.append("   ");
		name.append(mSeverity);
		name.append("   ");
		name.append(mText);

		name.append("   (");
		name.append(mComponent);
		name.append(")");
		return name.toString();
	}

	/**
	 * Returns the text after the location tag: for "x[L:abc]\r\nDetail" it finds "[L:", cuts at
	 * the first "]\r\n" after it and returns "Detail". If that marker is absent, indexOf gives -1
	 * and the text from the tag's third character on is returned.
	 */
	public String getLongText()
	{
		try
		{
			mDetail = new String(getLogFragment());
			int locationStart = mDetail.indexOf("[L:");

			if (locationStart < mDetail.length() && locationStart > -1)
			{
				mDetail = mDetail.substring(locationStart);
				mDetail = mDetail.substring(mDetail.indexOf("]\r\n") + 3);

				if (mDetail.length() == 0)
				{
					mDetail = "not available";
				}
				return mDetail;
			}
			else
			{
				return "not available";
			}
		}
		catch (TMInternalException e)
		{
			return "not available";
		}
	}

	/**
	 * Returns the text between "[L:" and the next "]", e.g. "[L:Foo.run]" gives "Foo.run"; a
	 * missing tag or an index error gives "not available".
	 */
	public String getLocation()
	{
		try
		{
			mDetail = new String(getLogFragment());

			if (mDetail.indexOf("[L:") != -1 && mDetail.indexOf("[L:") < mDetail.length())
			{
				mDetail = mDetail.substring(mDetail.indexOf("[L:") + 3);
				mDetail = mDetail.substring(0, mDetail.indexOf("]"));
			}
			else
			{
				mDetail = "not available";
			}
			return mDetail;
		}
		catch (TMInternalException e)
		{
			return "not available";
		}
	}

	/**
	 * Same extraction as getLocation, using the "[P:" tag instead; each call reads the fragment
	 * again from index and file.
	 */
	public String getPlugin()
	{
		try
		{
			mDetail = new String(getLogFragment());
			if (mDetail.indexOf("[P:") != -1 && mDetail.indexOf("[P:") < mDetail.length())
			{
				mDetail = mDetail.substring(mDetail.indexOf("[P:") + 3);
				mDetail = mDetail.substring(0, mDetail.indexOf("]"));
			}
			else
			{
				mDetail = "not available";
			}
			return mDetail;
		}
		catch (TMInternalException e)
		{
			return "not available";
		}
	}

	public String getID()
	{
		return mMsgID;
	}

	/**
	 * This and the following text getters report a null field as an empty string.
	 */
	public String getComponent()
	{
		if (mComponent != null)
		{
			return mComponent;
		}
		else
			return "";
	}

	public String getMsgList()
	{
		if (mMsgList != null)
		{
			return mMsgList;
		}
		else
			return "";
	}

	public String getTimestamp()
	{
		if (mMsgTimestamp != null)
		{
			return mMsgTimestamp;
		}
		else
			return "";
	}

	public String getSessionID()
	{
		if (mSession != null)
		{
			return mSession;
		}
		else
			return "";
	}

	// 1 = error, 2 = warning, 3 = info, 4 = trace, 5 = debug, 0 = unknown
	public int getSeverity()
	{
		// Matching is exact, trailing spaces included, so "ERROR" without its padding yields 0.
		if (mSeverity != null)
		{
			if (mSeverity.equals("ERROR  "))
			{
				return 1;
			}
			else if (mSeverity.equals("WARNING"))
			{
				return 2;
			}
			else if (mSeverity.equals("INFO   "))
			{
				return 3;
			}
			else if (mSeverity.equals("TRACE  "))
			{
				return 4;
			}
			else if (mSeverity.equals("DEBUG  "))
			{
				return 5;
			}
			else
				return 0;
		}
		else
			return 0;
	}

	public String getShortText()
	{
		if (mText != null)
		{
			return mText;
		}
		else
			return "";
	}

	public String getThread()
	{
		if (mThread != null)
		{
			return mThread;
		}
		else
			return "";
	}

	/**
	 * Formatted with the default locale's date style; getTime uses the matching time style.
	 */
	public String getDate()
	{
		if (mTimeStamp != null)
		{
			return mDateFormatDate.format(mTimeStamp);
		}
		else
			return "";
	}

	public String getSource()
	{
		if (mComponent != null)
		{
			return mComponent;
		}
		else
			return "";
	}

	public String getText()
	{
		if (mText != null)
		{
			return mText;
		}
		else
			return "";
	}

	public String getTime()
	{
		if (mTimeStamp != null)
		{
			return mDateFormatTime.format(mTimeStamp);
		}
		else
			return "";
	}

	/**
	 * getPlugin and getLocation never return null, so Plugin and Location are always present; they
	 * are each called twice, and each call runs one index query and one file read.
	 */
	public Properties getExtendedData()
	{
		Properties result = new Properties();
		if (getPlugin() != null)
		{
			result.put("Plugin", getPlugin());
		}
		if (mThread != null)
		{
			result.put("Thread", mThread);
		}
		if (mSession != null)
		{
			result.put("SessionID", mSession);
		}
		if (mMsgList != null)
		{
			result.put("MsgList", mMsgList);
		}
		if (getLocation() != null)
		{
			result.put("Location", getLocation());
		}
		return result;
	}

	/**
	 * Concatenates the byte ranges listed for this message in the order the rows come back,
	 * decoding and re-encoding with the platform default charset; no matching rows give an empty
	 * array.
	 */
	public byte[] getLogFragment() throws TMInternalException
	{
		ResultSet result = null;
		
		StringBuffer temp = new StringBuffer();
		
		try
		{
			result = getFragmentOffsetsFromFile(Integer.toString(mTrace.getId()), mMsgID);
			while (result.next())
			{
				temp.append(new String(mTrace.getChunkFromFile(result.getInt(1), result.getInt(2))));
			}
		}
		catch (SQLException e)
		{
			throw new TMInternalException("Could not retrieve data from index. [getLogFragment]", e);
		}
		finally
		{
			closeResult(result);
		}
		return temp.toString().getBytes();
	}

	/**
	 * Collects the same offset pairs as longs and closes the result before building the iterator,
	 * which reads the file itself.
	 */
	public IStructuredTraceLineIterator getTraceLineIterator() throws TMInternalException
	{
		DbstudioTraceLineIterator iterator = null;
		ResultSet result = getFragmentOffsetsFromFile(Integer.toString(mTrace.getId()), mMsgID);
		ArrayList offsets = new ArrayList();
		
		try
		{
			while (result.next())
			{
				offsets.add(new long[]{result.getLong(1), result.getLong(2)});
			}
		}
		catch (SQLException e)
		{
			throw new TMInternalException("Could not retrieve data from index. [getTraceLineIterator]", e);
		}
		finally
		{
			closeResult(result);
		}
		iterator = new DbstudioTraceLineIterator(mTrace, offsets);

		return iterator;
	}

	/**
	 * Each row from getChildMessages becomes a child message that gets a new Properties holding
	 * only the trace parent id; the child's constructor then adds its own message id.
	 */
	public IStructuredViewListElement[] getChildren() throws TMInternalException
	{
		mChildren = new ArrayList(10);
		ResultSet msgIndex = null;

		try
		{
			msgIndex = getChildMessages();
			while (msgIndex.next())
			{
				String msglID = msgIndex.getString(1);
				String msgID = msgIndex.getString(2);
				String timestamp = msgIndex.getString(3);
				// Column 4 holds a numeric severity, turned into its LogLevel name so that
				// getSeverity can map it back to a code.
				String severity = LogLevel.getLogLevel(msgIndex.getInt(4)).getName();
				String thread = msgIndex.getString(5);
				String session = msgIndex.getString(6);
				String msglist = msgIndex.getString(7);
				String component = msgIndex.getString(8);

				String shorttext = msgIndex.getString(9);
				int level = msgIndex.getInt(10);

				Properties parent = new Properties();
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.dbstudio.parentId.trace",
						mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.dbstudio.parentId.trace"));

				DbstudioMessage elem = new DbstudioMessage(mTrace, msglID, msgID, level, timestamp, severity, thread, session, msglist,
						component, shorttext, parent);
				mChildren.add(elem);
			}
		}
		catch (SQLException e)
		{
			throw new TMInternalException("Could not retrieve data from index. [getListElements]", e);
		}
		finally
		{
			closeResult(msgIndex);
		}

		return (IStructuredViewListElement[])mChildren.toArray(new IStructuredViewListElement[mChildren.size()]);
	}

	/**
	 * Any failure, a query error included, is reported as having no children.
	 */
	public boolean hasChildren()
	{
		ResultSet result = null;
		try
		{
			result = getChildMessages();
			if (result.next())
			{
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			closeResult(result);
		}
	}

	/**
	 * Returns an open result; the caller must hand it to closeResult so the prepared statement is
	 * closed too. The trace id is bound as a string.
	 */
	private ResultSet getFragmentOffsetsFromFile(String traceId, String msgId) throws TMInternalException
	{
		ResultSet result = null;
		try
		{
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = con.prepareStatement("SELECT OFFSET_START, OFFSET_END FROM TM_INDEX_DBSTUDIO.MESSAGE WHERE TRACE=? AND MSGID=?");
			stmt.setString(1, traceId);
			stmt.setString(2, msgId);
			result = stmt.executeQuery();
		}
		catch (SQLException e)
		{
			throw new TMInternalException("Could not retrieve data from index. [getFragmentOffsetsFromFile]", e);
		}

		return result;
	}

	/**
	 * Binds the trace id, the next level and this message's MSGLID to the three placeholders of
	 * buildQuery, in that order.
	 */
	private ResultSet getChildMessages() throws TMInternalException
	{
		String dynamicStatement = buildQuery();
		ResultSet result = null;

		try
		{
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = con.prepareStatement(dynamicStatement);

			stmt.setString(1, Integer.toString(mTrace.getId()));
			stmt.setInt(2, mLevel + 1);
			stmt.setString(3, mMsglID);

			result = stmt.executeQuery();
		}
		catch (SQLException f)
		{
			throw new TMInternalException("Could not retrieve data from index. [getChildMessages]", f);
		}
		return result;
	}


	private String buildQuery()
	{
		StringBuffer statement = new StringBuffer("SELECT M.MSGLID, M.MSGID, M.TIMESTAMP, M.SEVERITY, M.THREAD, M.SESSION, M.MSGLIST, M.COMPONENT, M.SHORTTEXT, M.LEVEL FROM TM_INDEX_DBSTUDIO.MESSAGE M WHERE "
				+ "\tM.TRACE = ? AND M.LEVEL = ? AND M.MSGLID = ?");
		// Newest first, with message id breaking ties.
		statement.append(" ORDER BY M.TIMESTAMP DESC, M.MSGID DESC");

		return statement.toString();
	}

	/**
	 * Closes a result of the index and the statement that produced it.
	 */
	static void closeResult(ResultSet result)
	{
		if (result == null)
		{
			return;
		}
		try
		{
			// The statement is fetched before the result is closed, because JDBC methods on a
			// closed result set throw SQLException; errors while closing are ignored.
			Statement stmt = result.getStatement();
			result.close();
			if (stmt != null)
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
		}
	}

}
