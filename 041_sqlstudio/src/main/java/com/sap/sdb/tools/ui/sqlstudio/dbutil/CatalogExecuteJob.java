/*
 * Runs one catalog operation on a background worker thread while the Eclipse job thread watches it
 * for cancellation. Based on the job type, the worker either executes m_sql on the given statement
 * or builds a MaxDB table, view, synonym or sequence object from the catalog resource through the
 * session. getMaxDBCatalogObject returns the object it builds. The worker records its outcome in
 * the inherited m_iStatus: on success a message with the elapsed milliseconds, or on SQLException
 * an error status from buildErrorStatus. It also closes the statement when it finishes. run polls
 * until the worker dies, cancels the statement once if the monitor is cancelled, and then returns
 * m_iStatus.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.resources.catalog.ISequence;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.resources.catalog.ITableSDB;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Job that uses a statement to execute a sql.
 */
public class CatalogExecuteJob extends SQLStudioJob  {
    
	/**
	 * Shared by both threads: the worker closes it and sets it to null when done, and the polling
	 * loop may call cancel on it.
	 */
	private Statement m_stmt ;
	private String m_sql ;
	/**
	 * Set after the first cancel request so stmt.cancel is sent at most once per job.
	 */
	private boolean m_cancel ;
	private ICatalogObject m_catalogObject; // the catalog object the job works on
	private UM_SessionSQL m_session ;
    
	/**
	 * Only populateCatalogObject fills this; it stays null for SQL execution jobs and for
	 * resources that match no handled type.
	 */
	private MaxDBCatalogObject m_maxDBCatalogObject ;
    /**
     * Method getMaxDBCatalogObject.
     * @return MaxDBCatalogObject
     */
    public MaxDBCatalogObject getMaxDBCatalogObject() {
        return m_maxDBCatalogObject;
    }

    private boolean m_hasFollowUpJob = true;
        
	/**
	 * The worker thread whose liveness drives the polling loop in run.
	 */
	private Thread m_thread ;
    /**
     * Constructor for CatalogExecuteJob.
     * @param identifier
     * @param jobType
     * @param resource
     * @param session
     * @param stmt
     * @param sql
     * @param hasFollowUpJob
     */
    
	public CatalogExecuteJob(Object identifier, int jobType, ICatalogObject resource,UM_SessionSQL session,Statement stmt, String sql, boolean hasFollowUpJob) {
        super(identifier, jobType, "Execute Job");
        m_stmt = stmt;
        m_sql = sql;
        m_session = session;
        m_cancel = false;
        m_catalogObject = resource;
        m_hasFollowUpJob = hasFollowUpJob;
    }	

    /**
	 * Method run.
	 * @param monitor
	 * @return IStatus
	 */
    @Override
    public IStatus run(IProgressMonitor monitor) {
		m_thread = new Thread("Catalog: Execute SQL") {
			long start;
			long end;
			String msg = "";

		    @Override
		    public void run() {
		        try {
		        	// end is set inside executeSQL or populateCatalogObject right after the
		        	// database work, so the reported time covers only that work.
		        	start = System.currentTimeMillis();
		          
		        	// job type 1023 populates the catalog object instead of executing the SQL
		        	if (getType() != SQLStudioJob.CATALOG_OBJECT_POPULATE)
		        		executeSQL();
		        	else
		        		populateCatalogObject();
		            // SQL of two or more characters gets a message built by makeOKStatus; null or
		            // one-character SQL gets the generic success text.
		            if (m_sql != null && m_sql.length() > 1)
		            	msg = makeOKStatus(m_sql);
		            else
		            	msg = Resources.getString("Statement_Success");
		            
		            // For example, start 1000 and end 1250 append "250" between the "In" and
		            // "Milli_Second" resource texts.
		            msg += Resources.getString("In")+String.valueOf(end-start)+Resources.getString("Milli_Second");
		            // Severity, plugin and code are kept and only the message changes. A warning
		            // set by executeSQL is kept together with its exception.
		            if (m_iStatus.getException() == null)
		            	m_iStatus = new Status(m_iStatus.getSeverity(), m_iStatus.getPlugin(), m_iStatus.getCode(), msg, null);
		        } catch (SQLException ex) {
		            // On failure the status is replaced by buildErrorStatus, and no timing message
		            // is produced.
		            buildErrorStatus(ex, m_sql);
		        } finally {
                    // The statement is closed on success and on failure; a failing close is only
                    // logged and leaves the status unchanged.
                    try {
                        if (m_stmt != null) {
			                m_stmt.close();
			                m_stmt = null;
                        }
                    } catch (SQLException ex) {
                        CorePlugin.logConsoleError(Resources.getString("ErrorText_Job_Execute"));
                        SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex);
                    }
                }
            }

            /**
             * Makes a MaxDBCatalogObject e.g MaxDBTable from an ICatalogObject
             * So that we can use the MaxDB specific methods to further detail the objects.
             * @throws java.sql.SQLException
             */
		    private void populateCatalogObject() throws SQLException {
                // make the MaxDBCatalogObject from the ICatalogObject
                if (m_catalogObject instanceof ITableMaxDB) {
                    ITableMaxDB table = (ITableMaxDB) m_catalogObject;
                    // table types: 0 and 2 table, 1 view, 3 synonym
                    if (table.getTableType() == ITableSDB.TABLE_TYPE_TABLE || table.getTableType() == ITableSDB.TABLE_TYPE_SYSTEM_TABLE) {
                        m_maxDBCatalogObject = new MaxDBTable();
                        String tmpSchema = null;
                        // An empty schema is passed on as null for tables, whereas views, synonyms
                        // and sequences receive the schema unchanged.
                        if(m_catalogObject.getSchema()!=null && m_catalogObject.getSchema().length()>0){
                        	tmpSchema=m_catalogObject.getSchema();
                        }
                        ((MaxDBTable)m_maxDBCatalogObject).populateTablePartial(m_session, tmpSchema, m_catalogObject.getName(), true, true, false, true, true, false, false);
                    }
                    if (table.getTableType() == ITableSDB.TABLE_TYPE_VIEW) {
                        m_maxDBCatalogObject = new MaxDBView();
                        ((MaxDBView)m_maxDBCatalogObject).populateView(m_session, m_catalogObject.getSchema(), m_catalogObject.getName());
                    }
                    if (table.getTableType() == ITableSDB.TABLE_TYPE_SYNONYM) {
                        m_maxDBCatalogObject = new MaxDBSynonym();
                        ((MaxDBSynonym)m_maxDBCatalogObject).populateSynonym(m_session, m_catalogObject.getSchema(), m_catalogObject.getName());
                    }
                }
                // Tested independently of the ITableMaxDB branch, so a sequence resource still
                // gets its object.
                if (m_catalogObject instanceof ISequence) {
                    m_maxDBCatalogObject = new MaxDBSequence();
                    ((MaxDBSequence)m_maxDBCatalogObject).populateSequence(m_session, m_catalogObject.getSchema(), m_catalogObject.getName());
                }
                // end is stamped here for every populate path, including when no branch created an
                // object.
                end = System.currentTimeMillis();
            }

            private void executeSQL() throws SQLException {
                if(SQLStudioLog.getLogger().isTrace()){
                	SQLStudioLog.getLogger().trace("CatalogExecuteJob:"+m_sql);    
                }
                // execute returns true when the first result is a result set and false when it is
                // an update count or there is no result.
                boolean ret = m_stmt.execute(m_sql);
                end = System.currentTimeMillis();
                if (ret) {
                	ResultSet result = m_stmt.getResultSet();
                    if (result != null) {
                        // A result set from a catalog statement is treated as a warning: the
                        // status gets an exception, so the success message later does not replace
                        // it, and the rows are closed unread.
                        Exception ex = new Exception(Resources.getString("CatalogExecuteJob.Statement_Warning"));
                        m_iStatus = new Status(m_iStatus.getSeverity(), m_iStatus.getPlugin(), m_iStatus.getCode(), ex.toString(), ex);
                        result.close();
                    }
                } else {
                	// JDBC reports -1 when there is no update count, so only counts of zero or
                	// more are added.
                	if(m_stmt.getUpdateCount() > -1)
                		msg += Resources.getString("CatalogExecuteJob.Affected_Rows") +m_stmt.getUpdateCount(); 
                }
            }
		};
        // Minimum priority and daemon mode, so the worker does not hold up the JVM from exiting if
        // the job is left behind.
        m_thread.setPriority(Thread.MIN_PRIORITY);
        m_thread.setDaemon(true);
        m_thread.start();
        long sleep = 1;
        try {
            while (m_thread.isAlive()) {
                if (monitor.isCanceled() && !m_cancel) {  /* Is Cancel requested? */
                    try {
                        // Copied to a local first, because the worker may set m_stmt to null
                        // between the check and the cancel call.
                        Statement stmt = m_stmt;
                        if (stmt != null)  stmt.cancel();
                        m_cancel = true;
                    } catch (SQLException ex) {
                        // If cancel fails, the job returns at once with that exception, without
                        // waiting for the worker.
                        return new Status(m_iStatus.getSeverity(), m_iStatus.getPlugin(), m_iStatus.getCode(), ex.toString(), ex);
                    }
                }
                monitor.subTask("Executing:"+m_sql);  
                try {
                    // Polls every millisecond; an interruption is cleared through
                    // Thread.interrupted so the loop keeps waiting.
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
                // One unit of work per poll, because the total amount of work is unknown.
                monitor.worked(1);
            }
        } catch (Exception ex) {
            CorePlugin.logConsoleError(Resources.getString("ErrorText_Job_Execute"));
            SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Job_Execute"), ex);
        } finally {
            monitor.done();
        }
        // The worker has finished by now unless the loop threw, so this is the status it left
        // behind.
        return m_iStatus;
    }

    public UM_SessionSQL getSQLSession() {
        return m_session;
    }
    
    public String getSQL() {
        return m_sql;
    }
    
    public ICatalogObject getCatalogObject() {
        return m_catalogObject;
    }

	public boolean getHasFollowUpJob() {
		return m_hasFollowUpJob;
	}

}
