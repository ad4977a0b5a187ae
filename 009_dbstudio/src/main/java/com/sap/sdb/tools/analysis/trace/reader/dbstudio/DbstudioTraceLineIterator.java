/*
 * Walks a list of byte ranges in a trace file, reading lines from each range in turn through
 * DbstudioTrace.getLineFromFile. The read position inside the current range is kept in mCurrentFP,
 * and once it reaches that range's end the iterator moves to the next pair.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLine;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;

import java.util.ArrayList;

public class DbstudioTraceLineIterator implements IStructuredTraceLineIterator {
    
    private DbstudioTrace mTrace;
    /**
     * Each entry is a long[] of {start, end}; end is exclusive, since a position equal to it
     * counts as done.
     */
    private ArrayList mOffsets;
    private int mOffsetNo;
    private int mOffsetCount;
    private long mCurrentStart;
    private long mCurrentEnd;
    private long mCurrentFP;
    
    
    public DbstudioTraceLineIterator(DbstudioTrace trace, ArrayList offsets) 
    throws TMInternalException {
        mTrace = trace;
        mOffsets = offsets;
        mOffsetCount = offsets.size();
        // With an empty list every position stays 0, so hasNext returns false at once.
        if (mOffsetCount > 0) {
            mOffsetNo = 0;
            mCurrentStart = ((long[])mOffsets.get(mOffsetNo))[0];
            mCurrentEnd   = ((long[])mOffsets.get(mOffsetNo))[1];
            mCurrentFP = mCurrentStart;   
        }
    }

    public boolean hasNext() {
        if (mCurrentFP < mCurrentEnd) {
            return true;
        }
        else if (mOffsetNo + 1 < mOffsetCount) {
            return true;
        }
        else
            return false;
    }

    public IStructuredTraceLine getNext() throws TMInternalException {
        String line = "";
        if (mCurrentFP < mCurrentEnd) {
            line = mTrace.getLineFromFile(mCurrentFP);
            mCurrentFP = mCurrentFP + line.length();
        }
        else if (mOffsetNo + 1 < mOffsetCount) {
            // Moving to the next range reads its first line straight away rather than spending a
            // step on the switch.
            ++mOffsetNo;
            mCurrentStart = ((long[])mOffsets.get(mOffsetNo))[0];
            mCurrentEnd   = ((long[])mOffsets.get(mOffsetNo))[1];
            mCurrentFP = mCurrentStart;
            line = mTrace.getLineFromFile(mCurrentFP);
            mCurrentFP = mCurrentFP + line.length();
        }
        else
            return null;
        return null;
    }

    public IStructuredTraceLineMetaData getTraceLineMetaData() {
        return DbstudioTraceLineMetaData.getInstance();
    }
}
