package com.sap.sdb.websql.tags.getter;

/**
 * Include content if extended logon is enabled.
 */
public class IfExtendedLogonTag extends IfIncludeTag {

    /**
     * A missing flag counts as false, so the content is included only when extended logon is
     * explicitly true, unless the inherited invert attribute is set.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        boolean haveExtended = false;
        Boolean haveExtendedObj = state.getGetter().getHaveExtendedLogon();
        if (haveExtendedObj != null) {
          haveExtended = haveExtendedObj.booleanValue();
        }
        return new Boolean(haveExtended);
    }
}
