package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.Utilities;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Management of the physical files for a database table or index
 */
abstract class TableFile {

	// used for getCurrFileOffset() as return if no entry located; also indicates empty entries
    static final int NIL_OFFSET = -1;

    /**
     * Restart version kept in the header until one is set; writeEntryCount stores it with the
     * other counters.
     */
    static final int NIL_RESTART_VERSION = -1;
    
    // position of file entry info for last entry located by locateEntry() or readEntry()
    private int m_currEntryLen = 0;	// length of entry content including version number at end
    /**
     * The used length counts the content plus the 4-byte end marker; 0 marks an entry that sits on
     * the free chain.
     */
    private int m_currUsedLen = 0;  // length without dead space
    private long m_currFileOffset = NIL_OFFSET;
    
    // header info cached from file
    private long m_entryCount = 0;
    private long m_usedCount = 0;
    /**
     * Offset of the four longs after the header block: restart version, entry count, used count
     * and first unused offset. readFileHeader and writeEntryCount must keep this order.
     */
    private long m_counterOffset = NIL_OFFSET;
    private long m_restartVersion = NIL_RESTART_VERSION;
    /**
     * Head of the free chain. Each free entry stores the next free offset as a long right after
     * its zero used length, and NIL_OFFSET ends the chain.
     */
    private long m_firstUnusedOffset = NIL_OFFSET;
    private long m_firstEntryOffset = NIL_OFFSET;
    /**
     * Entries are appended at this offset and deleteEntry truncates to it, so it must match the
     * physical file length.
     */
    private long m_fileLength = NIL_OFFSET;

    private File m_fileDesc = null;
    private RandomAccessFile m_file = null;
    private TableFileCache m_cache = null;
   
    // cache for objects used for in- and output
    private EntryOutputStream m_entryOutputStream = null;
    private InBufferStream m_inputStream = null;
    private OutBufferStream m_outBufferStream = null;
    
    // dynamic information about current File Entry; updated by readEntry()
    private TableFileEntry m_currEntry = null;

    private static final int SIZEOF_LENGTH = Integer.SIZE / 8;			// 4
    private static final int SIZEOF_VERSION = SIZEOF_LENGTH;				// 4
    /**
     * Markers written before each entry and after its content; checkEntryVersion compares them to
     * detect a wrong offset or corrupt data.
     */
    private static final int VERSION_BEGIN_OF_ENTRY = 2108942850;
    
    static final int VERSION_END_OF_ENTRY = 2108943106;
    
    static final String NAME_ID_DELIMITER = "_";	// delimiter between name and id in filename
     
    static final String READ_WRITE_MODE = "rw";	// for use in RandomAccessFile constructor

    /**
     * The file is opened lazily. init() must run before entries are read or written, since it sets
     * the stream objects and header offsets.
     */
    TableFile(File fileDesc, TableFileCache cache) {
        m_fileDesc = fileDesc;
        m_cache = cache;
        m_outBufferStream = new OutBufferStream(32);
    }

    /**
     * Closing writes the header counters, so an open file still gets its counts persisted when it
     * is collected.
     */
    protected void finalize() {
        try {
            closeFile(null);
        }
        catch(IOException exc) {
            // do nothing
        }
    }

    /**
     * Verifies that version number saved at current file position matches expected version
     */
    private void checkEntryVersion(int expectedVersion) throws IOException {
        int version = m_file.readInt();
        if (version != expectedVersion) {
            throw new IOException(
                    "File entry version does not match: version " + version + " (expected " + 
                    expectedVersion + " at offset " + (m_file.getFilePointer() - SIZEOF_LENGTH) +
                    ") in " + m_fileDesc.getAbsolutePath());
        }
    }

    /**
     * Does nothing if the file is not open. Cached entries are dropped and the counters are
     * written before the handle is closed.
     */
    synchronized void closeFile(Console console) throws IOException {
        if (m_file != null) {
            if (m_cache != null) {
                m_cache.removeFileEntries(this, console);
            }
            writeEntryCount();
            m_file.close();
            m_file = null;
            if (console != null) {
                console.writeThreadAndLine(
                        "CLOSE  " + m_fileDesc.getPath() +
                        " restartVers: " + m_restartVersion);
            }
        }
    }

    /**
     * The restart version is set first so that closeFile writes it into the header.
     */
    synchronized void closeFile(long restartVersion, Console console) throws IOException {
        m_restartVersion = restartVersion;
        closeFile(console);
    }

    /**
     * Keeps the header and truncates everything from the first entry on. m_file is used without
     * openFile, so the file must already be open.
     */
    synchronized void deleteAllEntries(Console console) throws IOException {
        if (m_cache != null) {
            m_cache.removeFileEntries(this, console);
        }
        m_fileLength = m_firstEntryOffset;
        m_firstUnusedOffset = NIL_OFFSET;
        m_entryCount = m_usedCount = 0;
        if (console != null) {
            console.writeThreadAndLine(
                    "DELETE " + m_fileDesc.getName() +
                    "/all newFileLen " + m_fileLength);
        }
        writeEntryCount();
        m_file.setLength(m_fileLength);
    }

    /**
     * deletes an entry from the file; the last entry truncates the file, others are put into the free chain
     */
    synchronized void deleteEntry(long entryOffset, Console console) throws IOException {
        if (m_cache != null) {
            m_cache.removeEntry(this, entryOffset, console);
        }
        if (console != null) {
            console.writeThreadAndLine("DELETE " + m_fileDesc.getName() + 
                    "/" + entryOffset);
        }
        // Only an entry with a positive, in-bounds used length is deleted; otherwise neither the
        // file nor the counters change.
        if (locateEntry(entryOffset, null)) {
            // if entry to delete is last entry, truncate file
            if (entryOffset + SIZEOF_LENGTH + SIZEOF_VERSION + m_currEntryLen >= m_fileLength) {
                // An entry is last when its allocated end reaches the file length. For example,
                // offset 100 with length 40 ends at 148; with a file length of 148 the file is cut
                // back to 100 and the entry count drops.
                m_fileLength = entryOffset;
                --m_entryCount;
                m_file.setLength(m_fileLength);
            } else {
                // mark entry as unused (used length 0) and put it at the head of the free chain
                m_file.seek(entryOffset + SIZEOF_LENGTH + SIZEOF_VERSION);
                // Writes used length 0 followed by the old chain head as a long. The entry count
                // stays the same because the slot remains in the file.
                m_outBufferStream.writeIntoFile(m_file, 0, m_firstUnusedOffset);
                m_firstUnusedOffset = entryOffset;
            }
            --m_usedCount;
            // When the last used entry goes, the whole file is reset, which also empties the free
            // chain.
            if (m_usedCount <= 0) {
                // clear row file, if no entry left
                deleteAllEntries(console);
            }
        }
    }
    
    synchronized void dropFile(Console console) throws IOException {
        closeFile(console);
        DataFile.dropFile(m_fileDesc, console);
    }

    TableFileCache getCache() {
        return m_cache;
    }

    long getCurrFileOffset() {
        return m_currFileOffset;
    }

    long getCurrUsedLength() {
        return m_currUsedLen;
    }
    
    /**
     * returns an entry from the file; if specified, recreates index keys and inserts them into the index
     */
    synchronized TableFileEntry getEntry(
            long entryOffset, 
            boolean createRef,
            TableImpl containingTable,
            Console console) throws IOException {
        TableFileEntry result = null;
        // Cache keys are Long offsets, matching TableFileCache's per-file map.
        Long key = new Long(entryOffset);
        if (m_cache != null) {
            result = m_cache.getEntry(this, key, console);
        }
        if (result == null) {
            // entry not found in cache: read from file
            m_currEntryLen = 0;
            m_currEntry = null;
            // readEntry throws IOException if no valid entry is at entryOffset.
            readEntry(entryOffset, console);
            if (m_currEntry != null) {
                result = m_currEntry;
                // recreate keys in indexes and insert into Index
                if (containingTable != null) {
                    try {
                        // Throws ClassCastException unless the entry is a TableRow; an
                        // SQLException is rethrown as IOException carrying its text.
                        containingTable.recreateRowIndexKeys((TableRow)m_currEntry);
                    }
                    catch(SQLException exc) {
                        throw new IOException(exc.toString());
                    }
                }
                // put new entry in cache
                if (createRef && m_cache != null) {
                    // Cached only when requested; the entry is returned either way.
                    m_cache.putEntry(this, key, m_currEntry, m_currEntryLen, console);
                }
            }
        }
        return(result);
    }

    /**
     * Getter for file associated with this Table
     */
    synchronized RandomAccessFile getFile() throws IOException {
        if (m_file == null) {
            openFile();
        }
        return(m_file);
    }
    
    String getFilename() {
        return m_fileDesc.getName();
    }
    
    TableFileIterator getFileOffsetIterator(Console console) throws IOException {
        if (m_file == null) {
            openFile();
        }
        return(new FileOffsetIterator(this, console));
    }
    
    abstract int getFileVersion();
    
    /**
     * Gets key (= rowid) from object stream saved at offset
     */
    abstract DatabaseKey getKey(long offset, Console console) throws IOException;

    OutBufferStream getOutBufferStream() {
        return m_outBufferStream;
    }

    long getRestartVersion() {
        return m_restartVersion;
    }

    /**
     * returns number of entries currently in use (without dead rows or deleted entries)
     */
    long getUsedEntryCount() {
        return m_usedCount;
    }

    /**
     * An existing file is dropped and recreated, reset to empty, or reused by its header. If the
     * header is too short, a new header is written instead. A missing file is created when it is
     * opened.
     */
    synchronized void init(final TableImpl impl,
            boolean dropExistingFile, boolean resetExistingFile) throws IOException {
        m_inputStream = impl.getInBufferStream();
        m_entryOutputStream = impl.getEntryOutputStream();
        final Console fileTrace = impl.getFileTrace();
        if (m_fileDesc.exists()) {
            if (dropExistingFile) {
                DataFile.dropFile(m_fileDesc, fileTrace);
            } else if (resetExistingFile) {
                resetFile(impl, fileTrace);
                return;
            } else if (readFileHeader(impl, fileTrace)) {
                return;
            } else {
                m_file.setLength(0);
            }
        }
        if (fileTrace != null) {
            fileTrace.writeThreadAndLine("CREATE " + m_fileDesc.getPath());
        }
        writeFileHeader(impl);
        m_fileLength = m_firstEntryOffset;
    }

    /**
     * Closing first writes the counters and drops cached entries, so none refer to the replaced
     * contents. Unlike init, a header too short to read is an error here.
     */
    synchronized void loadFromBackupFile(final TableImpl impl,
            File backupFile, Console fileTrace) throws IOException {
        closeFile(fileTrace);
        if (fileTrace != null) {
            fileTrace.writeThreadAndLine("COPY   " + backupFile.getName() +
                    " -> " + m_fileDesc.getName());
        }
        Utilities.copyFile(backupFile, m_fileDesc);
        if (!readFileHeader(impl, fileTrace)) {
            throw new IOException(
                    "Table file header truncated: " + backupFile.getPath());
        }
    }

    /**
     * Locates entry at offset and throws IOException if not found
     */
    void locateAndCheckEntry(long entryOffset, Console ctrace) throws IOException {
        if (!locateEntry(entryOffset, ctrace)) {
            throw new IOException("File entry not found: " +
                    " offset " + entryOffset +
                    " in " + m_fileDesc.getAbsolutePath());
        }
    }

    /**
     * Sets current file position to the beginning of the file entry to be found at entryOffset
     * and sets some data describing the entry.
     */
    synchronized boolean locateEntry(long entryOffset, Console ctrace) throws IOException {
        if (m_file == null) {
            openFile();
        }
        boolean result = true;

        if (entryOffset == NIL_OFFSET) {
            // can't locate entry at NIL_OFFSET
            m_currEntryLen = 0;
            m_currUsedLen = 0;
            return(false);
        }

        // The file pointer ends after the used length field even when false is returned for a free
        // entry. tryReplaceUnusedEntry relies on this to read and rewrite the chain link.
        m_file.seek(entryOffset);
        try {
            // check entry and get length
            checkEntryVersion(VERSION_BEGIN_OF_ENTRY);
            m_currEntryLen = m_file.readInt();
            m_currUsedLen = m_file.readInt();
            // Zero used length marks a free entry. An entry also counts as missing if its used
            // part runs past the file end: offset 200 with used length 50 needs 200 + 4 + 8 + 50 =
            // 262 bytes.
            if (m_currUsedLen <= 0 || entryOffset + SIZEOF_VERSION + 2 * SIZEOF_LENGTH + 
                    m_currUsedLen > m_fileLength) {
                result = false;
            }
        }
        catch (EOFException exc) {
            // Reaching end of file inside the 12-byte prefix means no entry.
            result = false;
        }

        if (ctrace != null) {
            String text = "LOCATE " + m_fileDesc.getName() + 
                    "/" + entryOffset;	
            if (!result) {
                text += " NOT FOUND";
            }
            ctrace.writeThreadAndLine(text);
        }
        return result;
    }

    /**
     * "rw" creates the file if it is missing. Exceptions other than IOException, such as
     * SecurityException, are wrapped in IOException.
     */
    private void openFile() throws IOException {
        try {
            m_file = new RandomAccessFile(m_fileDesc, READ_WRITE_MODE);
        }
        catch(IOException exc) {
            throw exc;
        }
        catch(Exception exc) {
            throw new IOException(exc.toString());
        }
    }
    
    /**
     * prints contents of file
     */
    void printContents(Console ctrace, String prefixText) {
        ctrace.writeLineFeedAndLine("   " + prefixText + ": " + m_fileDesc.getAbsolutePath() +
                Console.LINE_SEP +
                "           firstEntry " + m_firstEntryOffset +
                "; firstUnused " + m_firstUnusedOffset +
                "; entryCount " + m_entryCount +
                "; usedCount " + m_usedCount +
                "; counterOffset " + m_counterOffset +
                "; restartVers " + m_restartVersion +
                "; fileLength " + m_fileLength);
        try {
            int count = 0;
            TableFileIterator iter = getFileOffsetIterator(null);
            while (iter.hasNext()) {
                ++count;
                long offset = iter.nextFileOffset();
                // readEntry changes the shared current-entry fields, but the iterator has already
                // saved its next offset.
                readEntry(offset, null);
                m_currEntry.printEntryContents(ctrace, m_currFileOffset + " (len " + m_currUsedLen + ")");
            }
            if (count == 0) {
                ctrace.writeLine("      <empty>");
            }
        }
        catch (IOException exc) {
            ctrace.writeStackTrace(exc);
        }
    }

    /**
     * Reads entry from file and saves it in TableFileEntry; throws IOException if no entry is found.
     * Moves file pointer to first byte following the now read entry.
     */
    synchronized void readEntry(long entryOffset, Console ctrace) throws IOException {
        locateAndCheckEntry(entryOffset, null);
        // use default buffer to avoid cost of reallocation
        InStreamWithLargeObj is = m_inputStream.getStream(
                m_file, (int)getCurrUsedLength() - SIZEOF_VERSION);
        // The stream covers the used length minus the end marker; a used length of 52 gives 48
        // content bytes, then the marker is checked.
        checkEntryVersion(VERSION_END_OF_ENTRY);
        m_currEntry = readEntryFromStream(is);
        m_currFileOffset = entryOffset;
        if (ctrace != null) {
            ctrace.writeThreadAndLine("READ   " + m_fileDesc.getName() +
                    "/" + entryOffset +
                    " " + m_currEntry.toString());
        }
    }
    
    abstract TableFileEntry readEntryFromStream(InStreamWithLargeObj is) throws IOException;

    private boolean readFileHeader(final TableImpl impl, Console ctrace) throws IOException {
        openFile();
        m_fileLength = m_file.length();
        // Too short for the length prefix: reported as no valid header, not as an error.
        if (m_fileLength < SIZEOF_LENGTH) {
            return false;
        }
        int len = m_file.readInt();
        // The header block must be followed by 32 bytes of counters; a header length of 100 needs
        // at least 4 + 100 + 32 = 136 bytes.
        if (SIZEOF_LENGTH + len + 32 > m_fileLength) {
            return false;
        }

        // use default buffer to avoid cost of reallocation
        InStreamWithLargeObj is = m_inputStream.getStream(m_file, len);
        boolean isRowFile = ! (this instanceof RowFile);
        impl.readDataFileHeader(is, getFileVersion(), m_fileDesc, isRowFile);

        // Order of these reads must match writeEntryCount.
        m_counterOffset = m_file.getFilePointer();
        m_restartVersion = m_file.readLong();
        m_entryCount = m_file.readLong();
        m_usedCount = m_file.readLong();
        m_firstUnusedOffset = m_file.readLong();
        m_firstEntryOffset = m_file.getFilePointer();
        if (ctrace != null) {
            ctrace.writeThreadAndLine("READ   " + m_fileDesc.getPath() +
                    " header: entries " + m_entryCount +
                    "; usedEntries " + m_usedCount +
                    "; restartVers " + m_restartVersion);
        }
        return true;
    }
    
    synchronized void resetFile(final TableImpl impl, Console ctrace) throws IOException {
        if (m_cache != null) {
            m_cache.removeFileEntries(this, ctrace);
        }

        if (m_file == null) {
            openFile();
        }

        m_currEntryLen = 0;
        m_currUsedLen = 0;
        m_entryCount = 0;
        m_usedCount = 0;
        m_firstUnusedOffset = NIL_OFFSET;
        m_firstEntryOffset = NIL_OFFSET;
        m_currEntry = null;
 
        // Old contents are discarded before the new header is written at offset 0.
        m_file.setLength(0);
        writeFileHeader(impl);
        m_fileLength = m_firstEntryOffset;
        if (ctrace != null) {
            ctrace.writeThreadAndLine("RESET  " + m_fileDesc.getPath());
        }
    }
    
    /**
     * Tries to write entry already in m_entryOutputStream in place of unused entry.
     * Unused free entry will not be eliminated from free chain unless entry fits
     * (otherwise, keep unused entry unmodified for possible later use)
     * @return file offset of entry where data was written or NIL_OFFSET if no entry big enough
     */
    private long tryReplaceUnusedEntry(Console ctrace) throws IOException {
        // First fit along the free chain; entries that are too small stay in the chain unchanged.
        long checkOffset = m_firstUnusedOffset;
        long prevOffset = NIL_OFFSET;
        long result = NIL_OFFSET;
        while (result == NIL_OFFSET && checkOffset != NIL_OFFSET) {
            locateEntry(checkOffset, ctrace);
            // Chain link of the free entry, read directly after its zero used length.
            long next = m_file.readLong();
            // Writing the content also overwrites the zero used length, so the slot becomes used
            // again. It keeps its allocated length, so a smaller entry leaves dead space.
            if (m_currEntryLen >= m_entryOutputStream.size()) {
                result = checkOffset;
                // replace content of unused entry
                m_file.seek(result + SIZEOF_LENGTH + SIZEOF_VERSION);
                m_entryOutputStream.writeToFile(m_file);
                if (prevOffset >= 0) {
                    // previous entry exists;  set its next to the next following this entry
                    locateEntry(prevOffset, ctrace);
                    // Unlinks the reused slot by pointing its predecessor past it.
                    m_file.writeLong(next);
                }
                else {
                    // set this entry's next as first in free chain
                    m_firstUnusedOffset = next;
                }
            }
            else {
                // try next entry
                prevOffset = checkOffset;
                checkOffset = next;
            }
        }
        return result;
    }
    
    /**
     * @return offset where entry saved
     */
    synchronized long writeEntry(
            long oldEntryOffset, 
            TableFileEntry entry, 
            boolean addToCache,
            Console ctrace) throws IOException {
        long result;
        if (m_file == null) {
            openFile();
        }
        // write contents of entry into EntryOutputStream
        DatabaseOutputStream os = m_entryOutputStream.getStream();
        // The end marker is appended here, so entry implementations write only their own data.
        entry.writeFileEntryToStream(os);
        os.writeInt(VERSION_END_OF_ENTRY);
        int entryLen = m_entryOutputStream.size();
        if (oldEntryOffset != NIL_OFFSET) {
            locateEntry(oldEntryOffset, ctrace);
            // An in-place update leaves m_usedCount unchanged because the old entry was already
            // counted.
            if (entryLen <= m_currEntryLen) {
                // entry fits into place occupied by old entry
                result = oldEntryOffset;
                m_file.seek(result + SIZEOF_LENGTH + SIZEOF_VERSION);
                m_entryOutputStream.writeToFile(m_file);
                if (m_cache != null) {
                    if (addToCache) {
                        m_cache.putEntry(this, new Long(result), entry, entryLen, ctrace);
                    }
                    else {
                        m_cache.removeEntry(this, result, ctrace);
                    }
                }
                return result;
            }
            else {
                // old entry too small; move entry location
                deleteEntry(oldEntryOffset, ctrace);
            }
        }
        // Reusing a free slot does not change m_entryCount; only appending at the end increases
        // it.
        result = tryReplaceUnusedEntry(ctrace);
        if (result == NIL_OFFSET) {
            // no unused entry fits: write entry at end of file
            result = m_fileLength;
            m_file.seek(result);
            // The allocated length of an appended entry equals its content length, so it has no
            // dead space.
            m_outBufferStream.writeIntoFile(m_file, VERSION_BEGIN_OF_ENTRY, entryLen);
            m_entryOutputStream.writeToFile(m_file);
            ++m_entryCount;
            if (result == m_fileLength) {
                m_fileLength = m_file.getFilePointer();
            }
        }
        ++m_usedCount;		// one more entry in use
        if (ctrace != null) {
            String oldOffsetText = oldEntryOffset < 0 ? "" : 
                    " oldOffset " + oldEntryOffset + ";"; 
            ctrace.writeThreadAndLine("WRITE  " + m_fileDesc.getName() + 
                    "/" + result + oldOffsetText + 
                    " len " + entryLen + "; " + entry.toString());
        }
        if (addToCache && m_cache != null) {
            m_cache.putEntry(this, new Long(result), entry, entryLen, ctrace);
        }
        return result;
    }

    /**
     * writes count fields of header including first unused entry
     */
    private void writeEntryCount() throws IOException {
        if (m_file == null) {
            openFile();
        }
        // m_counterOffset must already be set by readFileHeader or writeFileHeader.
        m_file.seek(m_counterOffset);
        m_outBufferStream.writeIntoFile(m_file, m_restartVersion, m_entryCount, m_usedCount, 
                m_firstUnusedOffset);
    }

    private void writeFileHeader(final TableImpl impl) throws IOException {
        if (m_file == null) {
            openFile();
        }
	    
        // write header data into output buffer
        impl.writeDataFileHeader(m_entryOutputStream.getStream(), getFileVersion());
	    
        // write length and contents of header buffer onto file
        m_entryOutputStream.writeToFile(m_file);
	    
        // count fields follow directly after the header
        m_counterOffset = m_file.getFilePointer();
        writeEntryCount();
        m_firstEntryOffset = m_file.getFilePointer();
    }
    
    /**
     * Both writeIntoFile methods write at the current file pointer, which the caller must
     * position.
     */
    void writeIntoFile(byte value) throws IOException {
        m_file.write(value);
    }
    
    void writeIntoFile(RowOffsets rowOffsets) throws IOException {
        m_outBufferStream.writeIntoFile(m_file, rowOffsets.getRowOffset(), rowOffsets.getConsistRowOffset());
    }
    
    /*
     * Inner class for iterating through entry offsets in file.
     */
    private class FileOffsetIterator implements TableFileIterator {
        private long m_currOffset;
        private long m_nextOffset;
        private TableFile m_tabFile;
	private Console m_trace;
        
        FileOffsetIterator(TableFile f, Console trace) throws IOException {
            m_tabFile = f;
            // Walks entries physically from the first one, stepping by each allocated length, so
            // free slots are visited and skipped.
            m_currOffset = m_firstEntryOffset;
            m_nextOffset = NIL_OFFSET;
	    m_trace = trace;
	    skipUnusedEntries();
        }
        
        public boolean hasNext() {
            return m_currOffset != NIL_OFFSET;
        }
        
        public long nextFileOffset() throws IOException {
            long result = m_currOffset;
            if (m_currOffset != NIL_OFFSET) {
                m_currOffset = m_nextOffset;
                skipUnusedEntries();
            }
            return(result);
        }
        
	// find offset of next used entry (or set current offset to NIL_OFFSET)
        private void skipUnusedEntries() throws IOException {
            try {
                while (m_currOffset < m_fileLength) {
                    boolean isUsed = m_tabFile.locateEntry(m_currOffset, m_trace);
                    // An entry at 120 with allocated length 60 is followed by one at 120 + 4 + 4 +
                    // 60 = 188.
                    m_nextOffset = m_currOffset + SIZEOF_LENGTH + SIZEOF_VERSION + m_tabFile.m_currEntryLen;
                    if (isUsed) {
                        return;
                    }
                    else {
                        m_currOffset = m_nextOffset;
                    }
                }
                m_currOffset = NIL_OFFSET;
            }
            catch(EOFException exc) {
                m_currOffset = NIL_OFFSET;
            }
        }
        
    }    // class FileOffsetIterator
    
}
