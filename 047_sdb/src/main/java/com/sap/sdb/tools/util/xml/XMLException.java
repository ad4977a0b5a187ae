package com.sap.sdb.tools.util.xml;

/**
 *
 * Thrown when a xml file can not be read or lacks a needed part.
 * 
 */
public class XMLException extends Exception {

    /**
     * 
     * @param message Description of the error.
     */
    public XMLException(String message) {
        super(message);
    }

}
