/*
 * Catalog objects turn their SQL into a chain of background jobs. getSQL fills m_sqlCmds.
 * executeCatalogSQL schedules a CatalogExecuteJob for the first command, and done schedules the
 * next one when that job finishes, so commands run one at a time on one session. The object
 * registers itself as a job-change listener and handles only jobs whose identifier is itself.
 * running and done toggle m_executing, which makes createExecuteJob refuse new work while a job
 * runs. The chain commits only after its last job succeeds. A failure rolls back and empties the
 * queue.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.catalog.ICatalogObject;
import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioJob;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;
import com.sap.sdb.tools.usermanagement.UM_SessionSQL;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;

public class MaxDBCatalogObject extends MaxDBTablePart implements  IJobChangeListener
{
	public static final int MODE_NEW = 0;
	public static final int MODE_ALTER = 1;
	public static final int MODE_SHOW = 2;
	
	/**
	 * clear resets this to MODE_NEW along with an empty name and comment.
	 */
	protected int m_mode = MODE_NEW;	
	protected String m_name;
	protected String m_comment;	
	protected String m_schema;
	protected MaxDBSchema m_newSchema;
	
	/** SQL commands to be executed. */	
	protected transient Vector<String> m_sqlCmds = new Vector<String>();
	
	/**
	 * Set in running and cleared in done, both only for this object's own jobs. While it is set,
	 * createExecuteJob logs the SQL and schedules nothing.
	 */
	private boolean m_executing;

	private MaxDBCatalogObject m_alterMaxDBCatalogObject; // copy object of current declarations for alter comparison
	
	public MaxDBCatalogObject()
	{
		super();
		m_newSchema = null;
		m_alterMaxDBCatalogObject = null;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public void clear()
	{
		m_name = "";
		m_comment = "";
		m_mode = MODE_NEW;	
	}
	
	public String getComment()
	{
		return m_comment;
	}
	
	public void setComment(String comment)
	{
		m_comment = comment;
	}
	
	public int getMode()
	{
		return m_mode;
	}
	
	public void setMode(int mode)
	{
		m_mode = mode;	
	}

	/**
	 * True when the name or schema differs from its upper-case form, so "Orders" gives true. The
	 * schema is only checked when the name is non-null.
	 */
	public boolean hasLowerCaseIdentifers()
	{		
		if (m_name != null)
		{
			if (m_name.equals(m_name.toUpperCase()) == false)
				return true;
			
	        if (m_schema != null)
	        {
	        	if (m_schema.equals(m_schema.toUpperCase()) == false)
	        		return true;
	        }
		}
		return false;
	}

	/**
	 * In this class it always throws, so executeCatalogSQL and getSQLAsVector only work on a
	 * subtype that overrides it and fills m_sqlCmds.
	 */
	public String getSQL() throws Exception
	{
		throw new Exception(Resources.getString("MaxDBCatalogObject.Not_Implemented"));
	}

	/**
	 * With commands [A, B], A is removed and scheduled with hasFollowUpJob true. B stays queued
	 * for done to schedule once A finishes.
	 */
	public void executeCatalogSQL(UM_SessionSQL session, ICatalogObject catalogObj) throws Exception
	{
		getSQL(); // builds sqlCmds
		if (m_sqlCmds.size() > 0)
		{
			String tmp = m_sqlCmds.get(0).toString();
			// An empty first command schedules nothing and stays in the queue.
			if (tmp != null && tmp.length() > 0)
			{
				m_sqlCmds.remove(0);
				createExecuteJob(SQLStudioJob.EXECUTE_SQL, catalogObj, session, tmp, m_sqlCmds.size() > 0 ? true : false);
			}
		}
	}

	/**
	 * sql runs through a new Statement created on the session's connection. hasFollowUpJob tells
	 * done whether to defer the commit.
	 */
	public void createExecuteJob(int jobType, ICatalogObject catalogObj, UM_SessionSQL session, String sql, boolean hasFollowUpJob)
	{
		if (m_executing)
		{
			CorePlugin.logConsoleError(Resources.getString("MaxDBCatalogObject.Still_Working")+sql);
			return;
		}
		Job.getJobManager().addJobChangeListener(this);

		Statement stmt = null;
		try
		{
			stmt = session.getConnection().createStatement();
		}
		catch (SQLException pe)
		{
			CorePlugin.logConsoleError(Resources.getString("ErrorText_Build_Job_Execute"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Build_Job_Execute"), pe);
			try
			{
				session.getConnection().rollback();
			}
			catch (SQLException pef)
			{
				CorePlugin.logConsoleError(Resources.getString("ErrorText_Rollback"));
				SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Rollback"), pef);
			}
			// For job types other than these three, the connection is returned to the pool after a
			// failed statement creation.
			if (jobType != SQLStudioJob.EXECUTE_SQL && jobType != SQLStudioJob.UPDATE_STATISTIC && jobType != SQLStudioJob.RECREATE_INDEX)
			{
				session.putConnection();
			}	
			return;
		}
		
		if (SQLStudioLog.getLogger().isTrace())
		{	
			SQLStudioLog.getLogger().trace("CatalogExecuteJob:" + sql +  (hasFollowUpJob ? "; hasFollowUpJob" : ""));
		}	
		// The job carries this object as its identifier; running and done compare it by identity.
		CatalogExecuteJob executeJob = new CatalogExecuteJob(this, jobType, catalogObj, session, stmt, sql, hasFollowUpJob);					
		executeJob.schedule();
	}
	
	/**
	 * Traced: type "TABLE", schema "S", name "T" gives drop table "S"."T". A SYNONYM without a
	 * schema gives drop public synonym "T". An INDEX gives drop index "T" on "S"."rel".
	 */
	public void drop(ICatalogObject catalogObj, String schema, String relatedTable, String type)
	{
		UM_SessionSQL session = null;
		try
		{
			session = catalogObj.getSQLSession("OFF");
		}
		catch (Exception pe)
		{
			CorePlugin.logConsoleError(Resources.getString("ErrorText_CatalogObject_Operation"));
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_CatalogObject_Operation"), pe);
			if (session != null)
			{
				session.putConnection();
			}
			return;
		}
		String sql = "drop ";
		if (type.equals("SYNONYM"))
		{
			if (schema != null && schema.length() > 0)
			{	
				sql += type.toLowerCase() + " " + "\"" + CorePlugin.escapeIdentifier(schema) + "\"" + ".";
			}
			else
			{
				sql +=  "public " + type.toLowerCase() + " ";
			}	
		}
		else if (type.equals("INDEX") || type.equals("TRIGGER")) // the table is named after the object name instead
		{
			sql +=  type.toLowerCase() + " ";
			
		}
		else
		{
			sql += type.toLowerCase() + " ";
			if (schema != null && schema.length() > 0)
			{
				sql += "\"" + CorePlugin.escapeIdentifier(schema) + "\"" + ".";
			}
		}
		sql += "\"" + CorePlugin.escapeIdentifier(m_name) + "\"";

		if (type.equals("INDEX"))
		{
			sql += " on " +  "\"" + CorePlugin.escapeIdentifier(schema) + "\"" + "." + "\"" + CorePlugin.escapeIdentifier(relatedTable) + "\"";
		}
		if (type.equals("TRIGGER"))
		{
			sql += " of " +  "\"" + CorePlugin.escapeIdentifier(schema) + "\"" + "." + "\"" + CorePlugin.escapeIdentifier(relatedTable) + "\"";
		}
		// No follow-up job, so a successful run commits at once and done deletes the catalog
		// object.
		createExecuteJob(SQLStudioJob.CATALOG_OBJECT_DROP, catalogObj, session, sql, false);
	}

//	---------------------------------------------------------------------------
//	implementation of interface IJobChangeListener
//	---------------------------------------------------------------------------
	public void aboutToRun(IJobChangeEvent event)
	{
		
	}
	
	public void awake(IJobChangeEvent event)
	{
		
	}
	
	/**
	 * The listener sees every job in the job manager. The instanceof check and the identity check
	 * restrict handling to this object's own CatalogExecuteJob.
	 */
	public void done(IJobChangeEvent event)
	{
		if (event.getJob() instanceof CatalogExecuteJob)
		{
			CatalogExecuteJob job = (CatalogExecuteJob)event.getJob();
			if (job.getIdentifier() == this)
			{
				// Remove the job listener to ensure nobody else gets this event !
				CorePlugin.getDefault().getCoreEventManager().removeListener((SQLStudioJob) event.getJob());
				UM_SessionSQL session = job.getSQLSession();
				m_executing = false;
				
				try
				{
					if (job.getResult().getException() != null)
					{
						session.getConnection().rollback();
						CorePlugin.logConsoleError(job.getResult().getMessage());
						if (job.getType() == SQLStudioJob.CATALOG_OBJECT_RENAME)
						{
							// A failed rename sets the catalog object's name back to this object's
							// name.
							job.getCatalogObject().setName(m_name);
						}
						else if (job.getType() == SQLStudioJob.CATALOG_OBJECT_DROP)
						{
						}
						m_sqlCmds.removeAllElements(); // in case of an error, do not repeat build of sub objects, e.g. columns on a table						
					}
					else
					{
						CorePlugin.logConsole(job.getResult().getMessage());
						// Intermediate jobs of a chain neither commit nor refresh; only the final
						// job does.
						if (job.getHasFollowUpJob() == false)
						{
							session.getConnection().commit();	
							if (job.getType() == SQLStudioJob.CATALOG_OBJECT_RENAME)
							{
								job.getCatalogObject().setName(job.getCatalogObject().getName());
								job.getCatalogObject().refresh();
							}
							else if (job.getType() == SQLStudioJob.CATALOG_OBJECT_DROP)
							{
								job.getCatalogObject().delete();
							}
						}
					}

					// Get the next SQL statement from Vector of SQL cmds
					if (m_sqlCmds.size() > 0)
					{
						// The next command reuses the same session, job type and catalog object,
						// and it is flagged as having a follow-up while more commands remain.
						String tmp = m_sqlCmds.get(0).toString();
						if (tmp != null && tmp.length() > 0)
						{
							m_sqlCmds.remove(0);
							createExecuteJob(job.getType(), job.getCatalogObject(), session, tmp, m_sqlCmds.size() > 0 ? true : false);
						}
						else
						{
							// An empty command ends the chain and stays in the queue.
							Job.getJobManager().removeJobChangeListener(this);
						}
						
					}
					else // that was the last SQL command; return the connection into the pool.
					{
						Job.getJobManager().removeJobChangeListener(this);
						try
						{
							// After the last command of these job types, the connection is kept;
							// for all other types it goes back to the pool.
							if (job.getType() != SQLStudioJob.EXECUTE_SQL && job.getType() != SQLStudioJob.UPDATE_STATISTIC && job.getType() != SQLStudioJob.RESET_INDEX &&
							job.getType() != SQLStudioJob.ENABLE_INDEX && job.getType() != SQLStudioJob.DISABLE_INDEX && job.getType() != SQLStudioJob.RECREATE_INDEX)
								
							{
								session.putConnection();
							}
						}					
						catch (Exception pe)
						{
							CorePlugin.logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
							SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), pe);
						}
		
					}
				}
				catch (SQLException pe)
				{
					// Reached when commit or rollback fails. It stops listening, attempts a
					// rollback, and returns the connection under the same job-type rule.
					Job.getJobManager().removeJobChangeListener(this);
					CorePlugin.logConsoleError(Resources.getString("ErrorText_SQL_Operation"));
					SQLStudioLog.getLogger().error(Resources.getString("ErrorText_SQL_Operation"), pe);
					try
					{
						session.getConnection().rollback();
					}
					catch (SQLException pef)
					{
						CorePlugin.logConsoleError(Resources.getString("ErrorText_Rollback"));
						SQLStudioLog.getLogger().error(Resources.getString("ErrorText_Rollback"), pef);
					}			
					if (job.getType() != SQLStudioJob.EXECUTE_SQL && job.getType() != SQLStudioJob.UPDATE_STATISTIC && job.getType() != SQLStudioJob.RESET_INDEX &&
					job.getType() != SQLStudioJob.ENABLE_INDEX && job.getType() != SQLStudioJob.DISABLE_INDEX && job.getType() != SQLStudioJob.RECREATE_INDEX)
					{
						session.putConnection();
					}
				}
				CorePlugin.logConsole("");
			}
		}
	}
	
	/**
	 * Marks this object busy only once its own job starts running, not when it is scheduled.
	 */
	public void running(IJobChangeEvent event)
	{
		if (event.getJob() instanceof CatalogExecuteJob)
		{
			CatalogExecuteJob job = (CatalogExecuteJob)event.getJob();
			if (job.getIdentifier() == this)
			{
				m_executing = true;
			}
		}
	}
	
	public void scheduled(IJobChangeEvent event)
	{
		
	}
	
	public void sleeping(IJobChangeEvent event)
	{
		
	} 	

// end implementation of interface IJobChangeListener

	public void setNewSchema(MaxDBSchema schema)
	{
		m_newSchema = schema;
	}
	
	public void setSchema(String schema)
	{
		m_schema = schema;
	}

	public final String getSchema()
	{
		return m_schema;
	}

	/**
	 * escapeAlterName is the current name and escapeName is the new one. Traced: type "table",
	 * schema "S", "NEW", "OLD" gives rename table "S"."OLD" to "NEW".
	 */
	String getAlterNameSQL(String type, String escapeName, String escapeSchema, String escapeAlterName)
	{
		return "rename " + type + " " +
				"\"" + CorePlugin.escapeIdentifier(escapeSchema) + "\"" + "." + 
				"\"" + CorePlugin.escapeIdentifier(escapeAlterName) + "\"" + " " +
				 "to"
				 + " " +
				 "\"" + CorePlugin.escapeIdentifier(escapeName) + "\"";
	}

	/**
	 * Snapshots name, schema and comment into a fresh object for later comparison. Mode and queued
	 * SQL are not copied.
	 */
	public void prepareForAlter()
	{
		m_alterMaxDBCatalogObject = new MaxDBCatalogObject();
		m_alterMaxDBCatalogObject.setName(m_name);
		m_alterMaxDBCatalogObject.setSchema(m_schema);
		m_alterMaxDBCatalogObject.setComment(m_comment);
	}

	public MaxDBCatalogObject getAlterMaxDBCatalogObject()
	{
		return m_alterMaxDBCatalogObject;
	}
	
	/**
	 * Rebuilds the commands through getSQL and returns the field itself, so changes made by the
	 * caller affect the queue that executeCatalogSQL uses.
	 */
	public Vector<String> getSQLAsVector() throws Exception 
	{
		getSQL();		
		return m_sqlCmds;
	}
	
	/**
	 * Empties the shared queue, which also stops a running chain from scheduling more commands in
	 * done.
	 */
	public final void clearSQL()
	{
		m_sqlCmds.removeAllElements();		
	}
}
