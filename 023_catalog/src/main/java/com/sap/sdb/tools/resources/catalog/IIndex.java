/*
 * Extends the catalog object contract with an INDEX constant plus table and index names.
 */
package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for indexes.
 *
 */
public interface IIndex extends ICatalogObject {

    public static String INDEX = "INDEX";

    public String getTableName();

    public String getIndexName();

}
