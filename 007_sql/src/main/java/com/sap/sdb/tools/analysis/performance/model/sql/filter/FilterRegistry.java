package com.sap.sdb.tools.analysis.performance.model.sql.filter;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDuplicateFilterIdException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDuplicateFilterNameException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.internal.FilterFactory;

import java.util.Hashtable;

/**
 * Registry for predefined filters and filters created by the user.
 * */
public class FilterRegistry {
	/**
	 * All state is static but is only assigned in the private constructor, so it exists once
	 * getInstance() has been called.
	 */
	private static FilterRegistry mInstance;
	private static FilterFactory mFilterFactory;
	/**
	 * Hashtable rejects null keys and values, so add() with a null id, name or filter throws
	 * NullPointerException.
	 */
	private static Hashtable<String, IFilter> mFilterRegistryById;
	/**
	 * Maps filter name to filter id; getFilterByName() resolves a name through this map and then
	 * looks up the id.
	 */
	private static Hashtable<String, String> mFilterRegistryNames;
	private static String INTERNAL_ERROR_INVALID_PARAMETER			= "Internal error occured: Invalid parameter:";

	private FilterRegistry() {
		PaMdlSqlLog.getLogger().trace();
		FilterRegistry.mFilterRegistryById	= new Hashtable<String, IFilter>();
		FilterRegistry.mFilterRegistryNames	= new Hashtable<String, String>();
		// The factory receives this registry, so loadPredefinedFilters() fills the same maps that
		// add() uses.
		FilterRegistry.mFilterFactory = FilterFactory.getInstance(this);
	}

	/**
	 * Singleton implementation
	 * @return instance of FilterRegistry
	 * */
	public static FilterRegistry getInstance() {
		// Lazily creates the single instance on the first call; later calls return the same
		// object.
		PaMdlSqlLog.getLogger().trace();
		if (FilterRegistry.mInstance == null) {
			FilterRegistry.mInstance = new FilterRegistry();
		}
		return FilterRegistry.mInstance;
	}

	/**
	 * Clears the filter registry.<br>
	 * */
	public void clearRegistry() {
		PaMdlSqlLog.getLogger().trace();
		// The maps are normally set by the constructor, but clearing tolerates a null map.
		if (FilterRegistry.mFilterRegistryById != null) {
			FilterRegistry.mFilterRegistryById.clear();
		}
		if (FilterRegistry.mFilterRegistryNames != null) {
			FilterRegistry.mFilterRegistryNames.clear();
		}
	}

	/**
	 * Loads the predefined filter definitions and adds them to the registry using the FilterFactory.<br>
	 * @throws PaMdlSqlInternalException 
	 * @throws PaMdlSqlDuplicateFilterIdException 
	 * @throws PaMdlSqlDuplicateFilterNameException 
	 * */
	public void loadPredefinedFilters() throws PaMdlSqlInternalException, PaMdlSqlDuplicateFilterIdException, PaMdlSqlDuplicateFilterNameException {
		PaMdlSqlLog.getLogger().trace();
		// Duplicate ids or names among the predefined filters surface as the exceptions declared
		// here.
		mFilterFactory.loadPredefinedFilters();
	}

	/**
	 * Adds a filter to the registry.<br>
	 * @param id unique filter id
	 * @param name filter name
	 * @param filterToAdd the filter
	 * */
	public void add(String id, String name, IFilter filterToAdd) throws PaMdlSqlDuplicateFilterNameException, PaMdlSqlDuplicateFilterIdException {
		// The name is checked first. A known name with a different id throws DuplicateFilterName.
		// A new name whose id is taken throws DuplicateFilterId. A known name with the same id
		// changes nothing, and the filter already registered is kept.
		PaMdlSqlLog.getLogger().trace();
		String filterId	= FilterRegistry.mFilterRegistryNames.get(name);
		if (filterId == null) {
			filterId	= FilterRegistry.mFilterRegistryById.get(id) == null ? null : id;
			if (filterId == null) {
				FilterRegistry.mFilterRegistryById.put(id, filterToAdd);
				FilterRegistry.mFilterRegistryNames.put(name, id);
			} else {
				String msg = "Could not add filer with id '" + id + "' and name '" + name + "'. Id is in use by filter with id '" +  filterId + "' with name '" + FilterRegistry.mFilterRegistryById.get(id).getFilterName() + "'."; 
				PaMdlSqlLog.getLogger().trace(msg);
				throw new PaMdlSqlDuplicateFilterIdException(msg);
			}
		} else if (!id.equals(filterId)) {
			String msg = "Could not add filer with id '" + id + "' and name '" + name + "'. Name is in use by filter with id '" +  filterId + "'."; 
			PaMdlSqlLog.getLogger().trace(msg);
			throw new PaMdlSqlDuplicateFilterNameException(msg);
		}
	}
	
	/**
	 * Removes the filter from the registry.<br>
	 * @param id the unique filter id
	 * @throws PaMdlSqlInternalException 
	 * */
	public void remove(String id) throws PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		if (id == null || id.trim().equals("")) {
			PaMdlSqlLog.getLogger().trace(FilterRegistry.INTERNAL_ERROR_INVALID_PARAMETER + " 'id'");
			throw new PaMdlSqlInternalException(FilterRegistry.INTERNAL_ERROR_INVALID_PARAMETER + " 'id'");
		}
		// Removing through the key set removes the id entry with its filter.
		FilterRegistry.mFilterRegistryById.keySet().remove(id);			
		FilterRegistry.mFilterRegistryNames.values().remove(id);
	}
	
	/**
	 * Return a filter from the registry by filter id.<br>
	 * @param id unique id of the filter
	 * @return the filter
	 * @throws PaMdlSqlInternalException 
	 */
	public IFilter getFilterByID(String id) throws PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		if (id == null || id.trim().equals("")) {
			PaMdlSqlLog.getLogger().trace(FilterRegistry.INTERNAL_ERROR_INVALID_PARAMETER + " 'id'");
			throw new PaMdlSqlInternalException(FilterRegistry.INTERNAL_ERROR_INVALID_PARAMETER + " 'id'");
		}
		// Returns null when no filter is registered under the id.
		return FilterRegistry.mFilterRegistryById.get(id);
	}

	/**
	 * Return a filter from the registry by filter name.<br>
	 * @param name name of the filter
	 * @return the filter
	 * @throws PaMdlSqlInternalException 
	 */
	public IFilter getFilterByName(String name) throws PaMdlSqlInternalException {
		PaMdlSqlLog.getLogger().trace();
		// Blank or null names are rejected before the lookup; an unknown name returns null.
		if (name == null || name.trim().equals("")) {
			PaMdlSqlLog.getLogger().trace(FilterRegistry.INTERNAL_ERROR_INVALID_PARAMETER + " 'name'");
			throw new PaMdlSqlInternalException(FilterRegistry.INTERNAL_ERROR_INVALID_PARAMETER + " 'name'");
		}
		if (FilterRegistry.mFilterRegistryNames.get(name) != null) {
			return FilterRegistry.mFilterRegistryById.get(FilterRegistry.mFilterRegistryNames.get(name));
		} else {
			return null;
		}
	}

	/**
	 * Returns all filter stored in the registry.<br>
	 * @return an array of type IFilter with all filter
	 */
	public IFilter[] getAllFilters() {
		PaMdlSqlLog.getLogger().trace();
		// The array order follows Hashtable iteration and is not sorted; an empty registry gives
		// an empty array.
		return FilterRegistry.mFilterRegistryById.values().toArray(new IFilter[FilterRegistry.mFilterRegistryById.values().size()]);
	}
	
	/**
	 * @return the number of filter in the registry
	 */
	public int getFilterRegistrySize() {
		PaMdlSqlLog.getLogger().trace();
		return FilterRegistry.mFilterRegistryById.size();
	}
}
