/*
 * Builds a collapsible form section whose only active control is a read-only severity combo, and
 * turns its selection into both the section title and a "Severity" filter for a structured view of
 * the trace. Each constructor calls init, which creates the body composite, lays it out and stores
 * it as client in createClientComposite, fills it in createContent, and only then calls
 * refreshTitle. That order matters because refreshTitle, getFilterValueString and getFilters all
 * read the current selection of the severity combo. Expanding or collapsing the section, refresh
 * and link activation rebuild the title, and getFilters writes the chosen severity into the view's
 * matching filter.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.core.ui.logging.base.IBaseFilterProvider;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.forms.editors.FormPart;

import java.util.ArrayList;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class DatabaseLogViewerFilterSection extends FormPart implements IBaseFilterProvider , IHyperlinkListener
{
	
	protected IStructuredTrace      mTrace;      // subject under display
	/**
	 * Set by getFilters to the last defined filter named "Severity" in the requested view.
	 */
	protected IStructuredViewFilter mSeverityFilter;
	protected IStructuredViewFilter mComponentFilter;

	protected Composite 			client;

	protected Font 					labelFont;

	// data for the severity block
	protected Composite			sevComposite;
	protected Label 			severityHeading;
	protected Combo 			severity;

	// data for the navigation block
	protected Composite 		filterNavigation;
	protected ImageHyperlink 	nextMessage;
	protected ImageHyperlink 	prevMessage;
	protected Combo			 	filterHistory;
	protected Label				naviseparator;
	
	protected FormEditor        mLogViewer;
	
	/**
	 * Static so it can be passed to the super constructor before instance fields exist;
	 * refreshTitle also uses it as the title prefix.
	 */
	protected static String mTitle = "Filter";

	public DatabaseLogViewerFilterSection(DatabasePageLogViewer logViewer, Composite parent, IStructuredTrace trace)
	{
		// The section starts expanded and shows a twistie so the user can collapse it.
		super(logViewer, parent, mTitle, Section.EXPANDED | Section.TWISTIE);
		init(logViewer, parent, trace);
	}
	
	public DatabaseLogViewerFilterSection(DatabaseLogViewer logViewer, Composite parent, IStructuredTrace trace)
	{
		super(logViewer, parent, mTitle, Section.EXPANDED | Section.TWISTIE);
		init(logViewer, parent, trace);
	}
	
	private void init(FormEditor logViewer, Composite parent, IStructuredTrace trace)
	{
		mTrace = trace;
		mLogViewer = logViewer;

		// Placeholder text only; the refreshTitle call at the end of init replaces it with the
		// text that includes the severity.
		getSection().setText("Filter");
		getSection().clientVerticalSpacing = 0;

		// The body must exist before createClientComposite, which stores it as client for
		// createContent to fill.
		Composite body = toolkit.createComposite(getSection());
		createClientComposite(body);
		createContent(client);

		getSection().setClient(body);

		refreshTitle();
	}

	/**
	 * Must run before createContent, because it sets labelFont, which the severity heading uses,
	 * and assigns client.
	 */
	public void createClientComposite(Composite parent)
	{
		// fill layouts so the contents of the section grow with the window
		GridData sgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		getSection().setLayoutData(sgd);

		GridLayout layout = new GridLayout();
		layout.marginTop = 1;																															
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;

		parent.setLayout(layout);

		GridData pgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		pgd.minimumWidth = 400;
		pgd.minimumHeight = 300;
		pgd.heightHint = SWT.DEFAULT;

		parent.setLayoutData(pgd);

		// client now refers to parent, so the layout and layout data set below replace the ones
		// just applied to parent.
		this.client = parent;

		GridLayout layoutClient1 = new GridLayout();
		layoutClient1.numColumns         = 1;
		layoutClient1.marginTop = 1;

		GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.minimumWidth = 300;
		cgd.minimumHeight = 300;
		cgd.heightHint = SWT.DEFAULT;

		client.setLayout(layoutClient1);
		client.setLayoutData(cgd);

		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
	}
	
	/**
	 * Replaces the section and parent layout data with versions that do not grab vertical space,
	 * so the filter area stays at its 75 pixel height hint instead of stretching.
	 */
	public void createContent (final Composite parent)
	{
		GridData sgd = new GridData(SWT.FILL, SWT.FILL, true, false);
		sgd.minimumWidth = 400;
		getSection().setLayoutData(sgd);

		GridLayout layout = new GridLayout();
		layout.marginTop = 1;																															
		layout.numColumns = 1;
		layout.marginHeight = 1;
		layout.marginWidth = 1;

		parent.setLayout(layout);

		GridData pgd = new GridData(SWT.FILL, SWT.FILL, true, false);
		pgd.minimumHeight = 75;
		pgd.heightHint = 75;

		parent.setLayoutData(pgd);
		
		// Severity Filter configuration group
		this.sevComposite = toolkit.createComposite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		sevComposite.setLayoutData(gd);
		
		GridLayout layoutComposite = new GridLayout();
		// Three columns, but only the heading and the combo are added, so the third cell of the
		// row stays empty.
		layoutComposite.numColumns = 3;
		layoutComposite.marginTop  = 1;
		layoutComposite.marginWidth = 0;
		layoutComposite.marginLeft = 5;
		sevComposite.setLayout(layoutComposite);
		
		severityHeading = toolkit.createLabel(sevComposite, "Severity");
		GridData sevhGD = new GridData();
	    sevhGD.minimumWidth = 100;
	    sevhGD.widthHint = 100;
	    severityHeading.setLayoutData(sevhGD);
	     
	    severityHeading.setFont(labelFont);
	     
	    // Read-only, so the selection is always one of the listed severities and never free text.
	    severity = new Combo(sevComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
	    fillSeverityListBox();
	    severity.setVisibleItemCount(6);
	    // Index 1 is "WARNING" given the fill order; a selection must exist because refreshTitle
	    // runs getItem on the selection index, and SWT throws on an index of -1.
	    severity.select(1);
	    GridData sevGD = new GridData();
	    sevGD.minimumWidth = 100;
	    sevGD.widthHint = 100;
	    severity.setLayoutData(sevGD);
	     
	    // The listener does nothing, so a new severity reaches the title only at the next
	    // refreshTitle call, such as an expansion change, refresh or link activation.
	    severity.addModifyListener(new ModifyListener() 
	    {
			public void modifyText(ModifyEvent e) 
			{
			}
		});
	     
	    toolkit.paintBordersFor(parent);
	}
	
	/**
	 * Builds a four-column row: heading, undo link, redo link and history combo, followed by a
	 * separator that spans all four columns as a second row.
	 */
	protected void createNavigationBar(Composite parent)
	{
	     filterNavigation = toolkit.createComposite(parent, SWT.NONE);
	     
	     GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
	     gd.minimumWidth = 300;
	     gd.grabExcessHorizontalSpace = true;
	     filterNavigation.setLayoutData(gd);
	     
	     GridLayout layoutComposite = new GridLayout();
	     layoutComposite.numColumns = 4;
	     layoutComposite.marginTop = 1;
	     layoutComposite.marginWidth = 15;
	     layoutComposite.marginHeight = 0;
	     filterNavigation.setLayout(layoutComposite);
	     
	     Label historyHeading = toolkit.createLabel(filterNavigation, "Filter History");
	     GridData comphGD = new GridData();
	     comphGD.minimumWidth = 100;
	     comphGD.widthHint = 100;
	     historyHeading.setLayoutData(comphGD);
	     
	     historyHeading.setFont(labelFont);
	     prevMessage = new ImageHyperlink(filterNavigation, SWT.NONE);
	     prevMessage.setBackground(filterNavigation.getBackground());
	
	     Image prevImage = ResourceImages.getImage("obj16/prev");
	     prevImage.setBackground(filterNavigation.getBackground());
	     prevMessage.setImage(prevImage);
	     prevMessage.setToolTipText("Undo Filter");
	
	     prevMessage.addHyperlinkListener(new IHyperlinkListener() 
	     {
		   public void linkEntered(HyperlinkEvent e) 
		   {		   
		   }
		   public void linkExited(HyperlinkEvent e) 
		   {		   
		   }
		   public void linkActivated(HyperlinkEvent e) 
		   {	   
		   }
	     });
	     
	     nextMessage = new ImageHyperlink(filterNavigation, SWT.NONE);
	     nextMessage.setBackground(filterNavigation.getBackground());
	     
	     Image nextImage = ResourceImages.getImage("obj16/next");
	     nextImage.setBackground(filterNavigation.getBackground());
	     nextMessage.setImage(nextImage);
	     nextMessage.setToolTipText("Redo Filter");
	     nextMessage.addHyperlinkListener(new IHyperlinkListener() 
	     {
		     public void linkEntered(HyperlinkEvent e) 
		     {
			 
		     }
		     public void linkExited(HyperlinkEvent e) 
		     {
			 
		     }
		     public void linkActivated(HyperlinkEvent e) 
		     {		
		     }
	     });
	     
	     filterHistory = new Combo(filterNavigation, SWT.DROP_DOWN | SWT.READ_ONLY);
	     filterHistory.setVisibleItemCount(6);
	     GridData sevGD = new GridData();
	     sevGD.minimumWidth = 300;
	     sevGD.widthHint = 300;
	     filterHistory.setLayoutData(sevGD);
	     
	     // Every change to the history selection calls refreshLogViewer, which does nothing in
	     // this class.
	     filterHistory.addModifyListener(new ModifyListener() 
	     {
		    public void modifyText(ModifyEvent e) 
		    {
			    refreshLogViewer();
		    }
	     });
	     naviseparator = toolkit.createSeparator(filterNavigation, SWT.HORIZONTAL);
	     GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false);
	     // Spanning all four columns puts the separator on its own full-width row under the
	     // controls.
	     sepData.horizontalSpan = 4;
	     naviseparator.setLayoutData(sepData);
	 }
	
	/**
	 * The title is rebuilt after the superclass handles the expansion so it shows the current
	 * severity.
	 */
	@Override
	protected void expansionStateChanged(boolean expanded) {
		super.expansionStateChanged(expanded);
		refreshTitle();
	}

	/**
	 * For a WARNING selection this builds "Filter   (Severity: WARNING) "; the layout call lets
	 * the section re-fit the header to the new text length.
	 */
	protected void refreshTitle() 
	{
		StringBuffer collapsedTitle = new StringBuffer(mTitle);
		collapsedTitle.append("   (Severity: ");
		collapsedTitle.append(severity.getItem(severity.getSelectionIndex()));
		collapsedTitle.append(") ");
		getSection().setText(collapsedTitle.toString());
		getSection().layout();
	}

	/**
	 * Same severity text without the title prefix, e.g. "Severity: WARNING".
	 */
	public String getFilterValueString() 
	{
		StringBuffer collapsedTitle = new StringBuffer();
		collapsedTitle.append("Severity: ");
		collapsedTitle.append(severity.getItem(severity.getSelectionIndex()));
		return collapsedTitle.toString();
	}
	
	/**
	 * Returns an empty array when the view id is unknown or the view has no metadata. Otherwise
	 * each defined filter named "Severity" gets the selected name as its greater-than value and is
	 * returned, e.g. a view defining Severity and Component filters yields one element holding the
	 * Severity filter set to "WARNING".
	 */
	public IStructuredViewFilter[] getFilters(String structuredViewID) 
	{
		ArrayList result = new ArrayList();
		IStructuredView view = mTrace.getStructuredView(structuredViewID);
		
		if (view != null && view.getMetaData() != null) {
			IStructuredViewFilter[] filters = view.getMetaData().getDefinedFilters();
			
			for (int i = 0; i < filters.length; i++) {
				// A defined filter whose name is null would throw a NullPointerException here.
				if (filters[i].getName().equals("Severity")) {
					mSeverityFilter = filters[i];
					mSeverityFilter.setFilterValueGT(severity.getItem(severity.getSelectionIndex()));
					result.add(mSeverityFilter);
				}
			}
		}
		
		// Passing a typed array makes toArray return IStructuredViewFilter[] so the cast succeeds.
		return (IStructuredViewFilter[]) result.toArray(new IStructuredViewFilter[result.size()]);
	}
	
	/**
	 * Does nothing in this class; linkActivated and the history combo listener call it.
	 */
	public void refreshLogViewer()
	{	
	}
	

	/**
	 * The trace argument is not stored; getFilters keeps using the trace passed to the
	 * constructor.
	 */
	public void refresh(IStructuredTrace trace) 
	{
		refreshTitle();
	}
	
	public void setSelectionChangedListener(SelectionListener listener)
	{	
	}
	
	/**
	 * Runs setFilters, refreshTitle and refreshLogViewer in that order, so the title is rebuilt
	 * before the viewer is refreshed.
	 */
	public void linkActivated(HyperlinkEvent e) 
	{
	    setFilters(e);
	    refreshTitle();
	    refreshLogViewer();
	}
	
	protected void setFilters(HyperlinkEvent e)
	{	
	}
	
	public void linkEntered(HyperlinkEvent e) 
	{	
	}
	
	public void linkExited(HyperlinkEvent e) 
	{	
	}
	
	/**
	 * The add order fixes the indexes 0 ERROR, 1 WARNING, 2 INFO, 3 TRACE, 4 DEBUG, 5 ALL.
	 * select(1) in createContent relies on that order, and setVisibleItemCount(6) shows all six
	 * entries.
	 */
	protected void fillSeverityListBox()
	{
	  severity.add("ERROR");
	  severity.setItem(0, "ERROR");
	  severity.add("WARNING");
	  severity.setItem(1, "WARNING");
	  severity.add("INFO");
	  severity.setItem(2, "INFO");
	  severity.add("TRACE");
	  severity.setItem(3, "TRACE");
	  severity.add("DEBUG");
	  severity.setItem(4, "DEBUG");
	  severity.add("ALL");
	  severity.setItem(5, "ALL");
	}
}
