package com.sap.sdb.websql.tags.getter;

/**
 * Include content depending on the result frame content.
 */
public class IfResultFrameShowsSqlExceptionTag extends IfIncludeTag {

    /**
     * Returned as is. IfIncludeTag treats null as false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getResultFrameShowsSqlException();
    }
}
