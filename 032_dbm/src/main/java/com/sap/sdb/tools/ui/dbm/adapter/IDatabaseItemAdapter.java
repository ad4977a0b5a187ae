/*
 * Declares no methods; it only serves as the adapter type key.
 */
package com.sap.sdb.tools.ui.dbm.adapter;

public interface IDatabaseItemAdapter {
}
