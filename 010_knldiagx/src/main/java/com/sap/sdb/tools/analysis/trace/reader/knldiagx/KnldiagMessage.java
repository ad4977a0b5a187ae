/*
 * Presents one kernel diagnostic message as a view element whose details are not held in memory
 * but fetched on demand from an SQL index (the TM_INDEX_KNLDIAG tables) through the trace reader's
 * connection, with raw text read from the trace files through the owning KnldiagTrace. A message
 * is identified by the trace id, the message list id kept in the shared parent Properties, and its
 * own message id, and every query is keyed by those three values. Long text and action text are
 * located by offsets in the index, cut out of the file, stripped of CDATA markers, wrapped in a
 * form element and then have their $name$ placeholders filled from the message arguments. Child
 * messages are rebuilt from the index on each getChildren call and receive their own parent
 * Properties holding the trace and message list keys.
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
 * Represents an individual log entry in a trace file.
 */
public class KnldiagMessage extends PlatformObject implements IStructuredViewListElement  {
	
	/**
	 * Selectors passed to getKnldiagMessageText and getText; they are compared with equals, so any
	 * other string yields an empty text.
	 */
	public static String TEXTTYPE_ACTION = "Action";
	public static String TEXTTYPE_LONGTEXT = "Description";
	
	/**
	 * Owning trace: supplies the numeric id used in queries, the reader holding the index
	 * connection, and the chunk reads from the trace file.
	 */
	private KnldiagTrace mTrace;
	private String mMsgID;
	private String mMsgDetailID;
	private String mComponent;
	private String mMsgNumber;
	private String mMsgVersion;
	private String mMsgTimestamp;
	private String mText;
	private String mSeverity;
	/**
	 * Replaced by a fresh list on every getChildren call, so it holds only the children from the
	 * most recent query.
	 */
	private ArrayList mChildren = new ArrayList();
	
	private String mLongtext;
	private String mAction;
	/**
	 * Parsed from the timestamp string in the constructor and used only by getDate and getTime for
	 * display.
	 */
	private Date mTimeStamp;
	private DateFormat mDateFormatDate = SimpleDateFormat.getDateInstance();
	private DateFormat mDateFormatTime = SimpleDateFormat.getTimeInstance();
	/**
	 * Input must match this pattern exactly, for example "yyyy-MM-dd HH:mm:ss" with two-digit
	 * fields; anything else makes the constructor fall back to the current time.
	 */
	private SimpleDateFormat mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Keyed ids of the trace, message list, message list number and message; the object passed in
	 * is used by reference, not copied.
	 */
	private Properties mParents;
	
	public KnldiagMessage(KnldiagTrace trace, String msgID, 
						  String msgdId, String msgComp, String msgNumber, 
						  String msgVersion, String msgSeverity, String msgtext, 
						  String msgTime, Properties parents) {
		mTrace = trace;
		mMsgID = msgID;
		mMsgDetailID = msgdId;
		mComponent = msgComp;
		mMsgNumber = msgNumber;
		mMsgVersion = msgVersion;
		mSeverity = msgSeverity;
		mMsgTimestamp = msgTime;
		mText = msgtext;
		mParents = parents;
		// Writes into the caller's Properties object, so a Properties instance shared by several
		// messages ends up holding the id of the last one constructed.
		mParents.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msg", mMsgID);
		try{
			// A string that does not parse is not an error here: the message is then shown with
			// the time of construction instead.
			mTimeStamp = mDateFormatInput.parse(msgTime);
		}catch(ParseException e){
			mTimeStamp = new Date(System.currentTimeMillis());
		}
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it is used only where the static type is
	 * IStructuredViewListElement; equality needs the same trace id, message list property and
	 * message id, and a missing message list property on this side throws NullPointerException.
	 */
	public boolean equals(IStructuredViewListElement item){
		if(item instanceof KnldiagMessage){
			KnldiagMessage msg = (KnldiagMessage)item;
			if(   mTrace.getId()==msg.mTrace.getId()
			   && mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist").equals(msg.mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"))
			   && mMsgID.equals(msg.mMsgID)){
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public String getDisplayName(){
			// Example: component "kernel", number "12", version "3", text "lock held" gives
			// "KERNEL 12/3: lock held".
			StringBuffer name = new StringBuffer( mComponent.toUpperCase() );
			name.append(" ");
			name.append(mMsgNumber);
			name.append("/");
			name.append(mMsgVersion);
			name.append(": ");
			name.append(mText);
			return name.toString();
	}
	
	public String getShortText(){
		return mText;
	}
	
	public String getLongText() throws TMInternalException {
		return getKnldiagMessageText(TEXTTYPE_LONGTEXT);
	}

	public String getKnldiagMessageText(String type) throws TMInternalException {
		return getText(type);
	}
	
	/**
	 * Collects the detail values shown for a message, each looked up by a separate query; keys are
	 * added only for non-null values, and Args holds a nested Properties of all arguments.
	 */
	public Properties getExtendedData() throws TMInternalException {
		
		Properties result = new Properties();
					
		if (mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglistNumber") != null)
			result.put("MsglId", mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglistNumber"));
		
		if (mMsgNumber != null) 
			result.put("MsgId", mMsgNumber);

		if(mMsgVersion != null)
			result.put("MsgVersion", mMsgVersion);
		
		// Process, thread and task lookups return an empty string when no index row matches, so
		// those keys are still added in that case.
		String process = getProcessForMessage(mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"),mMsgID);
		if(process != null)
			result.put("Process", process);
		
		String thread = getThreadForMessage(mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"),mMsgID);
		if(thread != null)
			result.put("Thread", thread);
			
		String task = getTaskForMessage(mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"),mMsgID);
		if(task != null)
			result.put("Task", task);
			
		String action = getKnldiagMessageText(KnldiagMessage.TEXTTYPE_ACTION);
		if(action != null)
			result.put("Action", action);
		
		String location = getLocation();
		if(location != null)
			result.put("Location", location);
			
		Properties args = getArgs();
		if(args != null)
			result.put("Args", args);
		
		return result;
	}
	
	public String getID(){
		return mMsgID;
	}
	
	public String getComponent (){
		return mComponent;
	}
	
	public String getTimestamp(){
		return mMsgTimestamp;
	}
	
	/**
	 * Matching is exact against names padded with spaces to seven characters, so for example
	 * "ERROR" without padding or a lower-case name yields 0, as does null.
	 */
	public int getSeverity(){
		if(mSeverity != null){
			if(mSeverity.equals("ERROR  "))return 1;
			if(mSeverity.equals("WARNING"))return 2;
			if(mSeverity.equals("INFO   "))return 3;
			if(mSeverity.equals("TRACE  "))return 4;
			if(mSeverity.equals("DEBUG  "))return 5;
			return 0;
		} else return 0;
	}
	
	public String getDate(){
		// Formatted with the default-locale date style; the time part comes from getTime.
		return mDateFormatDate.format(mTimeStamp);
	}
	
	public String getSource(){
		return mComponent;
	}
	
	public String getText(){
		return mText;
	}
	
	public String getTime(){
		return mDateFormatTime.format(mTimeStamp);
	}
	
	public void setMSeverity(String severity){
		mSeverity = severity;
	}
	
	/**
	 * Concatenates every file chunk whose offsets the index stores for this message, in the order
	 * the query returns them; bytes are decoded and re-encoded with the platform default charset.
	 */
	public byte[] getLogFragment() throws TMInternalException {
			
		StringBuffer temp = new StringBuffer();
	
		try {
			
			String msglID = mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist");	
			ResultSet offsets = getFragmentOffsetsFromFile(Integer.toString(mTrace.getId()), msglID, mMsgID);
						
			while(offsets.next()){
				temp.append(new String(mTrace.getChunkFromFile(offsets.getInt(1), offsets.getInt(2))));
			}
		
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getLogFragment]", e);
		}
		
		return temp.toString().getBytes();
	}
		
	/**
	 * Returns a iterator for iterating through the structured trace line.
	 *  
	 * The method returns an iterator for iterating through the structured trace line. If not trace line fragment is available, 
	 * the created iterator will not have any lines.
	 * 
	 * @return	an IStructuredTraceLineIterator - it is not permitted to return null as a value
	 * 
	 * @throws TMInternalException if the offsets could not be read from the index
	 */

	public IStructuredTraceLineIterator getTraceLineIterator() throws TMInternalException {
		
		// Each offsets row becomes a two-element array of start and end; with no rows the iterator
		// is built on an empty list and yields no lines, never null.
		KnldiagTraceLineIterator iterator = null;
				
		String msglID = mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist");	
		ResultSet result = getFragmentOffsetsFromFile(Integer.toString(mTrace.getId()), msglID, mMsgID);
		ArrayList offsets = new ArrayList();
		try {
		
			while(result.next()){
				offsets.add(new long[]{result.getLong(1), result.getLong(2)});
			}
		
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getTraceLineIterator]", e);
		}
		
		iterator = new KnldiagTraceLineIterator(mTrace, offsets);
			
		return iterator;

	}
	
	/**
	 * Joins the message to its header (text offsets) and to the text file entry whose fifth column
	 * is an open RandomAccessFile object; only the first row is used, and a missing row or a
	 * non-file object leaves the result empty.
	 */
	protected String getText(String type) throws TMInternalException {

		String text =  "";		
		ResultSet result = null;

		try {
			
			Connection con = mTrace.getTraceReader().getMinDBConnection();

			PreparedStatement stmt = con.prepareStatement(
					
					"SELECT " +
					"MH.LONGTXT_START, " +
					"MH.LONGTXT_END, " +
					"MH.ACTION_START, " +
					"MH.ACTION_END, " +
					"MT.RAFHANDLE " +
					"FROM " +
					"TM_INDEX_KNLDIAG.MESSAGE M, " + 
					"TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, " +
					"TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES MT " +
					"WHERE" +
					" \tM.TRACE = ? AND" + 
					" \tM.MSGLID = ? AND " +
					"   M.MSGID = ? AND " +
					"   M.MSGHID = MH.MSGHID AND" + 
					" \tMH.FILEID = MT.FILEID");

			stmt.setString(1,Integer.toString(mTrace.getId()));
			stmt.setString(2,mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"));
			stmt.setString(3,mMsgID);
			
			result = stmt.executeQuery();
			
				if (result.next() && result.getObject(5)!=null && result.getObject(5) instanceof RandomAccessFile){	
					
					RandomAccessFile raf = (RandomAccessFile) result.getObject(5);
					
					if(type.equals(KnldiagMessage.TEXTTYPE_LONGTEXT)){
						// An offset of -1 marks the text as absent in the index, in which case the
						// empty string is returned.
						if(result.getInt(1)>-1 && result.getInt(2)>-1){
							text = new String(mTrace.getChunkFromFile(raf,result.getInt(1),result.getInt(2)));
							
							if(text.indexOf("<![CDATA[")!=-1){
								// Keeps everything after the opening marker, 9 being its length;
								// for example "<![CDATA[abc]]>" becomes "abc]]>" here and "abc"
								// after the next step.
								text = text.substring(text.indexOf("<![CDATA[")+9);
								
							}
							if(text.indexOf("]]>")!=-1){
								text = text.substring(0, text.indexOf("]]>"));
								
							}
							// Removes only one leading CRLF left after the CDATA marker; other
							// leading whitespace stays.
							if(text.startsWith("\r\n")){
								text = text.substring(2);
							}
				
							// Blank text is returned unwrapped; otherwise the form element is
							// added on each side that lacks it, tested on the trimmed text, before
							// placeholders are filled.
							if(!text.trim().equals("")){ 
								if(!text.trim().startsWith("<form>")){
									text = "<form>"+text;	
								}
								if(!text.trim().endsWith("</form>")){
									text = text+"</form>";
								}
								
								text = replaceTags(Integer.toString(mTrace.getId()), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"), mMsgID, text);
							}
						
						}
						
						
					}else if(type.equals(KnldiagMessage.TEXTTYPE_ACTION)){
						if(result.getInt(3)>-1 && result.getInt(4)>-1){
							// Unlike the long text range, the stored action end offset is passed
							// on increased by one.
							text = new String(mTrace.getChunkFromFile(raf,result.getInt(3),result.getInt(4)+1));
							
							if(text.indexOf("<![CDATA[")!=-1){
								text = text.substring(text.indexOf("<![CDATA[")+9);
								
							}
							if(text.indexOf("]]>")!=-1){
								text = text.substring(0, text.indexOf("]]>"));
								
							}
							if(text.startsWith("\r\n")){
								text = text.substring(2);
							}
							
							
							if(!text.trim().equals("")){
								if(!text.trim().startsWith("<form>")){
									text = "<form>"+text;	
								}
								if(!text.trim().endsWith("</form>")){
									text = text+"</form>";
								}
								
								text = replaceTags(Integer.toString(mTrace.getId()), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"), mMsgID, text);
							}
						}
					}
				}
			
			
			return text;
			
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getChildren]", e);
		}
	}
		
	
	/**
	 * Re-queries the index on each call and builds new child objects, so callers get fresh
	 * instances rather than cached ones.
	 */
	public IStructuredViewListElement[] getChildren() throws TMInternalException { 
		
		mChildren = new ArrayList(10);
		
		try {
			
			String msgID = "";
			String text = "";
			String severity = "";
			String component = "";
			String msgNumber = "";
			String msgVersion = "";
			String msgTimestamp = "";
			String replacedText = "";
						
			ResultSet msgIndex = getMessageDetails();
				
			while(msgIndex.next()){
				msgID = msgIndex.getString(2);
				component = msgIndex.getString(3);
				msgNumber = msgIndex.getString(4);
				msgVersion = msgIndex.getString(5);
				// The index stores severity as a number; it is turned into a level name through
				// LogLevel before being passed as the severity string.
				severity = LogLevel.getLogLevel(msgIndex.getInt(6)).getName();
				// Column 7 is the value of the message's _TIME argument, which the child's
				// constructor parses as its timestamp.
				msgTimestamp = msgIndex.getString(7);
				text = msgIndex.getString(8);
				
				// Placeholders in the short text are filled with the child's own arguments, looked
				// up by the child's message id.
				replacedText = replaceTags(Integer.toString(mTrace.getId()), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"), msgID, text);

				// Only the trace and message list keys are copied, so children carry no message
				// list number and their extended data has no MsglId entry.
				Properties parent = new Properties();
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace", mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"));
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist", mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"));
				parent.setProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist", mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"));
				
				KnldiagMessage elem = new KnldiagMessage(mTrace, msgID, "", component, msgNumber, msgVersion, severity, replacedText, msgTimestamp, parent);
				
				mChildren.add(elem);
			}		
			
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getChildren]", e);
		}
		
		return (IStructuredViewListElement[])mChildren.toArray(new IStructuredViewListElement[mChildren.size()]);
	}
	
	/**
	 * Reports children without querying; the actual list from getChildren may be empty.
	 */
	public boolean hasChildren() {
		return true;
	}	
		
	/**
	 * Returns the open result set for the caller to iterate; the query has no ORDER BY, so rows
	 * arrive in whatever order the index returns them.
	 */
	private ResultSet getFragmentOffsetsFromFile(String traceId, String msglId, String msgId) throws TMInternalException {
	
		ResultSet result = null;
		
		// get the corresponding entry from the index
		try {		

			Connection con = mTrace.getTraceReader().getMinDBConnection();

			PreparedStatement stmt = con.prepareStatement(
					
					"SELECT " +
					"M.OFFSET_START, " +
					"M.OFFSET_END " + 
					"FROM " +
					"TM_INDEX_KNLDIAG.MESSAGE M " + 
					"WHERE" +
					" \tM.TRACE = ? AND" + 
					" \tM.MSGLID = ? AND " +
					"   M.MSGID = ?");

			stmt.setString(1, traceId);
			
			stmt.setString(2, msglId);
	
			stmt.setString(3, msgId);
	
			result = stmt.executeQuery();
		
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getFragmentOffsetsFromFile]", e);
		}
		
		return result;
			
	}
		
	/**
	 * Finds the detail rows for this message id, then every message in the same trace and message
	 * list sharing that detail id, ordered by message number; the inner join on the _TIME argument
	 * drops messages that have no such argument.
	 */
	private ResultSet getMessageDetails() throws TMInternalException {

		ResultSet result = null;
		
		try {	

			Connection con = mTrace.getTraceReader().getMinDBConnection();
			
			PreparedStatement stmt = con.prepareStatement(
					
					"SELECT " + 
					"M.MSGNO, " +
					"M.MSGID, " + 
					"MH.COMPONENT, " +
					"MH.MSGNUMBER, " + 
					"MH.VERSION, " + 
					"M.SEVERITY, " +
					"MA.VALUE, " +
					"M.SHORTTEXT " +
					"FROM " +
					"TM_INDEX_KNLDIAG.MESSAGE M, " +
					"TM_INDEX_KNLDIAG.MESSAGE_DETAIL MD, " +
					"TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, " +
					"TM_INDEX_KNLDIAG.MESSAGE_ARGS MA " +
					"WHERE MD.TRACE= ? AND MD.MSGLID = ? AND MD.MSGID = ? AND" +
					" M.TRACE = MD.TRACE AND M.MSGLID = MD.MSGLID AND MD.MSGDID = M.MSGDID AND" + 
					" MH.MSGHID = M.MSGHID AND" +
					" MA.MSGID = M.MSGID AND MA.NAME = '_TIME'" + 
					" ORDER BY M.MSGNO");
			
			stmt.setString(1, mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"));
			stmt.setString(2, mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"));		
			stmt.setString(3, mMsgID);
			
			result = stmt.executeQuery();
				
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getMessageDetails]", e);
		}
	
		return result;
	}
	
	/**
	 * Text without any dollar sign is returned untouched without a query; otherwise each argument
	 * name is substituted in name order.
	 */
	private String replaceTags(String traceId, String msglId, String msgId, String text) throws TMInternalException {		
		
		if(text.indexOf("$")!=-1){
		
			String tagname = "";
			
			String result = text;
			
			try {
				ResultSet tags = getTags(traceId, msglId, msgId);
				
				while(tags.next()){
					
					tagname = tags.getString(1);
					
					String tagval = tags.getString(2);
					// escape the value so it is inserted literally by replaceAll
					String newtagval = Matcher.quoteReplacement(tagval);
					
					// Example: text "open $FILE$ failed" with argument FILE = "a.dat" gives "open
					// a.dat failed"; the name goes into the pattern unescaped, so regex characters
					// in it act as pattern syntax.
					result = result.replaceAll("\\$"+tagname+"\\$", newtagval);
				}
				
			} catch (SQLException e) {
				throw new TMInternalException("Could not retrieve data from index. [replaceTags]", e);
			}		
		
			return result;

		} else {
			return text;
		}
	}
	
	/**
	 * Returns every argument name and value for the message, joined on message id and trace only,
	 * ordered by name; used by replaceTags, getLocation and getArgs.
	 */
	private ResultSet getTags(String traceId, String msglId, String msgId) throws TMInternalException {
	
		ResultSet result = null;

		try {	

			Connection con = mTrace.getTraceReader().getMinDBConnection();

			PreparedStatement stmt = con.prepareStatement(
					
					"SELECT " +
					"MA.NAME, " +
					"MA.VALUE " +
					"FROM " +
					"TM_INDEX_KNLDIAG.MESSAGE M, " +
					"TM_INDEX_KNLDIAG.MESSAGE_ARGS MA " +
					"WHERE M.TRACE= ? AND M.MSGLID = ? AND M.MSGID = ? AND" +
					" M.MSGID = MA.MSGID AND M.TRACE=MA.TRACE" +
					" ORDER BY MA.NAME");

			stmt.setString(1, traceId);
			stmt.setString(2, msglId);
			stmt.setString(3, msgId);
			
			result = stmt.executeQuery();
		
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getTags]", e);
		}
	
		return result;
	}
	
	/**
	 * The process comes from the message list's process id; only the first matching row is read
	 * and an empty string is returned when none matches.
	 */
	public String getProcessForMessage(String trace, String msglid, String msgid) throws TMInternalException {
		
		String result = "";
		
		try{
			
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = con.prepareStatement(
					"SELECT PROCESS " +
					"FROM " +"TM_INDEX_KNLDIAG.MESSAGE M, " + 
							  "TM_INDEX_KNLDIAG.MSGLIST ML, " +
							  "TM_INDEX_KNLDIAG.PROCESSES P " +
					"WHERE M.TRACE=? AND " +
					"M.MSGID=? " +
					"AND " +
					"M.TRACE=ML.TRACE " +
					"AND ML.MSGLID = ? " +
					"AND ML.TRACE = P.TRACE " +
					"AND ML.PID = P.PID");
			
			stmt.setString(1,trace);
			stmt.setString(2,msgid);
			stmt.setString(3,msglid);
			
			ResultSet proc = stmt.executeQuery();

			if(proc.next()){
				result = proc.getString(1);
			}
		} catch(SQLException ex){
			throw new TMInternalException("Could not retrieve data from index. [getProcessForMessageList]", ex);			
		}
		
		
		return result;
	}
	
	/**
	 * Same pattern as the process lookup, matching the thread by both process and thread id of the
	 * message list.
	 */
	public String getThreadForMessage(String trace, String msglid, String msgid) throws TMInternalException {
		
		String result = "";
		
		try{
			
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = con.prepareStatement(
					"SELECT THREAD " +
					"FROM " +"TM_INDEX_KNLDIAG.MESSAGE M, " + 
							  "TM_INDEX_KNLDIAG.MSGLIST ML, " +
							  "TM_INDEX_KNLDIAG.THREADS T " +
					"WHERE M.TRACE=? AND " +
					"M.MSGID=? " +
					"AND M.TRACE=ML.TRACE " +
					"AND ML.MSGLID = ? " +
					"AND ML.TRACE = T.TRACE " +
					"AND ML.PID = T.PID " +
					"AND ML.TID = T.TID");

			
			stmt.setString(1,trace);
			stmt.setString(2,msgid);
			stmt.setString(3,msglid);
			ResultSet proc = stmt.executeQuery();

			if(proc.next()){
				result = proc.getString(1);
			}
		} catch(SQLException ex){
			throw new TMInternalException("Could not retrieve data from index. [getThreadForMessageList]", ex);			
		}
		
		
		return result;
	}
	
	/**
	 * Same pattern again, matching the task by process, thread and task id of the message list.
	 */
	public String getTaskForMessage(String trace, String msglid, String msgid) throws TMInternalException {
		
		String result = "";

		try{
			
			Connection con = mTrace.getTraceReader().getMinDBConnection();
			PreparedStatement stmt = con.prepareStatement(
					"SELECT TASK " +
					"FROM " +"TM_INDEX_KNLDIAG.MESSAGE M, " + 
							  "TM_INDEX_KNLDIAG.MSGLIST ML, " +
							  "TM_INDEX_KNLDIAG.TASKS T " +
					"WHERE M.TRACE=? AND " +
					"M.MSGID=? " +
					"AND M.TRACE=ML.TRACE " +
					"AND ML.MSGLID = ? " +
					"AND ML.TRACE = T.TRACE " +
					"AND ML.PID = T.PID " +
					"AND ML.TID = T.TID " +
					"AND ML.TSKID = T.TSKID");
			stmt.setString(1,trace);
			stmt.setString(2,msgid);
			stmt.setString(3,msglid);
			ResultSet proc = stmt.executeQuery();

			if(proc.next()){
				result = proc.getString(1);
			}
			
		} catch(SQLException ex){
			throw new TMInternalException("Could not retrieve data from index. [getTaskForMessageList]", ex);			
		}
		
		return result;
	}
	
	public String getLocation() throws TMInternalException{
		return getLocation(mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace"), mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist"), mMsgID);
	}
	
	/**
	 * Scans all arguments for _FILE and _LINE, ignoring case; later rows overwrite earlier ones.
	 */
	protected String getLocation(String traceId, String msglId, String msgId) throws TMInternalException {
		
		String location = "";
		
		ResultSet tags = getTags(traceId, msglId, msgId);
		
		try {	

			String file = "";
			String line = "";
			
			while(tags.next()){
				if(tags.getString(1).equalsIgnoreCase("_FILE")){
					file = tags.getString(2);
				}
				if(tags.getString(1).equalsIgnoreCase("_LINE")){
					line = tags.getString(2);
				}
			}
	
			// Example: _FILE "x.cpp" with _LINE "120" gives "x.cpp:120", a file alone gives
			// "x.cpp", and a line without a file gives an empty string.
			if(!file.trim().equals("")){
				if(line.trim().equals("")){
					location = file;
				}else{
					location = file+":"+line;
				}
			}
		
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getTaskForMessageList]", e);
		}
		
		return location;
	}
	
	/**
	 * Maps each argument name to its value; a later row with a duplicate name overwrites the
	 * earlier value.
	 */
	public Properties getArgs() throws TMInternalException {
		
		Properties result = new Properties();
		
		String traceId = mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.trace");
		String msglId = mParents.getProperty("com.sap.sdb.tools.analysis.trace.reader.knldiagx.parentId.msglist");
		
		try{
			
			ResultSet tags = getTags(traceId, msglId, mMsgID);	
		
			while(tags.next()){
				result.put(tags.getString(1), tags.getString(2));
			}
		
		} catch (SQLException e) {
			throw new TMInternalException("Could not retrieve data from index. [getArgs]", e);
		}
		
		return result;
	}
}
