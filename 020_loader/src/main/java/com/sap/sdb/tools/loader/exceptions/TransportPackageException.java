/*
 * Checked exception that carries an optional detail message, which it passes to Exception.
 */
package com.sap.sdb.tools.loader.exceptions;

public class TransportPackageException extends java.lang.Exception {

	private static final long serialVersionUID = -2127814475195334557L;

	public TransportPackageException() {
    }

    public TransportPackageException(java.lang.String s) {
        super(s);
    }
}
