/*
 * Turns DBM conditions into Eclipse IStatus objects and back. The plugin id is
 * "com.sap.sdb.tools.dbm", the code is the DBM_STATUS ordinal and the message is the enum text.
 * Exceptions and database messages map onto these same codes. getDBMStatus recovers the enum from
 * such a status, so the enum order and the status codes must stay in step.
 */
package com.sap.sdb.tools.dbm.util;

import com.sap.sdb.tools.databasemanagement.IDM_DatabaseMessage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusValues {

    /**
     * <p>List of DBM statuses; the ordinal is used as the status code.</p>
     */
    public static enum DBM_STATUS {
        /**
         * Ordinals run from OK = 0 to NONE = 12, so DB_IN_ADMIN has code 7. Inserting or
         * reordering constants changes every later code, and getDBMStatus then decodes older
         * statuses to the wrong constant.
         */
        OK                                      ("")
        ,  EXCEPTION                            ("exception occoured")
        ,  NO_VALID_CONNECTION_KEY              ("no valid login available")
        ,  XSERVER_INACTIVE                     ("xserver inactive")
        ,  SERVER_NOT_FOUND                     ("server not found")
        ,  DATABASE_NOT_FOUND                   ("database not found")
        ,  RESTART_REQUIRED                     ("restart required")
        ,  DB_IN_ADMIN                          ("wrong state (admin)")
        ,  UNKNOWN_USER_PASSWORD                ("unknown user/password")
        ,  DATA_AREA_FULL                       ("data area full")
        ,  LOG_AREA_FULL                        ("log area full")
        ,  DATABASE_MESSAGE                     ("database message")
        ,  NONE                                 ("")
        ;

        private String text;

        private DBM_STATUS(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

	public static IStatus getStatus(DBM_STATUS dbmStatus) {
		return getStatus(dbmStatus, IStatus.ERROR);
	}
    /**
     * Severity is the caller's, and no exception is attached.
     */
    public static IStatus getStatus(DBM_STATUS dbmStatus, int severity) {
    	return new Status(severity, "com.sap.sdb.tools.dbm", dbmStatus.ordinal(), dbmStatus.getText(), null);
    }

	public static IStatus getStatus(Exception e) {
		return getStatus(DBM_STATUS.EXCEPTION, e);
	}
    public static IStatus getStatus(DBM_STATUS dbmStatus, Exception e) {
    	StringBuffer s = new StringBuffer();
    	s.append(DBM_STATUS.EXCEPTION.getText());
    	s.append(" (");
    	s.append(e.getMessage());
    	s.append(")");
    	// The status text is only the dbmStatus text. The exception goes in as the status's
    	// exception, so its message and stack stay reachable through IStatus.
    	return new Status(IStatus.ERROR, "com.sap.sdb.tools.dbm", dbmStatus.ordinal(), dbmStatus.getText(), e);
    }

    /**
     * Only the DATA_AREA_FULL and LOG_AREA_FULL types get their own codes. Every other type falls
     * through to code 11 (DATABASE_MESSAGE), with a text of "database message (" plus the type's
     * enum name plus ")".
     */
    public static IStatus getStatus(IDM_DatabaseMessage dmDatabaseMessage) {

    	switch (dmDatabaseMessage.getType()) {
	    	case DATA_AREA_FULL:
	    		return getStatus(DBM_STATUS.DATA_AREA_FULL);
	    	case LOG_AREA_FULL:
	    		return getStatus(DBM_STATUS.LOG_AREA_FULL);
    	}

    	StringBuffer s = new StringBuffer();
    	s.append(DBM_STATUS.DATABASE_MESSAGE.getText());
    	s.append(" (");
    	s.append(dmDatabaseMessage.getType().name());
    	s.append(")");
    	return new Status(IStatus.ERROR, "com.sap.sdb.tools.dbm", DBM_STATUS.DATABASE_MESSAGE.ordinal(), s.toString(), null);
    }
    
    /**
     * Index lookup by code, e.g. code 7 gives DB_IN_ADMIN. Codes of 13 or more, such as those of
     * non-DBM statuses, give NONE.
     */
    public static DBM_STATUS getDBMStatus(IStatus status) {
    	DBM_STATUS[] dbmStatusArray = DBM_STATUS.values();
    	if (status.getCode() < dbmStatusArray.length) {
    		return dbmStatusArray[status.getCode()];
    	}
    	return DBM_STATUS.NONE;
    }
}
