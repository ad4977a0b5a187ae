package com.sap.sdb.webdav.util;

import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.QualifiedNameImpl;

/**
 * WebDAVPropertyNames interface defines names of predefined DAV resources properties
 */
public interface WebDAVPropertyNames extends org.eclipse.webdav.internal.kernel.WebDAVPropertyNames {

	/**
	 * Prefix string for all WebDAV internal properties
	 */
	final static String INTERNAL_PREFIX = "internal_";
	/**
	 * Predefined resource property which stores resource type
	 */
	final public static QualifiedName DAV_INTERNAL_RESOURCE_TYPE	= new QualifiedNameImpl("DAV:", INTERNAL_PREFIX + "resourcetype");

	/**
	 * Predefined resource property which stores locktoken
	 */
	final public static QualifiedName DAV_INTERNAL_LOCKTOKEN	= new QualifiedNameImpl("DAV:", INTERNAL_PREFIX + "locktoken");
	/**
	 * Predefined resource property which stores lockdepth
	 */
	final public static QualifiedName DAV_INTERNAL_LOCKDEPTH	= new QualifiedNameImpl("DAV:", INTERNAL_PREFIX + "lockdepth");
	/**
	 * Predefined resource property which stores locktype
	 */
	final public static QualifiedName DAV_INTERNAL_LOCKTYPE	= new QualifiedNameImpl("DAV:", INTERNAL_PREFIX + "locktype");
	/**
	 * Predefined resource property which stores lockscope
	 */
	final public static QualifiedName DAV_INTERNAL_LOCKSCOPE	= new QualifiedNameImpl("DAV:", INTERNAL_PREFIX + "lockscope");
	/**
	 * Predefined resource property which stores locktimeout
	 */
	final public static QualifiedName DAV_INTERNAL_LOCKTIMEOUT	= new QualifiedNameImpl("DAV:", INTERNAL_PREFIX + "locktimeout");
	/**
	 * Predefined resource property which stores lockowner
	 */
	final public static QualifiedName DAV_INTERNAL_LOCKOWNER	= new QualifiedNameImpl("DAV:", INTERNAL_PREFIX + "lockowner");
	/**
	 * Predefined resource property which stores the entity tag
	 */
	final public static QualifiedName DAV_INTERNAL_ETAG	= new QualifiedNameImpl("DAV:",  INTERNAL_PREFIX + "etag");

	/**
	 * Predefined resource property which stores the document class Id
	 */
	final public static QualifiedName DAV_INTERNAL_DOC_CLASS_ID	= new QualifiedNameImpl("DAV:",  INTERNAL_PREFIX + "docclassid");

	/**
	 * Predefined resource property which stores the state of the XML parser
	 */
	final public static QualifiedName DAV_INTERNAL_PARSE_STATE	= new QualifiedNameImpl("DAV:",  INTERNAL_PREFIX + "parsestate");

	/**
	 * Predefined resource property which stores the original source location of the resource
	 */
	final public static QualifiedName DAV_INTERNAL_ORIGINAL_LOCATION	= new QualifiedNameImpl("DAV:", INTERNAL_PREFIX + "originallocation");

    /**
     * Unlike the internal names above, these names carry no internal_ prefix. The local name is
     * used as given in the DAV: namespace.
     */
    final public static QualifiedName DAV_COLLECTION_RESOURCE_TYPE = new QualifiedNameImpl("DAV:", "collection");
    /**
     * This is a resource type name in the DAV: namespace with no internal_ prefix.
     */
    final public static QualifiedName DAV_NULL_RESOURCE_TYPE = new QualifiedNameImpl("DAV:", "nullresource");
    /**
     * This is a resource type name in the DAV: namespace with no internal_ prefix.
     */
    final public static QualifiedName DAV_XDB_RESOURCE_TYPE			= new QualifiedNameImpl("DAV:", "xdbresource");

}
