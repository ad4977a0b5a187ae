/*
 * Toolbar action that empties a command-line viewer, with enabled and disabled forms of the same
 * clear icon.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.dbm.commandline.CommandLineViewer;

import org.eclipse.jface.action.Action;

public class ClearCommandLineAction extends Action {

    /**
     * Viewer given at construction; run clears it each time the action fires.
     */
    private CommandLineViewer viewer;

    public ClearCommandLineAction(CommandLineViewer viewer) {
        super("Clear Command Line", ResourceImages.getToolImageDescriptor("clear", true));
        setDisabledImageDescriptor(ResourceImages.getToolImageDescriptor("clear", false));
        setToolTipText("Clear Command Line");
        this.viewer = viewer;
    }

    public void run() {
        viewer.clear();
    }
}
