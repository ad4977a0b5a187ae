package com.sap.sdb.websql.tags.getter;

/**
 * Include content if a local shared container is known.
 */
public class IfHaveLocalSharedContainerTag extends IfIncludeTag {

    /**
     * Returned unchanged. A null result is treated as false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getHaveLocalSharedContainer();
    }
}
