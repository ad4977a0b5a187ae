/*
 * String identifiers for reader types: XML, plain text and a servlet.
 */
package com.sap.sdb.tools.analysis.trace.model.constants;

public interface IReaderTypes {

	final static String XML = "XML";

	final static String PLAINTEXT = "PLAINTEXT";
	final static String WEBDAV_SERVLET = "wdvservlet";
}
