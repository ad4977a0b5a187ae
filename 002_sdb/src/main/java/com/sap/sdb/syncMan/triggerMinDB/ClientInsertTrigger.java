package com.sap.sdb.syncMan.triggerMinDB;

import com.sap.sdb.minDB.triggerInterface.TriggerConnection;
import com.sap.sdb.minDB.triggerInterface.TriggerImageSet;
import com.sap.sdb.minDB.triggerInterface.TriggerParamSet;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Insert on a client's replicated minDB table (not by the replication user): shadow row of type
 * 0 with a new row version, version entry created by this unit, transaction listed.
 */
public class ClientInsertTrigger extends ClientTrigger
{
	public void executeTrigger(TriggerConnection con, HashMap cache, TriggerParamSet params, TriggerImageSet images) throws SQLException
	{
		if (con.getUsername().equals(params.getString("SYNCMAN_USER")))
			return;
		byte[] trans = transaction(con);
		Long creator = Long.valueOf(params.getString("ROW_CREATOR"));
		Long version = nextVal(con, params);
		Long groupVersion = new Long(-1);
		String[] columns = names(params, "COL", "COLUMN_COUNT");
		String[] keys = names(params, "KEY", "KEY_COUNT");
		shadow(con, params, columns, join(values(images, columns, false),
			new Object[] {trans, nextVal(con, params), new Integer(0), null, creator, version, creator, groupVersion}));
		Object[] key = values(images, keys, false);
		String marks = "";
		for (int i = 0; i < key.length; i++)
			marks += "?, ";
		execute(con, "INSERT INTO " + table(params, params.getString("VERSION_TABLE")) + " VALUES (" + marks + "?, ?, ?, ?)",
			join(key, new Object[] {creator, version, creator, groupVersion}));
		listTransaction(con, params, images, trans);
	}
}
