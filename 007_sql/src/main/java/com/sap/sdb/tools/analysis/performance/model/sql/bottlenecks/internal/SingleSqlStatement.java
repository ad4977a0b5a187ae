package com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlParamNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IStatementParameter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal.MonitoringController;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is needed to be able to populate the table of candidates (see
 * bottleneck.DetailTable) data needed in this table.<br>
 * Clients should not need to modify or otherwise change this class.<br>
 */
public class SingleSqlStatement implements ISingleSqlStatement {

	/**
	 * The three handles are kept only to reach the MonitoringController instance that loads the
	 * complete statement and its parameters on demand.
	 */
	private UM_DatabaseMaxDB mDatabase;
	private UM_ConnectionKey mConKey;
	private IDM_Database mDmDatabase;
	// The shortened string returned by the database
	protected String mShortenedStatementString;
	// The complete string by retrieving the strings from ROOT table
	protected String mCompleteStatementString;
	// The SYSK number (text)
	protected String mSysk;
	// The SYSK number (byte array)
	protected byte[] mSyskBytes; // Warning: Byte array is sensitive to equals
	// and hashcode!
	// The parse id (text)
	protected String mParseID;
	// The parse id (byte array)
	protected byte[] mParseIDBytes; // Warning: Byte array is sensitive to
	// equals and hashcode!
	// Statement couters
	protected int mRowsRead;
	protected int mRowsQualified;
	protected int mVirtualReads;
	protected int mSubrequests;
	protected String mStrategy;
	protected double mRuntime;// ms
	protected int mVWaits;
	protected int mVSuspends;
	protected int mPhysicalIo;
	protected int mRowsFetched;
	protected int mFetchCalls;
	/**
	 * Per the setters, Root1 to Root6 hold the parts of the complete statement.
	 */
	protected String mRoot1;
	protected String mRoot2;
	protected String mRoot3;
	protected String mRoot4;
	protected String mRoot5;
	protected String mRoot6;
	protected String mResultCopied;
	// System data
	protected java.sql.Timestamp mDateTime; // date/time, e.g. 09-08-30
	// 13:54:00
	protected String mTermID; // term id
	protected String mUserName; // user name
	protected String mApplProcess; // appl_process, e.g. 11683
	protected String mApplNode; // application node
	// Connection data
	protected String mJob; // job
	protected int mLine; // line number, e.g. 2
	protected String mOwner;
	// Parameters
	protected IStatementParameter[] mParams;

	/**
	 * Constructor
	 * 
	 * @param dmDatabase
	 *            DM-Database for performing DM-commands on
	 * @param database
	 *            Database for performing DM-commands on
	 * @param conKey
	 *            Connection key (handle on the database opened for performing
	 *            DM-commands)
	 */
	public SingleSqlStatement(IDM_Database dmDatabase,
			UM_DatabaseMaxDB database, UM_ConnectionKey conKey) {
		PaMdlSqlLog.getLogger().trace();
		mDatabase = database;
		mConKey = conKey;
		mDmDatabase = dmDatabase;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getApplNode()
	 */
	public String getApplNode() {
		PaMdlSqlLog.getLogger().trace();
		return mApplNode;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getApplProcess()
	 */
	public String getApplProcess() {
		PaMdlSqlLog.getLogger().trace();
		return mApplProcess;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getDateTime()
	 */
	public java.sql.Timestamp getDateTime() {
		PaMdlSqlLog.getLogger().trace();
		return mDateTime;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getFetchCalls()
	 */
	public int getFetchCalls() {
		PaMdlSqlLog.getLogger().trace();
		return mFetchCalls;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getJob()
	 */
	public String getJob() {
		PaMdlSqlLog.getLogger().trace();
		return mJob;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getLine()
	 */
	public int getLine() {
		PaMdlSqlLog.getLogger().trace();
		return mLine;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getOwner()
	 */
	public String getOwner() {
		PaMdlSqlLog.getLogger().trace();
		return mOwner;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getPageAccessPerQualifiedRow()
	 */
	public double getPageAccessPerQualifiedRow() {
		PaMdlSqlLog.getLogger().trace();
		if (mRowsQualified != 0) {
			// This is the sum of virtual reads and physical I/O per qualified row. It returns -1
			// when no row qualified, so there is no division by zero.
			return (mVirtualReads + mPhysicalIo) / (double) mRowsQualified;
		}
		return -1;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getPageAccesses()
	 */
	public int getPageAccesses() {
		PaMdlSqlLog.getLogger().trace();
		return mVirtualReads + mPhysicalIo;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getStatementParameters()
	 */
	public IStatementParameter[] getStatementParameters() {
		PaMdlSqlLog.getLogger().trace();
		try {
			// The parameters are fetched from the database on every call.
			// getCompleteStatementStringWithParams and getParameterPositions fetch them the same way.
			return MonitoringController.getInstance(mDmDatabase, mDatabase,
					mConKey).getBottleneckCandidateDetailStatementParams(this);
		} catch (Exception e) {
			// Failure is reported as one placeholder parameter carrying a message, so this method
			// never throws. A caller sees an array of length 1 either way and can only tell the
			// cases apart by content.
			IStatementParameter[] params = new IStatementParameter[1];
			params[0] = new StatementParameter(
					"",
					"",
					"Could not retrieve statement params. Internal error ocurred. Refer to Event Log Viewer for details.");
			return params;
		}
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getParseID()
	 */
	public String getParseID() {
		PaMdlSqlLog.getLogger().trace();
		return mParseID;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getParseIDBytes()
	 */
	public byte[] getParseIDBytes() {
		PaMdlSqlLog.getLogger().trace();
		return mParseIDBytes;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getPhysicalIo()
	 */
	public int getPhysicalIo() {
		PaMdlSqlLog.getLogger().trace();
		return mPhysicalIo;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getResultCopied()
	 */
	public String getResultCopied() {
		PaMdlSqlLog.getLogger().trace();
		return mResultCopied;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRoot1()
	 */
	public String getRoot1() {
		PaMdlSqlLog.getLogger().trace();
		return mRoot1;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRoot2()
	 */
	public String getRoot2() {
		PaMdlSqlLog.getLogger().trace();
		return mRoot2;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRoot3()
	 */
	public String getRoot3() {
		PaMdlSqlLog.getLogger().trace();
		return mRoot3;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRoot4()
	 */
	public String getRoot4() {
		PaMdlSqlLog.getLogger().trace();
		return mRoot4;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRoot5()
	 */
	public String getRoot5() {
		PaMdlSqlLog.getLogger().trace();
		return mRoot5;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRoot6()
	 */
	public String getRoot6() {
		PaMdlSqlLog.getLogger().trace();
		return mRoot6;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRowsFetched()
	 */
	public int getRowsFetched() {
		PaMdlSqlLog.getLogger().trace();
		return mRowsFetched;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRowsQualified()
	 */
	public int getRowsQualified() {
		PaMdlSqlLog.getLogger().trace();
		return mRowsQualified;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRowsRead()
	 */
	public int getRowsRead() {
		PaMdlSqlLog.getLogger().trace();
		return mRowsRead;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getRuntime()
	 */
	public double getRuntime() {
		PaMdlSqlLog.getLogger().trace();
		return mRuntime;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getSelectivity()
	 */
	public double getSelectivity() {
		PaMdlSqlLog.getLogger().trace();
		if (mRowsRead != 0) {
			// The result is a percentage of rows read that qualified. Example: 30 of 120 gives
			// 25.0. It returns 0.0 when no rows were read.
			return ((double) mRowsQualified / (double) mRowsRead) * 100F;
		}
		return 0.0;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getShortenedStatementString()
	 */
	public String getShortenedStatementString() {
		PaMdlSqlLog.getLogger().trace();
		return mShortenedStatementString;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getCompleteStatementString()
	 */
	public String getCompleteStatementString() {
		PaMdlSqlLog.getLogger().trace();
		try {
			return MonitoringController.getInstance(mDmDatabase, mDatabase,
					mConKey).getBottleneckCandidateDetailCompleteStatement(this);
		} catch (Exception e) {
			// Any failure becomes a message string instead of an exception.
			return "Could not retrieve complete Statement. Internal error ocurred. Refer to Event Log Viewer for details.";
		}
	}

	// Replaces the parameters in the statement string itself by asking for
	// the complete statement string from the database

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getCompleteStatementStringWithParams()
	 */
	public String getCompleteStatementStringWithParams()
			throws PaMdlSqlParamNotAvailableException, PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		StringBuffer replacedStatement = new StringBuffer();
		// This is set when the statement has more placeholders than there are parameters.
		// Replacement still runs to the end, so the exception carries the partly filled text.
		boolean errorOccured = false;

		try {
			// get complete statement
			String statement = MonitoringController.getInstance(mDmDatabase,
					mDatabase, mConKey)
					.getBottleneckCandidateDetailCompleteStatement(this);
			// get statement params
			IStatementParameter[] params = MonitoringController.getInstance(
					mDmDatabase, mDatabase, mConKey)
					.getBottleneckCandidateDetailStatementParams(this);

			// parse the statement and replace question marks with params
			StringTokenizer st = new StringTokenizer(statement,
					" \t\n\r(),.+-*/<>=", true);
			boolean paramReplacementOn = true;
			int paramno = 0;

			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				// Placeholders after INTO are copied unchanged and use up no parameter until the
				// next FROM turns replacement back on. The keyword match is case-insensitive and
				// applies to whole tokens only.
				if (token.equalsIgnoreCase("INTO")) {
					paramReplacementOn = false;
					replacedStatement.append(token);
				} else if (token.equalsIgnoreCase("FROM")) {
					paramReplacementOn = true;
					replacedStatement.append(token);
				} else if (token.equals("?") || token.startsWith(":")) {
					if (paramReplacementOn) {
						if (paramno < params.length) {
							IStatementParameter param = params[paramno];
							// BYTE values are written as an X'...' literal and CHAR values in
							// single quotes. All other types are appended as the raw value.
							// getParameterPositions repeats this formatting, so the two must
							// change together.
							if (param.getDataType().equalsIgnoreCase("BYTE")) {
								replacedStatement.append("X'");
								replacedStatement.append(param.getValue());
								replacedStatement.append("'");
							} else if (param.getDataType().equalsIgnoreCase(
									"CHAR")) {
								replacedStatement.append("'");
								replacedStatement.append(param.getValue());
								replacedStatement.append("'");
							} else {
								replacedStatement.append(param.getValue());
							}
							// Parameters are used in the order the placeholders appear. Parameters
							// left over after the last placeholder are ignored without error.
							paramno++;
						} else {
							// Once the parameters run out, each remaining placeholder is kept as
							// written.
							replacedStatement.append(token);
							errorOccured = true;
						}
					} else {
						replacedStatement.append(token);
					}
				} else {
					replacedStatement.append(token);
				}
			}
		} catch (Exception e) {
			// Failures while fetching or parsing are wrapped as an internal error. The
			// too-few-parameters case is thrown after this try block, so it stays its own
			// exception type.
			throw new PaMdlSqlInternalException(
					"Could not retrieve complete Statement. Internal error ocurred.",
					e);
		}
		if (!errorOccured)
			return replacedStatement.toString();
		else {
			throw new PaMdlSqlParamNotAvailableException(
					"Found too few parameters to replace them in the statement",
					replacedStatement.toString());
		}
	}

	/**
	 * Returns start offset and length of each substituted parameter within the
	 * statement string with parameters filled in.
	 */
	public int[][] getParameterPositions() {
		// This must tokenize and format exactly as getCompleteStatementStringWithParams does,
		// because the offsets point into that method's output. Example: for "SELECT * FROM T WHERE
		// A = ?" with a CHAR value abc, the entry is {26, 5}, where 5 is the length of 'abc'
		// including the quotes.
		PaMdlSqlLog.getLogger().trace();
		ArrayList<int[]> paramPositions = new ArrayList<int[]>();
		try {
			// get complete statement
			String statement = MonitoringController.getInstance(mDmDatabase,
					mDatabase, mConKey)
					.getBottleneckCandidateDetailCompleteStatement(this);
			// get statement params
			IStatementParameter[] params = MonitoringController.getInstance(
					mDmDatabase, mDatabase, mConKey)
					.getBottleneckCandidateDetailStatementParams(this);

			// parse the statement and replace question marks with params
			StringTokenizer st = new StringTokenizer(statement,
					" \t\n\r(),.+-*/<>=", true);
			StringBuffer replacedStatement = new StringBuffer();
			boolean paramReplacementOn = true;
			int paramno = 0;

			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				if (token.equalsIgnoreCase("INTO")) {
					paramReplacementOn = false;
					replacedStatement.append(token);
				} else if (token.equalsIgnoreCase("FROM")) {
					paramReplacementOn = true;
					replacedStatement.append(token);
				} else if (token.equals("?") || token.startsWith(":")) {
					if (paramReplacementOn) {
						if (paramno < params.length) {
							int[] paramPos = new int[2];
							// The offset is taken before the X' or quote prefix is appended, so
							// each span covers the whole literal, including its quotes.
							paramPos[0] = replacedStatement.length();
							IStatementParameter param = params[paramno];
							if (param.getDataType().equalsIgnoreCase("BYTE")) {
								replacedStatement.append("X'");
								replacedStatement.append(param.getValue());
								replacedStatement.append("'");
							} else if (param.getDataType().equalsIgnoreCase(
									"CHAR")) {
								replacedStatement.append("'");
								replacedStatement.append(param.getValue());
								replacedStatement.append("'");
							} else {
								replacedStatement.append(param.getValue());
							}
							// The length is measured after the closing quote, so an empty CHAR
							// value still yields a span of 2.
							paramPos[1] = replacedStatement.length()
									- paramPos[0];
							paramPositions.add(paramPos);
							paramno++;
						} else {
							// Unlike getCompleteStatementStringWithParams, running out of
							// parameters raises no error here. The result simply has fewer entries
							// than there are placeholders.
							replacedStatement.append(token);
						}
					} else {
						replacedStatement.append(token);
					}
				} else {
					replacedStatement.append(token);
				}
			}
			// Each entry is {offset, length}, in placeholder order.
			return paramPositions.toArray(new int[paramPositions.size()][2]);
		} catch (Exception e) {
			// On failure, the entries found so far are returned, possibly none, instead of an
			// exception.
			return paramPositions.toArray(new int[paramPositions.size()][2]);
		}

	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getStrategy()
	 */
	public String getStrategy() {
		PaMdlSqlLog.getLogger().trace();
		return mStrategy;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getSubrequests()
	 */
	public int getSubrequests() {
		PaMdlSqlLog.getLogger().trace();
		return mSubrequests;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getSysk()
	 */
	public String getSysk() {
		PaMdlSqlLog.getLogger().trace();
		return mSysk;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getSyskBytes()
	 */
	public byte[] getSyskBytes() {
		PaMdlSqlLog.getLogger().trace();
		return mSyskBytes;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getTermID()
	 */
	public String getTermID() {
		PaMdlSqlLog.getLogger().trace();
		return mTermID;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getUserName()
	 */
	public String getUserName() {
		PaMdlSqlLog.getLogger().trace();
		return mUserName;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getVirtualReads()
	 */
	public int getVirtualReads() {
		PaMdlSqlLog.getLogger().trace();
		return mVirtualReads;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getVSuspends()
	 */
	public int getVSuspends() {
		PaMdlSqlLog.getLogger().trace();
		return mVSuspends;
	}

	/**
	 * @see com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement#getVWaits()
	 */
	public int getVWaits() {
		PaMdlSqlLog.getLogger().trace();
		return mVWaits;
	}

	/**
	 * Set the application node information
	 * 
	 * @param applNode
	 *            Application node
	 */
	public void setApplNode(String applNode) {
		PaMdlSqlLog.getLogger().trace();
		mApplNode = applNode;
	}

	/**
	 * Set the application process information
	 * 
	 * @param applProcess
	 *            Application process, e.g. 11683
	 */
	public void setApplProcess(String applProcess) {
		PaMdlSqlLog.getLogger().trace();
		mApplProcess = applProcess;
	}

	/**
	 * Set the date & time information
	 * 
	 * @param dateTime
	 *            Date/time, e.g. 09-08-30 13:54:00
	 */
	public void setDateTime(java.sql.Timestamp dateTime) {
		PaMdlSqlLog.getLogger().trace();
		mDateTime = dateTime;
	}

	/**
	 * Set the fetch call count.
	 * 
	 * @param fetchCalls
	 *            Fetch call count
	 */
	public void setFetchCalls(int fetchCalls) {
		PaMdlSqlLog.getLogger().trace();
		mFetchCalls = fetchCalls;
	}

	/**
	 * Set the job information
	 * 
	 * @param job
	 *            Job
	 */
	public void setJob(String job) {
		PaMdlSqlLog.getLogger().trace();
		mJob = job;
	}

	/**
	 * Set the line information
	 * 
	 * @param line
	 *            Line, e.g. 2
	 */
	public void setLine(int line) {
		PaMdlSqlLog.getLogger().trace();
		mLine = line;
	}

	/**
	 * @param owner
	 *            Owner
	 */
	public void setOwner(String owner) {
		PaMdlSqlLog.getLogger().trace();
		mOwner = owner;
	}

	/**
	 * Set the Parse ID.
	 * 
	 * @param parseID
	 *            Parse ID as string
	 */
	public void setParseID(String parseID) {
		PaMdlSqlLog.getLogger().trace();
		mParseID = parseID;
	}

	/**
	 * Set the Parse ID.
	 * 
	 * @param parseID
	 *            Parse ID as byte array
	 */
	public void setParseIDBytes(byte[] parseID) {
		PaMdlSqlLog.getLogger().trace();
		// Only the reference is stored. The same holds for the SYSK bytes, and getParseIDBytes
		// returns this very array.
		mParseIDBytes = parseID;
	}

	/**
	 * Set the physical i/o count.
	 * 
	 * @param physicalIo
	 *            Physical i/o count
	 */
	public void setPhysicalIo(int physicalIo) {
		PaMdlSqlLog.getLogger().trace();
		mPhysicalIo = physicalIo;
	}

	/**
	 * Set the result copied information
	 * 
	 * @param resultCopied
	 *            Result copied
	 */
	public void setResultCopied(String resultCopied) {
		PaMdlSqlLog.getLogger().trace();
		mResultCopied = resultCopied;
	}

	/**
	 * Set the root1 part of the complete statement.
	 * 
	 * @param root1
	 *            Root1
	 */
	public void setRoot1(String root1) {
		PaMdlSqlLog.getLogger().trace();
		mRoot1 = root1;
	}

	/**
	 * Set the root2 part of the complete statement.
	 * 
	 * @param root2
	 *            Root2
	 */
	public void setRoot2(String root2) {
		PaMdlSqlLog.getLogger().trace();
		mRoot2 = root2;
	}

	/**
	 * Set the root3 part of the complete statement.
	 * 
	 * @param root3
	 *            Root3
	 */
	public void setRoot3(String root3) {
		PaMdlSqlLog.getLogger().trace();
		mRoot3 = root3;
	}

	/**
	 * Set the root4 part of the complete statement.
	 * 
	 * @param root4
	 *            Root4
	 */
	public void setRoot4(String root4) {
		PaMdlSqlLog.getLogger().trace();
		mRoot4 = root4;
	}

	/**
	 * Set the root5 part of the complete statement.
	 * 
	 * @param root5
	 *            Root5
	 */
	public void setRoot5(String root5) {
		PaMdlSqlLog.getLogger().trace();
		mRoot5 = root5;
	}

	/**
	 * Set the root6 part of the complete statement.
	 * 
	 * @param root6
	 *            Root6
	 */
	public void setRoot6(String root6) {
		PaMdlSqlLog.getLogger().trace();
		mRoot6 = root6;
	}

	/**
	 * Set the rows fetched count.
	 * 
	 * @param rowsFetched
	 *            Row fetched count
	 */
	public void setRowsFetched(int rowsFetched) {
		PaMdlSqlLog.getLogger().trace();
		mRowsFetched = rowsFetched;
	}

	/**
	 * Set the rows qualified count.
	 * 
	 * @param rowsQualified
	 *            Rows qualified count
	 */
	public void setRowsQualified(int rowsQualified) {
		PaMdlSqlLog.getLogger().trace();
		mRowsQualified = rowsQualified;
	}

	/**
	 * Set the rows read count.
	 * 
	 * @param rowsRead
	 *            Rows read count
	 */
	public void setRowsRead(int rowsRead) {
		PaMdlSqlLog.getLogger().trace();
		mRowsRead = rowsRead;
	}

	/**
	 * Set the overall runtime.
	 * 
	 * @param runtime
	 *            Runtime in milliseconds
	 */
	public void setRuntime(double runtime) {
		PaMdlSqlLog.getLogger().trace();
		mRuntime = runtime;
	}

	/**
	 * Set the shortened SQL statement.
	 * 
	 * @param shortenedStatementString
	 *            Shortened statement
	 */
	public void setShortenedStatementString(String shortenedStatementString) {
		PaMdlSqlLog.getLogger().trace();
		mShortenedStatementString = shortenedStatementString;
	}

	/**
	 * Set the strategy information
	 * 
	 * @param strategy
	 *            Strategy e.g. cand_idx(spt)
	 */
	public void setStrategy(String strategy) {
		PaMdlSqlLog.getLogger().trace();
		mStrategy = strategy;
	}

	/**
	 * Set the subrequests count
	 * 
	 * @param subrequests
	 *            Subrequest count
	 */
	public void setSubrequests(int subrequests) {
		PaMdlSqlLog.getLogger().trace();
		mSubrequests = subrequests;
	}

	/**
	 * Set the SYSK number
	 * 
	 * @param sysk
	 *            SYSK number as string
	 */
	public void setSysk(String sysk) {
		PaMdlSqlLog.getLogger().trace();
		mSysk = sysk;
	}

	/**
	 * Set the SYSK number
	 * 
	 * @param sysk
	 *            SYSK number as byte array
	 */
	public void setSyskBytes(byte[] sysk) {
		PaMdlSqlLog.getLogger().trace();
		mSyskBytes = sysk;
	}

	/**
	 * Set the terminal id information
	 * 
	 * @param termID
	 *            Terminal id
	 */
	public void setTermID(String termID) {
		PaMdlSqlLog.getLogger().trace();
		mTermID = termID;
	}

	/**
	 * Set the user name information
	 * 
	 * @param userName
	 *            Username
	 */
	public void setUserName(String userName) {
		PaMdlSqlLog.getLogger().trace();
		mUserName = userName;
	}

	/**
	 * Set virtual reads.
	 * 
	 * @param virtualReads
	 *            Virtual reads count
	 */
	public void setVirtualReads(int virtualReads) {
		PaMdlSqlLog.getLogger().trace();
		mVirtualReads = virtualReads;
	}

	/**
	 * @param suspends
	 *            The suspends to set
	 */
	public void setVSuspends(int suspends) {
		PaMdlSqlLog.getLogger().trace();
		mVSuspends = suspends;
	}

	/**
	 * @param waits
	 *            The waits to set
	 */
	public void setVWaits(int waits) {
		PaMdlSqlLog.getLogger().trace();
		mVWaits = waits;
	}
}
