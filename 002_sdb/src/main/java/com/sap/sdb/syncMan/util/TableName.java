package com.sap.sdb.syncMan.util;

/**
 * Owner and identifier of a table; equal names are equal map keys.
 */
public class TableName
{
	private String m_owner;
	private String m_identifier;

	public TableName(String owner, String identifier)
	{
		m_owner = owner;
		m_identifier = identifier;
	}

	public String getOwner()
	{
		return m_owner;
	}

	public String getIdentifier()
	{
		return m_identifier;
	}

	/**
	 * @return the quoted identifier, e.g. "TAB"
	 */
	public String getSQLIdentifier()
	{
		return "\"" + m_identifier + "\"";
	}

	/**
	 * @return the quoted qualified name, e.g. "OWNER"."TAB"
	 */
	public String getSQLTableName()
	{
		return "\"" + m_owner + "\"." + getSQLIdentifier();
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof TableName))
			return false;
		TableName other = (TableName) obj;
		return m_owner.equals(other.m_owner) && m_identifier.equals(other.m_identifier);
	}

	public int hashCode()
	{
		return m_owner.hashCode() * 31 + m_identifier.hashCode();
	}

	public String toString()
	{
		return m_owner + "." + m_identifier;
	}
}
