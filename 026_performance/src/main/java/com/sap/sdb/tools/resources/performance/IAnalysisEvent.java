package com.sap.sdb.tools.resources.performance;

import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;

/**
 * Event types are single bits, so a listener mask can OR several together, and a listener hears an
 * event when type and mask share any bit. RESOURCE_EVENT_MASK_ALL is -1 as an int, with all 32
 * bits set, so it matches every type but 0.
 */
public interface IAnalysisEvent {
	
 	/**
	 * A event associated with the addition of some filter or an added filter.
	 */
	public static final int FILTER_EVENT_ADD = 0x1;
	
	/**
	 * A resource event associated with the modification of some filter.
	 */
	public static final int FILTER_EVENT_CHANGE = 0x2;

	/**
	 * A resource event associated with the removal of some filter.
	 */
	public static final int FILTER_EVENT_REMOVE = 0x4;
	
	/**
	 * A resource event associated with the refresh of some filter.
	 */
	public static final int FILTER_EVENT_REFRESH = 0x8;

	/**
	 * A resource event associated with the start of some analysis.
	 */
	public static final int ANALYSIS_EVENT_START = 0x10;

	/**
	 * A resource event associated with the stop of some analysis.
	 */
	public static final int ANALYSIS_EVENT_STOP = 0x20;
	
	/**
	 * A resource event associated with the refresh of some analysis.
	 */
	public static final int ANALYSIS_EVENT_REFRESH = 0x40;
	
	/**
	 * While events are being collected, only FILTER_EVENT_ADD, CHANGE and REMOVE are kept; these
	 * and all other types are dropped.
	 */
	public static final int BOTTLENECK_EVENT_DETAIL = 0x100;
	public static final int BOTTLENECK_STATEMENT_DETAIL = 0x200;
	public static final int BOTTLENECK_STATEMENT_DETAIL_REFRESH = 0x400;
	public static final int BOTTLENECK_STATEMENT_PARAM_SELECTED = 0x800;

	/**
	 * A resource event mask denoting all resource event types.
	 */
	public static final int RESOURCE_EVENT_MASK_ALL = 0xFFFFFFFF;

	/**
	 * Returns the filter that has changed for this event.
	 *  
	 * @return filter that has changed
	 */
	public IFilter getFilter();

	/**
	 * Returns the source of the associated event.
	 * 
	 * @return source of the resource event.
	 */
	public Object getSource();
	
	/**
	 * Returns the type of the event.
	 *  
	 * @return type of the event
	 */
	public int getType();
	
}
