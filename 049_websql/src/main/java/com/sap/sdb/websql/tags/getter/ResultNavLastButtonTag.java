package com.sap.sdb.websql.tags.getter;

/**
 * Prints the enabled or disabled snippet of the "Last" result navigation button.
 */
public class ResultNavLastButtonTag extends NavigationButtonTag {

    protected boolean isEnabled(ReadOnlySessionState state) {
        Boolean enabled = state.getGetter().getResultNavButtonLastEnabled();
        return enabled != null && enabled.booleanValue();
    }
}
