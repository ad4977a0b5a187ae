/*
 * Collects offset/value pairs in its own byte buffer through a DatabaseOutputStream that wraps the
 * buffer itself, then writes them to a RandomAccessFile in one call. Each writeIntoFile clears the
 * buffer first, so only the current pairs reach the file, at its current pointer; the offsets are
 * stored as data and never used for seeking.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class OutBufferStream extends ByteArrayOutputStream {
    /**
     * Field initializers run after the superclass constructor has created the buffer, so wrapping
     * this here is valid.
     */
    private DatabaseOutputStream m_outStream = new DatabaseOutputStream(this);
	
	OutBufferStream(int size) {
		super(size);
	}

	void writeIntoFile(RandomAccessFile outFile, int offset, int value) throws IOException {
		reset();
		m_outStream.writeInt(offset);
		m_outStream.writeInt(value);	
		// buf and count are the inherited buffer fields, which avoids the copy that toByteArray
		// would make.
		outFile.write(buf, 0, count);	
	}
	
	void writeIntoFile(RandomAccessFile outFile, int offset, long value) throws IOException {
		reset();
		m_outStream.writeInt(offset);
		m_outStream.writeLong(value);	
		outFile.write(buf, 0, count);	
	}
	
	void writeIntoFile(RandomAccessFile outFile, long offset, long value) throws IOException {
		reset();
		m_outStream.writeLong(offset);
		m_outStream.writeLong(value);	
		outFile.write(buf, 0, count);	
	}	
	
	void writeIntoFile(RandomAccessFile outFile, long offset1, long value1, 
											long offset2, long value2) throws IOException {
		reset();
		m_outStream.writeLong(offset1);
		m_outStream.writeLong(value1);	
		m_outStream.writeLong(offset2);
		m_outStream.writeLong(value2);	
		outFile.write(buf, 0, count);	
	}	
}
