package com.sap.sdb.websql.tags.getter;

/**
 * Include content if a local own container exists.
 */
public class IfLocalOwnContainerExistsTag extends IfIncludeTag {

    /**
     * Returned unchanged. A null result is treated as false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getLocalOwnContainerExists();
    }
}
