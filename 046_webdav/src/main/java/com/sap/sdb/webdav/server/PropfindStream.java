/*
 * Streams a WebDAV PROPFIND multistatus XML reply lazily, one resource at a time, instead of
 * building it whole. The constructor fetches the resources down to the given depth and loads the
 * XML header. read() drains the current byte stream; when it ends, read() swaps in the next
 * resource's response element, and once the enumeration is empty it swaps in the closing tag. The
 * requested property names (or null for all properties) and the flag for writing values are fixed
 * at construction and shared by every response element.
 */
package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.webdav.storage.Resource;
import com.sap.sdb.webdav.util.Property;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.utils.URLEncoder;

/**
* Class implementing the stream for passing WebDAV PROPFIND.
*/

public class PropfindStream extends InputStream{
    /**
     * URL path for this resource. Used to build the URLs for contained resources.
     */
    private String myBaseURL;

    /**
     * Enumeration of resources to be listed in the response.
     */
    private Enumeration myResourceEnumeration;
    
    /**
     * Vector of QualifiedNames of properties needed for the output.
     */
    private Vector myProperties;
    
    /**
     * Defines whether to extract value for all the properties or not.
     */
    private boolean myExtractValues;
    
    /**
     * The stream for the current resource in the enumeration. After it is exhausted, it is assigned
     * to a stream describing the next resource.
     */
    private InputStream myResponseStream;

    /**
     * Defines whether the tail of the response has been set or not.
     */
    private boolean myTailWasSet;

    /**
     * Fails with IOException when the resource yields nothing at the given depth, so a built
     * stream always has at least one response element to emit.
     */
    public PropfindStream(Resource resource, String baseURL, Enumeration properties, int depth, boolean extractValues) throws IOException {
        myBaseURL = baseURL;
        myResourceEnumeration = resource.getAllResources( depth );
        if (!myResourceEnumeration.hasMoreElements()) {
            throw new IOException("No resources available for " + resource.getName());
        }
        // The header is loaded before the properties are copied, which works because the header
        // does not use them.
        setResponseStreamHeader();
        myTailWasSet = false;
        // A null list is kept as null, which later selects every property of each resource rather
        // than an empty selection.
        if( properties==null ){
            myProperties = null;
        } else {
            myProperties = new Vector();
            while (properties.hasMoreElements()) {
                myProperties.add((QualifiedName)properties.nextElement());
            }
        }
        myExtractValues = extractValues;
    }

    /**
     * Returns -1 only after the header, every resource's element and the tail have been read. Each
     * generated chunk is non-empty, so one refill is enough: when the current stream ends, the
     * first byte of the next chunk is read at once. After the tail is drained, the flag stops it
     * being loaded again, so further calls keep returning -1.
     */
    public int read() throws IOException{
        int c = myResponseStream.read();
        if(c==-1){
            if(myResourceEnumeration.hasMoreElements()){
                setResponseStreamBody();
                c = myResponseStream.read();
            } else if(!myTailWasSet){
                setResponseStreamTail();
                c = myResponseStream.read();
                myTailWasSet = true;
            }
        }
        return(c);
    }    

    private void setResponseStreamHeader() {
        String header = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n"
                + "<D:multistatus xmlns:D=\"DAV:\">\r\n";
        myResponseStream = new ByteArrayInputStream(header.getBytes());
    }

    private void setResponseStreamTail() {
        String tail = "</D:multistatus>";
        myResponseStream = new ByteArrayInputStream(tail.getBytes());
    }

    /**
     * Takes the next resource from the enumeration and renders its D:response element into memory;
     * it must only be called while the enumeration still has elements.
     */
    private void setResponseStreamBody() throws IOException {
        Resource resource = (Resource)myResourceEnumeration.nextElement();
       
        StringBuffer stringBuffer = new StringBuffer(1024);

        stringBuffer.append("<D:response xmlns:dt='urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/' >\r\n");
        stringBuffer.append("<D:href>");
        
        // The href is the base URL joined with the resource path, then URL-encoded as a whole.
        stringBuffer.append(URLEncoder
                .encode(myBaseURL + resource.getPath()));
        
        stringBuffer.append("</D:href>\r\n");
        
    
        Enumeration enumeration = null;
        Property prop = null;
        if( myProperties == null ){
            enumeration = resource.getAllProperties();
        } else {
            enumeration = resource.getProperties( myProperties.elements() );
        }

        while( enumeration.hasMoreElements() ){
            stringBuffer.append("<D:propstat>\r\n");
            stringBuffer.append("<D:prop>");
            
            prop = (Property)enumeration.nextElement();
           // With values wanted, DAV: properties use the D prefix and other properties use an N
           // prefix bound to their own namespace; without values, only empty elements naming the
           // properties are written.
           if( myExtractValues ){
               String value = prop.getXMLText();
               
               if (prop.getQualifier().equals("DAV:")) {
               
                // Creation and last-modified dates are converted to RFC 1123 text and marked with
                // the dt type attribute declared on the response element.
                if (prop.equals(WebDAVPropertyNames.DAV_CREATION_DATE) || prop.equals(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED )) { 
                    try {
                        // Drops the last three characters before parsing, so a 26-character stored
                        // value is parsed as its first 23.
                        value = value.substring(0, value.length()-3); // Cut the last three characters before parsing
                        value = DateUtils.toRFC1123DateString(DateUtils.parseMaxDBISODate(value));
                    } catch(Exception e)
                    {
                        // On a parse failure the property's status becomes 500, and the propstat
                        // below reports that status; the unconverted, shortened text is still
                        // written.
                        prop.setStatus(new Status(500,"Bad date format: " + value));
                    }
                    stringBuffer.append("<D:" + prop.getLocalName() + " dt:dt='dateTime.rfc1123'>");
                    stringBuffer.append(value);
                  } else
                  {
                   stringBuffer.append("<D:" + prop.getLocalName() + ">");
                   if (value != null) { 
                     stringBuffer.append(value); 
                   }
                  }
                  
                        
                  stringBuffer.append("</D:" + prop.getLocalName() + ">"); 
               } else {
       
                   stringBuffer.append("<N:" + prop.getLocalName() + " xmlns:N=\"" 
                                             + prop.getQualifier() + "\">");
                   if (value != null) { stringBuffer.append(value); }

                   stringBuffer.append("</N:" + prop.getLocalName() + ">");
               }
            } else {
                if( prop.getQualifier().equals( "DAV:" ) ){
                    stringBuffer.append("<D:" + prop.getLocalName() + " />");
                } else {
                    stringBuffer.append("<N:" + prop.getLocalName() + " xmlns:N=\"" 
                                              + prop.getQualifier() + "\" />"); 
                }
            }
            stringBuffer.append("</D:prop>\r\n");
            // Each property gets its own propstat block carrying that property's own status code
            // and message.
            stringBuffer.append("<D:status>HTTP/1.1 " 
                                    + prop.getStatus().getCode() + " " 
                                    + prop.getStatus().getMessage() 
                                    + "</D:status>\r\n");
            stringBuffer.append("</D:propstat>\r\n"); 
        }
        stringBuffer.append("</D:response>\r\n");
        
        // The body is encoded as UTF-8, matching the encoding declared in the header.
        myResponseStream = new ByteArrayInputStream( stringBuffer.toString().getBytes( "utf8" ) ); 
    }
    
    /**
     * Closes only the chunk being read at that moment.
     */
    public void close() throws IOException{
        myResponseStream.close();
        super.close();
    }
}
