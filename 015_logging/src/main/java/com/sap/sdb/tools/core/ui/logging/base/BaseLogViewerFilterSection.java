/*
 * Builds a collapsible form section that holds the log viewer's filter controls: a read-only
 * severity drop-down, and a component label with a button that clears it. The constructor creates
 * the body composite and then fills it. A change to either control calls the log viewer's refresh.
 * The component value is set only in setFilters, when a hyperlink is activated whose widget
 * carries "FilterName" and "FilterValue" data. getFilters copies the current control state into
 * the trace view's "Severity" and "Component" filters. refresh and refreshTitle copy that state
 * into the clear button's visibility and the section title.
 */
package com.sap.sdb.tools.core.ui.logging.base;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.resources.ResourceImages;

import java.util.ArrayList;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;

public class BaseLogViewerFilterSection extends SectionPart implements IBaseFilterProvider, IHyperlinkListener {
	
	protected FormToolkit mToolkit;
	
	protected IStructuredTrace mTrace;
	
	protected IStructuredViewFilter mSeverityFilter;
	
	protected IStructuredViewFilter mComponentFilter;
	
	protected Composite client;
	

	protected Font labelFont;

	protected Composite sevComposite;
	
	protected Label severityHeading;
	
	protected Combo severity;
	
	protected Composite compComposite;
	
	protected Label componentHeading;
	
	protected Label component;
	
	protected Button componentButton;
	
	/**
	 * A null value means no component restriction, and the label then reads "all". setFilters sets
	 * it from a hyperlink's data, and the clear button sets it back to null.
	 */
	protected String componentFilterValue;
	
	protected Composite filterNavigation;
	
	protected ImageHyperlink nextMessage;
	
	protected ImageHyperlink prevMessage;
	
	protected Combo filterHistory;
	
	protected Label naviseparator;
	
	protected ILogViewer mLogViewer;
	
	/**
	 * refreshTitle uses this as the start of the title; the constructor sets the literal "Filter"
	 * instead.
	 */
	protected static String mTitle = "Filter";
	
	/**
	 * createClientComposite must run before createContent because it assigns client. Called the
	 * other way round, createContent would get null. The body becomes the section's client only
	 * after it is filled.
	 */
	public BaseLogViewerFilterSection(ILogViewer logViewer, Composite parent, FormToolkit toolkit, IStructuredTrace trace) {
		super(parent, toolkit, Section.TITLE_BAR | Section.TWISTIE);
		mToolkit = toolkit;
		mTrace = trace;
		mLogViewer = logViewer;
		componentFilterValue = null;
		getSection().setText("Filter");
		getSection().clientVerticalSpacing = 0;
		Composite body = mToolkit.createComposite(getSection());
		createClientComposite(body);
		createContent(client);
		getSection().setClient(body);
	}
	
	/**
	 * client is the same composite as parent, so the layout and layout data set on client below
	 * replace the ones just set on parent. createContent later sets both again on this composite,
	 * so its values are the ones in effect.
	 */
	public void createClientComposite(Composite parent){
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
		pgd.heightHint = -1;
		parent.setLayoutData(pgd);
		
		this.client = parent;
		GridLayout layoutClient1 = new GridLayout();
		layoutClient1.numColumns = 1;
		layoutClient1.marginTop = 1;

        GridData cgd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cgd.minimumWidth = 300;
		cgd.minimumHeight = 300;
		cgd.heightHint = -1;
		client.setLayout(layoutClient1);
		client.setLayoutData(cgd);

		// createContent and createNavigationBar use this bold font for their headings, so it must
		// be assigned before either runs.
		labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
		
	}
	
	/**
	 * The section is laid out as one column of rows: the severity row, which has two columns, then
	 * the component row, which has three. heightHint fixes the area at 75 pixels high.
	 */
	public void createContent(Composite parent){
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

		sevComposite = mToolkit.createComposite(parent, SWT.NULL);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 300;
		gd.grabExcessHorizontalSpace = true;
		sevComposite.setLayoutData(gd);
		GridLayout layoutComposite = new GridLayout();
		layoutComposite.numColumns = 2;
		layoutComposite.marginTop = 1;
		layoutComposite.marginWidth = 0;
		layoutComposite.marginLeft = 5;
		sevComposite.setLayout(layoutComposite);
		severityHeading = mToolkit.createLabel(sevComposite, "Severity");
        GridData sevhGD = new GridData();
        sevhGD.minimumWidth = 100;
        sevhGD.widthHint = 100;
		severityHeading.setLayoutData(sevhGD);
		severityHeading.setFont(labelFont);
		severity = new Combo(sevComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
		// The items must exist before select(1). On an empty combo, getSelectionIndex stays -1,
		// and refreshTitle's getItem(-1) would throw. Index 1 is "WARNING", so that is the
		// starting severity.
		fillSeverityListBox();
		severity.setVisibleItemCount(6);
		severity.select(1);
		GridData sevGD = new GridData();
		sevGD.minimumWidth = 100;
		sevGD.widthHint = 100;
		severity.setLayoutData(sevGD);
		// The combo is read-only, so this fires when the user picks a different entry.
		severity.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// refresh the log viewer when the severity changes
				mLogViewer.refresh();
			}

		});

		compComposite = mToolkit.createComposite(parent, SWT.NULL);
        GridData cgd = new GridData(SWT.FILL, SWT.NONE, true, false);
		cgd.minimumWidth = 300;
        cgd.grabExcessHorizontalSpace = true;
        compComposite.setLayoutData(cgd);
		GridLayout layoutCompComposite = new GridLayout();
		layoutCompComposite.numColumns = 3;
		layoutCompComposite.marginTop = 1;
		layoutComposite.marginWidth = 0;
		compComposite.setLayout(layoutCompComposite);
		componentHeading = mToolkit.createLabel(compComposite, "Component");
		GridData comphGD = new GridData();
        comphGD.minimumWidth = 100;
        comphGD.widthHint = 100;
		componentHeading.setLayoutData(comphGD);
		componentHeading.setFont(labelFont);
		// "all" matches the null componentFilterValue that the constructor sets.
		component = mToolkit.createLabel(compComposite, "all", SWT.WRAP);
        GridData compGD = new GridData();
        compGD.minimumWidth = 100;
        compGD.widthHint = 100;
        component.setLayoutData(compGD);
        componentButton = new Button(compComposite, SWT.NONE);
        componentButton.setImage(ResourceImages.getImage("obj16/remove"));
        componentButton.setBackground(compComposite.getBackground());        
        GridData compbGD = new GridData();
        compbGD.minimumWidth = 20;
        compbGD.widthHint = 20;
        compbGD.minimumHeight = 20;
        compbGD.heightHint = 20;
        componentButton.setLayoutData(compbGD);
        // Clearing happens on mouse release. It resets both the stored value and the label text,
        // so the two stay in step before the viewer refreshes.
        componentButton.addMouseListener(  new MouseAdapter(){
            public void mouseUp(MouseEvent e) {
                componentFilterValue = null;
                component.setText("all");
                // refresh the log viewer when the component changes
                mLogViewer.refresh();
            }

        });
        // The button stays hidden until a component filter exists. setFilters and refresh make it
        // visible.
        componentButton.setVisible(false);
                
		mToolkit.paintBordersFor(parent);

	}
	
	/**
	 * Builds a four-column row: the heading, the undo link, the redo link and the history combo.
	 * The separator after them spans all four columns, so it sits on its own full-width row below.
	 */
	protected void createNavigationBar(Composite parent){
		// create navigation bar
		// add history of values
		filterNavigation = mToolkit.createComposite(parent, SWT.NULL);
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
		Label historyHeading = mToolkit.createLabel(filterNavigation, "Filter History");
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
		prevMessage.addHyperlinkListener(new IHyperlinkListener() {

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
			}

		});
		nextMessage = new ImageHyperlink(filterNavigation, SWT.NONE);
		nextMessage.setBackground(filterNavigation.getBackground());
		Image nextImage = ResourceImages.getImage("obj16/next");
		nextImage.setBackground(filterNavigation.getBackground());
		nextMessage.setImage(nextImage);		
		nextMessage.setToolTipText("Redo Filter");
		nextMessage.addHyperlinkListener(new IHyperlinkListener() {

			public void linkEntered(HyperlinkEvent e) {
			}

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkActivated(HyperlinkEvent e) {
			}

		});
		filterHistory = new Combo(filterNavigation, SWT.READ_ONLY | SWT.DROP_DOWN);
		filterHistory.setVisibleItemCount(6);
		GridData sevGD = new GridData();
		sevGD.minimumWidth = 300;
		sevGD.widthHint = 300;
		filterHistory.setLayoutData(sevGD);
		filterHistory.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// refresh the log viewer when the filter history selection changes
				mLogViewer.refresh();
			}

		});

		naviseparator = mToolkit.createSeparator(filterNavigation, SWT.HORIZONTAL);
		GridData sepData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sepData.horizontalSpan = 4;
		naviseparator.setLayoutData(sepData);
			
	}
	
	/**
	 * Rebuilds the title on every expand or collapse, so the title summarizes the active filters.
	 */
	@Override
	protected void expansionStateChanged(boolean expanded) {		
		super.expansionStateChanged(expanded);
		refreshTitle();
	}
	
	/**
	 * The title is mTitle, then the selected severity, then the component if it is set and not
	 * "all". Example: with index 1 and the component "X", the result is "Filter   (Severity:
	 * WARNING;  Component: X) ". The severity combo must have a selection, or getItem(-1) throws.
	 */
	protected void refreshTitle(){
		StringBuffer collapsedTitle = new StringBuffer(mTitle);
		collapsedTitle.append("   (Severity: ");
		collapsedTitle.append(severity.getItem(severity.getSelectionIndex()));
		if (componentFilterValue != null && !componentFilterValue.equals("all")){
			collapsedTitle.append("; ");
			collapsedTitle.append(" Component: ");
			collapsedTitle.append(componentFilterValue);			
		}
		collapsedTitle.append(") ");
		getSection().setText(collapsedTitle.toString());
		// Re-lays out the section so its title area fits the new text length.
		getSection().layout();
	}
	
	/**
	 * Same text as the title, without the mTitle prefix and the parentheses. For example, with no
	 * component it gives "Severity: WARNING".
	 */
	public String getFilterValueString(){
		StringBuffer collapsedTitle = new StringBuffer();
		collapsedTitle.append("Severity: ");
		collapsedTitle.append(severity.getItem(severity.getSelectionIndex()));
		if (componentFilterValue != null && !componentFilterValue.equals("all")){
			collapsedTitle.append("; ");
			collapsedTitle.append(" Component: ");
			collapsedTitle.append(componentFilterValue);			
		}
		return collapsedTitle.toString();
	}

	/**
	 * Returns an empty array when the trace has no view for this ID or the view has no metadata.
	 * Filters come back in the view's defined order. If several share a name, each one is added
	 * and the field keeps the last.
	 */
	public IStructuredViewFilter [] getFilters(String structuredViewID) {
		ArrayList result = new ArrayList();
		IStructuredView view = mTrace.getStructuredView(structuredViewID);
		if (view != null && view.getMetaData() != null){
			IStructuredViewFilter[] filters = view.getMetaData()
					.getDefinedFilters();
			for (int i = 0; i < filters.length; i++) {
				if (filters[i].getName().equals("Severity")) {
					mSeverityFilter = filters[i];
					// The severity filter gets the selected item's text as a greater-than value,
					// for example "WARNING".
					mSeverityFilter.setFilterValueGT(severity.getItem(severity
							.getSelectionIndex()));
					result.add(mSeverityFilter);
				}
				if (filters[i].getName().equals("Component")) {
					mComponentFilter = filters[i];
					// componentFilterValue may be null here when no component is chosen.
					mComponentFilter.setFilterValueEQ(componentFilterValue);
					result.add(mComponentFilter);
				}
			}
		}
		return (IStructuredViewFilter[]) result
				.toArray(new IStructuredViewFilter[result.size()]);
	}

	/**
	 * Syncs the clear button with componentFilterValue, then rebuilds the title.
	 */
	public void refresh(IStructuredTrace trace) {
		
		if (componentFilterValue == null) {
			componentButton.setVisible(false);
		} else {
			componentButton.setVisible(true);
		}
		
		refreshTitle();
		
	}

	public void setSelectionChangedListener(SelectionListener listener) {

	}

	
	/**
	 * Order matters: the filter state is updated first, so both the title and the viewer refresh
	 * see the new component.
	 */
	public void linkActivated(HyperlinkEvent e) {
		setFilters(e);
		refreshTitle();
		mLogViewer.refresh();
	}
	
	/**
	 * Acts only when FilterName equals "Component" and FilterValue is non-null; any other event
	 * leaves the state unchanged. The value is cast to String, so a FilterValue of another type
	 * throws ClassCastException.
	 */
	protected void setFilters(HyperlinkEvent e){
		if (e.widget.getData("FilterName") != null && e.widget.getData("FilterName").equals("Component") && e.widget.getData("FilterValue") != null){
			componentFilterValue = (String)e.widget.getData("FilterValue");
			component.setText(componentFilterValue);
			componentButton.setVisible(true);
		}		
	}
	
	public void linkEntered(HyperlinkEvent e) {

	}

	
	public void linkExited(HyperlinkEvent e) {

	}
	
	/**
	 * Each add appends an item, and the setItem after it writes the same text at that index. The
	 * result is six entries at indices 0 to 5 in this order. This holds only if the combo starts
	 * empty, because setItem uses fixed indices.
	 */
	protected void fillSeverityListBox(){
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
