/*
 * Delete action for servers that takes all its behaviour from DeleteResourceAction.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

public class DeleteServerAction extends DeleteResourceAction {

    /**
     * Creates a new <code>DeleteServerAction</code>.
     */
    public DeleteServerAction() {
    }

}
