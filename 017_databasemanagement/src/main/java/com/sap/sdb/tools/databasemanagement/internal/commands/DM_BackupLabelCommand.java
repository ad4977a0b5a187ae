/*
 * Builds a backup_labeloffline command for a backup medium and stores the reply in the medium's
 * label object once the command has run.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupResult;

import java.text.MessageFormat;

public class DM_BackupLabelCommand extends DM_DatabaseCommand
{
	private IDM_BackupMedium medium;
	
	public DM_BackupLabelCommand(IDM_Database database, IDM_BackupMedium medium, int logNumber)
	{
		super(database, getCommand(database, medium, logNumber));
		this.medium = medium;
	}

	/**
	 * Requires medium.getLabel() to be a DM_BackupResult; the reply is handed to it before the
	 * inherited analysis.
	 */
	public void analyzeResult()
	{
		((DM_BackupResult)medium.getLabel()).setResult(result);
		super.analyzeResult();
	}
	
	private static String getCommand(IDM_Database database, IDM_BackupMedium medium, int logNumber)
	{
		StringBuffer s = new StringBuffer();
		
		s.append("backup_labeloffline");
	
		s.append(" \"");
		// A parallel medium is addressed by its full name at index 0 and any other medium by its
		// plain name, both in double quotes.
		if (medium.isParallel())
		{
			s.append(medium.getFullName(0));
		}
		else
		{
			s.append(medium.getName());
		}
		s.append("\"");
		
		if (logNumber > 0)
		{
			s.append(" ");
			// Pads the log number to at least three digits, so 7 becomes 007; zero or a negative
			// number adds no argument.
			s.append(MessageFormat.format("{0,number,000}", new Object[]{Integer.valueOf(logNumber)}));
		}
		
		return s.toString();
	}
}
