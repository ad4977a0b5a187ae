package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.PlatformObject;

/**
 * One list element of the plaintext view. It stands for the byte range mChunkStart..mChunkEnd
 * (both inclusive) of the trace file and the line numbers it covers. Its text is read from the
 * file on every call and never cached.
 */
public class PlaintextFileChunk extends PlatformObject implements IStructuredViewListElement 
{
	private PlaintextTrace		mTrace		= null;
	private int		 			mChunkNo 	= 0;
	private int					mChunkStart	= 0;
	private int					mChunkEnd 	= 0;
	private int					mLineStart	= 0;
	private int					mLineEnd 	= 0;

	private String				mChunkStartString	= null;
	private String				mChunkEndString		= null;
	private String				mLineStartString	= null;
	private String				mLineEndString 		= null;

	private Properties			mExtendedData		= null;

	public PlaintextFileChunk(PlaintextTrace trace, int number, int start, int end, int linestart, int lineend)
	{
		mTrace		= trace;
		mChunkNo		= number;
		mChunkStart	= start;
		mChunkEnd	= end;
		mLineStart	= linestart;
		mLineEnd		= lineend;

		// The decimal strings are formed once here, so getExtendedData only has to copy them into
		// its Properties.
		mChunkStartString	= Integer.toString(start);
		mChunkEndString		= Integer.toString(end);
		mLineStartString		= Integer.toString(linestart);
		mLineEndString		= Integer.toString(lineend);
		
		mExtendedData		= null;
	}

	/**
	 * This takes an IStructuredViewListElement rather than Object, so it overloads Object.equals
	 * instead of overriding it. Two chunks are equal when their trace ids and chunk numbers match;
	 * offsets and line numbers are not compared. Null and other element types are never equal.
	 */
	public boolean equals(IStructuredViewListElement theRWElement)
	{
		boolean 	equal			= true;

		if(theRWElement instanceof PlaintextFileChunk)
		{
			PlaintextFileChunk rwElement = (PlaintextFileChunk)theRWElement;
			if((mTrace.getId() != rwElement.mTrace.getId()) || (mChunkNo != rwElement.mChunkNo))
			{
				equal = false;
			}
		}
		else
		{
			equal = false;
		}

		return equal;
	}

	/**
	 * Returns the identifier of the list element. This is usually a unique identifier
	 * within the view.
	 * 
	 * @return the identifier of the list element.
	 */
	public String getID()
	{
		// The int chunk number is widened to long, so the text is the same, e.g. chunk 7 gives
		// "7".
		return Long.toString(mChunkNo);
	}
	
	/**
	 * Returns the date of the list element.
	 * 
	 * @return a String representing the date of the list element. 
	 */
	public String getDate()
	{
		return null;
	}

	/**
	 * Returns a string representing the name of the list element.
	 * 
	 * @return a String representing the name of the list element.
	 */
	public String getDisplayName()
	{
		StringBuffer	name	= new StringBuffer();
		
		name.append("Chunk Number");
		name.append(": ");
		name.append(mChunkNo);
		
		return name.toString();
	}

	/**
	 * Returns an integer representing severity of the list element. 
	 * 
	 * @return an integer representing severity of the list element.
	 */
	public int getSeverity()
	{
		return 0;
	}

	/**
	 * Returns a String indicating the source of the list element.
	 * 
	 * @return a String indicating the source of the list element.
	 */
	public String getSource()
	{
		return null;
	}

	/**
	 * Returns a string representing the text of the list element.
	 * 
	 * @return a String representing the text of the list element.
	 * 
	 * @throws TMInternalException if an unrecoverable error occurs.
	 */
	public String getText() throws TMInternalException
	{
		return getTextFromFile();
	}

	/**
	 * Returns a string representing the short description of the list element.
	 * 
	 * @return a String representing the short description of the list element.
	 */
	public String getShortText() throws TMInternalException
	{
		return getTextFromFile();
	}

	/**
	 * Returns a string representing the long description of the list element.
	 * 
	 * @return a String representing the long description of the list element.
	 */
	public String getLongText() throws TMInternalException
	{
		return getTextFromFile();
	}

	/**
	 * Returns a string representing the time of the list element.
	 * 
	 * @return a String representing the time of the list element.
	 */
	public String getTime()
	{
		return null;
	}

	/**
	 * Returns a string representing the timestamp of the list element.
	 * 
	 * @return a String representing the timestamp of the list element.
	 */
	public String getTimestamp()
	{
		return null;
	}

	/**
	 * Returns additional properties of the list element.
	 * 
	 * @return a Properties object containing additional properties of the list element.
	 */
	public Properties getExtendedData() throws TMInternalException
	{
		// The Properties are built on the first call and the same object is returned afterwards,
		// so changes made by a caller stay visible.
		if(mExtendedData == null)
		{
			mExtendedData = new Properties();
			mExtendedData.put("Start", 		mChunkStartString);
			mExtendedData.put("End", 		mChunkEndString);
			mExtendedData.put("LineStart",	mLineStartString);
			mExtendedData.put("LineEnd", 	mLineEndString);
		}
		return mExtendedData;
	}

	/**
	 * Returns the binary representing the contents.
	 * 
	 * @return byte[] a byte[] with the log fragment.
	 */
	public byte[] getLogFragment() throws TMInternalException
	{
		StringBuffer	temp			= new StringBuffer();
		// The bytes are decoded and encoded again with the platform default charset.
		temp.append(new String(mTrace.getChunkFromFile(mChunkStart, mChunkEnd)));

		return temp.toString().getBytes();
	}

	/**
	 * Returns an iterator that allows iteration over the trace lines of this chunk. 
	 * 
	 * @return an iterator over the byte range of this chunk.
	 */
	public IStructuredTraceLineIterator getTraceLineIterator() throws TMInternalException
	{
		PlaintextTraceLineIterator		iter	= null;
		ArrayList 						offsets	= new ArrayList();

		// The iterator takes a list of {start, end} pairs. A single pair limits it to this chunk's
		// inclusive byte range.
		long[]	minmax	= {mChunkStart, mChunkEnd};
		offsets.add(minmax);
		
		iter = new PlaintextTraceLineIterator(mTrace, offsets);

		return iter;
	}

	/**
	 * This returns null rather than an empty array, matching hasChildren returning false.
	 */
	public IStructuredViewListElement[] getChildren() throws TMInternalException
	{
		return null;
	}

	public boolean hasChildren()
	{
		return false;
	}

	/**
	 * The range is inclusive: start 0 and end 4999 read 5000 bytes. If nothing can be read, the
	 * result is an empty string.
	 */
	private String getTextFromFile() throws TMInternalException
	{
		String result 	= null;

		result = new String(mTrace.getChunkFromFile(mChunkStart, mChunkEnd));

		return result;
	}
}
