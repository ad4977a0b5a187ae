/*
 * Builds and sends param_put, which sets one parameter to a new value with optional flags and an
 * optional comment.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamPutCommand extends DM_DatabaseCommand
{
	public DM_ParamPutCommand(IDM_Database database, String name, String newValue)
	{
		// The short form passes no comment and a mask of 0, so no flags are added.
		this(database, name, newValue, null, 0);
	}
	
	public DM_ParamPutCommand(IDM_Database database, String name, String newValue, String newComment, int changeTypeMask)
	{
		super(database, getCommand(database, name, newValue, newComment, changeTypeMask));
	}
	
	private static String getCommand(IDM_Database database, String name, String newValue, String newComment, int changeTypeMask)
	{
		StringBuffer s = new StringBuffer();
		s.append("param_put ");
		// Bit 0x10 adds -permanent and bit 0x20 adds -running. A mask of 0x30 gives "param_put
		// -permanent -running NAME \"VALUE\"".
		if ((changeTypeMask & 0x10) > 0)
		{
			s.append("-permanent ");
		}
		if ((changeTypeMask & 0x20) > 0)
		{
			s.append("-running ");
		}
		s.append(name);
		s.append(" \"");
		s.append(newValue);
		s.append("\"");
		// The comment is added in its own quotes only when it is non-null and non-empty.
		if ((newComment != null) && (newComment.length() > 0))
		{
			s.append(" \"");
			s.append(newComment);
			s.append("\"");
		}
		
		return s.toString();
	}
}
