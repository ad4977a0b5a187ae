/*
 * Configures each workbench window. It supplies ToolsUIActionBarAdvisor for the menus and sets the
 * window's initial size, bars and title before it opens. After opening it creates the console,
 * logs the workspace path and queues the user connection.
 */
package com.sap.sdb.tools.ui.application;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ui.CoreUIPlugin;
import com.sap.sdb.tools.ui.UIPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ToolsUIWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ToolsUIWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ToolsUIActionBarAdvisor(configurer);
    }

    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(1024, 768));
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
        configurer.setTitle("Database Studio"); //$NON-NLS-1$
    }

    /**
     * The UI plug-in starts with the window, creating the console "Database Studio"; once the
     * window is shown, the tools user connects to the user management.
     */
    public void postWindowOpen() {
        // The return value is discarded; the call is made only for its side effect.
        UIPlugin.getDefault().getCoreConsole();
        CorePlugin.logConsole("Database Studio started, workspace " + Platform.getInstanceLocation().getURL().getPath()); //$NON-NLS-1$
        // asyncExec queues the connection on the UI thread to run after postWindowOpen returns, so
        // the window is already shown when the user is connected.
        getWindowConfigurer().getWindow().getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                CoreUIPlugin.connectUser(false);
                // The connect message is logged only if the connection left the core user open.
                if (CorePlugin.getCoreUser().isOpen())
                    CorePlugin.logConsole("User " + CorePlugin.getCoreUser().getUser().getName() + " connected"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
    }
}
