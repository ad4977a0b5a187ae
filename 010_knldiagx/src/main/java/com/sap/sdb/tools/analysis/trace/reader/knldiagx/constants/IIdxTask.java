package com.sap.sdb.tools.analysis.trace.reader.knldiagx.constants;

/**
 * SQL for indexing tasks. A new task id takes two steps in this order. First,
 * SQL_IDX_CREATE_NEW_TASK_ID writes SEQ_TASKID.NEXTVAL into the ID_CONTAINER row for object 7.
 * Then SQL_IDX_GET_NEW_TASK_ID reads that value back. TASKS holds one header per (TRACE, TID,
 * TSKID). SQL_IDX_LOOKUP_TASK finds a stored TSKID by trace, process, thread and task name.
 * TASK_DETAIL keys fragments by start offset, so two fragments of one task cannot share a start.
 */
public interface IIdxTask {

	// Create TASK_ID SEQUENCE
	public static final String SQL_DDL_CREATE_TASK_ID_SEQUENCE = "CREATE SEQUENCE TM_INDEX_KNLDIAG.SEQ_TASKID";
	
	// Create TASKS table
	public static final String SQL_DDL_CREATE_TASK_TABLE = 
			"CREATE TABLE TM_INDEX_KNLDIAG.TASKS(" +
			"\tTRACE               Fixed (10,0)       NOT NULL," +
			"\tPID                 Fixed (10,0)       NOT NULL," +
			"\tTID                 Fixed (10,0)       NOT NULL," +
			"\tTSKID               Fixed (10,0)       NOT NULL," +
	        "\tTASK                Char (10) ASCII    NOT NULL," + 
			"\tPRIMARY KEY (TRACE, TID, TSKID))";
	
	// Create TASK_DETAIL table
	public static final String SQL_DDL_CREATE_TASK_DETAIL_TABLE = 
			"CREATE TABLE TM_INDEX_KNLDIAG.TASK_DETAIL(" +
	        "\tTID                 Fixed (10,0)       NOT NULL," +
	        "\tTSKID               Fixed (10,0)       NOT NULL," +
	        "\tOFFSET_START        Integer," +
	        "\tOFFSET_END          Integer," +  
	        "\tPRIMARY KEY (TID, TSKID, OFFSET_START))";
	
	// Create new TASK_ID
	public static final String SQL_IDX_CREATE_NEW_TASK_ID = "UPDATE TM_INDEX_KNLDIAG.ID_CONTAINER SET ID = TM_INDEX_KNLDIAG.SEQ_TASKID.NEXTVAL WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_TASK;
	
	// Get new TASK_ID
	public static final String SQL_IDX_GET_NEW_TASK_ID = "SELECT ID FROM TM_INDEX_KNLDIAG.ID_CONTAINER WHERE OBJECT=" + IIdxSchema.ID_CONTAINER_OBJECT_TASK;
	
	// Insert a task into the task header table
	public static final String SQL_IDX_INSERT_TASK_HEADER = 
			"INSERT INTO TM_INDEX_KNLDIAG.TASKS SET " +
			"\tTRACE = ?," +
			"\tPID = ?," +
			"\tTID = ?," +
			"\tTSKID = ?," +
			"\tTASK = ?";
	
	// Look if a task is already logged
	public static final String SQL_IDX_LOOKUP_TASK =
			"SELECT TSKID FROM TM_INDEX_KNLDIAG.TASKS WHERE " +
			"\tTRACE = ? AND" +
			"\tPID = ? AND" +
			"\tTID = ? AND" +
			"\tTASK = ?";
	
	// Insert a task detail into the task details table
	public static final String SQL_IDX_INSERT_TASK_DETAIL = 
			"INSERT INTO TM_INDEX_KNLDIAG.TASK_DETAIL SET " +
			"\tTID = ?," +
			"\tTSKID = ?," +
			"\tOFFSET_START = ?," +
			"\tOFFSET_END = ?";
	
	// Get all tasks of a trace
	public static final String SQL_IDX_GET_TASKS =
			"SELECT DISTINCT TSKID, TASK FROM TM_INDEX_KNLDIAG.TASKS WHERE " +
			"   TRACE = ? " +  
	        "   ORDER BY TASK ASC";
	
	// Count the tasks of a trace
	public static final String SQL_IDX_GET_TASKS_COUNT =
			"SELECT DISTINCT COUNT(TSKID) FROM TM_INDEX_KNLDIAG.TASKS WHERE " +
			"   TRACE = ? ";
	
	// Return the fragments of a specific task
	public static final String SQL_IDX_GET_THREADS_FRAGMENTS_BY_TRACE =
			"SELECT OFFSET_START, OFFSET_END FROM TM_INDEX_KNLDIAG.TASK_DETAIL WHERE " +
			"   TID = ? AND " +
			"   TSKID = ? " +  
	        "  ORDER BY OFFSET_START ASC";
}
