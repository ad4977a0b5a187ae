/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.sap.sdb.tools.ui.dbm.editors;

public class ManagementEditorInput {
}
