/*
 * Holds the message texts for SQL errors as package-private string constants. The class is
 * abstract and declares nothing but these constants, so it cannot be instantiated directly and is
 * only read through static references. Texts ending in ": " are prefixes, and the caller appends
 * the offending name or value.
 */
package com.sap.sdb.minDB.sql;

/**
 * List of SQL error messages.
 */
abstract class SQLErrorText {
    static final String CANNOT_DROP_SYS_SEQUENCE = "Cannot drop system sequence: ";
    static final String DUPLICATE_REFERENCE_NAME = "Duplicate reference name: ";
    static final String DUPLICATE_TRIGGER_PARAM = "Duplicate trigger parameter name: ";
    static final String EMPTY_COLUMN_LIST = "Empty column list";
    static final String EMPTY_ORDER_BY = "Empty order by clause";
    static final String FUNCTION_OVERFLOW = "Function value overflow";
    static final String GROUP_BY_FUNCTION_MISSING = "GROUP BY function missing";
    static final String INVALID_DATABASE_URL = "Invalid database URL: ";
    /**
     * Ends with an opening single quote, so the offending token is appended right after it; the
     * same holds for every other text ending in ": '".
     */
    static final String INVALID_END_OF_STMT = "Invalid end of SQL statement: '";
    static final String INVALID_END_OF_SUBQUERY = "Invalid end of subquery: '";
    /**
     * Unlike the prefixes around it, this text is complete and takes no appended value.
     */
    static final String INVALID_FUNCTION_WITHOUT_GROUP_BY = "Invalid column in select list (GROUP BY missing)";
    static final String INVALID_IDENTIFIER = "Invalid identifier: ";
    static final String INVALID_LIKE_OPERAND = "Invalid LIKE operand";
    static final String INVALID_OPERATOR = "Invalid operator: '";
    static final String INVALID_PARAMETER_NUMBER = "Invalid parameter number: ";
    static final String INVALID_SQLFUNCTION = "Invalid function name: '";
    static final String INVALID_STRING_LITERAL = "Invalid string literal: '";
    /**
     * Starts with a space because it is a suffix: the name of the called method goes in front of
     * it.
     */
    static final String INVALID_TRIGGER_METHOD = " cannot be called from a trigger";
    static final String LARGE_OBJ_NOT_COMPARABLE = "Large Object not comparable";
    /**
     * Ends with "user " so that the user name can be appended directly; the resource privilege
     * text below follows the same pattern.
     */
    static final String MISSING_ADMIN_PRIVILEGE = "Missing administrator privilege of user ";
    static final String MISSING_ESCAPE_CHARACTER = "Missing escape character";
    static final String MISSING_IDENTIFIER = "Missing identifier: ";
    static final String MISSING_CLOSE_PARENTHESIS = "Missing close parenthesis in where-clause";
    static final String MISSING_OPEN_PARENTHESIS = "Missing open parenthesis in where-clause";
    static final String MISSING_OPERATOR = "Missing operator (end of statement reached)";
    static final String MISSING_RESOURCE_PRIVILEGE = "Missing resource privilege of user ";
    static final String MISSING_SQLFUNCTION = "Missing SQL function (end of statement reached)";
    /**
     * Prefix for the name of an ORDER BY column that is not among the selected columns.
     */
    static final String ORDER_COLUMN_NOT_IN_COLUMN_LIST = "Order column must be output column: ";
    static final String TABLE_IS_READ_ONLY = "Table is read only";
    static final String TOO_FEW_PARAMETERS = "Too few parameters: ";
    static final String TOO_FEW_VALUES = "Too few values";
    static final String TOO_MANY_PARAMETERS = "Too many parameters";
    static final String TOO_MANY_VALUES = "Too many values";
    static final String UNDEFINED_BACKUP_FILENAME = "Undefined backup file name";
    static final String UNDEFINED_BEFORE_AFTER_IMAGE = "Undefined before/after image";
    static final String UNKNOWN_FUNCTION = "Unknown function: ";
    static final String UNKNOWN_TAB_REFERENCE_NAME = "Unknown table reference name: ";
    static final String UNKNOWN_SYMBOL = "Unknown symbol: '";
    static final String UNKNOWN_TRIGGER_PARAM = "Unknown trigger parameter name: ";
	static final String UNSUPPORTED_LEFT_SIDE_PARAMETER = "Parameter on left side of condition not supported";
	/**
	 * Prefix; the column from the outer table is appended after the advice to reorder the
	 * from-clause.
	 */
	static final String UNSUPPORTED_IN_CLAUSE_TABLE_COLUMN = "In-clause with column from outer table not supported, reorder from-clause: ";
    static final String UNSUPPORTED_OR_WITH_DIFFERENT_TABLES = "Different tables within an OR condition";
    static final String UNSUPPORTED_ORDER_BY_WITH_DIFFERENT_TABLES = "Order by columns from different tables";
    /**
     * Only a prefix; the text that follows must carry the reason the statement is rejected.
     */
    static final String UNSUPPORTED_SQL_STATEMENT = "SQL statement: ";
    static final String UPDATE_KEY_COLUMN = "Update of key column not allowed: ";
}
