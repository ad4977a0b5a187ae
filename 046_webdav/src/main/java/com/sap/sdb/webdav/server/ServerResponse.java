package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.xml.XMLTransformer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.webdav.IContext;
import org.eclipse.webdav.IResponse;
import org.eclipse.webdav.http.client.ContentType;
import org.eclipse.webdav.internal.kernel.Context;
import org.eclipse.webdav.internal.kernel.Status;
import org.w3c.dom.Document;

/**
* Class implementing a response coming back from the server. 
*/

public class ServerResponse implements IResponse {
    /**
     * Holds the status of the response.
     */    
    private Status myStatus;
    
    /**
     * Holds the header context of the response.
     */
    private IContext myContext;
    
    /**
     * Holds the body of the response.
     */
    private InputStream myBody;

    /**
     * Creates an empty response.
     */
    
    public ServerResponse(Status status) {
        myStatus = status;
        byte[] buffer = new String("").getBytes();
        myBody = new ByteArrayInputStream(buffer);
        myContext = new Context();
        myContext.setContentLength(0L);
    }
    
    /**
     * Closes a response context.
     */

    public void close() throws IOException  {
        myBody.close();
    }

    /**
     * Returns the context contained in the response.
     *
     * @return IContext    The context of the response
     * @pre true
     * @post true
     */
    public IContext getContext() {
        return myContext;
    }    

    /**
     * Returns an XML document contained in the response body. Throws an
     * IOException if the response doesn't have an XML document as its body.
     *
     * @return Document    The body of the response
     * @pre true
     * @post true
     */
    public Document getDocumentBody() throws IOException {
        if(hasDocumentBody()) {
            return new XMLTransformer( "UTF8" ).toDocument(myBody);
            
        } else {
            throw new IOException("This response doesn't have an XML document as its body");
        }    
    }

    /**
     * Returns the body of the response.
     *
     * @return InputStream    The body of the response
     * @pre true
     * @post true
     */
    public InputStream getInputStream() {
        return myBody;
    }   

    /**
     * Returns the HTTP status code for this response.
     *
     * @return int    The status code of this response
     * @pre true
     * @post true
     */
    public int getStatusCode() {
        return myStatus.getCode();
    }

    /**
     * Returns the HTTP status text for this response.
     *
     * @return String    The status text of this response
     * @pre true
     * @post true
     */
    public String getStatusMessage() {
        return myStatus.getMessage();
    }

    /**
     * Returns <code>true</code> if this response has an XML document 
     * in its body.
     *
     * @return boolean
     * @pre true
     * @post true
     */
    public boolean hasDocumentBody() {
        ContentType content = new ContentType(getContext().getContentType());
        if(content!=null) {
            return "xml".equals(content.getSubtype());
        }
        return false;
    }   

    /**
     * Sets the status for this response.
     *
     * @param   status    The status for this response
     * @pre true
     * @post true
     */
    public void setStatus(Status status) {
        myStatus = status;
    }

    /**
     * Appends an informational text to the status of this response.
     * 
     *
     * @param   status    The status for this response
     * @pre true
     * @post true
     */
    public void setStatus(Status status, String explanation) {
        myStatus = new Status(status.getCode(), status.getMessage() + ": " + explanation);
    }

    /**
     * Sets the body of this response to the provided data stream.
     *
     * @param    stream    The input stream
     * @pre true
     * @post true
     */
    public void setInputStream(InputStream stream) {
        myBody = stream;
    }


}
