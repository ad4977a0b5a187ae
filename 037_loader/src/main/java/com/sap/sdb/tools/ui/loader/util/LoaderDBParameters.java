/*
 * Holds the server, database, user, Pw and schema strings of one connection, ordered by server,
 * then database, then user.
 */
package com.sap.sdb.tools.ui.loader.util;

public class LoaderDBParameters implements Comparable {
	public String ServerName = null;
	public String DatabaseName = null;
	public String UserName = null;
	public String Pw = null;
	public String SchemaName = null;

	/**
	 * Names compare case-insensitively. Schema breaks a tie only when both sides have one, so two
	 * entries that differ only because one schema is null compare equal.
	 */
	public int compareTo(Object o) {
		if (null == o)
			throw new NullPointerException();

		if (this == o)
			return 0;

		LoaderDBParameters _db = (LoaderDBParameters) o;
		int _result = 0;
		// Compare server name
		if (0 == (_result = ServerName.compareToIgnoreCase(_db.ServerName))) {
			// Compare DB name
			if (0 == (_result = DatabaseName
					.compareToIgnoreCase(_db.DatabaseName)))
				// Compare user name
				if (0 == (_result = UserName.compareToIgnoreCase(_db.UserName)))
					if (null != SchemaName && null != _db.SchemaName)
						_result = SchemaName
								.compareToIgnoreCase(_db.SchemaName);
		}
		return _result;
	}
}
