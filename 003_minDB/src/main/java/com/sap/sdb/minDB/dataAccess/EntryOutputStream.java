package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reusable buffer for one file entry. getStream starts a new entry; writeToFile writes its used
 * length followed by its data at the file's current position in one write call. The caller
 * positions the file and, in table files, writes version and allocated length before.
 */
class EntryOutputStream extends ByteArrayOutputStream {
    private static final int SIZEOF_LENGTH = 4;
    private DatabaseOutputStream m_outStream = new DatabaseOutputStream(this);

	EntryOutputStream() {
		super(256);
	}

	DatabaseOutputStream getStream() throws IOException {
		// Space for the length is kept in front, so the entry goes out in one write.
		reset();
		m_outStream.writeInt(0);
		return m_outStream;
	}

	/**
	 * Length of the data written since getStream, without the length field.
	 */
	public int size() {
		return count - SIZEOF_LENGTH;
	}

	void writeToFile(RandomAccessFile outFile) throws IOException {
		int len = size();
		buf[0] = (byte)(len >>> 24);
		buf[1] = (byte)(len >>> 16);
		buf[2] = (byte)(len >>> 8);
		buf[3] = (byte)len;
		outFile.write(buf, 0, count);
	}
}
