/*
 * Adds content operations to a resource handle wrapping the library's ResourceHandle: plain upload
 * and download, and XML storage requests (xput, xquery, xupdate) plus a HEAD check for XML
 * content. A resource counts as XML when its response context reports Resource.XDB_RESOURCE_TAG as
 * its resource type. Writes close their response in finally, while methods returning a stream
 * leave the response open for the caller and close it themselves only when they fail.
 */
package com.sap.sdb.webdav.client;

import com.sap.sdb.tools.util.xml.XMLTransformer;
import com.sap.sdb.webdav.storage.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collection;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.client.AbstractResourceHandle;
import org.eclipse.webdav.client.DAVClient;
import org.eclipse.webdav.client.ResourceHandle;
import org.eclipse.webdav.client.ResponseInputStream;
import org.eclipse.webdav.internal.kernel.DAVException;
import org.eclipse.webdav.internal.kernel.SystemException;
import org.w3c.dom.Document;

public class DAVFileHandle extends DAVResourceHandle
{
    public DAVFileHandle(XDAVClient client, ILocator locator) throws MalformedURLException
    {
        super(new ResourceHandle((DAVClient) client, locator));
    }

    public DAVFileHandle(XDAVClient client, String resourcePath) throws MalformedURLException
    {
        super(new ResourceHandle((DAVClient) client, ((DAVClient) client).getDAVFactory().newLocator(resourcePath)));
    }

    public void setContent(String contentType, InputStream in, Collection lockTokens) throws DAVException {
        IResponse response = null;
        try {
            IContext context = newContext();
            context.setContentType(contentType);
            setIfKey(context, lockTokens);
            response = getDAVClient().put(getLocator(), context, in);
            AbstractResourceHandle.examineResponse(response);
        } catch(IOException e) {
            throw new SystemException(e);
        } finally {
            AbstractResourceHandle.closeResponse(response);
        }
    }

    public ResponseInputStream getContent() throws DAVException
    {
        IResponse response = null;
        boolean handedOver = false;
        try
        {
          response = getXDAVClient().get(getLocator(), newContext());
          AbstractResourceHandle.examineResponse(response);
          String resourceType = response.getContext().getResourceType();
          // Any reported resource type, the XML tag included, rejects the read, so only resources
          // without a resource type are served here.
          if (resourceType != null)
          {
            throw new InvalidHandleException("The resource is not of type 'file': resourcetype = '" + resourceType + "'");
          }
          // Set only after every check passes, so any exception above leaves it false for the
          // finally block.
          handedOver = true;
        }
        catch (IOException e)
        {
          throw new SystemException(e);
        }
        finally
        {
          // Closed here on any failure, because no stream is returned to own it.
          if (!handedOver)
          {
            AbstractResourceHandle.closeResponse(response);
          }
        }

        // The returned stream owns the open response, and the caller must close it to release the
        // response.
        return new ResponseInputStream(response);
    }

    // checks via a HEAD request whether the resource type marks XML content
    public boolean hasXMLContent()
    throws IOException
    {
        
        IResponse response = getDAVClient().head(getLocator(), newContext());
        try
        {
    	// A 404 gives false instead of an exception; other statuses go straight to the resource
    	// type check.
    	if(response.getStatusCode()==404)
    		return false;
        IContext context = response.getContext();
        // Calling equals on the constant makes a null resource type give false.
        return Resource.XDB_RESOURCE_TAG.equals(context.getResourceType());
        }
        finally
        {
            response.close();
        }
    }
    
    public Document getXMLContent()
    throws IOException, DAVException 
    {
        XMLTransformer transformer = new XMLTransformer("UTF8");
        IResponse response = getXDAVClient().get(getLocator(), newContext());
        // Wrapping right away lets the finally block close input on every path, including the null
        // return and a failed examineResponse.
        ResponseInputStream input = new ResponseInputStream(response);
        try
        {
          AbstractResourceHandle.examineResponse(response);
          if (!Resource.XDB_RESOURCE_TAG.equals(response.getContext().getResourceType()))
          {
            // A non-XML resource yields null rather than an exception, so callers must check for
            // it.
            return null; 
          }
          // The Document is built before finally closes the stream.
          Document doc  = transformer.toDocument(input);
          return doc;
        }
        finally
        {
          input.close();
        }
    }
        
    public void setXMLContent(String contentType, InputStream in) throws DAVException
    {
        XDAVClient client = getXDAVClient();
        IResponse response = null;
        try
        {
          IContext context = newContext();
          context.setContentType(contentType);
          // Unlike setContent, no lock tokens are attached to xput.
          response = client.xput(getLocator(), context, in);
          AbstractResourceHandle.examineResponse(response);
        }
        catch(IOException e)
        {
          throw new SystemException(e); 
        } 
        finally 
        {
            AbstractResourceHandle.closeResponse(response);
        }
    }
    
    /**
     * The response stays open on success so the returned stream can still be read. Any
     * failure closes it here.
     */
    public InputStream executeXQuery(InputStream in) throws DAVException 
    {
        XDAVClient client = getXDAVClient();
        IResponse response = null;
        try
        {
          IContext context = newContext();
          response = client.xquery(getLocator(), context, in);
          AbstractResourceHandle.examineResponse(response);
          return response.getInputStream();
        }
        catch(DAVException e)
        {
          // examineResponse failures close the response and are rethrown unchanged; an IOException
          // is wrapped after closing.
          AbstractResourceHandle.closeResponse(response);
          throw e;
        }
        catch(IOException e)
        {
        	AbstractResourceHandle.closeResponse(response); 
          throw new SystemException(e); 
        } 
        
    }

    public void executeXUpdate(InputStream in) throws DAVException {
        XDAVClient client = getXDAVClient();
        IResponse response = null;
        try
        {
          IContext context = newContext();
          response = client.xupdate(getLocator(), context, in);
          // Only the status is checked, and finally closes the response without reading any body.
          AbstractResourceHandle.examineResponse(response);
        }
        catch(IOException e)
        {
          throw new SystemException(e); 
        }
        finally
        {
            AbstractResourceHandle.closeResponse(response);
        }
    }
}
