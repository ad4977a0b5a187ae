package com.sap.sdb.webdav.client;

import com.sap.sdb.webdav.util.Property;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.client.AbstractResourceHandle;
import org.eclipse.webdav.client.DAVClient;
import org.eclipse.webdav.client.PropertyStatus;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.dom.ActiveLock;
import org.eclipse.webdav.dom.LockDiscovery;
import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.dom.Prop;
import org.eclipse.webdav.dom.PropertyUpdate;
import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.LockToken;
import org.eclipse.webdav.internal.kernel.SystemException;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;
import org.eclipse.webdav.internal.kernel.utils.Assert;
import org.eclipse.webdav.internal.utils.URLEncoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract wrapper that delegates to an AbstractResourceHandle. All state lives in the wrapped
 * handle, and this class adds WebDAV operations that return typed handles.
 */
public abstract class DAVResourceHandle implements WebDAVPropertyNames
{
  protected AbstractResourceHandle myResourceHandle;


	/**
	 * The URL is checked by encoding it. A MalformedURLException propagates, so no handle is ever
	 * built around an unencodable URL.
	 */
	public DAVResourceHandle(AbstractResourceHandle resourceHandle)
	  throws MalformedURLException
	{
	  myResourceHandle = resourceHandle;
	  // Check that the resource url is a valid URL.
    URLEncoder.encode(getURL());
	}
  
  
  /**
   * Assumes the wrapped handle was created with an XDAVClient; any other client type fails here
   * with a ClassCastException.
   */
  public XDAVClient getXDAVClient() {
    return (XDAVClient) myResourceHandle.getDAVClient();
  }
  
  /**
   * Reuses this handle's locator and client without asking the server whether the resource really
   * is a collection. The locator's URL already passed the encoding check in the constructor.
   */
  public DAVCollectionHandle asCollectionHandle() {
    try {
      return new DAVCollectionHandle(getXDAVClient(), myResourceHandle.getLocator());
    } catch (MalformedURLException e) {
      // Shouldn't happen
      throw new RuntimeException(e.toString());
    }
  }
  
  /**
   * Reuses this handle's locator and client without asking the server whether the resource really
   * is a file.
   */
  public DAVFileHandle asFileHandle() {  
    try {
      return new DAVFileHandle(getXDAVClient(), myResourceHandle.getLocator());
    } catch (MalformedURLException e) {
      // Shouldn't happen
      throw new RuntimeException(e.toString());
    }
  }
	
	public DAVResourceHandle copy(ILocator destination)
	  throws MalformedURLException, DAVException
	{
	  // Defaults are depth "infinity", no overwrite and no lock tokens, so the If header is left
	  // unset.
	  return copy(destination, "infinity", false, null);
	}

  public DAVResourceHandle copy(String resourceName)
    throws MalformedURLException, DAVException
  {
    // The name is turned into a locator by the client's factory, not checked against this
    // resource's URL.
    return copy(newLocator(resourceName));
  }

	
	/**
   * Performs the HTTP-method <CODE>COPY</CODE> on the resource corresponding to the
   * url for this resource handle. It copies the resource to the destination locator.
   * 
   * @param destination
   *          <CODE>ILocator</CODE> the locator of the destination of the copy.
   * @param depth
   *          <CODE>java.lang.String</CODE> the depth header, default is "infinity".
   * @param overwrite
   *          <CODE>boolean</CODE> the overwrite header, default is false.
   * @param lockTokens
   *          <CODE>java.util.Collection</CODE> of {@link LockToken}, may be null.
   * @throws MalformedURLException
   *           if the destination is no valid URL.
   * @throws DAVException
   *           if something fails.
   * @return the <CODE>DAVResourceHandle</CODE> of the destination.
   */
  public DAVResourceHandle copy(ILocator destination, String depth, boolean overwrite, Collection lockTokens)
    throws DAVException, MalformedURLException
  {
    // Create the url from the string to check if it is a valid URL.
    URLEncoder.encode(destination.getResourceURL());

    // The context must carry depth, overwrite and the If header before the request is sent,
    // because it becomes the request headers.
    IContext context = newContext();
    context.setDepth(depth);
    context.setOverwrite(overwrite);
    setIfKey(context, lockTokens);

    IResponse response = null;
    try
    {
      response = getDAVClient().copy(getLocator(), destination, context, null);
      // The status line is checked first, then the multistatus body. A multistatus reply can
      // report per-resource failures even when the overall status is not an error.
      AbstractResourceHandle.examineResponse(response);
      AbstractResourceHandle.examineMultiStatusResponse(response);
      // The returned handle's type follows this handle's type, not what the server holds at the
      // destination.
      if (this instanceof DAVFileHandle) {
        return new DAVFileHandle(getXDAVClient(), destination);
      } else {
        return new DAVCollectionHandle(getXDAVClient(), destination);
      }
    }
    catch (IOException e)
    {
      throw new SystemException(e);
    }
    finally
    {
      // Runs on success and on failure. The response stays null if the request itself threw.
      AbstractResourceHandle.closeResponse(response);
    }
  }


  /**
   * Copy this resource to the new resource named by the parameter resourceName.
   */
  public DAVResourceHandle copy(String resourceName, String depth, boolean overwrite, Collection lockTokens)
    throws MalformedURLException, DAVException
  {
    return copy(newLocator(resourceName), depth, overwrite, lockTokens);
  }

  public void create() throws DAVException
  {
    myResourceHandle.create();
  }

  public void delete() throws DAVException
  {
    // By default a missing resource is not an error; no lock tokens are sent.
    delete(false, null);
  }
  
  public void delete(boolean mustExist, Collection lockTokens) throws DAVException
  {
    IResponse response = null;
    try
    {
      IContext context = newContext();
      setIfKey(context, lockTokens);
      response = getXDAVClient().delete(getLocator(), context);
      // A 404 is ignored unless mustExist is set. Every other status, and a 404 when mustExist is
      // true, goes through the normal checks.
      if (mustExist || response.getStatusCode() != 404)
      {
        AbstractResourceHandle.examineResponse(response);
        AbstractResourceHandle.examineMultiStatusResponse(response);
      }
    }
    catch (IOException exception)
    {
      throw new SystemException(exception);
    }
    finally
    {
      AbstractResourceHandle.closeResponse(response);
    }
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;

    if (obj instanceof DAVResourceHandle)
    {
      DAVResourceHandle otherHandle = (DAVResourceHandle) obj;
      // Equality depends only on the locator, so a file handle and a collection handle on the same
      // locator are equal.
      return this.getLocator().equals(otherHandle.getLocator());
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns whether the resource corresponding to the URL for this resource handle exists.
   *
   * @throws DAVException
   * @return boolean returns <code>true</code> if the resource corresponding to the
   *         URL for this resource handle exists
   */
  public boolean exists() throws DAVException
  {
    return myResourceHandle.exists();
  }
  
  public ILocator getLocator()
  {
    return myResourceHandle.getLocator();
  }

  /**
   * Returns the <CODE>java.lang.String</CODE> corresponding to the URL of this
   * resource handle.
   * 
   * @return the <CODE>java.lang.String</CODE> corresponding to the URL of this
   *         resource handle
   */
  public String getURL()
  {
    return myResourceHandle.getLocator().getResourceURL();
  }

  /**
   * Returns all active locks as a collection of {@link Lock}.
   */
  public Collection getLocks() throws DAVException
  {
    Enumeration enumeration;
    try
    {
      // Reads the lockdiscovery property from the server on every call; nothing is cached.
      Element element = getProperty(DAV_LOCK_DISCOVERY).getProperty();
      LockDiscovery lockdiscovery = new LockDiscovery(element);
      enumeration = lockdiscovery.getActiveLocks();
    }
    catch (MalformedElementException elemException)
    {
      throw new SystemException(elemException);
    }

    Vector locks = new Vector();
    while (enumeration.hasMoreElements())
    {
      // Each active lock is wrapped in its own Lock, in the order the server lists them.
      locks.add(new Lock((ActiveLock) enumeration.nextElement()));
    }

    return locks;
  }

  /**
   * Returns the locktokens of all active locks on this resource.
   * 
   * @return collection of org.eclipse.webdav.internal.kernel.LockToken
   */
  public Collection getLockTokens() throws DAVException
  {
    Enumeration enumeration;
    try
    {
      Element element = getProperty(DAV_LOCK_DISCOVERY).getProperty();
      LockDiscovery lockdiscovery = new LockDiscovery(element);
      enumeration = lockdiscovery.getActiveLocks();
    }
    catch (MalformedElementException elemException)
    {
      throw new SystemException(elemException);
    }

    Vector locks = new Vector();
    while (enumeration.hasMoreElements())
    {
      ActiveLock activeLock = (ActiveLock) enumeration.nextElement();
      Enumeration hrefs;
      try
      {
        hrefs = activeLock.getLockTokenHrefs();
      }
      catch (MalformedElementException e)
      {
        // The parse failure's detail is not included in this message.
        throw new DAVException("Unable to read the lock tokens");
      }
      while (hrefs.hasMoreElements())
      {
        // Each href is wrapped in angle brackets, the form setIfKey expects; for example "abc"
        // becomes "<abc>". Tokens from all active locks end up in one flat collection.
        locks.add(new LockToken('<' + (String) hrefs.nextElement() + '>'));
      }
    }

    return locks;
  }

  /**
   * Returns the value of the displayname property.
   */
  public String getDisplayName() throws DAVException
  {
    PropertyStatus property = getProperty(DAV_DISPLAY_NAME);

    try
    {
      return property.getPropertyText();
    }
    catch (IOException e)
    {
      throw new SystemException("Displayname could not be read: " + e.toString());
    }
  }

  /**
   * Returns the resource handle to the parent of this resource. The parent is a resource
   * that is just above this resource in the directory tree.
   * 
   * @return DAVCollectionHandle
   */
  public DAVCollectionHandle getParent() throws DAVException
  {
    try
    {
      // The parent is resolved by the wrapped handle and is always returned as a collection
      // handle.
      return new DAVCollectionHandle(getXDAVClient(), myResourceHandle.getParent().getLocator());
    }
    catch (MalformedURLException e)
    {
      // Shouldn't happen
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * Read the given properties of this resource at the depth specified.
   * 
   * @param propertyNames
   *          the names of the properties to read.
   * @param depth
   *          <CODE>String</CODE> the depth.
   * @return Returns a <CODE>org.eclipse.webdav.client.URLTable</CODE>.
   * @exception DAVException
   *              if an error occurs.
   */
  public URLTable getProperties(Collection propertyNames, String depth)
    throws DAVException
  {
    return myResourceHandle.getProperties(propertyNames, depth);
  }

  /**
   * @param depth
   * @return Returns URLTable
   * @exception DAVException
   */
  public URLTable getProperties(String depth) throws DAVException
  {
    return myResourceHandle.getProperties(depth);
  }

  /**
   * Return a property we know the name of.
   * 
   * @param propertyName
   *          <CODE>QualifiedName</CODE> the name of the property.
   * @return <CODE>PropertyStatus</CODE> of the property.
   * @exception DAVException
   *              if an error occurs.
   */
  public PropertyStatus getProperty(QualifiedName propertyName) throws DAVException
  {
    return  myResourceHandle.getProperty(propertyName);
  }

  /**
   * Read all names of the properties for every resource belonging to the url of this
   * resource handle for the depth specified.
   * 
   * @param depth
   *          <CODE>String</CODE> the depth.
   * @return Returns a <CODE>org.eclipse.webdav.client.URLTable</CODE>.
   * @exception DAVException
   *              if an error occurs.
   */
  public URLTable getPropertyNames(String depth) throws DAVException
  {
    return myResourceHandle.getPropertyNames(depth);
  }

  public int hashCode()
  {
    return myResourceHandle.hashCode();
  }

  /**
   * Performs the <CODE>HEAD</CODE> http-method on the resource corresponding to the
   * url for this handle.
   * 
   * @throws DAVException
   * @return <CODE>IContext</CODE> with the headers.
   */
  public IContext head() throws DAVException
  {
    return myResourceHandle.head();
  }

  /**
   * Check whether this resource is a collection.
   */
  public boolean isCollection() throws DAVException
  {
    return myResourceHandle.isCollection();
  }

  /**
   * Check if the resource is locked.
   * 
   * @return true if there are active locks, otherwise false
   */
  public boolean isLocked() throws DAVException
  {
    return myResourceHandle.isLocked();
  }

  /**
   * Lock this resource with default settings.
   * 
   * @return org.eclipse.webdav.internal.kernel.LockToken
   */
  public LockToken lock() throws DAVException
  {
    return myResourceHandle.lock();
  }

  /**
   * Lock this resource.
   * 
   * @param shared
   *          shared or exclusive lock
   * @param depth
   *          depth 0 or infinity
   * @param timeout
   *          in seconds
   * @param owner
   *          of the lock
   * @return LockToken the lock token
   */
  public LockToken lock(boolean shared, String depth, int timeout, String owner)
    throws DAVException
  {
    return myResourceHandle.lock(shared, depth, timeout, owner);
  }


  public DAVResourceHandle move(String resourceName)
    throws MalformedURLException, DAVException
  {
    return move(newLocator(resourceName));
  }
  public DAVResourceHandle move(ILocator destination)
    throws MalformedURLException, DAVException
  {
    return move(destination, false, null);
  }

  public DAVResourceHandle move(String resourecName, boolean overwrite, Collection lockTokens)
    throws MalformedURLException, DAVException
  {
    return move(newLocator(resourecName), overwrite, lockTokens);
  }

  /**
   * Performs the HTTP-method <CODE>MOVE</CODE>.
   * 
   * @param destination
   *          ILocator the locator of the destination.
   *
   */
  public DAVResourceHandle move(ILocator destination, boolean overwrite, Collection lockTokens)
    throws DAVException, MalformedURLException
  {
    // Create the url from the string to check if it is a valid URL.
    URLEncoder.encode(destination.getResourceURL());
    
    IContext context = newContext();
    context.setOverwrite(overwrite);
    setIfKey(context, lockTokens);

    IResponse response = null;
    try
    {
      response = getXDAVClient().move(getLocator(), destination, context, null);
      AbstractResourceHandle.examineResponse(response);
      AbstractResourceHandle.examineMultiStatusResponse(response);
      if (this instanceof DAVFileHandle) {
        return new DAVFileHandle(getXDAVClient(), destination);
      } else {
        return new DAVCollectionHandle(getXDAVClient(), destination);
      }
    }
    catch (IOException e)
    {
      throw new SystemException(e);
    }
    finally
    {
      AbstractResourceHandle.closeResponse(response);
    }
  }


  public void refreshLock(LockToken lockToken, int timeout) throws DAVException
  {
    myResourceHandle.refreshLock(lockToken, timeout);
  }


  /**
   * Remove all properties named in the collection from this resource.
   * <p>
   * This version is implemented by using the HTTP/WEBDAV PROPPATCH method.
   * 
   * @param propertyNames
   *          <CODE>Collection (QualifiedName)</CODE>
   * @exception DAVException
   */
  public void removeProperties(Collection propertyNames, Collection lockTokens)
    throws DAVException
  {
    Assert.isNotNull(propertyNames);
    // A null collection fails the assertion. An empty one returns without sending any request.
    if (propertyNames.isEmpty())
    {
      return;
    }

    Document document = newDocument();
    PropertyUpdate propertyUpdate = PropertyUpdate.create(document);
    // All names go into a single remove element, so every removal is sent in one PROPPATCH.
    Prop prop = propertyUpdate.addRemove();

    for (Iterator namesItr = propertyNames.iterator(); namesItr.hasNext();)
    {
      // Every element must be a QualifiedName, or a ClassCastException is thrown while the
      // document is built.
      prop.addPropertyName((QualifiedName) namesItr.next());
    }

    IContext context = newContext();
    setIfKey(context, lockTokens);

    IResponse response = null;
    try
    {
      response = getDAVClient().proppatch(getLocator(), context, document);
      AbstractResourceHandle.examineResponse(response);
      AbstractResourceHandle.examineMultiStatusResponse(response);
    }
    catch (IOException e)
    {
      throw new SystemException(e);
    }
    finally
    {
      AbstractResourceHandle.closeResponse(response);
    }
  }

  /**
   * Remove a single property.
   * 
   * @param propertyName
   *          The name of the property.
   * @exception DAVException
   */
  public void removeProperty(QualifiedName propertyName, Collection lockTokens)
    throws DAVException
  {
    Vector propertyNames = new Vector();
    propertyNames.add(propertyName);
    removeProperties(propertyNames, lockTokens);
  }

  /**
   * Set a collection of properties using the HTTP/WEBDAV PROPPATCH method.
   * 
   * @param properties
   *          <CODE>java.util.Collection (com.sap.sdb.webdav.util.Property)</CODE>
   * @exception DAVException
   */
  public void setProperties(Collection properties, Collection lockTokens)
    throws DAVException
  {
    Assert.isNotNull(properties);
    if (properties.isEmpty())
    {
      return;
    }

    Document document = newDocument();
    PropertyUpdate propertyUpdate = PropertyUpdate.create(document);
    // All properties go into a single set element, so every change is sent in one PROPPATCH.
    Prop rfc2518Prop = propertyUpdate.addSet();

    for (Iterator propertiesItr = properties.iterator(); propertiesItr.hasNext();)
    {
      // Every element must be a Property, or a ClassCastException is thrown before anything is
      // sent.
      Element element = ((Property) propertiesItr.next()).getElement();
      try
      {
        rfc2518Prop.addProperty(element);
      }
      catch (MalformedElementException exception)
      {
        throw new SystemException(exception);
      }
    }
    
    IContext context = newContext();
    setIfKey(context, lockTokens);

    IResponse response = null;
    try
    {
      response = getDAVClient().proppatch(getLocator(), context, document);
      AbstractResourceHandle.examineResponse(response);
      AbstractResourceHandle.examineMultiStatusResponse(response);
    }
    catch (IOException e)
    {
      throw new SystemException(e);
    }
    finally
    {
      AbstractResourceHandle.closeResponse(response);
    }
  }

  /**
   * Set a single property of this resource.
   * 
   * @param property
   *          <CODE>com.sap.sdb.webdav.util.Property</CODE>
   * @exception DAVException
   */
  public void setProperty(Property property, Collection lockTokens)
    throws DAVException
  {
    Collection properties = new Vector(1);
    properties.add(property);
    setProperties(properties, lockTokens);
  }

  public String toString()
  {
    return myResourceHandle.toString();
  }

  public void unlock(LockToken token) throws DAVException
  {
    myResourceHandle.unlock(token);
  }

  protected DAVClient getDAVClient() 
  {
    return myResourceHandle.getDAVClient();
  }
  
  protected ILocator newLocator(String resourceName) {
    return getDAVClient().getDAVFactory().newLocator(resourceName);
  }
  
  protected IContext newContext() 
  {
    return getDAVClient().getDAVFactory().newContext();
  }
  
  protected Document newDocument() 
  {
    return getDAVClient().getDAVFactory().newDocument();
  }
  
  protected void setIfKey(IContext context, Collection lockTokens) 
  {
    // With a null collection the If key is never set. With an empty collection it is set to an
    // empty string.
    if (lockTokens != null) 
    {
      String ifKey = "";
      Iterator iterator = lockTokens.iterator();
      while (iterator.hasNext()) 
      {
        LockToken token = (LockToken) iterator.next();
        // Tokens are concatenated without separators; tokens "<a>" and "<b>" give "(<a>)(<b>)".
        // Each element must be a LockToken.
        ifKey +=  "(" + token.getToken() + ")";
      }
      context.setIfKey(ifKey);
    }
  }
}
