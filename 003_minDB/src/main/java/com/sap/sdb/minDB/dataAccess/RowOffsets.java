/*
 * Pairs a row's file offset with a second "consistent" offset, where TableFile.NIL_OFFSET means
 * none. The consistent offset has three states, which the is* methods test: nil, dummy (equal to
 * the row offset) and a separate offset. Both offsets are written and read as two longs, row
 * offset first, and every reader and writeToStream keep that order.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class RowOffsets {
    private long m_rowOffset;
    private long m_consistentOffset;

    RowOffsets() {
	m_rowOffset = TableFile.NIL_OFFSET;
	m_consistentOffset = TableFile.NIL_OFFSET;
    }
    
    RowOffsets(long rowOffset) {
	m_rowOffset = rowOffset;
	m_consistentOffset = TableFile.NIL_OFFSET;
    }
    
    RowOffsets(RandomAccessFile raf) throws IOException {
	m_rowOffset = raf.readLong();
	m_consistentOffset = raf.readLong();
    }
    
    RowOffsets(DatabaseInputStream dis) throws IOException {
    	m_rowOffset = dis.readLong();
    	m_consistentOffset = dis.readLong();
    }

    void copy(RowOffsets old) {
	m_rowOffset = old.m_rowOffset;
	m_consistentOffset = old.m_consistentOffset;
    }

    long getConsistRowOffset() { return m_consistentOffset; }

    long getRowOffset() { return m_rowOffset; }

    /**
     * False for both dummy and nil, so only a separate offset counts.
     */
    boolean isConsistentAndNotDummy() {
	return ((m_consistentOffset != m_rowOffset) && (m_consistentOffset != TableFile.NIL_OFFSET));
    }
    
    /**
     * When both offsets are nil this is not a dummy.
     */
    boolean isDummyConsistent() {
	return (m_consistentOffset == m_rowOffset) && (m_consistentOffset != TableFile.NIL_OFFSET);
    }
    
    boolean isEqualOffsets(RowOffsets other) {
	return (m_rowOffset == other.m_rowOffset) && (m_consistentOffset == other.m_consistentOffset);
    }
    
    boolean isNilConsistent() { return (m_consistentOffset == TableFile.NIL_OFFSET); }

    boolean isNilRow() { return (m_rowOffset == TableFile.NIL_OFFSET); }

    void setConsistentRowOffset(long consistOffset) { m_consistentOffset = consistOffset; }
    
    /**
     * Copies the current row offset, so call it after setRowOffset; with a nil row offset the
     * consistent offset becomes nil as well.
     */
    void setDummyConsistent() { m_consistentOffset = m_rowOffset; }
    
    void setNilConsistent() { m_consistentOffset = TableFile.NIL_OFFSET; }
    
    void setRowOffset(long rowOffset) { m_rowOffset = rowOffset; }

    public String toString() {
	return "rowOffset " + m_rowOffset + ", consistOffset " + m_consistentOffset;
    }

    void writeToStream(DataOutputStream out) throws IOException {
	out.writeLong(m_rowOffset);
	out.writeLong(m_consistentOffset);
    }
}
