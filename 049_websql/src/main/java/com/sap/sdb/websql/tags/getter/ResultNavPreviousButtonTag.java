package com.sap.sdb.websql.tags.getter;

/**
 * Prints the enabled or disabled snippet of the "Previous" result navigation button.
 */
public class ResultNavPreviousButtonTag extends NavigationButtonTag {

    protected boolean isEnabled(ReadOnlySessionState state) {
        Boolean enabled = state.getGetter().getResultNavButtonPreviousEnabled();
        return enabled != null && enabled.booleanValue();
    }
}
