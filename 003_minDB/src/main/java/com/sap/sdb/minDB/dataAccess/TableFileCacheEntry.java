/*
 * A cache record keyed by file offset that also remembers its owning TableFile, which the cache
 * needs to find the right per-file offset map.
 */
package com.sap.sdb.minDB.dataAccess;

class TableFileCacheEntry extends DataCacheEntry {
	
    private TableFile m_file;

    TableFileCacheEntry(TableFile tableFile, Long tableFileOffset,
	TableFileEntry entry, long entryLen) {
	super(tableFileOffset, entry, entryLen);
	m_file = tableFile;
    }

    TableFile getFile() {
	return m_file;
    }

    String getContentsToString() {
        TableFileEntry contents = (TableFileEntry) super.getContents();
	return contents == null ? "<null>" : contents.toString();
    }

}
