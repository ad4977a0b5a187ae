/*
 * Holds the shared constants of the web SQL classes: names of HTTP request parameters and session
 * attributes, connection defaults for each database type, repository settings, and the option
 * lists for result paging, zoom-in truncation and representation, autocommit, SQL mode, isolation
 * level and database type. Each option list is a pair of parallel arrays, captions to show and
 * values to submit, each copied into a Vector in the same order, so index i of a caption list
 * labels index i of its value list. As interface fields, all of these are implicitly public,
 * static and final.
 */
package com.sap.sdb.websql;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

/**
 * This class is required to store the common constants used across different WebSql classes
 */
public interface WebSqlConstants {

    /**
     * Ends with a space, so text placed right after it needs no separator of its own.
     */
    final static String WEBSQL_VERSION = "7.6.00.21 ";

    /**
     * A compile-time constant, so classes that read it get the value inlined when compiled;
     * changing it takes effect only after those classes are recompiled too.
     */
    final static boolean WEB_SQL_DEBUG = false;

    final static String WEB_SQL_STATE = "SessionStateImpl";               // HTTP web sql session attribute
    final static String WEB_SQL_SESSION_SEMAPHORE = "SessionSemaphore";   // HTTP web sql session attribute
    final static String WEB_SQL_EXCEPTION = "SessionException";           // HTTP web sql session attribute
    final static String LOGIN_EXCEPTION = "LoginException";               // HTTP login session attribute
    final static String WEB_SQL_TIMEOUT_MSG = "HTTP Session Timeout.";

    final static String HTTP_WEB_SQL_EXCEPTION_DETAILS = "ShowWebsqlExceptionDetails";
    final static String HTTP_LOGIN_EXCEPTION_DETAILS = "ShowLoginExceptionDetails";

    /**
     * Names for the two connections made at login, a user connection and a service connection.
     */
    final static String LOGIN_USER_CONNECTION = "LoginUserConnection";
    final static String LOGIN_SERVICE_CONNECTION = "LoginServiceConnection";

    final static String DSQL_EXEC_QUERY_SCRIPT = "DsqlExecQueryScript";
    final static String RESULT_CURRENT_SQL = "ResultCurrentSql";
    final static String RESULT_CURRENT_RESULTS = "ResultCurrentResults";

    final static String RESULT_SCRIPT_STMT_POS = "ResultScriptStmtPos";
    /**
     * Text used for a SQL NULL in results; it is the four letters, not a Java null, so it cannot
     * be told apart from a stored string with the same letters.
     */
    final static String RESULT_NULL_REPRESENTATION = "null";

// WEB SQL DATABASE CONSTRAINTS

    // web sql database type (aka: product)
    final static String DBTYPE_MAXDB = "MaxDB";
    /**
     * The two database type names are also the captions and values of the type chooser at the end
     * of this interface, and DEFAULT_DBTYPE is its first entry.
     */
    final static String DBTYPE_MINDB = "MinDB";
    final static String DEFAULT_DBTYPE = DBTYPE_MAXDB;

    /**
     * Both database types start user connections at read committed (JDBC level 2), the first entry
     * of each isolation list.
     */
    final static int DEFAULT_ISOLATION_LEVEL_MAXDB = Connection.TRANSACTION_READ_COMMITTED;
    final static int DEFAULT_ISOLATION_LEVEL_MINDB = Connection.TRANSACTION_READ_COMMITTED;

    /**
     * Zero matches the first SQL mode value of each type ("0"), so the default is the first option
     * in both lists.
     */
    final static int DEFAULT_SQLMODE_MAXDB = 0;
    final static int DEFAULT_SQLMODE_MINDB = 0;

    /**
     * User connections start with autocommit on, which is the "true" value and first entry of the
     * autocommit lists.
     */
    final static boolean DEFAULT_AUTOCOMMIT_MAXDB = true;
    final static boolean DEFAULT_AUTOCOMMIT_MINDB = true;

// WEB SQL REPOSITORY CONSTRAINTS

    final static String REPO_OWN_SCHEMA = "SYSREPOSITORYOWN";
    /**
     * Schemas for the private and public repository areas, which pair with the "own" and "shared"
     * tree containers.
     */
    final static String REPO_SHARED_SCHEMA = "SYSREPOSITORYSHARED";

    /**
     * An upper bound and a separator used when making copies of repository items.
     */
    final static int REPO_MAX_COPIES = 1000;
    final static String REPO_COPY_SUFFIX = "-";

    final static int REPO_ISOLATION_LEVEL_MAXDB = Connection.TRANSACTION_READ_COMMITTED;
    final static int REPO_ISOLATION_LEVEL_MINDB = Connection.TRANSACTION_READ_COMMITTED;

    final static int REPO_SQLMODE_MAXDB = 0;
    final static int REPO_SQLMODE_MINDB = 0;

    /**
     * Unlike user connections, repository connections start with autocommit off, so their changes
     * are made permanent only by an explicit commit.
     */
    final static boolean REPO_AUTOCOMMIT_MAXDB = false;
    final static boolean REPO_AUTOCOMMIT_MINDB = false;

    /**
     * A URL scheme prefix for repositories kept on the local file system.
     */
    final static String REPO_LOCAL_BASEURL = "file:";
    /**
     * Size of the read buffer, 4096 units.
     */
    final static int REPO_READ_BUF_SIZE = 4096;

// WEB SQL RESULT CONSTRAINTS

    // rows per page alternatives for paging result views (select statements)

    final static int ROWS_PER_PAGE_LOW_NUM = 10;
    final static int ROWS_PER_PAGE_HIGH_NUM = 30;
    /**
     * Zero rows per page stands for showing every row on one page, captioned "All" rather than
     * "0".
     */
    final static int ROWS_PER_PAGE_ALL_NUM = 0;
    final static String ROWS_PER_PAGE_LOW_CAPTION = "" + ROWS_PER_PAGE_LOW_NUM;
    final static String ROWS_PER_PAGE_HIGH_CAPTION = "" + ROWS_PER_PAGE_HIGH_NUM;
    final static String ROWS_PER_PAGE_ALL_CAPTION = "All";

    // the default number of rows to display per page is initialized to ROWS_PER_PAGE_HIGH

    final static int ROWS_PER_PAGE_DEFAULT_NUM = ROWS_PER_PAGE_HIGH_NUM;
    /**
     * Equals "30", the high option.
     */
    final static String ROWS_PER_PAGE_DEFAULT_CAPTION = "" + ROWS_PER_PAGE_DEFAULT_NUM;

    /**
     * Captions and values are parallel: index 0 is "10"/"10", index 1 is "30"/"30", index 2 is
     * "All"/"0". Adding an option means adding it at the same index in both arrays.
     */
    final static String [] resultRowsPerPage_captions =
            new String [] {ROWS_PER_PAGE_LOW_CAPTION, ROWS_PER_PAGE_HIGH_CAPTION, ROWS_PER_PAGE_ALL_CAPTION};
    final static String [] resultRowsPerPage_values =
            new String [] {"" + ROWS_PER_PAGE_LOW_NUM,
                           "" + ROWS_PER_PAGE_HIGH_NUM,
                           "" + ROWS_PER_PAGE_ALL_NUM };

    /**
     * The Vector constructor copies the array elements, so these Vectors keep the arrays' order.
     */
    final static Vector ROWS_PER_PAGE_CAPTIONS = new Vector (Arrays.asList(resultRowsPerPage_captions));
    final static Vector ROWS_PER_PAGE_VALUES = new Vector (Arrays.asList(resultRowsPerPage_values));

    final static String ROWS_PER_PAGE_CAPTION = "Rows/Page: ";

    /**
     * The texts shown on the result navigation buttons; they equal the HTTP result navigation
     * action values below.
     */
    final static String RESULT_NAV_FIRST_CAPTION = "First";
    final static String RESULT_NAV_NEXT_CAPTION = "Next";
    final static String RESULT_NAV_PREVIOUS_CAPTION = "Previous";
    final static String RESULT_NAV_LAST_CAPTION = "Last";

    // includes the maximum number of bytes to be accepted for BLOB data zoom-in
    final static int RESULT_BLOB_MAX_ELEMENTS = 40;

    // includes the maximum number of characters to be accepted for CLOB data zoom-in
    final static int RESULT_CLOB_MAX_ELEMENTS = 80;

    // HTTP variables
    final static String HTTP_LOGIN_SERVER_NAME = "LoginServerName";
    /**
     * The request parameter name must match the submitted field name letter for letter, including
     * its spelling.
     */
    final static String HTTP_LOGIN_DATABASE = "LogindDatabase";
    final static String HTTP_LOGIN_USER = "LoginUser";
    final static String HTTP_LOGIN_PASSWORD = "LoginPassword";
    /**
     * Carries one of the autocommit values, "true" or "false", as text.
     */
    final static String HTTP_LOGIN_AUTOCOMMIT = "AutoCommit";
    final static String HTTP_LOGIN_SQLMODE = "SqlMode";
    /**
     * Carries one of the isolation values, a JDBC level number as text such as "2".
     */
    final static String HTTP_LOGIN_ISOLEVEL = "IsolationLevel";
    final static String HTTP_CONNECT_REQUEST = "RequestConnect";
    final static String HTTP_LOGOFF_REQUEST = "RequestLogoff";

    final static String HTTP_EXTENDED_LOGON_REQUEST = "RequestExtendedLogon";
    final static String HTTP_WEB_SQL_DATABASE_TYPE = "DbType";

    final static String HTTP_REPO_CONFIGURATION_REQUEST = "RequestRepoConfiguration";
    final static String HTTP_REPO_LOCALUSER_REQUEST = "RequestRepoLocalUser";
    final static String HTTP_REPO_LOCALSHARED_REQUEST = "RequestRepoLocalShared";
    final static String HTTP_REPO_REMOTE_REQUEST = "RequestRepoRemote";

    final static String HTTP_REPO_REMOTE_USERNAME = "RequestRepoRemoteUserName";
    final static String HTTP_REPO_REMOTE_PASSWORD = "RequestRepoRemotePassword";
    final static String HTTP_REPO_AUTH_REQUEST = "RequestRepoAuth";
    final static String HTTP_REPO_AUTH_CANCEL_REQUEST = "RequestRepoAuthCancel";

    final static String HTTP_REPO_WEBDAV_URL = "RepoWebDavUrl";
    final static String HTTP_REPO_REFRESH_WEBDAVSESSION = "RefreshWebdavsession";

    final static String HTTP_TREE_TREEACTION = "TreeAction";
    final static String HTTP_TREE_ACTION_1STARG_CONTAINER = "TreeAction1stArgContainer";
    final static String HTTP_TREE_ACTION_1STARG = "TreeAction1stArg";
    final static String HTTP_TREE_ACTION_2NDARG_CONTAINER = "TreeAction2ndArgContainer";
    final static String HTTP_TREE_ACTION_2NDARG = "TreeAction2ndArg";
    /**
     * Tree action parameters: one action name plus up to two arguments, each argument paired with
     * the container ("own", "shared" or "remote") it belongs to.
     */
    final static String HTTP_TREE_ACTION_OVERWRITE = "TreeActionOverwrite";
    
    final static String HTTP_TREE_TREEACTION_REFRESH_DSQL ="refreshDsql";    
    final static String HTTP_TREE_TREEACTION_CUTPASTE_RESOURCE="cutPasteResource"; 
    final static String HTTP_TREE_TREEACTION_RENAME_RESOURCE="renameResource";    
    final static String HTTP_TREE_TREEACTION_DELETE_RESOURCE="deleteResource";  
    final static String HTTP_TREE_TREEACTION_COPYPASTE_RESOURCE="copyPasteResource";    
    final static String HTTP_TREE_TREEACTION_CREATE_FOLDER="createFolder";
    
    /**
     * Container values submitted with tree actions, each shown under the caption at the same
     * position below: own is "Private", shared is "Public", remote is "Remote".
     */
    final static String HTTP_TREE_ACTION_CONTAINER_OWN     = "own";
    final static String HTTP_TREE_ACTION_CONTAINER_SHARED  = "shared";
    final static String HTTP_TREE_ACTION_CONTAINER_REMOTE  = "remote";
    final static String HTTP_TREE_CONTAINERCAPTION_OWN     = "Private";
    final static String HTTP_TREE_CONTAINERCAPTION_SHARED  = "Public";
    final static String HTTP_TREE_CONTAINERCAPTION_REMOTE  = "Remote";

    final static String HTTP_DSQL_QUERY_SCRIPT = "DsqlQueryScript";

    final static String HTTP_DSQL_EXECUTE_REQUEST = "DsqlRequestExecute";
    final static String HTTP_DSQL_SAVE_REQUEST = "DsqlRequestSave";
    final static String HTTP_DSQL_NAVIGATION_ACTION = "DsqlNavigationAction";

    /**
     * Script navigation steps only forward or back, while result navigation below also jumps to
     * first and last.
     */
    final static String HTTP_DSQL_NAVIGATION_ACTION_NEXT = "Next";
    final static String HTTP_DSQL_NAVIGATION_ACTION_PREVIOUS = "Previous";

    final static String HTTP_QUERY_SCRIPT_CURRENT_TOKEN_INDEX = "QueryScriptCurrentTokenIndex";
    final static String HTTP_RESULT_ROWS_PER_PAGE_RADIO = "ResultRowsPerPageRadio";
    final static String HTTP_RESULT_NAVIGATION_ACTION = "ResultNavigationAction";

    /**
     * Same strings as the RESULT_NAV captions, but defined as separate constants, so changing one
     * does not change the other.
     */
    final static String HTTP_RESULT_NAVIGATION_ACTION_FIRST = "First";
    final static String HTTP_RESULT_NAVIGATION_ACTION_NEXT = "Next";
    final static String HTTP_RESULT_NAVIGATION_ACTION_PREVIOUS = "Previous";
    final static String HTTP_RESULT_NAVIGATION_ACTION_LAST = "Last";

    /**
     * Row and column of the result cell being zoomed into.
     */
    final static String HTTP_RESULT_ZOOM_ROW_INDEX = "ResultZoomRowIndex";
    final static String HTTP_RESULT_ZOOM_COL_INDEX = "ResultZoomColIndex";

    // offset passed back by zoom in menu
    final static String HTTP_ZOOM_OFFSET = "ZoomOffset";
    // representation type passed back by zoom in menu
    final static String HTTP_ZOOM_REPRESENTATION = "ZoomRepresentation";
    // truncation limit passed back by zoom in menu
    final static String HTTP_ZOOM_TRUNCATION = "ZoomTruncation";

    /**
     * Request parameter for resetting the zoom-in.
     */
    final static String HTTP_ZOOM_RESET = "ResultZoomReset";

    // low truncation limit (in kilobytes) for zoom-in
    final static int ZOOM_TRUNCATION_LOW_KILOS_NUM = 8;
    // high truncation limit (in kilobytes) for zoom-in
    final static int ZOOM_TRUNCATION_HIGH_KILOS_NUM = 256;
    /**
     * Zero truncation means no limit, captioned "None".
     */
    final static int ZOOM_TRUNCATION_NONE_NUM = 0;

    /**
     * Captions come out as "8k" and "256k".
     */
    final static String ZOOM_TRUNCATION_LOW_KILOS_CAPTION = ZOOM_TRUNCATION_LOW_KILOS_NUM + "k";
    final static String ZOOM_TRUNCATION_HIGH_KILOS_CAPTION = ZOOM_TRUNCATION_HIGH_KILOS_NUM + "k";
    final static String ZOOM_TRUNCATION_NONE_CAPTION = "None";

    // the truncation limit is initialized to ZOOM_TRUNCATION_LOW_KILOS
    final static int ZOOM_TRUNCATION_DEFAULT_NUM = ZOOM_TRUNCATION_LOW_KILOS_NUM * 1024;
    /**
     * Default limit is 8 * 1024 = 8192 in number, shown as "8k".
     */
    final static String ZOOM_TRUNCATION_DEFAULT_CAPTION = ZOOM_TRUNCATION_LOW_KILOS_CAPTION;

    final static String [] zoomTruncation_captions =
            new String [] {ZOOM_TRUNCATION_LOW_KILOS_CAPTION, ZOOM_TRUNCATION_HIGH_KILOS_CAPTION, ZOOM_TRUNCATION_NONE_CAPTION};
    /**
     * Multiplication binds tighter than string concatenation, so "" + 8 * 1024 gives "8192", not
     * "81024"; the values are "8192", "262144" and "0".
     */
    final static String [] zoomTruncation_values =
            new String [] {"" + ZOOM_TRUNCATION_LOW_KILOS_NUM * 1024,
                           "" + ZOOM_TRUNCATION_HIGH_KILOS_NUM * 1024,
                           "" + ZOOM_TRUNCATION_NONE_NUM };

    final static Vector ZOOM_TRUNCATION_CAPTIONS = new Vector(Arrays.asList(zoomTruncation_captions));
    final static Vector ZOOM_TRUNCATION_VALUES = new Vector(Arrays.asList(zoomTruncation_values));


    /**
     * Representation codes are 0 for text, 1 for decimal and 2 for hex, and each value string is
     * the code as text.
     */
    final static int ZOOM_REPRESENTATION_TEXT_NUM = 0;
    final static int ZOOM_REPRESENTATION_DECIMAL_NUM = 1;
    final static int ZOOM_REPRESENTATION_HEX_NUM = 2;

    final static String ZOOM_REPRESENTATION_TEXT_CAPTION = "Text";
    final static String ZOOM_REPRESENTATION_DECIMAL_CAPTION = "Decimal";
    final static String ZOOM_REPRESENTATION_HEX_CAPTION = "Hex";

    // the default representation for zoom-in is initialized to Hex representation
    final static int ZOOM_REPRESENTATION_DEFAULT_NUM = ZOOM_REPRESENTATION_HEX_NUM;
    /**
     * Default is code 2, captioned "Hex", the last of the three options.
     */
    final static String ZOOM_REPRESENTATION_DEFAULT_CAPTION = ZOOM_REPRESENTATION_HEX_CAPTION;

    // the complete representation options
    final static String [] zoomRepresentation_captions =
            new String [] {ZOOM_REPRESENTATION_TEXT_CAPTION, ZOOM_REPRESENTATION_DECIMAL_CAPTION, ZOOM_REPRESENTATION_HEX_CAPTION};
    /**
     * Here list index equals code: index 2 is "Hex" with value "2".
     */
    final static String [] zoomRepresentation_values =
            new String [] {"" + ZOOM_REPRESENTATION_TEXT_NUM,
                           "" + ZOOM_REPRESENTATION_DECIMAL_NUM,
                           "" + ZOOM_REPRESENTATION_HEX_NUM };

    final static Vector ZOOM_REPRESENTATION_CAPTIONS = new Vector(Arrays.asList(zoomRepresentation_captions));
    final static Vector ZOOM_REPRESENTATION_VALUES = new Vector(Arrays.asList(zoomRepresentation_values));

    // only two representation options are handled for binary values (no 'Text' for Binary)
    final static String [] zoomBinRepresentation_captions =
            new String [] {ZOOM_REPRESENTATION_DECIMAL_CAPTION, ZOOM_REPRESENTATION_HEX_CAPTION};
    /**
     * The binary lists drop text, so list index no longer equals code: index 0 is "Decimal" with
     * value "1", and index 1 is "Hex" with value "2".
     */
    final static String [] zoomBinRepresentation_values =
            new String [] {"" + ZOOM_REPRESENTATION_DECIMAL_NUM,
                           "" + ZOOM_REPRESENTATION_HEX_NUM };

    final static Vector ZOOM_BINARY_REPRESENTATION_CAPTIONS = new Vector(Arrays.asList(zoomBinRepresentation_captions));
    final static Vector ZOOM_BINARY_REPRESENTATION_VALUES = new Vector(Arrays.asList(zoomBinRepresentation_values));
    
    /**
     * Autocommit values are "true" and "false", which Boolean.valueOf reads back as the booleans.
     */
    final static String [] autocommit_captions_maxdb = new String [] {"On", "Off"};
    final static String [] autocommit_values_maxdb = new String [] {"true", "false"};
    final static Vector AUTOCOMMIT_CAPTIONS_MAXDB = new Vector(Arrays.asList(autocommit_captions_maxdb));
    final static Vector AUTOCOMMIT_VALUES_MAXDB = new Vector(Arrays.asList(autocommit_values_maxdb));

    /**
     * Two SQL modes whose values are "0" and "1"; "0" is the default and the first entry.
     */
    final static String [] sqlmode_captions_maxdb = new String [] {"Internal","Oracle"};
    final static String [] sqlmode_values_maxdb = new String [] {"0","1"};
    final static Vector SQLMODE_CAPTIONS_MAXDB = new Vector(Arrays.asList(sqlmode_captions_maxdb));
    final static Vector SQLMODE_VALUES_MAXDB = new Vector(Arrays.asList(sqlmode_values_maxdb));

    /**
     * Captions follow the value order, which is not ascending level: values are JDBC levels 2, 1,
     * 4 and 8, so read committed, the default, comes first.
     */
    final static String [] isolevel_captions_maxdb = new String [] {"Read Committed", "Read Uncommitted", "Repeatable Read", "Serializable"};
    final static String [] isolevel_values_maxdb = new String [] {"" + Connection.TRANSACTION_READ_COMMITTED,
                                                     "" + Connection.TRANSACTION_READ_UNCOMMITTED,
                                                     "" + Connection.TRANSACTION_REPEATABLE_READ,
                                                     "" + Connection.TRANSACTION_SERIALIZABLE };     
    final static Vector ISOLEVEL_CAPTIONS_MAXDB = new Vector(Arrays.asList(isolevel_captions_maxdb));
    final static Vector ISOLEVEL_VALUES_MAXDB = new Vector(Arrays.asList(isolevel_values_maxdb));

    /**
     * Same autocommit options as the other database type, kept as separate lists per type.
     */
    final static String [] autocommit_captions_mindb = new String [] {"On", "Off"};
    final static String [] autocommit_values_mindb = new String [] {"true", "false"};
    final static Vector AUTOCOMMIT_CAPTIONS_MINDB = new Vector(Arrays.asList(autocommit_captions_mindb));
    final static Vector AUTOCOMMIT_VALUES_MINDB = new Vector(Arrays.asList(autocommit_values_mindb));

    /**
     * This database type offers one SQL mode, "0", which equals its default.
     */
    final static String [] sqlmode_captions_mindb = new String [] {"MinDb"};
    final static String [] sqlmode_values_mindb = new String [] {"0"};
    final static Vector SQLMODE_CAPTIONS_MINDB = new Vector(Arrays.asList(sqlmode_captions_mindb));
    final static Vector SQLMODE_VALUES_MINDB = new Vector(Arrays.asList(sqlmode_values_mindb));

    /**
     * Same captions and JDBC level values as the other type's isolation lists, in the same order.
     */
    final static String [] isolevel_captions_mindb = new String [] {"Read Committed", "Read Uncommitted", "Repeatable Read", "Serializable"};
    final static String [] isolevel_values_mindb = new String [] {"" + Connection.TRANSACTION_READ_COMMITTED,
                                                     "" + Connection.TRANSACTION_READ_UNCOMMITTED,
                                                     "" + Connection.TRANSACTION_REPEATABLE_READ,
                                                     "" + Connection.TRANSACTION_SERIALIZABLE };
    final static Vector ISOLEVEL_CAPTIONS_MINDB = new Vector(Arrays.asList(isolevel_captions_mindb));
    final static Vector ISOLEVEL_VALUES_MINDB = new Vector(Arrays.asList(isolevel_values_mindb));

    /**
     * Caption and value are the same text for both types, so a submitted value can be shown back
     * as is.
     */
    final static String [] dbtype_captions = new String [] {DBTYPE_MAXDB, DBTYPE_MINDB};
    final static String [] dbtype_values = new String [] {DBTYPE_MAXDB, DBTYPE_MINDB};
    final static Vector DBTYPE_CAPTIONS = new Vector(Arrays.asList(dbtype_captions));
    final static Vector DBTYPE_VALUES = new Vector(Arrays.asList(dbtype_values));

}
