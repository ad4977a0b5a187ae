package com.sap.sdb.tools.resources.usermanagement;

/**
 * Resource marker interface.
 *
 */
public interface ISQLUsers extends ISQLAuthorization {
}
