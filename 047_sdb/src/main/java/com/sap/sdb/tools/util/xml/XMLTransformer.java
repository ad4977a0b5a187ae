package com.sap.sdb.tools.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 *
 * Converts between xml text and DOM documents.
 * 
 */
public class XMLTransformer {

    private String myEncoding;

    /**
     * 
     * @param enc Encoding of the xml text written by toString.
     */
    public XMLTransformer(String enc) {
        myEncoding = enc;
    }

    /**
     * 
     * @param in Stream with the xml text.
     * @return The parsed, namespace aware document.
     * @throws IOException If the stream can not be read or parsed.
     */
    public Document toDocument(InputStream in) throws IOException {
        return parse(new InputSource(in));
    }

    /**
     * 
     * @param text The xml text.
     * @return The parsed, namespace aware document.
     * @throws IOException If the text can not be parsed.
     */
    public Document toDocument(String text) throws IOException {
        return parse(new InputSource(new StringReader(text)));
    }

    /**
     * 
     * @param node Node to be written.
     * @param declaration true to start the text with a xml declaration.
     * @return The node as xml text.
     * @throws IOException If the node can not be written.
     */
    public String toString(Node node, boolean declaration) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, myEncoding);
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    private Document parse(InputSource source) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // do not resolve external entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return factory.newDocumentBuilder().parse(source);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

}
