package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.io.UTF8Data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.ILocator;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.client.WebDAVFactory;
import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.utils.URLDecoder;
import org.eclipse.webdav.internal.utils.URLEncoder;

/**
 * This abstract class represents a WebDAV command.
 */
public abstract class WebDAVMethod {
	// Service, which called this method
	private WebDAVService myWebDAVService;

	private String myMethodName = null;

	protected HttpServletRequest myHTTPRequest;
	protected HttpServletResponse myHTTPResponse;

	protected IContext myContext;
	protected ILocator myLocator;

	protected WebDAVFactory myFactory;

	// in case the URL contains UTF8 and has invalid encoding
	private boolean myURLIsCorrect;
	private String myMalformedURLMessage = null;

	/**
	 * Constructor brings the method up to date. It fills in the WebDAV context and locator.
	 */
	public WebDAVMethod(String methodName, HttpServletRequest request, HttpServletResponse response, WebDAVService service) throws WebDAVException {
		myMethodName = methodName;
		myHTTPRequest = request;
		myHTTPResponse = response;	
		myWebDAVService = service;

		// create factory to generate context and locator
		myFactory = new WebDAVFactory(); 

		// create context
		myContext = myFactory.newContext();
		// write all headers in the context
		Enumeration keys = request.getHeaderNames();
		while(keys.hasMoreElements()) {
			String name = (String)keys.nextElement();
			myContext.put(name, request.getHeader(name));
		}

		String url = "";
		myURLIsCorrect = true;
		// create locator
		try {
			// decode incoming URL
			url = org.eclipse.webdav.internal.utils.URLDecoder.decode(myHTTPRequest.getRequestURL().toString());
		} catch(MalformedURLException e) {
			myURLIsCorrect = false;
			myMalformedURLMessage = e.toString();
		}
		myLocator = myFactory.newLocator(url, null);
	}
    
	/**
	 * Getter for the method name.
	 */
	protected String getMethodName() {
		return myMethodName;
	}
    
	/**
	 * Getter for the WebDAVService, which the method operates on.
	 */
	protected WebDAVService getWebDAVService() {
		return myWebDAVService;
	}

	/**
	 * Hook method for executing the method. Basically, this method is delegating the concrete
	 * execution to doWork(). This allows subclasses to override the execute method to extend
	 * its functionality, possibly also by adding some internal methods.
	 */
	public IResponse execute() throws WebDAVException {
		IResponse serverResponse = null;

		try {			
			InputStream resultStream;

			try {
				if (myURLIsCorrect)
					serverResponse = doWork();
				else
					serverResponse = new ServerResponse(new Status(400, "Malformed resource URL: " + myMalformedURLMessage));
 
				// add the repository version to the response
				serverResponse.getContext().setWebDAVVersion("SDB " + getWebDAVService().getRepositoryVersion().toString());

				resultStream = serverResponse.getInputStream();

				// write the current result status as stream
				UTF8Data utf8Data = new UTF8Data(serverResponse.getStatusMessage() + "\r\n");
        
				if (serverResponse.getStatusCode() >= 300) {
					// the body is the status message, including the trailing \r\n, as plain text
					serverResponse.getContext().setContentLength(utf8Data.byteLength());
					serverResponse.getContext().setContentType("text/plain");
				}

				writeHeader(serverResponse);

				// for HEAD method do not write the status message as body
				if (myMethodName.equals("HEAD") || serverResponse.getStatusCode() < 300)
					writeBody(serverResponse, resultStream);
				else				
					copy(utf8Data.getInputStream(), myHTTPResponse.getOutputStream());                 
			} catch(Exception e) {
				throw new WebDAVException("Unable to fulfill the " + myMethodName + 
				  " request for resource " + myHTTPRequest.getPathInfo() + ": " + e.toString(), e);
			}
		} finally {
			try {
				serverResponse.close();
			} catch(Exception e) {}
		}

		return serverResponse;
	}
    
	/**
	 * Performs the concrete work of the method.
	 */
	// all subclasses have to implement a concrete method
	abstract protected IResponse doWork() throws IOException;		

	/**
	 * Writes the header of the HTTP response. The context of the incoming response is put into
	 * the outgoing servlet header.
	 * The context contains:
	 * Header fields, like Content-Length, Last-Modified, etc.
	 */
	protected final void writeHeader(IResponse response) {
		final String CONTENT_LENGTH = "content-length";

		int statusCode = response.getStatusCode();
		myHTTPResponse.setStatus(statusCode);

		Enumeration keys = response.getContext().keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = response.getContext().get(key);
			// the content-length header is set separately below
			if (!key.equalsIgnoreCase(CONTENT_LENGTH))
				myHTTPResponse.setHeader(key, value);		
		}

		// add the content size
		String len = response.getContext().get(CONTENT_LENGTH);
		if (len != null)
			myHTTPResponse.setHeader(CONTENT_LENGTH, len);
	}
    
	protected void writeBody(IResponse response, InputStream resultStream) throws IOException {
		// only a successful multi-status should return a document body!
		if (response.getStatusCode()==207 )
			copy(resultStream, myHTTPResponse.getOutputStream());
	}

	/**
	 *  copy() copies the data from InputStream in to the OutputStream out in 8kB blocks
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		int numRead = 0, bufferSize=0;

		bufferSize=8*1024;

		byte[] buf = new byte[bufferSize];
		int totalSize=0;

		while((numRead = in.read(buf, 0, bufferSize)) != -1) {
			out.write(buf, 0, numRead);
			totalSize+=numRead;
		}
		out.flush();
	}   

	/** 
	 * Returns the destination of a method. For methods like move or copy,
	 * the Destination header, the resource, the source should be moved
	 * or copied to, is of interest. This value is returned as Locator 
	 * object. This method should be called in all methods that use the
	 * Destination header, e.g. Move, Copy, and Mkcol.
	 * Only URLs that are unchanged by decoding and re-encoding are allowed;
	 * returns null instead of a Locator if the header is missing.
	 */
	protected ILocator getDestination() throws MalformedURLException {
		ILocator result = null;
		// Calling the getDestination method in the context will return either
		// null or the correct Destination header value
		String destinationUrl = myContext.getDestination();
		// check before creating the locator if the url is null
		if (destinationUrl == null)
			result = null;
		else {
			String decodedUrl = URLDecoder.decode(destinationUrl);
			// the re-encoded URL has to match the original one
			String aUTF8URL;
			try {
				aUTF8URL = URLEncoder.encode(decodedUrl); 
			} catch (RuntimeException re) {
				throw new MalformedURLException(re.toString());
			}
			if (!aUTF8URL.equalsIgnoreCase(destinationUrl))
				throw new MalformedURLException();

			// spaces in URL are not allowed
			if (destinationUrl.indexOf(' ') >= 0)
				throw new MalformedURLException("URL contains space ' '");
 
			result = myFactory.newLocator(decodedUrl, null); 
		}               

		return result;
	}     

	public String toString() {
		return myMethodName + " " + myLocator.getResourceURL();
	}    
}
