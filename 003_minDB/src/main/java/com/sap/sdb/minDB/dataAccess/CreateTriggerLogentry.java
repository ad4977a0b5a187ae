/*
 * Records a trigger creation for a table, identified by name and version, together with the
 * serialized trigger. The entry is written after a type byte and framed by two copies of a version
 * marker. readFromStream reads the same layout back without the type byte. redo attaches the
 * trigger to the table only when the name and version still match.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTrigger;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class CreateTriggerLogentry extends Logentry {
	private long m_tabVersion;	
	private TableName m_tabName;
	private DatabaseTrigger m_trigger;

	private static final int VERSION_CREATE_TRIGGER_LOGENTRY = 0X7DB60502;

	CreateTriggerLogentry() {
		m_tabVersion = -1;
		m_tabName = null;
		m_trigger = null;
	}

	CreateTriggerLogentry(TableName tabName, long tabVersion, DatabaseTrigger trigger) {
		m_tabVersion = tabVersion;
		m_tabName = tabName;
		m_trigger = trigger;
	}

	void printContents(Console console, String inOutString) {
		console.writeLineFeedAndLine("   " + inOutString + " CreateTriggerLogentry on " + m_tabName.toString() +
									 " (version " + m_tabVersion + "): " + m_trigger.toString()
		);
	}
	
	void readFromStream(DatabaseInputStream is) throws IOException {
		DataFile.getVersionFromStream(is, VERSION_CREATE_TRIGGER_LOGENTRY, "create trigger logentry", null);

		m_tabVersion = is.readLong();
		m_tabName = TableName.createFromStream(is);
		m_trigger = TableImpl.createTriggerFromStream(is);
		
		DataFile.getVersionFromStream(is, VERSION_CREATE_TRIGGER_LOGENTRY, "end create trigger logentry", null);
	}

	/**
	 * Any Exception is caught and only traced, so a failed trigger replay never stops the
	 * remaining redo.
	 */
	void redo(Catalog catalog, Console traceRedo) {
		try {
			Table tab = (Table)catalog.getTable(m_tabName);
	
			if (tab == null || tab.getTableVersion() != m_tabVersion) {
				if (traceRedo != null)
					traceRedo.writeLine("redo create trigger: table not found");
			}
			else {
				// The trigger is bound to the table before being added, since it was deserialized
				// without one.
				m_trigger.setTable(tab);
				tab.addTrigger(m_trigger);
			}
		}
		catch (Exception ex) {
			if (traceRedo != null)
				traceRedo.writeLine("redo create trigger: " + ex.toString());
		} // end of try
	}

	void writeToStream(DatabaseOutputStream os) throws IOException {
		os.writeByte(LOGENTRY_CREATE_TRIGGER);

		os.writeInt(VERSION_CREATE_TRIGGER_LOGENTRY);
		os.writeLong(m_tabVersion);
		m_tabName.writeToStream(os);
		m_trigger.writeToStream(os);
		os.writeInt(VERSION_CREATE_TRIGGER_LOGENTRY);
	}
}
