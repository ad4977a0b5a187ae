/*
 * Extends the base filter section with a thread filter row. The row has a "Thread" label, the
 * current value (default "all") and a remove button. linkActivated lets the base class apply its
 * filters from a clicked hyperlink. If the link's FilterName data is "Thread", it also stores the
 * link's FilterValue in threadFilterValue. It then refreshes the log viewer. getFilters adds to
 * the base filters the trace's filters named "Plugin", each set to equal threadFilterValue.
 * refresh and refreshTitle keep the remove button and the collapsed title in step with that value.
 */
package com.sap.sdb.tools.ui.eventlog.editor;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;
import com.sap.sdb.tools.core.ui.logging.base.BaseLogViewerFilterSection;
import com.sap.sdb.tools.core.ui.logging.base.ILogViewer;
import com.sap.sdb.tools.ui.eventlog.EventlogPlugin;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EventLogViewerFilterSection extends BaseLogViewerFilterSection {
	
	protected Composite threadComposite; 
	protected Label threadHeading, thread;
	protected Button threadButton;
	/**
	 * A null value means no thread filter is active. Both the remove button and linkActivated
	 * change it.
	 */
	protected String threadFilterValue  = null;
	protected IStructuredViewFilter mPluginFilter;


	public EventLogViewerFilterSection(ILogViewer logViewer, Composite parent, FormToolkit toolkit, IStructuredTrace trace) {
		super(logViewer, parent, toolkit, trace);
		// The title is set at construction so that a section which starts collapsed already lists
		// its active filter values.
		refreshTitle(getSection().isExpanded());
	}

	@Override
	public void createContent(Composite parent) {
		super.createContent(parent);
		/*
		 * Thread Filter
		 */
		threadComposite = mToolkit.createComposite(parent, SWT.NONE);
		GridData cgd = new GridData(SWT.FILL, SWT.NONE, true, false);
		cgd.minimumWidth = 300;
		cgd.grabExcessHorizontalSpace = true;
		threadComposite.setLayoutData(cgd);
		
		GridLayout layoutPluginComposite = new GridLayout();
		layoutPluginComposite.numColumns = 3;
		layoutPluginComposite.marginTop = 1;
		

		threadComposite.setLayout(layoutPluginComposite);

		threadHeading = mToolkit.createLabel(threadComposite, "Thread");
		GridData comphGD = new GridData();
		comphGD.minimumWidth = 100;
		comphGD.widthHint = 100;
		threadHeading.setLayoutData(comphGD);
		threadHeading.setFont(labelFont);
		thread = mToolkit.createLabel(threadComposite, "all", SWT.WRAP);
		GridData compGD = new GridData();
		compGD.minimumWidth = 100;
		compGD.widthHint = 100;
		thread.setLayoutData(compGD);
		
		threadButton = new Button(threadComposite, SWT.NONE);
		threadButton.setImage(EventlogPlugin.getImage("obj16/remove"));  
		threadButton.setBackground(threadComposite.getBackground());
		
		GridData compbGD = new GridData();
		compbGD.minimumWidth = 20;
		compbGD.widthHint = 20;
		compbGD.minimumHeight = 20;
		compbGD.heightHint = 20;
		threadButton.setLayoutData(compbGD);
		// Releasing the mouse on the button clears the thread filter, shows "all" and asks the
		// viewer to refresh.
		threadButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				threadFilterValue = null;
				thread.setText("all");
				mLogViewer.refresh();
			}
		});
		threadButton.setVisible(false);
		mToolkit.paintBordersFor(parent);
	}
	
	@Override
	protected void expansionStateChanged(boolean expanded) {
		refreshTitle(expanded);
	}

	/**
	 * refreshes the Section header
	 * 
	 * @param expanded
	 */
	protected void refreshTitle(boolean expanded) {		
		if (expanded) {
			getSection().setText(mTitle);
			getSection().layout();
		} else {
			// When collapsed, active filters are appended to the title. For example, mTitle
			// "Filters" with values "Thread: 7" gives "Filters   (Thread: 7) ". Blank values leave
			// the plain title.
			String filterValues = getFilterValueString();
			StringBuffer collapsedTitle = new StringBuffer(mTitle);
			if (filterValues != null && !filterValues.trim().equals("")) {
				collapsedTitle.append("   (");
				collapsedTitle.append(filterValues);
				collapsedTitle.append(") ");
			}
			getSection().setText(collapsedTitle.toString());
			getSection().layout();
		}
	}

	public String getFilterValueString() {
		StringBuffer collapsedTitle = new StringBuffer(super.getFilterValueString());
		// The thread part is added only for a non-null value other than "all". For example, a base
		// string "X" with thread 7 gives "X;  Thread: 7". An empty base string still yields the
		// leading "; ".
		if (threadFilterValue != null &&  !threadFilterValue.equals("all")) {
			collapsedTitle.append("; ");
			collapsedTitle.append(" Thread: ");
			collapsedTitle.append(threadFilterValue);
		}
		return collapsedTitle.toString();
	}

	public IStructuredViewFilter[] getFilters(String structuredViewID) {
		ArrayList result = new ArrayList();
		IStructuredViewFilter basicFilters[] = super.getFilters(structuredViewID);
		for (int i=0;i<basicFilters.length;i++){
			result.add(basicFilters[i]);
		}
		// Filters are looked up in a fixed structured view of the trace. Every filter there named
		// "Plugin" gets threadFilterValue, which is null when no thread is chosen, and is added to
		// the result. mPluginFilter keeps the last such filter.
		IStructuredViewFilter filters[] = mTrace.getStructuredView(
				"com.sap.sdb.tools.analysis.trace.reader.dbstudio.DbstudioStructuredView")
				.getMetaData().getDefinedFilters();
		for (int i=0;i<filters.length;i++){
			if (filters[i].getName().equals("Plugin")) {
				mPluginFilter = filters[i];
				mPluginFilter.setFilterValueEQ(threadFilterValue);
				result.add(mPluginFilter);
			} 
		}
		return (IStructuredViewFilter[]) result.toArray(new IStructuredViewFilter[result.size()]);
	}

	@Override
	public void refresh(IStructuredTrace trace) {
		super.refresh(trace);
		// The remove button is visible exactly when a thread filter value is set.
		if (threadFilterValue == null) {
			threadButton.setVisible(false);
		} else {
			threadButton.setVisible(true);
		}
		refreshTitle(getSection().isExpanded());
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		super.setFilters(e);
		// All three checks must pass before the thread value changes. Component links and links
		// without data only reach the base class's setFilters before the viewer refreshes.
		if (e.widget.getData("FilterName")!=null && e.widget.getData("FilterName").equals("Thread") && e.widget.getData("FilterValue")!=null) {
			threadFilterValue = (String) e.widget.getData("FilterValue");
			thread.setText(threadFilterValue);
			threadButton.setVisible(true);
		}
		mLogViewer.refresh();
	}
	
	
	
}
