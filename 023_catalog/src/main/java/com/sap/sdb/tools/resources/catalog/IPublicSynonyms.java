package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a public synonyms node.
 *
 */
public interface IPublicSynonyms extends ICatalogFolder {

}
