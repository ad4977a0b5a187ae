/*
 * Tests a resource against a named attribute key and string value.
 */
package com.sap.sdb.tools.resources.base;

public interface IResourceActionFilter {
    public boolean testAttribute(String key, String value);
}
