/*
 * Marker interface with no methods; IStructuredTraceLineIterator.getNext returns values of this
 * type.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public interface IStructuredTraceLine {

}
