package com.sap.sdb.websql.tags.getter;

/**
 * Include content depending on zoom mode which requires binary data
 */
public class IfZoomIsBinaryTag extends IfIncludeTag {

    /**
     * Every representation other than 0 counts as binary. A null representation throws on
     * unboxing.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        Boolean retval = Boolean.TRUE;
        
        Integer repr = state.getGetter().getZoomRepresentation();
        
        // 0 is the automatic representation
        if (repr.intValue() == 0) {
            retval = Boolean.FALSE;
        }
        
        return retval;
    }
}
