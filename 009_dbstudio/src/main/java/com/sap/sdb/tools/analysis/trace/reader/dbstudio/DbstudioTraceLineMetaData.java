/*
 * Supplies the one shared description of a trace line: a single column named "Line". getInstance
 * creates the object on its first call and returns that same object afterwards.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineMetaData;

public class DbstudioTraceLineMetaData implements IStructuredTraceLineMetaData {
    private static DbstudioTraceLineMetaData mInstance = null;

    private DbstudioTraceLineMetaData() {
    }
    
    public static IStructuredTraceLineMetaData getInstance() {
        if (mInstance == null) {
            mInstance = new DbstudioTraceLineMetaData();
        }
        
        return mInstance;
    }
    
    public int getColumnCount() {
        return 1;
    }

    public String[] getColumnNames() {
        // A new array on each call, so a caller changing it does not affect others.
        return new String[]{"Line"};
    }

}
