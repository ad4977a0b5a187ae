package com.sap.sdb.tools.ui.eventlog.editor;

import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewer;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerHeader;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerLogSection;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerResource;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Event log editor: filter, log and details sections stacked in a single column.
 */
public class EventLogViewer extends BaseLogViewer {
	
	/**
	 * Builds nothing unless the input is a ResourceEditorInput that holds a BaseLogViewerResource.
	 */
	@Override
	protected void createContent(ManagedForm managedForm) {

		// extract resource from editor input
		if (getEditorInput() instanceof ResourceEditorInput)
		{		
			ResourceEditorInput	editorInput = (ResourceEditorInput)getEditorInput();
			if (editorInput.getResource() instanceof BaseLogViewerResource) 
			{
				mResource = (BaseLogViewerResource)editorInput.getResource();
				
				// get trace resource
				mTrace = mResource.getTrace();
				
				// get form and body
				ScrolledForm form = managedForm.getForm();
				body = form.getBody();

			    // get toolkit
				FormToolkit toolkit = getToolkit();	

			    // save form reference
				this.managedForm = managedForm;

				// create content for the form 
			    // define layout
			    GridLayout layout = new GridLayout();
			    layout.numColumns = 1;
			    layout.marginTop = 10;
			    layout.marginHeight = 5;
			    layout.marginWidth = 5;
			    GridData gd = new GridData(GridData.FILL, SWT.NONE, true, false);
			    gd.widthHint = 50;
			    gd.heightHint = 50;
			    body.setLayout(layout);
			    body.setLayoutData(gd);
			    
		    	// create filter part
			    filter = new EventLogViewerFilterSection(this, body, toolkit, mTrace);
			    // The filter comes first because the log and details sections both take it.
			    // Details also takes the log, so the log comes before it.
			    addPart(filter);
			    
			    // create log part
			    log = new BaseLogViewerLogSection(this, body, "Events", mTrace, "com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView", filter);
			    addPart(log);
			    
			    // create details part
			    details = new EventLogViewerDetailsSection(body, toolkit, "Details", filter, log);
			    // Details must exist before it is registered as the log's selection listener, and
			    // before firstMessage selects an entry to show.
			    addPart(details);

			    // register selection listener to log
			    log.setSelectionChangedListener(details);
			    
			    // select first message and show it in details
			    log.firstMessage();
			}
		}
	}
	
	@Override
	protected FormHeader createHeader(Composite parent){
		// create new header
		header = new BaseLogViewerHeader(parent, toolkit);
		// set title
		header.setTitleFirstPart("Database Studio Event Log");
		// add mouse listener to refresh button
		header.addRefreshButtonMouseListener(this);
		// get current date
		Date date = new Date(System.currentTimeMillis());
		// The default SimpleDateFormat uses the default locale's short date and time pattern. The
		// date shown is when the header was created.
		SimpleDateFormat dateFormater = new SimpleDateFormat();
		header.setTitleSecondPart("("+dateFormater.format(date)+")");
		return header;
	}
	
}
