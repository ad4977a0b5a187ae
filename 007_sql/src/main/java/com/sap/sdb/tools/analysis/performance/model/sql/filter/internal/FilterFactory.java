/*
 * Loads predefined filter definitions from an XML file into a FilterRegistry, behind a singleton
 * that is created lazily. loadPredefinedFilters clears the registry, then getPredefinedFilters
 * finds and parses the file. checkFileVersion tests the root's version attribute,
 * readPredefinedFilters walks each 'filter' element, and parseFilter validates one definition
 * before passing it to one of the two createBaseFilter overloads, which build the filter object
 * and register it. The registry lives in a static field set by the constructor, so every method
 * works on the registry given to the first getInstance call. Bad content is traced and raised as
 * PaMdlSqlInternalException, and filters added before a failure stay registered.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.filter.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.Activator;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDuplicateFilterIdException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDuplicateFilterNameException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.FilterRegistry;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IBaseFilter;
import com.sap.sdb.tools.core.logging.SdbLoggingException;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>
 * The Class <code>FilterFactory</code> is responsible for creation of filter
 * instances of predefined filters.
 * 
 */
public class FilterFactory
	{
	/**
	 * Must equal the root element's 'version' attribute exactly, as a string: "1.0" is accepted,
	 * while "1.00" or "1" is rejected by checkFileVersion.
	 */
	private static String PREDEFINED_FILTERS_VERSION = "1.0";
	/**
	 * Prefix of every load error message; the REASON_ texts and a detail such as the filter ID are
	 * appended directly after it.
	 */
	private static String INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS = "Could not load predefined filters. Internal error occured: ";
	private static String REASON_INVALID_FILE_FORMAT = "Invalid format of definition file.";
	private static String REASON_WRONG_FILE_VERSION = "Wrong version of definition file.";
	private static String REASON_NO_FILTERS_FOUND = "Found no filters in definition file.";
	/**
	 * The single instance handed out by getInstance; it stays null until the first call.
	 */
	private static FilterFactory mInstance;
	/**
	 * Static, so it is written by the constructor and read by every instance method; it is the
	 * registry that load clears and that createBaseFilter fills.
	 */
	private static FilterRegistry mFilterRegistry;


	/**
	 * Private, so instances come only from getInstance; the registry goes into the static field
	 * rather than into per-instance state.
	 */
	private FilterFactory(FilterRegistry registry)
		{
		PaMdlSqlLog.getLogger().trace();
		mFilterRegistry = registry;
		}


	/**
	 * Load predefined filters into the registry.
	 * 
	 * @throws PaMdlSqlInternalException
	 *             , if something goes wrong while loading the predefined filters.
	 * @throws PaMdlSqlDuplicateFilterIdException
	 * @throws PaMdlSqlDuplicateFilterNameException
	 */
	public void loadPredefinedFilters() throws PaMdlSqlInternalException,
			PaMdlSqlDuplicateFilterIdException, PaMdlSqlDuplicateFilterNameException
		{
		PaMdlSqlLog.getLogger().trace();
		// The registry is cleared before reading. A failed load therefore leaves only the filters
		// parsed before the failure, and a root without a version attribute leaves the registry
		// empty.
		mFilterRegistry.clearRegistry();
		getPredefinedFilters();
		}


	/**
	 * Reload predefined filters.
	 * 
	 * @throws PaMdlSqlInternalException
	 *             , if something goes wrong while reloading the predefined filters.
	 * @throws PaMdlSqlDuplicateFilterIdException
	 * @throws PaMdlSqlDuplicateFilterNameException
	 */
	public void reloadPredefinedFilters() throws PaMdlSqlInternalException,
			PaMdlSqlDuplicateFilterIdException, PaMdlSqlDuplicateFilterNameException
		{
		PaMdlSqlLog.getLogger().trace();
		// Delegates entirely, so a reload is the same clear-then-read sequence as the first load.
		loadPredefinedFilters();
		}


	public static FilterFactory getInstance(FilterRegistry registry)
		{
		PaMdlSqlLog.getLogger().trace();
		// Only the first call constructs the instance. Later calls return that instance and ignore
		// their registry argument, so the first registry passed in stays in use.
		if (mInstance == null)
			{
			mInstance = new FilterFactory(registry);
			}
		return mInstance;
		}


	/**
	 * Create a ResourceMonitorFilter or a CommandMonitorFilter for a
	 * filter with a simple datasource. Add the new filter to the registry.
	 * 
	 * @param filterID
	 * @param filterType
	 * @param filterName
	 * @param filterDataType
	 * @param description
	 * @param suggestion
	 * @param defaultValue
	 * @param defaultValueTo
	 * @param operator
	 * @param label
	 * @param labelTo
	 * @param measurement
	 * @param monitorTableColumn
	 * @throws PaMdlSqlInternalException
	 * @throws PaMdlSqlDuplicateFilterNameException
	 * @throws PaMdlSqlDuplicateFilterIdException
	 */
	private void createBaseFilter(String filterID, String filterType, String filterName,
			String filterDataType, String description, String suggestion,
			String defaultValue, String defaultValueTo, int operator, String label,
			String labelTo, String measurement, String monitorTableColumn)
			throws PaMdlSqlInternalException, PaMdlSqlDuplicateFilterNameException,
			PaMdlSqlDuplicateFilterIdException
		{
		PaMdlSqlLog.getLogger().trace();
		// Stays null unless the type selects one of the two filter classes; null sends control to
		// the error branch below.
		IBaseFilter baseFilter = null;
		// Type "1" builds a ResourceMonitorFilter and "2" a CommandMonitorFilter. parseFilter
		// calls this method only with these two types, because "3" and "4" are only warned about
		// there.
		if (filterType.equals("1"))
			{
			baseFilter = new ResourceMonitorFilter(filterID, filterName, filterDataType,
					description, suggestion, defaultValue, defaultValueTo, operator,
					label, labelTo, measurement, monitorTableColumn);
			}
		else if (filterType.equals("2"))
			{
			baseFilter = new CommandMonitorFilter(filterID, filterName, filterDataType,
					description, suggestion, defaultValue, defaultValueTo, operator,
					label, labelTo, measurement, monitorTableColumn);
			}
		if (baseFilter != null)
			{
			// An ID already in the registry is skipped without error, so when a file defines the
			// same ID twice the first definition is kept. The duplicate exceptions in the throws
			// clause are passed on from the calls made here.
			if (mFilterRegistry.getFilterByID(filterID) == null)
				{
				mFilterRegistry.add(filterID, filterName, baseFilter);
				}
			}
		else
			{
			// The failure is traced and then thrown with the same text, which names the filter as
			// [id:name].
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ " Creation of Filter failed [" + filterID + ":"
							+ filterName + "].");
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ " Creation of Filter failed [" + filterID + ":"
							+ filterName + "].");
			}
		}


	/**
	 * Create a ResourceMonitorFilter or a CommandMonitorFilter for a
	 * filter with a calculated datasource. Add the new filter to the registry.
	 * 
	 * @param filterID
	 * @param filterType
	 * @param filterName
	 * @param filterDataType
	 * @param description
	 * @param suggestion
	 * @param defaultValue
	 * @param defaultValueTo
	 * @param operator
	 * @param label
	 * @param labelTo
	 * @param measurement
	 * @param formula
	 * @param monitorTableColumns
	 * @throws PaMdlSqlInternalException
	 * @throws PaMdlSqlDuplicateFilterNameException
	 * @throws PaMdlSqlDuplicateFilterIdException
	 */
	private void createBaseFilter(String filterID, String filterType, String filterName,
			String filterDataType, String description, String suggestion,
			String defaultValue, String defaultValueTo, int operator, String label,
			String labelTo, String measurement, String formula, Hashtable monitorTableColumns)
			throws PaMdlSqlInternalException, PaMdlSqlDuplicateFilterNameException,
			PaMdlSqlDuplicateFilterIdException
		{
		PaMdlSqlLog.getLogger().trace();
		IBaseFilter baseFilter = null;
		// Same dispatch as the simple overload, but the filter gets the formula and the table
		// columns keyed by their positive 'no' attribute instead of one column.
		if (filterType.equals("1"))
			{
			baseFilter = new ResourceMonitorFilter(filterID, filterName, filterDataType,
					description, suggestion, defaultValue, defaultValueTo, operator,
					label, labelTo, measurement, formula, monitorTableColumns);
			}
		else if (filterType.equals("2"))
			{
			baseFilter = new CommandMonitorFilter(filterID, filterName, filterDataType,
					description, suggestion, defaultValue, defaultValueTo, operator,
					label, labelTo, measurement, formula, monitorTableColumns);
			}
		if (baseFilter != null)
			{
			// As in the simple overload, a filter whose ID is already registered is skipped, so
			// the first definition wins.
			if (mFilterRegistry.getFilterByID(filterID) == null)
				{
				mFilterRegistry.add(filterID, filterName, baseFilter);
				}
			}
		else
			{
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ " Creation of Filter failed [" + filterID + ":"
							+ filterName + "].");
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ " Creation of Filter failed [" + filterID + ":"
							+ filterName + "].");
			}
		}


	/**
	 * Read definition file for predefined filters, parse the file and finally create
	 * the predefined filters.
	 */
	private void getPredefinedFilters() throws PaMdlSqlInternalException,
			PaMdlSqlDuplicateFilterIdException, PaMdlSqlDuplicateFilterNameException
		{
		PaMdlSqlLog.getLogger().trace();

		try
			{
			File defFile;
			// When Activator.getDefault() returns an instance, its configured path is used;
			// otherwise the fixed PREDEFINED_FILTERS_LOCATION constant is used.
			if (Activator.getDefault() != null)
				{
				defFile = new File(Activator.getDefault().getPredefinedFiltersPath());
				}
			else
				{
				defFile = new File(Activator.PREDEFINED_FILTERS_LOCATION);
				}
			// Existence is only traced here. A missing file shows up as the IOException from parse
			// below, which is wrapped in the internal exception.
			PaMdlSqlLog.getLogger().trace(
					"Predefined Filters file exists=" + defFile.exists());

			if (defFile != null)
				{
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities of the definition file
				docBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
				// A new factory and builder are created on each load, so no parser state carries
				// over between reloads.
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document predefFiltersXml = docBuilder.parse(defFile);
				// The document's first child is treated as the 'filters' root. When
				// checkFileVersion returns false because no version attribute exists, no filters
				// are read and no error is raised.
				Node filters = predefFiltersXml.getFirstChild();
				if (checkFileVersion(filters))
					{
					readPredefinedFilters(filters);
					}
				}
			}
		catch (ParserConfigurationException e)
			{
			// Each checked failure is traced with its message and rethrown as
			// PaMdlSqlInternalException with the original exception as cause. The four handlers
			// differ only in the type they catch.
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS + " "
							+ e.getMessage(), e);
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS + " "
							+ e.getMessage(), e);
			}
		catch (IOException e)
			{
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS + " "
							+ e.getMessage(), e);
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS + " "
							+ e.getMessage(), e);
			}
		catch (SAXException e)
			{
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS + " "
							+ e.getMessage(), e);
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS + " "
							+ e.getMessage(), e);
			}
		catch (SdbLoggingException e)
			{
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS + " "
							+ e.getMessage(), e);
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS + " "
							+ e.getMessage(), e);
			}
		}


	/**
	 * Checks the predefined filters definition file version.
	 * 
	 * @param filters
	 * @return true, if a valid predefined filter definition file is found.
	 * @throws PaMdlSqlInternalException
	 */
	private boolean checkFileVersion(Node filters) throws PaMdlSqlInternalException
		{
		PaMdlSqlLog.getLogger().trace();
		// A null root means the document had no first child, which is reported as an invalid
		// format.
		if (filters != null)
			{
			if (filters.getAttributes() != null)
				{
				// Three outcomes: a missing version attribute returns false so the caller skips
				// the file, a matching value such as "1.0" returns true, and any other value such
				// as "2.0" throws with both the expected and the found version.
				if (filters.getAttributes().getNamedItem("version") != null)
					{
					if (filters.getAttributes().getNamedItem("version").getNodeValue()
							.equals(PREDEFINED_FILTERS_VERSION))
						{
						return true;
						}
					else
						{
						PaMdlSqlLog.getLogger().trace(
								INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
										+ REASON_WRONG_FILE_VERSION
										+ " Expected version '"
										+ PREDEFINED_FILTERS_VERSION
										+ "'. Found version '"
										+ filters.getAttributes()
												.getNamedItem("version")
												.getNodeValue() + "'.");
						throw new PaMdlSqlInternalException(
								INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
										+ REASON_WRONG_FILE_VERSION
										+ " Expected version '"
										+ PREDEFINED_FILTERS_VERSION
										+ "'. Found version '"
										+ filters.getAttributes()
												.getNamedItem("version")
												.getNodeValue() + "'.");
						}
					}
				else
					{
					return false;
					}
				}
			else
				{
				// Non-element nodes have no attribute map, so a root that is not an element ends
				// here.
				PaMdlSqlLog.getLogger().trace(
						INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
								+ REASON_INVALID_FILE_FORMAT
								+ " No attributes for node 'filters' found.");
				throw new PaMdlSqlInternalException(
						INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
								+ REASON_INVALID_FILE_FORMAT
								+ " No attributes for node 'filters' found.");
				}
			}
		else
			{
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ REASON_INVALID_FILE_FORMAT
							+ " Expected node was 'filters' but found nothing.");
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ REASON_INVALID_FILE_FORMAT
							+ " Expected node was 'filters' but found nothing.");
			}
		}


	/**
	 * Read the predefined filters from the definition file.
	 * 
	 * @param filters
	 * @throws PaMdlSqlInternalException
	 * @throws PaMdlSqlDuplicateFilterIdException
	 * @throws PaMdlSqlDuplicateFilterNameException
	 */
	private void readPredefinedFilters(Node filters) throws PaMdlSqlInternalException,
			PaMdlSqlDuplicateFilterIdException, PaMdlSqlDuplicateFilterNameException
		{
		PaMdlSqlLog.getLogger().trace();
		if (filters != null)
			{
			if (filters.getChildNodes() != null)
				{
				// The root's direct children include whitespace text and comment nodes as well as
				// elements; only nodes named 'filter' are handled.
				NodeList filterList = filters.getChildNodes();
				boolean found = false;
				for (int i = 0; i < filterList.getLength(); i++)
					{
					// Filters are parsed and registered one at a time in document order, so an
					// error in a later filter leaves the earlier ones in the registry.
					if (filterList.item(i).getNodeName().equals("filter"))
						{
						found = true;
						parseFilter(filterList.item(i));
						}
					}
				// At least one 'filter' element is required; a root with only other children or
				// with no children fails here.
				if (!found)
					{
					PaMdlSqlLog.getLogger().trace(
							INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
									+ REASON_NO_FILTERS_FOUND);
					throw new PaMdlSqlInternalException(
							INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
									+ REASON_NO_FILTERS_FOUND);
					}
				}
			else
				{
				PaMdlSqlLog.getLogger().trace(
						INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
								+ REASON_NO_FILTERS_FOUND);
				throw new PaMdlSqlInternalException(
						INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
								+ REASON_NO_FILTERS_FOUND);
				}
			}
		else
			{
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ REASON_INVALID_FILE_FORMAT
							+ " Expected node was 'filters' but found nothing.");
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ REASON_INVALID_FILE_FORMAT
							+ " Expected node was 'filters' but found nothing.");
			}
		}


	/**
	 * Parse information of one filter definition and create the
	 * filter in registry.
	 * 
	 * @param filter
	 * @throws PaMdlSqlInternalException
	 * @throws PaMdlSqlDuplicateFilterIdException
	 * @throws PaMdlSqlDuplicateFilterNameException
	 */
	private void parseFilter(Node filter) throws PaMdlSqlInternalException,
			PaMdlSqlDuplicateFilterIdException, PaMdlSqlDuplicateFilterNameException
		{
		// Required values start as null and optional ones as empty strings, so the final
		// validation can tell which required parts are missing; operator -1 means no operator
		// element was given.
		String filterID = null;
		String filterType = null;
		String filterName = null;
		String filterDataType = null;
		String description = null;
		String suggestion = "";
		String defaultValue = "";
		String defaultValueTo = "";
		int operator = -1;
		String label = null;
		String labelTo = "";
		// Set only inside the datasource branch, where it is trimmed. The final checks compare it
		// to "simple" to choose between the column check and the calculated overload.
		String datasourceType = null;
		String measurement = null;
		String monitorTableColumn = null;
		String formula = null;
		// Becomes true when the formula contains a numbered placeholder; only then are 'table'
		// entries required for a calculated datasource.
		boolean formulaParameters = false;
		// Created only for a calculated datasource; it maps each table's 'no' to its column and is
		// passed to the calculated createBaseFilter overload.
		Hashtable<Integer, String> monitorTableColumns = null;
		// Records that a 'datasource' element was seen. Without it the final check reports a
		// missing datasource section and does not list individual attributes.
		boolean datasource = false;

		PaMdlSqlLog.getLogger().trace();
		if (filter != null)
			{
			NamedNodeMap attributes = filter.getAttributes();
			if (attributes != null)
				{
				// The id attribute must exist; a blank value gets past this point and is rejected
				// only after all children have been read.
				if (attributes.getNamedItem("id") != null)
					{
					filterID = attributes.getNamedItem("id").getNodeValue();
					if (attributes.getNamedItem("type") != null)
						{
						filterType = attributes.getNamedItem("type").getNodeValue();
						// Only the strings "1" to "4" are valid types. A blank value such as " "
						// falls back to "1", and any other value such as "5" throws.
						if (!(filterType.equals("1"))
								&& !(filterType.equals("2"))
								&& !(filterType.equals("3"))
								&& !(filterType.equals("4")))
							{
							if (!filterType.trim().equals(""))
								{
								PaMdlSqlLog.getLogger().trace(
										INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
												+ REASON_INVALID_FILE_FORMAT
												+ " Invalid value for attribute 'type' of node 'filter' found. ["
												+ filterID + "]");
								throw new PaMdlSqlInternalException(
										INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
												+ REASON_INVALID_FILE_FORMAT
												+ " Invalid value for attribute 'type' of node 'filter' found. ["
												+ filterID + "]");
								}
							// Reached only for a blank type, because every other invalid value has
							// already thrown.
							filterType = "1";
							}
						}
					else
						{
						// A filter with no type attribute is treated as type "1".
						filterType = "1";
						}
					// Each child is matched by node name. Text, comment and unknown nodes match no
					// branch and are ignored. A repeated element overwrites the values taken from
					// an earlier one.
					NodeList children = filter.getChildNodes();
					if (children != null)
						{
						for (int i = 0; i < children.getLength(); i++)
							{
							Node child = children.item(i);
							// The name needs both 'value' and 'datatype', and the datatype must be
							// exactly "INT" or "DOUBLE" with case respected, so "int" throws.
							if (child.getNodeName().equals("name"))
								{
								if (child.getAttributes() != null)
									{
									if (child.getAttributes().getNamedItem("value") != null)
										{
										filterName = child.getAttributes().getNamedItem(
												"value").getNodeValue();
										if (child.getAttributes().getNamedItem(
												"datatype") != null)
											{
											filterDataType = child.getAttributes()
													.getNamedItem("datatype")
													.getNodeValue();
											if (!(filterDataType.equals("INT")
													|| filterDataType.equals("DOUBLE")))
												{
												PaMdlSqlLog.getLogger().trace(
														INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																+ REASON_INVALID_FILE_FORMAT
																+ " Wrong value for attribute 'datatype' for node 'name' found. Must be 'INT' or 'DOUBLE'. ["
																+ filterID + "]");
												throw new PaMdlSqlInternalException(
														INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																+ REASON_INVALID_FILE_FORMAT
																+ " Wrong value for attribute 'datatype' for node 'name' found. Must be 'INT' or 'DOUBLE'. ["
																+ filterID + "]");
												}
											}
										else
											{
											PaMdlSqlLog.getLogger().trace(
													INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
															+ REASON_INVALID_FILE_FORMAT
															+ " No attribute 'datatype' for node 'name' found. ["
															+ filterID + "]");
											throw new PaMdlSqlInternalException(
													INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
															+ REASON_INVALID_FILE_FORMAT
															+ " No attribute 'datatype' for node 'name' found. ["
															+ filterID + "]");
											}
										}
									else
										{
										PaMdlSqlLog.getLogger().trace(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'name' found. ["
														+ filterID + "]");
										throw new PaMdlSqlInternalException(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'name' found. ["
														+ filterID + "]");
										}
									}
								else
									{
									PaMdlSqlLog.getLogger().trace(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'name' found. ["
													+ filterID + "]");
									throw new PaMdlSqlInternalException(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'name' found. ["
													+ filterID + "]");
									}
								}
							else if (child.getNodeName().equals("description"))
								{
								// Only a description with exactly three child nodes is taken, and
								// the middle node's value is used, for example whitespace, a CDATA
								// section, whitespace. Plain text alone is a single text node, so
								// description stays null and the final validation reports it
								// missing.
								NodeList descChildren = child.getChildNodes();
								if (descChildren.getLength() == 3)
									{
									description = descChildren.item(1).getNodeValue();
									}
								}
							else if (child.getNodeName().equals("suggestion"))
								{
								// Same three-node rule as description, but suggestion is optional:
								// when it is not taken, the empty-string default stays.
								NodeList suggChildren = child.getChildNodes();
								if (suggChildren.getLength() == 3)
									{
									suggestion = suggChildren.item(1).getNodeValue();
									}
								}
							else if (child.getNodeName().equals("label"))
								{
								// 'value' is required. 'valueTo' is optional here, but the final
								// validation requires it to be non-blank when the operator is 3.
								if (child.getAttributes() != null)
									{
									if (child.getAttributes().getNamedItem("value") != null)
										{
										label = child.getAttributes().getNamedItem(
												"value").getNodeValue();
										if (child.getAttributes().getNamedItem("valueTo") != null)
											{
											labelTo = child.getAttributes().getNamedItem(
													"valueTo").getNodeValue();
											}
										}
									else
										{
										PaMdlSqlLog.getLogger().trace(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'label' found. ["
														+ filterID + "]");
										throw new PaMdlSqlInternalException(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'label' found. ["
														+ filterID + "]");
										}
									}
								else
									{
									PaMdlSqlLog.getLogger().trace(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'label' found. ["
													+ filterID + "]");
									throw new PaMdlSqlInternalException(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'label' found. ["
													+ filterID + "]");
									}
								}
							else if (child.getNodeName().equals("default"))
								{
								// Both default values are optional as a whole, yet a 'default'
								// element that is present must carry 'value'; 'valueTo' may be
								// omitted.
								if (child.getAttributes() != null)
									{
									if (child.getAttributes().getNamedItem("value") != null)
										{
										defaultValue = child.getAttributes().getNamedItem(
												"value").getNodeValue();
										if (child.getAttributes().getNamedItem("valueTo") != null)
											{
											defaultValueTo = child.getAttributes()
													.getNamedItem("valueTo")
													.getNodeValue();
											}
										}
									else
										{
										PaMdlSqlLog.getLogger().trace(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'default' found. ["
														+ filterID + "]");
										throw new PaMdlSqlInternalException(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'default' found. ["
														+ filterID + "]");
										}
									}
								else
									{
									PaMdlSqlLog.getLogger().trace(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'default' found. ["
													+ filterID + "]");
									throw new PaMdlSqlInternalException(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'default' found. ["
													+ filterID + "]");
									}
								}
							else if (child.getNodeName().equals("measurement"))
								{
								// 'value' is required when the element is present, and the final
								// validation also requires a non-blank measurement.
								if (child.getAttributes() != null)
									{
									if (child.getAttributes().getNamedItem("value") != null)
										{
										measurement = child.getAttributes().getNamedItem(
												"value").getNodeValue();
										}
									else
										{
										PaMdlSqlLog.getLogger().trace(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'measurement' found. ["
														+ filterID + "]");
										throw new PaMdlSqlInternalException(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'measurement' found. ["
														+ filterID + "]");
										}
									}
								else
									{
									PaMdlSqlLog.getLogger().trace(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'label' found. ["
													+ filterID + "]");
									throw new PaMdlSqlInternalException(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'label' found. ["
													+ filterID + "]");
									}
								}
							else if (child.getNodeName().equals("datasource"))
								{
								// Set before the attribute checks, but every failing path below
								// throws, so the flag only counts when the datasource branch
								// completes.
								datasource = true;
								if (child.getAttributes() != null)
									{
									if (child.getAttributes().getNamedItem("type") != null)
										{
										datasourceType = child.getAttributes()
												.getNamedItem("type").getNodeValue().trim();
										// The type is trimmed when read, so " simple " counts as
										// simple. Only "simple", "calculated" and blank are
										// recognised; anything else throws.
										if (datasourceType.trim().equals("simple"))
											{
											NodeList tableNode = child.getChildNodes();
											if (tableNode != null)
												{
												if (tableNode.getLength() > 0)
													{
													boolean tableFound = false;
													// Every 'table' child must have a 'column'
													// attribute. With several tables the last column
													// read is kept, because each one overwrites
													// monitorTableColumn.
													for (int k = 0; k < tableNode
															.getLength(); k++)
														{
														if (tableNode.item(k).getNodeName()
																.equals("table"))
															{
															tableFound = true;
															if (tableNode.item(k)
																	.getAttributes()
																	.getNamedItem("column") != null)
																{
																monitorTableColumn = tableNode
																		.item(k)
																		.getAttributes()
																		.getNamedItem(
																				"column")
																		.getNodeValue();
																}
															else
																{
																PaMdlSqlLog
																		.getLogger()
																		.trace(
																				INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																						+ REASON_INVALID_FILE_FORMAT
																						+ " No attribute 'column' for node 'table' found. ["
																						+ filterID
																						+ "]");
																throw new PaMdlSqlInternalException(
																		INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																				+ REASON_INVALID_FILE_FORMAT
																				+ " No attribute 'column' for node 'table' found. ["
																				+ filterID
																				+ "]");
																}
															}
														}
													// A simple datasource whose children include no
													// 'table' element throws here. A datasource with no
													// children at all skips these checks and is caught
													// by the final validation instead.
													if (!tableFound)
														{
														String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																+ REASON_INVALID_FILE_FORMAT;
														message = message
																+ " Missing 'table' section for datasource of type 'simple' of filter '"
																+ filterID + "'.";
														PaMdlSqlLog.getLogger().trace(
																message);
														throw new PaMdlSqlInternalException(
																message);
														}
													// Catches a column attribute that is present but
													// blank, such as column="". The message builder here
													// can only ever list "column".
													if (monitorTableColumn == null
															|| monitorTableColumn.trim()
																	.equals(""))
														{
														boolean first = true;
														String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																+ REASON_INVALID_FILE_FORMAT
																+ " Missing attributes for table of datasource of filter '"
																+ filterID + "' found [";
														if (monitorTableColumn == null
																|| monitorTableColumn
																.trim().equals(""))
															{
															if (!first)
																{
																message = message + ",";
																}
															else
																{
																first = false;
																}
															message = message + "column";
															}
														message = message + "]";
														PaMdlSqlLog.getLogger().trace(
																message);
														throw new PaMdlSqlInternalException(
																message);
														}
													}
												}
											}
										else if (datasourceType.trim().equals("calculated"))
											{
											// A fresh map for each calculated datasource, so a
											// repeated datasource element does not keep tables
											// from the earlier one.
											monitorTableColumns = new Hashtable<Integer, String>();
											NodeList tableNode = child.getChildNodes();
											if (tableNode != null)
												{
												if (tableNode.getLength() >= 0)
													{
													boolean tableFound = false;
													boolean formulaFound = false;
													for (int l = 0; l < tableNode
															.getLength(); l++)
														{
														if (tableNode.item(l).getNodeName()
																.equals("table"))
															{
															tableFound = true;
															Integer number;
															// 'no' must parse as a positive int. "3" is
															// accepted, "0" or "-2" throws the must-be-positive
															// error, and "x" fails parseInt and throws the
															// invalid-value error.
															if (tableNode.item(l)
																	.getAttributes()
																	.getNamedItem("no") != null)
																{
																try
																	{
																	number = Integer
																			.parseInt(tableNode
																					.item(l)
																					.getAttributes()
																					.getNamedItem(
																							"no")
																					.getNodeValue());
																	if (number.intValue() <= 0)
																		{
																		PaMdlSqlLog
																				.getLogger()
																				.trace(
																						INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																								+ REASON_INVALID_FILE_FORMAT
																								+ " Invalid value for attribute 'no' for node 'table' found. Value must be positive. ["
																								+ filterID
																								+ "]");
																		throw new PaMdlSqlInternalException(
																				INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																						+ REASON_INVALID_FILE_FORMAT
																						+ " Invalid value for attribute 'no' for node 'table' found. Value must be positive. ["
																						+ filterID
																						+ "]");
																		}
																	}
																catch (NumberFormatException e)
																	{
																	PaMdlSqlLog
																			.getLogger()
																			.trace(
																					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																							+ REASON_INVALID_FILE_FORMAT
																							+ " Invalid value for attribute 'no' for node 'table' found. ["
																							+ filterID
																							+ "]");
																	throw new PaMdlSqlInternalException(
																			INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																					+ REASON_INVALID_FILE_FORMAT
																					+ " Invalid value for attribute 'no' for node 'table' found. ["
																					+ filterID
																					+ "]");
																	}
																}
															else
																{
																PaMdlSqlLog.getLogger().trace(
																		INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																				+ REASON_INVALID_FILE_FORMAT
																				+ " No attribute 'no' for node 'table' found. ["
																				+ filterID
																				+ "]");
																throw new PaMdlSqlInternalException(
																		INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																				+ REASON_INVALID_FILE_FORMAT
																				+ " No attribute 'no' for node 'table' found. ["
																				+ filterID
																				+ "]");
																}
															// Unlike the simple case, a blank column is rejected
															// right away for each table.
															if (tableNode.item(l)
																	.getAttributes()
																	.getNamedItem("column") != null)
																{
																monitorTableColumn = tableNode
																		.item(l)
																		.getAttributes()
																		.getNamedItem(
																				"column")
																		.getNodeValue();
																if (monitorTableColumn.trim()
																		.equals(""))
																	{
																	PaMdlSqlLog
																			.getLogger()
																			.trace(
																					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																							+ REASON_INVALID_FILE_FORMAT
																							+ " No value for attribute 'column' for node 'table' found. ["
																							+ filterID
																							+ "]");
																	throw new PaMdlSqlInternalException(
																			INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																					+ REASON_INVALID_FILE_FORMAT
																					+ " No value for attribute 'column' for node 'table' found. ["
																					+ filterID
																					+ "]");
																	}
																}
															else
																{
																PaMdlSqlLog.getLogger().trace(
																		INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																				+ REASON_INVALID_FILE_FORMAT
																				+ " No attribute 'column' for node 'table' found. ["
																				+ filterID
																				+ "]");
																throw new PaMdlSqlInternalException(
																		INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																				+ REASON_INVALID_FILE_FORMAT
																				+ " No attribute 'column' for node 'table' found. ["
																				+ filterID
																				+ "]");
																}
															// Keyed by 'no', so two tables with the same number
															// leave only the later column in the map.
															monitorTableColumns.put(
																	number, monitorTableColumn);
															}
														if (tableNode.item(l).getNodeName()
																.equals("formula"))
															{
															formulaFound = true;
															if (tableNode.item(l)
																	.getAttributes()
																	.getNamedItem("value") != null)
																{
																formula = tableNode
																		.item(l)
																		.getAttributes()
																		.getNamedItem("value")
																		.getNodeValue();
																// matches() tests the whole string for a
																// brace-wrapped digit sequence. "{1}/{2}*100" sets
																// formulaParameters, while "100" does not and then
																// needs no tables.
																if (formula
																		.matches(".*\\{([0-9])+\\}.*"))
																	{
																	formulaParameters = true;
																	}
																}
															else
																{
																PaMdlSqlLog.getLogger().trace(
																		INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																				+ REASON_INVALID_FILE_FORMAT
																				+ " No attribute 'value' for node 'formula' found. ["
																				+ filterID
																				+ "]");
																throw new PaMdlSqlInternalException(
																		INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																				+ REASON_INVALID_FILE_FORMAT
																				+ " No attribute 'value' for node 'formula' found. ["
																				+ filterID
																				+ "]");
																}
															}
														}
													// Tables are required only when the formula has
													// placeholders; a constant formula passes with no
													// 'table' element.
													if (!tableFound && formulaParameters)
														{
														String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																+ REASON_INVALID_FILE_FORMAT;
														message = message
																+ " Missing 'table' section for datasource of type 'calculated' of filter '"
																+ filterID + "'.";
														PaMdlSqlLog.getLogger().trace(
																message);
														throw new PaMdlSqlInternalException(
																message);
														}
													// Every calculated datasource needs a 'formula'
													// element, whether or not tables are present.
													if (!formulaFound)
														{
														String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																+ REASON_INVALID_FILE_FORMAT;
														message = message
																+ " Missing 'formula' section for datasource of type 'calculated' of filter '"
																+ filterID + "'.";
														PaMdlSqlLog.getLogger().trace(
																message);
														throw new PaMdlSqlInternalException(
																message);
														}
													// Fails for a blank formula value, or for
													// placeholders with an empty table map. The message
													// lists "formula", "table" or both, separated by a
													// comma.
													if (formula == null
															|| formula.trim().equals("")
															|| (formulaParameters && (monitorTableColumns == null || monitorTableColumns
																	.size() <= 0)))
														{
														boolean first = true;
														String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
																+ REASON_INVALID_FILE_FORMAT
																+ " Missing attributes for datasource of filter '"
																+ filterID + "' found [";
														if (formula == null
																|| formula.trim()
																.equals(""))
															{
															if (!first)
																{
																message = message + ",";
																}
															else
																{
																first = false;
																}
															message = message + "formula";
															}
														if (monitorTableColumns == null
																|| monitorTableColumns
																.size() <= 0)
															{
															if (!first)
																{
																message = message + ",";
																}
															else
																{
																first = false;
																}
															message = message + "table";
															}
														message = message + "]";
														PaMdlSqlLog.getLogger().trace(
																message);
														throw new PaMdlSqlInternalException(
																message);
														}
													}
												}
											}
										else if (datasourceType.trim().equals(""))
											{
											PaMdlSqlLog.getLogger().trace(
													INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
															+ REASON_INVALID_FILE_FORMAT
															+ " No value for attribute 'type' of node 'datasource' found. ["
															+ filterID + "]");
											throw new PaMdlSqlInternalException(
													INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
															+ REASON_INVALID_FILE_FORMAT
															+ " No value for attribute 'type' of node 'datasource' found. ["
															+ filterID + "]");
											}
										else
											{
											// Any other value, such as "complex", throws with the
											// filter ID in brackets.
											String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " Invalid value for attribute 'type' of node 'datasource' found. ["
													+ filterID + "]";
											PaMdlSqlLog.getLogger().trace(message);
											throw new PaMdlSqlInternalException(message);
											}
										}
									else
										{
										PaMdlSqlLog.getLogger().trace(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'type' for node 'datasource' found. ["
														+ filterID + "]");
										throw new PaMdlSqlInternalException(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'type' for node 'datasource' found. ["
														+ filterID + "]");
										}
									}
								else
									{
									PaMdlSqlLog.getLogger().trace(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'label' found. ["
													+ filterID + "]");
									throw new PaMdlSqlInternalException(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'label' found. ["
													+ filterID + "]");
									}
								}
							else if (child.getNodeName().equals("operator"))
								{
								if (child.getAttributes() != null)
									{
									if (child.getAttributes().getNamedItem("value") != null)
										{
										String value = child.getAttributes().getNamedItem(
												"value").getNodeValue();
										// Only the strings "1", "2" and "3" map to operator codes;
										// anything else, including " 1" with a space, throws.
										if (value.equals("1"))
											{
											operator = 1;
											}
										else if (value.equals("2"))
											{
											operator = 2;
											}
										else if (value.equals("3"))
											{
											operator = 3;
											}
										else
											{
											PaMdlSqlLog.getLogger().trace(
													INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
															+ REASON_INVALID_FILE_FORMAT
															+ " Invalid attribute value for node 'operator' found. ["
															+ filterID + "]");
											throw new PaMdlSqlInternalException(
													INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
															+ REASON_INVALID_FILE_FORMAT
															+ " Invalid attribute value for node 'operator' found. ["
															+ filterID + "]");
											}
										}

									else
										{
										PaMdlSqlLog.getLogger().trace(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'operator' found. ["
														+ filterID + "]");
										throw new PaMdlSqlInternalException(
												INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
														+ REASON_INVALID_FILE_FORMAT
														+ " No attribute 'value' for node 'operator' found. ["
														+ filterID + "]");
										}
									}
								else
									{
									PaMdlSqlLog.getLogger().trace(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'operator' found. ["
													+ filterID + "]");
									throw new PaMdlSqlInternalException(
											INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
													+ REASON_INVALID_FILE_FORMAT
													+ " No attributes for node 'operator' found. ["
													+ filterID + "]");
									}
								}
							}
						// After all children have been read, a blank id is rejected by the else
						// branch; otherwise the collected values are checked together.
						if (filterID != null && !filterID.trim().equals(""))
							{
							// All conditions must hold: a datasource was seen, the name, label and
							// measurement are non-blank, the description is non-null, an operator
							// was given, labelTo is non-blank when the operator is 3, and a simple
							// datasource has a non-blank column. For example, operator 3 with
							// valueTo missing fails here. datasourceType is non-null whenever
							// datasource is true, because that branch throws otherwise.
							if (datasource
									&& (filterName != null && !filterName.trim()
											.equals(""))
									&& description != null && label != null
									&& !label.trim().equals("") && operator != -1
									&& (operator != 3 || (labelTo != null && !labelTo
											.trim().equals("")))
									&& (measurement != null && !measurement.trim()
											.equals(""))
									&& (!datasourceType.equals("simple") || (monitorTableColumn != null && !monitorTableColumn
											.trim().equals(""))))
								{
								// Only types "1" and "2" create a filter. Types "3" and "4" pass
								// validation but are only logged as warnings and never registered.
								if (filterType.equals("1")
										|| filterType.equals("2"))
									{
									// Any datasource type that reaches this point is either simple
									// or calculated, so the else branch passes the formula and the
									// table map.
									if (datasourceType.equals("simple"))
										{
										createBaseFilter(filterID, filterType, filterName,
												filterDataType, description, suggestion,
												defaultValue, defaultValueTo, operator,
												label, labelTo, measurement,
												monitorTableColumn);
										}
									else
										{
										createBaseFilter(filterID, filterType, filterName,
												filterDataType, description, suggestion,
												defaultValue, defaultValueTo, operator,
												label, labelTo, measurement, formula,
												monitorTableColumns);
										}
									}
								else if (filterType.equals("3"))
									{
									// shared SQL filters are not supported in this version
									PaMdlSqlLog
											.getLogger()
											.warning(
													"Filter for Shared SQL are not supported in this version. Filter will be ignored. ["
															+ filterID + "]");
									}
								else if (filterType.equals("4"))
									{
									// user defined filters are not supported in this version
									PaMdlSqlLog
											.getLogger()
											.warning(
													"User defined filter are not supported in this version. Filter will be ignored. ["
															+ filterID + "]");
									}
								}
							else
								{
								// Error with missing attributes for filter
								if (datasource)
									{
									// The checks are nested in else branches, so the message names
									// only the first missing item in the order name, description,
									// label, operator, labelTo, measurement, column. A filter
									// missing both name and label reports just "[filtername]".
									boolean first = true;
									String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
											+ REASON_INVALID_FILE_FORMAT
											+ " Missing attributes for filter '"
											+ filterID + "' found [";
									if (filterName == null || filterName.trim().equals(""))
										{
										if (!first)
											{
											message = message + ",";
											}
										else
											{
											first = false;
											}
										message = message + "filtername";
										}
									else
										{
										if (description == null)
											{
											if (!first)
												{
												message = message + ",";
												}
											else
												{
												first = false;
												}
											message = message + "description";
											}
										else
											{
											if (label == null || label.trim().equals(""))
												{
												if (!first)
													{
													message = message + ",";
													}
												else
													{
													first = false;
													}
												message = message + "label";
												}
											else
												{
												if (operator == -1)
													{
													if (!first)
														{
														message = message + ",";
														}
													else
														{
														first = false;
														}
													message = message + "operator";
													}
												else
													{
													if (operator == 3
															&& (labelTo == null || labelTo
																	.trim().equals("")))
														{
														if (!first)
															{
															message = message + ",";
															}
														else
															{
															first = false;
															}
														message = message + "labelTo";
														}
													else
														{
														if (measurement == null
																|| measurement.trim()
																.equals(""))
															{
															if (!first)
																{
																message = message + ",";
																}
															else
																{
																first = false;
																}
															message = message + "measurement";
															}
														else
															{
															if (datasourceType
																	.equals("simple"))
																{
																if (monitorTableColumn == null
																		|| monitorTableColumn
																				.trim()
																				.equals(""))
																	{
																	if (!first)
																		{
																		message = message
																				+ ",";
																		}
																	else
																		{
																		first = false;
																		}
																	message = message
																			+ "monitortable column";
																	}
																}
															}
														}
													}
												}
											}
										}
									message = message + "]";
									PaMdlSqlLog.getLogger().trace(message);
									throw new PaMdlSqlInternalException(message);
									}
								else
									{
									// Reached when the definition has no 'datasource' element; the
									// individual attributes are not listed in that case.
									String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
											+ REASON_INVALID_FILE_FORMAT;
									message = message
											+ " Missing 'datasource' section for filter '"
											+ filterID + "'.";
									PaMdlSqlLog.getLogger().trace(message);
									throw new PaMdlSqlInternalException(message);
									}
								}
							}
						else
							{
							// The id attribute was found to exist earlier, so this branch handles
							// a blank value such as id="  ", and the message says the id must not
							// be empty.
							String message = INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
									+ REASON_INVALID_FILE_FORMAT;
							if (filterID == null)
								{
								message = message
										+ " Missing attribute 'id' for node 'filter'.";
								}
							if (filterID.trim().equals(""))
								{
								message = message
										+ " Attribute 'id' for node 'filter' must not be empty.";
								}
							PaMdlSqlLog.getLogger().trace(message);
							throw new PaMdlSqlInternalException(message);
							}
						}
					else
						{
						// The filter node had no child list, so none of the required child
						// elements can be read.
						PaMdlSqlLog.getLogger().trace(
								INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
										+ REASON_INVALID_FILE_FORMAT
										+ " No children for node 'filter' found. ["
										+ filterID + "]");
						throw new PaMdlSqlInternalException(
								INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
										+ REASON_INVALID_FILE_FORMAT
										+ " No children for node 'filter' found. ["
										+ filterID + "]");
						}
					}
				else
					{
					// A filter without an id cannot be reported by ID, so the message does not
					// name the filter.
					PaMdlSqlLog.getLogger().trace(
							INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
									+ REASON_INVALID_FILE_FORMAT
									+ " No attribute 'id' for node 'filter' found.");
					throw new PaMdlSqlInternalException(
							INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
									+ REASON_INVALID_FILE_FORMAT
									+ " No attribute 'id' for node 'filter' found.");
					}
				}
			else
				{
				// A 'filter' node without an attribute map is treated as an invalid format.
				PaMdlSqlLog.getLogger().trace(
						INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
								+ REASON_INVALID_FILE_FORMAT
								+ " No attributes for node 'filter' found.");
				throw new PaMdlSqlInternalException(
						INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
								+ REASON_INVALID_FILE_FORMAT
								+ " No attributes for node 'filter' found.");
				}
			}
		else
			{
			// A null node is reported with the same message that checkFileVersion and
			// readPredefinedFilters use for a missing root.
			PaMdlSqlLog.getLogger().trace(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ REASON_INVALID_FILE_FORMAT
							+ " Expected node was 'filters' but found nothing.");
			throw new PaMdlSqlInternalException(
					INTERNAL_ERROR_WHILE_LOADING_PREDEFINED_FILTERS
							+ REASON_INVALID_FILE_FORMAT
							+ " Expected node was 'filters' but found nothing.");
			}
		}
	}
