/*
 * Carries the URL that checkUrlForMissingAuth found demanding credentials, read back with getUrl;
 * the exception has no message text.
 */
package com.sap.sdb.websql.util;

public class ProtectedRepositoryException extends Exception
{
  String m_url;
  String m_destUrl; 
  
  @SuppressWarnings("unused")
  private ProtectedRepositoryException()
  {
    m_url = null;
    m_destUrl = null;
  }

  public ProtectedRepositoryException(String url)
  {
    m_url = url;
  }
  
  public String getUrl()
  {
    String retval = m_url;
    return retval;
  }
  
}
