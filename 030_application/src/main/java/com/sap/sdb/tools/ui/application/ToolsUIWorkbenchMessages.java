/*
 * Holds the user-visible strings for the start-up dialogs. The static block has NLS fill each
 * public static field from the bundle entry of the same name. Application_incompatibleJVMMessage
 * and Application_versionMessage take one argument through NLS.bind.
 */
package com.sap.sdb.tools.ui.application;

import org.eclipse.osgi.util.NLS;

public class ToolsUIWorkbenchMessages extends NLS {
    /**
     * Resolved by NLS as messages.properties, plus locale variants, in this package.
     */
    private static final String BUNDLE_NAME = "com.sap.sdb.tools.ui.application.messages"; //$NON-NLS-1$
	public static String InternalError;
	
	public static String Application_incompatibleJVMTitle;
	public static String Application_incompatibleJVMMessage;
	public static String Application_workspaceMandatoryTitle;
	public static String Application_workspaceMandatoryMessage;
	public static String Application_workspaceCannotLockTitle;
	public static String Application_workspaceCannotLockMessage;
	public static String Application_versionTitle;
	public static String Application_versionMessage;
	public static String Application_workspaceNotDefinedTitle;
	public static String Application_workspaceNotDefinedMessage;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ToolsUIWorkbenchMessages.class);
	}

}
