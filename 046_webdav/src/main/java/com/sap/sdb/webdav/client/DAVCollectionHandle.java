/*
 * Adds collection operations to a resource handle that wraps the library's CollectionHandle:
 * creating one collection or a whole missing path, listing children through the client's dir
 * request, and listing members through a resource-type property query. Each request builds a fresh
 * context, adds any lock tokens via setIfKey, checks the response with examineResponse and closes
 * it in finally, rewrapping IOException as SystemException. Listings come back as Enumerations
 * that turn each entry into a DAVCollectionHandle or DAVFileHandle sharing this handle's client.
 */
package com.sap.sdb.webdav.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.client.AbstractResourceHandle;
import org.eclipse.webdav.client.CollectionHandle;
import org.eclipse.webdav.client.DAVClient;
import org.eclipse.webdav.client.Policy;
import org.eclipse.webdav.client.PropertyStatus;
import org.eclipse.webdav.client.URLTable;
import org.eclipse.webdav.dom.ElementEditor;
import org.eclipse.webdav.dom.MalformedElementException;
import org.eclipse.webdav.internal.kernel.ClientException;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.LockToken;
import org.eclipse.webdav.internal.kernel.SystemException;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyValues;
import org.eclipse.webdav.internal.utils.URLDecoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DAVCollectionHandle extends DAVResourceHandle
{
    /**
     * The client is cast to DAVClient, so an XDAVClient that is not also a DAVClient fails here
     * with ClassCastException.
     */
    public DAVCollectionHandle(XDAVClient client, ILocator locator) throws MalformedURLException
    {
        super(new CollectionHandle((DAVClient) client, locator));
    }

    public DAVCollectionHandle(XDAVClient client, String resourcePath) throws MalformedURLException
    {
        super(new CollectionHandle((DAVClient) client, ((DAVClient) client).getDAVFactory().newLocator(resourcePath)));
    }

    public void mkdir() throws DAVException
    {
        mkdir(null);
    }

    public void mkdir(Collection lockTokens) throws DAVException {
        IResponse response = null;
        try {
            IContext context = newContext();
            setIfKey(context, lockTokens);
            // Only this one collection is created; a conflict from a missing parent goes to
            // examineResponse instead of being retried as in internalMkdirs.
            response = getXDAVClient().mkcol(getLocator(), context, null);
            AbstractResourceHandle.examineResponse(response);
        } catch(IOException e) {
            // Wrapping keeps DAVException the only checked exception callers must handle.
            throw new SystemException(e);
        } finally {
            AbstractResourceHandle.closeResponse(response);
        }
    }

    public void mkdirs() throws DAVException {
        mkdirs(null);
    }

    public void mkdirs(Collection lockTokens) throws DAVException
    {
        // Recursion starts at the CollectionHandle this object wraps, and the lock tokens are sent
        // with every MKCOL along the way.
        internalMkdirs((CollectionHandle)myResourceHandle, lockTokens);
    }

    public Enumeration getDirectory() throws DAVException
    {
        XDAVClient client = getXDAVClient();
        IResponse response = null;

        try
        {
            // The body is parsed into a DOM Document, so the NodeList handed to
            // ResourceEnumeration stays readable after finally closes the response.
            response = client.dir(getLocator(), newContext());
            AbstractResourceHandle.examineResponse(response);
            Document document = response.getDocumentBody();
            Element root = document.getDocumentElement();
            // Matching is on the literal tag name "D:resource", so only elements written with that
            // exact prefix are listed; each one's name and type attributes are read later.
            NodeList nodelist = root.getElementsByTagName("D:resource");
            return new ResourceEnumeration(nodelist);
        }
        catch (IOException e)
        {
            throw new SystemException(e);
        }
        catch (ClientException e)
        {
          // A 403 status becomes InvalidHandleException; any other client error is rethrown
          // unchanged.
          if (e.getStatusCode() == 403)
          {
            throw new InvalidHandleException();
          }
          else
          {
            throw e;
          }
        }
        finally
        {
            AbstractResourceHandle.closeResponse(response);
        }
    }

    public Enumeration getMembers() throws DAVException
    {
        Vector querySet = new Vector();
        querySet.add(DAV_RESOURCE_TYPE);
        // The table is keyed by resource URL and holds this collection's own entry as well as one
        // per member, each mapping property names to PropertyStatus.
        URLTable resourceTable = getProperties(querySet, "1");
        try
        {
            Hashtable propertyTable = (Hashtable)resourceTable.get(getLocator().getResourceURL());
            PropertyStatus propertyStatus = (PropertyStatus)propertyTable.get(DAV_RESOURCE_TYPE);
            Element property = propertyStatus.getProperty();
            // The collection's own resourcetype must contain the collection element; otherwise
            // this handle does not name a collection.
            if (!ElementEditor.hasChild(property, WebDAVPropertyValues.DAV_COLLECTION_RESOURCE_TYPE))
            {
                throw new InvalidHandleException();
            }
            // Dropping the own entry leaves only members for MemberEnumeration to walk.
            resourceTable.remove(getLocator().getResourceURL());
        }
        catch (MalformedURLException exception)
        {
            throw new SystemException(Policy.bind("exception.malformedLocator"));
        }
        catch (MalformedElementException e)
        {
            throw new SystemException(Policy.bind("exception.malformedLocator"));
        }

        return new MemberEnumeration(resourceTable);
    }

    public LockToken lockAll() throws DAVException {
        return(lock (false, "infinity", -1, null));
    }

    /**
     * Creates the handle's collection, first creating missing ancestors after a 409 conflict. With
     * only /a present, creating /a/b/c gets 409, recurses to /a/b, which succeeds, then retries
     * /a/b/c.
     */
    protected void internalMkdirs(CollectionHandle handle, Collection locks) throws DAVException
    {
        IResponse response = null;

        try
        {
            XDAVClient client = getXDAVClient();
            IContext context = newContext();
            setIfKey(context, locks);
            response = client.mkcol(handle.getLocator(), context, null);

            int statusCode = response.getStatusCode();
            // A 405 on something that is already a collection counts as success; a 405 on a
            // non-collection falls through to examineResponse and is reported.
            if ((statusCode == 405 /* method not allowed */) && handle.isCollection()) {
                return;
            } else if (statusCode == 409 /* conflict */)
            {
                // The conflicting response is closed before recursing so it is not held open
                // during the ancestors' requests.
                AbstractResourceHandle.closeResponse(response);
                CollectionHandle parent = handle.getParent();
                // Recursion climbs until a parent's MKCOL answers other than 409; if that parent
                // fails, its examineResponse throws and this level stops too.
                internalMkdirs(parent, locks);
                IContext retryContext = newContext();
                setIfKey(retryContext, locks);
                response = getDAVClient().mkcol(handle.getLocator(), retryContext, null);
            }
            // Checks the first response, or the retry's response after a conflict; finally closes
            // whichever is held.
            AbstractResourceHandle.examineResponse(response);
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

  public class ResourceEnumeration implements Enumeration
  {
    public ResourceEnumeration(NodeList nodelist)
    {
      myCount = 0;
      myNodeList = nodelist;
    }

    public boolean hasMoreElements()
    {
      if (myCount < myNodeList.getLength())
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    public Object nextElement()
    {
      DAVResourceHandle handle = null;

      // Past the end no exception is raised: null is returned and myCount still advances.
      if (hasMoreElements())
      {
        Element resourceNode = (Element) myNodeList.item(myCount);
        String resourceName;
        try
        {
          // Decode failures become RuntimeException because nextElement cannot throw checked
          // exceptions.
          resourceName = URLDecoder.decode(resourceNode.getAttribute("name"));
        }
        catch (MalformedURLException e)
        {
          throw new RuntimeException("URL '" + resourceNode.getAttribute("name") + "' is not decodable: " + e.toString());
        }
        String resourceType = resourceNode.getAttribute("type");

        try
        {
          // Only the exact type value "collection" gives a collection handle; any other value, or
          // none, gives a file handle.
          if (resourceType.equals("collection"))
          {
            // getXDAVClient belongs to the enclosing handle, so every listed handle uses the same
            // client.
            handle = new DAVCollectionHandle(getXDAVClient(), resourceName);
          }
          else
          {
            handle = new DAVFileHandle(getXDAVClient(), resourceName);
          }
        }
        catch (MalformedURLException e)
        {
          throw new RuntimeException(e.toString());
        }
      }

      myCount++;

      return handle;
    }

    private NodeList myNodeList;

    private int myCount;
  }

  public class MemberEnumeration implements Enumeration
  {
    public MemberEnumeration(URLTable urlTable)
    {
      myURLTable = urlTable;
      myMembers = urlTable.keys();
    }

    public boolean hasMoreElements()
    {
      return myMembers.hasMoreElements();
    }

    public Object nextElement()
    {
      DAVResourceHandle handle = null;
      // Members come in the order of the URLTable's key enumeration.
      URL url = (URL) myMembers.nextElement();
      Hashtable propertyTable = (Hashtable) myURLTable.get(url);
      PropertyStatus propertyStatus = (PropertyStatus) propertyTable.get(WebDAVPropertyNames.DAV_RESOURCE_TYPE);
      Element property = propertyStatus.getProperty();
      try
      {
        if (ElementEditor.hasChild(property, WebDAVPropertyValues.DAV_COLLECTION_RESOURCE_TYPE))
        {
          // The member URL's text serves as the resource path for the new locator.
          handle = new DAVCollectionHandle(getXDAVClient(), url.toString());
        }
        else
        {
          handle = new DAVFileHandle(getXDAVClient(), url.toString());
        }
      }
      catch (MalformedElementException e)
      {
        throw new RuntimeException(e.toString());
      }
      catch (MalformedURLException e)
      {
        throw new RuntimeException(e.toString());
      }

      return handle;
    }

    private URLTable myURLTable;

    private Enumeration myMembers;
  }
}
