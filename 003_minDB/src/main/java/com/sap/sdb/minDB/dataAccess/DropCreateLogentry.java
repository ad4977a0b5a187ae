/*
 * Records one catalog change (creating a schema or sequence, dropping an index, schema, sequence,
 * table or trigger, or changing a password) as a log entry that can be written, read back, printed
 * and replayed against a Catalog. The static factories set m_stmtType and only the fields that
 * statement type uses; the other fields keep their -1 or null defaults. writeToStream and
 * readFromStream share one field order, bracketed by a version marker. redo switches on m_stmtType
 * to call the matching Catalog or Table method.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;

class DropCreateLogentry extends Logentry {
    private int m_stmtType = -1;   // values see below
    /**
     * Holds the folder type for CREATE_SCHEMA and the trigger type for DROP_TRIGGER; other kinds
     * leave it at -1.
     */
    private int m_subType = -1;
    /**
     * For DROP_INDEX and DROP_TRIGGER this is the table version that redo must find before
     * dropping; for CREATE_SEQUENCE it is the value handed to catalog.setSequence.
     */
    private long m_version = -1;
    private String m_schema = null;
    /**
     * The table or sequence identifier, the folder name for CREATE_SCHEMA, or the user for
     * ALTER_PASSWORD.
     */
    private String m_name = null;
    /**
     * Set only by newDropIndexLogentry; every other kind keeps null.
     */
    private String m_indexName = null;

    // possible Values m_stmtType
    private static final int CREATE_SCHEMA    = 1;
    private static final int CREATE_SEQUENCE  = 2;
    private static final int DROP_INDEX       = 3;
    private static final int DROP_SCHEMA      = 4;
    private static final int DROP_SEQUENCE    = 5;
    private static final int DROP_TABLE       = 6;
    private static final int DROP_TRIGGER     = 7;
    private static final int ALTER_PASSWORD   = 8;

    /**
     * Written both before and after the fields; readFromStream reads it back at each end.
     */
    private static final int VERSION_DROP_CREATE_LOGENTRY = 2109081347;


    /**
     * redo passes m_schema and m_name unchanged to catalog.alterPassword.
     */
    static Logentry newAlterPasswordLogentry(String schema, String user) {
        DropCreateLogentry logentry = new DropCreateLogentry();
        logentry.m_stmtType = ALTER_PASSWORD;
        logentry.m_schema = schema;
        logentry.m_name = user;
        return logentry;
    }

    /**
     * Unlike the table-based factories, schema and name arrive here as plain strings and no table
     * name is split.
     */
    static Logentry newCreateSchemaLogentry(String folderUser, String folderName, int folderType) {
        DropCreateLogentry logentry = new DropCreateLogentry();
        logentry.m_stmtType = CREATE_SCHEMA;
        logentry.m_schema = folderUser;
        logentry.m_name = folderName;
        logentry.m_subType = folderType;
        return logentry;
    }

    static Logentry newCreateSequenceLogentry(DatabaseTableName tableName, long version) {
        DropCreateLogentry logentry = new DropCreateLogentry(
                CREATE_SEQUENCE,
                tableName);
        logentry.m_version = version;
        return logentry;
    }

    /**
     * The table version is stored so redo drops the index only from a table with that same
     * version.
     */
    static Logentry newDropIndexLogentry(DatabaseTableName tableName, long version, String indexName) {
        DropCreateLogentry logentry = new DropCreateLogentry(
                DROP_INDEX,
                tableName);
        logentry.m_version = version;
        logentry.m_indexName = indexName;
        return logentry;
    }

    static Logentry newDropSchemaLogentry(String folderUser) {
        DropCreateLogentry logentry = new DropCreateLogentry();
        logentry.m_stmtType = DROP_SCHEMA;
        logentry.m_schema = folderUser;
        return logentry;
    }

    static Logentry newDropSequenceLogentry(DatabaseTableName tableName) {
        return new DropCreateLogentry(DROP_SEQUENCE, tableName);
    }

    static Logentry newDropTableLogentry(DatabaseTableName tableName) {
        return new DropCreateLogentry(DROP_TABLE, tableName);
    }

    static Logentry newDropTriggerLogentry(DatabaseTableName tableName, long version, int triggerType) {
        DropCreateLogentry logentry = new DropCreateLogentry(
                DROP_TRIGGER,
                tableName);
        logentry.m_version = version;
        logentry.m_subType = triggerType;
        return logentry;
    }


    // default constructor für Objekterzeugung beim Lesen
    DropCreateLogentry() {
    }


    /**
     * Splits tableName into m_schema and m_name; getTableName builds a new TableName from them
     * after the entry has been read back.
     */
    private DropCreateLogentry(int stmtType, DatabaseTableName tableName) {
        m_stmtType = stmtType;
        m_schema = tableName.getSchema();
        m_name = tableName.getIdentifier();
    }


    private DatabaseTableName getTableName() {
        return new TableName(m_schema, m_name);
    }

    // -------------------- OVERRIDDEN / IMPLEMENTED METHODS:

    void printContents(Console console, String indent) {
        String stmtTypeName = null;
        switch (m_stmtType) {
        case CREATE_SCHEMA:    stmtTypeName = " CreateSchema"; break;
        case CREATE_SEQUENCE:  stmtTypeName = " CreateSequence"; break;
        case DROP_INDEX:       stmtTypeName = " DropIndex"; break;
        case DROP_SCHEMA:      stmtTypeName = " DropSchema"; break;
        case DROP_SEQUENCE:    stmtTypeName = " DropSequence"; break;
        case DROP_TABLE:       stmtTypeName = " DropTable"; break;
        case DROP_TRIGGER:     stmtTypeName = " DropTrigger"; break;
        case ALTER_PASSWORD:   stmtTypeName = " AlterPassword"; break;
        // An unknown code such as 9 prints as " DropCreateLogentry-9" instead of failing.
        default:               stmtTypeName = " DropCreateLogentry-" + m_stmtType;
        }
        console.writeLineFeedAndLine(new StringBuffer( )
                .append("   ").append(indent)
                .append(stmtTypeName)
                .append(": schema = ").append(m_schema)
                .append(", name = ").append(m_name)
                .append(", subType = ").append(m_subType)
                .append(", version = ").append(m_version)
                .append(", indexName = ").append(m_indexName)
                .toString());
    }


    /**
     * Reads the fields in exactly the order writeToStream writes them. Reading starts at the
     * leading version marker, so the type byte that writeToStream puts first is not read here.
     */
    void readFromStream(DatabaseInputStream in) throws IOException {
        DataFile.getVersionFromStream(in,
                VERSION_DROP_CREATE_LOGENTRY,
                "drop/create logentry",
                null);
        m_stmtType = in.readInt();
        m_subType = in.readInt();
        m_version = in.readLong( );
        m_schema = in.readString();
        m_name = in.readString();
        m_indexName = in.readString();
        DataFile.getVersionFromStream(in,
                VERSION_DROP_CREATE_LOGENTRY,
                "end drop/create logentry",
                null);
    }


    /**
     * An SQLException from any branch is written to the console, if one is given, and not
     * rethrown. redo then returns normally; an IOException still propagates.
     */
    void redo(Catalog catalog, Console console) throws IOException {
        try {
            switch(m_stmtType) {
            case CREATE_SCHEMA:
                catalog.insertSchemaEntryDropFolder(
                        m_schema,
                        m_name,
                        m_subType);
                break;
            case CREATE_SEQUENCE:
                catalog.setSequence(getTableName(), m_version);
                break;
            case DROP_INDEX:
                // The drop happens only if the table exists and its version equals m_version; in
                // every other case only a message is printed.
                Table tableObj = (Table) catalog.getTable(getTableName());
                if (tableObj != null &&
                        tableObj.getTableVersion() == m_version) {
                    tableObj.dropIndex(m_indexName);
                } else {
                    if (console != null) {
                        console.writeLine("redo drop index: table not found");
                    }
                }
                break;
            case DROP_SCHEMA:
                catalog.removeSchemaAndDependencies(m_schema);
                break;
            case DROP_SEQUENCE:
                catalog.removeSequence(m_schema, m_name);
                break;
            case DROP_TABLE:
                // A false result means nothing was removed; it produces only a console message,
                // not an error.
                if (!catalog.removeTable(getTableName())) {
                    if (console != null) {
                        console.writeLine("redo drop table: table not found");
                    }
                }
                break;
            case DROP_TRIGGER:
                tableObj = (Table) catalog.getTable(getTableName());
                if (tableObj != null &&
                        tableObj.getTableVersion() == m_version) {
                    tableObj.dropTrigger(m_subType);
                } else {
                    if (console != null) {
                        console.writeLine("redo drop trigger: table not found");
                    }
                }
                break;
            case ALTER_PASSWORD:
                catalog.alterPassword(m_schema, m_name);
                break;
            // Unknown statement types are ignored during replay.
            default:
                // do nothing
            }
        } catch (SQLException e) {
            if (console != null) {
                console.writeLine("redo drop/create: " + e.toString());
            }
        }
    }


    /**
     * The leading byte identifies the entry kind, and a version marker sits both before and after
     * the fields. Fields that this entry type never set are still written with their -1 or null
     * values.
     */
    void writeToStream(DatabaseOutputStream out) throws IOException {
        out.writeByte(LOGENTRY_DROP_OR_CREATE);
        out.writeInt(VERSION_DROP_CREATE_LOGENTRY);
        out.writeInt(m_stmtType);
        out.writeInt(m_subType);
        out.writeLong(m_version);
        out.writeString(m_schema);
        out.writeString(m_name);
        out.writeString(m_indexName);
        out.writeInt(VERSION_DROP_CREATE_LOGENTRY);
    }

}
