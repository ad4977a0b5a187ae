/*
 * Returns the rows of a select run through the SQL select command one at a time. Rows delivered
 * with the select come first, then batches from an SQL fetch command that is created when they run
 * out and run again while more remain. open must come before getRow, and close drops both
 * commands.
 */
package com.sap.sdb.tools.databasemanagement.internal.sql;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_SQLFetchCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_SQLSelectCommand;

import java.util.ArrayList;

public class DM_SelectSQL extends DM_AbstractSelect
{
	private DM_SQLSelectCommand selectCommand = null;
	private DM_SQLFetchCommand fetchCommand = null;

	public DM_SelectSQL(IDM_Database database)
	{
		super(database);
	}	
	
	public DM_SelectSQL(IDM_Database database, String sql)
	{
		super(database, sql);
	}

	public void open(String sql) throws DM_Exception
	{
		super.open(sql);

		selectCommand = new DM_SQLSelectCommand(database, sql);
		inFetch = false;
		try
		{
			// Cleared before each run, so a cursor that was empty earlier can be reopened with
			// rows.
			rowNotFound = false;
			selectCommand.execute();
			columnList = selectCommand.getColumns();
		}
		catch (DM_Exception exc)
		{
			// A row-not-found error means an empty result, so later getRow calls return null;
			// other errors are rethrown.
			if (exc.isSQLError(DM_Exception.DBM_ERR_SQL_ROW_NOT_FOUND))
				rowNotFound = true;
			else
				throw exc;
		}
	}

	public ArrayList<String> getRow() throws DM_Exception
	{
		ArrayList<String> row = null;
		
		if (rowNotFound)
			return null;

		if (!inFetch)
		{
			row = selectCommand.getRow();

			// Switches to fetching only when the select's own rows are used up and it reports
			// more; columnList.size() sets how many values each fetched row has.
			if(row == null && selectCommand.hasMore())
			{
				fetchCommand = new DM_SQLFetchCommand(database);
				fetchCommand.execute();
				row = fetchCommand.getRow(columnList.size());
				inFetch = true;
			}
		}
		else
		{
			row = fetchCommand.getRow(columnList.size());
			
			// For example, once a fetched batch is used up and hasMore is true, the fetch runs
			// again and the next batch's first row is returned in the same call.
			if(row == null && fetchCommand.hasMore()) 
			{
				fetchCommand.execute();
				row = fetchCommand.getRow(columnList.size());
			}
		}
		// Null ends the cursor.
		return row;
	}

	public void close() throws DM_Exception
	{
		selectCommand = null;
		fetchCommand = null;

		super.close();
	}
}
