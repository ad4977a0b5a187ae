package com.sap.sdb.websql.tags.getter;

/**
 * Include content if a local own container is known.
 */
public class IfHaveLocalOwnContainerTag extends IfIncludeTag {

    /**
     * Returned as is. IfIncludeTag treats null as false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getHaveLocalOwnContainer();
    }
}
