/*
 * Yields each prefix of a URL, root first, and skips empty path segments; every prefix but the
 * last ends with "/".
 */
package com.sap.sdb.websql.util;

import java.util.Iterator;

public class WebDAVUrlPathIterator implements Iterator 
{

  private String m_currentPath;
  private String[] m_tokens;
  private int m_pos;
  
  @SuppressWarnings("unused")
  private WebDAVUrlPathIterator() {}
  
  public WebDAVUrlPathIterator(String urlString) throws Exception
  {
    m_currentPath = WebSqlUtils.URIRoot(urlString);
    m_tokens = WebSqlUtils.URIPath(urlString).split("/");
    m_pos = -1;  
  }
  
  public boolean hasNext()
  {
    // m_pos starts at -1, so even a path with no segments yields the root once.
    return (m_pos < m_tokens.length );
  }

  public Object next()
  {
    String retval = null;
    
    if(m_pos < m_tokens.length)
    {
      // With URIRoot giving R and URIPath giving "/a/b", the tokens are "", "a" and "b", and the
      // calls return R/, R/a/ and R/a/b.
      String inc = (m_pos < 0 ? "" : m_tokens[m_pos]);
      m_currentPath += inc;
      advanceToNextNonEmptyToken();
      m_currentPath += (m_pos < m_tokens.length ? "/": "");
      retval = m_currentPath;
    }
    
    return retval;
  }

  public void remove()
  {
    // not implemented
  }

  private void advanceToNextNonEmptyToken()
  {
    m_pos++;
    
    // skip empty path segments
    while(m_pos < m_tokens.length && m_tokens[m_pos].length() <= 0)
    {
      m_pos++;
    }
  }

}
