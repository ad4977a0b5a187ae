/*
 * Adds no members; all logout behaviour comes from LogoutResourceAction.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

public class LogoutConnectionKeyAction extends LogoutResourceAction {

}
