package com.sap.sdb.websql.tags.getter;

/**
 * Include content depending on the Show Details flag.
 */
public class IfShowLoginExceptionDetailsTag extends IfIncludeTag {

    /**
     * Returned as is. IfIncludeTag treats null as false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getShowLoginExceptionDetails();
    }
}
