package com.sap.sdb.websql.tags.getter;

/**
 * Include content if repository credentials are required.
 */
public class IfNeedRepositoryCredentialsTag extends IfIncludeTag {

    /**
     * Returned as is. IfIncludeTag treats null as false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        return state.getGetter().getNeedRepositoryCredentials();
    }
}
