package com.sap.sdb.minDB.dataAccess;

import java.io.IOException;

/**
 *	Iterator through entry offsets in file
 */
public interface TableFileIterator {

    boolean hasNext();
    
    /**
     * In FileOffsetIterator, a call after the end returns NIL_OFFSET.
     */
    long nextFileOffset() throws IOException;

}
