/*
 * Wraps one ActiveLock taken from a resource's lock-discovery property and gives read-only access
 * to its depth, tokens, owner, timeout and scope. Each getter reads the underlying element again
 * on every call and turns a MalformedElementException, or an IOException for the owner, into a
 * DAVException whose message names the field that failed.
 */
package com.sap.sdb.webdav.client;

import com.sap.sdb.webdav.storage.OwnerElement;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.webdav.dom.ActiveLock;
import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.LockToken;

public class Lock 
{
  private ActiveLock myActiveLock;


  public Lock(ActiveLock activeLock)
  {
    myActiveLock = activeLock;
  }
  
  public String getDepth() throws DAVException
  {
    try 
    {
      return myActiveLock.getDepth();
    } 
    catch (MalformedElementException e) 
    {
      throw new DAVException("Unable to read the depth: " + e.toString());
    }
  }
  
  public Collection getLockTokens() throws DAVException
  {
    // A new collection is built on each call; a lock with no token hrefs yields an empty
    // collection.
    Vector locks = new Vector();
    Enumeration hrefs;
    try
    {
      hrefs = myActiveLock.getLockTokenHrefs();
    }
    catch (MalformedElementException e)
    {
      throw new DAVException("Unable to read the lock tokens: " + e.toString());
    }
    while (hrefs.hasMoreElements())
    {
      // Each href h becomes the token "<h>", the bracketed form that DAVResourceHandle.setIfKey
      // wraps once more in parentheses to build an If header such as "(<h>)".
      locks.add(new LockToken('<' + (String) hrefs.nextElement() + '>'));
    }
    
    return locks;
  }
  
  public String getOwner() throws DAVException
  {
    try 
    {
      // Only the first child node of the owner element is read, so any owner content after that
      // first node is not part of the returned text.
      OwnerElement ownerElement = new OwnerElement(myActiveLock.getOwner().getElement().getFirstChild());
      return ownerElement.getOwnerText();
    } 
    catch (MalformedElementException e) 
    {
      throw new DAVException("Unable to read the owner: " + e.toString());
    } 
    catch (IOException e) 
    {
      throw new DAVException("Unable to read the owner: " + e.toString());
    }
  }
  
  public String getTimeout() throws DAVException
  {
    try 
    {
      return myActiveLock.getTimeout();
    }
    catch (MalformedElementException e) 
    {
      throw new DAVException("Unable to read the timeout: " + e.toString());
    }
  }
  
  public boolean isShared() throws DAVException
  {
    try 
    {
      return myActiveLock.isShared();
    } 
    catch (MalformedElementException e) 
    {
      throw new DAVException("Unable to read the lockscope: " + e.toString());
    }
  }
}
