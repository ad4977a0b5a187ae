package com.sap.sdb.websql.tags.getter;

/**
 * Include content if connected to a database.
 */
public class IfConnectedTag extends IfIncludeTag {

    /**
     * A non-null database name is taken as connected.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return new Boolean(state.getGetter().getDatabase() != null);
    }
}
