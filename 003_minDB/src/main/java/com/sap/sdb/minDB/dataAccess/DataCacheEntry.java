/*
 * Cache node holding a Long id, a softly referenced object the garbage collector may clear under
 * memory pressure, its recorded size and the links of the owning list.
 */
package com.sap.sdb.minDB.dataAccess;

import java.lang.ref.SoftReference;

class DataCacheEntry {
  DataCacheEntry m_next;
  DataCacheEntry m_prev;

  private SoftReference m_contents;
  private Long m_id;
  private long m_entrySize;

  DataCacheEntry(Long id, Object contents, long entrySize) {
    m_id = id;
    m_contents = new SoftReference(contents);
    m_entrySize = entrySize;
    m_next = null;
    m_prev = null;
  }

  /**
   * Returns null once the collector has cleared the softly held object.
   */
  Object getContents() { return m_contents.get(); }

  long getEntrySize() { return m_entrySize; }

  Long getID() { return m_id; }
}
