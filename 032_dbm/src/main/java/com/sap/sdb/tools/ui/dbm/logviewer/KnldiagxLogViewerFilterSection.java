/*
 * Builds and drives the filter panel for knldiagx log traces: a severity combo, a time-from combo,
 * a time-interval combo and three pairs of empty labels, laid out in three columns. Each time
 * combo is backed by a list (timeFromInternal, timeToInternal) whose entry at the same index holds
 * the value behind the shown text. When a time combo changes or a time hyperlink is activated,
 * computeTimeFromFilterValue and computeTimeToFilterValue turn the current selections into
 * timestamp strings kept in timeFromFilterValue and timeToFilterValue. getFilterValueString
 * summarizes those selections for the section title built by refreshTitle. Both compute methods
 * read timeFrom's selection, so timeFrom must be filled and selected before any time value is
 * computed.
 */
package com.sap.sdb.tools.ui.dbm.logviewer;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Special controls for knldiagx trace
 */
public class KnldiagxLogViewerFilterSection extends DatabaseLogViewerFilterSection {
	
	protected Composite filterComposite;
	protected Composite column1Composite, column2Composite, column3Composite;
	protected Composite timeComposite;
	protected Label timeFromHeading;
	protected Combo timeFrom;
	/**
	 * Timestamp string from computeTimeFromFilterValue; null until first computed, which keeps the
	 * time part out of the title.
	 */
	protected String timeFromFilterValue;
	/**
	 * Parallel to the timeFrom items: entry i is either the marker "now" or a timestamp string for
	 * item i.
	 */
	protected ArrayList timeFromInternal;
	protected Label timeDurationHeading;
	protected Combo timeDuration;
	protected String timeToFilterValue;
	/**
	 * Parallel to the timeDuration items: entry i is a Long duration in milliseconds, or -1 for no
	 * time limit.
	 */
	protected ArrayList timeToInternal;
	protected Composite techComposite;
	protected Label filter1Heading;
	protected Label filter1;
	protected Button filter1Button;
	protected String filter1FilterValue;
	protected Label filter2Heading;
	protected Label filter2;
	protected Button filter2Button;
	protected String filter2FilterValue;
	protected Label filter3Heading;
	protected Label filter3;
	protected Button filter3Button;
	protected String filter3FilterValue;
	protected IStructuredViewFilter mTimeFilter;
	/**
	 * Both formats use the pattern yyyy-MM-dd HH:mm:ss.SSS and are also created on demand by the
	 * compute methods, so those work even before the constructor body has run.
	 */
	private SimpleDateFormat mDateFormatInput;
	private SimpleDateFormat mDateFormatOutput;

	public KnldiagxLogViewerFilterSection(DatabasePageLogViewer logViewer, Composite parent, IStructuredTrace trace) {

		super(logViewer, parent, trace);
		// When no time value has been computed yet, getFilterValueString adds no time part, so
		// this title can hold only the base filter text.
		refreshTitle(getSection().isExpanded());
		// The null checks keep any formats the compute methods already created.
		if (mDateFormatInput == null) {
			mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		if (mDateFormatOutput == null) {
			mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
	}

	@Override	
	public void createContent(final Composite parent) {
		
		GridData sgd = new GridData(SWT.FILL, SWT.FILL, true, false);
		sgd.minimumWidth = 400;
        this.getSection().setLayoutData(sgd);
        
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
				        
        labelFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT);
        
        // filterComposite is a three-column grid holding one composite per column: severity, time,
        // and the label pairs.
        filterComposite = toolkit.createComposite(parent, SWT.NONE);
        GridData fgd = new GridData(SWT.FILL, SWT.NONE, true, false);
		fgd.minimumWidth = 50;
		fgd.grabExcessHorizontalSpace = true;
		filterComposite.setLayoutData(fgd);
		
		GridLayout filterLayoutComposite = new GridLayout();
        filterLayoutComposite.numColumns = 3;
        filterLayoutComposite.marginTop = 1;
        filterComposite.setLayout(filterLayoutComposite);

		column1Composite = toolkit.createComposite(filterComposite, SWT.NONE);
		GridData c1gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		c1gd.minimumWidth = 50;
		c1gd.grabExcessHorizontalSpace = true;
		column1Composite.setLayoutData(c1gd);
		
		GridLayout column1LayoutComposite = new GridLayout();
		column1LayoutComposite.numColumns = 1;
		column1LayoutComposite.marginTop = 1;
		column1Composite.setLayout(column1LayoutComposite);
		
		sevComposite = toolkit.createComposite(column1Composite, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.minimumWidth = 50;
		gd.grabExcessHorizontalSpace = true;
		sevComposite.setLayoutData(gd);
        GridLayout layoutComposite = new GridLayout();
        layoutComposite.numColumns = 2;
        layoutComposite.marginTop = 0;
        layoutComposite.marginHeight = 0;
        sevComposite.setLayout(layoutComposite);
        
		severityHeading = toolkit.createLabel(sevComposite, "Severity");
		GridData sevhGD = new GridData();
		sevhGD.minimumWidth = 100;
		sevhGD.widthHint = 100;
		severityHeading.setLayoutData(sevhGD);
		severityHeading.setFont(labelFont);
		severity = new Combo(sevComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.fillSeverityListBox();
	    severity.setVisibleItemCount(6);
		// Index 1 is WARNING, following the order set in fillSeverityListBox.
		severity.select(1);
		GridData sevGD = new GridData();
		sevGD.minimumWidth = 100;
		sevGD.widthHint = 100;
		severity.setLayoutData(sevGD);
		severity.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				refreshLogViewer();
			}
		});
		
		
		column2Composite = toolkit.createComposite(filterComposite, SWT.NONE);
		GridData c2gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		c2gd.minimumWidth = 50;
		c2gd.grabExcessHorizontalSpace = true;
		column2Composite.setLayoutData(c2gd);
		
		GridLayout column2LayoutComposite = new GridLayout();
		column2LayoutComposite.numColumns = 1;
		column2LayoutComposite.marginTop = 1;
		column2Composite.setLayout(column2LayoutComposite);
		
		timeComposite = toolkit.createComposite(column2Composite, SWT.NONE);
        GridData tgd = new GridData(SWT.FILL, SWT.NONE, true, false);
		tgd.minimumWidth = 50;
		tgd.grabExcessHorizontalSpace = true;
        timeComposite.setLayoutData(tgd);
        GridLayout layoutPluginComposite = new GridLayout();
        layoutPluginComposite.numColumns = 2;
        layoutPluginComposite.marginTop = 0;
        layoutPluginComposite.marginHeight = 0;
        timeComposite.setLayout(layoutPluginComposite);
        
		timeFromHeading = toolkit.createLabel(timeComposite, "Time From");
		GridData timeGD = new GridData();
		timeGD.minimumWidth = 100;
		timeGD.widthHint = 100;
		timeFromHeading.setLayoutData(timeGD);
		timeFromHeading.setFont(labelFont);
		timeFrom = new Combo(timeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cGD = new GridData();
		cGD.minimumWidth = 120;
		cGD.widthHint = 120;
		timeFrom.setLayoutData(cGD);
		timeFrom.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// first compute the new time filters
				timeFromFilterValue = computeTimeFromFilterValue();
				// then call refresh
				refreshLogViewer();
			}
		});					
		// The lists are filled after the listener is attached.
		fillTimeFromDefaultList();
		timeFrom.select(0);
		// Computed directly so timeFromFilterValue is set without relying on a modify event from
		// select.
		timeFromFilterValue = computeTimeFromFilterValue();

		timeDurationHeading = toolkit.createLabel(timeComposite, "Time Interval");
		GridData timedGD = new GridData();
		timedGD.minimumWidth = 100;
		timedGD.widthHint = 100;
		timeDurationHeading.setLayoutData(timedGD);
		timeDurationHeading.setFont(labelFont);
		timeDuration = new Combo(timeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData tGD = new GridData();
		tGD.minimumWidth = 120;
		tGD.widthHint = 120;
		timeDuration.setLayoutData(tGD);		
		timeDuration.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				timeToFilterValue = computeTimeToFilterValue();
				refreshLogViewer();
			}
		});
		fillTimeDurationDefaultList();
		// Index 2 is "60 mins", 3600000 ms; this must follow the timeFrom selection because
		// computeTimeToFilterValue reads timeFrom too.
		timeDuration.select(2);
		timeToFilterValue = computeTimeToFilterValue();
		
		column3Composite = toolkit.createComposite(filterComposite, SWT.NONE);
		GridData c3gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		c3gd.minimumWidth = 50;
		c3gd.grabExcessHorizontalSpace = true;
		column3Composite.setLayoutData(c3gd);
		
		GridLayout column3LayoutComposite = new GridLayout();
		column3LayoutComposite.numColumns = 1;
		column3LayoutComposite.marginTop = 1;
		column3Composite.setLayout(column3LayoutComposite);
		
		techComposite = toolkit.createComposite(column3Composite, SWT.NONE);
        GridData techgd = new GridData(SWT.FILL, SWT.NONE, true, false);
		techgd.minimumWidth = 50;
		techgd.grabExcessHorizontalSpace = true;
        techComposite.setLayoutData(techgd);
        GridLayout layouttechPluginComposite = new GridLayout();
        layouttechPluginComposite.numColumns = 2;
        layouttechPluginComposite.marginTop = 1;
        techComposite.setLayout(layouttechPluginComposite);

        // Three heading/value label pairs fill techComposite's two columns row by row, all created
        // with empty text.
        filter1Heading = toolkit.createLabel(techComposite, "");
		GridData techGD = new GridData();
		techGD.minimumWidth = 100;
		techGD.widthHint = 100;
		filter1Heading.setLayoutData(techGD);
		filter1Heading.setFont(labelFont);
		filter1 = toolkit.createLabel(techComposite, "");
		GridData f1GD = new GridData();
		f1GD.minimumWidth = 100;
		f1GD.widthHint = 100;
		filter1.setLayoutData(f1GD);

		filter2Heading = toolkit.createLabel(techComposite, "");
		GridData tech2GD = new GridData();
		tech2GD.minimumWidth = 100;
		tech2GD.widthHint = 100;
		filter2Heading.setLayoutData(tech2GD);
		filter2Heading.setFont(labelFont);
		filter2 = toolkit.createLabel(techComposite, "");
		GridData f2GD = new GridData();
		f2GD.minimumWidth = 100;
		f2GD.widthHint = 100;
		filter2.setLayoutData(f2GD);

		filter3Heading = toolkit.createLabel(techComposite, "");
		GridData tech3GD = new GridData();
		tech3GD.minimumWidth = 100;
		tech3GD.widthHint = 100;
		filter3Heading.setLayoutData(tech3GD);
		filter3Heading.setFont(labelFont);
		filter3 = toolkit.createLabel(techComposite, "");
		GridData f3GD = new GridData();
		f3GD.minimumWidth = 100;
		f3GD.widthHint = 100;
		filter3.setLayoutData(f3GD);
		
        // Lets the form toolkit draw borders around the controls created under parent.
        toolkit.paintBordersFor(parent);
	}

	@Override
	protected void fillSeverityListBox() {
		// Each add appends and setItem writes the same text again, so the indices end up as ERROR
		// 0, WARNING 1, INFO 2, ALL 3.
		severity.add("ERROR");
		severity.setItem(0, "ERROR");
		severity.add("WARNING");
		severity.setItem(1, "WARNING");
		severity.add("INFO");
		severity.setItem(2, "INFO");
		severity.add("ALL");
		severity.setItem(3, "ALL");
	}

	@Override
	protected void expansionStateChanged(boolean expanded){
		// The title is rebuilt on every expand or collapse.
		refreshTitle(expanded);
	}

	protected void refreshTitle(boolean expanded){
		
		String filterValues = this.getFilterValueString();
		// For a title T and filter text X the result is "T   (X) "; a blank or null filter text
		// leaves just T.
		StringBuffer collapsedTitle = new StringBuffer(mTitle); 
		if (filterValues!=null && !filterValues.trim().equals("")) {
			collapsedTitle.append("   (");
			collapsedTitle.append(filterValues);
			collapsedTitle.append(") ");
		}
		this.getSection().setText(collapsedTitle.toString());
		this.getSection().layout();
	}
	
	/**
	 * Get the current filter values in a readable format.
	 * @return String
	 */
	@Override
	public String getFilterValueString(){
		// Reads the selected items, so both time combos need a selection once the values are set.
		StringBuffer collapsedTitle = new StringBuffer(super.getFilterValueString());
		
		// With the defaults this appends "; " and " Time: last 60 mins before now"; with "all"
		// selected it appends " Time: all before now" instead.
		if (timeFromFilterValue!=null && timeToFilterValue!=null) {
			collapsedTitle.append("; ");
			if (timeDuration.getItem(timeDuration.getSelectionIndex()).equals("all")) {				
				collapsedTitle.append(" Time: ");
			} else {
				collapsedTitle.append(" Time: last ");
			}
			collapsedTitle.append(timeDuration.getItem(timeDuration.getSelectionIndex()));
			collapsedTitle.append(" before ");
			collapsedTitle.append(timeFrom.getItem(timeFrom.getSelectionIndex()));
		}
		
		return collapsedTitle.toString();
	}
	
	@Override
	public void refresh(IStructuredTrace trace) {
		super.refresh(trace);
		// The title is rebuilt after the base refresh so it matches the refreshed state.
		refreshTitle(getSection().isExpanded());
	}

	@Override
	public void refreshLogViewer() {

	}
	
	/**
	 * Fill default timeFrom list with entries.
	 */
	protected void fillTimeFromDefaultList() {
				
		// A new list on each call; index 0 holds the marker "now", which the compute methods
		// replace with the current clock time.
		timeFromInternal = new ArrayList();
		timeFrom.setText("now");
		timeFrom.add("now");
		timeFromInternal.add("now");
	}

	/**
	 * Fill default timeDuration list with entries.
	 */
	protected void fillTimeDurationDefaultList() {
		
		// Each item goes in at an explicit index equal to its position in timeToInternal, keeping
		// combo index i aligned with entry i; durations are minutes times 60000, e.g. 30 mins
		// gives 1800000 and 0,5 days (12 hours) gives 43200000.
		timeToInternal = new ArrayList();
		timeDuration.setText("10 mins");
		timeDuration.add("10 mins", 0);
		timeToInternal.add(new Long(600000L));

		timeDuration.setText("30 mins");
		timeDuration.add("30 mins", 1);
		timeToInternal.add(new Long(1800000L));
		
		timeDuration.setText("60 mins");
		timeDuration.add("60 mins", 2);
		timeToInternal.add(new Long(3600000L));
		
		timeDuration.setText("0,5 days");
		timeDuration.add("0,5 days", 3);
		timeToInternal.add(new Long(43200000L));
		
		timeDuration.setText("1 day");
		timeDuration.add("1 day", 4);
		timeToInternal.add(new Long(86400000L));
		
		timeDuration.setText("7 days");
		timeDuration.add("7 days", 5);
		timeToInternal.add(new Long(604800000L));
		
		// -1 stands for no time limit
		timeDuration.setText("all");
		timeDuration.add("all", 6);
		timeToInternal.add(new Long(-1L));
	}
	
	@Override
	public void linkActivated(HyperlinkEvent e){
		// Base filters are applied first; the time selection is handled only for links whose
		// FilterName data is "Time".
		super.setFilters(e);
		if (e.widget.getData("FilterName")!=null && e.widget.getData("FilterName").equals("Time")) {
			// A time link carries the shown text as FilterValue and the timestamp as
			// FilterValueInternal.
			if (e.widget.getData("FilterValue")!=null && e.widget.getData("FilterValueInternal")!=null) {
				int pos = timeFrom.indexOf((String)e.widget.getData("FilterValue"));
				// A value not yet in the combo is appended to both the combo and timeFromInternal
				// at the same index so the two lists stay aligned.
				if (pos==-1) {
					// value not in list
					timeFromFilterValue = (String)e.widget.getData("FilterValueInternal");
					int index = timeFrom.getItemCount();
					timeFrom.add((String)e.widget.getData("FilterValue"), index);
					timeFromInternal.add((String)e.widget.getData("FilterValueInternal"));
					
					System.out.println("Filter: " + (String)e.widget.getData("FilterValueInternal"));
					
					timeFrom.select(index);
					timeFromFilterValue = computeTimeFromFilterValue();
					// The second value is recomputed as well because it is derived from the
					// selected from-timestamp.
					timeToFilterValue = computeTimeToFilterValue();
				} else {
					timeFrom.select(pos);
					timeFromFilterValue = computeTimeFromFilterValue();
					timeToFilterValue = computeTimeToFilterValue();
				}
			}
		}
		// Runs for every link, time-related or not.
		refreshLogViewer();
	}
	
	@Override
	public IStructuredViewFilter[] getFilters(String structuredViewID) {
				
		// The returned array starts with the base section's filters in their order.
		java.util.ArrayList result = new java.util.ArrayList();
		IStructuredViewFilter[] basicFilters = super.getFilters(structuredViewID);
		for (int i=0; i<basicFilters.length; i++) {
			result.add(basicFilters[i]);
		}

		IStructuredViewFilter[] filters = mTrace.getStructuredView("com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView").getMetaData().getDefinedFilters();
		for (int i=0; i<filters.length; i++) {
		}
		
		return (IStructuredViewFilter[]) result.toArray(new IStructuredViewFilter[result.size()]);
	}

	protected String computeTimeFromFilterValue() {
		
		if (mDateFormatInput == null) {
				mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");				
		}
		if (mDateFormatOutput == null) {
				mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		Date from;
		// Needs a valid timeFrom selection; an index of -1 makes get throw, and that call sits
		// outside the try blocks.
		String timestamp = (String)timeFromInternal.get(timeFrom.getSelectionIndex());
		
		// E.g. a clock time of 10:15:30.123 is formatted, cut at the last '.', and given ".999",
		// parsing back to 10:15:30.999.
		if (timestamp.equals("now")) {
			// current time with the milliseconds set to .999
			from = new Date(System.currentTimeMillis());
			timestamp = mDateFormatOutput.format(from);
			timestamp = timestamp.substring(0, timestamp.lastIndexOf("."));
			timestamp = timestamp + ".999";
			try {
				from = mDateFormatInput.parse(timestamp);
			} catch (Exception e) {
				from = new Date(System.currentTimeMillis());
			}
		} else {
			try {
				// knldiag time field is yyyy-MM-dd HH:mm:ss.SSS,
				// the milliseconds are replaced by .999
				timestamp = timestamp.substring(0, timestamp.lastIndexOf("."));
				timestamp = timestamp + ".999";

				from = mDateFormatInput.parse(timestamp);
			} catch (Exception e) {
				from = new Date(System.currentTimeMillis());
			}
		}
		// Appending "999" gives six fractional digits, e.g. 10:15:30.999 becomes
		// "...10:15:30.999999".
		return (mDateFormatOutput.format(from) + "999"); 
	}

	protected String computeTimeToFilterValue() {
		if (mDateFormatInput == null) {
				mDateFormatInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");				
		}
		if (mDateFormatOutput == null) {
				mDateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		}
		Date from;
		Date result;
		// Repeats the from-timestamp logic of computeTimeFromFilterValue, reading the clock again
		// for "now".
		String timestamp = (String)timeFromInternal.get(timeFrom.getSelectionIndex());
		if (timestamp.equals("now")) {
			// current time with the milliseconds set to .999
			from = new Date(System.currentTimeMillis());
			timestamp = mDateFormatOutput.format(from);
			timestamp = timestamp.substring(0, timestamp.lastIndexOf("."));
			timestamp = timestamp + ".999";
			try {
				from = mDateFormatInput.parse(timestamp);
			} catch (Exception e) {
				from = new Date(System.currentTimeMillis());
			}
		} else {
			try {
				// knldiag time field is yyyy-MM-dd HH:mm:ss.SSS,
				// the milliseconds are replaced by .999
				timestamp = timestamp.substring(0, timestamp.lastIndexOf("."));
				timestamp = timestamp + ".999";
				from = mDateFormatInput.parse(timestamp);
			} catch (Exception e) {
				from = new Date(System.currentTimeMillis());
			}
		}		
		
		// Picks the duration aligned with the selected timeDuration item.
		long duration = ((Long)timeToInternal.get(timeDuration.getSelectionIndex())).longValue();

		// E.g. 10:15:30.999 with 60 mins (3600000 ms) gives 09:15:30.999, returned as
		// "...09:15:30.999999"; for -1 ("all") Date(0) is the epoch start, formatted in the
		// format's default time zone.
		if (duration != -1L) {
			result = new Date(from.getTime() - duration);
		} else {
			result = new Date(0);
		}
		return (mDateFormatOutput.format(result) + "999");
	}
}
