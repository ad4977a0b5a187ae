package com.sap.sdb.websql.tags.getter;

/**
 * Include content if a local shared container exists.
 */
public class IfLocalSharedContainerExistsTag extends IfIncludeTag {

    /**
     * Passed through directly. Null counts as false in IfIncludeTag.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getLocalSharedContainerExists();
    }
}
