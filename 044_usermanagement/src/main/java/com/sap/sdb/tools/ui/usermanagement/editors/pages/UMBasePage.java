/*
 * Common base for the user-management editor pages: it passes content changes on to the owning
 * page editor and makes each save refresh the page before the inherited save runs.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.ui.forms.editors.FormPage;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;

public abstract class UMBasePage extends FormPage {

    public UMBasePage(UMPageEditor parent, Composite content, String title) {
        super(parent, content, title);
        Log.getLogger().trace();
    }

    public void fireContentChanged() {
        Log.getLogger().trace();
        ((UMPageEditor) editor).notifyCurrentPageContentChanged();
    }

    public void doSave(IProgressMonitor monitor) {
        // Subclass refresh methods run here, so pages that reload when stale pick up data their
        // own doSave just wrote.
        refresh();
        super.doSave(monitor);
    }

}
