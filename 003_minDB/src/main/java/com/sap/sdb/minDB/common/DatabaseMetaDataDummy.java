/*
 * Answers JDBC DatabaseMetaData calls for minDB drivers. Nearly every capability and catalog query
 * throws the exception ErrorMsg.notSupported returns, labelled with the interface method called.
 * Only the driver and JDBC version pairs, read from static constants of AnyDriverImpl, and the
 * result set holdability return values. No field or state is kept, so each method behaves the same
 * on every instance. Interface methods not declared here, such as getTables, getColumns,
 * getPrimaryKeys, getIndexInfo, getConnection and the product name and version getters, remain
 * abstract; a subclass supplies them and may override any stub to give a real answer.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Base for database metadata. Methods with no support throw through ErrorMsg.notSupported; the
 * version numbers and the holdability have fixed answers. Subclasses supply the connection, the
 * product data and the catalog result sets.
 */
public abstract class DatabaseMetaDataDummy implements java.sql.DatabaseMetaData {
    /**
     * Each stub passes the interface name plus its own method name to ErrorMsg.notSupported, so
     * the exception text names the JDBC call that reached this base; a caller asking this before
     * listing procedures gets that exception instead of false.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.allProceduresAreCallable");
    }
    /**
     * Throws rather than answering, so a tool that asks this before reading tables fails at the
     * question and never reaches getTables.
     */
    public boolean allTablesAreSelectable() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.allTablesAreSelectable");
    }
    /**
     * No answer on whether a failed auto-commit closes open result sets; a subclass that knows
     * overrides it.
     */
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.autoCommitFailureClosesAllResultSets");
    }
    /**
     * Together with dataDefinitionIgnoredInTransactions and the two supports...Transactions
     * methods further down, every question about DDL inside a transaction ends in the same kind of
     * exception.
     */
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.dataDefinitionCausesTransactionCommit");
    }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.dataDefinitionIgnoredInTransactions");
    }
    /**
     * The type argument is never read: each result set type gets the same exception, as in
     * insertsAreDetected and updatesAreDetected.
     */
    public boolean deletesAreDetected(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.deletesAreDetected");
    }
    /**
     * Paired with getMaxRowSize below, which throws as well, so neither the row limit nor what it
     * counts is available.
     */
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.doesMaxRowSizeIncludeBlobs");
    }
    /**
     * Like supportsGetGeneratedKeys it throws instead of answering, so callers cannot decide from
     * this base whether to request generated keys.
     */
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.generatedKeyAlwaysReturned");
    }
    /**
     * None of the four pattern arguments is read; null, empty or wildcard patterns all end in the
     * exception rather than in an empty result set.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getAttributes");
    }
    /**
     * scope and nullable are ignored. getVersionColumns throws too, so among the row
     * identification queries only getPrimaryKeys, left abstract here, can answer.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getBestRowIdentifier");
    }
    /**
     * With getCatalogTerm, isCatalogAtStart and all five supportsCatalogsIn methods throwing, no
     * catalog naming rule can be learned from this base.
     */
    public String getCatalogSeparator() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getCatalogSeparator");
    }
    public String getCatalogTerm() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getCatalogTerm");
    }
    /**
     * Throws rather than returning an empty result set of client info properties.
     */
    public ResultSet getClientInfoProperties() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getClientInfoProperties");
    }
    /**
     * Column privileges and table privileges both throw, whatever names or patterns are passed.
     */
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getColumnPrivileges");
    }
    /**
     * Six arguments, none read. With getImportedKeys and getExportedKeys also throwing, foreign
     * key links cannot be listed through this base.
     */
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getCrossReference");
    }
    /**
     * Gives no Connection.TRANSACTION_ constant; supportsTransactionIsolationLevel below throws
     * for every level as well.
     */
    public int getDefaultTransactionIsolation() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getDefaultTransactionIsolation");
    }
    /**
     * Read from a static constant of AnyDriverImpl without any connection or database access;
     * declares no SQLException, matching the interface method.
     */
    public int getDriverMajorVersion() {
        return AnyDriverImpl.MAJOR_VERSION;
    }
    /**
     * Comes from the same class as the major number, so both halves of the driver version are
     * fixed for every subclass that does not override them.
     */
    public int getDriverMinorVersion() {
        return AnyDriverImpl.MINOR_VERSION;
    }
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getExportedKeys");
    }
    /**
     * Throws instead of returning a string of extra identifier characters, empty or not.
     */
    public String getExtraNameCharacters() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getExtraNameCharacters");
    }
    /**
     * Functions and their columns both throw, whatever the patterns.
     */
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getFunctionColumns");
    }
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getFunctions");
    }
    /**
     * Callers that quote identifiers from this answer get the exception, not a quote string or the
     * single space the interface uses for no quoting.
     */
    public String getIdentifierQuoteString() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getIdentifierQuoteString");
    }
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getImportedKeys");
    }
    /**
     * The JDBC version comes from AnyDriverImpl constants like the driver version, but keeps the
     * throws clause the interface declares.
     */
    public int getJDBCMajorVersion() throws SQLException {
        return AnyDriverImpl.MAJOR_JDBC_VERSION;
    }
    /**
     * Minor half of the JDBC version pair, from the same class; both return without touching any
     * connection.
     */
    public int getJDBCMinorVersion() throws SQLException {
        return AnyDriverImpl.MINOR_JDBC_VERSION;
    }
    /**
     * Throws instead of returning 0, the interface's value for no limit or an unknown one, so
     * callers cannot read a missing limit as unlimited.
     */
    public int getMaxBinaryLiteralLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxBinaryLiteralLength");
    }
    /**
     * Every getMax method in this class throws the same way, for name lengths, column counts,
     * connections, statements and row size alike.
     */
    public int getMaxCatalogNameLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxCatalogNameLength");
    }
    public int getMaxCharLiteralLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxCharLiteralLength");
    }
    public int getMaxColumnNameLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxColumnNameLength");
    }
    public int getMaxColumnsInGroupBy() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxColumnsInGroupBy");
    }
    public int getMaxColumnsInIndex() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxColumnsInIndex");
    }
    public int getMaxColumnsInOrderBy() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxColumnsInOrderBy");
    }
    public int getMaxColumnsInSelect() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxColumnsInSelect");
    }
    public int getMaxColumnsInTable() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxColumnsInTable");
    }
    /**
     * No connection limit is reported, so a pool sizing itself from this answer gets the
     * exception.
     */
    public int getMaxConnections() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxConnections");
    }
    public int getMaxCursorNameLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxCursorNameLength");
    }
    public int getMaxIndexLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxIndexLength");
    }
    public int getMaxProcedureNameLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxProcedureNameLength");
    }
    public int getMaxRowSize() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxRowSize");
    }
    public int getMaxSchemaNameLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxSchemaNameLength");
    }
    /**
     * Statement length and statement count limits both throw.
     */
    public int getMaxStatementLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxStatementLength");
    }
    public int getMaxStatements() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxStatements");
    }
    public int getMaxTableNameLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxTableNameLength");
    }
    public int getMaxTablesInSelect() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxTablesInSelect");
    }
    public int getMaxUserNameLength() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getMaxUserNameLength");
    }
    /**
     * getNumericFunctions, getStringFunctions, getSystemFunctions and getTimeDateFunctions all
     * throw, so no list of escape function names can be gathered.
     */
    public String getNumericFunctions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getNumericFunctions");
    }
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getProcedureColumns");
    }
    public String getProcedureTerm() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getProcedureTerm");
    }
    /**
     * Procedures and their columns throw whatever patterns are passed.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getProcedures");
    }
    /**
     * Pseudo columns throw like the other catalog queries that take patterns.
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getPseudoColumns");
    }
    /**
     * The only value answer among the result set questions: always HOLD_CURSORS_OVER_COMMIT, while
     * supportsResultSetHoldability below throws even for this same value.
     */
    public int getResultSetHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }
    /**
     * Throws rather than returning RowIdLifetime.ROWID_UNSUPPORTED.
     */
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getRowIdLifetime");
    }
    /**
     * No list of keywords beyond the standard SQL ones is given, so tools building SQL text cannot
     * read reserved words here.
     */
    public String getSQLKeywords() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getSQLKeywords");
    }
    /**
     * Neither sqlStateXOpen nor sqlStateSQL is reported, so the SQLState convention of the
     * driver's exceptions cannot be read here.
     */
    public int getSQLStateType() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getSQLStateType");
    }
    public String getSchemaTerm() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getSchemaTerm");
    }
    /**
     * The two-argument form throws; the no-argument getSchemas is not declared in this class and
     * stays abstract for the subclass.
     */
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getSchemas");
    }
    /**
     * Without this string, callers cannot escape _ or % in the pattern arguments of catalog
     * queries.
     */
    public String getSearchStringEscape() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getSearchStringEscape");
    }
    public String getStringFunctions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getStringFunctions");
    }
    /**
     * getSuperTables, getSuperTypes, getUDTs and getAttributes all throw, so no user type
     * hierarchy is exposed.
     */
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getSuperTables");
    }
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getSuperTypes");
    }
    public String getSystemFunctions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getSystemFunctions");
    }
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getTablePrivileges");
    }
    /**
     * getTables, left abstract, takes a list of table types, but the valid values cannot be listed
     * from this base.
     */
    public ResultSet getTableTypes() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getTableTypes");
    }
    public String getTimeDateFunctions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getTimeDateFunctions");
    }
    /**
     * Throws, so tools that map SQL types through getTypeInfo fail here.
     */
    public ResultSet getTypeInfo() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getTypeInfo");
    }
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getUDTs");
    }
    /**
     * Version columns throw regardless of schema or table.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.getVersionColumns");
    }
    public boolean insertsAreDetected(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.insertsAreDetected");
    }
    public boolean isCatalogAtStart() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.isCatalogAtStart");
    }
    /**
     * Throws instead of answering false; no connection state is consulted.
     */
    public boolean isReadOnly() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.isReadOnly");
    }
    /**
     * Throws even when iface is DatabaseMetaData or this class, so the usual probe before unwrap
     * gets an exception instead of true or false.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.isWrapperFor");
    }
    /**
     * Whether LOB updates go to a copy or to the database itself is not reported.
     */
    public boolean locatorsUpdateCopy() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.locatorsUpdateCopy");
    }
    /**
     * No answer on the result of concatenating NULL with a non-null value.
     */
    public boolean nullPlusNonNullIsNull() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.nullPlusNonNullIsNull");
    }
    /**
     * All four nulls-sorted methods throw, so where NULL lands in ORDER BY cannot be learned here.
     */
    public boolean nullsAreSortedAtEnd() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.nullsAreSortedAtEnd");
    }
    public boolean nullsAreSortedAtStart() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.nullsAreSortedAtStart");
    }
    public boolean nullsAreSortedHigh() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.nullsAreSortedHigh");
    }
    public boolean nullsAreSortedLow() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.nullsAreSortedLow");
    }
    /**
     * Each of the six own and others visibility methods ignores type and throws.
     */
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.othersDeletesAreVisible");
    }
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.othersInsertsAreVisible");
    }
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.othersUpdatesAreVisible");
    }
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.ownDeletesAreVisible");
    }
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.ownInsertsAreVisible");
    }
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.ownUpdatesAreVisible");
    }
    /**
     * The six stores...Identifiers methods all throw, quoted or not, so the case in which
     * identifiers are kept cannot be read from this base.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.storesLowerCaseIdentifiers");
    }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.storesLowerCaseQuotedIdentifiers");
    }
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.storesMixedCaseIdentifiers");
    }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.storesMixedCaseQuotedIdentifiers");
    }
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.storesUpperCaseIdentifiers");
    }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.storesUpperCaseQuotedIdentifiers");
    }
    /**
     * The three ANSI92 levels, like the three grammar levels below, all throw.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsANSI92EntryLevelSQL");
    }
    public boolean supportsANSI92FullSQL() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsANSI92FullSQL");
    }
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsANSI92IntermediateSQL");
    }
    /**
     * Adding and dropping columns through ALTER TABLE are both unreported.
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsAlterTableWithAddColumn");
    }
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsAlterTableWithDropColumn");
    }
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsCatalogsInDataManipulation");
    }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsCatalogsInIndexDefinitions");
    }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsCatalogsInPrivilegeDefinitions");
    }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsCatalogsInProcedureCalls");
    }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsCatalogsInTableDefinitions");
    }
    /**
     * No answer on column aliases.
     */
    public boolean supportsColumnAliasing() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsColumnAliasing");
    }
    public boolean supportsConvert() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsConvert");
    }
    /**
     * fromType and toType are never read; both overloads pass the same name, so the exception
     * alone does not tell which one was called.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsConvert");
    }
    public boolean supportsCoreSQLGrammar() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsCoreSQLGrammar");
    }
    /**
     * Correlated subqueries get no answer, like the subquery positions below.
     */
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsCorrelatedSubqueries");
    }
    /**
     * As with dataDefinitionCausesTransactionCommit, all four questions on mixing DDL and DML in
     * transactions throw.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions");
    }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsDataManipulationTransactionsOnly");
    }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsDifferentTableCorrelationNames");
    }
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsExpressionsInOrderBy");
    }
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsExtendedSQLGrammar");
    }
    /**
     * Full, limited and plain outer joins all throw.
     */
    public boolean supportsFullOuterJoins() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsFullOuterJoins");
    }
    /**
     * Throws, as does generatedKeyAlwaysReturned above, so the use of generated keys cannot be
     * decided here.
     */
    public boolean supportsGetGeneratedKeys() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsGetGeneratedKeys");
    }
    /**
     * The three GROUP BY questions all throw.
     */
    public boolean supportsGroupBy() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsGroupBy");
    }
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsGroupByBeyondSelect");
    }
    public boolean supportsGroupByUnrelated() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsGroupByUnrelated");
    }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsIntegrityEnhancementFacility");
    }
    public boolean supportsLikeEscapeClause() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsLikeEscapeClause");
    }
    public boolean supportsLimitedOuterJoins() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsLimitedOuterJoins");
    }
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsMinimumSQLGrammar");
    }
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsMixedCaseIdentifiers");
    }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsMixedCaseQuotedIdentifiers");
    }
    /**
     * Multiple open results and multiple result sets both throw.
     */
    public boolean supportsMultipleOpenResults() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsMultipleOpenResults");
    }
    public boolean supportsMultipleResultSets() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsMultipleResultSets");
    }
    /**
     * No answer on several transactions open at once on different connections.
     */
    public boolean supportsMultipleTransactions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsMultipleTransactions");
    }
    /**
     * Named parameters in callable statements are not reported.
     */
    public boolean supportsNamedParameters() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsNamedParameters");
    }
    public boolean supportsNonNullableColumns() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsNonNullableColumns");
    }
    /**
     * Although getResultSetHoldability reports cursors held over commit, this method and the three
     * related open-cursor and open-statement methods throw.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsOpenCursorsAcrossCommit");
    }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsOpenCursorsAcrossRollback");
    }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsOpenStatementsAcrossCommit");
    }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsOpenStatementsAcrossRollback");
    }
    public boolean supportsOrderByUnrelated() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsOrderByUnrelated");
    }
    public boolean supportsOuterJoins() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsOuterJoins");
    }
    /**
     * Positioned delete and positioned update both throw.
     */
    public boolean supportsPositionedDelete() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsPositionedDelete");
    }
    public boolean supportsPositionedUpdate() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsPositionedUpdate");
    }
    /**
     * type and concurrency are never read; every combination throws.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsResultSetConcurrency");
    }
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsResultSetHoldability");
    }
    /**
     * Every result set type gets the exception, TYPE_FORWARD_ONLY included.
     */
    public boolean supportsResultSetType(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsResultSetType");
    }
    /**
     * No savepoint support is reported either way.
     */
    public boolean supportsSavepoints() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSavepoints");
    }
    /**
     * Like the catalog ones, all five supportsSchemasIn methods throw.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSchemasInDataManipulation");
    }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSchemasInIndexDefinitions");
    }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSchemasInPrivilegeDefinitions");
    }
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSchemasInProcedureCalls");
    }
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSchemasInTableDefinitions");
    }
    /**
     * SELECT FOR UPDATE support is not reported.
     */
    public boolean supportsSelectForUpdate() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSelectForUpdate");
    }
    /**
     * Statement pooling is not reported.
     */
    public boolean supportsStatementPooling() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsStatementPooling");
    }
    /**
     * Stored functions with call syntax and stored procedures both throw.
     */
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsStoredFunctionsUsingCallSyntax");
    }
    public boolean supportsStoredProcedures() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsStoredProcedures");
    }
    /**
     * The four subquery position questions all throw.
     */
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSubqueriesInComparisons");
    }
    public boolean supportsSubqueriesInExists() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSubqueriesInExists");
    }
    public boolean supportsSubqueriesInIns() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSubqueriesInIns");
    }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsSubqueriesInQuantifieds");
    }
    public boolean supportsTableCorrelationNames() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsTableCorrelationNames");
    }
    /**
     * level is never read; any isolation constant throws.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsTransactionIsolationLevel");
    }
    /**
     * Throws instead of saying whether transactions are supported at all.
     */
    public boolean supportsTransactions() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsTransactions");
    }
    /**
     * UNION and UNION ALL both throw.
     */
    public boolean supportsUnion() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsUnion");
    }
    public boolean supportsUnionAll() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.supportsUnionAll");
    }
    /**
     * Throws for every iface, so a subclass type is reached only by casting, not through unwrap.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.unwrap");
    }
    /**
     * Like deletesAreDetected, ignores type.
     */
    public boolean updatesAreDetected(int type) throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.updatesAreDetected");
    }
    /**
     * Its counterpart usesLocalFiles is not declared here and stays abstract; this one throws.
     */
    public boolean usesLocalFilePerTable() throws SQLException {
        throw ErrorMsg.notSupported("DatabaseMetaData.usesLocalFilePerTable");
    }
}
