package com.sap.sdb.tools.analysis.trace.reader.dbstudio.constants;

/**
 *	Message table contains parsed messages.
 */
public interface IIdxMessage {

	/*---------- Message id sequence and its access. A message id is fedom in index database schema. ----------*/

	/**
	* 	New message ID sequence.
	*/
	public final String		SQL_DDL_CREATE_MESSAGE_ID_SEQUENCE							= "CREATE SEQUENCE TM_INDEX_DBSTUDIO.SEQ_MESSAGEID";
		
	/**
	*	Get new message id.
	*/
	public final String		SQL_IDX_CREATE_NEW_MESSAGE_ID								= "UPDATE TM_INDEX_DBSTUDIO.ID_CONTAINER SET ID = TM_INDEX_DBSTUDIO.SEQ_MESSAGEID.NEXTVAL WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_MESSAGE;
	
	/**
	*	Get actual id.
	*/
	public final String		SQL_IDX_GET_NEW_MESSAGE_ID									= "SELECT ID FROM TM_INDEX_DBSTUDIO.ID_CONTAINER WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_MESSAGE;
	
	/*---------- Message List Id sequence and its access. This id is not the message attrbute, it is only one table attribute. ----------*/

	/**
	* 	New message list ID sequence.
	*/
	public final String		SQL_DDL_CREATE_MESSAGE_LIST_ID_SEQUENCE						= "CREATE SEQUENCE TM_INDEX_DBSTUDIO.SEQ_MESSAGELISTID";
		
	/**
	*	Get new message list id.
	*/
	public final String		SQL_IDX_CREATE_NEW_MESSAGE_LIST_ID							= "UPDATE TM_INDEX_DBSTUDIO.ID_CONTAINER SET ID = TM_INDEX_DBSTUDIO.SEQ_MESSAGELISTID.NEXTVAL WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_MESSAGE_LIST;
	
	/**
	*	Get actual id.
	*/
	public final String		SQL_IDX_GET_NEW_MESSAGE_LIST_ID									= "SELECT ID FROM TM_INDEX_DBSTUDIO.ID_CONTAINER WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_MESSAGE_LIST;
	
	/*---------- Creation of message table ----------*/

	/**
	*	Create table message.
	*/
	public final String		SQL_DDL_CREATE_MESSAGE_TABLE								=
														"CREATE TABLE TM_INDEX_DBSTUDIO.MESSAGE(" + 
															"\tTRACE               Fixed (10,0)       NOT NULL," +
															"\tMSGLID              Fixed (10,0)       NOT NULL," +
															"\tMSGID               Fixed (10,0)       NOT NULL," +
															"\tLEVEL               Fixed (2,0)        NOT NULL," +
															"\tTIMESTAMP           Char (30) ASCII    NOT NULL," +
															"\tSEVERITY            Integer\t\t\t   NOT NULL," +
															"\tTHREAD              Char (10) ASCII    NOT NULL," +
															"\tSESSION             Char (10) ASCII    NOT NULL," +
															"\tMSGLIST             Char (10) ASCII    NOT NULL," +
															"\tCOMPONENT           Char (30) ASCII    NOT NULL," +
															"\tSHORTTEXT           Char (1024)," +
															"\tOFFSET_START        Integer," +
															"\tOFFSET_END          Integer," +
															"\tPRIMARY KEY (TRACE, MSGID))";

	/**
	*	MESSAGE table abbreviation.
	*/
	public final String		CONSTANT_MESSAGE_TABLE_ABBREV								= "M";
	
	/*---------- Closing and clearing the message tables and respective tables ----------*/
	
	/**
	*	Delete all records of one trace from the table message.
	*/
	public final String		SQL_CLOSE_DELETE_MESSAGE_TABLE								= "DELETE TM_INDEX_DBSTUDIO.MESSAGE WHERE TRACE=?";
	
	/*---------- Record insertion in the message table. ---------*/
	
	/**
	*	Insert a record to the message table.
	*	IS                                     Field       Value
	*	====================================================================================
	*	MESSAGE TRACE                          1           Trace id.
	*	MESSAGE MESSAGE LIST ID                2           Message list id.
	*	MESSAGE MESSAGEID                      3           Message id.
	*	MESSAGE LEVEL                          4           Message level.
	*	MESSAGE TIMESTAMP                      5
	*	MESSAGE SEVERITY                       6
	*	MESSAGE THREAD                         7
	*	MESSAGE SESSION                        8
	*	MESSAGE MESSAGE LIST                   9
	*	MESSAGE COMPONENT                      10
	*	MESSAGE SHORT TEXT                     11          Limited to 1024 bytes.
	*	MESSAGE OFFSET START                   12          Start offset, relative to file start.
	*	MESSAGE OFFSET END                     13          End offset, relative to file start.
	*/
	public final String		SQL_IDX_INSERT_MESSAGE										=
														"INSERT INTO TM_INDEX_DBSTUDIO.MESSAGE SET " +
															"\tTRACE = ?," +
															"\tMSGLID = ?," +
															"\tMSGID = ?," +
															"\tLEVEL = ?," +				//0 is top level, 1 is children
															"\tTIMESTAMP = ?," +
															"\tSEVERITY = ?," +
															"\tTHREAD = ?," +
															"\tSESSION = ?," +
															"\tMSGLIST = ?," +
															"\tCOMPONENT = ?," +
															"\tSHORTTEXT = ?," +
															"\tOFFSET_START = ?," +
															"\tOFFSET_END = ?";
	
	/**
	*	Remove messages of one trace in index db whose start offset lies between the two given offsets.
	*/
	public final String		SQL_IDX_REMOVE_MESSAGES_IN_RANGE							=
														"DELETE TM_INDEX_DBSTUDIO.MESSAGE WHERE " +
															"\tTRACE = ? AND" +
															"\tOFFSET_START >= ? AND" +
															"\tOFFSET_START <= ? ";
	
	/**
	* 	MESSAGE/MESSAGE_LIST - Extract message offets.
	*
	*	IC                                     Field       Value
	*	IC
	*	IC       MESSAGE TRACE                  1           From Trace ID container.
	*	IC       MESSAGE MESSAGEID              2           From Message ID container.
	*   OC     1 OFF_START - Start offset, relative to file start.
	*   OC     2 OFF_END   - End offset, relative to file start.
	*   IC
	*/
	public final String		SQL_IDX_GET_MESSAGE_OFFSETS 								=
													      	"SELECT OFFSET_START, OFFSET_END FROM TM_INDEX_DBSTUDIO.MESSAGE WHERE TRACE=? AND MSGID=?";
		
	/**
	*	Returns messages of level 0 (the only ones visible in trace viewer).
	*
	*	IC                                     Field       Value
	*	IC                                     -----       ------
	*	IC       MESSAGE TRACE                  1           From Trace ID container
	*	IC
	*   OC     1 MESSAGE LIST MSGID                         From table by selection.
	*   OC     2 MESSAGE ID                                 For level=0 used as unique identifier.
	*   OC     3 MESSAGE TIMESTAMP                          From table by selection.
	*   OC     4 MESSAGE SEVERITY                           From table by selection.
	*   OC     5 MESSAGE THREAD                             From table by selection.
	*   OC     6 MESSAGE SESSION                            From table by selection.
	*   OC     7 MESSAGE MESSAGE LIST                       From table by selection.
	*   OC     8 MESSAGE COMPONENT                          From table by selection.
	*   OC     9 MESSAGE TEXT SHORT                         From table by selection.
	*   OC    10 TRACE ROW LEVEL (0)                        From table by selection.
	*/
	public final String		SQL_IDX_GET_MESSAGES 										=	"SELECT M.MSGLID, M.MSGID, M.TIMESTAMP, M.SEVERITY, M.THREAD, M.SESSION, M.MSGLIST, M.COMPONENT, M.SHORTTEXT, M.LEVEL FROM TM_INDEX_DBSTUDIO.MESSAGE M WHERE " +
                                                              "\tM.TRACE = ? AND M.LEVEL = 0";
    
	/**
 	* 	Returns all message list entries for one message list message.
 	*
 	*	IC                                     Field       Value
 	*	IC                                     -----       ------
 	*	IC       MESSAGE LIST     TRACE         1           From Trace ID container.
 	*	IC                        LEVEL         2           Level of the child messages.
 	*	IC                        MSGLID        3           From parent message.
 	*
 	*   OC     Same columns as for level 0 messages.
 	*/
	public final String  	SQL_IDX_GET_CHILD_MESSAGES									=	"SELECT M.MSGLID, M.MSGID, M.TIMESTAMP, M.SEVERITY, M.THREAD, M.SESSION, M.MSGLIST, M.COMPONENT, M.SHORTTEXT, M.LEVEL FROM TM_INDEX_DBSTUDIO.MESSAGE M WHERE " +
                                                               		"\tM.TRACE = ? AND M.LEVEL = ? AND M.MSGLID = ?";
	
	/**
	*	Get distinct list of components. Distinct - sorted and without duplicates.
	*
	*	                                       Field       Value
	*	                                       -----       ------
	*	       MESSAGE         TRACE           1           From Trace ID container.
	*   OC     1 MESSAGE COMPONENT                          From table by selection.
	*/
	public final String		SQL_IDX_GET_COMPONENTS 										=	"SELECT DISTINCT M.COMPONENT FROM TM_INDEX_DBSTUDIO.MESSAGE M WHERE " +
                                                                "\tM.TRACE = ?  ORDER BY M.COMPONENT ASC";
	
}
