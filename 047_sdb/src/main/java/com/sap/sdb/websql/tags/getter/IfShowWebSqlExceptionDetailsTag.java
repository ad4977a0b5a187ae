package com.sap.sdb.websql.tags.getter;

/**
 * Include content depending on the Show Details flag.
 */
public class IfShowWebSqlExceptionDetailsTag extends IfIncludeTag {

    /**
     * Returned unchanged. A null result is treated as false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getShowWebSqlExceptionDetails();
    }
}
