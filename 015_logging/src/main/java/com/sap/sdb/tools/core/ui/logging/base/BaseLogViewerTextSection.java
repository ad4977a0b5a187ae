/*
 * Builds a collapsible form section that shows the long text of one structured view's first
 * element in a scrolling multi-line text field. The constructor stores the trace and view ID, then
 * calls createNavigationBar and createContent on the same body composite. createContent loads the
 * view's elements through getFileChunks before filling the text. A failure to read the elements is
 * logged and shown in an error dialog.
 */
package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewListElement;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.ui.logging.Logger;
import com.sap.sdb.tools.ui.forms.editors.FormPart;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class BaseLogViewerTextSection extends FormPart {

    private Text mText;
    
    protected IStructuredTrace mTrace;
    protected String mStructuredViewID;
    protected IStructuredViewListElement[] mFileChunks;
    
    protected Font labelFont;
    
    /**
     * The trace and view ID must be set before createContent runs, because it reads the view at
     * once.
     */
    public BaseLogViewerTextSection(BaseLogViewer logViewer, Composite parent, String title, IStructuredTrace trace, String structuredViewID) {
        super(logViewer, parent, title, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
        
        mTrace = trace;
        mStructuredViewID = structuredViewID;
        
        getSection().setText(title);
        labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
        
        Composite body = toolkit.createComposite(getSection());
        // Runs before createContent, so anything an override adds to the body sits above the text
        // field in the single-column layout.
        createNavigationBar(body);
        createContent(body);
        getSection().setClient(body);
    }

    public void createContent(Composite parent) {
    	
        // Same sizing as the log table section: at least 400 pixels wide and 155 pixels high, with
        // long text scrolling inside the field.
        GridData sgd = new GridData(GridData.FILL, GridData.FILL, true, false);
        sgd.minimumWidth = 400;
        getSection().setLayoutData(sgd);

        GridLayout layout = new GridLayout();

        layout.marginTop = 1;
        layout.numColumns = 1;
        layout.marginHeight = 1;
        layout.marginWidth = 1;
        parent.setLayout(layout);

        GridData pgd = new GridData(GridData.FILL, GridData.FILL, true, false);
        pgd.minimumHeight = 155;
        pgd.heightHint = 155;
        parent.setLayoutData(pgd);

        
        mText = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        mText.setText("");
        
        GridData tgd = new GridData(GridData.FILL, SWT.NONE, true, false);
        tgd.minimumHeight = 155;
        tgd.heightHint = 155;
        mText.setLayoutData(tgd);

        toolkit.paintBordersFor(parent);

        // Only the first chunk is shown. If reading its long text fails, the error is logged
        // and reported, and the text stays empty.
        getFileChunks();
        if (mFileChunks != null && mFileChunks.length > 0) {
            try {
                mText.setText(mFileChunks[0].getLongText());
            } catch (TMInternalException e) {	
                Logger.getLogger().error("Could not retrieve Log entry text. Internal error occured.", e);
                MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Log entry text. Internal error occured.");
            }
        }
    }

    /**
     * Empty here, so the base section shows no navigation row.
     */
    public void createNavigationBar(Composite parent) {
    }
    
    /**
     * Needs mText to exist, since it clears it first, and needs a non-null trace. It loads all of
     * the view's elements without filters. On failure, mFileChunks keeps its earlier value, which
     * is null on the first call, so createContent then shows nothing.
     */
    protected void getFileChunks() {
        Logger.getLogger().trace();
        mText.setText("");

        // structured view abholen
        IStructuredView view = mTrace.getStructuredView(mStructuredViewID);

        try {
            mFileChunks = view.getListElements();
        } catch (TMInternalException e) {
            Logger.getLogger().error("Could not retrieve Log entries. Internal error occured.", e);
            MessageDialog.openError(getSection().getShell(), "Error", "Could not retrieve Log entries. Internal error occured.");
        }
    }
    
    @Override
    protected void expansionStateChanged(boolean expanded) {
        super.expansionStateChanged(expanded);
        // Lays the section out again so the body resizes on expand or collapse.
        getSection().layout(true);
    }
}
