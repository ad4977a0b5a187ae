package com.sap.sdb.tools.util.xml;

/**
 *
 * Base of the nodes in a xml file read by {@link Configuration}.
 * 
 */
public abstract class Node {
}
