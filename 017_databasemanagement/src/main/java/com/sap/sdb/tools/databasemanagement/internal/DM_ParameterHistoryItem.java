/*
 * Holds one recorded change of a parameter, namely its date, value and comment, tied to that
 * parameter's database. Two items count as equal when their date, value and comment all match;
 * otherwise the superclass equals decides.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterHistoryItem;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

public class DM_ParameterHistoryItem extends DM_DatabaseObject implements IDM_ParameterHistoryItem
{
	private IDM_Parameter parameter;
	private IDM_DateValue date;
	private String value;
	private String comment;

	public DM_ParameterHistoryItem(IDM_Parameter parameter, IDM_DateValue date, String value, String comment)
	{
		super(parameter.getDatabase());
		this.parameter = parameter;
		this.date = date;
		this.value = value;
		this.comment = comment;
	}
	
	public IDM_Parameter getParameter()
	{
		return parameter;
	}

	public IDM_DateValue getDate()
	{
		return date;
	}

	public String getValue()
	{
		return value;
	}

	public String getComment()
	{
		return comment;
	}

	/**
	 * This overloads rather than overrides Object.equals, so calls through an Object-typed
	 * reference use the inherited method; the other item's date, value and comment must be
	 * non-null here.
	 */
	public boolean equals(IDM_ParameterHistoryItem historyItem)
	{
		if (historyItem.getDate().equals(date) && historyItem.getValue().equals(value) && historyItem.getComment().equals(comment))
			return true;
		
		return super.equals(historyItem);
	}
}
