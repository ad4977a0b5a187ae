/*
 * Base Eclipse background job for SQL Studio database work. Each instance keeps a caller-supplied
 * identifier and one of the job-type codes below. From construction on, it listens to the core
 * event manager, so a core event of type 2 cancels it. It starts with an OK status;
 * buildErrorStatus replaces that status with one carrying a readable error message, and
 * makeOKStatus builds the matching success text.
 */
package com.sap.sdb.tools.ui.sqlstudio;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.ui.editors.toolseditor.ParserUtil;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SQLStudioJob extends Job implements ICoreEventListener
{
    /**
     * Job-type codes are offsets from EXECUTE_SQL: for example, DROP_INDEX is 1000 + 11 = 1011 and
     * UPDATE_STATISTIC is 1030. UNKNOWN (-1) lies outside that range.
     */
    public static final int UNKNOWN = -1;
    public static final int EXECUTE_SQL = 1000;
    public static final int EXPORT_RESULT = EXECUTE_SQL + 1;
    public static final int IMPORT_RESULT = EXECUTE_SQL + 2;
    public static final int RESET_INDEX = EXECUTE_SQL + 10;
    public static final int DROP_INDEX = EXECUTE_SQL + 11;
    public static final int ENABLE_INDEX = EXECUTE_SQL + 12;
    public static final int DISABLE_INDEX = EXECUTE_SQL + 13;
    public static final int RECREATE_INDEX = EXECUTE_SQL + 14;
    public static final int CATALOG_OBJECT_RENAME = EXECUTE_SQL + 20;
    public static final int CATALOG_OBJECT_DROP = EXECUTE_SQL + 21;
    public static final int CATALOG_OBJECT_POPULATE = EXECUTE_SQL + 23;
    public static final int UPDATE_STATISTIC = EXECUTE_SQL + 30;

    private Object m_identifier;
    /**
     * Starts as OK_STATUS. buildErrorStatus builds its replacement by copying severity, plugin id
     * and code from the current value and swapping in a new message and the exception.
     */
    protected Status m_iStatus;
    private int m_jobType;

    public SQLStudioJob(Object identifier, int jobType, String name)
    {
        super(name);
        this.m_identifier = identifier;
        this.m_iStatus = (Status)Status.OK_STATUS;
        this.m_jobType = jobType;

        // Registration happens in the constructor, so coreEvent can cancel the job as soon as it
        // exists, even before it is scheduled.
        CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.sdb.tools.core.ICoreEventListener#coreEvent(com.sap.sdb.tools.core.ICoreEvent)
     */
    public void coreEvent(ICoreEvent event)
    {
        // Event type 2 cancels this job
        if (event.getType() == 2)
            cancel();
    }

    /**
     * Return identifier associated with this job.
     * @return Identifier associated with this job.
     */
    public final Object getIdentifier()
    {
        return this.m_identifier;
    }

    /**
     * Get identifier of job type.
     * @return Identifier of job type.
     */
    public final int getType()
    {
        return this.m_jobType;
    }

    /**
     * Build error status of job from the exception and the executed statement.
     * @param ex
     * @param sql
     */
    protected final void buildErrorStatus(SQLException ex, String sql)
    {
        // Drops the driver exception class prefix: a text such as
        // "com.sap.dbtech.jdbc.exceptions.DatabaseException: Unknown table name" becomes "Unknown
        // table name". Other exception texts are kept whole.
        String tmp = ex.toString();
        if (tmp.startsWith("com.sap.dbtech.jdbc.exceptions.DatabaseException:")) //$NON-NLS-1$
            tmp = tmp.substring("com.sap.dbtech.jdbc.exceptions.DatabaseException:".length()).trim(); //$NON-NLS-1$
        // Final message is the localized Error_Executing text, then the SQL shortened to
        // SQL_SHORT_LENGTH in single quotes, then the error text.
        tmp = Resources.getString("Error_Executing") +
            " \'" + ParserUtil.shortenText(sql, SQLStudioUIPlugin.SQL_SHORT_LENGTH) + "\' " + tmp; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        m_iStatus = new Status(this.m_iStatus.getSeverity(), this.m_iStatus.getPlugin(), this.m_iStatus.getCode(), tmp, ex);
    }

    /**
     * Returns Statement_Success_1 + quoted shortened SQL + Statement_Success_2, and leaves
     * m_iStatus unchanged.
     */
    protected final String makeOKStatus(String sql)
    {
        return Resources.getString("Statement_Success_1") + " \'" +
            ParserUtil.shortenText(sql, SQLStudioUIPlugin.SQL_SHORT_LENGTH) + "\' " + Resources.getString("Statement_Success_2"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
