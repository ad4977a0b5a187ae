/*
 * Represents one message list of a knldiag trace as an element of a structured view, and reads its
 * details from the TM_INDEX_KNLDIAG index tables over the trace reader's connection. The
 * constructor keeps the index values and writes this list's id into the shared parents properties,
 * which later queries read to find the trace and list ids. Long text and action text are loaded
 * together on first request and cached in fields. Children, arguments, location, process, thread,
 * task and log fragments are queried again on every call. Child messages get their $tag$
 * placeholders replaced with their argument values.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.logging.LogLevel;

import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.PlatformObject;

/**
 * View element for one message list; its identity is the pair of trace id and list id (see
 * equals).
 */
public class KnldiagMessageList extends PlatformObject implements IStructuredViewListElement {
	
	public static String TEXTTYPE_ACTION = "Action";
	public static String TEXTTYPE_LONGTEXT = "Description";
	
	/**
	 * Index key of the list, used in every query that selects by MSGLID.
	 */
	private String mMsglID;
	/**
	 * List number as shown to the user; getExtendedData reports it under "MsglId", not mMsglID.
	 */
	private String mMsglNumber;
	private String mMsglTimestamp;
	private String mText;
	private String mSeverity;
	private String mComponent;
	private String mMsgNumber;
	private String mMsgVersion;
	private String mMsgId;
	/**
	 * Owning trace; supplies the id, the index connection and the raw file chunks.
	 */
	private KnldiagTrace mTrace;
	/**
	 * Shared with the caller: holds the ".parentId.trace" and ".parentId.msglist" keys that
	 * getMessages, getLocation and getArgsForMessageList read.
	 */
	private Properties mParents;
	private String mViewId;
	/**
	 * Rebuilt from scratch on every getChildren call.
	 */
	private ArrayList mChildren;
	/** the longtext */
	private String mLongtext;
	/** the action text */
	private String mAction;
	/**
	 * Parsed from the list timestamp text; getDate and getTime format it.
	 */
	private Date mTimeStamp;
	private DateFormat mDateFormatDate;
	private DateFormat mDateFormatTime;
	private SimpleDateFormat mDateFormatInput;
	
	
	public KnldiagMessageList(KnldiagTrace trace, String msglid, String msglnumber, String msgltime, String msglseverity, String msgltext, String comp, String msgno, String msgversion, String msgid, String viewId, Properties parents){
		
		// Default-locale formats for display, while mDateFormatInput parses the stored "yyyy-MM-dd
		// HH:mm:ss" text.
		mDateFormatDate = SimpleDateFormat.getDateInstance();
		mDateFormatTime = SimpleDateFormat.getTimeInstance();
		mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		mMsglID = msglid;
		mMsglNumber = msglnumber;
		mMsglTimestamp = msgltime;
		mSeverity = msglseverity;
		mText = msgltext;
		mComponent = comp;
		mMsgNumber = msgno;
		mMsgVersion = msgversion;
		mMsgId = msgid;
		mTrace = trace;
		mParents = parents;
		mViewId = viewId;
		mLongtext = null;
		mAction = null;
		// Writes this list's id into the caller's properties object, so the caller sees the change
		// too; the getters that read mParents rely on this key.
		mParents.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist", mMsglID);
		
		try {
			mTimeStamp = mDateFormatInput.parse(msgltime);
		} catch (ParseException e) {
			// Text that does not parse falls back to the current time, so getDate and getTime
			// still return a value, while getTimestamp keeps returning the raw text.
			mTimeStamp = new Date(System.currentTimeMillis());
		}
	}
	
	/**
	 * Two lists are equal when they belong to the same trace id and have equal list ids; elements
	 * of any other class never match.
	 */
	public boolean equals(IStructuredViewListElement item){
		if(item instanceof KnldiagMessageList){
			KnldiagMessageList msg = (KnldiagMessageList)item;
			if(mTrace.getId() == msg.mTrace.getId() && mMsglID.equals(msg.mMsglID)){
				return true;
			}
		}
		return false;
	}
	
	public String getID(){
		return mMsglID;
	}
	
	public String getDisplayName(){
		
		StringBuffer name = new StringBuffer();
		name.append(mMsglTimestamp);
		name.append(": ");
		name.append(mText);
		
		return name.toString();
		
	}
	
	public String getShortText(){
		
		return mText;
		
	}
	
	/**
	 * The first call runs the shared loader, which fills both long text and action text.
	 */
	public String getLongText() throws TMInternalException {
		if (mLongtext == null) {
			// load long text
			getKnldiagMessageText();
		}
		return mLongtext;
	}
	
	public String getActionText() throws TMInternalException {
		if (mAction == null) {
			// load action text
			getKnldiagMessageText();
		}
		return mAction;
	}
	
	/**
	 * Gathers the arguments of the list's matching messages into name/value properties; see
	 * getArgsForMessageList.
	 */
	public Properties getArgs() throws TMInternalException {
		return getArgsForMessageList();
	}
	
	public String getLocation() throws TMInternalException {
		return getLocation(mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"));
	}
	
	/**
	 * Collects the detail values that are present; process, thread and task come back as "none"
	 * when the index has no matching row, and location may be an empty string, which is still
	 * added.
	 */
	public Properties getExtendedData() throws TMInternalException {
		
		Properties result = new Properties();
		
		// MsglId
		if (mMsglNumber != null) result.put("MsglId", mMsglNumber);
		// MsgId
		if (mMsgNumber != null) result.put("MsgId", mMsgNumber);
		// MsgVersion
		if (mMsgVersion != null) result.put("MsgVersion", mMsgVersion);
		
		// Process
		String process = getProcessForMessageList(mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"), mMsglID);
		if (process != null) result.put("Process",process);
		
		// Thread
		String thread = getThreadForMessageList(mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"), mMsglID);
		if (thread != null) result.put("Thread",thread);
		
		// Task
		String task = getTaskForMessageList(mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"), mMsglID);
		if (task != null) result.put("Task",task);
		
		String action = getActionText();
		if (action != null) result.put("Action",action);
		
		String location = getLocation();
		if (location != null) result.put("Location",location);
		
		Properties args = getArgs();
		// The arguments go in as one nested Properties value under "Args".
		if (args != null) result.put("Args", args);
		
		return result;
	}
	
	public String getComponent(){
		
		return mComponent;
		
	}
	
	public String getTimestamp(){
		
		return mMsglTimestamp;
		
	}
	
	/**
	 * Maps the stored severity text to a numeric level; the text must match exactly, including the
	 * trailing padding to seven characters, so "INFO   " gives 3 while "INFO" gives 0, as do null
	 * and any other value.
	 */
	public int getSeverity(){
		if(mSeverity!=null){
			if(mSeverity.equals("ERROR  ")) {
				return 1;
			} else if(mSeverity.equals("WARNING")) {
				return 2;
			} else if(mSeverity.equals("INFO   ")) {
				return 3;
			} else if(mSeverity.equals("TRACE  ")){
				return 4;
			} else if(mSeverity.equals("DEBUG  ")) {
				return 5;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	public String getDate() {
		
		return mDateFormatDate.format(mTimeStamp);
	}

	public String getSource() {
		
		return mComponent;
		
	}

	public String getText() {
		
		return mText;
		
	}
	
	public String getTime() {
		
		return mDateFormatTime.format(mTimeStamp);
	}
	
	/**
	 * Replaces the severity text that getSeverity later maps.
	 */
	public void setMSeverity(String severity){
		
		mSeverity = severity;
		
	}
	
	/**
	 * Concatenates every file chunk listed for this list in the index, in the order the index
	 * returns the offset rows, and returns the text's bytes in the platform default charset.
	 */
	public byte[] getLogFragment() throws TMInternalException {
		
		StringBuffer temp = new StringBuffer();
		
		try {
			ResultSet offsets = getFragmentOffsetsFromFile(Integer.toString(mTrace.getId()),mMsglID);

			while(offsets.next()){
				temp.append(new String(mTrace.getChunkFromFile(offsets.getInt(1), offsets.getInt(2))));
			}
			// The offset query's statement is closed here because getFragmentOffsetsFromFile
			// leaves it open for the caller.
			offsets.getStatement().close();
			
		} catch (SQLException e) {
			
			throw new TMInternalException("Could not retrieve data from index. [getLogFragment]", e);
			
		}
		
		return temp.toString().getBytes();
		
	}
	
	/**
	 * Same offset rows as getLogFragment, but handed to the iterator as {start, end} long pairs so
	 * the lines are read lazily.
	 */
	public IStructuredTraceLineIterator getTraceLineIterator() throws TMInternalException {
		
		KnldiagTraceLineIterator iterator = null;
		
		// get the offsets
		ResultSet result = getFragmentOffsetsFromFile(Integer.toString(mTrace.getId()),mMsglID);
		ArrayList offsets = new ArrayList();
		try {
			while(result.next()){
				offsets.add(new long[] { result.getLong(1), result.getLong(2) });
			}
			result.getStatement().close();
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getTraceLineIterator]", e);
		}
		
		
		iterator = new KnldiagTraceLineIterator(mTrace, offsets);
		return iterator;
	}
	
	/**
	 * Queries the list's top-level messages ordered by message number and wraps each in a
	 * KnldiagMessage whose short text already has its placeholders replaced.
	 */
	public IStructuredViewListElement[] getChildren() throws TMInternalException {
		
		mChildren = new ArrayList(10);
		
		try {
			
			// Column 1 (MSGNO) only orders the rows and is not read; column 7 is the value of the
			// message's _TIME argument.
			ResultSet msgIndex = getMessages();

			while(msgIndex.next()){
				
				String msgID = msgIndex.getString(2);
				String component = msgIndex.getString(3);
				String msgNumber = msgIndex.getString(4);
				String msgVersion = msgIndex.getString(5);
				// The stored severity is an integer level, turned into its LogLevel name for the
				// child.
				String severity = LogLevel.getLogLevel(msgIndex.getInt(6)).getName();
				String msgTimestamp = msgIndex.getString(7);
				String text = msgIndex.getString(8);
				String msgdID = msgIndex.getString(9);
				// Tag lookup for the child uses the child's own message id, so each message gets
				// its own argument values.
				String replacedText = replaceTags(Integer.toString(mTrace.getId()), mMsglID, msgID, text);
				
				// Each child gets a new properties object carrying both parent ids plus this
				// list's number, so changes to it do not reach mParents.
				Properties parent = new Properties();
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace", mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"));
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist", mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"));
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglistNumber",mMsglNumber);
				KnldiagMessage elem;
				elem = new KnldiagMessage(mTrace, msgID, msgdID, component, msgNumber, msgVersion, severity, replacedText, msgTimestamp, parent);
				
				mChildren.add(elem);
			}
			msgIndex.getStatement().close();
			
		} catch (SQLException e) {
			
			throw new TMInternalException("Could not retrieve data from index. [getChildren]", e);
			
		}
		
		return (IStructuredViewListElement[])mChildren.toArray(new IStructuredViewListElement[mChildren.size()]);
		
	}
	
	/**
	 * Always reports children without querying; getChildren may still return an empty array.
	 */
	public boolean hasChildren() {
		
		return true;
		
	}
	
	
	/**
	 * Returns an open result set of (start, end) offset pairs; the caller must read it and close
	 * its statement.
	 */
	private ResultSet getFragmentOffsetsFromFile(String traceId, String msglId) throws TMInternalException{
		
		ResultSet result = null;
		try{
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = 
				con.prepareStatement("SELECT ML.OFFSET_START, ML.OFFSET_END " +
									"FROM TM_INDEX_KNLDIAG.MSGLIST ML " +
									"WHERE " +
									"\tML.TRACE = ? AND " +
									"\tML.MSGLID = ?");
			stmt.setString(1, traceId);
			stmt.setString(2, msglId);
			result = stmt.executeQuery();
		} catch(SQLException e){
			throw new TMInternalException("Could not retrieve data from index. [getFragmentFromFile]", e);
		}
		return result;
	}
	
	/**
	 * Only messages with MSGDID '0' that also have a _TIME argument are returned, since the
	 * argument table is joined on that name; a message without _TIME is left out.
	 */
	private ResultSet getMessages() throws TMInternalException {
		
		ResultSet result = null;
		
		try{
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = 
				con.prepareStatement("SELECT M.MSGNO, M.MSGID, MH.COMPONENT, MH.MSGNUMBER, MH.VERSION, M.SEVERITY, MA.VALUE, M.SHORTTEXT, M.MSGDID " +
									"FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, TM_INDEX_KNLDIAG.MESSAGE_ARGS MA " +
									"WHERE M.MSGHID = MH.MSGHID " +
									"AND M.TRACE= ? " +
									"AND M.MSGLID = ? " +
									"AND M.MSGDID = '0' " +
									"AND MA.MSGID = M.MSGID " +
									"AND MA.NAME = '_TIME' " +
									"ORDER BY M.MSGNO");
			stmt.setString(1, mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"));
			stmt.setString(2, mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"));
			result = stmt.executeQuery();
		} catch(SQLException e){
			throw new TMInternalException("Could not retrieve data from index. [getMessageLists]", e);
		}
		return result;
		
	}
	
	/**
	 * Replaces each $NAME$ in the text with that argument's value; text without any '$' returns
	 * unchanged without a query. For example, "code $ERR$ at $ERR$" with argument ERR=17 becomes
	 * "code 17 at 17".
	 */
	private String replaceTags(String traceId, String msglId, String msgId, String text) throws TMInternalException {

		if(text.indexOf("$")!=-1){
			String result = text;

			try{
				ResultSet tags = getTags(traceId,msglId,msgId);
				String tagname;
				String tagval;
				String newtagval;
				while(tags.next()){
					tagname = tags.getString(1);
					tagval = tags.getString(2);
					// tag value is inserted literally
					newtagval = Matcher.quoteReplacement(tagval);
					result = result.replaceAll("\\$"+tagname+"\\$", newtagval);
				}
				tags.getStatement().close();
				return result;
			} catch (SQLException e) {
				throw new TMInternalException("Could not retrieve data from index. [replaceTags]", e);
			}
		} else {
			return text;
		}
		
	}
	
	/**
	 * Arguments of exactly one message in the list, sorted by name; the caller closes the
	 * statement.
	 */
	private ResultSet getTags(String traceId, String msglId, String msgId) throws TMInternalException {
		
		ResultSet result = null;
		
		try{
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = 
				con.prepareStatement("SELECT MA.NAME, MA.VALUE " +
									"FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_ARGS MA " +
									"WHERE M.TRACE= ? " +
									"AND M.MSGLID = ? " +
									"AND M.MSGID = ? " +
									"AND M.MSGID = MA.MSGID " +
									"AND M.TRACE=MA.TRACE " +
									"ORDER BY MA.NAME");
			stmt.setString(1, traceId);
			stmt.setString(2, msglId);
			stmt.setString(3, msgId);
			result = stmt.executeQuery();
		} catch(SQLException e){
			throw new TMInternalException("Could not retrieve data from index. [getTags]", e);
		}
		return result;
	}
	
	/**
	 * Arguments of every message in the list whose header has this list's component, number and
	 * version; several messages can return the same name, and the rows are unsorted.
	 */
	private ResultSet getTagsForMessageList(String traceId, String msglId) throws TMInternalException {
		
		ResultSet result = null;
		
		try{
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = 
				con.prepareStatement("SELECT MA.NAME, MA.VALUE " +
									"FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, TM_INDEX_KNLDIAG.MESSAGE_ARGS MA " +
									"WHERE M.TRACE= ? " +
									"AND M.MSGLID = ? " +
									"AND M.MSGHID = MH.MSGHID " +
									"AND MH.COMPONENT = ? " +
									"AND MH.MSGNUMBER = ? " +
									"AND MH.VERSION = ? " +
									"AND M.MSGID = MA.MSGID " +
									"AND M.TRACE=MA.TRACE");
			stmt.setString(1, traceId);
			stmt.setString(2, msglId);
			stmt.setString(3, mComponent);
			stmt.setString(4, mMsgNumber);
			stmt.setString(5, mMsgVersion);
			result = stmt.executeQuery();
		} catch(SQLException e){
			throw new TMInternalException("Could not retrieve data from index. [getTags]", e);
		}
		return result;
	}
	
	/**
	 * Returns the process of the list's PID, or "none" if the index has no match; only the first
	 * row is used.
	 */
	public String getProcessForMessageList(String trace, String msglid) throws TMInternalException {
		String result = "none";
		try {
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = con.prepareStatement("SELECT PROCESS " +
					"FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.PROCESSES P " +
					"WHERE ML.TRACE = ? " +
					"AND ML.MSGLID=? " +
					"AND ML.TRACE=P.TRACE " +
					"AND ML.PID = P.PID");
			stmt.setString(1, trace);
			stmt.setString(2, msglid);
			ResultSet proc = stmt.executeQuery();
			if(proc.next()){
				result = proc.getString(1);
			}
			stmt.close();
			return result;
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getProcessForMessageList]", e);
		}
	}
	
	/**
	 * Like the process lookup, but matches on both PID and TID.
	 */
	public String getThreadForMessageList(String trace, String msglid) throws TMInternalException {
		String result = "none";
		try {
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = con.prepareStatement("SELECT THREAD " +
					"FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.THREADS T " +
					"WHERE ML.TRACE = ? " +
					"AND ML.MSGLID=? " +
					"AND ML.TRACE=T.TRACE " +
					"AND ML.PID = T.PID " +
					"AND ML.TID = T.TID");
			stmt.setString(1, trace);
			stmt.setString(2, msglid);
			ResultSet proc = stmt.executeQuery();
			if(proc.next()){
				result = proc.getString(1);
			}
			stmt.close();
			return result;
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getThreadForMessageList]", e);
		}
	}
	
	/**
	 * Like the thread lookup, but also matches the task id.
	 */
	public String getTaskForMessageList(String trace, String msglid) throws TMInternalException {
		String result = "none";
		try {
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			// PID, TID, TSKID
			PreparedStatement stmt = con.prepareStatement("SELECT TASK " +
					"FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.TASKS T " +
					"WHERE ML.TRACE = ? " +
					"AND ML.MSGLID=? " +
					"AND ML.TRACE=T.TRACE " +
					"AND ML.PID = T.PID " +
					"AND ML.TID = T.TID " +
					"AND ML.TSKID = T.TSKID");
			stmt.setString(1, trace);
			stmt.setString(2, msglid);
			ResultSet proc = stmt.executeQuery();
			if(proc.next()){
				result = proc.getString(1);
			}
			stmt.close();
			return result;
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getTaskForMessageList]", e);
		}
	}

	/**
	 * Loads long text and action text from the first message of the list, by message number, whose
	 * header has either text range, and stores them in mLongtext and mAction. If there is no such
	 * row, or the file handle column is not a RandomAccessFile, both stay unset and the next
	 * getter call queries again.
	 */
	public void getKnldiagMessageText() throws TMInternalException {
		String text = "";
		ResultSet result = null;
		try {
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			//Message Header - MSGNO LONGTXT_START LONGTXT_END ACTION_START ACTION_END FILEID
			//Message Files - FILEID RAFHANDLE
			PreparedStatement stmt = 
				con.prepareStatement("SELECT M.MSGNO, MH.LONGTXT_START, MH.LONGTXT_END, MH.ACTION_START, MH.ACTION_END, MT.RAFHANDLE, M.SHORTTEXT " +
						"FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES MT " +
						"WHERE " +
						"\tM.TRACE = ? " +
						"AND " +
						"\tM.MSGLID = ? " +
						"AND " +
						"   M.MSGHID = MH.MSGHID " +
						"AND " +
						" \tMH.FILEID = MT.FILEID " +
						"AND " +
						" \t(MH.LONGTXT_START > -1 OR MH.ACTION_START > -1) " +
						"ORDER BY M.MSGNO");
			stmt.setString(1, Integer.toString(mTrace.getId()));
			stmt.setString(2, mMsglID);
			result = stmt.executeQuery();
			if (result.next()) {
				if (result.getObject(6) != null && result.getObject(6) instanceof RandomAccessFile) {
					RandomAccessFile raf = (RandomAccessFile) result.getObject(6);
					// A negative start or end means no long text; the field is then set to "" so
					// it counts as loaded.
					if (result.getInt(2) > -1 && result.getInt(3) > -1) {
						text = new String(mTrace.getChunkFromFile(raf, result.getInt(2), result.getInt(3)));
						// remove <![CDATA[ and ]]>
						if (text.indexOf("<![CDATA[") != -1) {
							// 9 is the length of "<![CDATA[", so the cut starts right after the
							// marker; the text is then cut at the first "]]>".
							text = text.substring(text.indexOf("<![CDATA[") + 9);
						}
						if (text.indexOf("]]>") != -1) {
							text = text.substring(0, text.indexOf("]]>"));
						}
						// remove first \r\n
						if (text.startsWith("\r\n")) {
							text = text.substring(2);
						}
						// Messages after the first have their own short text, with placeholders
						// replaced, put in front, separated by three line breaks.
						if (result.getInt(1) > 1) {
							String shorttext = replaceTags(Integer.toString(mTrace.getId()), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"), mMsgId, result.getString(7));
							text = shorttext + "<br>" + "<br>" + "<br>" + text;
						}
						// Non-blank text is wrapped in <form>…</form> unless it already has them,
						// then its placeholders are filled from the arguments of mMsgId.
						if (!text.trim().equals("")) {
							if(!text.trim().startsWith("<form>")){
								text = "<form>" + text;
							}
							if(!text.trim().endsWith("</form>")){
								text = text + "</form>";
							}
							text = replaceTags(Integer.toString(mTrace.getId()), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"), mMsgId, text);
						}
					} else {
						text = "";
					}
					mLongtext = text;
					// now the action
					if (result.getInt(4) > -1 && result.getInt(5) > -1) {
						// Reads the action range with the end offset plus one and then trims it
						// like the long text.
						text = new String(mTrace.getChunkFromFile(raf, result.getInt(4), result.getInt(5) + 1));
						// remove <![CDATA[ and ]]>
						if (text.indexOf("<![CDATA[") != -1) {
							text = text.substring(text.indexOf("<![CDATA[") + 9);
						}
						if (text.indexOf("]]>") != -1) {
							text = text.substring(0, text.indexOf("]]>"));
						}
						// remove first \r\n
						if (text.startsWith("\r\n")) {
							text = text.substring(2);
						}
						if(!text.trim().equals("")){
							if(!text.trim().startsWith("<form>")){
								text = "<form>" + text;
							}
							if(!text.trim().endsWith("</form>")){
								text = text + "</form>";
							}
							text = replaceTags(Integer.toString(mTrace.getId()), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"), mMsgId, text);
						}
					} else {
						text = "";
					}
					mAction = text;
				}
			}
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getText]", e);
		}
	}

	/**
	 * Builds "file:line" from the _FILE and _LINE arguments, compared ignoring case; for example
	 * a.cpp and 120 give "a.cpp:120". With no line it returns just the file, and with no file it
	 * returns "" even when a line exists. If several rows carry the name, the last one read wins.
	 */
	protected String getLocation(String traceId, String msglId) throws TMInternalException {
		String location = "";
		ResultSet tags = getTagsForMessageList(traceId, msglId);
		try {
			String file = "";
			String line = "";
			while (tags.next()) {
				if (tags.getString(1).equalsIgnoreCase("_FILE")) {
					file = tags.getString(2);
				}
				if (tags.getString(1).equalsIgnoreCase("_LINE")) {
					line = tags.getString(2);
				}
			}
			tags.getStatement().close();
			if (!file.trim().equals("")) {
				if (line.trim().equals("")) {
					location = file;
				} else {
					location = file + ":" + line;
				}
			}
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getLocation]", e);
		}
		return location;
	}
	
	/**
	 * Later rows overwrite earlier ones with the same argument name, so with duplicate names the
	 * value from the last row in the unsorted result is kept.
	 */
	public Properties getArgsForMessageList() throws TMInternalException {
		Properties result = new Properties();
		String traceId = mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace");
		String msglId = mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist");
		try {
			ResultSet tags = getTagsForMessageList(traceId, msglId);
			while(tags.next()){
				result.put(tags.getString(1), tags.getString(2));
			}
			tags.getStatement().close();
 
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getArgs]", e);
		}
		return result;

	}
}
