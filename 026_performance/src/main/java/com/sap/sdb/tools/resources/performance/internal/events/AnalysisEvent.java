/*
 * Event object holding a type code and an ordered, growable list of filters. The internal event
 * manager either builds one per broadcast or keeps one per kind while collecting and appends
 * filters to it. getFilter exposes only the first filter, or null when the list is empty, while
 * getFilters returns a copy of the whole list.
 */
package com.sap.sdb.tools.resources.performance.internal.events;

import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.resources.performance.IAnalysisEvent;
import com.sap.sdb.tools.resources.performance.PaResLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.Vector;

public class AnalysisEvent extends EventObject implements IAnalysisEvent {

	private static final long serialVersionUID = -2660582665506026107L;
	/**
	 * Bit code from IAnalysisEvent, which setType can change after construction.
	 */
	private int type;

	// The set of filters that gave rise to the event
	private Vector<IFilter> filters = null;

	protected AnalysisEvent(Object source, int type) {
		super(source);
		PaResLog.getLogger().trace("Entering");

		this.type = type;
		filters = new Vector<IFilter>();
	}

	protected AnalysisEvent(Object source, int type, IFilter filter) {
		super(source);
		PaResLog.getLogger().trace("Entering");

		this.type = type;
		filters = new Vector<IFilter>();
		filters.add(filter);
	}

	protected AnalysisEvent(Object source, int type, IFilter[] filtersToAdd) {
		super(source);
		PaResLog.getLogger().trace("Entering");

		this.type = type;
		// The elements are copied into a new Vector, so later writes to the caller's array do not
		// change the event.
		filters = new Vector<IFilter>(Arrays.asList(filtersToAdd));
	}

	protected AnalysisEvent(Object source, int type, Collection<IFilter> _filters) {
		super(source);
		PaResLog.getLogger().trace("Entering");

		this.type = type;
		filters = new Vector<IFilter>(_filters);
	}

	public IFilter getFilter() {
		PaResLog.getLogger().trace("Entering");

		if (filters.size() > 0) {
			return filters.get(0);
		}
		return null;
	}

	public Collection getFilters() {
		PaResLog.getLogger().trace("Entering");

		// Returns a copy, so changes made by the caller never reach the event's own list.
		return new Vector<IFilter>(filters);
	}

	public int getType() {
		PaResLog.getLogger().trace("Entering");

		return type;
	}

	public void addFilter(IFilter filter) {
		PaResLog.getLogger().trace("Entering");

		filters.add(filter);
	}

	public void addFilters(IFilter[] filtersToAdd) {
		PaResLog.getLogger().trace("Entering");

		filters.addAll(Arrays.asList(filtersToAdd));
	}

	public void addFilters(Collection<IFilter> _filters) {
		PaResLog.getLogger().trace("Entering");

		filters.addAll(_filters);
	}

	public void setType(int type) {
		PaResLog.getLogger().trace("Entering");

		this.type = type;
	}

	public void clearFilters() {
		PaResLog.getLogger().trace("Entering");

		// The manager calls this right after delivering a collected event, so a listener that
		// keeps the event object later finds its list empty.
		filters.clear();
	}

	public String toString() {
		PaResLog.getLogger().trace("Entering");

		// For type FILTER_EVENT_ADD with two filters this gives "ResourceEvent: type=ADD
		// ,size=2,first=" followed by the first filter's name.
		String s = "ResourceEvent: type=" + getTypeString();
		if (filters != null) {
			s += ",size=" + filters.size();
			if (filters.size() > 0)
				s += ",first=" + filters.get(0).getFilterName();
		} else {
			s += ",filters=null";
		}
		return s;
	}

	private String getTypeString() {
		PaResLog.getLogger().trace("Entering");

		// REMOVE is tested before CHANGE, and CHANGE before ADD, so code 0x3 reports CHANGE. Codes
		// without any of these bits, such as ANALYSIS_EVENT_START, give "???".
		if ((type & IAnalysisEvent.FILTER_EVENT_REMOVE) == IAnalysisEvent.FILTER_EVENT_REMOVE)
			return "REMOVE  ";
		if ((type & IAnalysisEvent.FILTER_EVENT_CHANGE) == IAnalysisEvent.FILTER_EVENT_CHANGE)
			return "CHANGE  ";
		if ((type & IAnalysisEvent.FILTER_EVENT_ADD) == IAnalysisEvent.FILTER_EVENT_ADD)
			return "ADD     ";
		return "???     ";
	}

}
