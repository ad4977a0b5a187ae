/*
 * Holds a list of UM_ACE entries built for one storage and filter. Package code fills it through
 * clearList and addToList. Callers read it by position, first, last, size or iterator, and refresh
 * hands the list to IUM_Storage.refreshACEs to rebuild.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.LinkedList;

//class UM_ACEs
public class UM_ACEs
{
  private IUM_Storage m_Storage;
  private UM_ValueFilter  m_Filter;

  /**
   * A raw LinkedList, so each getter casts its element to UM_ACE. Only addToList adds to it, and
   * that method accepts only UM_ACE.
   */
  private LinkedList      m_Objects;

  private SdbLogger m_Logger;

  public UM_ACEs(IUM_Storage storage, UM_ValueFilter filter)
  throws UM_Exception
  {
    m_Logger = storage.getLogger();
    m_Logger.trace();

    m_Storage  = storage;
    m_Filter   = filter;
    m_Objects  = new LinkedList();
  }

  protected final void addToList(UM_ACE obj)
  {
    m_Logger.trace();
    m_Objects.add(obj);
  }
  
  void clearList()
  {
    m_Logger.trace();
    m_Objects.clear();
  }
  
  IUM_Storage getStorage()
  {
    m_Logger.trace();
    return m_Storage;
  }
  
  UM_ValueFilter getFilter()
  {
    m_Logger.trace();
    return m_Filter;
  }

  public UM_Iterator iterator()
  throws UM_Exception
  {
    m_Logger.trace();
    // The constructor always creates the list, so these null checks fall through to the normal
    // path.
    if (m_Objects==null) return null;
    else                 return new UM_Iterator(m_Objects);
  }

  public UM_ACE getFirst()
  throws UM_Exception
  {
    m_Logger.trace();
    if (m_Objects==null || m_Objects.size()<1)
        return null;

    return (UM_ACE)m_Objects.getFirst();
  }

  public UM_ACE getLast()
  throws UM_Exception
  {
    m_Logger.trace();
    if (m_Objects==null || m_Objects.size()<1)
        return null;

    return (UM_ACE)m_Objects.getLast();
  }

  public UM_ACE getACE(int idx)
  throws UM_Exception
  {
    m_Logger.trace();
    // Only the upper bound is checked. With 3 entries, idx 3 returns null, but idx -1 reaches
    // LinkedList.get, which throws IndexOutOfBoundsException.
    if (m_Objects==null || m_Objects.size() <= idx)
        return null;

    return (UM_ACE)m_Objects.get(idx);
  }

  public int getSize()
  throws UM_Exception
  {
    m_Logger.trace();
    if (m_Objects==null) return 0;
    else                 return m_Objects.size();
  }

  public void refresh()
  throws UM_Exception
  {
    m_Logger.trace();
    // The storage sees this object and can read its filter and rebuild the list.
    m_Storage.refreshACEs(this); 
  }
}//class UM_ACEs
