/*
 * Base class for one WebDAV request. The constructor copies the servlet request's headers into a
 * context and builds a locator from the decoded request URL. Subclasses supply doWork() to call
 * the service, and execute() writes the resulting status, headers and body to the servlet
 * response. A URL that fails to decode is not raised at construction; it is recorded and turned
 * into a 400 reply by execute().
 */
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

public abstract class WebDAVMethod {
    /**
     * Name of the method: PROPFIND, LOCK, PROPPATCH etc.
     */
    private String myMethodName = null;
    
    protected HttpServletRequest myHTTPRequest;
    
    protected HttpServletResponse myHTTPResponse;
    
    private WebDAVService myWebDAVService;
    
    protected IContext myContext;
    
    protected ILocator myLocator;
    
    protected WebDAVFactory myFactory;

    private boolean myURLIsCorrect;
    
    private String myMalformedURLMessage = null;


     /**
      * Never throws for a bad request URL; the flag and message record the failure instead.
      */
     public WebDAVMethod(String methodName, HttpServletRequest request,
             HttpServletResponse response, WebDAVService service) throws WebDAVException {
         myMethodName = methodName;
         myHTTPRequest = request;
         myHTTPResponse = response;
         myWebDAVService = service;
         
         myFactory = new WebDAVFactory();
         myContext = myFactory.newContext();

         // Every request header is copied into the context so services can read them through it.
         Enumeration keys = request.getHeaderNames();
         while (keys.hasMoreElements()) {
             String name = (String) keys.nextElement();
             myContext.put(name,request.getHeader(name));
         }      
        
         // When decoding fails the locator is still built, from the empty string, so the object
         // stays usable until execute() answers 400.
         String url="";
         myURLIsCorrect = true;
         try{
             url = URLDecoder.decode(myHTTPRequest.getRequestURL().toString());
         }catch(MalformedURLException mue){
             myURLIsCorrect = false;
             myMalformedURLMessage = mue.toString();
         }
         myLocator = myFactory.newLocator( url, null );
      }
        
    /**
     * Returns the name of the method this instance is executing.
     */
     protected String getMethodName(){
         return myMethodName;
     }  
     
    /**
     * Returns the webservice.
     */
     protected WebDAVService getWebDAVService(){
         return myWebDAVService;
     }    
     
         /** Checks if this method works on root.
         *
         *  @return true if the locator points to root, false otherwise.
         */
         public boolean worksOnRoot() {
                 return getWebDAVService().isRoot(myLocator);
         }
         
     /**
      * Runs the method and sends its reply. Any exception, including one from doWork(), is wrapped
      * in a WebDAVException naming the method and path, and the response is closed afterwards.
      */
     public IResponse execute() throws WebDAVException {
         IResponse response = null;
         try {     
         
             if (myURLIsCorrect) {
                response = doWork(); 
             }    
             else {
               response =  new ServerResponse(new Status(400,
                        "Malformed resource URL: " + myMalformedURLMessage));    
             }
             // The reply carries a WebDAV version header built from the repository version.
             response.getContext().setWebDAVVersion("SDB " + getWebDAVService().getRepositoryVersion().toString());        
             InputStream resultStream = response.getInputStream();         
             UTF8Data statusMessage = new UTF8Data(response.getStatusMessage() + "\r\n");
             
             // A status of 300 or more replaces the body with the status message as plain text;
             // for the message "Not Found" the length is 11 bytes, counting the CRLF. The length
             // is set before writeHeader so it goes out as a header.
             if ( response.getStatusCode() >= 300) {             
                 response.getContext().setContentLength( statusMessage.byteLength() );
                 response.getContext().setContentType( "text/plain" );
             }
             writeHeader(response);
             // HEAD replies to errors send headers only; every other reply goes to writeBody,
             // which decides whether to send anything.
             if ( !myMethodName.equals("HEAD") && response.getStatusCode() >= 300) 
             {
               copy(statusMessage.getInputStream(), myHTTPResponse.getOutputStream());                
             }
             else writeBody(response,resultStream);
         } catch (Exception e) {
             throw new WebDAVException( "Unable to fulfill the " + myMethodName + " request for resource " + myHTTPRequest.getPathInfo() + ": " + e.toString(), e );
         } 
         finally {
           try{
             response.close();
           } catch(Exception e) { }
         }    
         return response;
     }
 
         /**
     * Executes the WebDAV method represented by this instance. 
     *
     * @return IResponse the response to send back
     */
     protected abstract IResponse doWork() throws IOException;
 
      /**
     * Writes the status and header information from the response
     * to the 'myHTTPResponse'. 
     *
     * @param response The response the header information is taken from
     * 
     */
     protected final void writeHeader(IResponse response) {
         // Every header except content-length is copied in the loop, then content-length is set
         // last on its own if present.
         final String CONTENT_LENGTH = "content-length";         
         int statusCode = response.getStatusCode();
         myHTTPResponse.setStatus(statusCode);
         Enumeration keys = response.getContext().keys();
         while (keys.hasMoreElements()) {
             String key = (String)keys.nextElement();
             String value = response.getContext().get(key);
             // The check ignores case, so a key such as Content-Length is also held back for the
             // final step.
             if ( !key.equalsIgnoreCase(CONTENT_LENGTH) )
               myHTTPResponse.setHeader(key, value);
         }
         String len = response.getContext().get(CONTENT_LENGTH);
         if (len != null) myHTTPResponse.setHeader(CONTENT_LENGTH,len);
   
     }

    /**
     * Writes the body (result) to the 'myHTTPResponse' if the status is 207.
     *
     * @param response the response
     * @param resultStream the stream with the body
     *
     */

         protected void writeBody(IResponse response, InputStream resultStream) throws IOException {
          // Only a 207 multistatus reply has its body copied; other success codes send no body.
          if ( response.getStatusCode() == 207 ) {
                copy (resultStream, myHTTPResponse.getOutputStream());
         }
     }

     /** Copies the contents of an InputStream to an OutputStream.
     *
     *  @param in A stream ready to be read from
     *  @param out A stream ready to be written to
     *
     */

    public static void copy(InputStream in, OutputStream out)
    throws IOException {
        // Reads in 8192-byte blocks until end of stream and flushes once at the end; neither
        // stream is closed here.
        int numRead = 0;
        int bufferSize = 0;
        
            bufferSize = 8192; //8k buffer
        
        byte[] buf = new byte[bufferSize];
        int totalSize=0;
        while ((numRead = in.read(buf, 0, bufferSize)) != -1) {
        
            out.write(buf, 0, numRead);
            totalSize += numRead;
        }
        out.flush();
    }
    
    /**
     * Returns null when no Destination header is present; otherwise returns a locator for the
     * decoded destination.
     */
    protected ILocator getDestination()
    throws MalformedURLException {
        String dest1 = myContext.getDestination();
            
        if (dest1==null) {
            return null;
        }else{
            // The decoded value is encoded again and must match the raw header, ignoring case, so
            // only headers already in the encoder's form are accepted; an encoder failure is
            // reported as MalformedURLException.
            String dest = URLDecoder.decode(dest1);
            String newURL;
            try{
            newURL = URLEncoder.encode( dest );}
            catch(RuntimeException re){
                  throw new MalformedURLException(re.toString());
            }
            if(!newURL.equalsIgnoreCase(dest1)){
                throw new MalformedURLException();
            }
            
            // A literal space in the raw header is rejected even if the round trip matched.
            if(dest1.indexOf(' ')>=0){
                throw new MalformedURLException("URL contains space ' '");
            }
            
            return myFactory.newLocator(dest, null);
        }
    }
    
    public String toString(){
        return myMethodName + " " + myLocator.getResourceURL();
    }
}
