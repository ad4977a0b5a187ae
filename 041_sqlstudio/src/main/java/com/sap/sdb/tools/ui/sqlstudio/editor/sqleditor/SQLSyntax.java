/*
 * Supplies the fixed word lists that the shared syntax base colours in SQL editors: statement
 * keywords, predicates and data types, each a static array returned as it is, plus the context
 * type name "SQL".
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.sqleditor;

import com.sap.sdb.tools.ui.editors.toolseditor.AbstractSyntax;

/**
 * The words the SQL editors colour: keywords and predicates of the database's SQL, and its data
 * types.
 */
public class SQLSyntax extends AbstractSyntax {

    /**
     * All words are upper case; the NON-NLS marker on the first line keeps Eclipse's string
     * externalization check from flagging these literals.
     */
    private static final String[] KEYWORDS = {
        "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BY", "CALL", "CASCADE", "CHECK", "COLUMN", //$NON-NLS-1$ ...
        "COMMENT", "COMMIT", "CONSTRAINT", "CREATE", "CURRENT_SCHEMA", "DBPROC", "DEFAULT", "DELETE", "DESC", "DISTINCT",
        "DROP", "EXPLAIN", "FOR", "FOREIGN", "FROM", "FUNCTION", "GRANT", "GROUP", "HAVING", "INDEX", "INNER", "INSERT",
        "INTO", "JOIN", "KEY", "LEFT", "NOT", "NULL", "ON", "OR", "ORDER", "OUTER", "PRIMARY", "PROCEDURE", "REFERENCES",
        "RENAME", "REVOKE", "RIGHT", "ROLE", "ROLLBACK", "SCHEMA", "SELECT", "SEQUENCE", "SET", "SYNONYM", "TABLE",
        "TO", "TRIGGER", "UNION", "UNIQUE", "UPDATE", "USER", "VALUES", "VIEW", "WHERE", "WITH"
    };

    private static final String[] PREDICATES = {
        "BETWEEN", "EXISTS", "IN", "IS", "LIKE", "SOUNDS" //$NON-NLS-1$ ...
    };

    /**
     * ASCII, BYTE and UNICODE are code attributes written after a type, as in VARCHAR (40) ASCII
     * or LONG BYTE.
     */
    private static final String[] TYPES = {
        "BOOLEAN", "CHAR", "DATE", "FIXED", "FLOAT", "INT", "INTEGER", "LONG", "SMALLINT", "TIME", "TIMESTAMP", //$NON-NLS-1$ ...
        "VARCHAR", "ASCII", "BYTE", "UNICODE"
    };

    public String[] getKeywords() {
        return KEYWORDS;
    }

    public String[] getPredicates() {
        return PREDICATES;
    }

    public String[] getTypes() {
        return TYPES;
    }

    public String getContextType() {
        return "SQL"; //$NON-NLS-1$
    }
}
