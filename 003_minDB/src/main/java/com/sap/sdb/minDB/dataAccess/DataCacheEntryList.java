/*
 * Keeps cache entries in a doubly linked list ordered by recency, with the most recently used
 * entry at the head, and evicts from the tail when the entry count or the total size limit would
 * be exceeded. At construction the limits are read from sequences in the catalog's _MinDBinternal
 * schema, falling back to the defaults passed in. Each setter stores its new limit there,
 * reapplies the limits and empties the cache. Subclasses supply clearCache and removeEntry, and
 * insertIntoList evicts through removeEntry. Lookups, hits and high-water marks accumulate until
 * resetStatistics.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseCache;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;

abstract class DataCacheEntryList implements DatabaseCache {
  private int m_maxEntries;
  /**
   * High-water marks; resetStatistics zeroes the entry and cache-size marks but leaves
   * m_maxUsedEntrySize as it is.
   */
  private int m_maxUsedEntries;
  private long m_maxEntrySize;
  private long m_maxUsedEntrySize;
  private long m_maxCacheSize;
  private long m_maxUsedCacheSize;
  /**
   * Current entry count and sum of recorded sizes, kept in step by addFirstToList and
   * removeFromList.
   */
  private int m_entryCount;
  private long m_cacheSize;
  /**
   * Lookups are counted by both rechainToTop and noticeEntryNotFound, hits only by rechainToTop.
   */
  private long m_getCount;
  private long m_hitCount;
  /**
   * The head is the most recently used entry and the tail is the next to be evicted.
   */
  private DataCacheEntry m_first;
  private DataCacheEntry m_last;
  private Catalog m_catalog;
  private String m_cacheName;

  /**
   * Suffixes of the sequence names that persist each limit, named cacheName.suffix.
   */
  private static final String CACHE_SIZE_SUFFIX = "CACHE_SIZE";
  private static final String ENTRIES_SUFFIX = "ENTRIES";
  private static final String ENTRY_SIZE_SUFFIX = "ENTRY_SIZE";

  DataCacheEntryList(Catalog catalog, int
    defaultMaxEntries, long defaultMaxEntrySize,
    long defaultMaxCacheSize, String cacheName) {
    m_catalog = catalog;
    m_cacheName = cacheName;
    // A null sequence means no stored limit, so the matching default applies; a missing entry
    // count is derived by getEntryCount from defaultMaxEntries and defaultMaxCacheSize.
    Long entries = catalog.getSequence(getSeqName(ENTRIES_SUFFIX));
    Long entrySize = catalog.getSequence(getSeqName(ENTRY_SIZE_SUFFIX));
    Long cacheSize = catalog.getSequence(getSeqName(CACHE_SIZE_SUFFIX));
    initCacheSize((entries == null
      ? getEntryCount(defaultMaxEntries, defaultMaxCacheSize)
      : entries.intValue()),
      (entrySize == null ? defaultMaxEntrySize : entrySize.longValue()),
      (cacheSize == null ? defaultMaxCacheSize : cacheSize.longValue()));
    resetEntryList();
  }

  /**
   * Links the entry at the head and adds it to count, size and high-water marks; the entry must
   * not already be linked, or it would be counted twice.
   */
  private void addFirstToList(DataCacheEntry dataCacheEntry) {
    long entrySize = dataCacheEntry.getEntrySize();
    ++m_entryCount;
    m_cacheSize += entrySize;
    if (entrySize > m_maxUsedEntrySize) {
      m_maxUsedEntrySize = entrySize;
    }
    if (m_cacheSize > m_maxUsedCacheSize) {
      m_maxUsedCacheSize = m_cacheSize;
    }
    if (m_entryCount > m_maxUsedEntries) {
      m_maxUsedEntries = m_entryCount;
    }
    dataCacheEntry.m_prev = null;
    // An empty list takes the entry as both head and tail.
    if (m_first == null) {
      dataCacheEntry.m_next = null;
      m_first = dataCacheEntry;
      m_last = dataCacheEntry;
    }
    else {
      m_first.m_prev = dataCacheEntry;
      dataCacheEntry.m_next = m_first;
      m_first = dataCacheEntry;
    }
  }

  abstract void clearCache();

  public long getAccessCount() { return m_getCount; }

  public String getCacheName() { return m_cacheName; }

  /**
   * Divides maxCacheSize by the first argument and caps the result at 1024*1024*1024-1 so the int
   * cast cannot overflow, e.g. 1,048,576 / 4096 gives 256. A zero first argument throws
   * ArithmeticException.
   */
  private int getEntryCount(int maxEntrySize, long maxCacheSize) {
    long entryCount = maxCacheSize / maxEntrySize;
    return (entryCount < (1024 * 1024 * 1024) - 1
      ? (int) entryCount
      : (1024 * 1024 * 1024) - 1);
  }

  public long getHitCount() { return m_hitCount; }

  public long getMaxCacheSize() { return m_maxCacheSize; }

  public int getMaxEntries() { return m_maxEntries; }
  
  public long getMaxEntrySize() { return m_maxEntrySize; }

  public long getMaxUsedCacheSize() { return m_maxUsedCacheSize; }

  public int getMaxUsedEntries() { return m_maxUsedEntries; }

  public long getMaxUsedEntrySize() { return m_maxUsedEntrySize; }

  /**
   * A cache named ROWS with suffix ENTRIES maps to identifier ROWS.ENTRIES in schema
   * _MinDBinternal.
   */
  private TableName getSeqName(String seqName) {
    return new TableName("_MinDBinternal",
      (getCacheName() + "." + seqName));
  }

  /**
   * Any limit below 1 zeroes all three limits, which disables the cache. Otherwise the cache size
   * is raised to at least one entry size, e.g. entries 100, entry size 8192 and cache size 4096
   * give cache size 8192.
   */
  private void initCacheSize(int maxEntries, long maxEntrySize,
    long maxCacheSize) {
    if (maxEntries < 1 || maxEntrySize < 1 || maxCacheSize < 1) {
      m_maxEntries = 0;
      m_maxEntrySize = 0;
      m_maxCacheSize = 0;
    }
    else {
      m_maxEntries = maxEntries;
      m_maxEntrySize = maxEntrySize;
      m_maxCacheSize = (maxCacheSize < maxEntrySize
        ? m_maxEntrySize
        : maxCacheSize);
    }
  }

  /**
   * Evicts from the tail while the list is full by count, or while the new entry would push the
   * total size over the limit, then adds the entry at the head. After m_maxEntries eviction rounds
   * it clears the whole cache instead. With m_maxEntries at zero, a non-empty list is cleared on
   * the first round.
   */
  void insertIntoList(DataCacheEntry dataCacheEntry, Console cons) {
    int loopCount = 0;
    while (m_last != null
      && (m_entryCount >= m_maxEntries
      || m_cacheSize + dataCacheEntry.getEntrySize() > m_maxCacheSize)) {
      ++loopCount;
      if (loopCount > m_maxEntries) {
        clearCache();
        break;
      }
      removeEntry(m_last, cons);
    }
    addFirstToList(dataCacheEntry);
  }

  void noticeEntryNotFound() { ++m_getCount; }

  /**
   * Counts a hit and moves the entry to the head; an entry already at the head is not relinked.
   */
  void rechainToTop(DataCacheEntry newFirst) {
    ++m_getCount;
    ++m_hitCount;
    if (newFirst != m_first) {
      removeFromList(newFirst);
      addFirstToList(newFirst);
    }
  }

  abstract void removeEntry(DataCacheEntry dataCacheEntry, Console cons);

  /**
   * Unlinks an entry that must currently be in the list and subtracts its size and count. Removing
   * the last remaining entry forces count and size to zero. The removed entry keeps its own links.
   */
  void removeFromList(DataCacheEntry dataCacheEntry) {
    m_cacheSize -= dataCacheEntry.getEntrySize();
    --m_entryCount;
    if (dataCacheEntry == m_first) {
      m_first = dataCacheEntry.m_next;
      if (m_first == null) {
        m_cacheSize = 0;
        m_entryCount = 0;
      }
    }
    else {
      dataCacheEntry.m_prev.m_next = dataCacheEntry.m_next;
    }
    if (dataCacheEntry == m_last) {
      m_last = dataCacheEntry.m_prev;
    }
    else {
      dataCacheEntry.m_next.m_prev = dataCacheEntry.m_prev;
    }
  }

  /**
   * Drops the head and tail without visiting the entries, then resets statistics.
   */
  void resetEntryList() {
    m_first = null;
    m_last = null;
    m_entryCount = 0;
    m_cacheSize = 0;
    resetStatistics();
  }

  public synchronized void resetStatistics() {
    m_getCount = 0;
    m_hitCount = 0;
    m_maxUsedEntries = 0;
    m_maxUsedCacheSize = 0;
  }

  /**
   * Deletes whichever of the three stored sequences exist, so the next construction uses defaults
   * again. It then applies limits derived from the arguments and clears the cache; catalog IO
   * failures surface as SQLException.
   */
  synchronized void setDefaultCache(int maxEntries, long maxEntrySize,
    long maxCacheSize) throws SQLException {
    try {
      for (int i = 0; i < 3; ++i) {
        String suffix;
        if (i == 0) {
          suffix = CACHE_SIZE_SUFFIX;
        }
        else if (i == 1) {
          suffix = ENTRIES_SUFFIX;
        }
        else {
          suffix = ENTRY_SIZE_SUFFIX;
        }
        TableName seqName = getSeqName(suffix);
        if (!(m_catalog.getSequence(seqName) == null)) {
          m_catalog.removeSequence(seqName.getSchema(),
            seqName.getIdentifier());
        }
      }
    }
    catch (IOException e) {
        throw m_catalog.newSQLExceptionCausedByIO(e);
    }
    initCacheSize(getEntryCount(maxEntries, maxCacheSize), maxEntrySize,
      maxCacheSize);
    clearCache();
  }

  /**
   * Positive values below 1024 are raised to 1024, while zero or negative values are stored as
   * given and disable the cache through initCacheSize. An unchanged value does nothing.
   */
  public synchronized void setMaxCacheSize(long maxCacheSize)
    throws SQLException {
    if (!(maxCacheSize == m_maxCacheSize)) {
      if (maxCacheSize > 0 && maxCacheSize < 1024) {
        maxCacheSize = 1024;
      }
      m_catalog.setSequence(getSeqName(CACHE_SIZE_SUFFIX), maxCacheSize);
      initCacheSize(m_maxEntries, m_maxEntrySize, maxCacheSize);
      clearCache();
    }
  }

  /**
   * Follows the same store, reapply and clear sequence for the entry count; an unchanged value
   * does nothing.
   */
  public synchronized void setMaxEntries(int maxEntries) throws SQLException {
    if (!(maxEntries == m_maxEntries)) {
      m_catalog.setSequence(getSeqName(ENTRIES_SUFFIX), (long) maxEntries);
      initCacheSize(maxEntries, m_maxEntrySize, m_maxCacheSize);
      clearCache();
    }
  }
  
  public synchronized void setMaxEntrySize(long maxEntrySize)
    throws SQLException {
    if (!(maxEntrySize == m_maxEntrySize)) {
      m_catalog.setSequence(getSeqName(ENTRY_SIZE_SUFFIX), maxEntrySize);
      initCacheSize(m_maxEntries, maxEntrySize, m_maxCacheSize);
      clearCache();
    }
  }
}
