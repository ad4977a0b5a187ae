package com.sap.sdb.websql.tags.getter;

/**
 * Include content depending on the result frame content.
 */
public class IfResultFrameShowsUpdateCountTag extends IfIncludeTag {

    /**
     * Returned unchanged. A null result is treated as false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getResultFrameShowsUpdateCount();
    }
}
