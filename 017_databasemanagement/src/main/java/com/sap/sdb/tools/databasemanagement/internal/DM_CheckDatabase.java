/*
 * Builds one consistency-check statement per call, worded for the server version number read from
 * the inherited database field, and runs it on that database's utility session. checkOnline and
 * checkAdmin choose between VERIFY and CHECK DATA and pass an EXTENDED request through
 * isExtendedCheckPossible. checkTable decides the option order from its own version ladder. Any
 * DM_Exception from the session goes straight to the caller.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_CheckDatabase;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class
DM_CheckDatabase
    extends DM_DatabaseObject
    implements IDM_CheckDatabase {

    /**
     * These are the command heads and, below them, the option keywords; each method puts exactly
     * one space before every piece it appends.
     */
    private final String SQL_CMD_CHECKDATA          ="CHECK DATA";
    private final String SQL_CMD_CHECKTABLE         ="CHECK TABLE";
    private final String SQL_CMD_VERIFY             ="VERIFY";

    private final String SQL_OPT_EXTENDED           ="EXTENDED";
    private final String SQL_OPT_EXCEPTINDEX        ="EXCEPT INDEX";
    private final String SQL_OPT_WITHSHARELOCK      ="WITH SHARE LOCK";
    private final String SQL_OPT_WITHLONGCHECK      ="WITH LONG CHECK";
    private final String SQL_OPT_CATALOG            ="CATALOG";
    private final String SQL_OPT_WITHUPDATE         ="WITH UPDATE";

    public
    DM_CheckDatabase(final IDM_Database database) {
        super(database);
    }

    // the extended check is only supported by certain version ranges
    public boolean
    isExtendedCheckPossible() {
        // The result is true only from 0x0703002F to below 0x07040300, from 0x07040320 to below
        // 0x07050000, from 0x07050008 to below 0x07060100, and from 0x07070000 to below
        // 0x07070304; every other version, including all from 0x07070304 on, gives false.
        boolean possible = false;
        final int version = database.getVersion().getNumber();

        if (version >= 0x07030000) {
            if (version >= 0x07040300) {
                if (version >= 0x07050000) {
                    if (version <  0x07060000){
                        if (version >= 0x07050008 ) {
                            possible =true;
                        }
                    }
                    else if (version >= 0x07070000) {
                        if (version < 0x07070304) {
                            possible =true;
                        }
                    }
                    else if (version <  0x07060100) {
                        // This branch is reached only from 0x07060000 to below 0x07070000, because
                        // the two tests above took the 0x0705 and 0x0707 bands; for example
                        // 0x07060050 is accepted and 0x07060200 is rejected.
                        possible =true;
                    }
                }
                else if (version >= 0x07040320){
                    possible =true;
                }
            }
            else if (version >= 0x0703002F){
                possible =true;
            }
        }

        return possible;
    }


    public void
    checkOnline(final boolean extended, final boolean exceptIndexes)
    throws DM_Exception {

        final int version = database.getVersion().getNumber();

        final StringBuffer sql = new StringBuffer();

        // Versions below 0x07040300 get VERIFY and all later ones get CHECK DATA; checkAdmin uses
        // the same cut-off.
        if (version < 0x07040300) {
            sql.append(SQL_CMD_VERIFY);
        }
        else {
            sql.append(SQL_CMD_CHECKDATA);
        }

        // When the version is outside the supported bands, an EXTENDED request is dropped without
        // notice and the basic check still runs. For example, version 0x07050010 with both flags
        // set yields CHECK DATA EXTENDED EXCEPT INDEX, while 0x07060200 yields CHECK DATA EXCEPT
        // INDEX.
        if (extended && isExtendedCheckPossible()) {
            sql.append(" ");
            sql.append(SQL_OPT_EXTENDED);
        }

        if (exceptIndexes) {
            sql.append(" ");
            sql.append(SQL_OPT_EXCEPTINDEX);
        }

        database.getUtilitySession().execute(sql.toString());
    }

    /**
     * This method builds the same head and EXTENDED option as checkOnline, never adds EXCEPT
     * INDEX, and appends WITH UPDATE by version.
     */
    public void
    checkAdmin(final boolean extended)
    throws DM_Exception {

        final int version = database.getVersion().getNumber();

        final StringBuffer sql = new StringBuffer();

        if (version < 0x07040300) {
            sql.append(SQL_CMD_VERIFY);
        }
        else {
            sql.append(SQL_CMD_CHECKDATA);
        }

        if (extended && isExtendedCheckPossible()) {
            sql.append(" ");
            sql.append(SQL_OPT_EXTENDED);
        }

        // This threshold sits below the 0x07040300 VERIFY cut-off, so version 0x07040200 with
        // extended set produces VERIFY EXTENDED WITH UPDATE.
        if (version >= 0x07040200) {
            sql.append(" ");
            sql.append(SQL_OPT_WITHUPDATE);
        }

        database.getUtilitySession().execute(sql.toString());
    }

    public void
    checkTable(final String tablename, final boolean extended, final boolean withLongCheck,
               final boolean catalog)
    throws DM_Exception {

        final int version = database.getVersion().getNumber();

        final StringBuffer sql = new StringBuffer();

        // The table name is appended exactly as passed, so any quoting or schema prefix must
        // already be part of it.
        sql.append(SQL_CMD_CHECKTABLE);
        sql.append(" ");
        sql.append(tablename);

        // older versions use WITH SHARE LOCK instead of WITH LONG CHECK
        if (catalog) {
            // When catalog is set, only CATALOG is appended and extended and withLongCheck are
            // ignored.
            sql.append(" ");
            sql.append(SQL_OPT_CATALOG);
        }
        else if (version >= 0x07030000) {
            if (version >= 0x07040300) {
                if (version >= 0x07050000) {
                    // This branch and the next build identical text, so every version from
                    // 0x07050010 on uses the newer form; 0x07050000 to 0x0705000F falls to the
                    // older one.
                    if (version >= 0x07050100) {
                        if (extended) {
                            sql.append(" ");
                            sql.append(SQL_OPT_EXTENDED);
                        }
                        if (withLongCheck) {
                            sql.append(" ");
                            sql.append(SQL_OPT_WITHLONGCHECK);
                        }
                    }
                    else if (version >= 0x07050010)  {
                        if (extended) {
                            sql.append(" ");
                            sql.append(SQL_OPT_EXTENDED);
                        }
                        if (withLongCheck) {
                            sql.append(" ");
                            sql.append(SQL_OPT_WITHLONGCHECK);
                        }
                    }                    
                    else {
                        if (withLongCheck) {
                            sql.append(" ");
                            sql.append(SQL_OPT_WITHSHARELOCK);
                        }
                        if (extended) {
                            sql.append(" ");
                            sql.append(SQL_OPT_EXTENDED);
                        }
                    }
                }
                else if (version >= 0x07040323) {
                    // With both flags set, version 0x07040330 gives CHECK TABLE T EXTENDED WITH
                    // LONG CHECK, while 0x07040310 reaches the else below and gives CHECK TABLE T
                    // WITH SHARE LOCK EXTENDED.
                    if (extended) {
                        sql.append(" ");
                        sql.append(SQL_OPT_EXTENDED);
                    }
                    if (withLongCheck) {
                        sql.append(" ");
                        sql.append(SQL_OPT_WITHLONGCHECK);
                    }
                }
                else {
                    if (withLongCheck) {
                        sql.append(" ");
                        sql.append(SQL_OPT_WITHSHARELOCK);
                    }
                    if (extended) {
                        sql.append(" ");
                        sql.append(SQL_OPT_EXTENDED);
                    }
                }
            }
            else if (version >= 0x07030033) {
                // Versions from 0x07030033 to below 0x07040300 take the newer form, and 0x07030000
                // to 0x07030032 take the older one.
                if (extended) {
                    sql.append(" ");
                    sql.append(SQL_OPT_EXTENDED);
                }
                if (withLongCheck) {
                    sql.append(" ");
                    sql.append(SQL_OPT_WITHLONGCHECK);
                }
            }
            else {
                if (withLongCheck) {
                    sql.append(" ");
                    sql.append(SQL_OPT_WITHSHARELOCK);
                }
                if (extended) {
                    sql.append(" ");
                    sql.append(SQL_OPT_EXTENDED);
                }
            }
        }

        database.getUtilitySession().execute(sql.toString());
    }
}
