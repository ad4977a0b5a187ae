package com.sap.sdb.websql.tags.getter;

/**
 * Prints the enabled or disabled snippet of the "Next" result navigation button.
 */
public class ResultNavNextButtonTag extends NavigationButtonTag {

    protected boolean isEnabled(ReadOnlySessionState state) {
        Boolean enabled = state.getGetter().getResultNavButtonNextEnabled();
        return enabled != null && enabled.booleanValue();
    }
}
