/*
 * Provides a workbench view that hosts an ExplainContent widget, plus a static entry point that
 * shows the view and hands it an Explainer. open asks the active page for the view, which makes
 * the workbench create it if needed and run createPartControl, then passes the explainer to the
 * content and focuses it. No view state is restored or saved.
 */
package com.sap.sdb.tools.tuning.ui.views;

import com.sap.sdb.tools.tuning.TuningPlugin;
import com.sap.sdb.tools.tuning.processors.Explainer;
import com.sap.sdb.tools.tuning.ui.content.ExplainContent;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class ExplainView extends ViewPart {

    public static final String ID_EXPLAIN_VIEW = "com.sap.sdb.tools.tuning.explainview";

    private ExplainContent m_content;

    @Override
    public void createPartControl(Composite parent) {
        // m_content stays null until the workbench calls this, so setFocus and getContent depend
        // on it having run first.
        m_content = new ExplainContent(parent);
    }

    @Override
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // The memento is ignored, so nothing is restored between sessions.
        init(site);
    }

    @Override
    public void saveState(IMemento memento) {

    }

    private ExplainContent getContent() {
        return m_content;
    }

    @Override
    public void setFocus() {
        m_content.setFocus();
    }

    public static void open(Explainer explainer) {
        // Assumes an active workbench window and page exist.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        try {
            // showView creates or activates the view by this ID, so its content exists before
            // setExplainer is called.
            ExplainView view = (ExplainView)page.showView(ID_EXPLAIN_VIEW);
            ExplainContent explainContent = view.getContent();
            explainContent.setExplainer(explainer);
            view.setFocus();

        } catch (CoreException e) {
            // Failures are only logged, and the caller gets no signal that the view did not open.
            TuningPlugin.getLogger().error("Could not open explain view: " + e);
        }
    }
}
