/*
 * Marker with no members; the types that extend it are flagged as editable.
 */
package com.sap.sdb.tools.resources.management;

public interface IEditable {
}
