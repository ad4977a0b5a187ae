package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLine;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;

import java.util.ArrayList;

/**
 * Walks the lines within a list of inclusive {start, end} byte ranges, reading each line from the
 * trace file by its offset.
 */
public class PlaintextTraceLineIterator implements IStructuredTraceLineIterator 
{
	private PlaintextTrace	mTrace			= null;
	private ArrayList		mOffsets		= null;
	private int				mOffsetNo		= 0;
	private int				mOffsetCount	= 0;
	private long			mCurrentStart	= 0;
	private long			mCurrentEnd		= 0;
	private long			mCurrentFP		= 0;

	public PlaintextTraceLineIterator(PlaintextTrace trace, ArrayList offsets) throws TMInternalException
	{
		mTrace			= trace;
		mOffsets 		= offsets;
		mOffsetCount	= offsets.size();
		if(mOffsetCount > 0)
		{
			mOffsetNo		= 0;
			mCurrentStart	= ((long[]) mOffsets.get(mOffsetNo))[0];
			mCurrentEnd		= ((long[]) mOffsets.get(mOffsetNo))[1];
			mCurrentFP		= mCurrentStart;
		}
	}
	
	/**
	 * Returns true if the current offset range or a further one has not been read yet.
	 */
	public boolean hasNext()
	{
		// True while the position has not reached the end of the current range, or while a further
		// range follows the current one.
		if(mCurrentFP < mCurrentEnd)
		{
			return true;
		}
		else if(mOffsetNo + 1 < mOffsetCount)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Advances past the next line of the iteration. No line object is built, so null is returned. 
	 */
	public IStructuredTraceLine getNext() throws TMInternalException
	{
		String			line 			= "";

		// Within the current range, the position advances by the number of characters in the line
		// read.
		if(mCurrentFP < mCurrentEnd)
		{
			line		= mTrace.getLineFromFile(mCurrentFP);
			mCurrentFP	= mCurrentFP + line.length();
		}
		else if(mOffsetNo + 1 < mOffsetCount)
		{
			// Moves to the next range and reads its first line.
			mOffsetNo++;
			mCurrentStart	= ((long[]) mOffsets.get(mOffsetNo))[0];
			mCurrentEnd		= ((long[]) mOffsets.get(mOffsetNo))[1];
			mCurrentFP		= mCurrentStart;

			line		= mTrace.getLineFromFile(mCurrentFP);
			mCurrentFP	= mCurrentFP + line.length();
		}

		return null;
	}

	/**
	 * Returns the metadata description of the current line
	 * 
	 * @return IStructuredTraceLineMetaData representing the trace line.
	 */
	public IStructuredTraceLineMetaData getTraceLineMetaData()
	{
		return PlaintextTraceLineMetaData.getInstance();
	}
}
