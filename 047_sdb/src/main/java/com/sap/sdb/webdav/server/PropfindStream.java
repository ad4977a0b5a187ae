package com.sap.sdb.webdav.server;

import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.webdav.storage.Resource;
import com.sap.sdb.webdav.util.Property;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;
import org.eclipse.webdav.internal.utils.URLEncoder;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class PropfindStream extends java.io.InputStream {
    private String myBaseURL;
    private Enumeration myResourceEnumeration;
    private Vector myProperties;
    private boolean myExtractValues;
 	private InputStream myResponseStream;
 	private boolean myTailWasSet;
 
    public PropfindStream(Resource resource, String baseURL, Enumeration properties, int depth, boolean extractValues)
        throws IOException {
        myBaseURL = baseURL;
        myResourceEnumeration = resource.getAllResources(depth);

        // the enumeration should always have at least one resource (the actual resource)
        if(!myResourceEnumeration.hasMoreElements())
            throw new IOException("No resources available for " + resource.getName());

        // create the response stream. Initially the header is set.
        setResponseStreamHeader();
        myTailWasSet = false;

        // create a list of all properties to be returned
        if(properties == null)
            myProperties = null;
        else {
            myProperties = new Vector();
            while(properties.hasMoreElements())
                myProperties.add((QualifiedName)properties.nextElement());
        } 
        myExtractValues = extractValues;
    }
    
    /**
     * Reads the next bytes of the stream. It abstracts from the fact that the stream
     * contains the XML document as a whole, whereas each resource returns it as a part.
     * Hence, the stream merges the single parts to one document.
     */
    public int read() throws IOException {
    	int c = myResponseStream.read();
    	
        // find end of stream
        if(c == -1) {
            // is another resource available?
            if(myResourceEnumeration.hasMoreElements()) {
                setResponseStreamBody();
    	    	c = myResponseStream.read();
    		// no: set tail if not done yet
            } else if (!myTailWasSet) {
            	setResponseStreamTail();
    	    	c = myResponseStream.read();
            	myTailWasSet = true;
            }
        }
        return c;
    }
    
    private void setResponseStreamHeader() {
    	String header = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n<D:multistatus xmlns:D=\"DAV:\">\r\n";
    	myResponseStream = new ByteArrayInputStream(header.getBytes());
    }

    private void setResponseStreamTail() {
    	String tail = "</D:multistatus>";
    	myResponseStream = new ByteArrayInputStream(tail.getBytes());
    }
    
    /**
     * Prepares the stream for the next resource.
     * @throws IOException the resource could not be read.
     */
    private void setResponseStreamBody() throws IOException {
        Resource resource = (Resource)myResourceEnumeration.nextElement();    	
    	StringBuffer stringBuffer = new StringBuffer(1024);
           
        stringBuffer.append("<D:response xmlns:dt='urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/' >\r\n");
        stringBuffer.append("<D:href>");
		stringBuffer.append(org.eclipse.webdav.internal.utils.URLEncoder.encode( myBaseURL + resource.getPath() ));   	
        stringBuffer.append("</D:href>\r\n");
            
        Enumeration enumeration = null;
        Property prop = null;

        if (myProperties == null) 
			enumeration = resource.getAllProperties();
        else
			enumeration = resource.getProperties(myProperties.elements());

        while (enumeration.hasMoreElements()) {
            stringBuffer.append("<D:propstat>\r\n");
            stringBuffer.append("<D:prop>");
            prop = (Property)enumeration.nextElement();
          
	        if ( myExtractValues ) { 
	            String value = prop.getText();

                if (prop.getQualifier().equals("DAV:")) {                    	
                    // for the date we have to make sure that the given date is a standard conform
                    // GMT date
                    if(prop.equals(WebDAVPropertyNames.DAV_CREATION_DATE) || prop.equals(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED)) {
                        // handle the date
                        try {
                            // correct the date from MaxDB format to .rfc1123format
                            value = value.substring(0, value.length()-3); // cut the last three digits
                            value = DateUtils.toRFC1123DateString(DateUtils.parseMaxDBISODate(value));
                        } catch(Exception e) {
                            prop.setStatus(new Status(500, "Bad date format: " + value));
                        }
                            
						stringBuffer.append("<D:" + prop.getLocalName() + " dt:dt='dateTime.rfc1123'>");
						stringBuffer.append(escapeXml(prop, value));
                    } else {
						stringBuffer.append("<D:" + prop.getLocalName() + ">");
                        
						if (value != null)
							stringBuffer.append(escapeXml(prop, value));
                    }

					stringBuffer.append("</D:" + prop.getLocalName() + ">"); 
				}
		        else {  
		        	stringBuffer.append("<N:" + prop.getLocalName() + 
                                        " xmlns:N=\"" + prop.getQualifier() + "\">");

					if (value != null)
						stringBuffer.append(escapeXml(prop, value));

					stringBuffer.append("</N:" + prop.getLocalName() + ">"); 
				}
			} else {   
			    if (prop.getQualifier().equals("DAV:"))       
			    	stringBuffer.append("<D:" + prop.getLocalName() + " />");
				else
				   	stringBuffer.append("<N:" + prop.getLocalName() +
                                        " xmlns:N=\"" + prop.getQualifier() + "\" />");
			}
	    	stringBuffer.append("</D:prop>\r\n");
	        stringBuffer.append("<D:status>HTTP/1.1 " + prop.getStatus().getCode() + " " + prop.getStatus().getMessage() + "</D:status>\r\n");

	        stringBuffer.append("</D:propstat>\r\n");
      	}	 

    	stringBuffer.append("</D:response>\r\n");    	
         
        myResponseStream = new ByteArrayInputStream(stringBuffer.toString().getBytes("utf8"));
    }

    /**
     * Only a value held in a single text node comes back decoded from getText(); any other value
     * is markup, such as the collection element of a resourcetype, and is returned unchanged.
     */
    private static String escapeXml(Property prop, String text) {
        Element element = prop.getElement();
        if (text == null || element == null || !(element.getFirstChild() instanceof Text)
                || element.getFirstChild().getNextSibling() != null)
            return text;
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '"': result.append("&quot;"); break;
                case '\'': result.append("&apos;"); break;
                default: result.append(ch);
            }
        }
        return result.toString();
    }

    public void close() throws IOException {
    	myResponseStream.close();
    	super.close();
    }
}
