/*
 * Holds, as implicitly public static final strings, the SQL for a TM_INDEX_KNLDIAG index of
 * message lists, messages, message headers, message details, message arguments and message text
 * files. DDL strings create the id sequences, the tables and the header index. Insert strings fill
 * the tables, and select strings read them back through joins on TRACE, MSGLID, MSGID and MSGHID.
 * New ids come from sequences through one ID_CONTAINER row per object kind, and that row's UPDATE
 * must run before its SELECT. Delete strings take a TRACE parameter, and the ABBREV constants
 * match the table aliases used in the selects.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx.constants;

public interface IIdxMessage {
	/******************************************************************/
	/*                  MESSAGE LIST (ML)                             */
	/******************************************************************/
	// CREATION STATEMENTS
	String SQL_DDL_CREATE_MESSAGE_ID_SEQUENCE 	= "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_MESSAGEID";
	/**
	 * Each sequence feeds one ID_CONTAINER row through the SQL_IDX_CREATE_NEW_* statements further
	 * down; SEQ_MESSAGEID, declared just above, feeds the row with OBJECT=2.
	 */
	String SQL_DDL_CREATE_MESSAGELIST_ID_SEQUENCE 		= "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_MSGLISTID";
	String SQL_DDL_CREATE_MESSAGE_HEADER_ID_SEQUENCE	= "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_MSGHEADERID";
	String SQL_DDL_CREATE_MESSAGE_DETAIL_ID_SEQUENCE	= "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_MSGDETAILID";
	String SQL_DDL_CREATE_FILE_ID_SEQUENCE				= "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_FILEID";
	/**
	 * One row per message list entry, keyed by (TRACE, MSGLID), so two traces may reuse a list id
	 * without clashing; PID, TID and TSKID are joined against PROCESSES, THREADS and TASKS by the
	 * helper selects at the end, and TIMESTAMP is kept as 30 ASCII characters, so it compares as
	 * text.
	 */
	String SQL_DDL_CREATE_MESSAGELIST_TABLE 		= "CREATE TABLE TM_INDEX_KNLDIAG.MSGLIST("
			+"	TRACE               Fixed (10,0)       NOT NULL,"
			+"	PID                 Fixed (10,0)       NOT NULL,"
			+"	TID                 Fixed (10,0)       NOT NULL,"
			+"	TSKID               Fixed (10,0)       NOT NULL,"
			+"	MSGLID              Fixed (10,0)       NOT NULL,"
			+"	NUMBER              Integer            NOT NULL,"
			+"	TIMESTAMP           Char (30) ASCII    NOT NULL,"
			+"	SEVERITY            Integer,"
			+"	OFFSET_START        Integer,"
			+"	OFFSET_END          Integer,"
			+"	PRIMARY KEY (TRACE, MSGLID))";
	/**
	 * Alias used for MSGLIST in the selects below, as in ML.TRACE.
	 */
	String CONSTANT_MESSAGE_LIST_TABLE_ABBREV 		= "ML";
	// CLOSE STATEMENTS
	String SQL_CLOSE_DELETE_MESSAGELIST_TABLE 		= "DELETE TM_INDEX_KNLDIAG.MSGLIST WHERE TRACE=?";
	
	/******************************************************************/
	/*                  MESSAGE (M)                                   */
	/******************************************************************/
	// CREATION STATEMENTS
	String SQL_DDL_CREATE_MESSAGE_TABLE = "CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE("
			+"	TRACE               Fixed (10,0)       NOT NULL,"
			+"	MSGLID              Fixed (10,0)       NOT NULL,"
			+"	MSGDID              Fixed (10,0)       NOT NULL,"
			+"	MSGHID              Fixed (10,0)       NOT NULL,"
			+"	MSGID               Fixed (10,0)       NOT NULL,"
			+"	MSGNO               Fixed (10,0)       NOT NULL,"
			+"	SEVERITY            Integer,"
			+"	SHORTTEXT           Char (1024),"
			+"	OFFSET_START        Integer,"
			+"	OFFSET_END          Integer,"
			+"	PRIMARY KEY (TRACE, MSGLID, MSGID))";
	/**
	 * Alias used for MESSAGE in the selects below, as in M.MSGNO.
	 */
	String CONSTANT_MESSAGE_TABLE_ABBREV = "M";
	// CLOSE STATEMENTS
	String SQL_CLOSE_DELETE_MESSAGE_TABLE = "DELETE TM_INDEX_KNLDIAG.MESSAGE WHERE TRACE=?";
	
	/******************************************************************/
	/*                  MESSAGE HEADER (MH)                           */
	/******************************************************************/
	// CREATION STATEMENTS
	String SQL_DDL_CREATE_MESSAGE_HEADER_TABLE = "CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE_HEADER("
			+"	MSGHID              Fixed (10,0),"
			+"	COMPONENT           CHAR (256),"
			+"	MSGNUMBER           Integer,"
			+"	VERSION             Integer,"
			+"	FILEID              Fixed (10,0),"
			+"	LONGTXT_START       Integer,"
			+"	LONGTXT_END         Integer,"
			+"	ACTION_START      Integer,"
			+"	ACTION_END        Integer,"
			+"	PRIMARY KEY (MSGHID))";
	/**
	 * Alias used for MESSAGE_HEADER in the selects below, as in MH.COMPONENT.
	 */
	String CONSTANT_MESSAGE_HEADER_TABLE_ABBREV = "MH";
	// CLOSE STATEMENTS
	String SQL_CLOSE_DELETE_MESSAGE_HEADER_TABLE 	= "DELETE TM_INDEX_KNLDIAG.MESSAGE_HEADER WHERE TRACE=?";
	/**
	 * Unique over (COMPONENT, MSGNUMBER, VERSION), so a second header with the same triple is
	 * rejected, and SQL_IDX_LOOKUP_MESSAGE_HEADER, which filters on exactly these three columns,
	 * returns at most one MSGHID.
	 */
	String SQL_DDL_CREATE_MESSAGE_HEADER_INDEX		= "CREATE UNIQUE INDEX IDX_MESSAGE_HEADER "
			+"  ON TM_INDEX_KNLDIAG.MESSAGE_HEADER ("
			+"	COMPONENT,"
			+"	MSGNUMBER,"
			+"	VERSION)";
	
	/******************************************************************/
	/*                  MESSAGE DETAIL (MD)                           */
	/******************************************************************/
	// CREATION STATEMENTS
	String SQL_DDL_CREATE_MESSAGE_DETAIL_TABLE = "CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE_DETAIL("
			+"	TRACE               Fixed (10,0)       NOT NULL,"
			+"	MSGLID              Fixed (10,0)       NOT NULL,"
			+"	MSGID               Fixed (10,0)       NOT NULL,"
			+"	MSGDID              Fixed (10,0)       NOT NULL,"
			+"	OFFSET_START        Integer,"
			+"	OFFSET_END          Integer,"
			+"	PRIMARY KEY (TRACE, MSGLID, MSGID))";
	/**
	 * Alias used for MESSAGE_DETAIL in SQL_IDX_GET_MESSAGE_DETAIL_FOR_MESSAGE, as in MD.MSGDID.
	 */
	String CONSTANT_MESSAGE_DETAIL_TABLE_ABBREV = "MD";
	// CLOSE STATEMENTS
	String SQL_CLOSE_DELETE_MESSAGE_DETAIL_TABLE 	= "DELETE TM_INDEX_KNLDIAG.MESSAGE_DETAIL WHERE TRACE=?";
	
	/******************************************************************/
	/*                  MESSAGE ARGUMENTS (MA)                        */
	/******************************************************************/
	// CREATION STATEMENTS
	String SQL_DDL_CREATE_MESSAGE_ARGS_TABLE = "CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE_ARGS("
			+"	TRACE               Fixed (10,0)       NOT NULL,"
			+"	MSGID               Fixed (10,0),"
			+"	NAME                VARCHAR (256),"
			+"	VALUE               CLOB,"
			+"	PRIMARY KEY (MSGID, NAME))";
	// CLOSE STATEMENTS
	String SQL_CLOSE_DELETE_MESSAGE_ARGS_TABLE 	= "DELETE TM_INDEX_KNLDIAG.MESSAGE_ARGS WHERE TRACE=?";
	
	/******************************************************************/
	/*                  MESSAGE TEXT FILES (MT)                       */
	/******************************************************************/
	// CREATION STATEMENTS
	String SQL_DDL_CREATE_MESSAGE_TEXT_FILES_TABLE = "CREATE TABLE TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES("
			+"	COMPONENT           CHAR(256),"
			+"	FILEID              Fixed (10,0),"
			+"	RAFHANDLE           OBJECT,"
			+"	PRIMARY KEY (COMPONENT))";
	
	/******************************************************************/
	/*                  SQL STATEMENTS FOR INSERTION INTO TABLES      */
	/******************************************************************/
	// id generation
	String SQL_IDX_CREATE_NEW_MESSAGELIST_ID 	= "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_MSGLISTID.NEXTVAL WHERE OBJECT=8";
	/**
	 * Reads the value the preceding UPDATE stored in the OBJECT=8 row, so it must run after
	 * SQL_IDX_CREATE_NEW_MESSAGELIST_ID, or it returns the previous id again; every CREATE/GET
	 * pair below works the same way on its own row.
	 */
	String SQL_IDX_GET_NEW_MESSAGELIST_ID 		= "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=8";
	String SQL_IDX_CREATE_NEW_MESSAGE_ID 		= "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_MESSAGEID.NEXTVAL WHERE OBJECT=2";
	/**
	 * Message ids use the OBJECT=2 row; advance it with the UPDATE above before reading.
	 */
	String SQL_IDX_GET_NEW_MESSAGE_ID 			= "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=2";
	String SQL_IDX_CREATE_NEW_MESSAGE_DETAIL_ID	= "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_MSGDETAILID.NEXTVAL WHERE OBJECT=10";
	/**
	 * Detail ids use the OBJECT=10 row; the value read here goes into MESSAGE_DETAIL.MSGDID and
	 * MESSAGE.MSGDID.
	 */
	String SQL_IDX_GET_NEW_MESSAGE_DETAIL_ID 	= "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=10";
	String SQL_IDX_CREATE_NEW_MSGHEADER_ID 		= "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_MSGHEADERID.NEXTVAL WHERE OBJECT=3";
	/**
	 * Header ids use the OBJECT=3 row and become MESSAGE_HEADER.MSGHID.
	 */
	String SQL_IDX_GET_NEW_MSGHEADER_ID 		= "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=3";
	String SQL_IDX_CREATE_NEW_FILE_ID			= "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_FILEID.NEXTVAL WHERE OBJECT=4";
	/**
	 * File ids use the OBJECT=4 row; the value read here is what MESSAGE_HEADER.FILEID and
	 * MESSAGE_TEXT_FILES.FILEID are joined on.
	 */
	String SQL_IDX_GET_NEW_FILE_ID				= "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=4";
	// insertion into tables
	String SQL_IDX_INSERT_MESSAGE        		= "INSERT INTO TM_INDEX_KNLDIAG.MESSAGE SET "
			+"	TRACE = ?,"
			+"	MSGLID = ?,"
			+"	MSGDID = ?,"
			+"	MSGHID = ?,"
			+"	MSGID = ?,"
			+"	MSGNO = ?, "
			+"  SEVERITY = ?, "
			+"  SHORTTEXT = ?,"
			+"	OFFSET_START = ?,"
			+"	OFFSET_END = ?";
	/**
	 * Binds nine parameters in column order, from MSGHID to ACTION_END; a LONGTXT_START and
	 * ACTION_START of -1 keep the header out of SQL_IDX_GET_MESSAGE_TEXTS_FOR_MESSAGE_LIST.
	 */
	String SQL_IDX_INSERT_MESSAGE_HEADER 		= "INSERT INTO TM_INDEX_KNLDIAG.MESSAGE_HEADER SET "
			+"	MSGHID = ?,"
			+"	COMPONENT = ?,"
			+"	MSGNUMBER = ?, "
			+"  VERSION = ?,"
			+"	FILEID = ?,"
			+"	LONGTXT_START = ?,"
			+"	LONGTXT_END = ?,"
			+"	ACTION_START = ?,"
			+"	ACTION_END = ?";
	/**
	 * The primary key (MSGID, NAME) allows one value per argument name per message id, so
	 * inserting the same name twice for a message fails; parameter 4 fills the CLOB VALUE.
	 */
	String SQL_IDX_INSERT_MESSAGE_ARGS   		= "INSERT INTO TM_INDEX_KNLDIAG.MESSAGE_ARGS SET "
			+"   TRACE = ?,"
			+"	MSGID = ?,"
			+"	NAME = ?, "
			+"  VALUE = ?";
	/**
	 * Binds TRACE, MSGLID, MSGID, MSGDID and the two offsets in that order; the (TRACE, MSGLID,
	 * MSGID) key allows one detail row per message.
	 */
	String SQL_IDX_INSERT_MESSAGE_DETAIL		= "INSERT INTO TM_INDEX_KNLDIAG.MESSAGE_DETAIL SET "
			+"	TRACE = ?,"
			+"	MSGLID = ?,"
			+"	MSGID = ?,"
			+"	MSGDID = ?,"
			+"	OFFSET_START = ?,"
			+"	OFFSET_END = ?";
	/**
	 * Binds ten parameters in column order; the key (TRACE, MSGLID) rejects a second list entry
	 * with the same id in one trace.
	 */
	String SQL_IDX_INSERT_MESSAGELIST    		= "INSERT INTO TM_INDEX_KNLDIAG.MSGLIST SET "
			+"	TRACE = ?,"
			+"	PID = ?,"
			+"	TID = ?,"
			+"	TSKID = ?,"
			+"	MSGLID = ?,"
			+"	NUMBER = ?, "
			+"  TIMESTAMP = ?, "
			+"  SEVERITY = ?,"
			+"	OFFSET_START = ?,"
			+"	OFFSET_END = ?";
	/**
	 * COMPONENT is the primary key of MESSAGE_TEXT_FILES, so each component holds one file id and
	 * one stored RAFHANDLE object.
	 */
	String SQL_IDX_INSERT_TEXT_FILE				= "INSERT INTO TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES SET "
			+"	COMPONENT = ?,"
			+"	FILEID = ?,"
			+"	RAFHANDLE = ?";
	/**
	 * After this runs, the component's row no longer matches headers that still carry its old
	 * FILEID, so the text selects return nothing for them until SQL_IDX_UPDATE_INVALID_TEXT_FILE
	 * stores a new id and handle.
	 */
	String SQL_IDX_UPDATE_TEXT_FILE				= "UPDATE TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES SET "
			+"	FILEID = -1 WHERE COMPONENT = ?";
	
	/******************************************************************/
	/*                  SQL STATEMENTS FOR FILE ACCESS                */
	/******************************************************************/
	String SQL_IDX_GET_TEXT_FILE				= "SELECT RAFHANDLE FROM TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES WHERE "
			+"	FILEID = ? ";
	/**
	 * Parameters are bound as new FILEID, new RAFHANDLE, then COMPONENT.
	 */
	String SQL_IDX_UPDATE_INVALID_TEXT_FILE		= "UPDATE TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES SET "
			+"	FILEID = ?, "
			+"  RAFHANDLE = ? WHERE COMPONENT = ?"; 
	
	/******************************************************************/
	/*                  SQL STATEMENTS FOR DATA ACCESS                */
	/******************************************************************/
	String SQL_IDX_GET_MESSAGELIST			    = "SELECT ML.MSGLID,"
			+" ML.NUMBER,"
			+" ML.TIMESTAMP,"
			+" ML.SEVERITY,"
			+" M.SHORTTEXT,"
			+" MH.COMPONENT,"
			+" MH.MSGNUMBER,"
			+" MH.VERSION,"
			+" M.MSGID"
			+" FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH"
			+" WHERE "
			+"	ML.TRACE = ?"
			+" AND    ML.MSGLID = M.MSGLID"
			+" AND    ML.TRACE = M.TRACE"
			+" AND    M.MSGNO = '1'"
			+" AND    M.MSGHID = MH.MSGHID"
			+" ";
	/**
	 * Uses the same joins and filters as SQL_IDX_GET_MESSAGELIST, so for one trace the count
	 * equals its row count; each list entry is joined only to its message with MSGNO 1, and
	 * SQL_IDX_GET_MESSAGELIST's trailing space keeps any clause appended to it separated.
	 */
	String SQL_IDX_GET_MESSAGELIST_COUNT 		= "SELECT COUNT(ML.MSGLID) FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH"
			+" WHERE "
			+"	ML.TRACE = ?"
			+" AND    ML.MSGLID = M.MSGLID"
			+" AND    ML.TRACE = M.TRACE"
			+" AND    M.MSGNO = '1'"
			+" AND    M.MSGHID = MH.MSGHID";
	/**
	 * Keyed by (TRACE, MSGLID), so this returns at most one offset pair.
	 */
	String SQL_IDX_GET_MESSAGELIST_OFFSETS 		= "SELECT ML.OFFSET_START, ML.OFFSET_END FROM TM_INDEX_KNLDIAG.MSGLIST ML WHERE "
			+"	ML.TRACE = ?"
			+" AND 	ML.MSGLID = ?";
	/**
	 * Parameters are trace, list id, message id; these form the MESSAGE key, so at most one row
	 * comes back.
	 */
	String SQL_IDX_GET_MESSAGE_OFFSETS  		= "SELECT M.OFFSET_START, M.OFFSET_END FROM TM_INDEX_KNLDIAG.MESSAGE M WHERE "
			+"	M.TRACE = ?"
			+" AND 	M.MSGLID = ?"
			+" AND    M.MSGID = ?";
	/**
	 * Returns a row only when the header's FILEID matches a MESSAGE_TEXT_FILES row, so a header
	 * whose file was reset to -1 yields nothing.
	 */
	String SQL_IDX_GET_MESSAGE_TEXTS    		= "SELECT MH.LONGTXT_START, MH.LONGTXT_END, MH.ACTION_START, MH.ACTION_END, MT.RAFHANDLE FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES MT WHERE "
			+"	M.TRACE = ?"
			+" AND 	M.MSGLID = ?"
			+" AND    M.MSGID = ?"
			+" AND    M.MSGHID = MH.MSGHID"
			+" AND 	MH.FILEID = MT.FILEID";
	/**
	 * Keeps headers with either start above -1: one with LONGTXT_START -1 and ACTION_START 120 is
	 * returned, one with both at -1 is dropped; rows come in MSGNO order.
	 */
	String SQL_IDX_GET_MESSAGE_TEXTS_FOR_MESSAGE_LIST = "SELECT M.MSGNO, MH.LONGTXT_START, MH.LONGTXT_END, MH.ACTION_START, MH.ACTION_END, MT.RAFHANDLE, M.SHORTTEXT FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES MT WHERE "
			+"	M.TRACE = ?"
			+" AND 	M.MSGLID = ?"
			+" AND    M.MSGHID = MH.MSGHID"
			+" AND  	MH.FILEID = MT.FILEID"
			+" AND  	(MH.LONGTXT_START > -1 OR MH.ACTION_START > -1)"
			+" ORDER BY M.MSGNO";
	/**
	 * Parameters are component, message number, version, matching the unique header index.
	 */
	String SQL_IDX_LOOKUP_MESSAGE_HEADER		= "SELECT MSGHID FROM TM_INDEX_KNLDIAG.MESSAGE_HEADER WHERE "
			+"	COMPONENT = ? AND"
			+"	MSGNUMBER = ? AND"
			+"	VERSION = ?";
	
	/**
	 * Returns only messages with MSGDID 0, in MSGNO order; the inner join on the '_TIME' argument
	 * drops any message lacking that argument, and the last column gives the message's detail id.
	 */
	String SQL_IDX_GET_MESSAGES_FOR_MESSAGE_LIST = "SELECT M.MSGNO, M.MSGID, MH.COMPONENT, MH.MSGNUMBER, MH.VERSION, M.SEVERITY, MA.VALUE, M.SHORTTEXT, M.MSGDID"
		+" FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, TM_INDEX_KNLDIAG.MESSAGE_ARGS MA"
		+" WHERE M.MSGHID = MH.MSGHID AND"
		+" M.TRACE= ? AND"
		+" M.MSGLID = ? AND"
		+" M.MSGDID = '0' AND"
		+" MA.MSGID = M.MSGID AND"
		+" MA.NAME = '_TIME' ORDER BY M.MSGNO";
	
	/**
	 * Parameters are trace, list id, message id; the MESSAGE_DETAIL row found for them supplies a
	 * MSGDID, and every message in that list sharing it is returned, again only with a '_TIME'
	 * argument.
	 */
	String SQL_IDX_GET_MESSAGE_DETAIL_FOR_MESSAGE = "SELECT M.MSGNO, M.MSGID, MH.COMPONENT, MH.MSGNUMBER, MH.VERSION, M.SEVERITY, MA.VALUE, M.SHORTTEXT"
		+" FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_DETAIL MD, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, TM_INDEX_KNLDIAG.MESSAGE_ARGS MA"
		+" WHERE MD.TRACE= ? AND"
		+" MD.MSGLID = ? AND"
		+" MD.MSGID = ? AND"
		+" M.TRACE = MD.TRACE AND"
		+" M.MSGLID = MD.MSGLID AND"
		+" MD.MSGDID = M.MSGDID AND"
		+" MH.MSGHID = M.MSGHID AND"
		+" MA.MSGID = M.MSGID AND"
		+" MA.NAME = '_TIME' ORDER BY M.MSGNO";
	
	/**
	 * Returns every argument of one message, sorted by NAME; parameters are trace, list id,
	 * message id.
	 */
	String SQL_IDX_GET_MESSAGE_TAGS      		= "SELECT MA.NAME, MA.VALUE FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_ARGS MA WHERE"
			+" M.TRACE= ?"
			+" AND M.MSGLID = ?" 
			+" AND M.MSGID = ?"
			+" AND M.MSGID = MA.MSGID"
			+" AND M.TRACE=MA.TRACE"
			+" ORDER BY MA.NAME";
	/**
	 * Parameters are trace, list id, component, message number, version; arguments come from every
	 * message of the list whose header matches, with no ordering.
	 */
	String SQL_IDX_GET_MESSAGE_TAGS_FOR_MESSAGE_LIST = "SELECT MA.NAME, MA.VALUE FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH, TM_INDEX_KNLDIAG.MESSAGE_ARGS MA WHERE"
			+" M.TRACE= ?"
			+" AND M.MSGLID = ?" 
			+" AND M.MSGHID = MH.MSGHID"
			+" AND MH.COMPONENT = ?"
			+" AND MH.MSGNUMBER = ?"
			+" AND MH.VERSION = ?"
			+" AND M.MSGID = MA.MSGID"
			+" AND M.TRACE=MA.TRACE";
	/**
	 * Filters on the same five parameters in the same order as
	 * SQL_IDX_GET_MESSAGE_TAGS_FOR_MESSAGE_LIST, with the tables listed differently.
	 */
	String SQL_IDX_GET_MESSAGE_TAGS_BY_COMPONENT = "SELECT MA.NAME, MA.VALUE FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MESSAGE_ARGS MA, TM_INDEX_KNLDIAG.MESSAGE_HEADER MH WHERE"
			+" M.TRACE= ?"
			+" AND M.MSGLID = ?" 
			+" AND MH.COMPONENT=?"
			+" AND MH.MSGNUMBER=?"
			+" AND MH.VERSION=?"
			+" AND MH.MSGHID=M.MSGHID"
			+" AND M.MSGID = MA.MSGID"
			+" AND M.TRACE=MA.TRACE";
	
	// Helper statement for message text access
	String SQL_IDX_GET_MESSAGE_TEXT_FILEID		= "SELECT MT.FILEID, MT.RAFHANDLE FROM TM_INDEX_KNLDIAG.MESSAGE_TEXT_FILES MT WHERE MT.COMPONENT= ?";
	
	/* helper statements resolving process, thread and task names */
	String SQL_IDX_GET_PROCESS_FOR_MESSAGE_LIST	= "SELECT PROCESS FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.PROCESSES P WHERE ML.TRACE = ? AND ML.MSGLID=? AND ML.TRACE=P.TRACE AND ML.PID = P.PID";
	/**
	 * Parameters are trace, message id, then list id; the list row's PID selects the process name.
	 */
	String SQL_IDX_GET_PROCESS_FOR_MESSAGE	= "SELECT PROCESS FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.PROCESSES P WHERE M.TRACE=? AND M.MSGID=? AND M.TRACE=ML.TRACE AND ML.MSGLID = ? AND ML.TRACE = P.TRACE AND ML.PID = P.PID";
	/**
	 * Parameters are trace and list id; the thread must match both PID and TID of the list row.
	 */
	String SQL_IDX_GET_THREAD_FOR_MESSAGE_LIST	= "SELECT THREAD FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.THREADS T WHERE ML.TRACE = ? AND ML.MSGLID=? AND ML.TRACE=T.TRACE AND ML.PID = T.PID AND ML.TID = T.TID";
	/**
	 * Parameters are trace, message id, list id, in that order.
	 */
	String SQL_IDX_GET_THREAD_FOR_MESSAGE	= "SELECT THREAD FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.THREADS T WHERE M.TRACE=? AND M.MSGID=? AND M.TRACE=ML.TRACE AND ML.MSGLID = ? AND ML.TRACE = T.TRACE AND ML.PID = T.PID AND ML.TID = T.TID";
	/**
	 * The task must match PID, TID and TSKID of the list row.
	 */
	String SQL_IDX_GET_TASK_FOR_MESSAGE_LIST	= "SELECT TASK FROM TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.TASKS T WHERE ML.TRACE = ? AND ML.MSGLID=? AND ML.TRACE=T.TRACE AND ML.PID = T.PID AND ML.TID = T.TID AND ML.TSKID = T.TSKID";
	/**
	 * Parameters are trace, message id, list id, as in the process and thread variants.
	 */
	String SQL_IDX_GET_TASK_FOR_MESSAGE	= "SELECT TASK FROM TM_INDEX_KNLDIAG.MESSAGE M, TM_INDEX_KNLDIAG.MSGLIST ML, TM_INDEX_KNLDIAG.TASKS T WHERE M.TRACE=? AND M.MSGID=? AND M.TRACE=ML.TRACE AND ML.MSGLID = ? AND ML.TRACE = T.TRACE AND ML.PID = T.PID AND ML.TID = T.TID AND ML.TSKID = T.TSKID";
	// Helper statement listing all components
	String SQL_IDX_GET_COMPONENTS = "SELECT DISTINCT COMPONENT FROM TM_INDEX_KNLDIAG.MESSAGE_HEADER MH ";
}
