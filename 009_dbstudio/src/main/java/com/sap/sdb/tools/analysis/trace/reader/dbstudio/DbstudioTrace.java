/*
 * Opens one trace file for reading and serves byte ranges and single lines from it by absolute
 * offset. The constructor checks its arguments, opens the file, then builds the metadata and the
 * structured view, which receives this trace and whose own metadata is registered on the trace.
 * Every read seeks first, so callers need not track the shared file pointer.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.eclipse.core.runtime.PlatformObject;

public class DbstudioTrace extends PlatformObject implements IStructuredTrace {
    private String                     mName;
    private String                     mFilename;
    /**
     * Opened read-only in the constructor and shared by every read made through this object.
     */
    private RandomAccessFile           mFile;
    private int                        mId;
    private DbstudioSyncTraceReader    mTraceReader;
    private DbstudioTraceMetaData      mMetaData = null;
    private DbstudioStructuredView     mStructuredView;

    public DbstudioTrace(int id, String name, String filename, DbstudioSyncTraceReader traceReader, boolean verbose)
            throws TMFileNotFoundException, TMWrongTraceException, TMInternalException {

        // Name and filename are required; the reader is stored without a check.
        if (name == null || filename == null) {
            throw new TMInternalException("Invalid parameter. [name='" + name + "'][filename='" + filename + "']");
        }

        mName = name;
        mFilename = filename;
        mId = id;
        mTraceReader = traceReader;

        try {
            mFile = new RandomAccessFile(mFilename, "r");
        }
        catch (FileNotFoundException e) {
            // The missing-file error is rethrown as the trace model's own exception, keeping the
            // original as its cause.
            throw new TMFileNotFoundException("Could not find file '" + mFilename + "'.", e);
        }

        mMetaData = new DbstudioTraceMetaData(mName);

        // The view is built after the metadata exists because its metadata is added to mMetaData
        // on the next line.
        mStructuredView = new DbstudioStructuredView(this);
        mMetaData.addView(mStructuredView.getMetaData());
    }

    public void close() throws TMInternalException {
    }
    public IStructuredTraceLineIterator getTraceIterator() {
        return null;
    }
    public IStructuredTraceMetaData getMetaData() {
        return mMetaData;
    }

    /**
     * Matches the id exactly against the view class's full name; any other id yields null, and a
     * null id throws NullPointerException.
     */
    public IStructuredView getStructuredView(String viewId) {
        // Do we know this view
        if (viewId.equals("com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView"))
            return getStructuredView();
        return null;
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    public IStructuredTraceReader getTraceReader() {
        return mTraceReader;
    }
    public int getId() {
        return mId;
    }
    public String getName() {
        return mName;
    }

    public byte[] getChunkFromFile(RandomAccessFile file,
                                   long             start,
                                   long             end) throws TMInternalException {
        // The range is inclusive at both ends, so start 100 and end 199 give a 100-byte buffer;
        // the length must fit in an int.
        byte[] chunk = new byte[(int)(end - start + 1)];

        try {
            file.seek(start);
            // Reads continue until the buffer is full or end of file. Only the bytes read are
            // returned, and an empty array is returned at end of file.
            int bytesread = file.read(chunk);
            if (bytesread > 0) {
                int n;
                while (bytesread < chunk.length && (n = file.read(chunk, bytesread, chunk.length - bytesread)) > 0) {
                    bytesread += n;
                }
                // A short read near end of file is trimmed, e.g. 60 bytes left for a 100-byte
                // request returns a 60-byte copy.
                return bytesread < chunk.length ? Arrays.copyOf(chunk, bytesread) : chunk;
            }
            else {
                return new byte[0];
            }
        }
        catch (IOException e) {
            throw new TMInternalException("Could not read from file '" + mFilename + "'. [getChunkFromFile]", e);
        }
    }

    public byte[] getChunkFromFile(long start,
                                   long end) throws TMInternalException {
        // Reads through the file opened by the constructor.
        return getChunkFromFile(mFile, start, end);
    }

    public String getLineFromFile(long start) throws TMInternalException {
        try {
            mFile.seek(start);
            // readLine stops at \n, \r or \r\n without returning the terminator, maps each byte to
            // one char, and gives null at end of file.
            String line = mFile.readLine();
            return line;
        }
        catch (IOException e) {
            throw new TMInternalException("Could not read from file '" + mFilename + "'. [getLineFromFile]", e);
        }
    }


    private IStructuredView getStructuredView() {
        return mStructuredView;
    }
}
