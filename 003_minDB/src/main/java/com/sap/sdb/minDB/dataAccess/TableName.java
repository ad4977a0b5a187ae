package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Objects for database table.
 */
public class TableName
    implements Comparable, DatabaseTableName
{
    private String m_catalogName;
    private String m_schema;
    private String m_identifier;
    private static final char SQL_QUOTATION_MARKS = '"';
    private static final char SQL_NAME_SEPARATOR = '.';
    /**
     * Constructs table name for a schema with given name.
     * @param schemaName schema name
     * @param identifier table name
     */
    public TableName(String schemaName, String identifier) {
        // The catalog name is never null, which the comparisons and isRemoteTable rely on.
        m_catalogName = "";
        m_schema = schemaName;
        m_identifier = identifier;
    }
    /**
     * Constructs table name with given catalog, schema and table name
     * @param catalogName nick name of a catalog linked with its tables
     * @param schemaName schema name
     * @param identifier table name
     */
    public TableName(String catalogName, String schemaName, String identifier) {
        m_schema = schemaName;
        m_identifier = identifier;
        // A null catalog becomes "" so compareTo, equals and isRemoteTable can call methods on it
        // without a null check.
        m_catalogName = (catalogName == null) ? "" : catalogName;
     }
    /**
     * Compares this object with the specified object for order. The catalog
     * name is compared first. Then schema and identifier are compared.
     * @param o object to be compared
     * @return 0 (zero) if both objects are equal.
     *         </br> a negative integer if this object is less than the specified object 
     *         </br> a positive integer if this object is greater than the specified object
     */
    public int compareTo(Object o) {
        TableName tableName = (TableName)o;
        // The catalog is compared first, so all names of one catalog sort together. Local names,
        // with an empty catalog, sort before every remote catalog.
        int rc = m_catalogName.compareTo(tableName.m_catalogName);
        if (rc != 0) {
            return rc;
        }
        // The schema may still be null before setSchemaWhenUndefined has run. This method and
        // equals need it to be set.
        rc = m_schema.compareTo(tableName.m_schema);
        return (rc != 0) ? rc : m_identifier.compareTo(tableName.m_identifier);
    }       
    /**
     * Read table name from a data stream.
     * @param dbStream data base input stream
     * @return new table name
     * @throws IOException in case of a read error
     */
    static TableName createFromStream(DatabaseInputStream dbStream) throws IOException {
        // The order is schema, then identifier, matching writeToStream. No catalog name is stored,
        // so a name read here is always local and isRemoteTable returns false.
        return new TableName(dbStream.readString(), dbStream.readString());
    }
    /**
     * Indicates whether this table name is same as the specified object. Identifier,
     * schema and catalog name are considered in the comparison.
     * @param o object to be compared
     * @return <code>true</code> if both objects are same, otherwise <code>false</code>
     */
    public boolean equals(Object o) {
        TableName tableName = (TableName)o;
        return m_identifier.equals(tableName.m_identifier) &&
            m_schema.equals(tableName.m_schema) &&
            m_catalogName.equals(tableName.m_catalogName);
    }
    /**
     * Get catalog name of a linked database that owns the table for this table name.
     * @return catalog name or an empty string
     */
    public String getCatalogName() {
        return m_catalogName;
    }
    /**
     * Get exception with the message and the end of the table name.
     * @param message prefix of an error message
     * @param errorCode JDBC error code
     * @return JDBC exception
     */
    SQLException getException(String message, int errorCode) {
        // For example, with prefix "Unknown table name: " and table S.T, the message is "Unknown
        // table name: S.T".
        return ErrorMsg.newSQLException(message + this.toString(), errorCode);
    }
    /**
     * Get exception for duplicated sequence name.
     * @return exception
     */
    SQLException getExceptionDuplicateSequence() {
        return getException("Duplicate sequence name: ", ErrorMsg.RC_DUPLICATE_NAME);
    }
    /**
     * Get exception for duplicated table name.
     * @return exception
     */
    public SQLException getExceptionDuplicateTable() {
        return getException("Duplicate table name: ", ErrorMsg.RC_DUPLICATE_TABLE_NAME);
    }
    /**
     * Get exception for unknown sequence name.
     * @return exception
     */
    public SQLException getExceptionUnknownSequence() {
        return getException("Unknown sequence name: ", ErrorMsg.RC_UNKNOWN_SEQUENCE_NAME);
    }
    /**
     * Get exception for unknown table name.
     * @return exception
     */
    public SQLException getExceptionUnknownTable() {
        return getException("Unknown table name: ", ErrorMsg.RC_UNKNOWN_TABLE_NAME);
    }
    /**
     * @return  the db identifier part of the table name id.
     */
    public String getIdentifier() {
        return m_identifier;
    }
    /**
     * Get exception that table does not exist.
     * @return exception
     */
    public SQLException getNotFoundException() {
        // This gives the same message and error code -4004 as getExceptionUnknownTable.
        return getNotFoundException("Unknown table name: ", ErrorMsg.RC_UNKNOWN_TABLE_NAME);
    }

    /**
     * Get exception with an errorCode for the table name of this object.
     * @param message standard message
     * @param errorCode JDBC error code
     * @return exception
     */
    public SQLException getNotFoundException(String message, int errorCode) {
        return ErrorMsg.newSQLException(message + this.toString(), errorCode);
    }
    /**
     * @return The schema name of the table name id.
     */
    public String getSchema() {
        return m_schema;
    }
    /**
     * @return  the SQL db identifier part of the table name id.
     */
    public String getSQLIdentifier() {
        return new StringBuffer().append(TableName.SQL_QUOTATION_MARKS).append(
                m_identifier).append(TableName.SQL_QUOTATION_MARKS).toString();
    }
    /**
     * @return  the SQL table name id.
     */
    public String getSQLTableName() {
        // Schema S and identifier T give "S"."T", with each part quoted separately around the dot.
        return new StringBuffer().append(TableName.SQL_QUOTATION_MARKS).append(
                m_schema).append(TableName.SQL_QUOTATION_MARKS).append(
                TableName.SQL_NAME_SEPARATOR).append(getSQLIdentifier())
                .toString();
    }
    /**
     * Get a hash code for this table name specifically for its table identifier.
     * @return hash code
     */
    public int hashCode() {
        // The hash uses only the identifier, which stays consistent with equals because equal
        // names share an identifier. Names that differ only in schema or catalog get the same
        // hash.
        return m_identifier.hashCode();
    }
    /**
     * Is this table name a table name of a remote database? Remote database 
     * tables have the catalog name set in the table name object.
     * @return <code>true</code> if remote table name is represented by this object
     */
    public boolean isRemoteTable() {
        return !m_catalogName.equals("");
    }
    /**
     * Set the schema name when not defined.
     * @param defaultSchema schema name
     */
    public void setSchemaWhenUndefined(String defaultSchema) {
        // Only a null schema is replaced. A schema that is already set is kept.
        if (m_schema == null) {
            m_schema = defaultSchema;
        }
    }
    /**
     * @return  the table name id as a char string.
     */
    public String toString() {
        // The result is unquoted and has no catalog, for example S.T. It is used in error messages
        // and trace lines.
        return m_schema + TableName.SQL_NAME_SEPARATOR + m_identifier;
    }
    /**
     * Write table name to a data stream.
     * @param dbStream data base output stream
     * @throws IOException in case of a write error
     */
    void writeToStream(DatabaseOutputStream dbStream) throws IOException {
        dbStream.writeString(m_schema);
        dbStream.writeString(m_identifier);
    }
}
