/*
 * Implements the empty item adapter interface and adds no members.
 */
package com.sap.sdb.tools.ui.dbm.adapter;

public class DatabaseItemAdapter implements IDatabaseItemAdapter {
}
