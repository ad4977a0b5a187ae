/*
 * Configures the workbench that ToolsUIApplication starts: each window gets a
 * ToolsUIWorkbenchWindowAdvisor, the first window opens the main perspective, and window state is
 * saved on exit and restored at the next start.
 */
package com.sap.sdb.tools.ui.application;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ToolsUIWorkbenchAdvisor extends WorkbenchAdvisor {
    
    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ToolsUIWorkbenchWindowAdvisor(configurer);
    }
    
    public String getInitialWindowPerspectiveId() {
        return "com.sap.sdb.tools.ui.perspectives.mainPerspective"; //$NON-NLS-1$
    }
    
    public void initialize(IWorkbenchConfigurer configurer) {
        configurer.setSaveAndRestore(true);
    }
}
