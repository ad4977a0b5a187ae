package com.sap.sdb.syncMan.triggerMinDB;

import com.sap.sdb.minDB.triggerInterface.TriggerConnection;
import com.sap.sdb.minDB.triggerInterface.TriggerImageSet;
import com.sap.sdb.minDB.triggerInterface.TriggerParamSet;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Update on a client's replicated minDB table (not by the replication user; minDB refuses key
 * updates itself). Shadow row of type 1 with the updated columns and their change flags (x'01'
 * updated, x'FF' not), with before_image a row of type 3 with the old unversioned values; the
 * version entry gets this unit as last updater and, when a versioned column changed, the next
 * column group version; transaction listed.
 */
public class ClientUpdateTrigger extends ClientTrigger
{
	public void executeTrigger(TriggerConnection con, HashMap cache, TriggerParamSet params, TriggerImageSet images) throws SQLException
	{
		if (con.getUsername().equals(params.getString("SYNCMAN_USER")))
			return;
		String[] columns = names(params, "COL", "COLUMN_COUNT");
		List keys = Arrays.asList(names(params, "KEY", "KEY_COUNT"));
		List versioned = Arrays.asList(names(params, "VER", "VER_COUNT"));
		byte[] trans = transaction(con);
		Long seq = nextVal(con, params);
		byte[] change = new byte[columns.length];
		Object[] values = new Object[columns.length];
		Object[] oldValues = new Object[columns.length];
		boolean versionChanged = false;
		for (int i = 0; i < columns.length; i++) {
			int column = images.findColumn(columns[i]);
			boolean updated = !keys.contains(columns[i]) && images.isUpdated(column);
			change[i] = updated ? (byte) 0x01 : (byte) 0xFF;
			values[i] = updated || keys.contains(columns[i]) ? images.getNewObject(column) : null;
			oldValues[i] = versioned.contains(columns[i]) ? null : images.getOldObject(column);
			versionChanged |= updated && versioned.contains(columns[i]);
		}
		Long updater = Long.valueOf(params.getString("UPDATER_ID"));
		String[] keyNames = (String[]) keys.toArray(new String[keys.size()]);
		Object[] version = version(con, params, images, keyNames, new Object[] {updater, new Long(-1), new Long(-1)});
		Object[] key = values(images, keyNames, true);
		String versionTable = table(params, params.getString("VERSION_TABLE"));
		Long groupVersion = new Long(-1);
		if (versioned.size() > 0 && (versionChanged || columns.length - keys.size() == versioned.size())) {
			groupVersion = new Long(((Long) version[2]).longValue() + 1);
			execute(con, "UPDATE " + versionTable + " SET COL_GROUP_VERSION = ?, LAST_UPDATER = ?" + keyClause(keyNames), join(new Object[] {groupVersion, updater}, key));
		}
		else
			execute(con, "UPDATE " + versionTable + " SET LAST_UPDATER = ?" + keyClause(keyNames), join(new Object[] {updater}, key));
		shadow(con, params, columns, join(values, new Object[] {trans, seq, new Integer(1), change, version[0], version[1], updater, groupVersion}));
		if (params.getInt("BEFORE_IMAGE") == 1)
			shadow(con, params, columns, join(oldValues, new Object[] {trans, seq, new Integer(3), null, null, null, null, version[2]}));
		listTransaction(con, params, images, trans);
	}
}
