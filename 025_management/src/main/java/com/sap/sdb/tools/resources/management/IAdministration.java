/*
 * Marker type for administration nodes that adds nothing to the inherited management item
 * contract.
 */
package com.sap.sdb.tools.resources.management;

public interface IAdministration extends IManagementItem {
}
