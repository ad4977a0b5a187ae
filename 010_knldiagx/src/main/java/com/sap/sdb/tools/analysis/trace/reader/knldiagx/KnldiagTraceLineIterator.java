/*
 * Reads a trace file line by line across a list of byte ranges, each a long pair of start and end
 * offset, through the trace's getLineFromFile. The position advances by each line's length, and
 * once it reaches a range's end, the next range's start becomes the position. hasNext and getNext
 * share the range index and the position.
 */
package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLine;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;

import java.util.ArrayList;

public class KnldiagTraceLineIterator implements IStructuredTraceLineIterator
{
	private KnldiagTrace mTrace;
	private ArrayList mOffsets;
	private int mOffsetNo;
	private int mOffsetCount;
	private long mCurrentStart;
	private long mCurrentEnd;
	private long mCurrentFP;
	
	public KnldiagTraceLineIterator(KnldiagTrace trace, ArrayList offsets) throws TMInternalException
	{
		mTrace = trace; 
		mOffsets = offsets;
		mOffsetCount = offsets.size();
		
		// With no ranges, start, end and position all stay zero, so hasNext returns false at once.
		if (mOffsetCount > 0)
		{
			mOffsetNo = 0;
			mCurrentStart = ((long[])mOffsets.get(mOffsetNo))[0];
			mCurrentEnd = ((long[])mOffsets.get(mOffsetNo))[1];
			mCurrentFP = mCurrentStart;
		}
	}
	public boolean hasNext()
	{
		if (mCurrentFP < mCurrentEnd)
		{
			return true;
		}
		// A further range counts as remaining input before its bytes are checked, so an empty pair
		// such as {300,300} still yields true.
		if (mOffsetNo + 1 < mOffsetCount)
		{
			return true;
		}
		return false;
	}
	public IStructuredTraceLine getNext() throws TMInternalException
	{
		String line = "";
		
		if (mCurrentFP < mCurrentEnd)
		{
			line = mTrace.getLineFromFile(mCurrentFP);
			mCurrentFP += line.length();
		}
		else
			if (mOffsetNo + 1 < mOffsetCount)
		{
			mOffsetNo++;
			mCurrentStart = ((long[])mOffsets.get(mOffsetNo))[0];
			mCurrentEnd = ((long[])mOffsets.get(mOffsetNo))[1];
			mCurrentFP = mCurrentStart;
			line = mTrace.getLineFromFile(mCurrentFP);
			mCurrentFP += line.length();
		}
		return null;
	}
	public IStructuredTraceLineMetaData getTraceLineMetaData()
	{
		return(KnldiagTraceLineMetaData.getInstance());
	}
}
