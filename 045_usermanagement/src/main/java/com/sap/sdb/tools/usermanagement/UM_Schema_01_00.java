/*
 * Builds, seeds and removes the SYSUM user-management schema (version major 1, minor 0, build 10)
 * by sending fixed SQL strings over a JDBC connection. Every method hands its statements, one at a
 * time and in a fixed order, to executeStatement, which creates, runs and closes a
 * CallableStatement per string and lets any SQLException reach the caller. A fresh schema needs
 * createTables before initializeSchema, because the seed rows fill those tables, the ACE cross
 * join reads ObjectType and BasicPermission, and the Objects foreign key needs object types 1 and
 * 2. dropTables and dropSequences ignore only the listed error codes, so they can run on a schema
 * that is partly or wholly absent. Only the object-type inserts use UPDATE DUPLICATES, so
 * initializeObjectTypes can be replayed on a filled schema while the rest of initializeSchema
 * cannot; no method commits or rolls back.
 */
package com.sap.sdb.tools.usermanagement;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Holds only static members and no mutable state, so every method works on the Connection it is
 * given and keeps nothing between calls. Package-private access limits callers to this package.
 * Every statement names its table inside the SYSUM schema explicitly, so the connection's current
 * schema does not change which tables are touched.
 */
class UM_Schema_01_00 {

    /**
     * The three version parts are compile-time constants, so any class that reads them gets the
     * values copied in when it is compiled, and INSERT_VERSION concatenates them into its SQL
     * text. Changing one means recompiling every class that uses it; the stored Version row only
     * changes when initializeObjectTypes runs again.
     */
    public final static int SCHEMA_VERSION_MAJOR = 1;

    /**
     * Written, with the major and build values, into the major, minor and build columns of the
     * single Version row.
     */
    public final static int SCHEMA_VERSION_MINOR = 0;

    /**
     * Stored in the build column and also passed, with the two parts above, to
     * UM_DBManagement.formatVersion to make the text of the version comment.
     */
    public final static int SCHEMA_VERSION_BUILD = 10;

    // Version management
    private final static String DDL_DROP_TABLE_VERSION = "DROP TABLE SYSUM.Version";
    /**
     * Each DROP TABLE constant is run only by dropTables, inside its own try block, so an ignored
     * failure on one table still lets the next drop run.
     */
    private final static String DDL_DROP_TABLE_LOGGING = "DROP TABLE SYSUM.Logging";

    // Hierarchy management
    private final static String DDL_DROP_TABLE_OBJECT_TYPE = "DROP TABLE SYSUM.ObjectType";
    /**
     * OBJECTS is written in upper case here, objects in the CREATE and Objects in the ALTER; all
     * three name one table because unquoted identifiers are folded to upper case.
     */
    private final static String DDL_DROP_TABLE_OBJECTS = "DROP TABLE SYSUM.OBJECTS";

    // Security Management
    private final static String DDL_DROP_TABLE_BASIC_PERMISSION = "DROP TABLE SYSUM.BasicPermission";
    /**
     * ACE rows are created in bulk by insertDefaultACEs, one per ObjectType and BasicPermission
     * pair, so dropping this table removes all of them at once.
     */
    private final static String DDL_DROP_TABLE_ACE = "DROP TABLE SYSUM.ACE";
    /**
     * OT_ACE_REL is created and dropped in this class, but nothing here writes rows to it.
     */
    private final static String DDL_DROP_TABLE_OT_ACE_REL = "DROP TABLE SYSUM.OT_ACE_REL";
    /**
     * ACL and Principal hold per-object access entries; like OT_ACE_REL they are still empty after
     * initializeSchema, which seeds only the other security tables.
     */
    private final static String DDL_DROP_TABLE_ACL = "DROP TABLE SYSUM.ACL";
    private final static String DDL_DROP_TABLE_PRINCIPAL = "DROP TABLE SYSUM.Principal";
    /**
     * Role and Permission both receive seed rows from initializeSchema; Role_Permission_Rel ties
     * them together through the ids used in insertRoles.
     */
    private final static String DDL_DROP_TABLE_ROLE = "DROP TABLE SYSUM.Role";
    private final static String DDL_DROP_TABLE_PERMISSION = "DROP TABLE SYSUM.Permission";
    /**
     * After initializeSchema this table holds the permission grant made by the last statement of
     * insertInitialObjects.
     */
    private final static String DDL_DROP_TABLE_USER_PERMISSION_REL = "DROP TABLE SYSUM.User_Permission_Rel";
    /**
     * User_Role_Rel and the three Usergroup relation tables are created empty and nothing in this
     * class fills them.
     */
    private final static String DDL_DROP_TABLE_USER_ROLE_REL = "DROP TABLE SYSUM.User_Role_Rel";
    private final static String DDL_DROP_TABLE_ROLE_PERMISSION_REL = "DROP TABLE SYSUM.Role_Permission_Rel";
    private final static String DDL_DROP_TABLE_USERGROUP_USER_REL = "DROP TABLE SYSUM.Usergroup_User_Rel";
    private final static String DDL_DROP_TABLE_USERGROUP_ROLE_REL = "DROP TABLE SYSUM.Usergroup_Role_Rel";
    private final static String DDL_DROP_TABLE_USERGROUP_PERMISSION_REL = "DROP TABLE SYSUM.Usergroup_Permission_Rel";

    // UM Management
    private final static String DDL_CREATE_TABLE_VERSION = "CREATE TABLE SYSUM.Version (adminMode boolean default false, "
            + "major int, minor int, build int, comment CHAR(512))";

    /**
     * DELETE without a WHERE clause removes every row, so followed by INSERT_VERSION it leaves
     * Version with exactly one row. The keyword FROM is left out, which this SQL dialect accepts.
     */
    private final static String DELETE_VERSION = "DELETE SYSUM.Version";

    /**
     * Built once, during class initialisation, from the three version constants as numeric
     * literals and the text from UM_DBManagement.formatVersion inside single quotes. adminMode is
     * not listed, so the row takes its default false. The formatVersion result must contain no
     * single quote of its own and must fit, together with the prefix, in the CHAR(512) comment
     * column.
     */
    private final static String INSERT_VERSION = "INSERT INTO SYSUM.Version(Major, Minor, Build, Comment) VALUES ("
            + UM_Schema_01_00.SCHEMA_VERSION_MAJOR + ", " + UM_Schema_01_00.SCHEMA_VERSION_MINOR + ", "
            + UM_Schema_01_00.SCHEMA_VERSION_BUILD + ", 'UM schema version "
            + UM_DBManagement.formatVersion(UM_Schema_01_00.SCHEMA_VERSION_MAJOR,
                    UM_Schema_01_00.SCHEMA_VERSION_MINOR, UM_Schema_01_00.SCHEMA_VERSION_BUILD) + "')";

    /**
     * Columns with defaults are filled by the database when an insert leaves them out: errorDate
     * with the timestamp at insert time, errorTrans with the transaction value, errorType with
     * 'Unknown'. errorSession holds up to 10 digits and errorCode up to 5. This class creates and
     * drops the table but writes no rows to it.
     */
    private final static String DDL_CREATE_TABLE_LOGGING = "CREATE TABLE SYSUM.Logging ( " +
            "\terrorDate    timestamp default timestamp," +
            "\terrorSession fixed(10)," +
            "\terrorTrans   char(6) byte default transaction," +
            "\terrorType    char(32) default 'Unknown'," +
            "\terrorCode\t fixed(5)," +
            "\terrorMessage char(256))";

    // security management
    // create ObjectType
    private final static String DDL_CREATE_TABLE_OBJECT_TYPE = "CREATE TABLE SYSUM.ObjectType ("
            + "\tid           char(24) byte not null," + "\tname         char(64),"
            + "\tdescription  char(256) default ''," + "\ttoBeDeleted  char(24) byte default null,"
            + "\tprimary key (\"NAME\")," + "\tconstraint x_um_objectTypeId unique (id))";

    // create Objects
    private final static String DDL_CREATE_TABLE_OBJECTS = "CREATE TABLE SYSUM.objects ("
            + "\t\t  ownerId        char(24)  byte,"
            + "\t\t  typeId         char(24)  byte not null,"
            + "\t\t  val            char(256) not null,"
            + "\t\t  id             char(24)  byte," + "\t\t  pId            char(24)  byte,"
            + "\t\t  isLink         boolean default false,"
            + "\t\t  integrityType fixed(1)  default 0,"
            + "\t\t  primary key (\"PID\", \"ID\", \"VAL\")" + "\t\t)";

    // create foreign key in objects table (reference to ObjectType table)
    private final static String DDL_ALTER_TABLE_OBJECT_FOREIGN_KEY = "ALTER TABLE SYSUM.Objects FOREIGN KEY Object_ObjectType (TypeId) REFERENCES SYSUM.ObjectType (ID) ON DELETE CASCADE";

    // create BasicPermission
    private final static String DDL_CREATE_TABLE_BASIC_PERMISSION = "CREATE TABLE SYSUM.BasicPermission ("
            + "\t\t  id           \t   char(24) byte," + "\t\t  name             char(64),"
            + "\t\t  description      char(256) default ''," + "\t\t  primary key (id),"
            + "\t\t  constraint x_um_aceName unique (name)" + "\t\t)";

    // create ACE
    private final static String DDL_CREATE_TABLE_ACE = "CREATE TABLE SYSUM.ACE ("
            + "\t\t  id    \t\t\tchar(24) byte," + "\t\t  objectTypeId     \tchar(24) byte,"
            + "\t\t  permissionId     \tchar(24) byte," + "\t\t  primary key (objectTypeId, permissionId)"
            + "\t\t)";

    // ObjectType 2 ACE 0:n Relation
    private final static String DDL_CREATE_TABLE_OT_ACE_REL = "CREATE TABLE SYSUM.OT_ACE_REL ("
            + "\t\t  objectTypeId    char(24) byte," + "\t\t  aceId           char(24) byte,"
            + "\t\t  primary key (objectTypeId, aceId)" + "\t\t)";

    // create ACL
    private final static String DDL_CREATE_TABLE_ACL = "CREATE TABLE SYSUM.ACL ("
            + "\t\t  aclId           char(24) byte," + "\t\t  aceId           char(24) byte,"
            + "\t\t  permType        fixed(1)," + "\t\t  withGrantOption  fixed(1),"
            + "\t\t  primary key (aclId, aceId, permType)" + "\t\t)";

    // create Principal
    private final static String DDL_CREATE_TABLE_PRINCIPAL = "CREATE TABLE SYSUM.Principal ("
            + "\t\t  objectId        char(24) byte," + "\t\t  principalId     char(24) byte,"
            + "\t\t  aclId           char(24) byte," + "\t\t  primary key (objectId, principalId, aclId)"
            + "\t\t)";

    // create Role
    private final static String DDL_CREATE_TABLE_ROLE = "create table SYSUM.Role("
            + "\t\t  roleId         char(24) byte," + "\t\t  name           char(64),"
            + "\t\t  description    char(256) default ''," + "\t\t  primary key (roleId),"
            + "\t\t  constraint x_um_role_name unique (name)" + "\t\t)";

    // create Permission
    private final static String DDL_CREATE_TABLE_PERMISSION = "CREATE TABLE SYSUM.Permission ("
            + "\t\t  permissionId     char(24) byte," + "\t\t  name             char(64),"
            + "\t\t  description      char(256) default ''," + "\t\t  primary key (permissionId),"
            + "\t\t  constraint x_um_permission_name unique (name)" + "\t\t)";

    // create User_Permission_Rel
    private final static String DDL_CREATE_TABLE_USER_PERMISSION_REL = "CREATE TABLE SYSUM.User_Permission_Rel ("
            + "\t\t  userId        char(24) byte," + "\t\t  permissionId  char(24) byte,"
            + "\t\t  primary key (userId, permissionId)" + "\t\t)";

    // create User_Role_Rel
    private final static String DDL_CREATE_TABLE_USER_ROLE_REL = "CREATE TABLE SYSUM.User_Role_Rel ("
            + "\t\t  userId        char(24) byte," + "\t\t  roleId        char(24) byte,"
            + "\t\t  primary key (userId, roleId)" + "\t\t)";

    // create Role_Permission_Rel
    private final static String DDL_CREATE_TABLE_ROLE_PERMISSION_REL = "CREATE TABLE SYSUM.Role_Permission_Rel ("
            + "\t\t  roleId           char(24) byte," + "\t\t  permissionId    char(24) byte,"
            + "\t\t  primary key (roleId, permissionId)" + "\t\t)";

    // UsergroupId_User relation
    private final static String DDL_CREATE_TABLE_USERGROUP_USER_REL = "CREATE TABLE SYSUM.Usergroup_User_Rel ("
            + "\t\t  usergroupId   char(24) byte," + "\t\t  userId        char(24) byte,"
            + "\t\t  primary key (usergroupId, userId)" + "\t\t)";

    // UsergroupId_Role relation
    private final static String DDL_CREATE_TABLE_USERGROUP_ROLE_REL = "CREATE TABLE SYSUM.Usergroup_Role_Rel ("
            + "\t\t  usergroupId   char(24) byte," + "\t\t  roleId        char(24) byte,"
            + "\t\t  primary key (usergroupId, roleId))";

    // UsergroupId_Permission relation
    private final static String DDL_CREATE_TABLE_USERGROUP_PERMISSION_REL = "CREATE TABLE SYSUM.Usergroup_Permission_Rel ("
            + "\t\t  usergroupId   char(24) byte," + "\t\t  permissionId        char(24) byte,"
            + "\t\t  primary key (usergroupId, permissionId))";

    /**
     * Run by dropSequences; createSequences builds the sequence again from the matching CREATE
     * statement below.
     */
    private final static String DDL_DROP_SEQ_DELETE_OBJECT = "DROP SEQUENCE SYSUM.DeleteObject";
    /**
     * Dropped after DeleteObject in its own try block, so it is attempted even when the first drop
     * hit an ignored error.
     */
    private final static String DDL_DROP_SEQ_CONNECTION_KEY = "DROP SEQUENCE SYSUM.ConnectionKey";

    /**
     * Creates a sequence that counts up by 1 from the database's default start. The statement has
     * no guard for an existing sequence, so createSequences fails if it is still present;
     * dropSequences clears it first.
     */
    private final static String DDL_CREATE_SEQ_DELETE_OBJECT = "CREATE SEQUENCE SYSUM.DeleteObject INCREMENT BY 1";
    /**
     * Same form as DeleteObject; the two sequences are separate objects, so drawing a value from
     * one does not advance the other.
     */
    private final static String DDL_CREATE_SEQ_CONNECTION_KEY = "CREATE SEQUENCE SYSUM.ConnectionKey INCREMENT BY 1";

    /**
     * Each row must keep a name and an id that no other row in either array uses. ObjectType has
     * name as its primary key and a unique constraint on id. UPDATE DUPLICATES makes a row whose
     * key already exists overwrite it instead of failing, so this array can be replayed on a
     * filled table. A new name that reuses an existing id still fails on the id constraint. Each
     * id literal has 48 hex digits, the 24 bytes of the char(24) byte column. The rows with ids
     * ending 01 (UM_ROOT) and 02 (UM_USER) are referenced by typeId in insertInitialObjects, so
     * those ids must not change. As listed, this array holds 50 types.
     */
    private final static String[] insertObjectTypesUM = {
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000001', name='"
                    + "UM_ROOT" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000002', name='"
                    + "UM_USER" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000003', name='"
                    + "UM_LANDSCAPE" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000004', name='"
                    + "UM_LANDSCAPE_MY" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000005', name='"
                    + "UM_SERVER" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000006', name='"
                    + "UM_DATABASE" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000007', name='"
                    + "UM_PERMISSION" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000008', name='"
                    + "UM_ROLE" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000009', name='"
                    + "UM_REPOSITORY" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000000A', name='"
                    + "UM_REPOSITORY_LOCATION_DB" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000000B', name='"
                    + "UM_REPOSITORY_LOCATION_HTTP" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000000C', name='"
                    + "UM_REPOSITORY_MY" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000000D', name='"
                    + "UM_REPOSITORY_LOCATION_DB_SCHEMA"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000000E', name='"
                    + "UM_REPOSITORY_LOCATION_HTTP_URL" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000000F', name='"
                    + "UM_REPOSITORY_LOCATION_OWN" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000010', name='"
                    + "UM_REPOSITORY_LOCATION_SHARED_DB"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000011', name='"
                    + "UM_REPOSITORY_LOCATION_SHARED_HTTP"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000012', name='"
                    + "UM_CONNECTION_KEY" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000013', name='"
                    + "UM_CONNECTION_KEY_DESCRIPTION"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000014', name='"
                    + "UM_CONNECTION_PARAMETER_NAME" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000015', name='"
                    + "UM_CONNECTION_PARAMETER_PASSWORD" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000016', name='"
                    + "UM_CONNECTION_PARAMETER_DESCRIPTION" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000017', name='"
                    + "UM_NODE_NAME" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000018', name='"
                    + "UM_CONNECTION_KEY_TYPE"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000019', name='"
                    + "UM_DQE" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000001A', name='"
                    + "UM_DQE_SERVER" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000001B', name='"
                    + "UM_DQE_DATABASE" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000001C', name='"
                    + "UM_DQE_DRIVER" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000001D', name='"
                    + "UM_DQE_USER_NAME" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000001E', name='"
                    + "UM_DQE_USER_PASSWORD" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000001F', name='"
                    + "UM_DQE_URL" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000020', name='"
                    + "UM_USERGROUP" + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000021', name='"
                    + "UM_DATABASE_MINDB"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000022', name='"
                    + "UM_DATABASE_MAXDB"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000023', name='"
                    + "UM_DATABASE_OTHER"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000024', name='"
                    + "UM_MINDB_DATABASE_FOLDER"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000025', name='"
                    + "UM_MINDB_IS_DQE"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000026', name='"
                    + "UM_MINDB_LINKED_CATALOG"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000027', name='"
                    + "UM_MINDB_USE_LINKED_CATALOG"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000028', name='"
                    + "UM_MINDB_LINKED_CATALOG_USER"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000029', name='"
                    + "UM_MINDB_LINKED_CATALOG_PASSWORD"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000002A', name='"
                    + "UM_MINDB_LINKED_CATALOG_DRIVER"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000002B', name='"
                    + "UM_MINDB_LINKED_CATALOG_URL"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000002C', name='"
                    + "UM_MINDB_PORT"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000002D', name='"
                    + "UM_CONNECTION_KEY_TEST"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000002E', name='"
                    + "UM_PERMISSIONS"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000002F', name='"
                    + "UM_ROLES"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000030', name='"
                    + "UM_CONNECTION_KEY_REPLACE_WITH_DATABASE_NAME"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000031', name='"
                    + "UM_CONNECTION_PARAMETER_SAP_NI_KEY"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000000032', name='"
                    + "UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING"
                    + "', description='MaxDB Tools - UM Plugin' UPDATE DUPLICATES" };

    /**
     * The same rules as insertObjectTypesUM apply: names and ids must stay unique across both
     * arrays. These ids lie in a range above the ones in insertObjectTypesUM. As listed, this
     * array holds 109 types. Together with the 50 above, a fresh table gets 159 ObjectType rows.
     */
    private final static String[] insertObjectTypesUserDefined = {
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001001', name='"
                    + "rep_connected_local" + "', description='Belongs to repository' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001002', name='"
                    + "rep_connected_reps" + "', description='Belongs to repository' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001003', name='"
                    + "MSGSERVERS" + "', description='Message Servers' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001004', name='"
                    + "folder" + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001005', name='"
                    + "property" + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001006', name='"
                    + "value" + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001007', name='"
                    + "valuelist" + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000100A', name='"
                    + "authorization"
                    + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000100B', name='"
                    + "username" + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000100C', name='"
                    + "password" + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000100E', name='"
                    + "CATALOG_TABLE"
                    + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000100F', name='"
                    + "CATALOG_VIEW"
                    + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001010', name='"
                    + "CATALOG_SYNONYM"
                    + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001011', name='"
                    + "CATALOG_SYSTEM"
                    + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001013', name='"
                    + "connected"
                    + "', description='MaxDB Tools' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001014', name='"
                    + "preferences"
                    + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001015', name='"
                    + "ONEMSGSERVER"
                    + "', description='MsgServer in MsgServerView' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001016', name='"
                    + "SYNCMAN_TAG_MSG_SERVER_HOST"
                    + "', description='MsgServer Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001018', name='"
                    + "SYNCMAN_TAG_MSG_SERVER_PASSWORD"
                    + "', description='MsgServer Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001019', name='"
                    + "SYNCMAN_TAG_MSG_SERVER_USESSL"
                    + "', description='MsgServer Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000101A', name='"
                    + "SQLSTUDIO_UPPERCASE"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000101B', name='"
                    + "SQLSTUDIO_CATALOGSTATE"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000101C', name='"
                    + "SQLSTUDIO_NEW_ITEM_COLOR"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000101D', name='"
                    + "SQLSTUDIO_RESULT_READONLY"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000101E', name='"
                    + "SQLSTUDIO_REP_OF_NULL_VALUE"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000101F', name='"
                    + "SQLSTUDIO_LIMIT_FOR_LONG_COLUMNS"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001020', name='"
                    + "SQLSTUDIO_LIMIT_FOR_ZOOM"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001021', name='"
                    + "SQLSTUDIO_REPLACE_NON_CHARS"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001022', name='"
                    + "SQLSTUDIO_SEPARATOR"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001023', name='"
                    + "SQLSTUDIO_COPY_WITH_HEADER"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001024', name='"
                    + "SQLSTUDIO_APPEND_DATA_TO_FILE"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001025', name='"
                    + "SQLSTUDIO_CHAR_BYTE_AS_HEX"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001026', name='"
                    + "SQLSTUDIO_CONFIRM_SAVING"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001027', name='"
                    + "SQLSTUDIO_AUTO_COMMIT_MODE"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001028', name='"
                    + "SQLSTUDIO_SQL_MODE"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001029', name='"
                    + "SQLSTUDIO_ISOLATION_LEVEL"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000102A', name='"
                    + "LOADER_DUPLICATES"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000102B', name='"
                    + "LOADER_SEPARATOR"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000102C', name='"
                    + "SQLSTUDIO_DEFAULT_TABLE_ACTION"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000102D', name='"
                    + "SYNCMAN_SECURITY_PROVIDER"
                    + "', description='SyncMan Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000102E', name='"
                    + "CATALOGS"
                    + "', description='Catalogs of Database' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000102F', name='"
                    + "SQLSTUDIO"
                    + "', description='SQL Studio Preferences' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001030', name='"
                    + "SYNCMAN"
                    + "', description='SyncMan Preferences' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001031', name='"
                    + "LOADER"
                    + "', description='Loader Preferences' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001032', name='"
                    + "LOADER_DELIMITER"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001033', name='"
                    + "LOADER_AUTOCOMMIT_MODE"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001034', name='"
                    + "LOADER_SQLMODE"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001035', name='"
                    + "LOADER_ISOLATION_LEVEL"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001036', name='"
                    + "LOADER_PACKAGE_DIRECTORY"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001037', name='"
                    + "LOADER_NULL_REPRESENTATION"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001038', name='"
                    + "LOADER_BOOLEAN_TRUE"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001039', name='"
                    + "LOADER_BOOLEAN_FALSE"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000103A', name='"
                    + "LOADER_DATE_FORMAT"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000103B', name='"
                    + "LOADER_TIME_FORMAT"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000103C', name='"
                    + "LOADER_TIMESTAMP_FORMAT"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000103D', name='"
                    + "LOADER_DECIMAL_SEPARATOR"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000103E', name='"
                    + "LOADER_THOUSAND_SEPARATOR"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000103F', name='"
                    + "LOADER_DATA_FILE_FORMAT"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001040', name='"
                    + "LOADER_LOB_STORAGE"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001041', name='"
                    + "LOADER_MAXIMUM_ERROR_COUNT"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001042', name='"
                    + "REP_BASIC_AUTH_USER"
                    + "', description='Repository Property - User for Basic Authentication' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001043', name='"
                    + "REP_BASIC_AUTH_PWD"
                    + "', description='Repository Property - Password for Basic Authentication User' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001044', name='"
                    + "REP_LOCAL_FOLDER"
                    + "', description='Repository Property - Contains the mounted local folders of a user along with there aliases' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001045', name='"
                    + "REPORT"
                    + "', description='Report Preferences' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001046', name='"
                    + "REPORT_FORMAT"
                    + "', description='Report Format' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001047', name='"
                    + "REPORT_PATH" + "', description='Report Path' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001048', name='"
                    + "REPORT_DATA_FONT" + "', description='Report Data Font' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001049', name='"
                    + "REPORT_HEADER_FONT" + "', description='Report Header Font' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000104A', name='"
                    + "SQLSTUDIO_COPY_ONLY_CELL"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000104B', name='"
                    + "SQLSTUDIO_DETERMINE_LAST_ROW"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001050', name='"
                    + "REPORT_DELETE_OUTPUT"
                    + "', description='Delete Report Output' UPDATE DUPLICATES",
            // Catalog Folder Filter
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001051', name='"
                    + "CATALOG_FILTER_Domains"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001052', name='"
                    + "CATALOG_FILTER_Functions"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001053', name='"
                    + "CATALOG_FILTER_Indexes"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001054', name='"
                    + "CATALOG_FILTER_Procedures"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001055', name='"
                    + "CATALOG_FILTER_PublicSynonyms"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001056', name='"
                    + "CATALOG_FILTER_Sequences"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001057', name='"
                    + "CATALOG_FILTER_Tables"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001058', name='"
                    + "CATALOG_FILTER_Triggers"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001059', name='"
                    + "CATALOG_FILTER_SysDDTables"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",

            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000105A', name='"
                    + "SYNCMAN_TAG_JMS_SERVER_PORT"
                    + "', description='MsgServer Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000105B', name='"
                    + "SYNCMAN_TAG_JNDI_SERVER_PORT"
                    + "', description='MsgServer Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000105C', name='"
                    + "SYNCMAN_TAG_JNDI_SERVER_HOST"
                    + "', description='MsgServer Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000105D', name='"
                    + "SYNCMAN_TAG_MSG_SERVER_ADMIN_PORT"
                    + "', description='MsgServer Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000105E', name='"
                    + "SQLSTUDIO_CLEAR_LOG"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000105F', name='"
                    + "SYNCMAN_J2EE_FILE"
                    + "', description='SyncMan Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001060', name='"
                    + "SYNCMAN_SECURITY_PROVIDER_FILE"
                    + "', description='SyncMan Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001061', name='"
                    + "LOADER_LOG_LEVEL"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001062', name='"
                    + "SQLSTUDIO_STOP_ON_ERROR"
                    + "', description='SQL Studio Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001063', name='"
                    + "LOADER_LOADER_HOME_DIRECTORY"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001064', name='"
                    + "LOGVIEW_SHOW_LINE_NUMBER"
                    + "', description='LogViewer Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001065', name='"
                    + "LOGVIEW_SEARCH_CASE_SENSITIVE"
                    + "', description='LogViewer Property' UPDATE DUPLICATES",

            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001066', name='"
                    + "CATALOG_LOAD_COMPLETE"
                    + "', description='MaxDB Tools - Catalog Items are Retrieved Completely' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001067', name='"
                    + "CATALOG"
                    + "', description='Catalog Preferences' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001068', name='"
                    + "CATALOG_SHOW_ONLY_OWN"
                    + "', description='MaxDB Tools - Core Plugin' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001069', name='"
                    + "CATALOG_FILTER_Schemas"
                    + "', description='MaxDB Tools - Catalog Folder Filter' UPDATE DUPLICATES",

            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001070', name='"
                    + "CATALOG_SORTED_BY_SCHEMAS"
                    + "', description='MaxDB Tools - Catalog is sorted by schemas' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001071', name='"
                    + "LOADER_LOADER_FILES_DIRECTORY"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001072', name='"
                    + "LOADER_USE_LOADER_PACKAGES"
                    + "', description='Loader Property' UPDATE DUPLICATES",
            //SQL PA
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001073', name='"
                    + "SQL_PA_PROPERTIES"
                    + "', description='SQL Performance Analysis Properties' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001074', name='"
                    + "SQL_PA_RESULT_COL_ORDER"
                    + "', description='SQL PA Result Column Order' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001075', name='"
                    + "SQL_PA_RESULT_SORT_COL"
                    + "', description='SQL PA Result Sort Column' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001076', name='"
                    + "SQL_PA_RESULT_SORT_ORDER"
                    + "', description='SQL PA Result Column Sort Order' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001077', name='"
                    + "SQL_PA_RESULT_COL_VISIBILITY"
                    + "', description='SQL PA Result Column Visibility' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001078', name='"
                    + "SQL_PA_DETAIL_COL_ORDER"
                    + "', description='SQL PA Detail Column Order' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'000000000000000000000000000000000000000000001079', name='"
                    + "SQL_PA_DETAIL_SORT_COL"
                    + "', description='SQL PA Detail Sort Column' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000107A', name='"
                    + "SQL_PA_DETAIL_SORT_ORDER"
                    + "', description='SQL PA Detail Column Sort Order' UPDATE DUPLICATES",
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000107B', name='"
                    + "SQL_PA_DETAIL_COL_VISIBILITY"
                    + "', description='SQL PA Detail Column Visibility' UPDATE DUPLICATES",
            // Loaders
            "INSERT INTO SYSUM.ObjectType set id=x'00000000000000000000000000000000000000000000107C', name='"
                    + "LOADER_LOCAL_UMOBJECT"
                    + "', description='Collects all Loader relevant objects on a certain machine' UPDATE DUPLICATES" };

    /**
     * Plain INSERTs without UPDATE DUPLICATES: permissionId is the primary key and name is unique,
     * so on a filled Permission table the first row fails and the later rows are never sent.
     * Permission 1, 'UM Management', is the one granted by insertRoles and insertInitialObjects,
     * so its id must stay as it is.
     */
    private final static String[] insertPermissions = {
            "insert into SYSUM.permission (permissionId, name) values (x'000000000000000000000000000000000000000000000001', '"
                    + "UM Management" + "')",
            "insert into SYSUM.permission (permissionId, name) values (x'000000000000000000000000000000000000000000000002', '"
                    + "Replication" + "')",
            "insert into SYSUM.permission (permissionId, name) values (x'000000000000000000000000000000000000000000000003', '"
                    + "Repository" + "')",
            "insert into SYSUM.permission (permissionId, name) values (x'000000000000000000000000000000000000000000000004', '"
                    + "MinDB" + "')" };

    /**
     * The first statement adds role 1, 'UM Manager'; the second links it to permission 1 from
     * insertPermissions. No foreign key is declared between Role, Permission and
     * Role_Permission_Rel, so the database does not check these ids; keeping them equal to the
     * rows above is up to this code.
     */
    private final static String[] insertRoles = {
            "insert into SYSUM.role (roleId, name) values (x'000000000000000000000000000000000000000000000001', '"
                    + "UM Manager" + "')",
            "insert into SYSUM.role_permission_rel (roleId, permissionId) values (x'000000000000000000000000000000000000000000000001', x'000000000000000000000000000000000000000000000001')" };

    /**
     * Four basic permissions with ids 1 to 4. insertDefaultACEs multiplies this table with
     * ObjectType, so each row added here adds one ACE per object type. name is unique, so a second
     * run fails on the first duplicate.
     */
    private final static String[] insertBasicPermissions = {
            "insert into SYSUM.BasicPermission (id, name) values (x'000000000000000000000000000000000000000000000001', 'read')",
            "insert into SYSUM.BasicPermission (id, name) values (x'000000000000000000000000000000000000000000000002', 'add')",
            "insert into SYSUM.BasicPermission (id, name) values (x'000000000000000000000000000000000000000000000003', 'delete')",
            "insert into SYSUM.BasicPermission (id, name) values (x'000000000000000000000000000000000000000000000004', 'update')" };

    /**
     * One INSERT ... SELECT over the cross product of ObjectType and BasicPermission, with
     * guidGen() supplying each new row's id. On a fresh schema 159 object types times 4 basic
     * permissions give 636 ACE rows. ACE's primary key is (objectTypeId, permissionId), so running
     * it again on a filled table fails on the first pair that already exists. It reads the types
     * present when it runs; types inserted later get no ACE from it.
     */
    private final static String[] insertDefaultACEs = { "insert into SYSUM.ace(id, objectTypeId, permissionId) "
            + "select guidGen(), T1.id, T2.id " + "from SYSUM.ObjectType T1, SYSUM.BasicPermission T2" };

    /**
     * The three statements must run in this order. The root row uses typeId 1 (UM_ROOT); the user
     * row uses typeId 2 (UM_USER), id 1, and a pId equal to the root's id, which makes it a child
     * of the root. USER is not quoted, so val gets the connection's SQL user name rather than the
     * word USER. The grant then selects every Objects row of typeId 2; on a fresh schema that is
     * only the user row just inserted, so User_Permission_Rel gets one row, userId 1 with
     * permissionId 1.
     */
    private final static String[] insertInitialObjects = {
            // insert root object:
            "insert into SYSUM.Objects (ownerId, typeId, val, id, pId) "
                    + "values (x'000000000000000000000000000000000000000000000000', x'000000000000000000000000000000000000000000000001', "
                    + "'ROOT',         " + "x'000000000000000000000000000000000000000000000000',  "
                    + "x'000000000000000000000000000000000000000000000000')",
            // insert object for the current user:
            "insert into SYSUM.Objects (ownerId, typeId, val, id, pId) "
                    + "values (x'000000000000000000000000000000000000000000000000', x'000000000000000000000000000000000000000000000002', "
                    + "USER,         " + "x'000000000000000000000000000000000000000000000001', "
                    + "x'000000000000000000000000000000000000000000000000')",
            // all users get the UM Management permission:
            "insert into SYSUM.User_Permission_Rel (userId, permissionId) " + "select id, "
                    + "x'000000000000000000000000000000000000000000000001' " + "from SYSUM.Objects where typeId = "
                    + "x'000000000000000000000000000000000000000000000002'" };

    /**
     * Upserts every object type from both arrays, the UM types first, then replaces the Version
     * row. Because each type insert ends in UPDATE DUPLICATES, existing rows are overwritten
     * instead of rejected, so this can run on a table that already holds them. It is called by
     * initializeSchema and, being package-private, can also be called by other classes in the
     * package without the rest of the seeding.
     */
    static void initializeObjectTypes(Connection con) throws SQLException {
        // One index serves both loops; each for header resets it to 0.
        int idx;

        // Runs the UM types in array order; an SQLException on any row ends the method, so later
        // rows, the user-defined types and the version step are not run.
        for (idx = 0; idx < UM_Schema_01_00.insertObjectTypesUM.length; idx++) {
            executeStatement(con, UM_Schema_01_00.insertObjectTypesUM[idx]);
        }

        // The user-defined types use ids from a separate range, so the two loops do not clash on
        // the unique id constraint as long as each array keeps its ids distinct from the other.
        for (idx = 0; idx < UM_Schema_01_00.insertObjectTypesUserDefined.length; idx++) {
            executeStatement(con, UM_Schema_01_00.insertObjectTypesUserDefined[idx]);
        }

        // Reached only after every type insert succeeded, so an exception above leaves the Version
        // table untouched by this call.
        executeStatement(con, UM_Schema_01_00.DELETE_VERSION);

        // Inserts the one Version row with major 1, minor 0 and build 10 and the formatted comment
        // text.
        executeStatement(con, UM_Schema_01_00.INSERT_VERSION);
    }

    /**
     * Seeds a schema built by createTables: object types and version, then permissions, roles,
     * basic permissions, ACEs and the initial objects. The order is required, since the ACE cross
     * join reads ObjectType and BasicPermission and the Objects foreign key needs types 1 and 2
     * before the root and user rows. On a second call the type and version step succeeds again,
     * and the first permission insert then throws on its duplicate key, so nothing after it runs.
     */
    static void initializeSchema(Connection con) throws SQLException {
        int idx;

        // Must come first, because the ACE select and the Objects foreign key both depend on the
        // ObjectType rows it writes.
        initializeObjectTypes(con);

        // Adds the four named permissions; permission 1 must exist by value for the grants made
        // further down.
        for (idx = 0; idx < UM_Schema_01_00.insertPermissions.length; idx++) {
            executeStatement(con, UM_Schema_01_00.insertPermissions[idx]);
        }
        // Adds the UM Manager role and its link row to permission 1, in the array's order.
        for (idx = 0; idx < UM_Schema_01_00.insertRoles.length; idx++) {
            executeStatement(con, UM_Schema_01_00.insertRoles[idx]);
        }
        // BasicPermission has to be filled before the ACE step, since that step takes its rows
        // from this table; a missing row here means one ACE fewer per object type.
        for (idx = 0; idx < UM_Schema_01_00.insertBasicPermissions.length; idx++) {
            executeStatement(con, UM_Schema_01_00.insertBasicPermissions[idx]);
        }
        // The array holds one statement, so this loop runs once and creates an ACE for each object
        // type and basic permission pair present at this point.
        for (idx = 0; idx < UM_Schema_01_00.insertDefaultACEs.length; idx++) {
            executeStatement(con, UM_Schema_01_00.insertDefaultACEs[idx]);
        }

        // Runs last, so ObjectType ids 1 and 2 already exist for the foreign key on
        // Objects.typeId; the final grant reads the Objects rows inserted earlier in this same
        // loop.
        for (idx = 0; idx < UM_Schema_01_00.insertInitialObjects.length; idx++) {
            executeStatement(con, UM_Schema_01_00.insertInitialObjects[idx]);
        }
    }

    /**
     * Creates both sequences with no error handling, so any failure, including a sequence that
     * still exists, reaches the caller. If the first create throws, the second is not attempted.
     */
    static void createSequences(Connection con) throws SQLException {
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_SEQ_DELETE_OBJECT);
        // Runs only after the DeleteObject sequence was created without error.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_SEQ_CONNECTION_KEY);
    }

    /**
     * Drops both sequences so that a later createSequences does not meet existing ones. Each drop
     * has its own try block, so an ignored error on the first still lets the second run; an error
     * with any other code is rethrown and ends the method.
     */
    static void dropSequences(Connection con) throws SQLException {
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_SEQ_DELETE_OBJECT);
        } catch (SQLException e) {
            // JDBC's getErrorCode returns the database's own code, not the SQLState, and that code
            // alone decides the outcome: -4020 and -4030 are swallowed, every other code is thrown
            // on as the original exception.
            switch (e.getErrorCode()) {
                // An ignored code only breaks out of the switch, so control falls through to the
                // next drop.
                case -4020:
                    break;
                case -4030:
                    break;
                // The caught exception is rethrown unchanged, so its message and code reach the
                // caller, and the ConnectionKey drop below is skipped.
                default:
                    throw e;
            }
        }

        // Attempted regardless of how the first drop ended, as long as that ending was one of the
        // two ignored codes.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_SEQ_CONNECTION_KEY);
        } catch (SQLException e) {
            // Same filter as above; an error here is the last thing the method does, so ignoring
            // it simply returns normally.
            switch (e.getErrorCode()) {
                case -4020:
                    break;
                case -4030:
                    break;
                default:
                    throw e;
            }
        }
    }

    /**
     * Drops the 17 tables that createTables builds, one statement at a time. Every drop sits in
     * its own try block, so on a schema where only some tables exist the missing ones are skipped
     * and the rest are still dropped. Any other SQLException stops the method at that table and
     * leaves every table after it in place.
     */
    static void dropTables(Connection con) throws SQLException {
        // drop all tables; error -4004 (table not found) is ignored

        try {
            // The same try-and-filter block is repeated below for each table; copy it as a whole
            // when adding a table to the schema.
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_VERSION);
        } catch (SQLException e) {
            // Only the database's error code is checked and a single case is listed, so every
            // other failure is rethrown.
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Logging has no constraint linking it to another table in the shown DDL.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_LOGGING);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Once ObjectType is gone, initializeObjectTypes cannot run until createTables has rebuilt
        // it.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_OBJECT_TYPE);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }
        // Objects holds the root and user rows written by initializeSchema as well as every
        // hierarchy row added later; all of them go with the table.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_OBJECTS);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // BasicPermission and ACE are the two tables tied together by the ACE cross join in
        // initializeSchema; both are removed here.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_BASIC_PERMISSION);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // ACE rows refer to object types and basic permissions by id value only, with no declared
        // foreign key.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_ACE);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }
        // OT_ACE_REL is never filled by this class, so dropping it loses only rows written
        // elsewhere.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_OT_ACE_REL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // ACL rows are keyed by aclId, aceId and permType.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_ACL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Principal rows link an object, a principal and an ACL by id value.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_PRINCIPAL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Removes the UM Manager role seeded by insertRoles along with any later roles.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_ROLE);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Removes the four seeded permissions along with any later ones.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_PERMISSION);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Removes the seeded grant of permission 1 to the current user.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_USER_PERMISSION_REL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // User_Role_Rel rows pair a user id with a role id.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_USER_ROLE_REL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Removes the seeded link between role 1 and permission 1.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_ROLE_PERMISSION_REL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // The three Usergroup relation tables are dropped last, each with the same filter.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_USERGROUP_USER_REL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Usergroup_Role_Rel rows pair a usergroup id with a role id.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_USERGROUP_ROLE_REL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }

        // Last drop; if it succeeds or hits the ignored code, the method returns normally.
        try {
            executeStatement(con, UM_Schema_01_00.DDL_DROP_TABLE_USERGROUP_PERMISSION_REL);
        } catch (SQLException e) {
            switch (e.getErrorCode()) {
                case -4004:
                    break;
                default:
                    throw e;
            }
        }
    }

    /**
     * Builds the 17 tables inside the SYSUM schema, which must already exist, in an order that
     * lets the foreign key be added. There is no catch, so the first failing statement, such as a
     * table that already exists, stops the method and leaves the tables created before it in
     * place; running dropTables first gives a clean start.
     */
    static void createTables(Connection con) throws SQLException {
        // Version is created first; initializeObjectTypes writes its single row.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_VERSION);

        // Logging gets no rows from this class.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_LOGGING);

        // ObjectType must exist before Objects gets its foreign key below; its primary key is name
        // and its id carries a unique constraint.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_OBJECT_TYPE);

        // Objects is keyed by (pId, id, val), so two rows with the same parent and id can differ
        // only in val; typeId and val are not null.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_OBJECTS);

        // Adds the only foreign key in the schema, from Objects.typeId to ObjectType.id, once both
        // tables exist. ON DELETE CASCADE means that deleting an object type also deletes every
        // Objects row of that type. The target is id rather than the primary key name, so the
        // reference relies on the unique constraint on ObjectType.id.
        executeStatement(con, UM_Schema_01_00.DDL_ALTER_TABLE_OBJECT_FOREIGN_KEY);

        // BasicPermission must exist before initializeSchema runs its ACE cross join.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_BASIC_PERMISSION);

        // ACE's key on (objectTypeId, permissionId) allows one entry per object type and basic
        // permission pair.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_ACE);

        // OT_ACE_REL's key on (objectTypeId, aceId) prevents duplicate links.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_OT_ACE_REL);

        // ACL's key includes permType, so one ACE can appear in an ACL once per permType value.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_ACL);

        // Principal's key spans all three of its columns.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_PRINCIPAL);

        // Role has a unique name besides its roleId key.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_ROLE);

        // Permission has a unique name besides its permissionId key.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_PERMISSION);

        // The relation tables from here on have composite primary keys over both columns, so each
        // pair can be stored only once.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_USER_PERMISSION_REL);

        // User_Role_Rel pairs a user id with a role id.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_USER_ROLE_REL);

        // Role_Permission_Rel receives the link row from insertRoles.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_ROLE_PERMISSION_REL);

        // Usergroup_User_Rel pairs a usergroup id with a user id.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_USERGROUP_USER_REL);

        // Usergroup_Role_Rel pairs a usergroup id with a role id.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_USERGROUP_ROLE_REL);

        // Last create; if it succeeds, all 17 tables exist and initializeSchema can run.
        executeStatement(con, UM_Schema_01_00.DDL_CREATE_TABLE_USERGROUP_PERMISSION_REL);
    }

    /**
     * Sends one SQL string through a CallableStatement, used here for DDL and DML alike. The
     * boolean from execute, which tells whether a result set came back, is ignored. The finally
     * block closes the statement even when execute throws, and the exception then reaches the
     * caller; if prepareCall itself throws, there is no statement to close. Nothing here commits,
     * so the connection's auto-commit setting or the caller decides that.
     */
    private static void executeStatement(Connection con, String sql) throws SQLException {
        // A new statement is created for every call and none is reused.
        CallableStatement stmt = con.prepareCall(sql);
        try {
            // The SQL strings carry no parameter markers, so nothing is bound before execute.
            stmt.execute();
        } finally {
            // Runs on both success and failure, so no statement stays open after this method
            // returns or throws.
            stmt.close();
        }
    }
}
