package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

/**
 *	Interface for management of the entries stored in a table file.
 */
interface TableFileEntry {

    /**
     * The second argument is a label, which printContents builds from the offset and the used
     * length.
     */
    void printEntryContents(Console ctrace, String fileOffsetStartOfEntry);

    /**
     * returns this TableFileEntry reencoded as a string
     */
    String toString();

    /**
     * TableFile.writeEntry appends the end marker after this data, so implementations must not
     * write it.
     */
    void writeFileEntryToStream(DatabaseOutputStream os)
	throws IOException;

}
