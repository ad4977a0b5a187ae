/*
 * Lists the server's diagnosis files with "file_getlist" and merges each reply line into an object
 * map, updating entries already present and adding new ones. Lines starting with "LCTRC#" become
 * children of a single "LCTRC" directory entry, which is created from a fixed description line the
 * first time it is needed. All other lines become top-level entries. The level argument is only
 * sent from version 0x07070000 on.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.internal.DM_DiagnosisFile;
import com.sap.sdb.tools.databasemanagement.internal.DM_DiagnosisFileInfo;

public class DM_FileGetListCommand extends DM_DatabaseCommand {

	private static final String DBMCMD_FILE_GETLIST = "file_getlist";
	private static final String LC_TRACE_PREFIX = "LCTRC#";
	private static final String LC_TRACE_DIR = "LCTRC\tDIRECTORY\t0\t20060530\t094440\tLiveCache Trace\tlctrc";

	public DM_FileGetListCommand(IDM_Database database, String level) {
		super(database, getCommand(database, level));
	}

	public void getFiles(IDM_ObjectMap map) {
		// The first reply line is skipped because it is not a file entry.
		result.skipLine();
		DM_DiagnosisFile fileLCTRC = null;
		String line;
		while ((line = result.readLine()) != null) {
			if (line.startsWith(LC_TRACE_PREFIX)) {
				// The directory is looked up for each matching line, so a directory entry from an
				// earlier call is reused rather than added twice.
				fileLCTRC = (DM_DiagnosisFile) map.getDMObject("LCTRC");
				if (fileLCTRC == null) {
					fileLCTRC = new DM_DiagnosisFile(database, new DM_DiagnosisFileInfo(LC_TRACE_DIR, "", true));
					map.putDMObject(fileLCTRC);
				}
				// The prefix is stripped before parsing and passed separately, and the child is
				// then looked up in the directory's own map by the ID parsed from the remainder.
				DM_DiagnosisFileInfo info = new DM_DiagnosisFileInfo(line.substring(LC_TRACE_PREFIX.length()), LC_TRACE_PREFIX, false);
				DM_DiagnosisFile file = (DM_DiagnosisFile) fileLCTRC.getDiagnosisFiles().getDMObject(info.getFileID());
				if (file == null) {
					fileLCTRC.getDiagnosisFiles().putDMObject(new DM_DiagnosisFile(database, info));
				} else {
					file.setInfo(info);
				}
			} else {
				DM_DiagnosisFileInfo info = new DM_DiagnosisFileInfo(line, "", true);
				DM_DiagnosisFile file = (DM_DiagnosisFile) map.getDMObject(info.getFileID());
				if (file == null) {
					map.putDMObject(new DM_DiagnosisFile(database, info));
				} else {
					file.setInfo(info);
				}
			}
		}
	}

	private static String getCommand(IDM_Database database, String level) {
		// Example: below 0x07070000, "file_getlist" is sent even when a level is given; at or
		// above it, level "X" gives "file_getlist X", and a null level gives the plain command.
		if (database.getVersion().getNumber() < 0x07070000) {
			// 7.7.00.00
			return DBMCMD_FILE_GETLIST;
		}
		if (level != null) {
			return DBMCMD_FILE_GETLIST + " " + level;
		}
		return DBMCMD_FILE_GETLIST;
	}
}
