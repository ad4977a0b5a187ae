/*
 * Runs a select through the database select command and returns its rows one at a time. It first
 * takes the rows delivered with the select. When those run out and more remain, it creates a fetch
 * command and runs it again for each further batch. open must be called before getRow, and close
 * drops both commands.
 */
package com.sap.sdb.tools.databasemanagement.internal.sql;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseFetchCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseSelectCommand;

import java.util.ArrayList;

public class DM_SelectDB extends DM_AbstractSelect
{
	private DM_DatabaseSelectCommand selectCommand = null;
	private DM_DatabaseFetchCommand fetchCommand = null;

	public DM_SelectDB(IDM_Database database)
	{
		super(database);
	}	
	
	public DM_SelectDB(IDM_Database database, String sql)
	{
		super(database,sql);
	}

	public void open(String sql) throws DM_Exception
	{
		super.open(sql);

		selectCommand = new DM_DatabaseSelectCommand(database, sql);
		inFetch = false;
		try
		{
			// Reset on every open, so reopening after an empty result reads rows again.
			rowNotFound = false;
			selectCommand.execute();
			columnList = selectCommand.getColumns();
		}
		catch (DM_Exception exc)
		{
			// A row-not-found error is turned into an empty result, and getRow then returns null
			// at once; any other error is rethrown.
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

			// The first batch is used up but more rows remain, so the cursor switches to fetch
			// mode; the column count tells the fetch command how many values make up a row.
			if (row == null && selectCommand.hasMore())
			{
				fetchCommand = new DM_DatabaseFetchCommand(database);
				fetchCommand.execute();
				row = fetchCommand.getRow(columnList.size());
				inFetch = true;
			}
		}
		else
		{
			row = fetchCommand.getRow(columnList.size());
			
			// For example, after the last row of a batch, getRow returns null only if hasMore is
			// false; otherwise it runs the fetch again and returns the next batch's first row.
			if(row == null && fetchCommand.hasMore())
			{
				fetchCommand.execute();
				row = fetchCommand.getRow(columnList.size());
			}
		}
		// Null marks the end of the result.
		return row;
	}

	public void close() throws DM_Exception
	{
		selectCommand = null;
		fetchCommand = null;

		super.close();
	}
}
