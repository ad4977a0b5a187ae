/*
 * Reuses the database contributor's refresh button and status line items without changes.
 */
package com.sap.sdb.tools.ui.dbm.editors.actionbarcontributors;

public class DiagnosisFileActionBarContributor extends DatabaseActionBarContributor{
}
