package com.sap.sdb.websql.tags.getter;

/**
 * Prints the enabled or disabled snippet of the "First" result navigation button.
 */
public class ResultNavFirstButtonTag extends NavigationButtonTag {

    protected boolean isEnabled(ReadOnlySessionState state) {
        Boolean enabled = state.getGetter().getResultNavButtonFirstEnabled();
        return enabled != null && enabled.booleanValue();
    }
}
