/*
 * Converts a JDBC column value to a long, choosing the unboxing cast by the java.sql.Types code
 * given for the column rather than by the value's own class.
 */
package com.sap.sdb.tools.util.database;

import java.math.BigDecimal;
import java.sql.SQLException;

public class Types
{
	/**
	 * Shall only be used by this class
	 */
	private Types()
	{
		
	}

	public static long convertToLong(Object value, int nativeType) throws SQLException
	{
		long l = 0;
		switch (nativeType)
		{
			// A value whose class does not match its type code fails with ClassCastException
			// rather than SQLException.
			case java.sql.Types.BIGINT:
				l = ((Long) value).longValue();
				break;
			case java.sql.Types.INTEGER:
				l = ((Integer) value).longValue();
				break;
			case java.sql.Types.SMALLINT:
				l = ((Short) value).longValue();
				break;
			case java.sql.Types.TINYINT:
				l = ((Byte) value).longValue();
				break;
			// BigDecimal.longValue drops any fraction, so 12.9 gives 12.
			case java.sql.Types.DECIMAL:
				l = ((BigDecimal) value).longValue();
				break;
			case java.sql.Types.NUMERIC:
				l = ((BigDecimal) value).longValue();
				break;
			default:
				throw new SQLException("Object not convertible to long");
		}
		return l;
	}
}
