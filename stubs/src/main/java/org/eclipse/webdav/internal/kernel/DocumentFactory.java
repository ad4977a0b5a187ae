/*
 * Stand-in for the old WebDAV client library (org.eclipse.webdav, not served): makes empty
 * namespace-aware DOM documents.
 */
package org.eclipse.webdav.internal.kernel;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class DocumentFactory {
	public Document newDocument() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e.toString());
		}
	}
}
