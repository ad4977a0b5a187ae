package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.forms.widgets.FormHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * The BaseLogViewer class is an implementation of the standard Sdb log viewer
 */
public class BaseLogViewer extends FormEditor implements MouseListener, ILogViewer {

	/** The composite */
	protected Composite                   body;

	/** The vector for all form parts */
	protected Vector                      parts    = new Vector();

	/** An instance of Managedform */
	protected ManagedForm                 managedForm;

	/** An instance of BaseLogViewerFilterSection */
	protected BaseLogViewerFilterSection  filter;

	/** An instance of BaseLogViewerLogSection */
	protected BaseLogViewerLogSection     log;

	/** An instance of BaseLogViewerDetailsSection */
	protected BaseLogViewerDetailsSection details;

	/** An instance of BaseLogViewerHeader */
	protected BaseLogViewerHeader         header;

	/** An instance of BaseLogViewerResource */
	protected BaseLogViewerResource       mResource;

	/** An instance of IStructuredTrace */
	protected IStructuredTrace            mTrace;

	/**
	 * Create the content from a Managedform handle
	 *
	 * @param managedForm An instance of Managedform
	 */
	protected void createContent(ManagedForm managedForm) {
		ResourceEditorInput editorInput;

		// Sections are built only for a ResourceEditorInput holding a BaseLogViewerResource;
		// otherwise filter, log and details stay null.
		if (getEditorInput() instanceof ResourceEditorInput) {
			editorInput = (ResourceEditorInput) getEditorInput();

			if (editorInput.getResource() instanceof BaseLogViewerResource) {
				mResource = (BaseLogViewerResource) editorInput.getResource();
				mTrace    = mResource.getTrace();

				ScrolledForm form    = managedForm.getForm();
				body                 = form.getBody();

				FormToolkit toolkit  = getToolkit();

				// Must be set before the first addPart, which registers each part with this form.
				this.managedForm     = managedForm;
				GridLayout layout    = new GridLayout();
				layout.numColumns    = 1;
				layout.marginTop     = 10;
				layout.marginHeight  = 5;
				layout.marginWidth   = 5;

				GridData gd          = new GridData(GridData.FILL, 0, true, false);
				gd.widthHint         = 50;
				gd.heightHint        = 50;

				body.setLayout(layout);
				body.setLayoutData(gd);

				// Creation order matters: the log section takes the filter, and the details
				// section takes both filter and log.
				filter = new BaseLogViewerFilterSection(this, body, toolkit, mTrace);
				addPart(filter);

				log = new BaseLogViewerLogSection(this, body, "Events", mTrace, "", filter); // NLS
				addPart(log);

				details = new BaseLogViewerDetailsSection(body, toolkit, "Details", filter, log); // $codepro.audit.disable stringLiterals
				addPart(details);

				// The details section follows selection changes in the log section.
				log.setSelectionChangedListener(details);
			}
		}
	}

	/**
	 * Create header
	 *
	 * @param parent Parent instance of formheader
	 * @return The formheader as BaseLogViewerHeader
	 */
	protected FormHeader createHeader(Composite parent) {
		header = new BaseLogViewerHeader(parent, toolkit);
		header.setTitleFirstPart("Database Studio Event Log");
		header.addRefreshButtonMouseListener(this);

		Date             dateObject = new Date(System.currentTimeMillis());
		// The default pattern depends on the default locale, unlike the fixed patterns in
		// LoggingUIPlugin.
		SimpleDateFormat df         = new SimpleDateFormat();
		header.setTitleSecondPart("(" + df.format(dateObject) + ")");

		return header;
	}

	/**
	 * Add part
	 *
	 * @param part An instance of Iformpart
	 */
	public void addPart(IFormPart part) {
		parts.add(part);
		managedForm.addPart(part);
	}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDown(MouseEvent e) {
		// Both mouseDown and mouseUp refresh, so a single click refreshes the log twice.
		mouseUp(e);
	}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp(MouseEvent e) {
		Date             dateObject = new Date(System.currentTimeMillis());
		SimpleDateFormat df         = new SimpleDateFormat();
		header.setTitleSecondPart("(" + df.format(dateObject) + ")");
		// Reloads from the CorePlugin event log, not from mTrace as refresh() does.
		if (log != null) {
			log.refresh(CorePlugin.getDefault().getEventlog());
		}
	}

	/**
	 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDoubleClick(MouseEvent e) {
		mouseUp(e);
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.core.ui.logging.base.ILogViewer#refresh()
	 */
	public void refresh() {
		// The null checks cover editors whose input did not build the sections.
		if (filter != null) {
			filter.refresh(mTrace);
		}

		if (log != null) {
			log.refresh(mTrace);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormEditor#dispose()
	 */
	public void dispose() {
		// close trace connection
		try {
			// A close failure is ignored so that super.dispose always runs.
			if (mTrace != null) {
				mTrace.close();
			}
		} catch (TMInternalException e) {
			// OK
		}

		super.dispose();
	}
}
