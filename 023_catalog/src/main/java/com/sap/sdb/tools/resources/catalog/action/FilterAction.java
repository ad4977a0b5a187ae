/*
 * Opens a dialog titled "Filter" that embeds the catalog folder properties page for the first
 * selected resource, so that its filter settings can be edited. run returns without any dialog
 * when that resource is a schemas container. The inner dialog builds the page inside its own
 * dialog area. Pressing OK calls the page's performOk before the dialog closes.
 */
package com.sap.sdb.tools.resources.catalog.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ISchemas;
import com.sap.sdb.tools.resources.catalog.properties.CatalogFolderPropertiesPage;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class FilterAction extends BaseResourceAction {
    private class MyDialog extends Dialog {
        CatalogFolderPropertiesPage page;

        protected MyDialog(Shell parentShell) {
            super(parentShell);
        }

        protected Control createDialogArea(Composite parent) {
            // The page's contents are created inside the base dialog area, and that same control
            // is returned as the area.
            Control control = super.createDialogArea(parent);
            page = new CatalogFolderPropertiesPage(true);
            // The page is bound to the first selected resource, which its performOk refreshes.
            page.setElement(getFirstSelectedResource());
            page.createContents((Composite) control);

            return control;
        }

        protected void okPressed() {
            // The page exists only after createDialogArea has run, so this check keeps OK from
            // failing if the area was never built.
            if (null != page) {
                page.performOk();
            }
            super.okPressed();
        }

        public void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Filter");
        }
    }

    public void run() {
        IResource res = getFirstSelectedResource();

        // A schemas container gets no filter dialog, so the action does nothing for it.
        if (res instanceof ISchemas) {
            return;
        }

        MyDialog dlg = new MyDialog(getShell());
        // The page's performOk refreshes the folder on OK; a cancelled dialog keeps the children
        // already loaded.
        dlg.open();
    }
}
