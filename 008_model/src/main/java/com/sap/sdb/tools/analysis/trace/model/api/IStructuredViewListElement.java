/*
 * One entry of a view. It has an id, date, time, timestamp, source and integer severity, several
 * text forms, extended properties and raw log fragment bytes. An iterator walks its trace lines,
 * and entries nest through hasChildren and getChildren.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;

public interface IStructuredViewListElement extends IAdaptable {

	public String getID();

	public Properties getExtendedData() throws TMInternalException;

	public String getLongText() throws TMInternalException;

	public String getShortText() throws TMInternalException;

	public String getDate();
	
	public String getSource();

	public int getSeverity();

	public String getTime();

	public String getTimestamp();

	/**
	 * Overloads rather than overrides Object.equals, so a call through an Object-typed reference,
	 * as in collections, does not reach this method.
	 */
	public boolean equals(IStructuredViewListElement other);

	public byte[] getLogFragment() throws TMInternalException;

	public String getText() throws TMInternalException;
	
	/**
	 * get name to be displayed.
	 * @return Name to be displayed
	 */
	public String getDisplayName();

	public IStructuredTraceLineIterator getTraceLineIterator() throws TMInternalException;

	public boolean hasChildren();

	public IStructuredViewListElement[] getChildren() throws TMInternalException;
}
