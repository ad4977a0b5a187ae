package com.sap.sdb.syncMan.triggerMinDB;

import com.sap.sdb.minDB.triggerInterface.TriggerConnection;
import com.sap.sdb.minDB.triggerInterface.TriggerImageSet;
import com.sap.sdb.minDB.triggerInterface.TriggerParamSet;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * Delete on a client's replicated minDB table (not by the replication user): shadow row of type
 * 2 with the key and the row's last version, version entry removed, transaction listed.
 */
public class ClientDeleteTrigger extends ClientTrigger
{
	public void executeTrigger(TriggerConnection con, HashMap cache, TriggerParamSet params, TriggerImageSet images) throws SQLException
	{
		if (con.getUsername().equals(params.getString("SYNCMAN_USER")))
			return;
		byte[] trans = transaction(con);
		Long updater = Long.valueOf(params.getString("UPDATER_ID"));
		String[] keys = names(params, "KEY", "KEY_COUNT");
		Object[] version = version(con, params, images, keys, new Object[] {updater, new Long(-1), null});
		Object[] key = values(images, keys, true);
		shadow(con, params, keys, join(key, new Object[] {trans, nextVal(con, params), new Integer(2), null, version[0], version[1], updater, new Long(-1)}));
		execute(con, "DELETE FROM " + table(params, params.getString("VERSION_TABLE")) + keyClause(keys), key);
		listTransaction(con, params, images, trans);
	}
}
