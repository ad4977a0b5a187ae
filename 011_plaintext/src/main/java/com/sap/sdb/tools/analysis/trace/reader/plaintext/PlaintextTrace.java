/*
 * Builds a plain-text trace from a file name or from an input stream. It splits the bytes into
 * chunks of under about BLOCKSIZE bytes that end on line breaks, and records each chunk's byte and
 * line range through the reader. The stream path first copies the data into a working file,
 * indexing it during the copy, then opens the copy read-only. The file path opens the file and
 * indexes it by reading lines. Both paths then build the metadata and the single structured view,
 * after which getChunkFromFile and getLineFromFile serve reads by seeking the one shared
 * RandomAccessFile.
 */
package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import com.sap.sdb.tools.analysis.trace.model.TraceModelPlugin;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.TMCancelledException;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;

public class PlaintextTrace extends PlatformObject implements IStructuredTrace
{
	// Byte size at which a new file chunk is started
	private static int				BLOCKSIZE			= 5000;

	private String									mName;
	private String									mFilename;
	/**
	 * Read-only handle used by every later read; each read seeks first because the file pointer is
	 * shared.
	 */
	private RandomAccessFile						mFile;
	private int										mId;
	/**
	 * Receives the file and chunk index entries and supplies the database connection the view
	 * queries.
	 */
	private PlaintextTraceReader					mTraceReader;

	private PlaintextTraceMetaData		mMetaData			= null;

	// Structured Views
	private PlaintextStructuredView		mStructuredView;

	/**
	 * May be null; only the stream path checks it, once per buffer read.
	 */
	private IProgressMonitor						mMonitor;

	public PlaintextTrace(int theId, String name, InputStream is, PlaintextTraceReader tr, boolean hexprint)
						throws TMFileNotFoundException, TMWrongTraceException, TMInternalException, TMCancelledException 
	{
		createPlaintextTrace(theId, name, is, tr, hexprint, null);
	}

	public PlaintextTrace(int theId, String name, InputStream is, PlaintextTraceReader tr, boolean hexprint, IProgressMonitor monitor)
						throws TMFileNotFoundException, TMWrongTraceException, TMInternalException, TMCancelledException 
	{
		createPlaintextTrace(theId, name, is, tr, hexprint, monitor);
	}

	/**
	 * Stream variant. It copies the stream to a working file and indexes lines while copying;
	 * parseLines opens the copy once it is complete, before its handle is stored.
	 */
	protected void createPlaintextTrace(int theId, String name, InputStream is, PlaintextTraceReader tr, boolean hexprint, IProgressMonitor monitor)
						throws TMFileNotFoundException, TMWrongTraceException, TMInternalException, TMCancelledException 
	{
		// Check input parameters
		if(	(name == null) || (is == null) )
		{
			throw new TMInternalException("Invalid parameter. [name='" + name + "'][is='" + is + "']");
		}
		mName 				= name;
		mId	 				= theId;
		mTraceReader 		= tr;
		mMonitor			= monitor;
		// Outside a running plugin the file name stays relative to the process's current
		// directory.
		mFilename			= name + "-PLAIN-" + System.currentTimeMillis() + ".log";
		if(TraceModelPlugin.getDefault() != null)
		{
			mFilename = TraceModelPlugin.getDefault().getWorkingDir().append(mFilename).toOSString();
		}

		// mId, mTraceReader and mMonitor must already be set, because parseLines uses them to
		// register chunks and to check for cancellation.
		parseLines(is);

		mMetaData = new PlaintextTraceMetaData(mName);

		mStructuredView 	= new PlaintextStructuredView(this);
		mMetaData.addView(mStructuredView.getMetaData());
	}

	public PlaintextTrace(int theId, String name, String filename, PlaintextTraceReader tr, boolean hexprint)
								throws TMFileNotFoundException, TMWrongTraceException, TMInternalException
	{
		createPlaintextTrace(theId, name, filename, tr, hexprint, null);
	}

	public PlaintextTrace(int theId, String name, String filename, PlaintextTraceReader tr, boolean hexprint, IProgressMonitor monitor)
								throws TMFileNotFoundException, TMWrongTraceException, TMInternalException
	{
		createPlaintextTrace(theId, name, filename, tr, hexprint, monitor);
	}

	protected void createPlaintextTrace(int theId, String name, String filename, PlaintextTraceReader tr, boolean hexprint, IProgressMonitor monitor)
								throws TMFileNotFoundException, TMWrongTraceException, TMInternalException
	{
		// Check input parameters
		if(	(name == null) || (filename == null) )
		{
			throw new TMInternalException("Invalid parameter. [name='" + name + "'][is='" + filename + "']");
		}
		mName 				= name;
		mFilename			= filename;
		mId	 				= theId;
		mMonitor			= monitor;
		mTraceReader 		= tr;

		try
        {
	        // The file must be open before parseLines runs, because parseLines registers it and
	        // reads it line by line.
	        mFile = new RandomAccessFile(mFilename, "r");;
        }
        catch (FileNotFoundException e)
        {
        	throw new TMFileNotFoundException("Could not find file '" + mFilename + "'.", e);			
        }

		parseLines();

		mMetaData = new PlaintextTraceMetaData(mName);

		mStructuredView 	= new PlaintextStructuredView(this);
		mMetaData.addView(mStructuredView.getMetaData());
	}

	/**
	 * Hands removal of this trace's data to the reader. It is also called when the stream copy is
	 * cancelled.
	 */
	public void close() throws TMInternalException
	{
		mTraceReader.removeTraceData(this);
	}

	/**
	 * Return the IStructuredView with a given id.
	 * 
	 * @param theId id of the requested IStructuredView
	 * 
	 * @return IStructuredView representing the view. A null value is returned if the view does not exist.
	 */
	public IStructuredView getStructuredView(String theId)
	{
		// theId must not be null, since equals is called on it.
		if(theId.equals("com.sap.sdb.tools.analysis.trace.reader.plaintext.PlaintextStructuredView"))
		{
			return getStructuredView();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Iteration over all trace lines is not supported for plain text traces. 
	 * 
	 * @return always null.
	 */
	public IStructuredTraceLineIterator getTraceIterator()
	{
		return null;
	}

	/**
	 * Returns the metadata of the current trace.
	 * 
	 * @return IStructuredTraceMetaData representing the metadata of the current trace
	 */
	public IStructuredTraceMetaData getMetaData()
	{
		return mMetaData;
	}

	/**
	 * Returns the IStructuredTraceReader that created this trace.
	 * 
	 * @return the reader of this trace.
	 */
	public IStructuredTraceReader getTraceReader()
	{
		return mTraceReader;
	}

	/**
	 * Returns a integer representing the id of the trace.
	 * 
	 * @return integer representing the id of the trace
	 */
	public int getId()
	{
		return mId;
	}

	/**
	 * end is inclusive, so end - start + 1 bytes are read. A read at or past end of file gives an
	 * empty array. A range past the end of file gives only the bytes the file holds.
	 */
	public byte[] getChunkFromFile(RandomAccessFile file, int start, int end) throws TMInternalException
	{
		// end must be at least start - 1; with end == start - 1 the array has length zero.
		// Example: start 10, end 19 gives a 10-byte buffer.
		byte[]	chunk	= new byte[end - start + 1];

		try
        {
			file.seek(start);
			int		bytesread = file.read(chunk);
			if(bytesread <= 0)
			{
				chunk = new byte[0];
			}
			else
			{
				int		n;
				// A single read may return fewer bytes than asked for, so reading continues until
				// the buffer is full or no more bytes arrive.
				while(bytesread < chunk.length && (n = file.read(chunk, bytesread, chunk.length - bytesread)) > 0)
				{
					bytesread += n;
				}
				if(bytesread < chunk.length)
				{
					chunk = Arrays.copyOf(chunk, bytesread);
				}
			}
        }
        catch (IOException e)
        {
        	throw new TMInternalException("Could not read from file '" + mFilename + "'. [getChunkFromFile]", e);			
        }

		return chunk;
	}

	public byte[] getChunkFromFile(int start, int end) throws TMInternalException
	{
		return getChunkFromFile(mFile, start, end);
	}

	public String getLineFromFile(long offset) throws TMInternalException
	{
		try
        {
			// Returns the text up to the next line break, without the terminator, or null at end
			// of file.
			mFile.seek(offset);
			return mFile.readLine();
        }
        catch (IOException e)
        {
        	throw new TMInternalException("Could not read from file '" + mFilename + "'. [getChunkFromFile]", e);			
        }
	}

    private IStructuredView getStructuredView()
	{
		return mStructuredView;
	}

	protected int getFileSize() throws TMInternalException
	{
		int		size	= 0;

		try
        {
	        size = (int) mFile.length();
        }
        catch (IOException e)
        {
        	throw new TMInternalException("Could not read from file '" + mFilename + "'. [getFileSize]", e);			
        }

        return size;
	}

	protected void parseLines(InputStream is) throws TMInternalException, TMFileNotFoundException, TMCancelledException 
	{
		FileOutputStream	fos 		= null;
		try
		{
			fos 		= new FileOutputStream(new File(mFilename));
			String				fileId		= mTraceReader.getFileId(Integer.toString(mId));
			long				start		= 0;
			long				end			= 0;
			long				startline	= 0;
			long				endline		= 0;
			boolean				blockSaved	= false;
			long				filepos		= 0;

			// Buffers of up to 128 KiB are copied and then scanned. filepos holds the file offset
			// of the buffer's first byte, so filepos + i is the absolute offset of byte i.
			byte[]				bytearr		= new byte[128 * 1024];
			int					cnt			= 0;
			int					incr		= 0;
			while(-1 != (cnt = is.read(bytearr)))
			{
				fos.write(bytearr, 0, cnt);

				incr++;

				// Cancellation is checked after each buffer is written. Both streams are closed,
				// close() passes this trace to the reader for removal, and TMCancelledException
				// ends the copy.
				if((mMonitor != null) && (mMonitor.isCanceled() == true))
				{
					fos.close();
					is.close();
					close();
					throw new TMCancelledException("Download of file cancelled");
				}

				for(int i=0; i < cnt; i++)
				{
					if(bytearr[i] == '\n')
					{
						// A newline less than BLOCKSIZE bytes past the chunk start extends the
						// current chunk. Otherwise the chunk up to the previous newline is
						// recorded and a new one starts right after it. Example: with newlines at
						// offsets 2999 and 5999 and start 0, the second newline records chunk
						// 0..2999 with line range 0..0, then sets start 3000, end 5999 and
						// startline 1.
						if((filepos + i - start) < BLOCKSIZE)
						{
							end = filepos + i;
							endline++;
							blockSaved = false;
						}
						else
						{
							mTraceReader.insertFileChunk(Integer.toString(mId), fileId, start, end, startline, endline - 1);
							blockSaved = true;
							start = end + 1;
							end = filepos + i;
							startline = endline;
							endline++;
						}
					}
				}
				filepos += cnt;
			}
			// blockSaved is true only when the last newline seen triggered an insert; otherwise
			// the chunk still open at end of stream is recorded here.
			if(!blockSaved)
			{
				mTraceReader.insertFileChunk(Integer.toString(mId), fileId, start, end, startline, endline - 1);
			}

			fos.close();
			is.close();

			try
	        {
		        // Opened only after both streams are closed, so the handle sees the complete copy.
		        // The reader then registers the file under the id obtained at the start.
		        mFile = new RandomAccessFile(mFilename, "r");
	        }
	        catch (FileNotFoundException e)
	        {
	        	throw new TMFileNotFoundException("Could not find file '" + mFilename + "'.", e);			
	        }

			mTraceReader.insertFile(Integer.toString(mId), fileId, mFile);
		}
		catch(IOException e)
		{
        	throw new TMInternalException("Failed to write stream to temporary file. [open][with InputStream]", e);			
		}
		finally
		{
			// Also covers the paths where an exception skipped the explicit closes; any
			// IOException from closing is ignored.
			closeQuietly(fos);
			closeQuietly(is);
		}
	}

	private static void closeQuietly(Closeable c)
	{
		if(c == null)
		{
			return;
		}
		try
		{
			c.close();
		}
		catch(IOException e)
		{
			// Nothing more can be done here.
		}
	}

	protected void parseLines() throws TMInternalException
	{
		// The file is registered first because every chunk insert below needs the returned file
		// id.
		String			fileId		= mTraceReader.insertFile(Integer.toString(mId), mFile);

		try
		{
			long			start		= 0;
			long			end			= 0;
			long			startline	= 0;
			long			endline		= 0;
			boolean			blockSaved	= false;
			for(String currentline = mFile.readLine(); currentline != null; currentline = mFile.readLine())
			{
				// After readLine the file pointer sits just past the line, so getFilePointer() - 1
				// is the last byte read. A line that keeps the chunk under BLOCKSIZE bytes extends
				// it; otherwise the chunk up to the previous line is recorded. Example: for
				// 3000-byte lines from start 0, end is 2999 after the first line. At the second
				// line (pointer 6000), chunk 0..2999 is stored and the next chunk starts at 3000.
				if((mFile.getFilePointer() - start) < BLOCKSIZE)
				{
					end = mFile.getFilePointer() - 1;
					endline++;
					blockSaved = false;
				}
				else
				{
					mTraceReader.insertFileChunk(Integer.toString(mId), fileId, start, end, startline, endline);
					blockSaved = true;
					start = end + 1;
					end = mFile.getFilePointer() - 1;
					startline = endline + 1;
					endline++;
				}
			}
			// Records the final chunk unless the last line just closed one.
			if(!blockSaved)
			{
				mTraceReader.insertFileChunk(Integer.toString(mId), fileId, start, end, startline, endline);
			}
		}
		catch(IOException e)
		{
        	throw new TMInternalException("Could not read from file '" + mFilename + "'. [parseLines]", e);			
		}
	}
}
