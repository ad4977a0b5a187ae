/*
 * A named view over a trace whose elements can be listed or counted in three ways: unfiltered,
 * with one IStructuredViewFilter, or with an array of filters. Each count overload mirrors the
 * list overload with the same arguments. A single element can also be fetched by its string id.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

import org.eclipse.core.runtime.IAdaptable;

public interface IStructuredView extends IAdaptable {
	IStructuredViewMetaData getMetaData();

	IStructuredViewListElement[] getListElements() throws TMInternalException;

	IStructuredViewListElement[] getListElements(IStructuredViewFilter filter) throws TMInternalException;

	IStructuredViewListElement[] getListElements(IStructuredViewFilter[] filter) throws TMInternalException;

	int getListElementCount() throws TMInternalException;

	int getListElementCount(IStructuredViewFilter filter) throws TMInternalException;

	int getListElementCount(IStructuredViewFilter[] filter) throws TMInternalException;

	String getName();

	IStructuredViewListElement getListElement(String id) throws TMInternalException;
}
