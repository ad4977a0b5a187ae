package com.sap.sdb.websql.tags.getter;

/**
 * Include content if this was an HTTP Session Timeout problem
 */
public class IfHttpTimeoutExceptionTag extends IfIncludeTag {

    /**
     * Compares the whole message, ignoring case. A null message yields false.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        String message = state.getGetter().getWebSqlException().getMessage();
        boolean doIt = false;
        if (message != null) {
          doIt = message.equalsIgnoreCase("HTTP Session Timeout.");
        }
        return new Boolean(doIt);
    }
}
