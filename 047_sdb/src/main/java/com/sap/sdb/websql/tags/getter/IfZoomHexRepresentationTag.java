package com.sap.sdb.websql.tags.getter;

/**
 * Include content depending on zoom mode hex representation
 */
public class IfZoomHexRepresentationTag extends IfIncludeTag {

    /**
     * Only representation 2 yields true. The representation must be non-null, or unboxing throws.
     */
    protected Boolean getCondition(ReadOnlySessionState state) throws Exception {
        Boolean retval = Boolean.FALSE;
        
        Integer repr = state.getGetter().getZoomRepresentation();
        
        // 2 is the hex representation
        if (repr.intValue() == 2) {
            retval = Boolean.TRUE;
        }
        
        return retval;
    }
}
