package com.sap.sdb.websql.tags.getter;

/**
 * Include content if a remote container is known.
 */
public class IfHaveRemoteContainerTag extends IfIncludeTag {

    /**
     * Passed through directly. Null counts as false in IfIncludeTag.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getHaveRemoteContainer();
    }
}
