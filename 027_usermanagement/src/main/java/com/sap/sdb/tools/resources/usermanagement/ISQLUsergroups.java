package com.sap.sdb.tools.resources.usermanagement;

/**
 * Resource marker interface.
 *
 */
public interface ISQLUsergroups extends ISQLAuthorization {
}
