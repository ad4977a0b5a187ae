package com.sap.sdb.websql.tags.getter;

/**
 * Include content depending on the result frame content.
 */
public class IfResultFrameShowsResultTag extends IfIncludeTag {

    /**
     * Passed through directly. Null counts as false in IfIncludeTag.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getResultFrameShowsResult();
    }
}
